/*
 * Defines a weapon that works only for players at or above REQUIRED_LEVEL. Each stack stores a
 * kill count in its custom data component, and that count drives every derived stat. On a hit,
 * hurtEnemy calls Executions.strike and, from power tier 1 on, Executions.cleaveAround, sized by
 * the stack's kills. Static helpers find a knife in the hands or inventory and read or change its
 * kills. Pure formulas turn kills into radii, tier and tier-scaled values, which the tooltip
 * shows.
 */
package cn.ixvemex.generated.mod1a6ab6ac.item;

import cn.ixvemex.generated.mod1a6ab6ac.ability.Executions;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public class RealKnifeItem extends Item {

    /**
     * Compared with the player's vanilla experience level in hurtEnemy and shown in the lock
     * tooltip line.
     */
    public static final int REQUIRED_LEVEL = 20;

    /** 基础横扫半径（格）。 */
    public static final int BASE_RADIUS = 3;

    /** 横扫半径上限。 */
    public static final int MAX_RADIUS = 8;

    /** Chibaku 基础半径（格）。 */
    public static final int CHIBAKU_BASE_RADIUS = 4;

    /** Chibaku 半径上限。 */
    public static final int CHIBAKU_MAX_RADIUS = 8;

    /** 赋能后的半径上限。 */
    public static final int EMPOWERED_MAX_RADIUS = 12;

    /** 每 25 杀提升一级技威。 */
    public static final int POWER_STEP = 25;

    /** 技威等级上限。 */
    public static final int MAX_POWER_TIER = 10;

    /**
     * The key for the kill count inside the stack's custom data tag.
     */
    private static final String TAG_KILLS = "rk_kills";

    /**
     * Stacks are capped at 1, and the item is epic and fire resistant. Attack speed gets -2.4
     * added only in the main hand.
     */
    public RealKnifeItem(Item.Properties properties) {
        super(properties.stacksTo(1).rarity(Rarity.EPIC).fireResistant()
                .attributes(ItemAttributeModifiers.builder()
                        .add(Attributes.ATTACK_SPEED, new AttributeModifier(
                                        ResourceLocation.fromNamespaceAndPath("mod_1a6ab6ac", "knife_attack_speed"),
                                        -2.4, AttributeModifier.Operation.ADD_VALUE),
                                EquipmentSlotGroup.MAINHAND)
                        .build()));
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (attacker instanceof Player player) {
            // Below the required level the player gets a locked message and the method returns
            // false before any strike or cleave.
            if (player.experienceLevel < REQUIRED_LEVEL) {
                player.displayClientMessage(Component.translatable("message.mod_1a6ab6ac.locked")
                        .withStyle(ChatFormatting.RED), true);
                return false;
            }
            Executions.strike(target, player, target.level().damageSources().playerAttack(player));
            // The cleave radius comes from this stack's kills. For example, 60 kills gives tier 2,
            // which gives 2.0.
            double cleave = cleaveRadius(getKills(stack));
            // cleaveRadius is 0 below 25 kills, so no cleave happens before tier 1.
            if (cleave > 0) {
                Executions.cleaveAround(target.level(), target, player, cleave);
            }
            return true;
        }
        // Attackers that are not players get no effect.
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                java.util.List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.mod_1a6ab6ac.lore")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.translatable("tooltip.mod_1a6ab6ac.lock", REQUIRED_LEVEL)
                .withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.mod_1a6ab6ac.endless")
                .withStyle(ChatFormatting.DARK_GRAY));
        // The kill count is read once and reused for the tier, slash radius and Chibaku radius
        // lines.
        int kills = getKills(stack);
        tooltip.add(Component.translatable("tooltip.mod_1a6ab6ac.kills", kills)
                .withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.mod_1a6ab6ac.power",
                        powerTier(kills), MAX_POWER_TIER)
                .withStyle(ChatFormatting.RED));
        tooltip.add(Component.translatable("tooltip.mod_1a6ab6ac.radius", slashRadius(kills))
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.translatable("tooltip.mod_1a6ab6ac.styles")
                .withStyle(ChatFormatting.YELLOW));
        tooltip.add(Component.translatable("tooltip.mod_1a6ab6ac.burst")
                .withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.mod_1a6ab6ac.gaster")
                .withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.mod_1a6ab6ac.chibaku_radius",
                        chibakuRadius(kills))
                .withStyle(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.translatable("tooltip.mod_1a6ab6ac.synergy")
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.translatable("tooltip.mod_1a6ab6ac.set_knife")
                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
    }

    /** 该实体是否主/副手握着本刀。 */
    public static boolean isHeld(LivingEntity entity) {
        // Both hands are checked, main hand first. Empty hands hold air, which fails the
        // instanceof test.
        return entity.getMainHandItem().getItem() instanceof RealKnifeItem
                || entity.getOffhandItem().getItem() instanceof RealKnifeItem;
    }

    /** 该玩家手上或背包任一格持有本刀。 */
    public static boolean isInInventory(Player player) {
        // findInInventory returns ItemStack.EMPTY when no knife is found, and that stack reports
        // isEmpty as true.
        return !findInInventory(player).isEmpty();
    }

    /** 手持优先、背包其次的一柄刀；本刀全无返回 ItemStack.EMPTY。 */
    public static ItemStack findInInventory(Player player) {
        // The search order is main hand, then offhand, then inventory slots from index 0 upward.
        // The first match wins, so with several knives, kills are read from the one found first.
        ItemStack main = player.getMainHandItem();
        if (main.getItem() instanceof RealKnifeItem) {
            return main;
        }
        ItemStack off = player.getOffhandItem();
        if (off.getItem() instanceof RealKnifeItem) {
            return off;
        }
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.getItem() instanceof RealKnifeItem) {
                // This is the stack held in the inventory, not a copy, so addKills on it changes
                // the carried knife.
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    /** 玩家所持刀的累计击杀数（手持优先、背包其次）。 */
    public static int killsOf(Player player) {
        // With no knife the empty stack has no custom data, so the result is 0.
        return getKills(findInInventory(player));
    }

    // ===== 击杀累计 =====

    /** 该刀累计击杀数。 */
    public static int getKills(ItemStack stack) {
        // copyTag works on a copy, so reading never changes the stack. A missing key reads as 0.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return tag.getInt(TAG_KILLS);
    }

    public static void addKills(ItemStack stack, int amount) {
        // The copy is edited and then written back with stack.set, because edits to the copy alone
        // would not reach the stack.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // The new total is clamped to 0 through 1,000,000. For example, 5 kills with amount -10
        // stores 0.
        tag.putInt(TAG_KILLS, Math.max(0, Math.min(1_000_000, tag.getInt(TAG_KILLS) + amount)));
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /** 横扫半径：基础 3，每 10 杀 +1，封顶 8。 */
    public static int slashRadius(int kills) {
        // For example, 47 kills gives 3 + 4 = 7. From 50 kills on, the result is capped at 8.
        return Math.min(MAX_RADIUS, BASE_RADIUS + kills / 10);
    }

    /** 赋能时横扫半径 ×1.5（向上取整），上限 12。 */
    public static int slashRadius(int kills, boolean empowered) {
        return boost(slashRadius(kills), empowered);
    }

    /** Chibaku 半径：基础 4，每 15 杀 +1，封顶 8。 */
    public static int chibakuRadius(int kills) {
        // For example, 30 kills gives 4 + 2 = 6. From 60 kills on, the result is capped at 8.
        return Math.min(CHIBAKU_MAX_RADIUS, CHIBAKU_BASE_RADIUS + kills / 15);
    }

    /** 赋能时 Chibaku 半径 ×1.5（向上取整），上限 12。 */
    public static int chibakuRadius(int kills, boolean empowered) {
        return boost(chibakuRadius(kills), empowered);
    }

    private static int boost(int radius, boolean empowered) {
        if (!empowered) {
            return radius;
        }
        // The radius is multiplied by 1.5 and rounded up. For example, 3 gives 5, 7 gives 11 (10.5
        // rounded up) and 8 gives 12. Both base caps are 8, so 12 is reached exactly at the cap.
        return Math.min(EMPOWERED_MAX_RADIUS, (int) Math.ceil(radius * 1.5));
    }

    // ===== 技威成长：每 25 杀一级，十级封顶 =====

    /** 当前技威等级（0 起，每 25 击杀一级，封顶 10）。 */
    public static int powerTier(int kills) {
        // Negative kills count as 0. For example, 260 kills gives 10, and 300 kills gives 12,
        // which is capped to 10.
        return Math.min(MAX_POWER_TIER, Math.max(0, kills) / POWER_STEP);
    }

    /** 命中时的劈砍波及半径（格）：0 级无，1 级起 1.5，每级 +0.5。 */
    public static double cleaveRadius(int kills) {
        int tier = powerTier(kills);
        // For example, tier 1 gives 1.5 and tier 10 gives 1.5 + 9 × 0.5 = 6.0.
        return tier == 0 ? 0.0 : 1.5 + (tier - 1) * 0.5;
    }

    /** 投掷速度加成：每级 +0.07。 */
    public static double throwSpeedBonus(int kills) {
        // At most 10 × 0.07 = 0.7.
        return powerTier(kills) * 0.07;
    }

    /** 标记持续时间：基础 1200，每级 +60。 */
    public static long markDuration(int kills) {
        // Ranges from 1200 at tier 0 to 1800 at tier 10.
        return 20L * 60 + powerTier(kills) * 60L;
    }

    /** 处决击杀时刻：基础 7，每 3 级 -1，最低 4。 */
    public static int executionKillTick(int kills) {
        // Integer division gives 7 at tiers 0–2, 6 at 3–5, 5 at 6–8 and 4 at 9–10, so the floor of
        // 4 is reached only at tier 9.
        return Math.max(4, 7 - powerTier(kills) / 3);
    }

    /** 吸附范围：基础 10，每级 +0.5。 */
    public static double absorbRadius(int kills) {
        // Ranges from 10.0 at tier 0 to 15.0 at tier 10.
        return 10.0 + powerTier(kills) * 0.5;
    }

    /** 吸附伤害：基础 2，每级 +0.5，封顶 7。 */
    public static float absorbDamage(int kills) {
        // Tier 10 gives exactly 2 + 5 = 7, and the tier never goes above 10, so the Math.min cap
        // never lowers the value.
        return Math.min(7.0f, 2.0f + powerTier(kills) * 0.5f);
    }
}
