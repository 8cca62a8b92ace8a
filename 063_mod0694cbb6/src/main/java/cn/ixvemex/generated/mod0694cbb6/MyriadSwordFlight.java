/*
 * Defers the updates of swords riding boss players until the end of the server level tick. enqueue
 * records a player in a per-level set kept in insertion order, and afterLevel drains that set once
 * in the END phase. For a player whose boss is gone it discards the swords; otherwise it syncs
 * pose, refreshes the target and ticks each sword inside MyriadBossCombat.during. A queue lives
 * only until it is drained or its level unloads.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mods.flammpfeil.slashblade.entity.EntityAbstractSummonedSword;
import mods.flammpfeil.slashblade.entity.EntitySpiralSwords;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Delayed passenger tick; runs at the end of the level tick. */
@Mod.EventBusSubscriber(modid = "slashblade_brainhole_sa_se")
public final class MyriadSwordFlight {
    /**
     * Keyed by level identity; the LinkedHashSet keeps enqueue order and ignores a player enqueued
     * twice in one tick.
     */
    private static final Map<Level, Set<MyriadBossPlayer>> PENDING = new IdentityHashMap<>();
    private MyriadSwordFlight() {}

    /** Queues a player with passengers for the end of this level's tick. */
    public static void enqueue(MyriadBossPlayer player) {
        if (!player.m_9236_().f_46443_ && !player.m_20197_().isEmpty())
            PENDING.computeIfAbsent(player.m_9236_(), ignored -> new LinkedHashSet<>()).add(player);
    }

    @SubscribeEvent
    public static void afterLevel(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.level.f_46443_) return;
        // Removing rather than reading empties the queue, so a player must be enqueued again each
        // tick to keep its swords moving.
        Set<MyriadBossPlayer> players = PENDING.remove(event.level);
        if (players == null) return;
        for (MyriadBossPlayer player : players) {
            if (player.m_213877_() || !player.boss().m_6084_() || player.boss().m_213877_()) {
                discardPassengers(player); continue;
            }
            player.syncPose();
            player.refreshSwordTarget();
            MyriadBossCombat.during(player.boss(), () -> tickPassengers(player));
        }
    }

    static void tickPassengers(MyriadBossPlayer player) {
        // Iterates over a copy, so changes to the passenger list during the loop do not disturb
        // iteration.
        for (Entity passenger : List.copyOf(player.m_20197_())) {
            if (passenger instanceof EntityAbstractSummonedSword sword
                    && !sword.m_213877_() && sword.m_20202_() == player && sword.canUpdate()) {
                sword.m_146867_();
                // The age counter is advanced by hand here; a spiral sword that has not fired yet
                // fires once it reaches 20, provided a target exists.
                sword.f_19797_++;
                LivingEntity target = player.swordTarget();
                if (sword instanceof EntitySpiralSwords spiral
                        && !spiral.itFired() && sword.f_19797_ >= 20 && target != null) spiral.doFire();
                sword.m_6083_();
                if (sword instanceof EntitySpiralSwords spiral
                        && spiral.itFired() && sword.m_20202_() == null && !sword.m_213877_() && target != null) {
                    // Aim the fired spiral sword at the target's eyes.
                    Vec3 delta = target.m_146892_().m_82546_(sword.m_20182_()).m_82541_();
                    // Skips aiming when the normalized direction is effectively zero.
                    if (delta.m_82556_() > 1.0E-6) {
                        sword.m_6686_(delta.f_82479_, delta.f_82480_, delta.f_82481_, 3.0F, 1.0F);
                    }
                }
            }
        }
    }

    public static void discardPassengers(MyriadBossPlayer player) {
        for (Entity passenger : List.copyOf(player.m_20197_())) {
            // Only summoned swords still riding this player are dismounted and removed; other
            // passengers stay.
            if (passenger instanceof EntityAbstractSummonedSword && passenger.m_20202_() == player) {
                passenger.m_8127_();
                passenger.m_146870_();
            }
        }
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        PENDING.remove(event.getLevel());
    }
}
