/*
 * Static pass-throughs to the default EventBus, so every caller shares one bus. A subscriber stays
 * registered until unregister is called.
 */
package xyz.bribeto.note.wrapper;

import org.greenrobot.eventbus.EventBus;

public class EventBusWrapper {

    public static void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
