package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

import java.nio.charset.Charset;

/**
 * Stand-in for VolleyPlus, which no registry here serves: a request whose answer is the body as
 * UTF-8 text.
 */
public class StringRequest extends Request<String> {

    private final Response.Listener<String> listener;

    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected String parseResponse(byte[] data) {
        // Always UTF-8; Volley reads the charset header.
        return new String(data, Charset.forName("UTF-8"));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
