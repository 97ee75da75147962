/*
 * Stand-in for the Dynatrace agent callbacks (com.dynatrace.android.callback), which are not
 * served: a monitoring agent, not rebuilt. It measures nothing and hands back what it is given.
 */
package com.dynatrace.android.callback;

import android.app.Application;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;

public final class Callback {
    private Callback() {
    }

    public static void onCreate(Application application) {
    }

    public static void onClick_enter(View view) {
    }

    public static void onClick_exit() {
    }

    public static void openConnection(URLConnection connection) {
    }

    public static InputStream getInputStream(HttpURLConnection connection) throws IOException {
        return connection.getInputStream();
    }
}
