/*
 * A thread-safe first-in, first-out queue that hands state payloads from the network handler to
 * client code that polls it. poll returns null when the queue is empty.
 */
package cn.ixvemex.generated.generatedmod;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class DisplayClientInbox {
    private static final Queue<DisplayStatePayload> PENDING = new ConcurrentLinkedQueue<>();

    private DisplayClientInbox() {
    }

    public static void offer(DisplayStatePayload payload) {
        PENDING.offer(payload);
    }

    public static DisplayStatePayload poll() {
        return PENDING.poll();
    }
}
