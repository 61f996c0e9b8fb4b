package thirdparty.event.bus;

import org.greenrobot.eventbus.EventBus;

/**
 * Hands events from the SDK and its receivers to the app's default EventBus, where the screens
 * subscribe.
 */
public class RemoteEventBus {
    private static final RemoteEventBus INSTANCE = new RemoteEventBus();

    public static RemoteEventBus getInstance() {
        return INSTANCE;
    }

    /**
     * Only subscribers registered on EventBus.getDefault() receive these events.
     */
    public void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
