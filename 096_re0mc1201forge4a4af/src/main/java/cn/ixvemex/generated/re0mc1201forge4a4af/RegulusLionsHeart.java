package cn.ixvemex.generated.re0mc1201forge4a4af;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The Lion's Heart: an infinite, hidden effect toggled on and off. While active it keeps air and food full and
 * holds off environment pressure; if the heart sits in the wearer's own body, the wearer dies after a countdown.
 */
public final class RegulusLionsHeart {
    /** Death countdown while the heart is in the wearer's own body: 5 s at 20 ticks per second. */
    public static final int COUNTDOWN_TICKS = 100;

    /** Game time at which the countdown ends; absent while no countdown runs. */
    private static final String UNTIL_KEY = "regulus_heart_countdown_until";
    /** Whether the three-seconds-left warning was already shown for the current countdown. */
    private static final String WARN_KEY = "regulus_heart_warned";
    /** Persistent-data key of the frozen effects, cleared by {@link #clearFrozen}. */
    private static final String FROZEN_KEY = "regulus_lions_frozen_effects";
    /** The heart is worn; while set, tick re-applies the effect if it is missing. */
    private static final String WORN_KEY = "regulus_lions_worn";

    /** Set while the effect is being removed through {@link #removeState}. */
    private static boolean removalAllowed;

    private RegulusLionsHeart() {
    }

    /**
     * Read by code outside this class; true only inside removeState, so other removals can tell
     * this one apart.
     */
    public static boolean isRemovalAllowed() {
        return removalAllowed;
    }

    public static void beginRemoval() {
        removalAllowed = true;
    }

    public static void endRemoval() {
        removalAllowed = false;
    }

    /** Removes the effect with removal explicitly allowed for the duration of the call. */
    public static void removeState(LivingEntity wearer) {
        if (wearer == null) {
            return;
        }
        // The flag must be set before the removal call so tick sees it, and the finally block
        // resets it even if removal throws.
        beginRemoval();
        try {
            wearer.m_21195_(RegulusEffects.LIONS_HEART.get());
        } finally {
            endRemoval();
        }
    }

    /** Removes the environment-pressure effect from the wearer. */
    public static void suppressPressure(LivingEntity wearer) {
        if (wearer == null) {
            return;
        }
        RegulusHazards.removePressure(wearer);
    }

    /** Infinite-duration instance of the effect without particles. */
    public static MobEffectInstance state() {
        // A duration of -1 makes the instance infinite; ambient and particles are off and the icon
        // stays visible.
        return new MobEffectInstance(RegulusEffects.LIONS_HEART.get(), -1, 0,
                false, false, true);
    }

    public static boolean isActive(ServerPlayer player) {
        return player.m_21023_(RegulusEffects.LIONS_HEART.get());
    }

    /** Game time at which the countdown ends; 0 means no countdown is running. */
    public static long countdownUntil(ServerPlayer player) {
        // A missing key reads as 0, which every caller treats as no countdown running.
        return player.getPersistentData().m_128454_(UNTIL_KEY);
    }

    /**
     * Also resets the warning flag, so the next countdown can warn again.
     */
    public static void clearCountdown(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        data.m_128473_(UNTIL_KEY);
        data.m_128379_(WARN_KEY, false);
    }

    public static void clearWorn(ServerPlayer player) {
        player.getPersistentData().m_128379_(WORN_KEY, false);
    }

    /** Switches the heart on or off. */
    public static void toggle(ServerPlayer player) {
        if (isActive(player)) {
            turnOff(player);
        } else {
            turnOn(player);
        }
    }

    /** Marks the heart as worn, applies the effect and announces it. */
    private static void turnOn(ServerPlayer player) {
        // The worn flag is set before the effect is applied; tick re-applies the effect whenever
        // this flag is set and the effect is missing.
        player.getPersistentData().m_128379_(WORN_KEY, true);
        player.m_7292_(state());
        // A stale countdown from an earlier activation must not carry over into this one.
        clearCountdown(player);
        RegulusHazards.removePressure(player);
        RegulusHazards.stripHypoxia(player);

        ServerLevel level = player.m_284548_();
        level.m_8767_(ParticleTypes.f_123767_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(),
                40, 0.5D, 0.8D, 0.5D, 0.12D);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12513_, SoundSource.PLAYERS, 0.8F, 1.3F);
        if (RegulusHeart.inBody(player)) {
            player.m_5661_(Component.m_237113_(
                    "§e狮子的心脏：展开。§c心脏在自己体内，5 秒内不把心脏放出去就会死。"), false);
        } else {
            player.m_5661_(Component.m_237113_(
                    "§e狮子的心脏：展开。§f心脏在别人身上，你不受任何干涉。"), false);
        }
        player.m_5661_(Component.m_237113_(
                "§7环境压迫已被狮子的心脏抗住；其他 buff / debuff 不受影响。"), false);
    }

    /** Takes the heart off: clears the worn flag, the effect and the countdown. */
    private static void turnOff(ServerPlayer player) {
        // The worn flag must be cleared before the removal, otherwise the next tick would apply
        // the effect again.
        player.getPersistentData().m_128379_(WORN_KEY, false);
        removeState(player);
        clearCountdown(player);
        player.m_5661_(Component.m_237113_("§7狮子的心脏：已收起。"), true);
    }

    /**
     * Per-tick upkeep on the wearer: keep the effect infinite, hold food and air full, strip pressure and
     * hypoxia, and run the death countdown while the heart is in the wearer's own body.
     */
    public static void tick(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // A worn heart gets its effect back unless a removal is in progress.
        if (data.m_128471_(WORN_KEY) && !isActive(player) && !removalAllowed) {
            player.m_7292_(state());
        }
        MobEffectInstance heart = player.m_21124_(RegulusEffects.LIONS_HEART.get());
        if (heart == null) {
            // No effect: drop any stale countdown.
            if (countdownUntil(player) > 0L) {
                clearCountdown(player);
            }
            return;
        }
        // A finite instance would run out, so it is swapped for a fresh infinite one; removeState
        // lets the removal through.
        if (!heart.m_267577_()) {
            // The duration is no longer infinite; restore the infinite instance.
            removeState(player);
            player.m_7292_(state());
        }
        // Clears frozen ticks and the sprint flag every tick.
        player.m_7311_(0);
        player.m_146868_(false);
        FoodData foodData = player.m_36324_();
        // Only the food level is raised to 20; saturation is left as it is.
        if (foodData.m_38702_() < 20) {
            foodData.m_38705_(20);
        }
        if (player.m_20146_() < player.m_6062_()) {
            player.m_20301_(player.m_6062_());
        }
        suppressPressure(player);
        RegulusHazards.stripHypoxia(player);

        if (!RegulusHeart.inBody(player)) {
            // The heart is not in the wearer's own body: no countdown.
            if (countdownUntil(player) > 0L) {
                clearCountdown(player);
            }
            return;
        }
        long now = player.m_9236_().m_46467_();
        long until = countdownUntil(player);
        // The first tick in the body only arms the countdown, so death comes 100 ticks after this
        // tick at the earliest.
        if (until <= 0L) {
            data.m_128356_(UNTIL_KEY, now + COUNTDOWN_TICKS);
            data.m_128379_(WARN_KEY, false);
            return;
        }
        // Reached once game time passes the stored end; the countdown is cleared before the death
        // call so it cannot fire twice.
        if (now >= until) {
            clearCountdown(player);
            RegulusDeath.heartStopped(player);
            return;
        }
        // Warn once when three seconds remain.
        if (until - now <= 60L && !data.m_128471_(WARN_KEY)) {
            data.m_128379_(WARN_KEY, true);
            player.m_5661_(Component.m_237113_("§c还剩 3 秒心脏就要停了！"), false);
        }
    }

    /** Whether the effect belongs to the harmful category. */
    public static boolean isDebuff(MobEffectInstance instance) {
        return instance != null && instance.m_19544_().m_19483_() == MobEffectCategory.HARMFUL;
    }

    /** Only this mod's environment-pressure effect is denied. */
    public static boolean shouldDenyEffect(MobEffectInstance instance) {
        if (instance == null) {
            return false;
        }
        ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(instance.m_19544_());
        return id != null && RegulusMod.MOD_ID.equals(id.m_135827_())
                && "environment_pressure".equals(id.m_135815_());
    }

    /** Removes every denied effect from the wearer; returns whether anything was removed. */
    public static boolean cleanseDebuffs(LivingEntity wearer) {
        if (wearer == null) {
            return false;
        }
        // Effects are gathered first and removed afterwards, so the active-effects collection is
        // not changed while it is iterated.
        List<MobEffect> remove = new ArrayList<>();
        for (MobEffectInstance instance : wearer.m_21220_()) {
            if (!shouldDenyEffect(instance)) {
                continue;
            }
            remove.add(instance.m_19544_());
        }
        for (MobEffect effect : remove) {
            wearer.m_21195_(effect);
        }
        return !remove.isEmpty();
    }

    /**
     * Per-tick upkeep for non-player wearers: keep the effect infinite, hold air full and strip pressure and
     * hypoxia.
     */
    public static void tickCreature(LivingEntity wearer) {
        // Unlike tick, this never re-adds a missing effect and leaves food alone.
        MobEffectInstance heart = wearer.m_21124_(RegulusEffects.LIONS_HEART.get());
        if (heart == null) {
            return;
        }
        if (!heart.m_267577_()) {
            removeState(wearer);
            wearer.m_7292_(state());
        }
        wearer.m_7311_(0);
        wearer.m_146868_(false);
        if (wearer.m_20146_() < wearer.m_6062_()) {
            wearer.m_20301_(wearer.m_6062_());
        }
        suppressPressure(wearer);
        RegulusHazards.stripHypoxia(wearer);
    }

    /** Drops the frozen effects and clears the worn flag. */
    public static void clearFrozen(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        data.m_128473_(FROZEN_KEY);
        // Clearing the frozen effects also clears the worn flag, so tick stops re-applying the
        // heart.
        data.m_128379_(WORN_KEY, false);
    }
}
