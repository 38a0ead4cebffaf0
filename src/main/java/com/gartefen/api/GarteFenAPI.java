/*
 * Client for a remote rewards REST API. Each public call builds a URL from a shared base of
 * scheme, host and version segment, then adds its own path segments and query parameters.
 * RSApplication appends location data and credentials, and the call queues a Volley request after
 * a connectivity check. Replies first pass through isSuccess, which reads the success flag and
 * forwards the server's error text. Gson then parses them into a map or list, which model
 * factories or ModelGenerator turn into objects for a typed callback. A lazily created shared
 * instance owns the request queue and a flag that keeps coupon list and coupon detail loads from
 * overlapping, and many calls cancel a pending request with their own tag before queuing a new
 * one.
 */
package com.gartefen.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.gartefen.api.model.ModelGenerator;
import com.gartefen.api.model.RSAffiliate;
import com.gartefen.api.model.RSCategory;
import com.gartefen.api.model.RSChat;
import com.gartefen.api.model.RSChatExpanded;
import com.gartefen.api.model.RSCheckin;
import com.gartefen.api.model.RSCoupon;
import com.gartefen.api.model.RSEvent;
import com.gartefen.api.model.RSHighlightStackedView;
import com.gartefen.api.model.RSLocation;
import com.gartefen.api.model.RSMessageCount;
import com.gartefen.api.model.RSReferral;
import com.gartefen.api.model.RSResponse;
import com.gartefen.api.model.RSRewardCode;
import com.gartefen.api.model.RSShare;
import com.gartefen.api.model.RSStackedView;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.model.RSStoreExpanded;
import com.gartefen.api.model.RSUser;
import com.gartefen.api.model.RSUserPreference;
import com.gartefen.api.model.RSUserProfile;
import com.gartefen.api.model.RSUserRewardsView;
import com.gartefen.api.response.RSMultiParRequest;
import com.gartefen.api.response.RSRequest;
import com.gartefen.api.response.RSResponseApplication;
import com.gartefen.api.response.RSResponseCategory;
import com.gartefen.api.response.RSResponseChat;
import com.gartefen.api.response.RSResponseCoupon;
import com.gartefen.api.response.RSResponseEvent;
import com.gartefen.api.response.RSResponseFavorite;
import com.gartefen.api.response.RSResponseI;
import com.gartefen.api.response.RSResponseLocation;
import com.gartefen.api.response.RSResponseMap;
import com.gartefen.api.response.RSResponseMetric;
import com.gartefen.api.response.RSResponseParseArray;
import com.gartefen.api.response.RSResponseParseArrayString;
import com.gartefen.api.response.RSResponseParseBase;
import com.gartefen.api.response.RSResponsePreference;
import com.gartefen.api.response.RSResponseProfile;
import com.gartefen.api.response.RSResponseReferral;
import com.gartefen.api.response.RSResponseReward;
import com.gartefen.api.response.RSResponseSearch;
import com.gartefen.api.response.RSResponseShare;
import com.gartefen.api.response.RSResponseStore;
import com.gartefen.api.response.RSResponseUser;
import com.gartefen.api.response.RSResponseVoid;
import com.gartefen.util.RSLog;
import com.gartefen.view.RSApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.altbeacon.beacon.Region;
import org.json.JSONException;
import org.json.JSONObject;

public class GarteFenAPI {

    //Singleton Instance
    private static GarteFenAPI mInstance;

    /**
     * Static and overwritten by generateAPIBaseURL when the host override property is present, so
     * once an override has been seen it applies to every URL built afterwards, by any instance.
     */
    private static String _hostAddress = "api.rewards-service.example";
    /**
     * Starts true and is only ever set to false, by the host override in generateAPIBaseURL.
     * Nothing sets it back, so after one override every later URL uses plain http even if the
     * property is cleared.
     */
    private boolean _usingSecure = true;
    /**
     * Appended as the first path segment of every URL this class builds, so the version is fixed
     * for the whole client and all endpoint paths below sit after it.
     */
    private static String _apiVersion = "v2.3";
    /**
     * Default Volley tag. The untagged addToRequestQueue overload always uses it, and the tagged
     * overload falls back to it for a null or empty tag, so cancelling by TAG would hit all of
     * those requests together.
     */
    public static final String TAG = GarteFenAPI.class
            .getSimpleName();

    /**
     * A referral value held for other code; this class only stores and returns it and never puts
     * it into a request itself.
     */
    private String _pendingRefferal;

    public String getPendingRefferal() {
        return _pendingRefferal;
    }

    public void setPendingRefferal(String pendingRefferal) {
        this._pendingRefferal = pendingRefferal;
    }

    /**
     * Guard shared by getCoupons and getCouponDetail. Either one sets it when it starts, and their
     * response and error handlers clear it. addToRequestQueue also clears it when it reports no
     * network to a non-null callback. While it is true, both methods return at once and their
     * callback is never invoked.
     */
    private boolean loadingCoupons = false;

    /**
     * Created lazily by getRequestQueue; until then cancelPendingRequests has nothing to cancel
     * and returns without effect.
     */
    private RequestQueue mRequestQueue;

    //Get API Instance
    public static synchronized GarteFenAPI getInstance() {
        // Lazy creation inside a synchronized static method, so two threads asking for the first
        // time still end up sharing one instance.
        if (mInstance == null)
            mInstance = new GarteFenAPI();
        return mInstance;
    }

    //Methods
    private Uri.Builder generateAPIBaseURL() {
        // The system property gartefen.api.host ("host:port") points the API at a plain http server.
        String localHost = System.getProperty("gartefen.api.host");
        // The property is read on every call, so setting it while the app runs redirects every URL
        // built afterwards, not only those of a fresh client.
        if (localHost != null) {
            _hostAddress = localHost;
            _usingSecure = false;
        }
        Uri.Builder builder = new Uri.Builder();
        // authority() percent-encodes the value it is given, while encodedAuthority() takes it as
        // already encoded. The override branch needs the second form so a host:port value keeps
        // its colon.
        if (_usingSecure) {
            builder.scheme("https")
                    .authority(_hostAddress)
                    .appendPath(_apiVersion);
        } else {
            builder.scheme("http")
                    .encodedAuthority(_hostAddress)
                    .appendPath(_apiVersion);
        }
        // A new builder is returned on each call, so callers can append segments and parameters
        // freely without affecting other requests.
        return builder;
    }

    /**
     * The queue is built on the application context obtained from RSApplication rather than on any
     * activity, so it lives as long as the process and is reused by every call.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(RSApplication.getInstance());
        }

        return mRequestQueue;
    }

    /**
     * Sends the request only when an active network exists and reports itself connected. Otherwise
     * nothing is sent, and a non-null callback gets completeError with the fixed offline text. The
     * loadingCoupons reset in those branches is what lets getCoupons or getCouponDetail start
     * again after an offline failure, and it happens only when a callback was passed.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag, RSResponseI response) {

        ConnectivityManager cm =
                (ConnectivityManager) RSApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active at all; that case is handled
        // by the outer else branch below, with the same message as a network that exists but is
        // not connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            // Have Network connection
            boolean isConnected = activeNetwork.isConnected();

            if (isConnected) {
                // tag cannot be null
                req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
                // Volley performs the request on its own worker threads and, with the queue built
                // by Volley.newRequestQueue, delivers listener calls on the main thread. This
                // means the handlers that touch loadingCoupons run on that thread.
                getRequestQueue().add(req);
            } else {

                if (response != null) {
                    // If response is null then dont attempt to notify.
                    response.completeError("No internet Access, Please check your internet connection.");
                    loadingCoupons = false;
                }
            }

        } else {
            if (response != null) {
                // If response is null then dont attempt to notify.
                response.completeError("No internet Access, Please check your internet connection.");
                loadingCoupons = false;
            }
        }


    }

    /**
     * Same connectivity check and offline reporting as the tagged overload, but every request gets
     * TAG. Named tags therefore never cancel these requests; only cancelling TAG itself would.
     */
    public <T> void addToRequestQueue(Request<T> req, RSResponseI response) {

        ConnectivityManager cm =
                (ConnectivityManager) RSApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            // Have Network connection
            boolean isConnected = activeNetwork.isConnected();
            if (isConnected) {
                // tag cannot be null
                req.setTag(TAG);
                getRequestQueue().add(req);
            } else {
                if (response != null) {
                    // If response is null then dont attempt to notify.
                    response.completeError("No internet Access, Please check your internet connection.");
                    loadingCoupons = false;
                }
            }

        } else {
            if (response != null) {
                // If response is null then dont attempt to notify.
                response.completeError("No internet Access, Please check your internet connection.");
                loadingCoupons = false;
            }
        }


    }

    /**
     * Cancels every queued or running request whose tag equals the argument. Volley then calls
     * neither the response nor the error listener of a cancelled request, so its callback simply
     * never fires. Tags are compared with equals, so string tags match by content.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);

        }
    }

    //-------------------------------- URL Generations ---------------------------------------------
    public String generateCouponURL(String couponId) {
        // Returns a URL string instead of sending a request: base, then coupons, the coupon id and
        // html, with the user credentials that applyUserCredentials adds to the builder. No
        // location is applied. appendPath encodes the id, so a slash inside it becomes %2F rather
        // than an extra segment.
        Uri.Builder builder = generateAPIBaseURL();

        builder.appendPath("coupons");
        builder.appendPath(couponId);
        builder.appendPath("html");
        RSApplication.getInstance().applyUserCredentials(builder);
        return builder.toString();
    }

    /**
     * Builds an image URL of the form base/images/<photoTypeId> with photoType and width as query
     * parameters. Unlike the coupon and reward URLs, it carries neither credentials nor location.
     */
    public String generateStoreImage(String photoTypeId, String photoType, String photoWidth) {
        Uri.Builder builder = generateAPIBaseURL();

        builder.appendPath("images");
        builder.appendPath(photoTypeId);
        builder.appendQueryParameter("photoType", photoType);
        builder.appendQueryParameter("width", photoWidth);

        return builder.toString();
    }

    /**
     * Builds base/user/rewards/<rewardId>/redeem with user credentials on the builder.
     * redeemReward posts to the same path, but here only the string is produced and nothing is
     * sent.
     */
    public String generateRewardURL(String rewardId) {
        Uri.Builder builder = generateAPIBaseURL();

        builder.appendPath("user");
        builder.appendPath("rewards");
        builder.appendPath(rewardId);
        builder.appendPath("redeem");
        RSApplication.getInstance().applyUserCredentials(builder);

        return builder.toString();
    }

    //-------------------------------- Respose Supporting Methods ----------------------------------
    protected Boolean isSuccess(JSONObject response, RSResponseI responseCallback) {
        // Shared gate for every reply handler. The whole reply is serialized again and read as
        // RSResponseParseBase, and its isSuccess flag alone decides the outcome. On failure the
        // reply's error string goes to the callback, or a fixed fallback when that key is absent;
        // a null callback skips the report. Returns false in each non-success case, so callers
        // just stop.
        Gson gson = new Gson();
        RSResponseParseBase responseObject;
        // Gson fills only the fields RSResponseParseBase declares, so the payload under response
        // is ignored at this stage and parsed again by each handler into its own type.
        responseObject = gson.fromJson(response.toString(), RSResponseParseBase.class);

        // A null parse result is treated the same as a false success flag and falls through to the
        // error report.
        if (responseObject != null) {
            if (responseObject.isSuccess()) {
                return true;
            }
        }

        if (response != null) {
            String error = "An Error has occurred, we are looking into it!";
            try {
                // org.json's getString also converts a non-string value, such as a number, to
                // text. Only a missing key leaves the fallback message in place.
                error = response.getString("error");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (responseCallback != null)
                responseCallback.completeError(error);
        }

        return false;
    }


    //-------------------------------- Main Calls --------------------------------------------------
    public void authorizeUser(String email, String password, final RSResponseUser responseCallback) {
        // Signs in with email and password. Both are sent in the JSON body of a POST to
        // base/user/authorize rather than in the URL. The request uses applyBasicCredentials, not
        // user credentials; a user id and key are stored only once this call succeeds.
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("user");
        request.appendPath("authorize");

        Map<String, String> credentials = new HashMap<>();
        credentials.put("email", email);
        credentials.put("password", password);
        // applyLocation receives the finished builder and returns the final URL string. Every call
        // in this class appends all of its path segments and query parameters before this step, so
        // nothing can be added to the URL afterwards.
        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            // On success the reply's response object becomes an RSUser. setupUser is handed its id
            // and API key before completeUserAuthroization runs, so the stored values are in place
            // by the time the caller is notified.
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    // RSResponseMap exposes the reply's response object as a map, which the model
                    // factories read field by field.
                    RSResponseMap responseObject = gson.fromJson(response.toString(), RSResponseMap.class);
                    RSUser user = RSUser.instanceFromDictionary(responseObject.response);
                    RSApplication.getInstance().setupUser(user.userId, user.userAPIKey);

                    responseCallback.completeUserAuthroization(user);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            // Volley routes network failures, timeouts, HTTP error statuses and reply parse
            // failures here. The message passed on comes from Throwable.getMessage and may be
            // null.
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        // The credentials map becomes the JSON body of the POST; most other calls in this class
        // send an empty JSON object and put their data in the query string instead.
        RSRequest jsonObjReq = new RSRequest(Request.Method.POST,
                requestURL, new JSONObject(credentials), completionHandlerInternal, errorHandlerInternal);

        // Credentials are attached to the request object itself, after it has been built with its
        // final URL.
        RSApplication.getInstance().applyBasicCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, responseCallback);
    }

    /**
     * Same flow as authorizeUser, including storing the returned user through setupUser. The
     * difference is that the Facebook user id and token travel as query parameters of
     * base/user/authorize/facebook, and the POST body is an empty JSON object.
     */
    public void authorizeFacebook(String userId, String token, final RSResponseUser responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("user");
        request.appendPath("authorize");

        request.appendPath("facebook");
        request.appendQueryParameter("facebookUserId", userId);
        request.appendQueryParameter("facebookToken", token);
        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponseMap responseObject = gson.fromJson(response.toString(), RSResponseMap.class);
                    RSUser user = RSUser.instanceFromDictionary(responseObject.response);
                    RSApplication.getInstance().setupUser(user.userId, user.userAPIKey);

                    responseCallback.completeUserAuthroization(user);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        RSRequest jsonObjReq = new RSRequest(Request.Method.POST,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyBasicCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, responseCallback);
    }

    /**
     * Posts the address as the email query parameter of base/user/reset/password. Unlike the other
     * calls made before sign-in, it applies user credentials. On success the callback receives the
     * literal text "true"; a failed reply reaches the caller only through isSuccess.
     */
    public void resetUserEmail(String email, final RSResponseUser responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("user");
        request.appendPath("reset");
        request.appendPath("password");

        request.appendQueryParameter("email", email);
        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    responseCallback.completeAccountReset("true");
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        RSRequest jsonObjReq = new RSRequest(Request.Method.POST,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, responseCallback);
    }

    /**
     * Fetches the affiliate record for this app. The path segment after applications is the API
     * key held by RSApplication, and the request uses basic credentials like the sign-in calls.
     * The reply's response map becomes an RSAffiliate.
     */
    public void getApplication(final RSResponseApplication responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("applications");
        request.appendPath(RSApplication.getInstance().getApikey());

        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponseMap responseObject = gson.fromJson(response.toString(), RSResponseMap.class);
                    RSAffiliate instance = RSAffiliate.instanceFromDictionary(responseObject.response);

                    responseCallback.completeApplication(instance);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                responseCallback.completeError(error.getMessage());
            }
        };

        RSRequest jsonObjReq = new RSRequest(Request.Method.GET,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyBasicCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, responseCallback);
    }

    /**
     * Registers a push token with the server and describes the device in query parameters: the
     * locale tag, fixed deviceType and pushType values, the package name and the default time zone
     * id. There is no success listener, and null goes to addToRequestQueue, so an offline device
     * is skipped silently and server errors are only logged.
     */
    public void registerForNotifications(String registrationToken) {
        String packageName = RSApplication.getInstance().getPackageName();
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        String localeString = language;
        String deviceType = "android";
        String pushType = "gcm";
        // The locale tag is the language alone, or language and country joined by a dash when a
        // country is set. English in the United States gives en-US; a locale with no country gives
        // just en.
        if (!TextUtils.isEmpty(country)) {
            localeString = String.format(Locale.US, "%s-%s", language, country);
        }

        TimeZone timezone = TimeZone.getDefault();

        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("user");
        request.appendPath("register");
        request.appendPath("notifications");
        request.appendQueryParameter("deviceToken", registrationToken);
        request.appendQueryParameter("localeIdentifier", localeString);
        request.appendQueryParameter("deviceType", deviceType);
        request.appendQueryParameter("pushType", pushType);
        request.appendQueryParameter("appIdentifier", packageName);
        request.appendQueryParameter("timezone", timezone.getID());

        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RSLog.e("Error", error.getMessage());
            }
        };

        RSRequest jsonObjReq = new RSRequest(Request.Method.POST,
                requestURL, new JSONObject(), null, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, null);
    }

    /**
     * Creates an account. Email and password go in the JSON body, the two invite codes go in as
     * query parameters of base/user/create, and the request uses basic credentials. On success the
     * new user's id and key are stored through setupUser before completeRegisterAccount, in the
     * same order as in authorizeUser.
     */
    public void registerAccount(String email, String password, String inviteCode, String userInviteCode, final RSResponseUser responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("user");
        request.appendPath("create");

        Map<String, String> credentials = new HashMap<>();
        credentials.put("email", email);
        credentials.put("password", password);
        request.appendQueryParameter("inviteCode", inviteCode);
        request.appendQueryParameter("userInviteCode", userInviteCode);

        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponseMap responseObject = gson.fromJson(response.toString(), RSResponseMap.class);
                    RSUser user = RSUser.instanceFromDictionary(responseObject.response);
                    RSApplication.getInstance().setupUser(user.userId, user.userAPIKey);


                    responseCallback.completeRegisterAccount(user);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        RSRequest jsonObjReq = new RSRequest(Request.Method.POST,
                requestURL, new JSONObject(credentials), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyBasicCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, responseCallback);
    }

    /**
     * GET base/user/profile with user credentials; the reply's response map becomes an
     * RSUserProfile for completeUserProfile.
     */
    public void getProfile(final RSResponseProfile responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("user");
        request.appendPath("profile");

        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponseMap responseObject = gson.fromJson(response.toString(), RSResponseMap.class);
                    RSUserProfile profile = RSUserProfile.instanceFromDictionary(responseObject.response);

                    responseCallback.completeUserProfile(profile);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        RSRequest jsonObjReq = new RSRequest(Request.Method.GET,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, responseCallback);
    }

    /**
     * Sends the nickname as a query parameter of base/user/profile and, when a file is given, the
     * image as a multipart part named profileImage. The listener receives the raw reply text and
     * reports true without reading it, so the server's success flag plays no part; only Volley
     * errors reach completeError.
     */
    public void updateProfile(String nickname, File userProfile, final RSResponseProfile responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("user");
        request.appendPath("profile");

        request.appendQueryParameter("nickname", nickname);
        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<String> completionHandlerInternal = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                responseCallback.completeProfileUpdate(true);
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        RSMultiParRequest multiPartRequest = new RSMultiParRequest(requestURL,
                errorHandlerInternal,
                completionHandlerInternal);

        // Without a file the request still goes out and carries only the nickname change.
        if (userProfile != null) {
            multiPartRequest.addFileUpload("profileImage", userProfile);
        }

        // A 25-second timeout with zero retries, so a slow upload fails once and is not sent a
        // second time.
        multiPartRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RSApplication.getInstance().applyUserCredentials(multiPartRequest);

        // Add the Request to the RequestQueue.
        addToRequestQueue(multiPartRequest, responseCallback);
    }

    /**
     * GET base/coupons/<couponId>. Shares the loadingCoupons guard and the GET_COUPONS tag with
     * getCoupons, so while either is loading, a second call of either returns at once and its
     * callback is never invoked.
     */
    public void getCouponDetail(String couponId, final RSResponseCoupon responseCallback) {
        // Check if we are loading already
        if (loadingCoupons == true)
            return;
        else // Otherwise start loading mode.
            loadingCoupons = true;

        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("coupons");
        request.appendPath(couponId);

        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponseMap responseObject = gson.fromJson(response.toString(), RSResponseMap.class);
                    RSCoupon coupon = RSCoupon.instanceFromDictionary(responseObject.response);

                    responseCallback.completeCouponDetail(coupon);
                }

                // Cleared only after the callback has run, whatever the outcome. A coupon load
                // started from inside completeCouponDetail therefore still sees the flag set and
                // returns without doing anything.
                loadingCoupons = false;
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());

                // Also reset only after the error callback, with the same effect on loads started
                // from inside that callback.
                loadingCoupons = false;
            }
        };

        // Drops any earlier request tagged GET_COUPONS, the tag both coupon loaders use, before
        // the new one is queued under that tag.
        cancelPendingRequests("GET_COUPONS");

        RSRequest jsonObjReq = new RSRequest(Request.Method.GET,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, "GET_COUPONS", responseCallback);
    }

    /**
     * GET base/coupons with highlightEnabled=true. The reply map goes through
     * ModelGenerator.generateHighlightView, and the resulting view goes to completeCoupons.
     * Guarded by loadingCoupons in the same way as getCouponDetail.
     */
    public void getCoupons(final RSResponseCoupon responseCallback) {
        // Check if we are loading already
        if (loadingCoupons == true)
            return;
        else // Otherwise start loading mode.
            loadingCoupons = true;

        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("coupons");
        request.appendQueryParameter("highlightEnabled", "true");

        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponseMap responseObject = gson.fromJson(response.toString(), RSResponseMap.class);
                    RSHighlightStackedView highlightView = ModelGenerator.generateHighlightView(responseObject);

                    responseCallback.completeCoupons(highlightView);
                }

                // As in getCouponDetail, the flag drops after the callback, including when
                // isSuccess reported a failed reply.
                loadingCoupons = false;
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());

                loadingCoupons = false;
            }
        };

        cancelPendingRequests("GET_COUPONS");

        RSRequest jsonObjReq = new RSRequest(Request.Method.GET,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, "GET_COUPONS", responseCallback);
    }

    /**
     * GET base/coupons/filter/local, turned into a stacked view rather than a highlight view and
     * delivered through the same completeCoupons callback. It is not covered by loadingCoupons and
     * has its own tag, so it can run alongside getCoupons.
     */
    public void getLocalCoupons(final RSResponseCoupon responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("coupons");
        request.appendPath("filter");
        request.appendPath("local");

        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponseMap responseObject = gson.fromJson(response.toString(), RSResponseMap.class);
                    RSStackedView stackedView = ModelGenerator.generateStackedView(responseObject);

                    responseCallback.completeCoupons(stackedView);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        cancelPendingRequests("GET_LOCAL_COUPONS");

        RSRequest jsonObjReq = new RSRequest(Request.Method.GET,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, "GET_LOCAL_COUPONS", responseCallback);
    }

    /**
     * GET base/user/rewards/filter/count. The reply's response value is read as a string and
     * parsed to an int: a numeric 7 and the string "7" both give 7. A missing response key reports
     * 0 instead of an error.
     */
    public void getUserRewardsCount(final RSResponseReward responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("user");
        request.appendPath("rewards");
        request.appendPath("filter");
        request.appendPath("count");

        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    try {
                        responseCallback.onRewardCount(Integer.parseInt(response.getString("response")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        responseCallback.onRewardCount(0);
                    }
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        cancelPendingRequests("GET_USER_REWARDS_COUNT");

        RSRequest jsonObjReq = new RSRequest(Request.Method.GET,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, "GET_USER_REWARDS_COUNT", responseCallback);
    }

    /**
     * GET base/user/messages/count/all; the reply map becomes an RSMessageCount for
     * onMessagesCount. Each new call cancels a pending one through its own tag.
     */
    public void getUserMessagesCount(final RSResponseChat responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("user");
        request.appendPath("messages");
        request.appendPath("count");
        request.appendPath("all");

        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponseMap responseObject = gson.fromJson(response.toString(), RSResponseMap.class);
                    RSMessageCount messageCount = RSMessageCount.instanceFromDictionary(responseObject.response);

                    responseCallback.onMessagesCount(messageCount);
                }

            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        cancelPendingRequests("GET_USER_MESSAGES_COUNT");

        RSRequest jsonObjReq = new RSRequest(Request.Method.GET,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, "GET_USER_MESSAGES_COUNT", responseCallback);
    }

    /**
     * Issues GET base/rewards with highlightEnabled=true; the reply becomes a highlight view for
     * onLocalMerchantsListView.
     */
    public void getLocalMerchants(final RSResponseReward responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("rewards");
        request.appendQueryParameter("highlightEnabled", "true");
        String requestURL = RSApplication.getInstance().applyLocation(request);
        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            // Unlike the other handlers, this one also asks RSApplication to refresh the rewards
            // count after every reply, including replies that isSuccess rejected. Volley errors go
            // to the error handler instead and skip that refresh.
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponseMap responseObject = gson.fromJson(response.toString(), RSResponseMap.class);
                    RSHighlightStackedView highlightView = ModelGenerator.generateHighlightView(responseObject);

                    responseCallback.onLocalMerchantsListView(highlightView);

                }
                // Update the rewards count on the interface.
                RSApplication.getInstance().updateRewardsCount();
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        cancelPendingRequests("GET_LOCAL_MERCHANTS");

        RSRequest jsonObjReq = new RSRequest(Request.Method.GET,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, "GET_LOCAL_MERCHANTS", responseCallback);
    }

    /**
     * GET base/user/rewards; ModelGenerator turns the reply into an RSUserRewardsView for
     * onUserRewards.
     */
    public void getUserRewards(final RSResponseReward responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("user");
        request.appendPath("rewards");
        String requestURL = RSApplication.getInstance().applyLocation(request);
        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponseMap responseObject = gson.fromJson(response.toString(), RSResponseMap.class);
                    RSUserRewardsView rewardsView = ModelGenerator.generateUserRewardsView(responseObject);

                    responseCallback.onUserRewards(rewardsView);

                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        cancelPendingRequests("GET_USER_REWARDS");

        RSRequest jsonObjReq = new RSRequest(Request.Method.GET,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, "GET_USER_REWARDS", responseCallback);
    }

    /**
     * GET base/user/messages. The reply's response is a list of maps; each becomes an RSChat and
     * is passed through RSApplication.decryptChat before joining the list, so the caller receives
     * chats in server order. Shares GET_USER_CHAT with getUserMessage, so starting either one
     * cancels a pending call of the other.
     */
    public void getUserMessages(final RSResponseChat responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("user");
        request.appendPath("messages");
        String requestURL = RSApplication.getInstance().applyLocation(request);
        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponseParseArray responseObject = gson.fromJson(response.toString(), RSResponseParseArray.class);
                    ArrayList<RSChat> chats = new ArrayList<>();

                    // An empty list still calls onUserChatList, with an empty result.
                    for (int i = 0; i < responseObject.response.size(); i++) {
                        TreeMap<String, Object> chat = responseObject.response.get(i);
                        RSChat instance = RSChat.instanceFromDictionary(chat);
                        RSApplication.getInstance().decryptChat(instance);

                        chats.add(instance);
                    }

                    responseCallback.onUserChatList(chats);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        cancelPendingRequests("GET_USER_CHAT");

        RSRequest jsonObjReq = new RSRequest(Request.Method.GET,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, "GET_USER_CHAT", responseCallback);
    }

    /**
     * GET base/user/messages/<messageId> into an RSChatExpanded, passed on as parsed. In this
     * class, decryptChat is called only in getUserMessages.
     */
    public void getUserMessage(String messageId, final RSResponseChat responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("user");
        request.appendPath("messages");
        request.appendPath(messageId);
        String requestURL = RSApplication.getInstance().applyLocation(request);
        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponseMap responseObject = gson.fromJson(response.toString(), RSResponseMap.class);
                    RSChatExpanded chatExpanded = RSChatExpanded.instanceFromDictionary(responseObject.response);
                    responseCallback.onUserChatExpanded(chatExpanded);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        cancelPendingRequests("GET_USER_CHAT");

        RSRequest jsonObjReq = new RSRequest(Request.Method.GET,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, "GET_USER_CHAT", responseCallback);
    }

    /**
     * Posts a reply to base/user/messages/<messageId>. The text is encrypted through RSApplication
     * and travels as the message query parameter, not in the body. A new reply cancels one still
     * pending under POST_USER_MESSAGE.
     */
    public void messageRespond(String messageId, String message, final RSResponseVoid responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("user");
        request.appendPath("messages");
        request.appendPath(messageId);
        // Encryption comes first and appendQueryParameter then percent-encodes the result, so any
        // characters of the ciphertext that are not allowed in a URL are escaped.
        String messageEncrypted = RSApplication.getInstance().encryptMessage(message);
        request.appendQueryParameter("message", messageEncrypted);
        String requestURL = RSApplication.getInstance().applyLocation(request);
        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    responseCallback.complete(true);
                } else {
                    // isSuccess has already sent the server's error to this callback, so a
                    // rejected reply produces two completeError calls, the second with this fixed
                    // text.
                    responseCallback.completeError("Error sending message");
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        cancelPendingRequests("POST_USER_MESSAGE");

        RSRequest jsonObjReq = new RSRequest(Request.Method.POST,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, "POST_USER_MESSAGE", responseCallback);

    }

    /**
     * POST base/user/favorites/coupons/<couponId>. On success the reply's response field, read
     * through RSResponse, goes to completeFavoriteCouponAdd. Queued with the default tag, so no
     * later named call cancels it.
     */
    public void couponFavoriteAdd(String couponId, final RSResponseFavorite responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("user");
        request.appendPath("favorites");
        request.appendPath("coupons");
        request.appendPath(couponId);

        String requestURL = RSApplication.getInstance().applyLocation(request);

        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponse responseObject = gson.fromJson(response.toString(), RSResponse.class);

                    responseCallback.completeFavoriteCouponAdd(responseObject.response);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf writes the text null for a missing message, so the log call gets
                // a string even when the callback below receives null.
                Log.v("Favorite Add Erorr: ", String.valueOf(error.getMessage()));
                responseCallback.completeError(error.getMessage());
            }
        };

        RSRequest jsonObjReq = new RSRequest(Request.Method.POST,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, responseCallback);
    }

    /**
     * Same URL as couponFavoriteAdd but with the DELETE method, so the method alone tells the
     * server to remove the favorite rather than add it.
     */
    public void couponFavoriteDelete(String couponId, final RSResponseFavorite responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("user");
        request.appendPath("favorites");
        request.appendPath("coupons");
        request.appendPath(couponId);

        String requestURL = RSApplication.getInstance().applyLocation(request);

        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponse responseObject = gson.fromJson(response.toString(), RSResponse.class);

                    responseCallback.completeFavoriteCouponDelete(responseObject.response);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        RSRequest jsonObjReq = new RSRequest(Request.Method.DELETE, requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, responseCallback);
    }

    /**
     * GET base/categories. Each map in the reply's list becomes an RSCategory, kept in server
     * order. An empty list yields an empty result rather than an error.
     */
    public void getCategories(final RSResponseCategory responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("categories");

        String requestURL = RSApplication.getInstance().applyLocation(request);

        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {

                    Gson gson = new Gson();
                    RSResponseParseArray responseObject = gson.fromJson(response.toString(), RSResponseParseArray.class);
                    ArrayList<RSCategory> categories = new ArrayList<>();

                    for (int i = 0; i < responseObject.response.size(); i++) {
                        TreeMap<String, Object> category = responseObject.response.get(i);
                        RSCategory instance = RSCategory.instanceFromDictionary(category);

                        categories.add(instance);
                    }

                    responseCallback.completeCategories(categories);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        cancelPendingRequests("GET_CATEGORIES");

        RSRequest jsonObjReq = new RSRequest(Request.Method.GET,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, "GET_CATEGORIES", responseCallback);
    }

    /**
     * GET base/categories/<categoryId>/stores; each map in the reply list becomes an RSStore for
     * completeCategoryStores.
     */
    public void getStoresForCategory(String categoryId, final RSResponseCategory responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("categories");
        request.appendPath(categoryId);
        request.appendPath("stores");

        String requestURL = RSApplication.getInstance().applyLocation(request);

        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponseParseArray responseObject = gson.fromJson(response.toString(), RSResponseParseArray.class);
                    ArrayList<RSStore> stores = new ArrayList<>();

                    for (int i = 0; i < responseObject.response.size(); i++) {
                        TreeMap<String, Object> store = responseObject.response.get(i);
                        RSStore instance = RSStore.instanceFromDictionary(store);

                        stores.add(instance);
                    }

                    responseCallback.completeCategoryStores(stores);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        cancelPendingRequests("GET_STORES_CATEGORY");

        RSRequest jsonObjReq = new RSRequest(Request.Method.GET,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, "GET_STORES_CATEGORY", responseCallback);
    }

    /**
     * The callback comes before the store id in this parameter list. GET
     * base/stores/<storeId>/locations; each map in the reply list becomes an RSLocation for
     * onLocationCallback.
     */
    public void getStoreLocations(final RSResponseLocation responseCallback, String storeId) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("stores");
        request.appendPath(storeId);
        request.appendPath("locations");

        String requestURL = RSApplication.getInstance().applyLocation(request);

        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponseParseArray responseObject = gson.fromJson(response.toString(), RSResponseParseArray.class);
                    ArrayList<RSLocation> locations = new ArrayList<>();

                    for (int i = 0; i < responseObject.response.size(); i++) {
                        TreeMap<String, Object> locationMap = responseObject.response.get(i);
                        RSLocation location = RSLocation.instanceFromDictionary(locationMap);

                        locations.add(location);
                    }

                    responseCallback.onLocationCallback(locations);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        cancelPendingRequests("GET_STORE_LOCATIONS");

        RSRequest jsonObjReq = new RSRequest(Request.Method.GET,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, "GET_STORE_LOCATIONS", responseCallback);
    }

    /**
     * GET base/events with highlightEnabled=true, turned into a highlight view. The shape matches
     * the coupon and rewards lists.
     */
    public void getEvents(final RSResponseEvent responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("events");
        request.appendQueryParameter("highlightEnabled", "true");

        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponseMap responseObject = gson.fromJson(response.toString(), RSResponseMap.class);
                    RSHighlightStackedView highlightView = ModelGenerator.generateHighlightView(responseObject);

                    responseCallback.onEventsCallback(highlightView);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        cancelPendingRequests("GET_EVENTS");

        RSRequest jsonObjReq = new RSRequest(Request.Method.GET,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, "GET_EVENTS", responseCallback);
    }

    /**
     * GET base/events/<eventId>/fill. It is tagged GET_EVENT_FILL, which differs from the
     * GET_EVENT_FULL tag of the overload with an event source, so the two never cancel each other.
     */
    public void getFullEvent(String eventId, final RSResponseEvent responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("events");
        request.appendPath(eventId);
        request.appendPath("fill");

        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponseMap responseObject = gson.fromJson(response.toString(), RSResponseMap.class);
                    RSEvent event = RSEvent.instanceFromDictionary(responseObject.response);

                    responseCallback.onEventDetailCallback(event);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        cancelPendingRequests("GET_EVENT_FILL");

        RSRequest jsonObjReq = new RSRequest(Request.Method.GET,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, "GET_EVENT_FILL", responseCallback);
    }

    /**
     * GET base/events/<eventId> with an eventSource parameter and no extra segment. The reply map
     * becomes an RSEvent for the same onEventDetailCallback the other overload uses.
     */
    public void getFullEvent(String eventId, String eventSource, final RSResponseEvent responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("events");
        request.appendPath(eventId);
        request.appendQueryParameter("eventSource", eventSource);

        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponseMap responseObject = gson.fromJson(response.toString(), RSResponseMap.class);
                    RSEvent event = RSEvent.instanceFromDictionary(responseObject.response);

                    responseCallback.onEventDetailCallback(event);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        cancelPendingRequests("GET_EVENT_FULL");

        RSRequest jsonObjReq = new RSRequest(Request.Method.GET,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, "GET_EVENT_FULL", responseCallback);
    }

    /**
     * GET base/stores/filter/top; each map in the reply list becomes an RSStore. Queued with the
     * default tag, so repeated calls all run and each one calls back.
     */
    public void getTopStores(final RSResponseStore responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("stores");
        request.appendPath("filter");
        request.appendPath("top");

        String requestURL = RSApplication.getInstance().applyLocation(request);

        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponseParseArray responseObject = gson.fromJson(response.toString(), RSResponseParseArray.class);
                    ArrayList<RSStore> stores = new ArrayList<>();

                    for (int i = 0; i < responseObject.response.size(); i++) {
                        TreeMap<String, Object> store = responseObject.response.get(i);
                        RSStore instance = RSStore.instanceFromDictionary(store);

                        stores.add(instance);
                    }

                    responseCallback.completeStores(stores);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        RSRequest jsonObjReq = new RSRequest(Request.Method.GET,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, responseCallback);
    }

    /**
     * GET base/stores/<storeId>/coupons, built as a stacked view for completeCouponsForStore. It
     * does not use loadingCoupons, so it runs while the main coupon list is loading.
     */
    public void getStoreCoupons(String storeId, final RSResponseCoupon responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("stores");
        request.appendPath(storeId);
        request.appendPath("coupons");

        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponseMap responseObject = gson.fromJson(response.toString(), RSResponseMap.class);
                    RSStackedView stackedView = ModelGenerator.generateStackedView(responseObject);

                    responseCallback.completeCouponsForStore(stackedView);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        cancelPendingRequests("GET_COUPONS_STORE");

        RSRequest jsonObjReq = new RSRequest(Request.Method.GET,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, "GET_COUPONS_STORE", responseCallback);
    }

    /**
     * Posts the feedback text as the userFeedback parameter of base/user/feedback, with an empty
     * body. Success gives complete(true); a rejected reply is reported only by isSuccess.
     */
    public void sendUserFeedback(String userFeedback, final RSResponseVoid responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("user");
        request.appendPath("feedback");
        request.appendQueryParameter("userFeedback", userFeedback);

        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    responseCallback.complete(true);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        RSRequest jsonObjReq = new RSRequest(Request.Method.POST,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, responseCallback);
    }

    /**
     * Opens a conversation with a store. The text is encrypted through RSApplication and posted as
     * the message parameter to base/user/messages/stores/<storeId>.
     */
    public void messageStartStore(String storeId, String message, final RSResponseVoid responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("user");
        request.appendPath("messages");
        request.appendPath("stores");
        request.appendPath(storeId);
        String messageEncrypted = RSApplication.getInstance().encryptMessage(message);
        request.appendQueryParameter("message", messageEncrypted);

        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    responseCallback.complete(true);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        RSRequest jsonObjReq = new RSRequest(Request.Method.POST,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, responseCallback);
    }

    /**
     * Posts an encrypted message together with a mood and the store id, all as query parameters of
     * base/user/messages/mood. Here the store id is a parameter, not a path segment as in
     * messageStartStore.
     */
    public void messageRecordMood(String storeId, String message, String mood, final RSResponseVoid responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("user");
        request.appendPath("messages");
        request.appendPath("mood");

        String messageEncrypted = RSApplication.getInstance().encryptMessage(message);
        request.appendQueryParameter("message", messageEncrypted);
        request.appendQueryParameter("mood", mood);
        request.appendQueryParameter("storeId", storeId);

        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    responseCallback.complete(true);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        RSRequest jsonObjReq = new RSRequest(Request.Method.POST,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, responseCallback);
    }

    /**
     * Posts the suggestion text as the userSuggestion parameter of base/user/suggestion; success
     * gives complete(true).
     */
    public void sendMerchantSuggestion(String suggestion, final RSResponseVoid responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("user");
        request.appendPath("suggestion");
        request.appendQueryParameter("userSuggestion", suggestion);

        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    responseCallback.complete(true);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        RSRequest jsonObjReq = new RSRequest(Request.Method.POST,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, responseCallback);
    }

    /**
     * GET base/stores/<storeId>, turned into an RSStoreExpanded by ModelGenerator. generateStore
     * requests the same URL but parses the reply as a plain RSStore under the GET_STORE tag, so
     * one call of each can be pending at once.
     */
    public void getStoreExpanded(String storeId, final RSResponseStore responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("stores");
        request.appendPath(storeId);

        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponseMap responseObject = gson.fromJson(response.toString(), RSResponseMap.class);
                    RSStoreExpanded store = ModelGenerator.generateExpandedStoreView(responseObject);

                    responseCallback.completeStoreExpandedDetail(store);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        cancelPendingRequests("GET_STORE_EXPANDED");

        RSRequest jsonObjReq = new RSRequest(Request.Method.GET,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, "GET_STORE_EXPANDED", responseCallback);
    }

    /**
     * Same URL as getStoreExpanded; here the reply map feeds RSStore.instanceFromDictionary and
     * then completeStoreDetail.
     */
    public void generateStore(String storeId, final RSResponseStore responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("stores");
        request.appendPath(storeId);

        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponseMap responseObject = gson.fromJson(response.toString(), RSResponseMap.class);
                    RSStore store = RSStore.instanceFromDictionary(responseObject.response);

                    responseCallback.completeStoreDetail(store);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        cancelPendingRequests("GET_STORE");

        RSRequest jsonObjReq = new RSRequest(Request.Method.GET,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, "GET_STORE", responseCallback);
    }

    /**
     * Checks in at a store by posting the store id to base/user/action/checkin/location, together
     * with whatever location applyLocation adds. The reply becomes an RSCheckin. The
     * GET_LOCATION_CHECKIN tag is shared with the QR code and event check-ins, so starting any of
     * the three cancels a pending one of the others.
     */
    public void locationCheckin(String storeId, final RSResponseStore responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("user");
        request.appendPath("action");
        request.appendPath("checkin");
        request.appendPath("location");
        request.appendQueryParameter("storeId", storeId);

        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponseMap responseObject = gson.fromJson(response.toString(), RSResponseMap.class);
                    RSCheckin checkin = RSCheckin.instanceFromDictionary(responseObject.response);

                    responseCallback.completeCheckin(checkin);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        cancelPendingRequests("GET_LOCATION_CHECKIN");

        RSRequest jsonObjReq = new RSRequest(Request.Method.POST,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, "GET_LOCATION_CHECKIN", responseCallback);
    }

    /**
     * POST base/user/action/checkin/code with the store id and the decoded QR text as parameters.
     * Reply handling and tag match locationCheckin.
     */
    public void locationQRCodeCheckin(String storeId, String qrcode, final RSResponseStore responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("user");
        request.appendPath("action");
        request.appendPath("checkin");
        request.appendPath("code");
        request.appendQueryParameter("storeId", storeId);
        request.appendQueryParameter("qrcodeDecoded", qrcode);

        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponseMap responseObject = gson.fromJson(response.toString(), RSResponseMap.class);
                    RSCheckin checkin = RSCheckin.instanceFromDictionary(responseObject.response);

                    responseCallback.completeCheckin(checkin);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        cancelPendingRequests("GET_LOCATION_CHECKIN");

        RSRequest jsonObjReq = new RSRequest(Request.Method.POST,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, "GET_LOCATION_CHECKIN", responseCallback);
    }

    /**
     * POST base/events/<eventId>/checkin with the scanned code as checkinCode. The callback is the
     * store type, and the reply becomes an RSCheckin, as in the store check-ins.
     */
    public void checkinToEvent(String eventId, String qrcode, final RSResponseStore responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("events");
        request.appendPath(eventId);
        request.appendPath("checkin");

        request.appendQueryParameter("checkinCode", qrcode);

        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponseMap responseObject = gson.fromJson(response.toString(), RSResponseMap.class);
                    RSCheckin checkin = RSCheckin.instanceFromDictionary(responseObject.response);

                    responseCallback.completeCheckin(checkin);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        cancelPendingRequests("GET_LOCATION_CHECKIN");

        RSRequest jsonObjReq = new RSRequest(Request.Method.POST,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, "GET_LOCATION_CHECKIN", responseCallback);
    }

    /**
     * POST base/user/scan/checkin with only the code, without a store or event id. The reply is
     * read as a stacked view and delivered through completeSearch.
     */
    public void scanToCheckin(String qrcode, final RSResponseSearch responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("user");
        request.appendPath("scan");
        request.appendPath("checkin");

        request.appendQueryParameter("checkinCode", qrcode);

        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponseMap responseObject = gson.fromJson(response.toString(), RSResponseMap.class);
                    RSStackedView mobileView = ModelGenerator.generateStackedView(responseObject);

                    responseCallback.completeSearch(mobileView);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        cancelPendingRequests("GET_CHECKIN");

        RSRequest jsonObjReq = new RSRequest(Request.Method.POST,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, "GET_CHECKIN", responseCallback);
    }

    /**
     * GET base/user/rewards/<rewardId>/code with a storeId parameter; the reply map becomes an
     * RSRewardCode. Shares GET_REDEEM_CODE with redeemReward, so each call cancels a pending
     * request of the other.
     */
    public void getRedeemCode(String rewardId, String storeId, final RSResponseReward responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("user");
        request.appendPath("rewards");
        request.appendPath(rewardId);
        request.appendPath("code");

        request.appendQueryParameter("storeId", storeId);

        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponseMap responseObject = gson.fromJson(response.toString(), RSResponseMap.class);
                    RSRewardCode rewardCode = RSRewardCode.instanceFromDictionary(responseObject.response);

                    responseCallback.onRewardCode(rewardCode);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        cancelPendingRequests("GET_REDEEM_CODE");

        RSRequest jsonObjReq = new RSRequest(Request.Method.GET,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, "GET_REDEEM_CODE", responseCallback);
    }

    /**
     * POST to base/user/rewards/<rewardId>/redeem, the same path generateRewardURL builds, with
     * the store id as a parameter. Success gives only complete(true), with no reply data.
     */
    public void redeemReward(String rewardId, String storeId, final RSResponseVoid responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("user");
        request.appendPath("rewards");
        request.appendPath(rewardId);
        request.appendPath("redeem");

        request.appendQueryParameter("storeId", storeId);

        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    responseCallback.complete(true);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        cancelPendingRequests("GET_REDEEM_CODE");

        RSRequest jsonObjReq = new RSRequest(Request.Method.POST,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, "GET_REDEEM_CODE", responseCallback);
    }

    /**
     * DELETE base/stores/<storeId>/rewards; success calls optOutSuccess with no data. The
     * OPT_OUT_REWARDS tag is also used by applyReferralCode, so each cancels a pending request of
     * the other.
     */
    public void optOutRewardProgram(String storeId, final RSResponseStore responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("stores");
        request.appendPath(storeId);
        request.appendPath("rewards");
        String requestURL = RSApplication.getInstance().applyLocation(request);
        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    responseCallback.optOutSuccess();
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        cancelPendingRequests("OPT_OUT_REWARDS");

        RSRequest jsonObjReq = new RSRequest(Request.Method.DELETE,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, "OPT_OUT_REWARDS", responseCallback);
    }


    /**
     * Posts the referral code as the shareKey parameter of base/user/referral; ModelGenerator
     * turns the reply into an RSReferral for onReferralCallback.
     */
    public void applyReferralCode(String referralCode, final RSResponseReferral responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("user");
        request.appendPath("referral");

        request.appendQueryParameter("shareKey", referralCode);

        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponseMap responseObject = gson.fromJson(response.toString(), RSResponseMap.class);
                    RSReferral referral = ModelGenerator.generateReferralView(responseObject);

                    responseCallback.onReferralCallback(referral);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        cancelPendingRequests("OPT_OUT_REWARDS");

        RSRequest jsonObjReq = new RSRequest(Request.Method.POST,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, "OPT_OUT_REWARDS", responseCallback);
    }

    /**
     * Posts a link to base/user/link with apiFormat=true. The reply is parsed into an RSReferral
     * as in applyReferralCode, but under its own APPLY_DEEP_LINK tag.
     */
    public void applyLink(String link, final RSResponseReferral responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("user");
        request.appendPath("link");

        request.appendQueryParameter("link", link);
        request.appendQueryParameter("apiFormat", "true");

        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponseMap responseObject = gson.fromJson(response.toString(), RSResponseMap.class);
                    RSReferral referral = ModelGenerator.generateReferralView(responseObject);

                    responseCallback.onReferralCallback(referral);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        cancelPendingRequests("APPLY_DEEP_LINK");

        RSRequest jsonObjReq = new RSRequest(Request.Method.POST,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, "APPLY_DEEP_LINK", responseCallback);
    }

    /**
     * GET base/user/generate/notification with the notification type and its id. The reply becomes
     * a stacked view delivered through completeCoupons, the callback the local coupon list also
     * uses.
     */
    public void getNotificationContent(String notificationType, String notificationTypeId, final RSResponseCoupon responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("user");
        request.appendPath("generate");
        request.appendPath("notification");

        request.appendQueryParameter("notificationType", notificationType);
        request.appendQueryParameter("notificationTypeId", notificationTypeId);

        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponseMap responseObject = gson.fromJson(response.toString(), RSResponseMap.class);
                    RSStackedView stackedView = ModelGenerator.generateStackedView(responseObject);

                    responseCallback.completeCoupons(stackedView);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        cancelPendingRequests("NOTIFICATIONS");

        RSRequest jsonObjReq = new RSRequest(Request.Method.GET,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, "NOTIFICATIONS", responseCallback);

    }

    /**
     * GET base/generate/link/app; the reply map becomes an RSShare for completeShare. shareStore
     * and shareCoupon follow this pattern with their own paths and tags, so the three never cancel
     * one another.
     */
    public void shareApp(final RSResponseShare responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("generate");
        request.appendPath("link");
        request.appendPath("app");

        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponseMap responseObject = gson.fromJson(response.toString(), RSResponseMap.class);
                    RSShare share = RSShare.instanceFromDictionary(responseObject.response);

                    responseCallback.completeShare(share);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        cancelPendingRequests("SHARE_APP");

        RSRequest jsonObjReq = new RSRequest(Request.Method.GET,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, "SHARE_APP", responseCallback);
    }

    /**
     * GET base/generate/link/store/<storeId>, parsed into an RSShare as in shareApp.
     */
    public void shareStore(String storeId, final RSResponseShare responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("generate");
        request.appendPath("link");
        request.appendPath("store");
        request.appendPath(storeId);

        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponseMap responseObject = gson.fromJson(response.toString(), RSResponseMap.class);
                    RSShare share = RSShare.instanceFromDictionary(responseObject.response);

                    responseCallback.completeShare(share);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        cancelPendingRequests("SHARE_STORE");

        RSRequest jsonObjReq = new RSRequest(Request.Method.GET,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, "SHARE_STORE", responseCallback);
    }

    /**
     * POST base/user/favorites/stores/<storeId>, the store counterpart of couponFavoriteAdd; the
     * reply's response field goes to completeFavoriteStoreAdd.
     */
    public void storeFavoriteAdd(String storeId, final RSResponseFavorite responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("user");
        request.appendPath("favorites");
        request.appendPath("stores");
        request.appendPath(storeId);

        String requestURL = RSApplication.getInstance().applyLocation(request);

        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponse responseObject = gson.fromJson(response.toString(), RSResponse.class);

                    responseCallback.completeFavoriteStoreAdd(responseObject.response);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        RSRequest jsonObjReq = new RSRequest(Request.Method.POST,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, responseCallback);
    }

    /**
     * DELETE on the same URL as storeFavoriteAdd; the method alone selects removal.
     */
    public void storeFavoriteDelete(String storeId, final RSResponseFavorite responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("user");
        request.appendPath("favorites");
        request.appendPath("stores");
        request.appendPath(storeId);

        String requestURL = RSApplication.getInstance().applyLocation(request);

        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponse responseObject = gson.fromJson(response.toString(), RSResponse.class);

                    responseCallback.completeFavoriteStoreDelete(responseObject.response);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("Favorite Delete Erorr: ", String.valueOf(error.getMessage()));
                responseCallback.completeError(error.getMessage());
            }
        };

        RSRequest jsonObjReq = new RSRequest(Request.Method.DELETE,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, responseCallback);
    }

    /**
     * GET base/search with the query text. Each call cancels a pending SEARCH request, so when
     * queries are sent in quick succession, only the newest one can still call back.
     */
    public void searchStoresAndCoupons(String query, final RSResponseSearch responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("search");
        request.appendQueryParameter("query", query);

        String requestURL = RSApplication.getInstance().applyLocation(request);

        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponseMap responseObject = gson.fromJson(response.toString(), RSResponseMap.class);
                    RSStackedView stackedView = ModelGenerator.generateStackedView(responseObject);

                    responseCallback.completeSearch(stackedView);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        cancelPendingRequests("SEARCH");

        RSRequest jsonObjReq = new RSRequest(Request.Method.GET,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, "SEARCH", responseCallback);
    }

    /**
     * GET base/user/favorites, built into a stacked view for completeFavorites. A new call
     * replaces one still pending under GET_FAVORITES.
     */
    public void getFavorites(final RSResponseFavorite responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("user");
        request.appendPath("favorites");

        String requestURL = RSApplication.getInstance().applyLocation(request);

        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponseMap responseObject = gson.fromJson(response.toString(), RSResponseMap.class);
                    RSStackedView stackedView = ModelGenerator.generateStackedView(responseObject);

                    responseCallback.completeFavorites(stackedView);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        cancelPendingRequests("GET_FAVORITES");

        RSRequest jsonObjReq = new RSRequest(Request.Method.GET,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, "GET_FAVORITES", responseCallback);
    }

    /**
     * GET base/generate/link/coupon/<couponId>, parsed into an RSShare as in shareApp.
     */
    public void shareCoupon(String couponId, final RSResponseShare responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("generate");
        request.appendPath("link");
        request.appendPath("coupon");
        request.appendPath(couponId);

        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponseMap responseObject = gson.fromJson(response.toString(), RSResponseMap.class);
                    RSShare share = RSShare.instanceFromDictionary(responseObject.response);

                    responseCallback.completeShare(share);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        cancelPendingRequests("SHARE_COUPON");

        RSRequest jsonObjReq = new RSRequest(Request.Method.GET,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, "SHARE_COUPON", responseCallback);
    }

    /**
     * Uploads a user-made coupon. Title, store name and expiry go as query parameters of
     * base/coupons, and the optional image and barcode files go as multipart parts named
     * couponImage and barcodeImage. As with updateProfile, any successful HTTP reply reports true
     * without the body being read.
     */
    public void createCoupon(File couponImage, File couponBarcode, String couponTitle, String couponMerchant, Date expirationDate, final RSResponseCoupon responseCallback) {
        // The expiry is sent as a two-digit month, a two-digit day and a four-digit year joined by
        // dashes. Locale.US keeps the digits and layout the same whatever the device locale is.
        String dateFormat = "MM-dd-yyyy";
        final SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        String formattedExpiration = sdf.format(expirationDate);

        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("coupons");
        request.appendQueryParameter("couponName", couponTitle);
        request.appendQueryParameter("storeName", couponMerchant);
        request.appendQueryParameter("couponExpiration", formattedExpiration);

        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<String> completionHandlerInternal = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                responseCallback.completeAddCoupon(true);
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        RSMultiParRequest multiPartRequest = new RSMultiParRequest(requestURL,
                errorHandlerInternal,
                completionHandlerInternal);

        if (couponImage != null) {
            multiPartRequest.addFileUpload("couponImage", couponImage);
        }

        if (couponBarcode != null) {
            multiPartRequest.addFileUpload("barcodeImage", couponBarcode);
        }

        // Same 25-second timeout with no retries as the profile upload.
        multiPartRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RSApplication.getInstance().applyUserCredentials(multiPartRequest);

        // Add the Request to the RequestQueue.
        addToRequestQueue(multiPartRequest, responseCallback);
    }

    /**
     * GET base/user/preferences. The reply is first read as a list of loose objects; each item's
     * text form is then parsed again by Gson into an RSUserPreference. An item that fails is
     * logged and dropped, so the result can be shorter than the reply.
     */
    public void getPreferences(final RSResponsePreference responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("user");
        request.appendPath("preferences");

        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponseParseArrayString responseObject = gson.fromJson(response.toString(), RSResponseParseArrayString.class);
                    ArrayList<RSUserPreference> preferences = new ArrayList<>();

                    for (int i = 0; i < responseObject.response.size(); i++) {
                        Object preferenceItem = responseObject.response.get(i);

                        RSUserPreference preference;

                        try {
                            preference = gson.fromJson(preferenceItem.toString(), RSUserPreference.class);
                            preferences.add(preference);
                        } catch (Exception e) {
                            Log.v("Exception", e.toString());
                        }
                    }

                    responseCallback.completeUserPreferences(preferences);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        RSRequest jsonObjReq = new RSRequest(Request.Method.GET,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, responseCallback);
    }

    /**
     * Posts one name and value pair as query parameters of base/user/preferences, the path
     * getPreferences reads. The reply's response field goes to completePreferenceUpdate.
     */
    public void updatePreference(String preferenceName, String preferenceValue, final RSResponsePreference responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("user");
        request.appendPath("preferences");

        request.appendQueryParameter("preferenceName", preferenceName);
        request.appendQueryParameter("preferenceValue", preferenceValue);

        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponse responseObject = gson.fromJson(response.toString(), RSResponse.class);

                    responseCallback.completePreferenceUpdate(responseObject.response);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        RSRequest jsonObjReq = new RSRequest(Request.Method.POST,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, responseCallback);
    }

    /**
     * Posts a metric name and value to base/user/record. Its handlers check for a null callback,
     * so it can be called without one. isSuccess and addToRequestQueue also skip their reports
     * when the callback is null.
     */
    public void recordMetric(String metricName, String metricValue, final RSResponseMetric responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("user");
        request.appendPath("record");

        request.appendQueryParameter("metricName", metricName);
        request.appendQueryParameter("metricValue", metricValue);

        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    Gson gson = new Gson();
                    RSResponse metricResponse = gson.fromJson(response.toString(), RSResponse.class);

                    if (responseCallback != null) {
                        responseCallback.completeMetricRecord(true);
                    }
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (responseCallback != null) {
                    responseCallback.completeError(error.getMessage());
                }
            }
        };

        RSRequest jsonObjReq = new RSRequest(Request.Method.POST,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, responseCallback);
    }

    /**
     * Reports entry into a beacon region to base/user/region/enter. The region's first identifier
     * is always sent; the second and third go as majorVersion and minorVersion only when the
     * region defines them.
     */
    public void userEnteredRegion(Region region, final RSResponseMetric responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("user");
        request.appendPath("region");
        request.appendPath("enter");

        // AltBeacon identifiers are objects; toString gives the text form the server receives.
        request.appendQueryParameter("regionId", region.getId1().toString());
        if (region.getId2() != null)
            request.appendQueryParameter("majorVersion", region.getId2().toString());
        if (region.getId3() != null)
            request.appendQueryParameter("minorVersion", region.getId3().toString());

        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    responseCallback.completeMetricRecord(true);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        cancelPendingRequests("USER_ENTERED_REGION");

        RSRequest jsonObjReq = new RSRequest(Request.Method.POST,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, "USER_ENTERED_REGION", responseCallback);

    }


    /**
     * Same parameters as userEnteredRegion, posted to base/user/region/exit under a separate tag,
     * so an exit report never cancels a pending entry report.
     */
    public void userExitedRegion(Region region, final RSResponseMetric responseCallback) {
        Uri.Builder request = generateAPIBaseURL();
        request.appendPath("user");
        request.appendPath("region");
        request.appendPath("exit");

        request.appendQueryParameter("regionId", region.getId1().toString());
        if (region.getId2() != null)
            request.appendQueryParameter("majorVersion", region.getId2().toString());
        if (region.getId3() != null)
            request.appendQueryParameter("minorVersion", region.getId3().toString());

        String requestURL = RSApplication.getInstance().applyLocation(request);

        // Setup Completion Handler
        final Response.Listener<JSONObject> completionHandlerInternal = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response, responseCallback)) {
                    responseCallback.completeMetricRecord(true);
                }
            }
        };

        // Setup Error Handler
        final Response.ErrorListener errorHandlerInternal = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseCallback.completeError(error.getMessage());
            }
        };

        cancelPendingRequests("USER_EXITED_REGION");

        RSRequest jsonObjReq = new RSRequest(Request.Method.POST,
                requestURL, new JSONObject(), completionHandlerInternal, errorHandlerInternal);

        RSApplication.getInstance().applyUserCredentials(jsonObjReq);

        // Add the Request to the RequestQueue.
        addToRequestQueue(jsonObjReq, "USER_EXITED_REGION", responseCallback);
    }
}
