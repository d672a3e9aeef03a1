// Stand-in for the Facebook SDK's event logger (com.facebook.appevents.AppEventsLogger): the real
// one needs a Facebook app id and sends to Facebook's servers, which can't be had here. Events are
// kept in memory and logged.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    /** Names of the events logged so far, oldest first. */
    public static final List<String> LOGGED = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        LOGGED.add(eventName);
        Log.d("AppEventsLogger", eventName + " " + valueToSum + " " + parameters);
    }
}
