/*
 * Stand-in server: the GarteFen API's part for what the system hands the app (api/v2.3): the
 * devices registered for push messages, the content a push message names by type and id, and the
 * app links, answered from the server's state.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDateTime;

import static standin.GarteFenRoutes.DATE_TIME;
import static standin.GarteFenRoutes.data;
import static standin.StandInServer.find;

class GarteFenShellRoutes {

    private static final String GONE = "This notification is no longer available.";
    private static final String LINK_GONE = "This link is no longer available.";

    static void register(StandInServer server) {
        GarteFenShellRoutes routes = new GarteFenShellRoutes();
        server.route("POST", "/v2.3/user/register/notifications", routes::registerDevice);
        server.route("GET", "/v2.3/user/generate/notification", routes::notificationContent);
        server.route("POST", "/v2.3/user/link", routes::applyLink);
    }

    /** A device's push token, kept once for the signed-in user; registering it again updates it. */
    private Object registerDevice(StandInServer.Call call) {
        JsonObject user = call.garteFenUser();
        String token = call.required("deviceToken", "A device token is needed.");
        JsonArray devices = data(call).getAsJsonArray("deviceTokens");
        JsonObject device = find(devices, "deviceToken", token);
        if (device == null) {
            device = new JsonObject();
            device.addProperty("deviceToken", token);
            devices.add(device);
        }
        device.add("userId", user.get("userId"));
        for (String key : new String[]{"deviceType", "pushType", "appIdentifier", "localeIdentifier", "timezone"}) {
            if (call.query(key) != null) device.addProperty(key, call.query(key));
        }
        device.addProperty("registrationDate", DATE_TIME.format(LocalDateTime.now()));
        return new JsonPrimitive("true");
    }

    /**
     * What a push message names: its type says what kind of content (a store with its coupons, a
     * coupon, an event, a chat, a link) and its type id which one.
     */
    private Object notificationContent(StandInServer.Call call) {
        JsonObject type = find(data(call).getAsJsonArray("notificationTypes"), "notificationType", call.required("notificationType", GONE));
        String id = call.required("notificationTypeId", GONE);
        JsonObject view = new JsonObject();
        switch (type == null ? "" : type.get("content").getAsString()) {
            case "store":
                JsonObject store = item(call, "stores", "storeId", id, GONE);
                view.add("stores", array(GarteFenRoutes.storeView(call, store)));
                JsonArray coupons = new JsonArray();
                for (JsonObject coupon : StandInServer.objects(GarteFenRoutes.couponsOf(call, id))) coupons.add(GarteFenRoutes.couponView(call, coupon));
                view.add("coupons", coupons);
                return view;
            case "coupon":
                view.add("coupons", array(GarteFenRoutes.couponView(call, item(call, "coupons", "couponId", id, GONE))));
                return view;
            case "event":
                view.add("events", array(GarteFenRoutes.eventView(call, item(call, "events", "eventId", id, GONE))));
                return view;
            case "chat":
                view.add("message", chatView(call, id));
                return view;
            case "link":
                return linkContent(call, item(call, "links", "linkId", id, GONE), "externalLink", GONE);
            default:
                throw new StandInServer.Failure(GONE);
        }
    }

    /** A link opened in the app: what it leads to. */
    private Object applyLink(StandInServer.Call call) {
        JsonObject link = find(data(call).getAsJsonArray("links"), "link", call.required("link", LINK_GONE));
        if (link == null) throw new StandInServer.Failure(LINK_GONE);
        return linkContent(call, link, "redeemURL", LINK_GONE);
    }

    /** A link leads to a store, a coupon, or a page, whose address goes under pageKey. */
    private static JsonObject linkContent(StandInServer.Call call, JsonObject link, String pageKey, String gone) {
        JsonObject view = new JsonObject();
        if (link.has("storeId")) {
            view.add("stores", array(GarteFenRoutes.storeView(call, item(call, "stores", "storeId", link.get("storeId").getAsString(), gone))));
        } else if (link.has("couponId")) {
            view.add("coupons", array(GarteFenRoutes.couponView(call, item(call, "coupons", "couponId", link.get("couponId").getAsString(), gone))));
        } else {
            view.add(pageKey, link.get("page"));
        }
        return view;
    }

    /** The user's chat as the chat screen opens it: with whom, and their picture. */
    private static JsonObject chatView(StandInServer.Call call, String chatId) {
        JsonObject chat = item(call, "chats", "chatId", chatId, GONE);
        if (!chat.get("fromId").equals(call.garteFenUser().get("userId"))) throw new StandInServer.Failure(GONE);
        JsonObject store = item(call, "stores", "storeId", chat.get("toId").getAsString(), GONE);
        JsonObject view = new JsonObject();
        for (String key : new String[]{"chatId", "fromId", "toId", "initatedByMood"}) view.add(key, chat.get(key));
        view.add("toName", store.get("storeName"));
        view.addProperty("toImage", GarteFenRoutes.imageURL(call, store.get("logo").getAsString()));
        return view;
    }

    private static JsonObject item(StandInServer.Call call, String listKey, String idKey, String id, String gone) {
        JsonObject item = find(data(call).getAsJsonArray(listKey), idKey, id);
        if (item == null) throw new StandInServer.Failure(gone);
        return item;
    }

    private static JsonArray array(JsonObject item) {
        JsonArray array = new JsonArray();
        array.add(item);
        return array;
    }
}
