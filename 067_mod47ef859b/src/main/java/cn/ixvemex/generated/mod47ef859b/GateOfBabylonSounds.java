/*
 * Static helpers play the gate sounds on the server at the block containing a point, in the
 * players' sound category. Opening and release sounds grow louder and lower in tiers as the
 * release count rises. Impact and dissolve sounds are rate-limited through static fields shared by
 * every caller. Those fields remember only the last level used, so a call from a different level
 * always plays and then takes over the throttle.
 */
package cn.ixvemex.generated.mod47ef859b;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Server-side playback of the gate sounds; impacts and dissolves are throttled per level. */
public final class GateOfBabylonSounds {
    private static final int IMPACT_MIN_GAP_TICKS = 3;
    private static final int DISSOLVE_MIN_GAP_TICKS = 6;

    private static Level lastImpactLevel;
    /**
     * Long.MIN_VALUE lets the first call play. The now >= last test also lets a sound through if
     * game time goes backwards.
     */
    private static long lastImpactTick = Long.MIN_VALUE;
    private static Level lastDissolveLevel;
    private static long lastDissolveTick = Long.MIN_VALUE;

    private GateOfBabylonSounds() {
    }

    public static void rippleOpen(ServerLevel level, Vec3 at) {
        rippleOpen(level, at, 16);
    }

    /** Ripple opening; louder and lower the more shells have been released. */
    public static void rippleOpen(ServerLevel level, Vec3 at, int totalReleases) {
        // Release counts fall into tiers: 50 releases give t = 0.65, so volume is 1.20 + 0.325 =
        // 1.525 and pitch is 0.902 plus a random 0 to 0.06.
        float t = totalReleases >= 120 ? 1.0F
                : totalReleases >= 40 ? 0.65F
                : totalReleases >= 14 ? 0.35F : 0.0F;
        float volume = 1.20F + 0.5F * t;
        float pitch = 0.98F - 0.12F * t + level.random.nextFloat() * 0.06F;
        play(level, at, SoundRegistry.GATE_OPEN.get(), volume, pitch);
    }

    /** Echo of an open ripple; fuller for large volleys. */
    public static void rippleEcho(ServerLevel level, Vec3 at, int totalReleases) {
        float volume = totalReleases >= 120 ? 1.25F : 0.95F;
        float pitch = totalReleases >= 120 ? 0.82F : 0.88F;
        play(level, at, SoundRegistry.GATE_OPEN.get(), volume, pitch);
    }

    public static void volleyRelease(ServerLevel level, Vec3 at) {
        volleyRelease(level, at, 16);
    }

    /** Volley release; louder and lower for large volleys. */
    public static void volleyRelease(ServerLevel level, Vec3 at, int totalReleases) {
        // At 120 or more releases, boost is 0.35, giving volume 1.70 and pitch 0.9075 plus a
        // random 0 to 0.12.
        float boost = totalReleases >= 120 ? 0.35F
                : totalReleases >= 40 ? 0.18F : 0.0F;
        float pitch = 0.96F - 0.15F * boost + level.random.nextFloat() * 0.12F;
        play(level, at, SoundRegistry.GATE_UNSHEATHE.get(), 1.35F + boost, pitch);
    }

    public static boolean impact(ServerLevel level, Vec3 at) {
        long now = level.getGameTime();
        // Skips the sound, returning false, when the same level played an impact less than 3 game
        // ticks ago.
        if (lastImpactLevel == level && now >= lastImpactTick
                && now - lastImpactTick < IMPACT_MIN_GAP_TICKS) {
            return false;
        }
        lastImpactLevel = level;
        lastImpactTick = now;
        float pitch = 0.90F + level.random.nextFloat() * 0.22F;
        play(level, at, SoundRegistry.GATE_IMPACT.get(), 1.15F, pitch);
        return true;
    }

    public static void dissolve(ServerLevel level, Vec3 at) {
        long now = level.getGameTime();
        // The dissolve sound uses a 6-tick gap in the same way, but reports nothing when it skips.
        if (lastDissolveLevel == level && now >= lastDissolveTick
                && now - lastDissolveTick < DISSOLVE_MIN_GAP_TICKS) {
            return;
        }
        lastDissolveLevel = level;
        lastDissolveTick = now;
        float pitch = 0.94F + level.random.nextFloat() * 0.14F;
        play(level, at, SoundRegistry.GATE_DISSOLVE.get(), 0.92F, pitch);
    }

    private static void play(ServerLevel level, Vec3 at, SoundEvent sound, float volume, float pitch) {
        // Passing a null player sends the sound to every nearby listener, including whoever caused
        // it.
        level.playSound(null, BlockPos.containing(at), sound, SoundSource.PLAYERS, volume, pitch);
    }
}
