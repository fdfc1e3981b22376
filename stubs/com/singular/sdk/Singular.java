// Stand-in for the Singular attribution SDK, which no registry here serves: see README.
// It logs each event instead of sending it.
package com.singular.sdk;

import android.util.Log;

/**
 * Holds no state, so calls need no prior setup and work in any order.
 */
public class Singular {

    public static void event(String name) {
        Log.d("Singular", "event " + name);
    }
}
