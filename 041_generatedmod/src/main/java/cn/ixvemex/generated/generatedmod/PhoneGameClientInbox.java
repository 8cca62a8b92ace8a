package cn.ixvemex.generated.generatedmod;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class PhoneGameClientInbox {
    private static final Queue<PhoneGameStatePayload> PENDING = new ConcurrentLinkedQueue<>();

    private PhoneGameClientInbox() {
    }

    public static void offer(PhoneGameStatePayload payload) {
        PENDING.offer(payload);
    }

    public static PhoneGameStatePayload poll() {
        return PENDING.poll();
    }
}
