/*
 * Defines a nearly defenceless helmet that, while worn on the head, stops the wearer's food level
 * from falling and grants buffs in the dark. A per-player snapshot map links two hooks: beginTick
 * records the food level at the start of a tick, and tick, at its end, restores it if it fell,
 * then applies effects when raw brightness is below 10. Both hooks run only on the server. A
 * separate helper tests for strong block light in the 3x3x3 blocks around an entity.
 */
package cn.ixvemex.generated.machinerylegend.item;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.LightLayer;

/**
 * 幽灵头盔。戴在头上时被动生效：
 * <ul>
 *   <li>暗处（服务端{@code level.getRawBrightness} &lt; 10）：
 *       抗性提升I + 力量提升I + 速度提升I 各 10 秒、夜视 15 秒，每tick刷新。</li>
 *   <li>挤饱食: tick开始记录饱食度，tick结束时若饱食度下降则恢复为记录值。</li>
 * </ul>
 */
public final class GhostHelmetItem extends ArmorItem {

    /**
     * A direct holder, so the material is built once here and never registered.
     */
    private static final Holder<ArmorMaterial> MATERIAL = Holder.direct(createMaterial());

    public GhostHelmetItem(Properties properties) {
        // Durability 800 is set on the properties passed to ArmorItem.
        super(MATERIAL, Type.HELMET, properties.durability(800));
    }

    private static ArmorMaterial createMaterial() {
        // Every armor type starts at 0 defense so the map has no gaps; only the helmet gets 1.
        EnumMap<Type, Integer> defense = new EnumMap<>(Type.class);
        for (Type type : Type.values()) {
            defense.put(type, 0);
        }
        defense.put(Type.HELMET, 1);
        // Enchantability 15, leather equip sound, no repair ingredient, one texture layer, zero
        // toughness and zero knockback resistance.
        return new ArmorMaterial(defense, 15, SoundEvents.ARMOR_EQUIP_LEATHER, () -> Ingredient.EMPTY,
                List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("machinery_legend", "ghost_helmet"))), 0.0F, 0.0F);
    }

    public static boolean isWorn(Player player) {
        return player.getItemBySlot(EquipmentSlot.HEAD).is(GeneratedMod.GHOST_HELMET.get());
    }

    // ===== 挤饱食 =====

    /** 戴着头盔时tick开始的饱食度（每玩家），用于tick结束时恢复。 */
    private static final Map<UUID, Integer> FOOD_SNAPSHOT = new ConcurrentHashMap<>();

    /** tick开始：戴着时记录当前饱食度。 */
    public static void beginTick(Player player) {
        if (player.level().isClientSide()) {
            return;
        }
        if (isWorn(player)) {
            FOOD_SNAPSHOT.put(player.getUUID(), player.getFoodData().getFoodLevel());
        } else {
            // Removing the entry when the helmet is off leaves no old value around for a later
            // tick.
            FOOD_SNAPSHOT.remove(player.getUUID());
        }
    }

    /** tick结束：暗处buff + 挤饱食恢复。 */
    public static void tick(Player player) {
        if (player.level().isClientSide()) {
            return;
        }
        if (!isWorn(player)) {
            return;
        }
        // 挤饱食：饱食度低于tick开始记录的值时恢复，饱食度不会下降
        Integer snapshot = FOOD_SNAPSHOT.remove(player.getUUID());
        FoodData food = player.getFoodData();
        // Only a drop is undone, e.g. snapshot 18 and level 17 sets it back to 18; gains from
        // eating stay.
        if (snapshot != null && food.getFoodLevel() < snapshot) {
            food.setFoodLevel(snapshot);
        }
        // 暗处 buff：服务端原始亮度低于 10 时生效
        int brightness = player.level().getRawBrightness(player.blockPosition(), player.level().getSkyDarken());
        if (brightness >= 10) {
            return;
        }
        // The effects are ambient with hidden particles and a visible icon; they are reapplied
        // every tick, so they stay near full length while the wearer is in the dark.
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, 0, true, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 200, 0, true, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 200, 0, true, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 300, 0, true, false, true));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        if (flag.hasShiftDown()) {
            tooltip.add(Component.translatable("tooltip.machinery_legend.ghost_helmet_dark_title").withStyle(ChatFormatting.GOLD));
            tooltip.add(Component.translatable("tooltip.machinery_legend.ghost_helmet_dark_detail").withStyle(ChatFormatting.YELLOW));
            tooltip.add(Component.translatable("tooltip.machinery_legend.ghost_helmet_hunger_title").withStyle(ChatFormatting.GOLD));
            tooltip.add(Component.translatable("tooltip.machinery_legend.ghost_helmet_hunger_detail").withStyle(ChatFormatting.YELLOW));
            tooltip.add(Component.translatable("tooltip.machinery_legend.ghost_helmet_eat_title").withStyle(ChatFormatting.GOLD));
            tooltip.add(Component.translatable("tooltip.machinery_legend.ghost_helmet_eat_detail").withStyle(ChatFormatting.YELLOW));
        } else {
            tooltip.add(Component.translatable("tooltip.machinery_legend.ghost_helmet_shift").withStyle(ChatFormatting.GRAY));
        }
    }

    /** 检查实体周围 3x3x3 范围内的方块光是否达到随难度变化的阈值；不看天空光。 */
    public static boolean hasNearbyStrongBlockLight(Entity entity) {
        // Easy needs 8, hard needs 13, and normal and peaceful need 11.
        int threshold = switch (entity.level().getDifficulty()) {
            case EASY -> 8;
            case HARD -> 13;
            default -> 11;
        };
        BlockPos center = entity.blockPosition();
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    // Returns at the first of the 27 positions that is at or above the threshold.
                    if (entity.level().getBrightness(LightLayer.BLOCK, center.offset(x, y, z)) >= threshold) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
