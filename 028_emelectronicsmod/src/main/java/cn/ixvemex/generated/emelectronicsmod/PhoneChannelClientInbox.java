/*
 * Holds channel payloads between the client network handlers and whatever client code polls them,
 * in two static queues: one for channel messages and one for channel-creation notices. Concurrent
 * queues allow offering and polling from different threads without locks.
 */
package cn.ixvemex.generated.emelectronicsmod;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class PhoneChannelClientInbox {
    private static final Queue<PhoneChannelStatePayload> MESSAGES = new ConcurrentLinkedQueue<>();
    private static final Queue<PhoneChannelCreatedStatePayload> CREATED = new ConcurrentLinkedQueue<>();

    private PhoneChannelClientInbox() {
    }

    public static void offerMessage(PhoneChannelStatePayload payload) {
        MESSAGES.offer(payload);
    }

    /**
     * Returns null once the queue is empty, so a consumer drains it by polling until null.
     */
    public static PhoneChannelStatePayload pollMessage() {
        return MESSAGES.poll();
    }

    public static void offerCreated(PhoneChannelCreatedStatePayload payload) {
        CREATED.offer(payload);
    }

    public static PhoneChannelCreatedStatePayload pollCreated() {
        return CREATED.poll();
    }
}
