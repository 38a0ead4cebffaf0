/*
 * Builds and sends each request the app makes to the Econocheck server and turns each reply into
 * the model objects the screens receive. A public method builds its URL with path(), which starts
 * from generateAPIBaseURL(). It adds query parameters and, for lists sorted by distance, the
 * user's location, then calls send() with a success lambda. send() queues the request with the
 * credential headers, reads the envelope's status and routes the reply to that lambda, to an
 * ActionReply, or to the callback's completeError. The success lambdas unwrap the payload with
 * map(), array() or text() and hand typed views to the callback; the instance is a lazily made
 * singleton, so host and scheme state is shared by every caller.
 */
package com.ralviria.api;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSResponse;
import com.gartefen.api.response.RSRequest;
import com.gartefen.api.response.RSResponseI;
import com.gartefen.api.response.RSResponseMap;
import com.gartefen.api.response.RSResponseParseArray;
import com.gartefen.api.response.RSResponseParseBase;
import com.ralviria.api.model.ECCActionView;
import com.ralviria.api.model.ECCAlertView;
import com.ralviria.api.model.ECCCategoryView;
import com.ralviria.api.model.ECCDashboardView;
import com.ralviria.api.model.ECCEntertainmentView;
import com.ralviria.api.model.ECCHealthProviders;
import com.ralviria.api.model.ECCKeyValuePairView;
import com.ralviria.api.model.ECCLocationView;
import com.ralviria.api.model.ECCProvider;
import com.ralviria.api.model.ECCQuestionView;
import com.ralviria.api.model.ECCRedeemView;
import com.ralviria.api.model.ECCSavingsMessageView;
import com.ralviria.api.model.ECCUserAppView;
import com.ralviria.api.response.ECCAPIResponseDeals;
import com.ralviria.api.response.ECCAPIResponseHealth;
import com.ralviria.api.response.ECCAPIResponseIdentity;
import com.ralviria.api.response.ECCAPIResponseLocation;
import com.ralviria.api.response.ECCAPIResponseUser;
import com.ralviria.econocheck.model.ECCUser;
import com.ralviria.econocheck.view.ECCApplication;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The client of the Econocheck server. Every request carries the current user's credentials as
 * headers and its parameters in the query, but for the password, which goes in the JSON body;
 * every reply is the envelope
 * {"status": "SUCCESS" | "ERROR" | "ACTION", "response": ..., "error": ...}. An ACTION reply
 * carries a message for the screen to show in place of its list.
 */
public class EconocheckAPI {

    //Singleton Instance
    private static EconocheckAPI mInstance;

    /**
     * Host, and for plain http also the port, of every URL; it is static, so the override that
     * generateAPIBaseURL applies from the system property holds for the rest of the process.
     */
    private static String _hostAddress = "api.econocheck.example";
    /**
     * Chooses https with authority() or http with encodedAuthority(); once the system property has
     * turned it off, nothing in this class turns it back on.
     */
    private boolean _usingSecure = true;
    /**
     * First path segment after the host, so the menu request goes to the path /v1/menu.
     */
    private static String _apiVersion = "v1";

    /**
     * Synchronized so two threads calling at once cannot each build an instance; the first call
     * creates it and every later call returns the same one.
     */
    public static synchronized EconocheckAPI getInstance() {
        if (mInstance == null)
            mInstance = new EconocheckAPI();
        return mInstance;
    }

    /**
     * Gets the raw envelope JSON of a SUCCESS reply; each caller parses its own payload from that
     * string.
     */
    private interface Reply {
        void success(String json);
    }

    /**
     * Receives the ACTION payload as an ECCActionView; the user and location methods pass null
     * here, so an ACTION reply to them goes to completeError instead.
     */
    private interface ActionReply {
        void action(ECCActionView action);
    }

    //Methods
    private Uri.Builder generateAPIBaseURL() {
        // The system property econocheck.api.host ("host:port") points the API at a plain http server.
        String localHost = System.getProperty("econocheck.api.host");
        // The property is read on every URL build, so a value set while the app runs takes effect
        // with the next request.
        if (localHost != null) {
            _hostAddress = localHost;
            _usingSecure = false;
        }
        Uri.Builder builder = new Uri.Builder();
        if (_usingSecure) {
            builder.scheme("https")
                    .authority(_hostAddress)
                    .appendPath(_apiVersion);
        } else {
            // encodedAuthority takes the "host:port" value as given, without encoding it.
            builder.scheme("http")
                    .encodedAuthority(_hostAddress)
                    .appendPath(_apiVersion);
        }
        return builder;
    }

    /**
     * Appends each segment in order after the version; appendPath encodes each one, so an id that
     * contains a slash stays a single segment.
     */
    private Uri.Builder path(String... segments) {
        Uri.Builder builder = generateAPIBaseURL();
        for (String segment : segments) {
            builder.appendPath(segment);
        }
        return builder;
    }

    /**
     * The headers that identify the app and the signed-in user (or the one signing in).
     */
    public Map<String, String> generateUserCredentials() {
        // A fresh map on each call, so the headers follow whoever is the current user at that
        // moment.
        Map<String, String> headers = new HashMap<>();
        String productId = ECCApplication.getProductId();
        if (productId != null) headers.put("X-Product-Id", productId);
        // With no current user only X-Product-Id is sent, and no header at all if the product id
        // is null as well; null user fields are left out one by one.
        ECCUser user = ECCApplication.getCurrentUser();
        if (user != null) {
            if (user.customerId != null) headers.put("X-Customer-Id", user.customerId);
            if (user.apiKey != null) headers.put("X-Api-Key", user.apiKey);
            if (user.userId != null) headers.put("X-User-Id", user.userId);
            if (user.userKey != null) headers.put("X-User-Key", user.userKey);
        }
        return headers;
    }

    /**
     * The user's location and search distance, for the lists that are sorted by distance.
     */
    private Uri.Builder applyLocation(Uri.Builder builder) {
        // Without a current user no location parameters are added and the request goes out without
        // them.
        ECCUser user = ECCApplication.getCurrentUser();
        if (user != null) {
            builder.appendQueryParameter("latitude", user.getLatitude());
            builder.appendQueryParameter("longitude", user.getLongitude());
            builder.appendQueryParameter("distance", user.getDistance());
        }
        return builder;
    }

    /**
     * A request with no body of its own still sends an empty JSON object as its body.
     */
    private void send(int method, Uri.Builder request, final RSResponseI callback, final ActionReply onAction, final Reply onSuccess) {
        send(method, request, new JSONObject(), callback, onAction, onSuccess);
    }

    private void send(int method, Uri.Builder request, JSONObject body, final RSResponseI callback, final ActionReply onAction, final Reply onSuccess) {
        // The URL is fixed here from the builder, so every path segment and query parameter must
        // already be appended.
        RSRequest jsonObjReq = new RSRequest(method, request.build().toString(), body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String json = response.toString();
                        // The envelope is parsed here only for its status and parsed again by
                        // map(), array() or text() inside the success lambda, both times from the
                        // same string.
                        RSResponseParseBase status = new Gson().fromJson(json, RSResponseParseBase.class);
                        // Order matters: SUCCESS wins, then ACTION only when the caller gave a
                        // handler. Anything else, an ACTION with no handler included, reports the
                        // envelope's "error" text, or the fixed fallback when "error" is absent;
                        // for example {"status":"ACTION"} sent to authorize yields the fallback
                        // message.
                        if (status.isSuccess()) {
                            onSuccess.success(json);
                        } else if (status.isAction() && onAction != null) {
                            onAction.action(ECCActionView.instanceFromDictionary(map(json)));
                        } else {
                            callback.completeError(response.optString("error", "An Error has occurred, we are looking into it!"));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport and HTTP failures never reach the envelope parse; the callback
                        // gets Volley's message as it is.
                        callback.completeError(error.getMessage());
                    }
                });
        // Credentials are added after the request object exists and before it is queued, so they
        // reflect the user at the moment of this call.
        jsonObjReq.getHeaders().putAll(generateUserCredentials());
        // Queued on GarteFenAPI's shared request queue, the same queue DealsRedeemActivity builds
        // its image loader on.
        GarteFenAPI.getInstance().addToRequestQueue(jsonObjReq, callback);
    }

    /**
     * The payload as a string-keyed map, for replies whose response is a single object.
     */
    private static TreeMap<String, Object> map(String json) {
        return new Gson().fromJson(json, RSResponseMap.class).response;
    }

    /**
     * The payload as a list of maps, one per element in server order, for list replies.
     */
    private static ArrayList<TreeMap<String, Object>> array(String json) {
        return new Gson().fromJson(json, RSResponseParseArray.class).response;
    }

    /**
     * The payload as a plain string, for replies that answer with a message, a flag or a URL.
     */
    private static String text(String json) {
        return new Gson().fromJson(json, RSResponse.class).response;
    }

    //-------------------------------- User and sign-in --------------------------------------------
    public void authorize(String username, final ECCAPIResponseUser callback) {
        // POST with the username in the query; the reply maps to an ECCUserAppView for
        // completeUserAuthroization.
        Uri.Builder request = path("user", "authorize").appendQueryParameter("username", username);
        send(Request.Method.POST, request, callback, null, json -> callback.completeUserAuthroization(ECCUserAppView.instanceFromDictionary(map(json))));
    }

    /**
     * Signs the user in again for the identity services.
     */
    public void authorizeUser(String username, final ECCAPIResponseUser callback) {
        // Reply handling is the same as authorize; only the extra identity segment differs, and
        // both feed completeUserAuthroization.
        Uri.Builder request = path("user", "authorize", "identity").appendQueryParameter("username", username);
        send(Request.Method.POST, request, callback, null, json -> callback.completeUserAuthroization(ECCUserAppView.instanceFromDictionary(map(json))));
    }

    public void getUserQuestion(final ECCAPIResponseUser callback) {
        send(Request.Method.GET, path("user", "question"), callback, null, json -> callback.completeGetUserQuestion(ECCQuestionView.instanceFromDictionary(map(json))));
    }

    public void getCycledUserQuestion(String questionID, final ECCAPIResponseUser callback) {
        Uri.Builder request = path("user", "question", "cycle").appendQueryParameter("questionID", questionID);
        send(Request.Method.GET, request, callback, null, json -> callback.completeGetCycledUserQuestion(ECCQuestionView.instanceFromDictionary(map(json))));
    }

    public void answerUserQuestion(String questionID, String answer, final ECCAPIResponseUser callback) {
        // Both the question id and the answer travel as query parameters of the POST, not in its
        // body.
        Uri.Builder request = path("user", "question", "answer")
                .appendQueryParameter("questionID", questionID)
                .appendQueryParameter("answer", answer);
        send(Request.Method.POST, request, callback, null, json -> callback.completeAnswerQuestion(text(json)));
    }

    public void validatePassword(String password, final ECCAPIResponseUser callback) {
        JSONObject body = new JSONObject(Collections.singletonMap("password", password));
        send(Request.Method.POST, path("user", "password", "validate"), body, callback, null, json -> callback.completeValidatePassword(text(json)));
    }

    public void resetPassword(final ECCAPIResponseUser callback) {
        // Sends no parameters, so the server has only the credential headers to tell which user is
        // meant; logout and the session check below work the same way.
        send(Request.Method.POST, path("user", "password", "reset"), callback, null, json -> callback.completeResetPassword(text(json)));
    }

    public void resetUsername(String email, String zipcode, final ECCAPIResponseUser callback) {
        Uri.Builder request = path("user", "username", "reset")
                .appendQueryParameter("email", email)
                .appendQueryParameter("zipcode", zipcode);
        send(Request.Method.POST, request, callback, null, json -> callback.completeResetUsername(text(json)));
    }

    public void logoutUser(final ECCAPIResponseUser callback) {
        send(Request.Method.POST, path("user", "logout"), callback, null, json -> callback.completeLogoutUser(text(json)));
    }

    /**
     * Answers "true" when the user's session has expired.
     */
    public void checkSessionStatus(final ECCAPIResponseUser callback) {
        send(Request.Method.GET, path("user", "session"), callback, null, json -> callback.completeCheckSessionStatus(text(json)));
    }

    //-------------------------------- Menu and savings --------------------------------------------
    public void getMenuItems(final ECCAPIResponseUser callback) {
        send(Request.Method.GET, path("menu"), callback, null, json -> {
            ArrayList<ECCCategoryView> categories = new ArrayList<>();
            // Categories keep the order of the array the server sent.
            for (TreeMap<String, Object> item : array(json)) {
                categories.add(ECCCategoryView.instanceFromDictionary(item));
            }
            callback.completeGetMenuItems(categories);
        });
    }

    public void getSavingsMessage(final ECCAPIResponseUser callback) {
        send(Request.Method.GET, path("savings", "message"), callback, null, json -> callback.completeSavingsMessage(ECCSavingsMessageView.instanceFromDictionary(map(json))));
    }

    /**
     * The user's credentials for the savings (GarteFen) side.
     */
    public void getSavingsCredentials(final ECCAPIResponseUser callback) {
        // Shares completeUserAuthroization with the sign-in calls, so the savings credentials
        // reach the callback by the same path as a sign-in.
        send(Request.Method.GET, path("savings", "credentials"), callback, null, json -> callback.completeUserAuthroization(ECCUserAppView.instanceFromDictionary(map(json))));
    }

    //-------------------------------- Location ----------------------------------------------------
    public void getZipcodeLocation(String zipcode, final ECCAPIResponseLocation callback) {
        Uri.Builder request = path("location", "zipcode").appendQueryParameter("zipcode", zipcode);
        // Both location lookups finish in completeLocation, so they answer the callback in the
        // same form.
        send(Request.Method.GET, request, callback, null, json -> completeLocation(json, callback));
    }

    public void getManualLocation(String address, final ECCAPIResponseLocation callback) {
        Uri.Builder request = path("location", "search").appendQueryParameter("query", address);
        send(Request.Method.GET, request, callback, null, json -> completeLocation(json, callback));
    }

    private static void completeLocation(String json, ECCAPIResponseLocation callback) {
        ECCLocationView location = ECCLocationView.instanceFromDictionary(map(json));
        // Latitude and longitude arrive as strings and are parsed here, for example "41.88"
        // becomes 41.88; a missing or non-numeric value throws inside the response listener rather
        // than reaching completeError.
        callback.completeLocation(Double.parseDouble(location.latitude), Double.parseDouble(location.longitude));
    }

    //-------------------------------- Deals -------------------------------------------------------
    public void getEntertainmentDeals(String category, final ECCAPIResponseDeals callback) {
        // applyLocation runs after the category is appended, so the query reads category, then
        // latitude, longitude and distance.
        Uri.Builder request = applyLocation(path("deals").appendQueryParameter("category", category));
        // The deal, health and identity calls pass completeAction, so an ACTION reply reaches the
        // screen as a message rather than as an error.
        send(Request.Method.GET, request, callback, callback::completeAction, json -> {
            ArrayList<ECCEntertainmentView> deals = new ArrayList<>();
            for (TreeMap<String, Object> item : array(json)) {
                deals.add(ECCEntertainmentView.instanceFromDictionary(item));
            }
            callback.completeCategoryDeals(deals);
        });
    }

    public void getEntertainmentDealDetail(String discountID, String redemptionMethod, String edition, String frequencyValue, final ECCAPIResponseDeals callback) {
        // The discount id is a path segment, while the three detail values and the location go in
        // the query.
        Uri.Builder request = applyLocation(path("deals", discountID)
                .appendQueryParameter("redemptionMethod", redemptionMethod)
                .appendQueryParameter("edition", edition)
                .appendQueryParameter("frequencyValue", frequencyValue));
        send(Request.Method.GET, request, callback, callback::completeAction, json -> callback.completeCategoryDealDetail(ECCEntertainmentView.instanceFromDictionary(map(json))));
    }

    public void redeemDeal(String discountID, final ECCAPIResponseDeals callback) {
        // POST keyed only by the discount id in the path, with no location added.
        send(Request.Method.POST, path("deals", discountID, "redeem"), callback, callback::completeAction, json -> callback.completeCategoryDealRedeem(ECCRedeemView.instanceFromDictionary(map(json))));
    }

    //-------------------------------- Health ------------------------------------------------------
    public void getProviderCategories(final ECCAPIResponseHealth callback) {
        send(Request.Method.GET, path("health", "categories"), callback, callback::completeAction, json -> {
            ArrayList<ECCKeyValuePairView> categories = new ArrayList<>();
            for (TreeMap<String, Object> item : array(json)) {
                categories.add(ECCKeyValuePairView.instanceFromDictionary(item));
            }
            callback.completeProviderCategories(categories);
        });
    }

    /**
     * The unchecked casts below depend on the payload's shape: "providers" must be a list whose
     * items Gson decoded as LinkedTreeMap, and a missing key or another shape throws inside the
     * listener.
     */
    @SuppressWarnings("unchecked")
    public void getHealthProvider(String category, final ECCAPIResponseHealth callback) {
        Uri.Builder request = applyLocation(path("health", "providers").appendQueryParameter("category", category));
        send(Request.Method.GET, request, callback, callback::completeAction, json -> {
            // Read once and used twice, for the plain provider fields and for the nested list.
            TreeMap<String, Object> response = map(json);
            ECCHealthProviders providers = ECCHealthProviders.instanceFromDictionary(response);
            // The list is built here: the dictionary mapping sets plain values only.
            providers.providers = new ArrayList<>();
            for (Object item : (ArrayList<Object>) response.get("providers")) {
                // Each item goes through the linked-map factory because Gson hands nested objects
                // over as LinkedTreeMap, not as the TreeMap the other factories take.
                providers.providers.add(ECCProvider.setAttributesFromLinkedDictionary((LinkedTreeMap<String, Object>) item));
            }
            callback.completeProviders(providers);
        });
    }

    //-------------------------------- Identity ----------------------------------------------------
    public void getIdentityDashboard(final ECCAPIResponseIdentity callback) {
        send(Request.Method.GET, path("identity", "dashboard"), callback, callback::completeAction, json -> callback.completeDashboardView(ECCDashboardView.instanceFromDictionary(map(json))));
    }

    public void getIdentityAlerts(final ECCAPIResponseIdentity callback) {
        send(Request.Method.GET, path("identity", "alerts"), callback, callback::completeAction, json -> {
            ArrayList<ECCAlertView> alerts = new ArrayList<>();
            for (TreeMap<String, Object> item : array(json)) {
                alerts.add(ECCAlertView.instanceFromDictionary(item));
            }
            callback.completeDashboardAlerts(alerts);
        });
    }

    /**
     * Views one alert: the answer is its text, and the alert counts as viewed after.
     */
    public void getAlertView(String alertId, final ECCAPIResponseIdentity callback) {
        send(Request.Method.GET, path("identity", "alerts", alertId), callback, callback::completeAction, json -> callback.completeAlertView(text(json)));
    }

    /**
     * Answers the address of the report's page, which opens without headers.
     */
    public void getCreditReport(String creditReportId, final ECCAPIResponseIdentity callback) {
        // The report id goes in the query; a GET on this path answers an existing report, and the
        // POST in getNewCreditReport on the same path asks for a new one.
        Uri.Builder request = path("identity", "report").appendQueryParameter("creditReportId", creditReportId);
        send(Request.Method.GET, request, callback, callback::completeAction, json -> callback.completeCreditReport(text(json)));
    }

    public void getNewCreditReport(final ECCAPIResponseIdentity callback) {
        send(Request.Method.POST, path("identity", "report"), callback, callback::completeAction, json -> callback.completeNewCreditReport(text(json)));
    }

    /**
     * The page of an identity service, loaded with the user's credential headers.
     */
    public String getCategoryURL(String categoryId) {
        // Only builds the URL: nothing is sent, no query or location is added, and whoever loads
        // the page has to add the headers, for example from generateUserCredentials().
        return path("identity", "pages", categoryId).build().toString();
    }

    /**
     * Also only builds a URL, for the path /v1/identity/contact.
     */
    public String getContactInfo() {
        return path("identity", "contact").build().toString();
    }
}
