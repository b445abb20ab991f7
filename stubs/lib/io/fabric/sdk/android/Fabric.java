// Stand-in for Fabric (io.fabric.sdk.android:fabric), which is not served here. It starts the
// kits it is given; Crashlytics logs uncaught exceptions to logcat instead of uploading them.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    public static Fabric with(Context context, Crashlytics... kits) {
        for (Crashlytics kit : kits) {
            kit.start();
        }
        return new Fabric();
    }
}
