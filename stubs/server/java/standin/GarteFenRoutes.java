/*
 * Stand-in server: the GarteFen API (api/v2.3), answered from the server's state.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import static standin.StandInServer.find;
import static standin.StandInServer.objects;

class GarteFenRoutes {

    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(StandInServer server) {
        GarteFenRoutes routes = new GarteFenRoutes();
        server.route("GET", "/v2.3/applications/{key}", routes::application);
        server.route("GET", "/v2.3/categories", routes::categories);
        server.route("GET", "/v2.3/categories/{id}/stores", routes::categoryStores);
        server.route("GET", "/v2.3/user/rewards/filter/count", routes::rewardsCount);
        server.route("GET", "/v2.3/user/messages/count/all", routes::messagesCount);
        server.route("GET", "/v2.3/search", routes::search);
        server.route("GET", "/v2.3/coupons", routes::nationalCoupons);
        server.route("GET", "/v2.3/coupons/filter/local", routes::localCoupons);
        server.route("GET", "/v2.3/coupons/{id}", routes::coupon);
        server.route("GET", "/v2.3/stores/{id}", routes::store);
        server.route("GET", "/v2.3/stores/{id}/coupons", routes::storeCoupons);
        server.route("GET", "/v2.3/rewards", routes::localMerchants);
        server.route("GET", "/v2.3/user/rewards", routes::userRewards);
        server.route("GET", "/v2.3/user/favorites", routes::favorites);
        server.route("POST", "/v2.3/user/favorites/coupons/{id}", call -> favorite(call, "favoriteCoupons", "coupons", "couponId", true));
        server.route("DELETE", "/v2.3/user/favorites/coupons/{id}", call -> favorite(call, "favoriteCoupons", "coupons", "couponId", false));
        server.route("POST", "/v2.3/user/favorites/stores/{id}", call -> favorite(call, "favoriteStores", "stores", "storeId", true));
        server.route("DELETE", "/v2.3/user/favorites/stores/{id}", call -> favorite(call, "favoriteStores", "stores", "storeId", false));
        server.route("GET", "/v2.3/events", routes::events);
        server.route("GET", "/v2.3/events/{id}", routes::event);
        server.route("GET", "/v2.3/events/{id}/fill", routes::event);
        server.route("POST", "/v2.3/user/record", routes::recordMetric);
        server.route("GET", "/v2.3/images/{id}", routes::image);
        server.route("GET", "/v2.3/stores/{id}/locations", routes::storeLocations);
        server.route("GET", "/v2.3/coupons/{id}/html", routes::couponPage);
        server.route("GET", "/v2.3/generate/link/store/{id}", call -> shareLink(call, "stores", "storeId", "store"));
        server.route("GET", "/v2.3/generate/link/coupon/{id}", call -> shareLink(call, "coupons", "couponId", "coupon"));
        server.route("GET", "/v2.3/share/{token}", routes::sharedPage);
        server.route("POST", "/v2.3/user/action/checkin/location", routes::locationCheckin);
        server.route("POST", "/v2.3/user/action/checkin/code", routes::codeCheckin);
        server.route("POST", "/v2.3/events/{id}/checkin", routes::eventCheckin);
        server.route("POST", "/v2.3/user/scan/checkin", routes::scanCheckin);
        server.route("GET", "/v2.3/user/rewards/{id}/code", routes::rewardCode);
        server.route("POST", "/v2.3/user/rewards/{id}/redeem", routes::redeemReward);
        server.route("POST", "/v2.3/user/messages/mood", routes::recordMood);
    }

    static JsonObject data(StandInServer.Call call) {
        return call.state().getAsJsonObject("garteFen");
    }

    private Object application(StandInServer.Call call) {
        JsonObject application = find(data(call).getAsJsonArray("applications"), "apiKey", call.param("key"));
        if (application == null) throw new StandInServer.Failure("Unknown application.");
        return application.getAsJsonObject("affiliate");
    }

    private Object categories(StandInServer.Call call) {
        JsonArray categories = new JsonArray();
        for (JsonObject category : objects(data(call).getAsJsonArray("categories"))) {
            JsonObject view = category.deepCopy();
            int stores = 0;
            int coupons = 0;
            for (JsonObject store : objects(data(call).getAsJsonArray("stores"))) {
                if (store.get("categoryId").getAsString().equals(category.get("categoryId").getAsString())) {
                    stores++;
                    coupons += couponsOf(call, store.get("storeId").getAsString()).size();
                }
            }
            view.addProperty("numberOfStores", Integer.toString(stores));
            view.addProperty("numberOfCoupons", Integer.toString(coupons));
            categories.add(view);
        }
        return categories;
    }

    private Object categoryStores(StandInServer.Call call) {
        if (find(data(call).getAsJsonArray("categories"), "categoryId", call.param("id")) == null) {
            throw new StandInServer.Failure("This category no longer exists.");
        }
        return storeViews(call, store -> store.get("categoryId").getAsString().equals(call.param("id")));
    }

    private Object rewardsCount(StandInServer.Call call) {
        int count = 0;
        for (JsonObject reward : objects(call.garteFenUser().getAsJsonArray("rewards"))) {
            if (!reward.get("userRewardRedeemed").getAsBoolean()) count++;
        }
        return new JsonPrimitive(Integer.toString(count));
    }

    private Object messagesCount(StandInServer.Call call) {
        String userId = call.garteFenUser().get("userId").getAsString();
        int messages = 0;
        int unread = 0;
        for (JsonObject chat : objects(data(call).getAsJsonArray("chats"))) {
            if (chat.get("fromId").getAsString().equals(userId)) {
                messages++;
                if (!chat.get("fromViewedSinceModified").getAsBoolean()) unread++;
            }
        }
        JsonObject count = new JsonObject();
        count.addProperty("messages", messages);
        count.addProperty("messagesUnread", unread);
        return count;
    }

    /** Stores whose name and coupons whose title hold the query, ignoring case. */
    private Object search(StandInServer.Call call) {
        String query = call.required("query", "Type something to search for.").trim().toLowerCase(Locale.ROOT);
        JsonArray stores = storeViews(call, store -> store.get("storeName").getAsString().toLowerCase(Locale.ROOT).contains(query));
        JsonArray coupons = couponViews(call, coupon -> coupon.get("couponTitle").getAsString().toLowerCase(Locale.ROOT).contains(query));
        if (stores.size() == 0 && coupons.size() == 0) {
            throw new StandInServer.Failure("Nothing was found for \"" + call.query("query").trim() + "\".");
        }
        JsonObject view = new JsonObject();
        view.add("stores", stores);
        view.add("coupons", coupons);
        return view;
    }

    /** The Coupons page: highlights, the user's top favorites, then national stores and coupons. */
    private Object nationalCoupons(StandInServer.Call call) {
        JsonObject view = new JsonObject();
        view.add("highlights", highlights(call, "coupons"));
        view.add("topFavorites", favoriteViews(call, "favoriteStores", "stores", "storeId"));
        JsonArray stores = storeViews(call, store -> !store.get("storeIsLocal").getAsBoolean());
        JsonArray coupons = couponViews(call, coupon -> !storeOf(call, coupon).get("storeIsLocal").getAsBoolean());
        view.add("stores", stores);
        view.add("coupons", coupons);
        addAdvertisements(call, view, "coupons", stores.size() + coupons.size());
        return view;
    }

    private Object localCoupons(StandInServer.Call call) {
        JsonObject view = new JsonObject();
        JsonArray coupons = couponViews(call, coupon -> storeOf(call, coupon).get("storeIsLocal").getAsBoolean());
        view.add("coupons", coupons);
        addAdvertisements(call, view, "local", coupons.size());
        return view;
    }

    private Object coupon(StandInServer.Call call) {
        return couponView(call, existing(call, "coupons", "couponId", "This coupon is no longer available."));
    }

    private Object storeCoupons(StandInServer.Call call) {
        existing(call, "stores", "storeId", "This store is no longer available.");
        JsonObject view = new JsonObject();
        view.add("coupons", couponViews(call, coupon -> coupon.get("storeId").getAsString().equals(call.param("id"))));
        return view;
    }

    /**
     * A store's page: the store's own fields and the expanded ones the store page reads, with the
     * user's chat with the store as the chat list sends it.
     */
    private Object store(StandInServer.Call call) {
        JsonObject store = existing(call, "stores", "storeId", "This store is no longer available.");
        String storeId = store.get("storeId").getAsString();
        JsonObject user = call.garteFenUser();
        JsonObject view = storeView(call, store);
        view.add("coupons", couponViews(call, coupon -> coupon.get("storeId").getAsString().equals(storeId)));
        JsonArray rewards = new JsonArray();
        for (JsonObject reward : objects(store.getAsJsonArray("rewards"))) rewards.add(rewardView(call, user, store, reward));
        view.add("rewards", rewards);
        JsonArray events = new JsonArray();
        for (JsonObject event : objects(data(call).getAsJsonArray("events"))) {
            if (event.has("storeId") && event.get("storeId").getAsString().equals(storeId)) events.add(eventView(call, event));
        }
        view.add("events", events);
        for (String key : new String[]{"about", "storeMenuTitle", "storeMenuLink", "rating", "links"}) {
            if (store.has(key)) view.add(key, store.get(key));
        }
        if (store.has("cover")) view.addProperty("storeImageCoverURL", imageURL(call, store.get("cover").getAsString()));
        JsonArray photos = new JsonArray();
        for (JsonObject photo : objects(store.getAsJsonArray("photos"))) {
            JsonObject photoView = photo.deepCopy();
            photoView.addProperty("index", photos.size());
            photos.add(photoView);
        }
        view.add("photos", photos);
        view.add("hours", hours(store));
        JsonArray locations = locations(call, store);
        view.add("locations", locations);
        if (locations.size() > 0) view.add("nearbyLocation", locations.get(0));
        int visits = 0;
        String lastVisit = "Not yet";
        for (JsonObject checkin : objects(user.getAsJsonArray("checkins"))) {
            if (checkin.get("storeId").getAsString().equals(storeId)) {
                visits++;
                lastVisit = LocalDate.parse(checkin.get("date").getAsString()).format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US));
            }
        }
        int points = points(user, storeId);
        view.addProperty("numberOfPoints", points);
        view.addProperty("numberOfVisits", visits);
        view.addProperty("numberOfUserCheckins", visits);
        view.addProperty("lastStoreVisit", lastVisit);
        view.addProperty("numberOfPointsTillNexReward", pointsTillNextReward(store, points));
        view.addProperty("canCheckin", store.has("checkin"));
        view.addProperty("hasCheckedInToday", checkedInToday(user, storeId));
        view.addProperty("hasRecordedSentimentToday", doneToday(user.getAsJsonArray("moods"), storeId));
        view.addProperty("messagesEnabled", store.has("messagesEnabled") && store.get("messagesEnabled").getAsBoolean());
        for (JsonObject chat : objects(data(call).getAsJsonArray("chats"))) {
            if (chat.get("fromId").equals(user.get("userId")) && chat.get("toId").getAsString().equals(storeId)) {
                view.add("chat", GarteFenAccountRoutes.chatView(call, chat));
            }
        }
        view.addProperty("usesBeacons", false);
        return view;
    }

    /** The week's opening hours, Monday first, with today's marked and whether the store is open now. */
    static JsonArray hours(JsonObject store) {
        JsonArray hours = new JsonArray();
        if (!store.has("hours")) return hours;
        LocalDateTime now = LocalDateTime.now();
        DateTimeFormatter hour = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
        for (int day = 1; day <= 7; day++) {
            String opening = store.getAsJsonArray("hours").get(day - 1).getAsString();
            boolean open = !opening.equals("closed");
            boolean today = now.getDayOfWeek().getValue() == day;
            String name = DayOfWeek.of(day).getDisplayName(TextStyle.FULL, Locale.US);
            JsonObject view = new JsonObject();
            view.addProperty("openDay", day);
            view.addProperty("closeDay", day);
            view.addProperty("isToday", today);
            view.addProperty("isOpenToday", open);
            if (open) {
                LocalTime from = LocalTime.parse(opening.substring(0, 5));
                LocalTime to = LocalTime.parse(opening.substring(6));
                view.addProperty("openTime", from.format(hour));
                view.addProperty("closeTime", to.format(hour));
                view.addProperty("isOpenNow", today && !now.toLocalTime().isBefore(from) && now.toLocalTime().isBefore(to));
                view.addProperty("humanReadableTime", name + ": " + from.format(hour) + " - " + to.format(hour));
            } else {
                // The store page reads a closed day's opening time as the text "null".
                view.addProperty("openTime", "null");
                view.addProperty("closeTime", "null");
                view.addProperty("isOpenNow", false);
                view.addProperty("humanReadableTime", name + ": Closed");
            }
            hours.add(view);
        }
        return hours;
    }

    /** The store's locations, nearest to the device first when the request gives its location. */
    static JsonArray locations(StandInServer.Call call, JsonObject store) {
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject location : objects(store.getAsJsonArray("locations"))) {
            JsonObject view = new JsonObject();
            for (String key : new String[]{"locationId", "locationName", "locationAddress", "locationCity", "locationState", "locationZip", "locationPhone"}) {
                view.add(key, location.get(key));
            }
            view.addProperty("latitiude", location.get("latitude").getAsDouble());
            view.addProperty("longitude", location.get("longitude").getAsDouble());
            double miles = addDistance(call, location, view);
            view.addProperty("hasDuration", view.get("hasDistance").getAsBoolean());
            view.addProperty("distanceInMeters", Long.toString(Math.round(miles * 1609.34)));
            view.addProperty("durationInSeconds", Long.toString(Math.round(miles / 25 * 3600)));
            views.add(view);
        }
        views.sort((a, b) -> Long.compare(Long.parseLong(a.get("distanceInMeters").getAsString()), Long.parseLong(b.get("distanceInMeters").getAsString())));
        JsonArray locations = new JsonArray();
        for (JsonObject view : views) locations.add(view);
        return locations;
    }

    private Object storeLocations(StandInServer.Call call) {
        return locations(call, existing(call, "stores", "storeId", "This store is no longer available."));
    }

    /** A page a web view can print: the coupon with its code, for the user named in the query. */
    private Object couponPage(StandInServer.Call call) {
        JsonObject coupon = existing(call, "coupons", "couponId", "This coupon is no longer available.");
        JsonObject user = find(data(call).getAsJsonArray("users"), "userId", String.valueOf(call.query("userId")));
        if (user == null || !user.get("userAPIKey").getAsString().equals(call.query("userAPIKey"))) {
            return StandInServer.Page.html("<html><body><p>Please sign in to print this coupon.</p></body></html>");
        }
        JsonObject store = storeOf(call, coupon);
        StringBuilder page = new StringBuilder("<html><body><h1>").append(store.get("storeName").getAsString()).append("</h1><h2>")
                .append(coupon.get("couponTitle").getAsString()).append("</h2>");
        if (coupon.has("couponCode")) {
            page.append("<p>Code: ").append(coupon.get("couponCode").getAsString()).append("</p><img src=\"")
                    .append(imageURL(call, "barcode-" + coupon.get("couponCode").getAsString())).append("\">");
        }
        page.append("<p>Expires ").append(LocalDate.parse(coupon.get("expires").getAsString()).format(DateTimeFormatter.ofPattern("MM/dd/yyyy")))
                .append("</p><p>").append(coupon.get("couponLimitation").getAsString()).append("</p></body></html>");
        return StandInServer.Page.html(page.toString());
    }

    /** A link to a store or coupon that the user shares; the server keeps what each link leads to. */
    private static Object shareLink(StandInServer.Call call, String listKey, String idKey, String kind) {
        JsonObject item = existing(call, listKey, idKey, "This " + kind + " is no longer available.");
        JsonArray links = data(call).getAsJsonArray("shareLinks");
        JsonObject link = new JsonObject();
        link.addProperty("token", kind + "-" + call.param("id") + "-" + (links.size() + 1));
        link.addProperty("kind", kind);
        link.addProperty("id", call.param("id"));
        link.addProperty("userId", call.garteFenUser().get("userId").getAsString());
        links.add(link);
        String name = kind.equals("store") ? item.get("storeName").getAsString() : storeOf(call, item).get("storeName").getAsString();
        JsonObject share = new JsonObject();
        share.addProperty("shareURL", url(call, "share/" + link.get("token").getAsString()));
        share.addProperty("shareMessage", kind.equals("store") ? "Have a look at " + name + " on " + applicationTitle(call) + "."
                : "Save with this " + name + " coupon on " + applicationTitle(call) + ".");
        return share;
    }

    private Object sharedPage(StandInServer.Call call) {
        JsonObject link = find(data(call).getAsJsonArray("shareLinks"), "token", call.param("token"));
        if (link == null) return StandInServer.Page.html("<html><body><p>This link has expired.</p></body></html>");
        JsonObject item = link.get("kind").getAsString().equals("store")
                ? find(data(call).getAsJsonArray("stores"), "storeId", link.get("id").getAsString())
                : find(data(call).getAsJsonArray("coupons"), "couponId", link.get("id").getAsString());
        String title = item.has("storeName") ? item.get("storeName").getAsString() : item.get("couponTitle").getAsString();
        return StandInServer.Page.html("<html><body><h1>" + title + "</h1><p>Get the app to see it.</p></body></html>");
    }

    static String applicationTitle(StandInServer.Call call) {
        return data(call).getAsJsonArray("applications").get(0).getAsJsonObject().getAsJsonObject("affiliate").get("applicationTitle").getAsString();
    }

    //-------------------------------- Check-ins, rewards and moods --------------------------------
    /** A check-in by the device's presence; a store that wants its code scanned says so instead. */
    private Object locationCheckin(StandInServer.Call call) {
        JsonObject store = checkinStore(call);
        JsonObject user = call.garteFenUser();
        refuseSecondVisit(user, store);
        if (store.getAsJsonObject("checkin").get("useQRCodeOnly").getAsBoolean()) {
            return checkinAnswer(false, false, false, true, "Scan to check in",
                    "Scan the code at the counter of " + store.get("storeName").getAsString() + " to check in.");
        }
        return checkIn(user, store);
    }

    private Object codeCheckin(StandInServer.Call call) {
        JsonObject store = checkinStore(call);
        JsonObject user = call.garteFenUser();
        refuseSecondVisit(user, store);
        if (!call.required("qrcodeDecoded", "No code was scanned.").equals(store.getAsJsonObject("checkin").get("code").getAsString())) {
            throw new StandInServer.Failure("This code doesn't belong to " + store.get("storeName").getAsString() + ".");
        }
        return checkIn(user, store);
    }

    private static JsonObject checkinStore(StandInServer.Call call) {
        JsonObject store = find(data(call).getAsJsonArray("stores"), "storeId", call.required("storeId", "Which store?"));
        if (store == null || !store.has("checkin")) throw new StandInServer.Failure("This store doesn't take check-ins.");
        return store;
    }

    private static void refuseSecondVisit(JsonObject user, JsonObject store) {
        if (checkedInToday(user, store.get("storeId").getAsString())) {
            throw new StandInServer.Failure("You already checked in at " + store.get("storeName").getAsString() + " today. Come back tomorrow!");
        }
    }

    static boolean checkedInToday(JsonObject user, String storeId) {
        return doneToday(user.getAsJsonArray("checkins"), storeId);
    }

    static boolean doneToday(JsonArray records, String storeId) {
        for (JsonObject record : objects(records)) {
            if (record.get("storeId").getAsString().equals(storeId) && record.get("date").getAsString().equals(LocalDate.now().toString())) return true;
        }
        return false;
    }

    /** Records the visit and its points; points that reach the store's first reward unlock it. */
    static JsonObject checkIn(JsonObject user, JsonObject store) {
        String storeId = store.get("storeId").getAsString();
        JsonObject visit = new JsonObject();
        visit.addProperty("storeId", storeId);
        visit.addProperty("date", LocalDate.now().toString());
        user.getAsJsonArray("checkins").add(visit);
        int earned = store.getAsJsonObject("checkin").get("pointsPerVisit").getAsInt();
        String unlocked = addPoints(user, store, earned);
        String name = store.get("storeName").getAsString();
        if (unlocked != null) {
            return checkinAnswer(true, true, true, false, "Reward unlocked!", "Your visit to " + name + " unlocked " + unlocked + ".");
        }
        int till = pointsTillNextReward(store, points(user, storeId));
        return checkinAnswer(false, true, holdsRewardAt(user, storeId), false, "Checked in at " + name,
                "You earned " + earned + " points." + (till > 0 ? " " + till + " more to your next reward." : ""));
    }

    /** Adds points at a store; returns the title of the reward they unlock, its points spent. */
    static String addPoints(JsonObject user, JsonObject store, int earned) {
        String storeId = store.get("storeId").getAsString();
        int points = points(user, storeId) + earned;
        JsonObject first = null;
        for (JsonObject reward : objects(store.getAsJsonArray("rewards"))) {
            if (first == null || reward.get("rewardPoints").getAsInt() < first.get("rewardPoints").getAsInt()) first = reward;
        }
        String unlocked = null;
        if (first != null && points >= first.get("rewardPoints").getAsInt()) {
            points -= first.get("rewardPoints").getAsInt();
            JsonObject reward = new JsonObject();
            reward.addProperty("rewardId", first.get("rewardId").getAsString());
            reward.addProperty("storeId", storeId);
            reward.addProperty("userRewardRedeemed", false);
            user.getAsJsonArray("rewards").add(reward);
            unlocked = first.get("rewardTitle").getAsString();
        }
        user.getAsJsonObject("points").addProperty(storeId, points);
        return unlocked;
    }

    static boolean holdsRewardAt(JsonObject user, String storeId) {
        for (JsonObject reward : objects(user.getAsJsonArray("rewards"))) {
            if (reward.get("storeId").getAsString().equals(storeId) && !reward.get("userRewardRedeemed").getAsBoolean()) return true;
        }
        return false;
    }

    static JsonObject checkinAnswer(boolean newReward, boolean checkedIn, boolean canRedeem, boolean qrOnly, String title, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("hasNewReward", newReward);
        answer.addProperty("hasCheckedInToday", checkedIn);
        answer.addProperty("canRedeem", canRedeem);
        answer.addProperty("useQRCodeOnly", qrOnly);
        answer.addProperty("answerTitle", title);
        answer.addProperty("answerMessage", message);
        return answer;
    }

    private Object eventCheckin(StandInServer.Call call) {
        JsonObject event = existing(call, "events", "eventId", "This event is no longer available.");
        return checkInAtEvent(call, call.garteFenUser(), event, call.required("checkinCode", "No code was scanned."));
    }

    /** An event check-in by the event's code; its points go to the store that holds the event. */
    static JsonObject checkInAtEvent(StandInServer.Call call, JsonObject user, JsonObject event, String code) {
        String title = event.get("eventTitle").getAsString();
        if (!event.get("eventSupportsCheckin").getAsBoolean()) throw new StandInServer.Failure(title + " doesn't take check-ins.");
        if (!code.equals(event.get("checkinCode").getAsString())) throw new StandInServer.Failure("This code doesn't belong to " + title + ".");
        if (holds(user, "eventCheckins", event.get("eventId").getAsString())) throw new StandInServer.Failure("You already checked in at " + title + ".");
        user.getAsJsonArray("eventCheckins").add(event.get("eventId").getAsString());
        String message = "You're checked in at " + title + ".";
        if (event.has("storeId") && event.has("checkinPoints")) {
            JsonObject store = storeOf(call, event);
            String unlocked = addPoints(user, store, event.get("checkinPoints").getAsInt());
            message += " " + event.get("checkinPoints").getAsInt() + " points at " + store.get("storeName").getAsString() + "."
                    + (unlocked != null ? " You unlocked " + unlocked + "!" : "");
        }
        return checkinAnswer(true, true, false, false, "Checked in", message);
    }

    /**
     * A code scanned for a quick check-in: a store's or an event's check-in code checks in there;
     * other codes lead to a coupon, a message or a link.
     */
    private Object scanCheckin(StandInServer.Call call) {
        String code = call.required("checkinCode", "No code was scanned.");
        JsonObject user = call.garteFenUser();
        JsonObject view = new JsonObject();
        for (JsonObject store : objects(data(call).getAsJsonArray("stores"))) {
            if (store.has("checkin") && store.getAsJsonObject("checkin").get("code").getAsString().equals(code)) {
                refuseSecondVisit(user, store);
                view.add("checkin", checkIn(user, store));
                JsonArray stores = new JsonArray();
                stores.add(storeView(call, store));
                view.add("stores", stores);
                return view;
            }
        }
        JsonObject event = find(data(call).getAsJsonArray("events"), "checkinCode", code);
        if (event != null) {
            view.add("checkin", checkInAtEvent(call, user, event, code));
            JsonArray events = new JsonArray();
            events.add(eventView(call, event));
            view.add("events", events);
            return view;
        }
        JsonObject qr = find(data(call).getAsJsonArray("qrCodes"), "code", code);
        if (qr == null) throw new StandInServer.Failure("This code doesn't belong to any store or event.");
        if (qr.has("couponId")) {
            JsonArray coupons = new JsonArray();
            coupons.add(couponView(call, find(data(call).getAsJsonArray("coupons"), "couponId", qr.get("couponId").getAsString())));
            view.add("coupons", coupons);
        } else if (qr.has("chatId")) {
            JsonObject chat = find(data(call).getAsJsonArray("chats"), "chatId", qr.get("chatId").getAsString());
            JsonObject message = new JsonObject();
            for (String key : chat.keySet()) {
                if (chat.get(key).isJsonPrimitive()) message.add(key, chat.get(key));
            }
            view.add("message", message);
        } else {
            view.addProperty("externalLink", qr.get("externalLink").getAsString());
        }
        return view;
    }

    /** The code that redeems a reward the user holds, the same each time it is asked for. */
    private Object rewardCode(StandInServer.Call call) {
        JsonObject user = call.garteFenUser();
        JsonObject store = rewardStore(call);
        JsonObject reward = find(store.getAsJsonArray("rewards"), "rewardId", call.param("id"));
        JsonObject view = new JsonObject();
        boolean held = rewardView(call, user, store, reward).get("rewardCanBeRedeemed").getAsBoolean();
        view.addProperty("rewardCanBeRedeemed", held);
        if (!held) {
            view.addProperty("rewardCode", notYet(user, store, reward));
            return view;
        }
        JsonObject issued = find(user.getAsJsonArray("rewardCodes"), "rewardId", call.param("id"));
        if (issued == null) {
            issued = new JsonObject();
            issued.addProperty("rewardId", call.param("id"));
            issued.addProperty("storeId", store.get("storeId").getAsString());
            issued.addProperty("code", String.format(Locale.ROOT, "R%s-%04d", call.param("id"), Math.abs((user.get("userId").getAsString() + call.param("id")).hashCode()) % 10000));
            user.getAsJsonArray("rewardCodes").add(issued);
        }
        view.addProperty("rewardCode", issued.get("code").getAsString());
        return view;
    }

    private Object redeemReward(StandInServer.Call call) {
        JsonObject user = call.garteFenUser();
        JsonObject store = rewardStore(call);
        for (JsonObject held : objects(user.getAsJsonArray("rewards"))) {
            if (held.get("rewardId").getAsString().equals(call.param("id")) && !held.get("userRewardRedeemed").getAsBoolean()) {
                held.addProperty("userRewardRedeemed", true);
                JsonObject redemption = new JsonObject();
                redemption.addProperty("rewardId", call.param("id"));
                redemption.addProperty("storeId", store.get("storeId").getAsString());
                redemption.addProperty("date", LocalDate.now().toString());
                JsonObject issued = find(user.getAsJsonArray("rewardCodes"), "rewardId", call.param("id"));
                if (issued != null) {
                    redemption.addProperty("code", issued.get("code").getAsString());
                    user.getAsJsonArray("rewardCodes").remove(issued);
                }
                user.getAsJsonArray("redemptions").add(redemption);
                return new JsonPrimitive("true");
            }
        }
        throw new StandInServer.Failure(notYet(user, store, find(store.getAsJsonArray("rewards"), "rewardId", call.param("id"))));
    }

    private static JsonObject rewardStore(StandInServer.Call call) {
        JsonObject store = find(data(call).getAsJsonArray("stores"), "storeId", call.required("storeId", "Which store?"));
        if (store == null || find(store.getAsJsonArray("rewards"), "rewardId", call.param("id")) == null) {
            throw new StandInServer.Failure("This store doesn't offer this reward.");
        }
        return store;
    }

    private static String notYet(JsonObject user, JsonObject store, JsonObject reward) {
        int missing = reward.get("rewardPoints").getAsInt() - points(user, store.get("storeId").getAsString());
        return reward.get("rewardTitle").getAsString() + " can't be redeemed yet: " + Math.max(missing, 0) + " more points to go at "
                + store.get("storeName").getAsString() + ".";
    }

    /** A mood about a store, with the message as the app sends it. */
    private Object recordMood(StandInServer.Call call) {
        JsonObject user = call.garteFenUser();
        JsonObject store = find(data(call).getAsJsonArray("stores"), "storeId", call.required("storeId", "Which store?"));
        if (store == null) throw new StandInServer.Failure("This store is no longer available.");
        String mood = call.required("mood", "Pick a mood.");
        if (!mood.matches("[123]")) throw new StandInServer.Failure("Pick a mood.");
        JsonObject record = new JsonObject();
        record.addProperty("storeId", store.get("storeId").getAsString());
        record.addProperty("mood", Integer.parseInt(mood));
        record.addProperty("message", call.query("message") == null ? "" : call.query("message"));
        record.addProperty("date", LocalDate.now().toString());
        user.getAsJsonArray("moods").add(record);
        return new JsonPrimitive("true");
    }

    /** The Local page: the local merchants. */
    private Object localMerchants(StandInServer.Call call) {
        JsonObject view = new JsonObject();
        view.add("highlights", highlights(call, "rewards"));
        view.add("stores", storeViews(call, store -> store.get("storeIsLocal").getAsBoolean()));
        return view;
    }

    /** The user's rewards not yet redeemed, each beside the store that gives it. */
    private Object userRewards(StandInServer.Call call) {
        JsonObject user = call.garteFenUser();
        JsonArray stores = new JsonArray();
        JsonArray rewards = new JsonArray();
        for (JsonObject earned : objects(user.getAsJsonArray("rewards"))) {
            if (earned.get("userRewardRedeemed").getAsBoolean()) continue;
            JsonObject store = find(data(call).getAsJsonArray("stores"), "storeId", earned.get("storeId").getAsString());
            rewards.add(rewardView(call, user, store, find(store.getAsJsonArray("rewards"), "rewardId", earned.get("rewardId").getAsString())));
            stores.add(storeView(call, store));
        }
        JsonObject view = new JsonObject();
        view.add("stores", stores);
        view.add("rewards", rewards);
        return view;
    }

    private Object favorites(StandInServer.Call call) {
        JsonObject view = new JsonObject();
        view.add("stores", favoriteViews(call, "favoriteStores", "stores", "storeId"));
        view.add("coupons", favoriteViews(call, "favoriteCoupons", "coupons", "couponId"));
        return view;
    }

    private JsonArray favoriteViews(StandInServer.Call call, String favoritesKey, String listKey, String idKey) {
        JsonArray views = new JsonArray();
        for (JsonElement id : call.garteFenUser().getAsJsonArray(favoritesKey)) {
            JsonObject item = find(data(call).getAsJsonArray(listKey), idKey, id.getAsString());
            if (item != null) views.add(listKey.equals("stores") ? storeView(call, item) : couponView(call, item));
        }
        return views;
    }

    private static Object favorite(StandInServer.Call call, String favoritesKey, String listKey, String idKey, boolean add) {
        String id = call.param("id");
        if (find(data(call).getAsJsonArray(listKey), idKey, id) == null) {
            throw new StandInServer.Failure("This " + (listKey.equals("stores") ? "store" : "coupon") + " is no longer available.");
        }
        JsonArray favorites = call.garteFenUser().getAsJsonArray(favoritesKey);
        favorites.remove(new JsonPrimitive(id));
        if (add) favorites.add(id);
        return new JsonPrimitive("true");
    }

    /** Events in the order they start. */
    private Object events(StandInServer.Call call) {
        List<JsonObject> events = objects(data(call).getAsJsonArray("events"));
        events.sort((a, b) -> Integer.compare(a.get("startsInDays").getAsInt(), b.get("startsInDays").getAsInt()));
        JsonArray views = new JsonArray();
        for (JsonObject event : events) views.add(eventView(call, event));
        JsonObject view = new JsonObject();
        view.add("events", views);
        return view;
    }

    private Object event(StandInServer.Call call) {
        return eventView(call, existing(call, "events", "eventId", "This event is no longer available."));
    }

    private Object recordMetric(StandInServer.Call call) {
        JsonObject user = call.garteFenUser();
        JsonObject metric = new JsonObject();
        metric.addProperty("metricName", call.required("metricName", "A metric needs a name."));
        if (call.query("metricValue") != null) metric.addProperty("metricValue", call.query("metricValue"));
        user.getAsJsonArray("metrics").add(metric);
        return new JsonPrimitive("true");
    }

    /** A picture for any image id: a gradient in colours drawn from the id and a light disc, "width" wide. */
    private Object image(StandInServer.Call call) {
        int width = call.query("width") == null ? 160 : Math.max(8, Math.min(800, Integer.parseInt(call.query("width"))));
        int height = Math.max(8, width * 2 / 3);
        Random colours = new Random(call.param("id").hashCode());
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setPaint(new GradientPaint(0, 0, new Color(colours.nextInt(0xFFFFFF)), width, height, new Color(colours.nextInt(0xFFFFFF))));
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(new Color(255, 255, 255, 200));
        graphics.fillOval(width / 3, height / 4, width / 3, height / 2);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new StandInServer.Failure("The image could not be made.");
        }
        return new StandInServer.Page("image/png", png.toByteArray());
    }

    //-------------------------------- Views of the state ------------------------------------------
    static JsonObject existing(StandInServer.Call call, String listKey, String idKey, String message) {
        JsonObject item = find(data(call).getAsJsonArray(listKey), idKey, call.param("id"));
        if (item == null) throw new StandInServer.Failure(message);
        return item;
    }

    static JsonArray couponsOf(StandInServer.Call call, String storeId) {
        JsonArray coupons = new JsonArray();
        for (JsonObject coupon : objects(data(call).getAsJsonArray("coupons"))) {
            if (coupon.get("storeId").getAsString().equals(storeId)) coupons.add(coupon);
        }
        return coupons;
    }

    static JsonArray storeViews(StandInServer.Call call, Predicate<JsonObject> test) {
        JsonArray views = new JsonArray();
        for (JsonObject store : objects(data(call).getAsJsonArray("stores"))) {
            if (test.test(store)) views.add(storeView(call, store));
        }
        return views;
    }

    static JsonArray couponViews(StandInServer.Call call, Predicate<JsonObject> test) {
        JsonArray views = new JsonArray();
        for (JsonObject coupon : objects(data(call).getAsJsonArray("coupons"))) {
            if (test.test(coupon)) views.add(couponView(call, coupon));
        }
        return views;
    }

    static JsonObject storeOf(StandInServer.Call call, JsonObject item) {
        return find(data(call).getAsJsonArray("stores"), "storeId", item.get("storeId").getAsString());
    }

    static boolean holds(JsonObject user, String key, String id) {
        return user.has(key) && user.getAsJsonArray(key).contains(new JsonPrimitive(id));
    }

    static int points(JsonObject user, String storeId) {
        JsonObject points = user.getAsJsonObject("points");
        return points != null && points.has(storeId) ? points.get(storeId).getAsInt() : 0;
    }

    /** Points still to earn for the cheapest reward of the store that the points don't reach yet. */
    static int pointsTillNextReward(JsonObject store, int points) {
        int till = 0;
        for (JsonObject reward : objects(store.getAsJsonArray("rewards"))) {
            int missing = reward.get("rewardPoints").getAsInt() - points;
            if (missing > 0 && (till == 0 || missing < till)) till = missing;
        }
        return till;
    }

    /** The address of a path of this server's API, as the app reached it. */
    static String url(StandInServer.Call call, String path) {
        return "http://" + call.headers.get("host") + "/v2.3/" + path;
    }

    static String imageURL(StandInServer.Call call, String imageId) {
        return url(call, "images/" + imageId);
    }

    /** A store as the app reads it: its own fields and what follows from the state. */
    static JsonObject storeView(StandInServer.Call call, JsonObject store) {
        JsonObject user = call.garteFenUser();
        String storeId = store.get("storeId").getAsString();
        JsonObject view = new JsonObject();
        for (String key : new String[]{"storeId", "storeName", "storeDescription", "storeOptions"}) {
            if (store.has(key)) view.add(key, store.get(key));
        }
        if (store.has("logo")) view.addProperty("storeThumbImageURL", imageURL(call, store.get("logo").getAsString()));
        if (store.has("cover")) view.addProperty("storeBannerURL", imageURL(call, store.get("cover").getAsString()));
        JsonObject category = find(data(call).getAsJsonArray("categories"), "categoryId", store.get("categoryId").getAsString());
        view.addProperty("storeCategoryName", category.get("categoryName").getAsString());
        view.addProperty("storeNameClean", store.get("storeName").getAsString().toLowerCase());
        view.addProperty("storeIsLocal", store.get("storeIsLocal").getAsBoolean());
        view.addProperty("storeHasRewards", store.has("rewards") && store.getAsJsonArray("rewards").size() > 0);
        view.addProperty("numberOfCoupons", Integer.toString(couponsOf(call, storeId).size()));
        view.addProperty("numberOfRewards", Integer.toString(store.has("rewards") ? store.getAsJsonArray("rewards").size() : 0));
        int userRewards = 0;
        for (JsonObject reward : objects(user.getAsJsonArray("rewards"))) {
            if (reward.get("storeId").getAsString().equals(storeId) && !reward.get("userRewardRedeemed").getAsBoolean()) userRewards++;
        }
        view.addProperty("numberOfUserRewards", Integer.toString(userRewards));
        view.addProperty("storeFavorite", holds(user, "favoriteStores", storeId));
        List<JsonObject> locations = objects(store.getAsJsonArray("locations"));
        addDistance(call, locations.isEmpty() ? store : locations.get(0), view);
        return view;
    }

    /** Distance and driving time from the device, when the request gives its location; the miles, or 0. */
    static double addDistance(StandInServer.Call call, JsonObject place, JsonObject view) {
        boolean known = call.query("latitude") != null && call.query("longitude") != null && place.has("latitude");
        view.addProperty("hasDistance", known);
        if (!known) return 0;
        double lat1 = Math.toRadians(Double.parseDouble(call.query("latitude")));
        double lat2 = Math.toRadians(place.get("latitude").getAsDouble());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(place.get("longitude").getAsDouble() - Double.parseDouble(call.query("longitude")));
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double miles = 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        view.addProperty("distanceHumanReadable", String.format(Locale.ROOT, "%.1f mi", miles));
        view.addProperty("durationHumanReadable", Math.max(1, Math.round(miles / 25 * 60)) + " min drive");
        return miles;
    }

    static JsonObject couponView(StandInServer.Call call, JsonObject coupon) {
        JsonObject user = call.garteFenUser();
        JsonObject store = storeOf(call, coupon);
        String couponId = coupon.get("couponId").getAsString();
        JsonObject view = new JsonObject();
        for (String key : new String[]{"couponId", "couponTitle", "couponLimitation", "couponCode", "couponCodeOnline", "couponOnlineURL", "couponFormat"}) {
            if (coupon.has(key)) view.add(key, coupon.get(key));
        }
        view.addProperty("couponImageURL", imageURL(call, "coupon-" + couponId));
        view.addProperty("couponOriginalImageURL", imageURL(call, "coupon-" + couponId + "?width=600"));
        if (coupon.has("couponCode")) view.addProperty("couponBarcodeImageURL", imageURL(call, "barcode-" + coupon.get("couponCode").getAsString()));
        LocalDate expires = LocalDate.parse(coupon.get("expires").getAsString());
        view.addProperty("couponExpirationDate", "Expires " + expires.format(DateTimeFormatter.ofPattern("MM/dd/yyyy")));
        view.addProperty("couponExpirationDateRaw", expires.atTime(23, 59, 59).format(DATE_TIME));
        view.addProperty("storeId", store.get("storeId").getAsString());
        view.addProperty("storeName", store.get("storeName").getAsString());
        if (store.has("logo")) view.addProperty("storeImageURL", imageURL(call, store.get("logo").getAsString()));
        view.addProperty("storeCategoryName", find(data(call).getAsJsonArray("categories"), "categoryId", store.get("categoryId").getAsString()).get("categoryName").getAsString());
        view.addProperty("storeCoupons", couponsOf(call, store.get("storeId").getAsString()).size());
        if (store.has("storeOnlineURL")) view.addProperty("storeOnlineURL", store.get("storeOnlineURL").getAsString());
        boolean online = coupon.has("couponOnlineURL");
        view.addProperty("canShopOnline", online);
        if (online) view.addProperty("shopOnlineTitle", "Shop " + store.get("storeName").getAsString());
        view.addProperty("isFavorite", holds(user, "favoriteCoupons", couponId));
        view.addProperty("isStoreFavorite", holds(user, "favoriteStores", store.get("storeId").getAsString()));
        view.addProperty("isStoreLocal", store.get("storeIsLocal").getAsBoolean());
        view.addProperty("isStoreRewardProgram", store.has("rewards"));
        view.addProperty("isTrending", coupon.has("isTrending") && coupon.get("isTrending").getAsBoolean());
        return view;
    }

    /** A reward of a store as this user stands with it: redeemable once earned and not yet used. */
    static JsonObject rewardView(StandInServer.Call call, JsonObject user, JsonObject store, JsonObject reward) {
        String rewardId = reward.get("rewardId").getAsString();
        JsonObject view = new JsonObject();
        view.addProperty("rewardId", rewardId);
        view.addProperty("rewardTitle", reward.get("rewardTitle").getAsString());
        view.addProperty("rewardPoints", reward.get("rewardPoints").getAsInt());
        if (reward.has("rewardLimitations")) view.addProperty("rewardLimitations", reward.get("rewardLimitations").getAsString());
        view.addProperty("rewardProvidedBy", store.get("storeName").getAsString());
        boolean earned = false;
        boolean redeemed = false;
        for (JsonObject mine : objects(user.getAsJsonArray("rewards"))) {
            if (mine.get("rewardId").getAsString().equals(rewardId)) {
                if (mine.get("userRewardRedeemed").getAsBoolean()) redeemed = true;
                else earned = true;
            }
        }
        view.addProperty("userRewardRedeemed", redeemed && !earned);
        view.addProperty("rewardCanBeRedeemed", earned);
        if (earned) view.addProperty("userRewardId", user.get("userId").getAsString() + "-" + rewardId);
        return view;
    }

    /** An event with its dates and timing worked out from today. */
    static JsonObject eventView(StandInServer.Call call, JsonObject event) {
        JsonObject user = call.garteFenUser();
        String eventId = event.get("eventId").getAsString();
        int days = event.get("startsInDays").getAsInt();
        LocalDateTime start = LocalDate.now().plusDays(days).atTime(LocalTime.parse(event.get("startTime").getAsString()));
        LocalDateTime end = start.plusHours(event.get("hours").getAsInt());
        JsonObject view = new JsonObject();
        for (String key : new String[]{"eventId", "eventTitle", "eventDescription", "eventLocation", "eventLocationTitle",
                "eventExternalLink", "eventCheckinMessage", "eventSupportsCheckin", "eventIsFree"}) {
            if (event.has(key)) view.add(key, event.get(key));
        }
        int timing = days == 0 ? 0 : days < 7 ? 1 : 2;
        view.addProperty("eventTiming", timing);
        view.addProperty("eventTimingString", new String[]{"Today", "This Week", "Coming Up"}[timing]);
        view.addProperty("eventStartDate", start.format(DATE_TIME));
        view.addProperty("eventEndDate", end.format(DATE_TIME));
        DateTimeFormatter hour = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
        view.addProperty("eventStartTime", start.format(hour));
        view.addProperty("eventEndTime", end.format(hour));
        view.addProperty("eventTime", (days == 0 ? "Today" : start.format(DateTimeFormatter.ofPattern("EEE, MMM d", Locale.US)))
                + ", " + start.format(hour) + " - " + end.format(hour));
        view.addProperty("eventLocationLatitude", event.get("latitude").getAsString());
        view.addProperty("eventLocationLongitude", event.get("longitude").getAsString());
        view.addProperty("eventImageURL", imageURL(call, event.get("eventImage").getAsString()));
        JsonObject store = event.has("storeId") ? storeOf(call, event) : null;
        view.addProperty("eventSource", store != null ? "0" : "1");
        view.addProperty("eventBy", store != null ? store.get("storeName").getAsString() : event.get("eventLocationTitle").getAsString());
        view.addProperty("eventStoreImageURL", imageURL(call, store != null ? store.get("logo").getAsString() : event.get("eventImage").getAsString()));
        view.addProperty("eventCheckinByUser", holds(user, "eventCheckins", eventId));
        if (holds(user, "eventCheckins", eventId)) view.addProperty("eventCheckinMessage", "You checked in - thanks for coming!");
        return view;
    }

    /** The highlight containers of a list, with their images as URLs. */
    static JsonArray highlights(StandInServer.Call call, String list) {
        JsonArray containers = new JsonArray();
        for (JsonObject container : objects(data(call).getAsJsonArray("highlights"))) {
            if (!container.get("list").getAsString().equals(list)) continue;
            JsonObject view = new JsonObject();
            view.add("containerTitle", container.get("containerTitle"));
            view.add("containerIndex", container.get("containerIndex"));
            JsonArray items = new JsonArray();
            for (JsonObject item : objects(container.getAsJsonArray("highlightObjects"))) {
                JsonObject itemView = item.deepCopy();
                itemView.remove("background");
                itemView.remove("sourceImage");
                itemView.addProperty("backgroundImageURL", imageURL(call, item.get("background").getAsString()));
                itemView.addProperty("highlightSourceImageURL", imageURL(call, item.get("sourceImage").getAsString()));
                itemView.addProperty("backgroundPreBlurred", false);
                items.add(itemView);
            }
            view.add("highlightObjects", items);
            containers.add(view);
        }
        return containers;
    }

    /**
     * The advertisements of a list and their positions, as text the app parses. A position past
     * the rows the list will hold is placed at its end.
     */
    static void addAdvertisements(StandInServer.Call call, JsonObject view, String list, int rows) {
        JsonArray ads = new JsonArray();
        JsonArray order = new JsonArray();
        for (JsonObject ad : objects(data(call).getAsJsonArray("advertisements"))) {
            if (!ad.get("list").getAsString().equals(list)) continue;
            JsonObject adView = new JsonObject();
            for (String key : new String[]{"adId", "adTitle", "adDescription", "adRecordLink", "isPromotion"}) {
                if (ad.has(key)) adView.add(key, ad.get(key));
            }
            adView.addProperty("adImageURL", imageURL(call, ad.get("adImage").getAsString()));
            ads.add(adView);
            order.add(Integer.toString(Math.min(ad.get("position").getAsInt(), rows + ads.size() - 1)));
        }
        view.add("advertisements", ads);
        view.add("advertisingOrder", order);
    }
}
