package cn.ixvemex.generated.flaming;

import net.minecraft.class_1937;

/**
 * Client-only 缓存：当前客户端世界。供 {@link FlamingInputSlot} 在容器不是熔炉方块实体时
 * 做配方匹配。
 *
 * <p>由 {@link FlamingClientEvents#register()} 注册的 client tick 回调写入。</p>
 */
public final class FlamingClientHooks {
    /**
     * volatile so readers outside the client tick callback see the latest world written by the
     * tick.
     */
    private static volatile class_1937 clientLevel;

    private FlamingClientHooks() {}

    public static void setClientLevel(class_1937 level) {
        clientLevel = level;
    }

    /**
     * May return null before any world is loaded or after leaving one; callers treat null as "no
     * world".
     */
    public static class_1937 clientLevel() {
        return clientLevel;
    }
}
