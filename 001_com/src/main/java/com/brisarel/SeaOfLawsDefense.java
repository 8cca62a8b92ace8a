package com.brisarel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side protection for a Sea of Laws bearer: health is held at a floor,
 * harmful effects are stripped, a bearer that stays stuck while slowed or
 * disarmed is pushed free, and absorption is topped up.
 */
@Mod.EventBusSubscriber(modid = "eternity", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SeaOfLawsDefense {

    /** ticks between the periodic pin and absorption checks. */
    public static final int PURGE_INTERVAL = 20;

    /** Absorption is topped up to this multiple of max health. */
    public static final float ABSORPTION_RATIO = 2.0F;

    /** health the bearer is never allowed to drop below. */
    public static final float WATCHDOG_FLOOR = 200.0F;

    /** Chat output toggle. */
    public static final boolean SHOW_MESSAGES = false;

    /**
     * Immobility pin: movement speed below this counts as floored. Only
     * "floored (or disarmed) AND stuck" for PIN_TICKS escalates.
     */
    public static final double PIN_SPEED_LOCKED = 0.02;
    public static final int PIN_TICKS = 60;
    public static final double PIN_SAMPLE_MOVE = 0.3;
    /** forward step applied on every check while pinned. */
    public static final double PIN_PUSH = 1.0;
    public static final double PIN_HOSTILE_RANGE = 32.0;
    public static final int PIN_NOTIFY_INTERVAL = 60;
    /** game ticks between larger escape jumps while pinned. */
    public static final int HARD_ESCAPE_INTERVAL = 40;
    /** distance of the larger escape jump along the facing. */
    public static final double HARD_ESCAPE_DISTANCE = 10.0;

    private static final Map<UUID, double[]> PIN = new HashMap<>(); // x,y,z, ticksStuck, unused, pushTotal, hardEscapeTick

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase on the server side does any work, so each server tick runs this once.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) return;
        Player p = event.player;
        if (!SeaOfLawsGuard.hasRelic(p)) return;
        // Keep health at the floor so the bearer cannot die.
        float floor = WATCHDOG_FLOOR;
        float h = p.m_21223_();
        if (!Float.isFinite(h) || h < floor) {
            // Reached on NaN or infinite health as well as health below the floor.
            float target = Math.max(floor, Math.min(floor, p.m_21233_()));
            p.m_21153_(target);
            p.f_20919_ = 0;   // no death animation
            p.f_20916_ = 0;
        }
        // Runs before the interval gate, so harmful effects are stripped on every tick, not just
        // on check ticks.
        purgeHarmful(p);
        if (p.f_19797_ % PURGE_INTERVAL != 0) return;
        long now = p.m_9236_().m_46467_();
        double[] st = PIN.get(p.m_20148_());
        // A new entry starts at the current position with zero stuck time, so the first check
        // measures no movement.
        if (st == null) { st = new double[] { p.m_20185_(), p.m_20186_(), p.m_20189_(), 0, 0, 0, 0 }; PIN.put(p.m_20148_(), st); }
        double dx = p.m_20185_() - st[0], dy = p.m_20186_() - st[1], dz = p.m_20189_() - st[2];
        // Manhattan distance since the last sample. Moving 0.2 on x and 0.2 on z gives 0.4, which
        // is above PIN_SAMPLE_MOVE and resets the counter.
        double move = Math.abs(dx) + Math.abs(dy) + Math.abs(dz);
        // Re-sample the position; count stuck time only when it barely moved.
        if (p.f_19797_ % 10 == 0) {
            // Line 75 already limits this to ticks divisible by 20, so this test always passes.
            // The counter grows by 10 per check, so reaching PIN_TICKS takes six still checks,
            // about 120 ticks.
            if (move > PIN_SAMPLE_MOVE) { st[0] = p.m_20185_(); st[1] = p.m_20186_(); st[2] = p.m_20189_(); st[3] = 0; }
            else { st[0] = p.m_20185_(); st[1] = p.m_20186_(); st[2] = p.m_20189_(); st[3] += 10; }
        }
        // Pinned = stuck long enough AND (speed floored OR relic recently owned but gone).
        double spd = 1.0;
        // If the attribute is absent, speed stays 1.0 and is not counted as floored.
        var spdAttr = p.m_21051_(Attributes.f_22279_);
        if (spdAttr != null) spd = spdAttr.m_22135_();
        boolean disarmed = SeaOfLawsOwnership.recentlyOwned(p)
                && !SeaOfLawsOwnership.rawHasRelic(p);
        // A NaN or infinite speed counts as floored.
        boolean floored = !Double.isFinite(spd) || spd < PIN_SPEED_LOCKED;
        boolean pin = (st[3] >= PIN_TICKS) && (floored || disarmed);
        if (pin) {
            // Strip every effect that does not come from vanilla.
            List<MobEffectInstance> stripMove = new ArrayList<>();
            // Effects are collected first and removed afterwards, so the active-effect collection
            // is not changed while it is being iterated.
            for (MobEffectInstance e : p.m_21220_()) {
                var rl = BuiltInRegistries.f_256974_.m_7981_(e.m_19544_());
                // An effect with no registry name is kept.
                if (rl != null && !rl.m_135827_().equals("minecraft")) stripMove.add(e);
            }
            for (MobEffectInstance e : stripMove) p.m_21195_(e.m_19544_());
            // Push the bearer forward along the facing.
            Vec3 look = p.m_20154_();
            // Only the horizontal parts of the facing are used and y is unchanged. Looking nearly
            // straight up or down makes the push close to zero.
            p.m_6021_(p.m_20185_() + look.f_82479_ * PIN_PUSH, p.m_20186_(), p.m_20189_() + look.f_82481_ * PIN_PUSH);
            st[5] += PIN_PUSH;
            // The last jump time starts at 0, so the first pinned check jumps at once. Checks are
            // 20 ticks apart and the test is strict, so 20 and 40 fail and a jump happens every
            // third check, about every 60 ticks.
            if (now - st[6] > HARD_ESCAPE_INTERVAL) {
                st[6] = now;
                // Measured from the position after the 1.0 push, so one check moves 11 blocks
                // along the facing and 2 up.
                double ex = p.m_20185_() + look.f_82479_ * HARD_ESCAPE_DISTANCE;
                double ez = p.m_20189_() + look.f_82481_ * HARD_ESCAPE_DISTANCE;
                p.m_6021_(ex, p.m_20186_() + 2, ez);
                p.m_183634_();
            }
        }
        purgeHarmful(p);
        // Top up absorption to the cap.
        float cap = p.m_21233_() * ABSORPTION_RATIO;
        // Absorption is only raised, never lowered. With max health 20 it is set to 40.
        if (Float.isFinite(cap) && cap > 0 && p.m_6103_() < cap) p.m_7911_(cap);

    }

    @SubscribeEvent
    public static void onTeleport(EntityTeleportEvent event) {
        if (!(event.getEntity() instanceof Player p)) return;
        if (!SeaOfLawsGuard.hasRelic(p)) return;
        return;
    }

    /** Removes every harmful effect from the player. */
    private static void purgeHarmful(Player p) {
        List<MobEffectInstance> strip = new ArrayList<>();
        for (MobEffectInstance e : p.m_21220_()) {
            if (e.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) strip.add(e);
        }
        for (MobEffectInstance e : strip) p.m_21195_(e.m_19544_());
    }

    /** Lists the player's active effects in chat. */
    private static void reportEffects(Player p) {
        StringBuilder positive = new StringBuilder("当前效果：");
        for (MobEffectInstance e : p.m_21220_()) {
            var rl = BuiltInRegistries.f_256974_.m_7981_(e.m_19544_());
            positive.append(rl == null ? "?" : rl.toString())
                    .append("(等级").append(e.m_19564_() + 1)
                    .append(", ").append(e.m_19557_()).append("刻) ");
        }
        p.m_5661_(Component.m_237113_(positive.toString()), false);
    }


    private static boolean holds(Player p) {
        if (ModItems.SEA_OF_LAWS == null || !ModItems.SEA_OF_LAWS.isPresent()) return false;
        if (!p.m_21205_().m_41619_() && p.m_21205_().m_150930_(ModItems.SEA_OF_LAWS.get())) return true;
        if (!p.m_21206_().m_41619_() && p.m_21206_().m_150930_(ModItems.SEA_OF_LAWS.get())) return true;
        // A Sea of Laws worn in a curio slot also counts.
        return !CurioCompat.findCurioStack(p, ModItems.SEA_OF_LAWS.get()).m_41619_();
    }

    private SeaOfLawsDefense() {}

}
