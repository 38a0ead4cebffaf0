package com.gartefen.api.response;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A JSON request whose headers can be added after it is built, such as the credentials that
 * RSApplication applies.
 */
public class RSRequest extends JsonObjectRequest {

    private final Map<String, String> headers = new HashMap<>();

    public RSRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }
}
