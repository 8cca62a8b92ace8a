/*
 * Plays the server-side sounds for the Enkidu effects at a world position, each one a fixed
 * registry sound with a set volume and pitch. Friction and chain-bind plays are throttled through
 * static last-level and last-tick fields shared by every caller, so repeats within a few game
 * ticks are dropped. The other effects play unconditionally.
 */
package cn.ixvemex.generated.mod47ef859b;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

public final class EnkiduSounds {
    private static final int FRICTION_MIN_GAP_TICKS = 6;
    private static final int BIND_MIN_GAP_TICKS = 3;

    private static ServerLevel lastFrictionLevel;
    /**
     * Friction and bind history starts empty, so the first call in any level gets its slot because
     * the stored level is null.
     */
    private static long lastFrictionTick = Long.MIN_VALUE;
    private static ServerLevel lastBindLevel;
    private static long lastBindTick = Long.MIN_VALUE;

    private EnkiduSounds() {
    }

    public static void rippleOpen(ServerLevel level, Vec3 at) {
        play(level, at, SoundRegistry.GATE_OPEN.get(), 1.15F, 0.92F);
        play(level, at, SoundRegistry.ENKIDU_EMERGE.get(), 1.05F, 0.96F);
    }

    public static void friction(ServerLevel level, Vec3 at) {
        if (!takeSlot(level, true)) {
            return;
        }
        // Pitch falls between 0.92 and 1.08, so rapid repeats don't sound identical.
        float pitch = 0.92F + level.random.nextFloat() * 0.16F;
        play(level, at, SoundRegistry.ENKIDU_EMERGE.get(), 0.72F, pitch);
    }

    public static void launch(ServerLevel level, Vec3 at) {
        play(level, at, SoundRegistry.ENKIDU_LAUNCH.get(), 1.45F, 1.0F);
    }

    public static void bindChain(ServerLevel level, Vec3 at) {
        if (!takeSlot(level, false)) {
            return;
        }
        // Pitch falls between 0.92 and 1.10.
        float pitch = 0.92F + level.random.nextFloat() * 0.18F;
        play(level, at, SoundRegistry.ENKIDU_BIND.get(), 1.25F, pitch);
    }

    public static void tighten(ServerLevel level, Vec3 at) {
        play(level, at, SoundRegistry.ENKIDU_TIGHTEN.get(), 1.5F, 0.98F);
    }

    public static void release(ServerLevel level, Vec3 at) {
        play(level, at, SoundRegistry.GATE_DISSOLVE.get(), 1.1F, 1.04F);
        play(level, at, SoundRegistry.ENKIDU_EMERGE.get(), 0.65F, 1.26F);
    }

    // Per-level rate limit: refuses the slot while its last play in the same level is within the minimum gap.
    private static boolean takeSlot(ServerLevel level, boolean frictionSlot) {
        long now = level.getGameTime();
        if (frictionSlot) {
            // Example: last friction at tick 100, so tick 104 is refused (gap 4 < 6) and tick 106
            // plays. If game time moves backwards, the slot is granted instead of blocked.
            if (lastFrictionLevel == level && now - lastFrictionTick < FRICTION_MIN_GAP_TICKS && now >= lastFrictionTick) {
                return false;
            }
            lastFrictionLevel = level;
            lastFrictionTick = now;
            return true;
        }

        if (lastBindLevel == level && now - lastBindTick < BIND_MIN_GAP_TICKS && now >= lastBindTick) {
            return false;
        }
        lastBindLevel = level;
        lastBindTick = now;
        return true;
    }

    private static void play(ServerLevel level, Vec3 at, SoundEvent sound, float volume, float pitch) {
        // With a null player the sound goes to everyone nearby, played at the block that contains
        // the point.
        level.playSound(null, BlockPos.containing(at), sound, SoundSource.PLAYERS, volume, pitch);
    }
}
