package com.android.volley.error;

/**
 * Stand-in for VolleyPlus, which no registry here serves: a request that got no usable answer.
 */
public class VolleyError extends Exception {

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
