/*
 * Suspends a mob's AI for a set number of ticks and later restores it, keeping all state in one
 * long in the entity's persistent data. suppress turns AI off, drops targets and movement, and
 * stores an absolute end tick. onTargetChange cancels any new target while that tag exists.
 * onEntityTick, on the server side only, removes the tag and turns AI back on once game time
 * reaches the stored tick.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Temporarily switches off a mob's AI.
 *
 * <p>The end time is kept in the entity's persistent data rather than a transient field.
 * {@link Mob#setNoAi(boolean)} is the only switch used to suspend vanilla behavior.
 */
public final class HackerCountermeasureHandler {
    private static final String TAG_AI_OFF_UNTIL = "netherarmy:ai_off_until";

    private HackerCountermeasureHandler() {
    }

    /**
     * Suppresses an entity's AI until the current game time reaches {@code ticks} from now.
     */
    public static void suppress(final Mob entity, final int ticks) {
        // A mob whose AI is already off is left alone and gets no end tick. So a second call never
        // extends a running suppression, and never later turns on AI that was off for another
        // reason.
        if (entity.isRemoved() || entity.isNoAi()) {
            return;
        }

        entity.setNoAi(true);
        entity.setTarget(null);
        eraseRegisteredMemory(entity, MemoryModuleType.ATTACK_TARGET);
        eraseRegisteredMemory(entity, MemoryModuleType.ANGRY_AT);
        entity.getNavigation().stop();
        entity.stopInPlace();
        // The end tick is absolute: at game time 1000 with ticks 60 it stores 1060, and the first
        // server tick at or past 1060 restores AI. Zero or negative ticks restore AI on the next
        // tick.
        entity.getPersistentData().putLong(TAG_AI_OFF_UNTIL, entity.level().getGameTime() + ticks);

        PowerOffSound.play(entity);
    }

    public static void eraseRegisteredMemory(
            final Mob entity,
            final MemoryModuleType<?> memory) {
        if (entity.getBrain().getMemories().containsKey(memory)) {
            entity.getBrain().eraseMemory(memory);
        }
    }

    public static boolean isSuppressed(final Mob entity) {
        // Only checks that the tag exists, not whether its time has passed; the tag stays until
        // onEntityTick removes it.
        return entity.getPersistentData().contains(TAG_AI_OFF_UNTIL, Tag.TAG_LONG);
    }

    @SubscribeEvent
    public static void onTargetChange(final LivingChangeTargetEvent event) {
        if (event.getNewAboutToBeSetTarget() != null
                && event.getEntity() instanceof Mob mob
                && HackerCountermeasureHandler.isSuppressed(mob)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityTick(final EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Mob mob) || mob.level().isClientSide()) {
            return;
        }

        final CompoundTag data = mob.getPersistentData();
        if (!data.contains(TAG_AI_OFF_UNTIL, Tag.TAG_LONG)) {
            return;
        }

        if (mob.level().getGameTime() >= data.getLong(TAG_AI_OFF_UNTIL)) {
            data.remove(TAG_AI_OFF_UNTIL);
            mob.setNoAi(false);
        }
    }
}
