/*
 * Armour item that only fits the head, made in two variants by a constructor flag. The flag picks
 * one of two shared material holders and also picks the first tooltip key. crownMaterial builds
 * both materials with the same stats but a different layer name and equip sound. Enchanting and
 * repair are switched off by overrides, and isCrown lets other code recognise either variant by
 * item class.
 */
package cn.ixvemex.generated.touhoumaidbell;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;

/** 王冠装备：仅占头盔槽，分金冠与银冠两种（golden 标记）。 */
public class KingsCrownItem extends ArmorItem {

    /** 王冠材质：头盔护甲值 5、附魔能力 0、韧性 4、击退抗性 1.5，无修复材料。 */
    private static ArmorMaterial crownMaterial(String name, Holder<SoundEvent> equip) {
        // Only HELMET appears in the defense map, and the single layer is named by name in the
        // touhou_maid_bell namespace.
        return new ArmorMaterial(
                Map.of(ArmorItem.Type.HELMET, 5), 0, equip,
                KingsCrownItem::noRepair,
                List.of(new ArmorMaterial.Layer(
                        ResourceLocation.fromNamespaceAndPath("touhou_maid_bell", name))),
                4.0F, 1.5F);
    }

    /**
     * Passed as a method reference for the material's repair-ingredient supplier, so the material
     * names no repair material.
     */
    static Ingredient noRepair() {
        return Ingredient.EMPTY;
    }

    /**
     * Built once when the class loads and shared by every gold crown; Holder.direct wraps the
     * material without a registry entry.
     */
    public static final Holder<ArmorMaterial> GOLD_CROWN_MATERIAL =
            Holder.direct(crownMaterial("crown_gold", SoundEvents.ARMOR_EQUIP_GOLD));
    public static final Holder<ArmorMaterial> SILVER_CROWN_MATERIAL =
            Holder.direct(crownMaterial("crown_silver", SoundEvents.ARMOR_EQUIP_CHAIN));

    private final boolean golden;

    public KingsCrownItem(boolean golden, Item.Properties properties) {
        super(golden ? GOLD_CROWN_MATERIAL : SILVER_CROWN_MATERIAL, ArmorItem.Type.HELMET, properties);
        this.golden = golden;
    }

    public boolean isGolden() {
        return golden;
    }

    /**
     * Refused for every stack, which matches the material's enchantment value of 0.
     */
    @Override
    public boolean isEnchantable(ItemStack stack) {
        return false;
    }

    @Override
    public boolean isValidRepairItem(ItemStack toRepair, ItemStack repair) {
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable(golden
                        ? "item.touhou_maid_bell.gold_crown.desc" : "item.touhou_maid_bell.silver_crown.desc")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.touhou_maid_bell.crown.desc2").withStyle(ChatFormatting.GRAY));
    }

    /**
     * True for gold and silver alike, since both are KingsCrownItem.
     */
    public static boolean isCrown(ItemStack stack) {
        return stack.getItem() instanceof KingsCrownItem;
    }

    @Override
    public EquipmentSlot getEquipmentSlot() {
        return EquipmentSlot.HEAD;
    }
}
