/*
 * Helmet armor item that returns one fixed texture location for every stack, entity, slot and
 * layer. It adds a red translated tooltip line and accepts cobblestone, blackstone or stone for
 * repair on top of what the inherited check allows.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;

public final class BerserkerHelmetItem extends ArmorItem {
    public BerserkerHelmetItem(Holder<ArmorMaterial> material, Properties properties) {
        super(material, ArmorItem.Type.HELMET, properties);
    }

    public ResourceLocation getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, ArmorMaterial.Layer layer, boolean secondLayer) {
        return ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/berserker_helmet.png");
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The inherited call comes first, so the extra line is appended after the standard tooltip
        // lines.
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("item.netherarmy.berserker_helmet.tooltip.explosion_resistance").withStyle(ChatFormatting.RED));
    }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repairCandidate) {
        // Any of the three stones is accepted before the material's own check runs; the inherited
        // check decides only when none match.
        return repairCandidate.is(Items.COBBLESTONE)
                || repairCandidate.is(Items.BLACKSTONE)
                || repairCandidate.is(Items.STONE)
                || super.isValidRepairItem(stack, repairCandidate);
    }
}
