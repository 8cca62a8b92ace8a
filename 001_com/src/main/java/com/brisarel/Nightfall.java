/*
 * Turns hits from a player holding LONG_NIGHT or FIRST_LIGHT into strikes with the HEAT_DEATH
 * damage type, while stacking a timed counter on the victim. Melee attacks are canceled when they
 * begin and replayed through strike with damage computed here, plus an optional sweep. Other hurt
 * events caused by such a player are canceled and replayed the same way. Stacks live in the
 * victim's persistent data as a count and an expiry game time, each attack also charges a worn
 * LastFluctuation curio, and enough stacks cancel all healing, with tuning values read from
 * EternityConfig.
 */
package com.brisarel;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class Nightfall {
    /**
     * Stacks count only while both keys exist and the expiry has not passed; add writes them
     * together and clear removes them together.
     */
    public static final String TAG_STACKS = "EternityNightfall";
    public static final String TAG_UNTIL = "EternityNightfallUntil";

    private Nightfall() {}

    public static final ResourceKey<DamageType> LIGHT = key("nightfall_light");
    public static final ResourceKey<DamageType> DEEP = key("nightfall_deep");
    public static final ResourceKey<DamageType> HEAT_DEATH = key("heat_death");
    public static final ResourceKey<DamageType> ABSOLUTE = key("nightfall_absolute");

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("eternity", name));
    }

    /**
     * Maps a stack count to a damage type: 5 or more gives ABSOLUTE, 3 or 4 DEEP, 1 or 2 LIGHT,
     * and zero or less null.
     */
    public static ResourceKey<DamageType> typeFor(int stacks) {
        if (stacks >= 5) return ABSOLUTE;
        if (stacks >= 3) return DEEP;
        if (stacks >= 1) return LIGHT;
        return null;
    }

    /**
     * The source always uses HEAT_DEATH with the player as attacker, whatever the victim's stack
     * count.
     */
    public static DamageSource source(ServerLevel level, ServerPlayer attacker) {
        Holder<DamageType> holder = level.m_9598_().m_175515_(Registries.f_268580_)
                .m_246971_(HEAT_DEATH);
        return new DamageSource(holder, attacker);
    }

    /**
     * Matches all four types, which lets onLivingHurtInner skip the damage that strike itself
     * causes.
     */
    public static boolean isNightfall(DamageSource source) {
        return source.m_276093_(HEAT_DEATH) || source.m_276093_(LIGHT) || source.m_276093_(DEEP)
                || source.m_276093_(ABSOLUTE);
    }


    public static int maxStacks() { return EternityConfig.NIGHTFALL_MAX_STACKS.get(); }

    public static int perHit() { return EternityConfig.NIGHTFALL_STACKS_PER_HIT.get(); }

    public static int seconds() { return EternityConfig.NIGHTFALL_STACK_SECONDS.get(); }

    /**
     * Reads 0 on the client side, when either key is missing, or once game time passes the expiry;
     * otherwise returns the stored count clamped to 0..maxStacks, so lowering the configured cap
     * shrinks existing stacks on read.
     */
    public static int stacks(LivingEntity entity) {
        if (entity == null || entity.m_9236_().m_5776_()) return 0;
        CompoundTag tag = entity.getPersistentData();
        if (!tag.m_128441_(TAG_STACKS) || !tag.m_128441_(TAG_UNTIL)) return 0;
        if (entity.m_9236_().m_46467_() > tag.m_128454_(TAG_UNTIL)) return 0;
        return Math.max(0, Math.min(maxStacks(), tag.m_128451_(TAG_STACKS)));
    }

    /**
     * Adds to the live count, caps it at maxStacks and refreshes the expiry on every call; expired
     * stacks read as 0, so they restart from amount. Example: cap 5, 4 live stacks, amount 2
     * stores 5, with expiry set to now plus seconds*20 ticks, so 10 seconds is 200 ticks. Returns
     * the new count, or 0 when nothing is written.
     */
    public static int add(LivingEntity entity, int amount) {
        if (entity == null || entity.m_9236_().m_5776_() || amount <= 0) return 0;
        int now = Math.min(maxStacks(), stacks(entity) + amount);
        CompoundTag tag = entity.getPersistentData();
        tag.m_128405_(TAG_STACKS, now);
        tag.m_128356_(TAG_UNTIL, entity.m_9236_().m_46467_() + (long) seconds() * 20L);
        return now;
    }

    public static void clear(LivingEntity entity) {
        if (entity == null) return;
        entity.getPersistentData().m_128473_(TAG_STACKS);
        entity.getPersistentData().m_128473_(TAG_UNTIL);
    }


    public static int healLockStacks() { return EternityConfig.NIGHTFALL_HEAL_LOCK_STACKS.get(); }

    public static int chargeBonus() { return EternityConfig.NIGHTFALL_CHARGE_BONUS.get(); }

    /**
     * Returns -1 when no curio is worn and the unchanged charge when the bonus is zero or less.
     * Otherwise it stores the charge raised by the bonus and capped at chargeNeeded, e.g. charge
     * 7, bonus 2, need 8 stores 8.
     */
    public static int chargeFluctuation(ServerPlayer player) {
        ItemStack curio = LastFluctuation.worn(player);
        if (curio.m_41619_()) return -1;
        int bonus = chargeBonus();
        if (bonus <= 0) return LastFluctuation.charge(curio);
        int now = LastFluctuation.charge(curio);
        int next = Math.min(LastFluctuation.chargeNeeded(), now + bonus);
        LastFluctuation.setCharge(curio, next);
        return next;
    }

    /**
     * HIGHEST priority lets the cancel below happen before listeners of normal priority run.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAttack(AttackEntityEvent event) {
        EventListenerGuard.run("Nightfall.onAttack", () -> onAttackInner(event));
    }

    private static void onAttackInner(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer attacker)) return;
        if (!(event.getTarget() instanceof LivingEntity victim)) return;
        if (victim == attacker) return;
        if (!holdsLongNight(attacker)) return;

        // Charging and stacking come before the level check, so they apply even when the strike
        // below is skipped.
        chargeFluctuation(attacker);
        add(victim, perHit());

        if (!(victim.m_9236_() instanceof ServerLevel level)) return;

        // Replace the vanilla attack with a nightfall strike
        event.setCanceled(true);
        // Sweep eligibility and damage are both taken before the attacker is touched, so both see
        // the state the swing started with.
        boolean sweeps = vanillaWouldSweep(attacker);
        float damage = attackDamage(attacker, victim);
        attacker.m_36334_();
        strike(level, attacker, victim, damage);
        if (sweeps) sweep(level, attacker, victim, damage);
    }

    /**
     * Every listed condition must hold, and the last needs the main-hand item to support Forge's
     * sword sweep action. The movement test compares the difference of two walk-distance fields
     * with the player's speed value.
     */
    private static boolean vanillaWouldSweep(ServerPlayer player) {
        if (player.m_36403_(0.5f) <= 0.9f) return false;
        if (player.m_20142_()) return false;
        if (!player.m_20096_()) return false;
        if (player.f_19789_ > 0.0f) return false;
        double moved = player.f_19787_ - player.f_19867_;
        if (moved >= player.m_6113_()) return false;
        return player.m_21205_().canPerformAction(ToolActions.SWORD_SWEEP);
    }

    /**
     * Splash damage is 1 plus the EnchantmentHelper factor times amount: factor 0 gives a flat
     * 1.0, and factor 0.5 with amount 10 gives 6.0. Each entity hit is knocked back along the
     * player's facing, and the number hit is returned. These hits use an ordinary player source,
     * so if they raise LivingHurtEvent they pass through onLivingHurtInner and become strikes too.
     */
    public static int sweep(ServerLevel level, ServerPlayer player, LivingEntity mainTarget, float amount) {
        float swept = 1.0f + EnchantmentHelper.m_44821_(player) * amount;
        AABB box = player.m_20191_().m_82377_(1.0, 0.25, 1.0);
        // Converts yaw from degrees to radians for the sine and cosine of the knockback direction.
        float yaw = player.m_146908_() * 3.1415927F / 180.0F;
        int hit = 0;
        for (LivingEntity other : level.m_45976_(LivingEntity.class, box)) {
            if (other == player || other == mainTarget || player.m_7307_(other)) continue;
            if (other instanceof ArmorStand stand && stand.m_31677_()) continue;
            other.m_147240_(0.4, Mth.m_14031_(yaw), -Mth.m_14089_(yaw));
            other.m_6469_(player.m_269291_().m_269075_(player), swept);
            hit++;
        }
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12317_, player.m_5720_(), 1.0f, 1.0f);
        player.m_36346_();
        return hit;
    }

    /**
     * Scales the attack attribute by 0.2 + 0.8*s², adds the enchantment bonus times s, multiplies
     * by 1.5 on a crit and floors the result at 1. Example: attribute 8 at s 1.0 gives 8, or 12 as
     * a crit; at s 0.5 it gives 8 * 0.4 = 3.2.
     */
    private static float attackDamage(ServerPlayer player, LivingEntity target) {
        float strength = player.m_36403_(0.5f);
        float amount = (float) player.m_21133_(Attributes.f_22281_) * (0.2F + strength * strength * 0.8F);
        amount += EnchantmentHelper.m_44833_(player.m_21205_(), target.m_6336_()) * strength;
        boolean crit = strength > 0.9F && player.f_19789_ > 0.0F && !player.m_20096_()
                && !player.m_6147_() && !player.m_20069_()
                && !player.m_21023_(MobEffects.f_19610_) && !player.m_20159_();
        if (crit) amount *= 1.5F;
        return Math.max(1.0F, amount);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        EventListenerGuard.run("Nightfall.onLivingHurt", () -> onLivingHurtInner(event));
    }

    private static void onLivingHurtInner(LivingHurtEvent event) {
        // Damage already carrying a nightfall type is left alone; without this check the hurt
        // raised inside strike would be canceled and replayed again and again.
        if (isNightfall(event.getSource())) return;
        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker)) return;
        LivingEntity victim = event.getEntity();
        if (victim == attacker) return;
        if (!holdsLongNight(attacker)) return;
        if (!(victim.m_9236_() instanceof ServerLevel level)) return;

        float amount = event.getAmount();
        // The original hurt is canceled and its amount, as seen at this priority, is dealt again
        // as a strike.
        event.setCanceled(true);
        strike(level, attacker, victim, amount);
    }

    /**
     * Returns true once the victim's health has moved. The victim is first tied to the attacker
     * and a field on it is zeroed before the hit. If normal damage changes nothing, health is
     * written as hpBefore minus amount, floored at 0, and afterKill runs; if even that leaves
     * health unchanged, the victim is reported as immune and false is returned.
     */
    public static boolean strike(ServerLevel level, ServerPlayer attacker, LivingEntity victim, float amount) {
        DamageSource source = source(level, attacker);
        float hpBefore = HealthProbe.mark(victim);
        victim.m_6598_(attacker);
        victim.m_6703_(attacker);
        victim.f_19802_ = 0;
        victim.m_6469_(source, amount);
        if (HealthProbe.verify(victim, hpBefore).changed()) return true;
        // Damage was absorbed: write the health directly
        victim.m_21153_(Math.max(0.0F, hpBefore - amount));
        if (HealthProbe.verify(victim, hpBefore).changed()) {
            afterKill(victim, source, attacker); return true;
        }
        HealthProbe.reportImmune(victim, "长夜", attacker);
        return false;
    }

    /**
     * Acts only when the direct write left health at 0 or below, re-applying the attacker links
     * and passing the nightfall source to the victim to finish the kill.
     */
    private static void afterKill(LivingEntity victim, DamageSource source, ServerPlayer attacker) {
        if (victim.m_21223_() > 0.0F) return;
        victim.m_6598_(attacker);
        victim.m_6703_(attacker);
        victim.m_6667_(source);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onHeal(LivingHealEvent event) {
        EventListenerGuard.run("Nightfall.onHeal", () -> onHealInner(event));
    }

    private static void onHealInner(LivingHealEvent event) {
        if (healLocked(event.getEntity())) event.setCanceled(true);
    }

    /**
     * Example: with a lock threshold of 3, a victim at 3 live stacks cannot heal until the stacks
     * expire. A threshold of 0 or less holds for every entity, since stacks never read below 0.
     */
    public static boolean healLocked(LivingEntity entity) {
        return stacks(entity) >= healLockStacks();
    }

    /**
     * LONG_NIGHT must be registered for either item to count; FIRST_LIGHT in either hand also
     * qualifies when it is registered.
     */
    public static boolean holdsLongNight(ServerPlayer player) {
        if (ModItems.LONG_NIGHT == null) return false;
        if (player.m_21205_().m_150930_(ModItems.LONG_NIGHT.get())
                || player.m_21206_().m_150930_(ModItems.LONG_NIGHT.get())) return true;
        return ModItems.FIRST_LIGHT != null
                && (player.m_21205_().m_150930_(ModItems.FIRST_LIGHT.get())
                    || player.m_21206_().m_150930_(ModItems.FIRST_LIGHT.get()));
    }
}
