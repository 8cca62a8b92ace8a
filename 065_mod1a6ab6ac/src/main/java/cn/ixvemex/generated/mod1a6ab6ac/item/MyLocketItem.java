/*
 * Defines a one-piece chestplate built on its own armor material, which gives ARMOR_VALUE armor in
 * the chest slot. The material has no repair ingredient, uses the gold equip sound and points at a
 * single texture layer. The static isWorn test lets other code check the chest slot for this item.
 * The tooltip is a fixed list of translated lines.
 */
package cn.ixvemex.generated.mod1a6ab6ac.item;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * 吊坠胸甲：单件胸甲，使用专属材质，护甲值 {@link #ARMOR_VALUE}。
 */
public class MyLocketItem extends ArmorItem {
    public static final float DAMAGE_KEEP = 0.05f;
    public static final int ARMOR_VALUE = 5000;
    public static final double KNIFE_BOOST = 1.5;

    /** 专属材质：胸甲护甲点数即 {@link #ARMOR_VALUE}，无修复材料。 */
    private static final Holder<ArmorMaterial> MATERIAL = Holder.direct(new ArmorMaterial(
            Map.of(ArmorItem.Type.CHESTPLATE, ARMOR_VALUE),
            0,
            SoundEvents.ARMOR_EQUIP_GOLD,
            () -> Ingredient.EMPTY,
            List.of(new ArmorMaterial.Layer(
                    ResourceLocation.fromNamespaceAndPath("mod_1a6ab6ac", "my_locket"))),
            20.0f,
            0.2f));

    /**
     * The material is wrapped with Holder.direct, so it is used directly instead of through a
     * registry entry. Stacks are capped at 1, rarity is epic and the item is fire resistant.
     */
    public MyLocketItem() {
        super(MATERIAL, ArmorItem.Type.CHESTPLATE,
                new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());
    }

    /** 该实体是否在胸甲栏戴着本胸甲。 */
    public static boolean isWorn(LivingEntity entity) {
        // Only the chest slot is checked, so the item held in a hand or carried in the inventory
        // does not count.
        ItemStack chest = entity.getItemBySlot(EquipmentSlot.CHEST);
        // An empty chest slot returns the empty stack, whose item is air and not this class, so
        // the result is false with no null check needed.
        return chest.getItem() instanceof MyLocketItem;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        // The order of the add calls is the order of the tooltip lines. Every line except the last
        // shares this key prefix.
        String p = "tooltip.mod_1a6ab6ac.";
        tooltip.add(Component.translatable(p + "locket_lore")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.translatable(p + "locket_shield")
                .withStyle(ChatFormatting.GREEN));
        tooltip.add(Component.translatable(p + "locket_boost")
                .withStyle(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.translatable(p + "locket_endless")
                .withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable(p + "set_locket")
                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
        // The last line uses the message namespace rather than the tooltip namespace, so it reads
        // a key that is also shown as a status message.
        tooltip.add(Component.translatable("message.mod_1a6ab6ac.need_slaughter")
                .withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
    }
}
