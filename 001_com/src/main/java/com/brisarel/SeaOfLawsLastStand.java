package com.brisarel;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 界域瀕危保護 (dominion peril shield)
 */
@Mod.EventBusSubscriber(modid = "eternity", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SeaOfLawsLastStand {

    /** Trigger when health falls to this fraction of max. */
    public static final double THRESHOLD = 0.10;
    /** Invulnerability window, in ticks (3 seconds). */
    public static final int INVULNERABLE_TICKS = 60;
    /** Heal-to fraction of max once the window opens. */
    public static final double HEAL_TO = 0.50;
    /** Cooldown between successive triggers, in ticks (5 minutes). */
    public static final long COOLDOWN = 6000L;

    /** uuid -> {lastTriggerTick, windowEndTick}. In-memory only. */
    private static final Map<UUID, long[]> STATE = new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent e) {
        // Server side only, once per tick at END.
        if (e.phase != TickEvent.Phase.END || e.player.m_9236_().m_5776_()) return;
        Player p = e.player;
        if (!SeaOfLawsGuard.hasRelic(p) && !SeaOfLawsOwnership.recentlyOwned(p)) return;
        long now = p.m_9236_().m_46467_();
        long[] st = STATE.get(p.m_20148_());

        // Clear any expired invulnerability window; an open one is held, also after a rejoin.
        if (st != null && st[1] > 0) {
            p.m_20331_(now < st[1]);
            if (now >= st[1]) st[1] = 0L;
        }

        float max = p.m_21233_();
        // Triggers at or below 10% of max health. For example, max 200 gives a trigger at 20 or
        // less. Non-positive max health is ignored.
        if (max <= 0f || p.m_21223_() > max * THRESHOLD) return;
        // With no entry the player may trigger immediately. Otherwise 6000 ticks must pass since
        // the last trigger.
        if (st != null && (now - st[0]) < COOLDOWN) return;

        // Trigger: 3-second invulnerability, strip harmful effects, heal to 50 %.
        p.m_20331_(true);
        // Iterates over a copy because removing effects changes the active-effect collection.
        for (MobEffectInstance mei : java.util.List.copyOf(p.m_21220_())) {
            if (mei.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) {
                p.m_21195_(mei.m_19544_());
            }
        }
        // Never lowers health. For example, max 200 heals to at least 100.
        p.m_21153_(Math.max(p.m_21223_(), (float) (max * HEAL_TO)));
        // Replaces the entry, recording the trigger tick and a window end 60 ticks later.
        STATE.put(p.m_20148_(), new long[]{now, now + INVULNERABLE_TICKS});
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        // Lift an open window's flag before the player is saved, so it never outlives the map;
        // the tick puts it back if the player returns within the window.
        Player p = e.getEntity();
        long[] st = STATE.get(p.m_20148_());
        if (st != null && st[1] > 0) p.m_20331_(false);
    }

    private SeaOfLawsLastStand() { }
}
