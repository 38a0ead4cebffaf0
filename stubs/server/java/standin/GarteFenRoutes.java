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
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Random;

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
        JsonArray stores = new JsonArray();
        for (JsonObject store : objects(data(call).getAsJsonArray("stores"))) {
            if (store.get("categoryId").getAsString().equals(call.param("id"))) stores.add(storeView(call, store));
        }
        return stores;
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
        JsonArray stores = new JsonArray();
        for (JsonObject store : objects(data(call).getAsJsonArray("stores"))) {
            if (store.get("storeName").getAsString().toLowerCase(Locale.ROOT).contains(query)) stores.add(storeView(call, store));
        }
        JsonArray coupons = new JsonArray();
        for (JsonObject coupon : objects(data(call).getAsJsonArray("coupons"))) {
            if (coupon.get("couponTitle").getAsString().toLowerCase(Locale.ROOT).contains(query)) coupons.add(couponView(call, coupon));
        }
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
        JsonArray stores = new JsonArray();
        for (JsonObject store : objects(data(call).getAsJsonArray("stores"))) {
            if (!store.get("storeIsLocal").getAsBoolean()) stores.add(storeView(call, store));
        }
        view.add("stores", stores);
        view.add("coupons", couponsWhere(call, false));
        addAdvertisements(call, view, "coupons", stores.size() + view.getAsJsonArray("coupons").size());
        return view;
    }

    private Object localCoupons(StandInServer.Call call) {
        JsonObject view = new JsonObject();
        view.add("coupons", couponsWhere(call, true));
        addAdvertisements(call, view, "local", view.getAsJsonArray("coupons").size());
        return view;
    }

    private JsonArray couponsWhere(StandInServer.Call call, boolean local) {
        JsonArray coupons = new JsonArray();
        for (JsonObject coupon : objects(data(call).getAsJsonArray("coupons"))) {
            if (storeOf(call, coupon).get("storeIsLocal").getAsBoolean() == local) coupons.add(couponView(call, coupon));
        }
        return coupons;
    }

    private Object coupon(StandInServer.Call call) {
        return couponView(call, existing(call, "coupons", "couponId", "This coupon is no longer available."));
    }

    private Object storeCoupons(StandInServer.Call call) {
        existing(call, "stores", "storeId", "This store is no longer available.");
        JsonArray coupons = new JsonArray();
        for (JsonElement coupon : couponsOf(call, call.param("id"))) coupons.add(couponView(call, coupon.getAsJsonObject()));
        JsonObject view = new JsonObject();
        view.add("coupons", coupons);
        return view;
    }

    /** A store's page: the store's own fields and the expanded ones the store page reads. */
    private Object store(StandInServer.Call call) {
        JsonObject store = existing(call, "stores", "storeId", "This store is no longer available.");
        String storeId = store.get("storeId").getAsString();
        JsonObject user = call.garteFenUser();
        JsonObject view = storeView(call, store);
        JsonArray coupons = new JsonArray();
        for (JsonElement coupon : couponsOf(call, storeId)) coupons.add(couponView(call, coupon.getAsJsonObject()));
        view.add("coupons", coupons);
        JsonArray rewards = new JsonArray();
        for (JsonObject reward : objects(store.getAsJsonArray("rewards"))) rewards.add(rewardView(call, user, store, reward));
        view.add("rewards", rewards);
        JsonArray events = new JsonArray();
        for (JsonObject event : objects(data(call).getAsJsonArray("events"))) {
            if (event.has("storeId") && event.get("storeId").getAsString().equals(storeId)) events.add(eventView(call, event));
        }
        view.add("events", events);
        if (store.has("about")) view.addProperty("about", store.get("about").getAsString());
        if (store.has("cover")) view.addProperty("storeImageCoverURL", imageURL(call, store.get("cover").getAsString()));
        int points = points(user, storeId);
        view.addProperty("numberOfPoints", points);
        view.addProperty("numberOfVisits", 0);
        view.addProperty("numberOfUserCheckins", 0);
        view.addProperty("numberOfPointsTillNexReward", pointsTillNextReward(store, points));
        return view;
    }

    /** The Local page: the local merchants. */
    private Object localMerchants(StandInServer.Call call) {
        JsonObject view = new JsonObject();
        view.add("highlights", highlights(call, "rewards"));
        JsonArray stores = new JsonArray();
        for (JsonObject store : objects(data(call).getAsJsonArray("stores"))) {
            if (store.get("storeIsLocal").getAsBoolean()) stores.add(storeView(call, store));
        }
        view.add("stores", stores);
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
        if (!user.has("metrics")) user.add("metrics", new JsonArray());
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

    static String imageURL(StandInServer.Call call, String imageId) {
        return "http://" + call.headers.get("host") + "/v2.3/images/" + imageId;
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
        addDistance(call, store, view);
        return view;
    }

    /** Distance and driving time from the device, when the request gives its location. */
    static void addDistance(StandInServer.Call call, JsonObject place, JsonObject view) {
        boolean known = call.query("latitude") != null && call.query("longitude") != null && place.has("latitude");
        view.addProperty("hasDistance", known);
        if (!known) return;
        double lat1 = Math.toRadians(Double.parseDouble(call.query("latitude")));
        double lat2 = Math.toRadians(place.get("latitude").getAsDouble());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(place.get("longitude").getAsDouble() - Double.parseDouble(call.query("longitude")));
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double miles = 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        view.addProperty("distanceHumanReadable", String.format(Locale.ROOT, "%.1f mi", miles));
        view.addProperty("durationHumanReadable", Math.max(1, Math.round(miles / 25 * 60)) + " min drive");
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
