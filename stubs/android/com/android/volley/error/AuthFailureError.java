package com.android.volley.error;

/**
 * Stand-in for VolleyPlus, which no registry here serves: thrown while a request's parameters or
 * body are built.
 */
public class AuthFailureError extends VolleyError {

    public AuthFailureError(String message) {
        super(message);
    }
}
