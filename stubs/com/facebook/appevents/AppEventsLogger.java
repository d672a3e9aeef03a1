// Stand-in for the Facebook SDK's event logger (com.facebook.appevents.AppEventsLogger): the real
// one needs a Facebook app id and sends to Facebook's servers, which can't be had here. Events go
// to the log.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.d("AppEventsLogger", eventName + " " + valueToSum + " " + parameters);
    }
}
