/*
 * Derives skill damage bonuses from the player's attack-damage attribute, leaving out what the
 * main-hand and off-hand items contribute. netSums totals every modifier on that attribute by
 * operation, subtracts the totals from the two held stacks, and stores the result in static fields
 * keyed by player and tick. flatBonus and percentageMultiplier both read that cached result, so
 * within one tick a call to either costs one computation at most. dragonAbilityMultiplier works on
 * its own: it reads a separate registry attribute, whose holder is looked up on first use and kept
 * in a static field that every caller shares.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/**
 * 技能伤害加成：从玩家攻击力属性上的修饰符（扣除手持物品自带的那部分）算出 flat 与百分比加成，
 * 另读 {@code dragonsurvival:dragon_ability_damage} 属性作为独立的能力伤害乘数。
 */
public final class SkillDamageBonus {

    /** flat 加成的系数。 */
    private static final float ATTACK_COEFFICIENT = 1.0F;

    /**
     * Only static members; the class is never instantiated.
     */
    private SkillDamageBonus() {
    }

    /** {@code dragon_ability_damage} 属性的 id。 */
    private static final ResourceLocation DRAGON_ABILITY_DAMAGE =
            ResourceLocation.fromNamespaceAndPath("dragonsurvival", "dragon_ability_damage");

    /** 首次查询注册表后缓存的结果（可能为空）。 */
    private static Optional<Holder.Reference<Attribute>> dragonAbilityDamage;

    // 每玩家每 tick 只算一次 netSums。
    private static Player cachedPlayer;
    /**
     * The cache holds one entry keyed by player identity and tickCount, so calls that alternate
     * between two players recompute every time.
     */
    private static int cachedTick = -1;
    private static Sums cachedNet = Sums.ZERO;

    /**
     * 攻击力属性上全部修饰符减去手持物品自带修饰符后的净和（add / mulBase / mulTotal）。
     * 无攻击力属性时全零。
     */
    private static Sums netSums(Player player) {
        int tick = player.tickCount;
        if (player == cachedPlayer && tick == cachedTick) {
            return cachedNet;
        }

        AttributeInstance instance = attackDamage(player);
        // Example: the attribute carries ADD_VALUE modifiers totalling 12 and the held sword
        // contributes +6, so the net add is 6. With no attack attribute every sum is zero.
        Sums net = instance == null ? Sums.ZERO : Sums.of(instance).minus(Sums.ofHeld(player));

        cachedPlayer = player;
        cachedTick = tick;
        cachedNet = net;
        return net;
    }

    /** 净 {@code ADD_VALUE} 加成。≤ 0 返回 0。 */
    public static float flatBonus(Player player) {
        double flat = netSums(player).add();
        // The negated comparison returns 0 for zero, for negative values (held items contributing
        // more than the attribute lists) and for NaN.
        if (!(flat > 0.0D)) {
            return 0.0F;
        }

        // NaN 已被 > 守卫挡住，只需防 +∞；截到 1e30F。
        return Math.min((float) (flat * ATTACK_COEFFICIENT), 1.0E30F);
    }

    /**
     * 百分比放大倍率 {@code (1+Σbase) × (1+Σtotal)}；非正时返回 1，上限经
     * {@link EschatonBalance#clampMultiplier}。
     */
    public static float percentageMultiplier(Player player) {
        Sums net = netSums(player);

        // Example: mulBase 0.5 and mulTotal 0.2 give 1.5 × 1.2 = 1.8. If mulBase is −1.2 and
        // mulTotal is 0, the product is −0.2 and the method returns 1.
        double combined = (1.0D + net.mulBase()) * (1.0D + net.mulTotal());
        if (!(combined > 0.0D)) {
            return 1.0F;
        }

        // The value is capped at 1e6 before the float cast so the cast stays finite;
        // clampMultiplier then applies its own limit.
        return EschatonBalance.clampMultiplier((float) Math.min(combined, 1.0E6D));
    }

    /**
     * 能力伤害的独立乘数：{@code dragon_ability_damage} 属性的当前值。
     * 玩家为空、属性不存在或值非正时返回 1；上限经 {@link EschatonBalance#clampMultiplier}。
     */
    public static float dragonAbilityMultiplier(Player player) {
        if (player == null) {
            return 1.0F;
        }

        Holder.Reference<Attribute> attr = dragonAbilityDamage();
        if (attr == null) {
            return 1.0F;
        }

        // The value comes from the attribute holder's current value on this player, with all of
        // its modifiers applied.
        double scale = player.getAttributeValue(attr);
        if (!(scale > 0.0D)) {
            return 1.0F;
        }

        return EschatonBalance.clampMultiplier((float) Math.min(scale, 1.0E6D));
    }

    /** {@code dragon_ability_damage} 的注册表引用，首次调用时查询并缓存；未注册时返回 null。 */
    static Holder.Reference<Attribute> dragonAbilityDamage() {
        // A null field means the registry has not been asked yet. An empty Optional is cached too,
        // so a missing registration is looked up only once.
        if (dragonAbilityDamage == null) {
            dragonAbilityDamage = BuiltInRegistries.ATTRIBUTE.getHolder(DRAGON_ABILITY_DAMAGE);
        }
        return dragonAbilityDamage.orElse(null);
    }

    private static AttributeInstance attackDamage(Player player) {
        return player == null ? null : player.getAttribute(Attributes.ATTACK_DAMAGE);
    }

    /** 攻击力修饰符按操作类型的三份求和。 */
    private record Sums(double add, double mulBase, double mulTotal) {
        static final Sums ZERO = new Sums(0.0D, 0.0D, 0.0D);

        /**
         * Raw amounts are added into the bucket for their operation; no multiplication happens
         * here.
         */
        static Sums of(AttributeInstance instance) {
            double add = 0.0D;
            double mulBase = 0.0D;
            double mulTotal = 0.0D;

            for (AttributeModifier modifier : instance.getModifiers()) {
                switch (modifier.operation()) {
                    case ADD_VALUE -> add += modifier.amount();
                    case ADD_MULTIPLIED_BASE -> mulBase += modifier.amount();
                    case ADD_MULTIPLIED_TOTAL -> mulTotal += modifier.amount();
                }
            }

            return new Sums(add, mulBase, mulTotal);
        }

        /** 主手与副手物品自带的攻击力修饰符之和。 */
        static Sums ofHeld(Player player) {
            // An empty hand contributes ZERO through ofStack.
            return ofStack(player.getMainHandItem()).plus(ofStack(player.getOffhandItem()));
        }

        private static Sums ofStack(ItemStack stack) {
            if (stack.isEmpty()) {
                return ZERO;
            }

            double add = 0.0D;
            double mulBase = 0.0D;
            double mulTotal = 0.0D;

            // Entries match on the attribute alone, whatever equipment slot they name.
            for (ItemAttributeModifiers.Entry entry : stack.getAttributeModifiers().modifiers()) {
                // 只算攻击力修饰符。
                if (!entry.attribute().equals(Attributes.ATTACK_DAMAGE)) {
                    continue;
                }

                switch (entry.modifier().operation()) {
                    case ADD_VALUE -> add += entry.modifier().amount();
                    case ADD_MULTIPLIED_BASE -> mulBase += entry.modifier().amount();
                    case ADD_MULTIPLIED_TOTAL -> mulTotal += entry.modifier().amount();
                }
            }

            return new Sums(add, mulBase, mulTotal);
        }

        Sums plus(Sums other) {
            return new Sums(add + other.add, mulBase + other.mulBase, mulTotal + other.mulTotal);
        }

        /**
         * Subtraction is component-wise; results can be negative, and the callers handle that.
         */
        Sums minus(Sums other) {
            return new Sums(add - other.add, mulBase - other.mulBase, mulTotal - other.mulTotal);
        }
    }
}
