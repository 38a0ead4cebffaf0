/*
 * Stand-in server: the GarteFen API (api/v2.3), answered from the server's state.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import static standin.StandInServer.find;
import static standin.StandInServer.objects;

class GarteFenRoutes {

    static void register(StandInServer server) {
        GarteFenRoutes routes = new GarteFenRoutes();
        server.route("GET", "/v2.3/applications/{key}", routes::application);
        server.route("GET", "/v2.3/categories", routes::categories);
        server.route("GET", "/v2.3/categories/{id}/stores", routes::categoryStores);
        server.route("GET", "/v2.3/user/rewards/filter/count", routes::rewardsCount);
        server.route("GET", "/v2.3/user/messages/count/all", routes::messagesCount);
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

    //-------------------------------- Views of the state ------------------------------------------
    static JsonArray couponsOf(StandInServer.Call call, String storeId) {
        JsonArray coupons = new JsonArray();
        for (JsonObject coupon : objects(data(call).getAsJsonArray("coupons"))) {
            if (coupon.get("storeId").getAsString().equals(storeId)) coupons.add(coupon);
        }
        return coupons;
    }

    /** A store as the app reads it: its own fields and what follows from the state. */
    static JsonObject storeView(StandInServer.Call call, JsonObject store) {
        JsonObject view = new JsonObject();
        for (String key : new String[]{"storeId", "storeName", "storeDescription", "storeThumbImageURL", "storeBannerURL", "storeOptions"}) {
            if (store.has(key)) view.add(key, store.get(key));
        }
        JsonObject category = find(data(call).getAsJsonArray("categories"), "categoryId", store.get("categoryId").getAsString());
        view.addProperty("storeCategoryName", category.get("categoryName").getAsString());
        view.addProperty("storeNameClean", store.get("storeName").getAsString().toLowerCase());
        view.addProperty("storeIsLocal", store.get("storeIsLocal").getAsBoolean());
        view.addProperty("storeHasRewards", store.has("rewards") && store.getAsJsonArray("rewards").size() > 0);
        view.addProperty("numberOfCoupons", Integer.toString(couponsOf(call, store.get("storeId").getAsString()).size()));
        view.addProperty("numberOfRewards", Integer.toString(store.has("rewards") ? store.getAsJsonArray("rewards").size() : 0));
        view.addProperty("numberOfUserRewards", "0");
        view.addProperty("storeFavorite", false);
        view.addProperty("hasDistance", false);
        return view;
    }
}
