/*
 * Applies Nether Crystal armor bonuses through NeoForge event handlers, keyed on which of the four
 * armor slots hold a NetherCrystalArmorItem. Each worn piece cuts a quarter off its own damage
 * categories. The chest also boosts healing and lengthens beneficial effects, and the legs shorten
 * harmful effects. Player and non-player tick handlers both call syncSetBonus, which counts the
 * worn pieces on the server and brings two max-health modifiers and four infinite, hidden effects
 * in line with that count. Because the set's own modifiers and effects can be recognised by id or
 * by shape, no per-entity state is kept between ticks.
 */
package cn.ixvemex.generated.netherarmy;

import cn.ixvemex.generated.netherarmy.mixin.MobEffectInstanceDurationAccess;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Nether Crystal piecewise set bonuses.
 * The attribute bonuses are transient and the infinite effects are hidden, so
 * they can be re-applied and removed without tracking state.
 */
public final class NetherCrystalSetBonusHandler {
    private NetherCrystalSetBonusHandler() {
    }

    /**
     * Every id made here uses the netherarmy namespace, so the modifier ids cannot clash with
     * vanilla ones.
     */
    private static ResourceLocation id(String name) {
        return ResourceLocation.fromNamespaceAndPath("netherarmy", name);
    }

    /**
     * Two separate ids let the tier-2 and tier-4 modifiers stack; each adds 10 max health, so four
     * pieces give +20 in total.
     */
    private static final ResourceLocation SET_MAX_HEALTH_TIER2 = id("nether_crystal_set_max_health_tier2");
    private static final ResourceLocation SET_MAX_HEALTH_TIER4 = id("nether_crystal_set_max_health_tier4");

    private static boolean isNetherCrystal(ItemStack stack) {
        return stack.getItem() instanceof NetherCrystalArmorItem;
    }

    /**
     * Only the four armor slots are checked, never the hands, so the result ranges from 0 to 4.
     */
    private static int equippedPieces(LivingEntity entity) {
        int count = 0;
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            if (isNetherCrystal(entity.getItemBySlot(slot))) {
                count++;
            }
        }
        return count;
    }

    private static boolean wearing(LivingEntity entity, EquipmentSlot slot) {
        return isNetherCrystal(entity.getItemBySlot(slot));
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        DamageSource source = event.getSource();
        float amount = event.getAmount();
        // The reductions below compound: a source that falls in two slots' categories with both
        // pieces worn is multiplied twice, so 10 damage becomes 7.5 and then 5.625.
        boolean applied = false;
        if (wearing(entity, EquipmentSlot.HEAD) && (source.is(DamageTypeTags.IS_DROWNING)
                || source.is(DamageTypes.IN_WALL) || source.is(DamageTypeTags.IS_PROJECTILE))) {
            amount *= 0.75F;
            applied = true;
        }
        if (wearing(entity, EquipmentSlot.CHEST) && (isMeleeAttack(source)
                || source.is(DamageTypeTags.IS_EXPLOSION) || source.is(DamageTypes.MAGIC) || source.is(DamageTypes.INDIRECT_MAGIC))) {
            amount *= 0.75F;
            applied = true;
        }
        if (wearing(entity, EquipmentSlot.LEGS) && (source.is(DamageTypeTags.IS_FIRE)
                || source.is(DamageTypes.STARVE) || source.is(DamageTypeTags.IS_FREEZING))) {
            amount *= 0.75F;
            applied = true;
        }
        if (wearing(entity, EquipmentSlot.FEET) && (source.is(DamageTypeTags.IS_FALL)
                || source.is(DamageTypes.FLY_INTO_WALL))) {
            amount *= 0.75F;
            applied = true;
        }
        // The amount is written back only when at least one reduction matched, so damage the armor
        // does not affect passes through without being clamped.
        if (applied) {
            event.setAmount(DamageGuard.clamp(amount));
        }
    }

    /**
     * A hit counts as melee when it is not tagged as a projectile and its direct entity is living,
     * so an arrow shot by a skeleton is handled by the helmet's projectile case and not by the
     * chestplate.
     */
    private static boolean isMeleeAttack(DamageSource source) {
        if (source.is(DamageTypeTags.IS_PROJECTILE)) {
            return false;
        }
        Entity direct = source.getDirectEntity();
        return direct instanceof LivingEntity;
    }

    @SubscribeEvent
    public static void onLivingHeal(LivingHealEvent event) {
        if (wearing(event.getEntity(), EquipmentSlot.CHEST)) {
            // Healing is scaled by 1.25, so 4 health becomes 5.
            event.setAmount(event.getAmount() * 1.25F);
        }
    }

    @SubscribeEvent
    public static void onEffectApplicable(MobEffectEvent.Applicable event) {
        LivingEntity entity = event.getEntity();
        // Durations are changed only on the server side.
        if (entity.level().isClientSide()) {
            return;
        }
        MobEffectInstance instance = event.getEffectInstance();
        int duration = instance.getDuration();
        // Non-positive durations are skipped, so infinite (-1) effects, including the set's own
        // hidden ones, are never rescaled.
        if (duration <= 0) {
            return;
        }
        MobEffectCategory category = instance.getEffect().value().getCategory();
        // The instance is cast to the mixin accessor so its duration can be rewritten in place
        // before the effect is applied.
        MobEffectInstanceDurationAccess access = (MobEffectInstanceDurationAccess) instance;
        if (category == MobEffectCategory.BENEFICIAL && wearing(entity, EquipmentSlot.CHEST)) {
            // Integer division truncates: 200 ticks become 250, and a 3-tick effect stays 3;
            // Math.max keeps at least 1.
            access.netherarmy$setDuration(Math.max(1, duration * 5 / 4));
        } else if (category == MobEffectCategory.HARMFUL && wearing(entity, EquipmentSlot.LEGS)) {
            // 200 ticks become 150; a 1-tick effect gives 0 and is raised back to 1. Neutral
            // effects, and beneficial ones when no chest piece is worn, are left unchanged.
            access.netherarmy$setDuration(Math.max(1, duration * 3 / 4));
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        syncSetBonus(event.getEntity());
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // Players return early here because onPlayerTick already syncs them, which avoids two
        // syncs per tick.
        if (!(event.getEntity() instanceof LivingEntity entity) || entity instanceof Player) {
            return;
        }
        syncSetBonus(entity);
    }

    private static void syncSetBonus(LivingEntity entity) {
        if (entity.level().isClientSide()) {
            return;
        }
        int pieces = equippedPieces(entity);
        // With fewer than two pieces and nothing left over there is nothing to add or remove. Once
        // pieces drop below two, carriesSetBonus stays true until one more pass strips the
        // leftovers.
        if (pieces < 2 && !carriesSetBonus(entity)) {
            return;
        }
        syncMaxHealthModifier(entity, SET_MAX_HEALTH_TIER2, pieces >= 2);
        syncMaxHealthModifier(entity, SET_MAX_HEALTH_TIER4, pieces >= 4);
        // Strength gets amplifier 0 at two or three pieces and 1 at four; resistance, speed and
        // haste start only at three pieces.
        syncSetEffect(entity, MobEffects.DAMAGE_BOOST, tierAmplifier(pieces, 2, 4));
        Integer lateTierAmp = tierAmplifier(pieces, 3, 4);
        syncSetEffect(entity, MobEffects.DAMAGE_RESISTANCE, lateTierAmp);
        syncSetEffect(entity, MobEffects.MOVEMENT_SPEED, lateTierAmp);
        if (entity instanceof Player) {
            // Haste is player-only, so equipped mobs never receive it.
            syncSetEffect(entity, MobEffects.DIG_SPEED, lateTierAmp);
        }
    }

    /**
     * Returns the amplifier for the piece count, or null for "no effect", which makes
     * syncSetEffect remove the set's instance.
     */
    private static Integer tierAmplifier(int pieces, int tier1Pieces, int tier2Pieces) {
        if (pieces >= tier2Pieces) {
            return 1;
        }
        if (pieces >= tier1Pieces) {
            return 0;
        }
        return null;
    }

    /**
     * Detects any set bonus still present by modifier id or by the hidden infinite effect shape,
     * so cleanup happens after armor is taken off.
     */
    private static boolean carriesSetBonus(LivingEntity entity) {
        AttributeInstance maxHealth = entity.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null && (maxHealth.getModifier(SET_MAX_HEALTH_TIER2) != null
                || maxHealth.getModifier(SET_MAX_HEALTH_TIER4) != null)) {
            return true;
        }
        // With no active effects, the four lookups below would all be null, so this returns early.
        if (entity.getActiveEffects().isEmpty()) {
            return false;
        }
        return isSetBonusEffect(entity.getEffect(MobEffects.DAMAGE_BOOST))
                || isSetBonusEffect(entity.getEffect(MobEffects.DAMAGE_RESISTANCE))
                || isSetBonusEffect(entity.getEffect(MobEffects.MOVEMENT_SPEED))
                || isSetBonusEffect(entity.getEffect(MobEffects.DIG_SPEED));
    }

    /**
     * Adds or removes one modifier so that whether it is present matches wanted; when both already
     * agree, nothing happens.
     */
    private static void syncMaxHealthModifier(LivingEntity entity, ResourceLocation modifierId, boolean wanted) {
        AttributeInstance instance = entity.getAttribute(Attributes.MAX_HEALTH);
        if (instance == null) {
            return;
        }
        boolean present = instance.getModifier(modifierId) != null;
        if (wanted && !present) {
            // Health and max are read before the modifier is added. An entity that was at full
            // health is raised to the new max, so 20/20 becomes 30/30, while 15/20 stays at 15 out
            // of 30.
            float healthBefore = entity.getHealth();
            float maxBefore = entity.getMaxHealth();
            instance.addTransientModifier(new AttributeModifier(modifierId, 10.0D, AttributeModifier.Operation.ADD_VALUE));
            if (entity.isAlive() && healthBefore >= maxBefore) {
                entity.setHealth(entity.getMaxHealth());
            }
        } else if (!wanted && present) {
            instance.removeModifier(modifierId);
            // After removal, health above the lowered max is cut down to it, for example 30
            // becomes 20.
            if (entity.getHealth() > entity.getMaxHealth()) {
                entity.setHealth(entity.getMaxHealth());
            }
        }
    }

    /**
     * Only infinite, invisible instances count as set-owned, and that is the exact shape
     * syncSetEffect creates.
     */
    private static boolean isSetBonusEffect(MobEffectInstance instance) {
        return instance != null && instance.getDuration() == -1 && !instance.isVisible();
    }

    private static void syncSetEffect(LivingEntity entity, Holder<MobEffect> effect, Integer desiredAmp) {
        MobEffectInstance current = entity.getEffect(effect);
        if (current != null && !isSetBonusEffect(current)) {
            return; // Another source owns this effect; never overwrite or strip it.
        }
        if (desiredAmp == null) {
            if (current != null) {
                entity.removeEffect(effect);
            }
            return;
        }
        // An unchanged amplifier returns early, so the effect is not re-added on every tick.
        if (current != null && current.getAmplifier() == desiredAmp) {
            return;
        }
        // The old instance is removed first so the new one replaces it outright; this also lets
        // the amplifier drop from 1 to 0 when the fourth piece comes off.
        if (current != null) {
            entity.removeEffect(effect);
        }
        // Duration -1 with ambient and visible both false creates the infinite, particle-free
        // instance that isSetBonusEffect recognises.
        entity.addEffect(new MobEffectInstance(effect, -1, desiredAmp, false, false));
    }
}
