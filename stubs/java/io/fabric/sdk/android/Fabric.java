// Stand-in for the Fabric SDK entry point: Fabric.with(context, kits) only records the
// application context and the kits so Application.onCreate can run. Nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {
    private final Context context;
    private final List<Kit> kits;

    private Fabric(Context context, Kit[] kits) {
        this.context = context;
        this.kits = kits == null
                ? Collections.<Kit>emptyList()
                : Collections.unmodifiableList(new ArrayList<Kit>(Arrays.asList(kits)));
    }

    /**
     * Returns a Fabric holding the given kits. A null context is tolerated; otherwise its
     * application context is kept.
     */
    public static Fabric with(Context context, Kit... kits) {
        Context appContext = context;
        if (context != null && context.getApplicationContext() != null) {
            appContext = context.getApplicationContext();
        }
        return new Fabric(appContext, kits);
    }
}
