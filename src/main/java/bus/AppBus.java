/*
 * Holds the single Otto Bus; ThreadEnforcer.ANY lets any thread post, and subscribers run on the
 * posting thread.
 */
package bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one Otto bus; events may be posted from any thread.
 */
public class AppBus {
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    public static Bus getInstance() {
        return BUS;
    }
}
