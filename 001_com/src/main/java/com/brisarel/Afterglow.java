package com.brisarel;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 余晖: hits dealt by the wielder store healing potential on the sword ({@link #TAG_STORED}),
 * capped at a configurable multiple of max health, and are re-dealt as piercing damage that
 * may curse the target. When the wielder would die with enough stored, the stored amount
 * (capped) heals instead of death.
 */
public final class Afterglow {

    public static final String TAG_STORED = "EternityAfterglowStored";

    private Afterglow() { }

    /**
     * A sword without a tag reports nothing stored.
     */
    public static float stored(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? 0f : tag.m_128457_(TAG_STORED);
    }

    public static float cap(LivingEntity owner) {
        return (float) (owner.m_21233_() * EternityConfig.get(EternityConfig.AFTERGLOW_CAP_MULT, 1.5));
    }

    public static float threshold(LivingEntity owner) {
        return (float) (owner.m_21233_() * EternityConfig.get(EternityConfig.AFTERGLOW_THRESHOLD_MULT, 0.25));
    }

    public static float healCap(LivingEntity owner) {
        return (float) (owner.m_21233_() * EternityConfig.get(EternityConfig.AFTERGLOW_HEAL_CAP_MULT, 0.5));
    }

    /** Whether {@code holder} is wielding a 余晖 sword in the main hand. */
    public static boolean holds(LivingEntity holder) {
        return holder.m_21205_().m_150930_(ModItems.AFTERGLOW.get());
    }

    private static final ThreadLocal<Boolean> PIERCING = ThreadLocal.withInitial(() -> false);

    /** LOWEST priority so it runs after the other damage handlers. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDealDamage(LivingHurtEvent event) {
        EventListenerGuard.run("Afterglow.onDealDamage", () -> onDealDamageInner(event));
    }

    private static void onDealDamageInner(LivingHurtEvent event) {
        // The pierce call below raises its own hurt event; this flag stops that inner event from
        // storing again and recursing.
        if (PIERCING.get()) return; // our own pierce re-throws must not store or re-trigger
        if (!EternityConfig.get(EternityConfig.AFTERGLOW_ENABLED)) return;
        if (!(event.getSource().m_7640_() instanceof LivingEntity holder)) return;
        if (!holds(holder)) return; // store only while the holder carries a 余晖 sword
        // Self-damage stores nothing and is not redirected.
        if (event.getEntity() == holder) return;
        ItemStack sword = holder.m_21205_();
        float rate = (float) EternityConfig.get(EternityConfig.AFTERGLOW_STORE_RATE, 0.25);
        // Stored grows by hit*rate up to the cap: with 20 max HP and defaults the cap is 30, and a
        // 10 damage hit adds 2.5.
        float next = Math.min(cap(holder), stored(sword) + event.getAmount() * rate);
        sword.m_41784_().m_128350_(TAG_STORED, next);
        if (event.getEntity().m_9236_() instanceof ServerLevel level) {
            // The ordinary hit is cancelled and its amount re-dealt as piercing damage, so the
            // target takes it once.
            event.setCanceled(true);
            PIERCING.set(true);
            try {
                // A Convergence holder scales the hit by its debuff damage multiplier.
                float pierceAmount = event.getAmount();
                if (holder instanceof ConvergenceEntity) {
                    pierceAmount *= ConvergenceEntity.debuffDamageMultiplier(event.getEntity());
                }
                // A hit already inside a pierce (the Convergence's black spear) cannot be re-dealt: it stands itself
                if (!PiercingDamage.pierce(Riftstring.source(level, holder), event.getEntity(),
                        pierceAmount, "余晖", PiercingDamage.levelFor(holder, event.getEntity()))) event.setCanceled(false);
            } finally {
                // Reset in finally so an exception in pierce cannot leave later hits on this
                // thread ignored.
                PIERCING.set(false);
            }
            // Only runs on server levels, after the pierced damage lands.
            applyRandomCurse(holder, event.getEntity()); // 1-in-4 chance of a random curse
        }
    }

    // Short negative effects one of which a 余晖 hit may apply.
    private static final MobEffect[] CURSE_POOL = {
            MobEffects.f_19613_, MobEffects.f_19597_, MobEffects.f_19599_,
            MobEffects.f_19612_, MobEffects.f_19615_, MobEffects.f_19590_};
    private static final int CURSE_TICKS = 120; // 6 seconds

    private static void applyRandomCurse(LivingEntity attacker, LivingEntity victim) {
        if (victim.m_9236_().f_46443_) return;
        if (attacker.m_217043_().m_188503_(4) != 0) return; // 1-in-4
        MobEffect effect = CURSE_POOL[attacker.m_217043_().m_188503_(CURSE_POOL.length)];
        victim.m_7292_(new MobEffectInstance(effect, CURSE_TICKS, 0, false, true));
    }

    /** LOW priority; does nothing when another handler already cancelled the death. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onDeath(LivingDeathEvent event) {
        EventListenerGuard.run("Afterglow.onDeath", () -> onDeathInner(event));
    }

    private static void onDeathInner(LivingDeathEvent event) {
        if (event.isCanceled()) return; // another source already rescued
        if (!EternityConfig.get(EternityConfig.AFTERGLOW_ENABLED)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!holds(player)) return; // rescue only the wielder of a 余晖 sword
        ItemStack sword = player.m_21205_();
        // Below the threshold the rescue doesn't fire and the stash is kept.
        if (stored(sword) < threshold(player)) return;
        // Heal is capped at half max HP; the whole stash is spent even when only part of it heals.
        float heal = Math.min(stored(sword), healCap(player));
        sword.m_41784_().m_128350_(TAG_STORED, 0f);
        event.setCanceled(true);
        // At least 1 HP so the saved player is not left at zero.
        player.m_21153_(Math.max(1f, heal));
        player.m_20095_();
        // Resets the hurt timer after the rescue.
        player.f_20916_ = 0;
        player.m_5661_(
                Component.m_237115_("message.eternity.afterglow_saved").m_130940_(ChatFormatting.GOLD), true);
    }
}
