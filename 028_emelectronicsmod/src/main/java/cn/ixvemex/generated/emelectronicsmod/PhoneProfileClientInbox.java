/*
 * Concurrent FIFO of profile states delivered to this client. handleState appends, and poll
 * returns the oldest entry or null when empty.
 */
package cn.ixvemex.generated.emelectronicsmod;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class PhoneProfileClientInbox {
    private static final Queue<PhoneProfileStatePayload> PENDING = new ConcurrentLinkedQueue<>();

    private PhoneProfileClientInbox() {
    }

    public static void offer(PhoneProfileStatePayload payload) {
        PENDING.offer(payload);
    }

    public static PhoneProfileStatePayload poll() {
        return PENDING.poll();
    }
}
