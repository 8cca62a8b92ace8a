/*
 * Drives a boss entity's server-side behaviour through tick, which runs once per call, with
 * shatter and death as one-shot hooks. The boss's phase, skill and core health are read by
 * reflection, so any entity class exposing phase(), skill() and coreHealth() works, and each boss
 * gets its own State record in a weak map. In phase two, once the cooldown runs out, a cast starts
 * and runs for 110 ticks. During it, clients get the center and safe point through
 * JudgmentNetwork, and three pulses damage and push players in range who are outside the safe
 * circle. Leaving phase two, a negative skill or having no nearby players cancels the cast and
 * restarts the first-cast delay.
 */
package cn.ixvemex.generated.bboss9;

import com.brisarel.ModSounds;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/** Server-side boss tick: hurt sounds, the phase-two judgment cast, and shatter/death sounds. */
public final class BossUpdate {
    /**
     * Keyed weakly by entity, so a boss's state can be dropped once the entity itself is no longer
     * referenced; entries are created lazily by state().
     */
    private static final Map<LivingEntity, State> STATES = new WeakHashMap<>();

    /**
     * Pulse reach is 32 blocks horizontally from the cast center, and half that, 16, vertically.
     */
    private static final double RADIUS = 32.0D;
    /**
     * Players within 6 blocks horizontally of the safe point are skipped by every pulse.
     */
    private static final double SAFE_RADIUS = 6.0D;
    /**
     * Ticks counted down before the first cast, restored whenever the cast path is reset; a
     * finished cast uses COOLDOWN instead.
     */
    private static final int FIRST_DELAY = 200;
    private static final int COOLDOWN = 600;
    /**
     * A cast covers ticks 1 through 110; the counter is cleared once it passes this value.
     */
    private static final int CAST_DURATION = 110;
    /**
     * Each pulse deals a quarter of the player's m_21233_ value, e.g. 40 gives 10.
     */
    private static final double JUDGMENT_PERCENT = 0.25D;

    private BossUpdate() {
    }

    /**
     * Reflective handles for the three accessors, built once per concrete class through ACCESS;
     * construction throws IllegalStateException if any of the methods is absent.
     */
    private static final class Access {
        final Method phase;
        final Method skill;
        final Method core;

        Access(final Class<?> type) {
            try {
                this.phase = type.getMethod("phase");
                this.skill = type.getMethod("skill");
                this.core = type.getMethod("coreHealth");
            } catch (final ReflectiveOperationException exception) {
                throw new IllegalStateException("黑日接口不兼容", exception);
            }
        }

        /**
         * Each accessor must return a Number; invocation failures are rethrown unchecked, which
         * aborts the whole tick.
         */
        Number read(final Method method, final LivingEntity boss) {
            try { return (Number) method.invoke(boss); }
            catch (final ReflectiveOperationException exception) { throw new IllegalStateException("读取黑日状态失败", exception); }
        }
    }

    private static final ClassValue<Access> ACCESS = new ClassValue<>() {
        @Override protected Access computeValue(final Class<?> type) { return new Access(type); }
    };

    /**
     * Per-boss mutable record: cast is 0 when idle and holds the current cast tick, 1 to 110,
     * while casting; center and safe are fixed when a cast starts.
     */
    private static final class State {
        /**
         * NaN means there is no earlier reading, so the first tick never plays the hurt sound.
         */
        float core = Float.NaN;
        /**
         * Half of Long.MIN_VALUE lets now - lastHurt clear the 8-tick gap on the first hit without
         * overflowing.
         */
        long lastHurt = Long.MIN_VALUE / 2L;
        boolean shattered;
        boolean deathPlayed;
        int cooldown = FIRST_DELAY;
        int cast;
        Vec3 center;
        Vec3 safe;
    }

    private static State state(final LivingEntity boss) { return STATES.computeIfAbsent(boss, key -> new State()); }

    /**
     * Returns true only on ticks where a cast step ran; every other path returns false. The Object
     * argument is cast, so a value that is not a LivingEntity throws.
     */
    public static boolean tick(final Object value) {
        final LivingEntity boss = (LivingEntity) value;
        if (!(boss.m_9236_() instanceof ServerLevel level)) return false;
        final State state = state(boss);
        final BossUpdate.Access access = ACCESS.get(boss.getClass());
        // A removed boss, or one whose core is at or below zero, ends any running cast and tells
        // clients it stopped.
        if (boss.m_213877_() || access.read(access.core, boss).floatValue() <= 0.0F) { cancel(level, boss, state); return false; }
        final int phase = access.read(access.phase, boss).intValue();
        final int skill = access.read(access.skill, boss).intValue();
        final float core = access.read(access.core, boss).floatValue();
        final long now = level.m_46467_();
        // The hurt sound needs an earlier reading, a drop in core that still leaves it positive, a
        // non-negative skill and at least 8 ticks since the last sound; hits at ticks 100 and 105
        // give one sound.
        if (!Float.isNaN(state.core) && core < state.core && core > 0.0F && skill >= 0 && now - state.lastHurt >= 8L) {
            play(level, boss.m_20182_(), ModSounds.BLACK_SUN_HURT.get(), 1.6F, phase == 2 ? 1.12F : 0.82F);
            state.lastHurt = now;
        }
        // Stored every tick, so the next comparison sees only the change from this tick.
        state.core = core;
        if (phase != 2 || skill < 0) { cancel(level, boss, state); state.cooldown = FIRST_DELAY; return false; }
        // While casting, players are gathered around the fixed cast center rather than around the
        // boss, so moving the boss does not change who can be hit.
        final List<ServerPlayer> players = nearby(level, state.cast > 0 ? state.center : boss.m_20182_(), 48.0D);
        if (players.isEmpty()) { cancel(level, boss, state); state.cooldown = FIRST_DELAY; return false; }
        if (state.cast == 0) {
            // The cooldown keeps counting while skill is non-zero, so a cast can start on the
            // first tick that skill returns to 0.
            if (state.cooldown > 0) state.cooldown--;
            if (state.cooldown > 0 || skill != 0 || ((Mob) boss).m_21525_()) return false;
            // Picks the nearest player by squared distance; orElseThrow cannot fire here because
            // the list was already checked as non-empty.
            final ServerPlayer target = players.stream().min(Comparator.comparingDouble(p -> p.m_20280_(boss))).orElseThrow();
            state.center = new Vec3(boss.m_20185_(), target.m_20186_() + 0.15D, boss.m_20189_());
            // The safe point lies 14 blocks from the center toward that player: with the player 10
            // blocks along +x and level with the center, angle is 0 and safe is center plus (14,
            // 0, 0).
            final double angle = Math.atan2(target.m_20189_() - state.center.f_82481_, target.m_20185_() - state.center.f_82479_);
            state.safe = state.center.m_82520_(Math.cos(angle) * 14.0D, 0.0D, Math.sin(angle) * 14.0D);
            state.cast = 1;
            players.forEach(player -> player.m_213846_(Component.m_237115_("message.eternity.judgment")));
            play(level, state.center, ModSounds.SERAPH_CHARGE.get(), 3.0F, 0.8F);
        }
        boss.m_20256_(Vec3.f_82478_);
        final int time = state.cast;
        // Clients get the cast state on ticks 1, 5, 9 … 109, and also on the pulse ticks and tick
        // 110, which that modulo test does not reach.
        if (time % 4 == 1 || time == 60 || time == 80 || time == 100 || time == 110) JudgmentNetwork.send(level, boss, state.center, state.safe, time);
        if (time == 20 || time == 40) play(level, state.center, ModSounds.SERAPH_CHARGE.get(), 2.5F, time == 20 ? 1.0F : 1.2F);
        if (time == 60 || time == 80 || time == 100) {
            play(level, state.center, ModSounds.SERAPH_PULSE.get(), 3.0F, 1.0F);
            for (final ServerPlayer player : players) {
                // A player is hit only when within 32 blocks horizontally and 16 vertically of the
                // center, and more than 6 blocks from the safe point.
                if (horizontalSquared(player.m_20182_(), state.center) > RADIUS * RADIUS) continue;
                if (Math.abs(player.m_20186_() - state.center.f_82480_) > RADIUS / 2.0D) continue;
                if (horizontalSquared(player.m_20182_(), state.safe) <= SAFE_RADIUS * SAFE_RADIUS) continue;
                final float pulse = (float) (player.m_21233_() * JUDGMENT_PERCENT);
                // BlackSunEntity bosses route the damage through BlackSunDamage; any other boss
                // uses a damage source built from itself.
                final boolean landed = boss instanceof BlackSunEntity sun
                        ? BlackSunDamage.hitPlayer(sun, player, pulse)
                        : player.m_6469_(boss.m_269291_().m_269333_(boss), pulse);
                if (landed) {
                    final double dx = player.m_20185_() - state.center.f_82479_;
                    // The push points horizontally away from the center; the length is floored at
                    // 1, so a player right at the center causes no division by zero and players
                    // within a block get a weaker push.
                    final double dz = player.m_20189_() - state.center.f_82481_; final double length = Math.max(1.0D, Math.sqrt(dx * dx + dz * dz));
                    player.m_5997_(dx / length * 0.45D, 0.2D, dz / length * 0.45D);
                    player.f_19864_ = true;
                }
            }
        }
        // After tick 110 is processed the counter reaches 111, which ends the cast and sets the
        // 600-tick cooldown.
        state.cast++; if (state.cast > CAST_DURATION) { state.cast = 0; state.cooldown = COOLDOWN; } return true;
    }

    public static void shatter(final Object value) {
        final LivingEntity boss = (LivingEntity) value;
        if (!(boss.m_9236_() instanceof ServerLevel level)) return;
        final State state = state(boss);
        // One-shot per state, so repeated calls play the shatter sounds only once.
        if (state.shattered) return;
        state.shattered = true;
        play(level, boss.m_20182_(), ModSounds.BLACK_SUN_SHATTER.get(), 3.0F, 0.8F);
        playVanilla(level, boss.m_20182_(), "block.respawn_anchor.deplete", 2.0F, 0.65F);
    }

    public static void death(final Object value) {
        final LivingEntity boss = (LivingEntity) value;
        if (!(boss.m_9236_() instanceof ServerLevel level)) return;
        final State state = state(boss);
        // The cancel runs on every call, while the death sounds play only once.
        cancel(level, boss, state);
        if (state.deathPlayed) return;
        state.deathPlayed = true;
        play(level, boss.m_20182_(), ModSounds.BLACK_SUN_DEATH.get(), 3.0F, 0.8F);
        playVanilla(level, boss.m_20182_(), "entity.generic.explode", 1.7F, 0.55F);
    }

    /**
     * Returns the players that pass the filter and lie within the given horizontal radius of
     * center; the vertical limit is a fixed 48 blocks, not the radius argument.
     */
    private static List<ServerPlayer> nearby(
            final ServerLevel level, final Vec3 center, final double radius
    ) {
        return level.m_8795_(player -> player.m_6084_() && !player.m_7500_() && !player.m_5833_()
                && horizontalSquared(player.m_20182_(), center) <= radius * radius
                && Math.abs(player.m_20186_() - center.f_82480_) <= 48.0D);
    }

    private static double horizontalSquared(final Vec3 left, final Vec3 right) {
        final double dx = left.f_82479_ - right.f_82479_;
        final double dz = left.f_82481_ - right.f_82481_;
        return dx * dx + dz * dz;
    }

    private static void cancel(final ServerLevel level, final LivingEntity boss, final State state) {
        // A time of 0 tells clients the cast ended, and it is sent only if a cast was running; the
        // cooldown is left to the caller.
        if (state.cast > 0 && state.center != null) JudgmentNetwork.send(level, boss, state.center, state.safe, 0);
        state.cast = 0;
    }

    private static void playVanilla(
            final ServerLevel level, final Vec3 center, final String name, final float volume, final float pitch
    ) {
        // Looks the sound up under the minecraft namespace; an unknown name plays nothing.
        final SoundEvent event = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minecraft", name));
        if (event != null) play(level, center, event, volume, pitch);
    }

    private static void play(
            final ServerLevel level, final Vec3 center, final SoundEvent sound,
            final float volume, final float pitch
    ) {
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, sound, SoundSource.HOSTILE, volume, pitch);
    }
}
