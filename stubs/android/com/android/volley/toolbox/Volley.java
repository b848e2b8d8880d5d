package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

/**
 * Stand-in for VolleyPlus, which no registry here serves: makes the app's RequestQueue.
 */
public class Volley {

    public static RequestQueue newRequestQueue(Context context) {
        // Context unused; no disk cache.
        return new RequestQueue();
    }
}
