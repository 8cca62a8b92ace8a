package cn.ixvemex.generated.emelectronicsmod;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/** Queues workshop state received from the server until the client polls it. */
public final class PhoneWorkshopClientInbox {
    /**
     * Concurrent queue because offer and poll may run on different threads.
     */
    private static final Queue<PhoneWorkshopStatePayload> PENDING = new ConcurrentLinkedQueue<>();

    private PhoneWorkshopClientInbox() {
    }

    /**
     * Never drops entries; unpolled payloads accumulate.
     */
    public static void offer(PhoneWorkshopStatePayload payload) {
        PENDING.offer(payload);
    }

    /**
     * Returns null when nothing is pending.
     */
    public static PhoneWorkshopStatePayload poll() {
        return PENDING.poll();
    }
}
