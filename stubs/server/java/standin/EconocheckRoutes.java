/*
 * Stand-in server: the Econocheck API (api/v1), answered from the server's state.
 */
package standin;

import com.google.gson.JsonObject;

class EconocheckRoutes {

    static void register(StandInServer server) {
        EconocheckRoutes routes = new EconocheckRoutes();
    }

    static JsonObject data(StandInServer.Call call) {
        return call.state().getAsJsonObject("econocheck");
    }
}
