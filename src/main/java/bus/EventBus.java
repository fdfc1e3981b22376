package bus;

import com.squareup.otto.Bus;

/**
 * AppBus under another name; unregistering an unregistered object is ignored.
 */
public class EventBus {

    public static void register(Object subscriber) {
        AppBus.getInstance().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        try {
            AppBus.getInstance().unregister(subscriber);
        } catch (IllegalArgumentException e) {
            // Not registered.
        }
    }

    public static Bus getBus() {
        return AppBus.getInstance();
    }
}
