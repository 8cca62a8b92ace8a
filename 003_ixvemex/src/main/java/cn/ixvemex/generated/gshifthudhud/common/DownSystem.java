/*
 * Runs the down meter kept as an entity attachment. Server-side hits fill it, a full meter knocks
 * the entity down for a fixed time, and a per-tick countdown either ends the down or clears a
 * partial meter after a quiet spell. Changes that enter or leave a state are stored and synced to
 * clients, while plain countdown steps are only stored.
 */
package cn.ixvemex.generated.gshifthudhud.common;

import cn.ixvemex.generated.gshifthudhud.entity.XiGundamEntity;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

public final class DownSystem {
    public static final int HITS_TO_DOWN = 4;
    public static final float DOWN_THRESHOLD = 100.0F;
    /**
     * Each hit adds 25, so the fourth hit reaches 100.
     */
    public static final float DOWN_PER_HIT = DOWN_THRESHOLD / HITS_TO_DOWN;
    public static final int DOWN_DURATION_TICKS = 60;
    public static final int DOWN_RESET_DELAY_TICKS = 100;

    private DownSystem() {
    }

    public static DownState state(Entity entity) {
        return entity.getData(ModAttachments.DOWN_STATE);
    }

    public static boolean isDown(Entity entity) {
        return entity instanceof XiGundamEntity && state(entity).isDown();
    }

    public static void addHit(Entity entity) {
        // Hits on an entity that is already down are ignored, so they cannot restart its 60-tick
        // down timer.
        if (!(entity instanceof XiGundamEntity gundam) || entity.level().isClientSide || isDown(entity)) {
            return;
        }

        DownState old = state(entity);
        float value = Mth.clamp(old.downValue() + DOWN_PER_HIT, 0.0F, DOWN_THRESHOLD);
        boolean enteredDown = value >= DOWN_THRESHOLD;
        DownState updated = enteredDown
                ? new DownState(DOWN_THRESHOLD, DOWN_DURATION_TICKS, 0)
                : new DownState(value, 0, DOWN_RESET_DELAY_TICKS);
        setAndSync(entity, updated);
        if (enteredDown) {
            gundam.playFallDownSound();
        }
    }

    public static int hitCount(Entity entity) {
        // The small bias guards against float error just under a whole count. For example, 75 / 25
        // gives 3, which is then clamped to 0..4.
        return Mth.clamp(Mth.floor(state(entity).downValue() / DOWN_PER_HIT + 0.001F), 0, HITS_TO_DOWN);
    }

    public static void tick(Entity entity) {
        if (entity.level().isClientSide || !entity.hasData(ModAttachments.DOWN_STATE)) {
            return;
        }

        DownState old = state(entity);
        if (old.isDown()) {
            int ticks = old.downTicks() - 1;
            if (ticks <= 0) {
                setAndSync(entity, DownState.EMPTY);
            } else {
                // Middle steps are stored without a sync, so clients keep the last synced tick
                // count until the state clears.
                entity.setData(ModAttachments.DOWN_STATE, new DownState(old.downValue(), ticks, 0));
            }
            return;
        }

        if (old.downValue() <= 0.0F) {
            return;
        }

        int resetTicks = old.resetTicks() - 1;
        if (resetTicks <= 0) {
            setAndSync(entity, DownState.EMPTY);
        } else {
            entity.setData(ModAttachments.DOWN_STATE, new DownState(old.downValue(), 0, resetTicks));
        }
    }

    private static void setAndSync(Entity entity, DownState state) {
        entity.setData(ModAttachments.DOWN_STATE, state);
        entity.syncData(ModAttachments.DOWN_STATE);
    }
}
