/*
 * Applies Soul Burn to entities and tags arrows as soul or soul flame arrows, keeping this state
 * in persistent data and data attachments. applySoulBurn converts seconds into effect ticks scaled
 * by the entity's burning-time attribute. It then either clears a game-time deadline or sets one
 * that marks the burn as without invulnerability. isSoulBurnWithoutInvulnerability reads that
 * deadline and deletes it once it is stale. Damage sources come from this mod's damage types and
 * fall back to vanilla fire damage when a type is not registered.
 */
package cn.ixvemex.generated.machinerylegend.effect;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;

/**
 * Shared rules for Soul Burn sources. The damage ticks are dealt by {@link SoulBurnEffect}.
 */
public final class SoulBurnLogic {
    /**
     * In seconds; at 20 ticks per second, 8 s is 160 base ticks before burning-time scaling.
     */
    public static final float FIRE_CONTACT_SECONDS = 8.0F;
    public static final float ARROW_HIT_SECONDS = 5.0F;
    public static final ResourceKey<DamageType> SOUL_BURN_DAMAGE = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("machinery_legend", "soul_burn"));
    public static final ResourceKey<DamageType> SOUL_FLAME_ARROW_BURN_DAMAGE = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("machinery_legend", "soul_flame_arrow_burn"));
    public static final ResourceKey<Enchantment> SOUL_FLAME_ARROW_ENCHANTMENT = ResourceKey.create(
            Registries.ENCHANTMENT,
            ResourceLocation.fromNamespaceAndPath("machinery_legend", "soul_flame_arrow"));
    private static final String SOUL_ARROW_KEY = "machinery_legend_soul_arrow";
    private static final String SOUL_FLAME_ARROW_KEY = "machinery_legend_soul_flame_arrow";
    private static final String NO_INVULNERABILITY_UNTIL_KEY = "machinery_legend_soul_burn_no_invulnerability_until";

    private SoulBurnLogic() {
    }

    public static void applySoulBurn(LivingEntity entity, float seconds) {
        applySoulBurn(entity, seconds, false);
    }

    /** Marks the burn so its ticks deal soul flame arrow damage until it runs out. */
    public static void applySoulBurnWithoutInvulnerability(LivingEntity entity, float seconds) {
        applySoulBurn(entity, seconds, true);
    }

    private static void applySoulBurn(LivingEntity entity, float seconds, boolean withoutInvulnerability) {
        // Fire-immune entities and client-side calls get no effect, and any existing deadline
        // stays untouched.
        if (entity.fireImmune()) {
            return;
        }

        if (entity.level().isClientSide()) {
            return;
        }

        int duration = burningTicks(entity, seconds);
        // A scaled length of zero adds nothing, for example 0.04 s, which gives 0 base ticks, or a
        // burning-time attribute of 0.
        if (duration <= 0) {
            return;
        }

        entity.addEffect(new MobEffectInstance(GeneratedMod.SOUL_BURN, duration, 0, false, false, true));
        var data = entity.getPersistentData();
        if (!withoutInvulnerability) {
            // A normal burn clears any earlier deadline, so later ticks switch back to the plain
            // soul burn damage type.
            data.remove(NO_INVULNERABILITY_UNTIL_KEY);
            return;
        }

        MobEffectInstance effect = entity.getEffect(GeneratedMod.SOUL_BURN);
        // Uses the effect actually present after addEffect, which may differ from the requested
        // length if a burn was already running; the requested duration is used only if no effect
        // is found.
        int liveDuration = effect != null ? effect.getDuration() : duration;
        // The deadline is one tick past the burn's end: at game time 1000 with 100 ticks left, the
        // stored value is 1101.
        data.putLong(NO_INVULNERABILITY_UNTIL_KEY, entity.level().getGameTime() + liveDuration + 1L);
    }

    public static boolean isSoulBurnWithoutInvulnerability(LivingEntity entity) {
        var data = entity.getPersistentData();
        if (!data.contains(NO_INVULNERABILITY_UNTIL_KEY)) {
            return false;
        }
        // The marker lapses once game time passes the deadline or the effect is gone, and the
        // stale key is then deleted so later checks return false straight away.
        if (entity.level().getGameTime() > data.getLong(NO_INVULNERABILITY_UNTIL_KEY)
                || !entity.hasEffect(GeneratedMod.SOUL_BURN)) {
            data.remove(NO_INVULNERABILITY_UNTIL_KEY);
            return false;
        }
        return true;
    }

    public static boolean isSoulBurning(LivingEntity entity) {
        return entity.getData(GeneratedMod.SOUL_BURN_FLAG) || entity.hasEffect(GeneratedMod.SOUL_BURN);
    }

    private static int burningTicks(LivingEntity entity, float seconds) {
        // Truncates to whole ticks first, then rounds the scaled value up. For example, 8 s with
        // an attribute of 0.75 gives 160 then 120 ticks, and 0.5 s at 1.5 gives 10 then 15.
        int baseTicks = Mth.floor(seconds * 20F);
        return Mth.ceil(baseTicks * entity.getAttributeValue(Attributes.BURNING_TIME));
    }

    public static DamageSource soulBurnDamage(Level level) {
        Holder<DamageType> type = level.registryAccess()
                .lookupOrThrow(Registries.DAMAGE_TYPE)
                .get(SOUL_BURN_DAMAGE)
                .orElse(null);
        // Falls back to vanilla on-fire damage when the soul burn type is missing from the
        // registry.
        return type != null ? new DamageSource(type) : level.damageSources().onFire();
    }

    public static DamageSource soulFlameArrowDamage(Level level) {
        var damageTypes = level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE);
        Holder<DamageType> holder = damageTypes.get(SOUL_FLAME_ARROW_BURN_DAMAGE).orElse(null);
        // Falls back through soulBurnDamage, so a registry missing both types ends at on-fire
        // damage.
        return holder != null
                ? new DamageSource(holder)
                : soulBurnDamage(level);
    }

    public static void turnIntoSoulArrow(AbstractArrow arrow) {
        // Fire already on the arrow is cleared; the persistent tag is set on either side, but the
        // attachment only on the server.
        arrow.clearFire();
        arrow.getPersistentData().putBoolean(SOUL_ARROW_KEY, true);
        if (!arrow.level().isClientSide()) {
            arrow.setData(GeneratedMod.SOUL_FLAME_ARROW_FLAG, true);
        }
    }

    public static void markSoulFlameArrow(AbstractArrow arrow) {
        turnIntoSoulArrow(arrow);
        // A soul flame arrow is always a soul arrow as well, because turnIntoSoulArrow runs first.
        arrow.getPersistentData().putBoolean(SOUL_FLAME_ARROW_KEY, true);
    }

    public static boolean isSoulArrow(AbstractArrow arrow) {
        return arrow.getPersistentData().getBoolean(SOUL_ARROW_KEY)
                || arrow.getData(GeneratedMod.SOUL_FLAME_ARROW_FLAG);
    }

    public static boolean isSoulFlameArrow(AbstractArrow arrow) {
        return isSoulArrow(arrow)
                && arrow.getPersistentData().getBoolean(SOUL_FLAME_ARROW_KEY);
    }

    public static boolean hasSoulFlameArrow(ItemStack bow, Level level) {
        if (bow == null || bow.isEmpty()) {
            return false;
        }
        Holder<Enchantment> holder = level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .get(SOUL_FLAME_ARROW_ENCHANTMENT)
                .orElse(null);
        // A null or empty stack, or an enchantment missing from the registry, all count as no
        // enchantment.
        return holder != null && EnchantmentHelper.getItemEnchantmentLevel(holder, bow) > 0;
    }
}
