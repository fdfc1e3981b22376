/*
 * Static register, unregister and getBus all go to AppBus's one instance, so subscribers
 * registered here get every AppBus post.
 */
package bus;

import com.squareup.otto.Bus;

/**
 * AppBus under another name.
 */
public class EventBus {

    public static void register(Object subscriber) {
        AppBus.getInstance().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        AppBus.getInstance().unregister(subscriber);
    }

    public static Bus getBus() {
        return AppBus.getInstance();
    }
}
