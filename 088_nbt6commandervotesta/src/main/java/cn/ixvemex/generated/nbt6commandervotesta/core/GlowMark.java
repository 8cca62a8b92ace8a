/*
 * Makes entities glow until a given server tick: mark turns glowing on and stores the expiry, and
 * tick, run with the current tick, turns it off and forgets each entry that has expired or whose
 * entity was removed.
 */
package cn.ixvemex.generated.nbt6commandervotesta.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

/**
 * 侦察标记：被扫到的实体发光，到期（或实体已移除）后熄灭。
 */
public final class GlowMark {
    private static final Map<Entity, Long> MARKS = new HashMap<>();

    private GlowMark() {
    }

    /** 让实体发光到服务端第 untilTick 刻。 */
    public static void mark(Entity entity, long untilTick) {
        entity.setGlowingTag(true);
        // Marking again keeps the later expiry: until 100, then until 80, stays 100.
        MARKS.merge(entity, untilTick, Math::max);
    }

    public static void tick(MinecraftServer server, long tick) {
        if (MARKS.isEmpty()) return;
        MARKS.entrySet().removeIf(e -> {
            if (e.getValue() > tick && !e.getKey().isRemoved()) return false;
            e.getKey().setGlowingTag(false);
            return true;
        });
    }
}
