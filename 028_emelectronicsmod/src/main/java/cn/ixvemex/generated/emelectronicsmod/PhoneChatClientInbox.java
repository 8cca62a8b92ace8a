/*
 * Static concurrent queue that holds delivered direct messages until client code polls them; poll
 * returns null when nothing is waiting.
 */
package cn.ixvemex.generated.emelectronicsmod;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class PhoneChatClientInbox {
    private static final Queue<PhoneChatStatePayload> PENDING = new ConcurrentLinkedQueue<>();

    private PhoneChatClientInbox() {
    }

    public static void offer(PhoneChatStatePayload payload) {
        PENDING.offer(payload);
    }

    public static PhoneChatStatePayload poll() {
        return PENDING.poll();
    }
}
