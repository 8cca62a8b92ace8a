package cn.ixvemex.generated.blinkberserker.entity;

import cn.ixvemex.generated.blinkberserker.item.EnergyWardItem;
import cn.ixvemex.generated.blinkberserker.item.OverchargeCoreItem;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Energy-ward handling for the {@link EnergyWardItem}: while the ward is active and being used it
 * absorbs attributed hits, and carried wards tick their boost, drain and recharge state.
 */
@Mod.EventBusSubscriber(modid = "blink_berserker", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EnergyWardEvents {
    private EnergyWardEvents() {}

    /** Absorbs attributed strikes on the server, cancelling the attack when the ward takes it. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onIncomingStrike(LivingAttackEvent event) {
        // Runs at LOWEST priority on the server only, so hits other handlers already cancelled
        // never cost ward energy.
        if (event.isCanceled() || event.getEntity().m_9236_().f_46443_) return;
        if (!isAttributedAttack(event.getSource())) return;
        if (absorb(event.getEntity(), event.getAmount())) event.setCanceled(true);
    }

    /** True when the source has a causing entity or a direct entity. */
    public static boolean isAttributedAttack(DamageSource source) {
        // Environmental damage such as falling or fire has neither entity, so the ward never
        // absorbs it.
        return source.m_7639_() != null || source.m_7640_() != null;
    }

    /**
     * Lets the victim's raised ward take one hit and shows the block effects. Cancellation is left
     * to the caller.
     *
     * @return {@code true} iff the victim was using an active ward with energy left.
     */
    public static boolean absorb(LivingEntity victim, float damage) {
        ItemStack stack = EnergyWardItem.findWard(victim);
        if (stack == null || !EnergyWardItem.isActive(stack)) return false;
        // A ward blocks only while the victim is actively using it and has energy left; an active
        // but lowered ward blocks nothing.
        if (!victim.m_6117_() || EnergyWardItem.energyOf(stack) <= 0) return false;

        // A boosted ward spends no energy; otherwise the hit is paid for and an emptied ward disengages.
        boolean boosted = EnergyWardItem.isBoosted(stack);
        // For a boosted ward, drained is only the current energy, which is above zero here, so a
        // boosted hit never disengages the ward.
        int drained = boosted ? EnergyWardItem.energyOf(stack) : EnergyWardItem.noteBlocked(stack, damage);
        // A block that empties the ward turns it off, but this block still succeeds and the caller
        // cancels the hit.
        if (!boosted && drained <= 0) EnergyWardItem.setActive(stack, false);

        if (victim.m_9236_() instanceof ServerLevel sl)
            wardFlash(sl, victim, !boosted && drained <= 0, damage, boosted);
        return true;
    }

    // Upkeep: every ward a player carries ticks its boost countdown and either drains (raised)
    // or recharges (not raised).
    @SubscribeEvent
    public static void onPlayerCarry(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) return;
        Player player = event.player;
        // Running this first lets a ward released this tick take the recharge branch in wardTick
        // instead of draining one more tick.
        enforceHoldState(player); // BEFORE the fork — a just-released ward must read idle THIS tick.
        // A ward reachable through more than one slot (hand + inventory) is processed once.
        Set<ItemStack> processed = Collections
                .newSetFromMap(new IdentityHashMap<>());
        wardTick(player.m_21205_(), player, processed);
        wardTick(player.m_21206_(), player, processed);
        for (ItemStack stack : player.m_150109_().f_35974_) wardTick(stack, player, processed);
    }

    /** Deactivates the active ward once the player is no longer using it. */
    private static void enforceHoldState(Player player) {
        ItemStack stack = EnergyWardItem.findWard(player);
        if (stack == null || !EnergyWardItem.isActive(stack)) return;
        boolean holding = player.m_6117_() && player.m_21120_(player.m_7655_()) == stack;
        if (!holding) EnergyWardItem.setActive(stack, false);
    }

    /** One ward's tick; skips an already-processed stack. */
    private static void wardTick(ItemStack stack, Player player, Set<ItemStack> processed) {
        // Set.add returns false on a repeat, which filters duplicates and marks the stack in one
        // step.
        if (!(stack.m_41720_() instanceof EnergyWardItem) || !processed.add(stack)) return;
        boolean boosted = EnergyWardItem.isBoosted(stack);
        // The boost countdown runs whether or not the ward is raised.
        if (boosted && EnergyWardItem.boostTick(stack) <= 0) boostExpired(player, stack);
        if (isRaised(stack, player)) EnergyWardItem.drainTick(stack);
        else {
            // A ward that is active but not in use is switched off before it recharges.
            if (EnergyWardItem.isActive(stack)) EnergyWardItem.setActive(stack, false);
            EnergyWardItem.rechargeTick(stack);
        }
    }

    /** Boost ran out: tell the player and play a puff and sound server-side. */
    private static void boostExpired(Player player, ItemStack stack) {
        player.m_5661_(Component.m_237115_(
                "message.blink_berserker.overcharge_core.expired"), true);
        if (player.m_9236_() instanceof ServerLevel sl) {
            double x = player.m_20185_();
            double y = player.m_20186_() + player.m_20206_() * 0.6;
            double z = player.m_20189_();
            sl.m_8767_(ParticleTypes.f_123755_, x, y, z, 8, 0.5, 0.6, 0.5, 0.02);
            sl.m_6263_(null, x, y, z, SoundEvents.f_11738_, SoundSource.PLAYERS, 0.4f, 0.7f);
        }
    }

    /** Raised == active AND currently being used from the hand. */
    private static boolean isRaised(ItemStack stack, Player player) {
        return EnergyWardItem.isActive(stack) && player.m_6117_()
                && player.m_21120_(player.m_7655_()) == stack;
    }

    // ── Block FX + sound, server-side: a ring of particles around the victim, a burst at its
    //    centre, and a sound; a depleting hit gets a bigger burst and its own sound. ──

    private static void wardFlash(
            ServerLevel level, LivingEntity victim, boolean depleted, float damage, boolean boosted) {
        // Recomputed from damage rather than passed in, so only the visual size depends on it.
        // Example: cost 3 gives a 7-particle ring, and the ring is capped at 10.
        int drained = boosted ? 0 : EnergyWardItem.energyCostFor(damage);
        // Boosted hit: gold ring, no energy cost.
        if (boosted) {
            double bx = victim.m_20185_(), by = victim.m_20186_() + victim.m_20206_() * 0.6, bz = victim.m_20189_();
            double br = victim.m_20205_() * 0.85 + 0.42;
            DustParticleOptions goldDust = new DustParticleOptions(OverchargeCoreItem.BOOST_GOLD, 1.3f);
            int sp = 10;
            for (int i = 0; i < sp; i++) {
                double a = (double) i / sp * (Math.PI * 2) + level.f_46441_.m_188500_() * 0.4;
                level.m_8767_(goldDust,
                        bx + Mth.m_14089_((float) a) * br,
                        by + (level.f_46441_.m_188500_() - 0.5) * 0.7,
                        bz + Mth.m_14031_((float) a) * br,
                        1, 0.0, 0.0, 0.0, 0.0);
            }
            level.m_8767_(ParticleTypes.f_123810_, bx, by, bz, 6, br * 0.5, br * 0.4, br * 0.5, 0.02);
            level.m_6263_(null, bx, by, bz, SoundEvents.f_12346_, SoundSource.PLAYERS,
                    0.8f, 0.8f + level.f_46441_.m_188501_() * 0.15f);
            return;
        }
        int n = Math.min(4 + drained, 10);
        double cx = victim.m_20185_(), cy = victim.m_20186_() + victim.m_20206_() * 0.6, cz = victim.m_20189_();
        double r  = victim.m_20205_() * 0.85 + 0.42;
        // Ring of particles, more for a costlier hit.
        for (int i = 0; i < n; i++) {
            double a = (double) i / n * (Math.PI * 2) + level.f_46441_.m_188500_() * 0.5;
            level.m_8767_(ParticleTypes.f_175830_,
                    cx + Mth.m_14089_((float) a) * r,
                    cy + (level.f_46441_.m_188500_() - 0.5) * 0.7,
                    cz + Mth.m_14031_((float) a) * r,
                    1, 0.05, 0.08, 0.05, 0.0);
        }
        // Centre burst.
        level.m_8767_(ParticleTypes.f_123810_, cx, cy, cz,
                depleted ? 14 : Math.min(3 + drained / 2, 8),
                r * 0.55, r * 0.45, r * 0.55, 0.02);
        if (depleted) {
            level.m_8767_(ParticleTypes.f_123755_, cx, cy, cz, 14, 0.4, 0.5, 0.4, 0.03);
            level.m_6263_(null, cx, cy, cz, SoundEvents.f_12347_, SoundSource.PLAYERS,
                    0.95f, 0.85f + level.f_46441_.m_188501_() * 0.15f);
        } else {
            level.m_6263_(null, cx, cy, cz, SoundEvents.f_12346_, SoundSource.PLAYERS,
                    0.75f, 1.2f + level.f_46441_.m_188501_() * 0.35f);
        }
    }

}
