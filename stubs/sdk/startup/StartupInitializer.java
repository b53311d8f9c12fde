/*
 * Stand-in for sdk.startup.StartupInitializer, an outside start-up SDK that is not served anywhere
 * and whose role is unknown. init does nothing.
 */
package sdk.startup;

import android.app.Activity;

public class StartupInitializer {
    public static void init(Activity activity) {
    }
}
