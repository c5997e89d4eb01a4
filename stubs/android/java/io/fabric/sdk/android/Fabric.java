// Stand-in for Fabric (io.fabric.sdk.android:fabric), which is not served: a small stand-in written
// from this app's callers, with only the members the app uses. It keeps the kits it is given and
// sends nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Fabric {
    /** Logs INFO and above, as Fabric does when it is not set to debuggable. */
    private static final Logger DEFAULT_LOGGER = new Logger() {
        @Override
        public boolean isLoggable(String tag, int level) {
            return level >= Log.INFO;
        }
    };

    private static volatile Fabric singleton;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    /**
     * Sets Fabric up with these kits on the first call and returns it. Like Fabric, later calls
     * return the same instance and do not add their kits.
     */
    public static Fabric with(Context context, Kit... kits) {
        // The context is never read, so null passes, while Fabric's builder throws
        // IllegalArgumentException; kits are stored but not initialized as Fabric does.
        if (singleton == null) {
            synchronized (Fabric.class) {
                if (singleton == null) {
                    List<Kit> list = new ArrayList<>();
                    Collections.addAll(list, kits);
                    singleton = new Fabric(Collections.unmodifiableList(list));
                }
            }
        }
        return singleton;
    }

    public static Logger getLogger() {
        return DEFAULT_LOGGER;
    }
}
