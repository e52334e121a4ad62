// Stand-in for the Crashlytics crash-reporting service, which is not rebuilt here: it only writes
// what it is given to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logged exception", throwable);
    }
}
