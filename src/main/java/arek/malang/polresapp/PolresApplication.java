/*
 * Sets up the shared Volley request queue and the chat database once at app start, before any
 * screen uses them.
 */
package arek.malang.polresapp;

import android.app.Application;

import arek.malang.polresapp.util.ChatMessage;
import arek.malang.polresapp.util.MyVolley;

public class PolresApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MyVolley.init(this);
        ChatMessage.init(this);
    }
}
