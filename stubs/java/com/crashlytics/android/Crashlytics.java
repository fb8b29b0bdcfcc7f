// Stand-in for the Crashlytics kit: an empty kit so Fabric.with(this, new Crashlytics()) runs.
// No crash is recorded or reported.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public Crashlytics() {
    }
}
