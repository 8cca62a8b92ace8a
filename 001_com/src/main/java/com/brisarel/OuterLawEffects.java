/*
 * Applies region rules in the lost_sea dimension, where LawRegions picks a region from the level
 * and the block x/z, each region having a kind and an active window. Three level-tick handlers run
 * at the end of each server tick. One pushes players up in TIDE regions and hurts them in DUST
 * regions, one gives law_eater mobs fixed attribute modifiers, and one replays queued echo damage.
 * The hurt handler fills that queue in ECHO regions, the shared replaying flag keeps replayed
 * damage from being queued again, and players with the relic or recent ownership are exempt from
 * tide, dust and echo.
 */
package com.brisarel;

import cn.ixvemex.generated.modd7d28d98.LawRegions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "eternity", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class OuterLawEffects {

    private OuterLawEffects() {}

    private static final ResourceLocation LOST_SEA = new ResourceLocation("mod_d7d28d98", "lost_sea");

    private static final double TIDE_LIFT = 0.06;
    private static final int DUST_INTERVAL = 60;
    private static final float DUST_DAMAGE = 3.0f;

    private static final String QUETZAL_ID = "mod_4a201094:law_eater";

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.level instanceof ServerLevel level)) return;
        if (!level.m_46472_().m_135782_().equals(LOST_SEA)) return;
        long now = level.m_46467_();
        if (now % 10 != 0) return;
        // Players are checked only on game ticks that are multiples of 10, and a region outside
        // its active window does nothing.
        for (ServerPlayer player : level.m_6907_()) {
            LawRegions.Region region = LawRegions.at(level.m_7328_(), player.m_20183_().m_123341_(),
                    player.m_20183_().m_123343_());
            if (!region.active(now)) continue;
            switch (region.kind()) {
                case TIDE -> {
                    if (!lawExempt(player)) {
                        // Adds the configured lift to the player's vertical motion once per 10
                        // ticks while the region is active.
                        player.m_5997_(0, EternityConfig.OUTER_TIDE_LIFT.get(), 0);
                        player.f_19864_ = true;
                    }
                }
                case DUST -> {
                    if (lawExempt(player)) continue;
                    // Math.max keeps the modulus at least 1, so a zero or negative interval cannot
                    // divide by zero. Since this code already runs only on multiples of 10, the
                    // two combine: interval 60 hurts every 60 ticks, while interval 25 hurts only
                    // at multiples of 50.
                    if (now % Math.max(1, EternityConfig.OUTER_DUST_INTERVAL.get()) != 0) continue;
                    player.m_6469_(player.m_269291_().m_269264_(), EternityConfig.OUTER_DUST_DAMAGE.get().floatValue());
                }
                default -> {}
            }
        }
    }

    private static final UUID QUETZAL_BUFF =
            UUID.fromString("6f1d0c2a-3b4e-4a55-9c77-1e2d3f4a5b60");
    private static final double Q_ATK = 0.6, Q_HP = 0.8, Q_SPEED = 0.25, Q_ARMOR = 6;

    /**
     * Every 20 ticks, scans all entities of the level for the law_eater type by comparing its
     * registry id string.
     */
    @SubscribeEvent
    public static void buffQuetzal(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.level instanceof ServerLevel level)) return;
        if (!level.m_46472_().m_135782_().equals(LOST_SEA)) return;
        if (level.m_46467_() % 20 != 0) return;
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof LivingEntity mob)) continue;
            ResourceLocation typeId = BuiltInRegistries.f_256780_
                    .m_7981_(mob.m_6095_());
            if (!typeId.toString().equals(QUETZAL_ID)) continue;
            // Attack, health and speed are multiplied as totals, so 0.6 means times 1.6, while
            // armor gets a flat addition.
            buff(mob, Attributes.f_22281_, EternityConfig.OUTER_QUETZAL_ATTACK.get(),
                    AttributeModifier.Operation.MULTIPLY_TOTAL);
            buff(mob, Attributes.f_22276_, EternityConfig.OUTER_QUETZAL_HEALTH.get(),
                    AttributeModifier.Operation.MULTIPLY_TOTAL);
            buff(mob, Attributes.f_22279_, EternityConfig.OUTER_QUETZAL_SPEED.get(),
                    AttributeModifier.Operation.MULTIPLY_TOTAL);
            buff(mob, Attributes.f_22284_, EternityConfig.OUTER_QUETZAL_ARMOR.get(),
                    AttributeModifier.Operation.ADDITION);
        }
    }

    /**
     * One UUID marks the modifier on every attribute, and an instance that already has it is
     * skipped. Each mob is therefore buffed once per attribute, and later config changes leave
     * existing modifiers as they were.
     */
    private static void buff(LivingEntity mob, Attribute attr,
                             double amount, AttributeModifier.Operation op) {
        AttributeInstance inst = mob.m_21051_(attr);
        if (inst == null) return;
        if (inst.m_22111_(QUETZAL_BUFF) != null) return;
        inst.m_22118_(new AttributeModifier(
                QUETZAL_BUFF, "eternity:outer_law_boost", amount, op));
    }

    // Pending echo hits: {level, target, source, amount, due game time}
    private static final List<Object[]> ECHO_QUEUE = new ArrayList<>();
    /**
     * True only while drainEcho applies a queued hit, so onHurt ignores the damage it causes and
     * echoes never chain.
     */
    private static boolean replaying = false;

    /**
     * The entity's position is floored to block coordinates for the region lookup. The queued
     * amount is the event amount times the ratio, due the configured delay later; e.g. 8 damage at
     * ratio 0.5 queues 4.
     */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (replaying) return;
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) return;
        if (!level.m_46472_().m_135782_().equals(LOST_SEA)) return;
        long now = level.m_46467_();
        LawRegions.Region region = LawRegions.at(level.m_7328_(),
                (int) Math.floor(event.getEntity().m_20185_()), (int) Math.floor(event.getEntity().m_20189_()));
        if (region.kind() != LawRegions.Kind.ECHO || !region.active(now)) return;
        if (event.getEntity() instanceof ServerPlayer exempt
                && (SeaOfLawsGuard.hasRelic(exempt) || SeaOfLawsOwnership.recentlyOwned(exempt))) return;
        ECHO_QUEUE.add(new Object[]{level, event.getEntity(), event.getSource(), event.getAmount()
                * EternityConfig.OUTER_ECHO_RATIO.get().floatValue(), now + EternityConfig.OUTER_ECHO_DELAY.get()});
    }

    /**
     * Returns early unless the queue has entries and the ticking level is lost_sea. Entries not
     * yet due stay queued. Due entries are removed before any check, so a hit whose level differs
     * or whose target fails the liveness check is dropped, not kept.
     */
    @SubscribeEvent
    public static void drainEcho(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.level instanceof ServerLevel level)) return;
        if (ECHO_QUEUE.isEmpty() || !level.m_46472_().m_135782_().equals(LOST_SEA)) return;
        long now = level.m_46467_();
        Iterator<Object[]> it = ECHO_QUEUE.iterator();
        while (it.hasNext()) {
            Object[] job = it.next();
            if ((Long) job[4] > now) continue;
            it.remove();
            if (job[0] != level || !(job[1] instanceof LivingEntity target) || !target.m_6084_()) continue;
            replaying = true;
            try {
                // Any exception from the replayed hit is swallowed, and the finally block clears
                // replaying so a failure cannot leave onHurt switched off.
                target.m_6469_((DamageSource) job[2], (Float) job[3]);
            } catch (Throwable ignored) {
            } finally {
                replaying = false;
            }
        }
    }

    private static boolean lawExempt(ServerPlayer player) {
        return SeaOfLawsGuard.hasRelic(player) || SeaOfLawsOwnership.recentlyOwned(player);
    }
}
