/*
 * Keeps a timed scar level in an entity's persistent data. mark() raises the stored level and
 * moves the expiry 120 ticks ahead, and levelOf() reads 0 once game time reaches that expiry.
 * multiplierFor() maps the level through scarMultiplier(), and clear() removes both keys.
 */
package com.brisarel;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

/**
 * Stores a timed scar level on an entity's persistent data.
 */
public final class RiftScar {
    private RiftScar() {
    }

    private static final String TAG_LEVEL = "EternityRiftScarLevel";
    private static final String TAG_UNTIL = "EternityRiftScarUntil";

    public static void mark(LivingEntity target, int level) {
        if (target == null || level <= 0) {
            return;
        }
        CompoundTag tag = target.getPersistentData();
        // Keeps the stronger level; every hit restarts the timer.
        int current = tag.m_128451_(TAG_LEVEL);
        tag.m_128405_(TAG_LEVEL, Math.max(current, level));
        // For example, a level-2 mark at game time 1000 lasts while time is below 1120; a level-1
        // hit at 1100 keeps level 2 and moves the end to 1220.
        tag.m_128356_(TAG_UNTIL, target.m_9236_().m_46467_() + 120); // 6 seconds
    }

    public static int levelOf(LivingEntity target) {
        if (target == null) {
            return 0;
        }
        CompoundTag tag = target.getPersistentData();
        // An unmarked entity has no expiry key, which reads as 0, so it gets level 0; expired keys
        // stay in place until clear() or the next mark.
        return tag.m_128454_(TAG_UNTIL) <= target.m_9236_().m_46467_() ? 0 : tag.m_128451_(TAG_LEVEL);
    }

    public static float multiplierFor(LivingEntity target) {
        return RiftEnchantments.scarMultiplier(levelOf(target));
    }

    /** Removes any scar from the entity. */
    public static void clear(LivingEntity target) {
        if (target == null) {
            return;
        }
        target.getPersistentData().m_128473_(TAG_LEVEL);
        target.getPersistentData().m_128473_(TAG_UNTIL);
    }
}
