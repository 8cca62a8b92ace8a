package cn.ixvemex.generated.netherarmy;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * One of the nether-crystal armor pieces.
 *
 * <p>Per-piece ability tooltips come from the {@code <prefix>.ability.N}
 * keys, rendered in red, followed by the shared set-bonus lines in purple.
 * The constructor takes the per-piece prefix so all pieces share one class.
 */
public final class NetherCrystalArmorItem extends ArmorItem {

    /**
     * All pieces and both armor layers share this one texture.
     */
    private static final ResourceLocation ARMOR_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("netherarmy",
                    "textures/models/armor/nether_crystal_suits.png");

    private final String tooltipKeyPrefix;

    public NetherCrystalArmorItem(Holder<ArmorMaterial> material,
                                   ArmorItem.Type type,
                                   String tooltipKeyPrefix,
                                   Properties properties) {
        super(material, type, properties);
        this.tooltipKeyPrefix = tooltipKeyPrefix;
    }

    /** The piece is not hurt by explosion damage sources. */
    @Override
    public boolean canBeHurtBy(ItemStack stack, DamageSource source) {
        // Explosion damage never wears the piece; other sources follow the parent.
        return !source.is(DamageTypeTags.IS_EXPLOSION) && super.canBeHurtBy(stack, source);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                 List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // Always exactly three ability keys per piece, numbered 1 to 3.
        for (int i = 1; i <= 3; i++) {
            tooltip.add(Component.translatable(tooltipKeyPrefix + ".ability." + i)
                    .withStyle(ChatFormatting.DARK_RED));
        }
        // 2 / 3 / 4-piece set bonus lines, shared by all pieces.
        tooltip.add(Component.translatable("item.netherarmy.nether_crystal_set.bonus.2")
                .withStyle(ChatFormatting.DARK_PURPLE));
        // Every set-bonus line is shown no matter how many pieces are worn.
        tooltip.add(Component.translatable("item.netherarmy.nether_crystal_set.bonus.3")
                .withStyle(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.translatable("item.netherarmy.nether_crystal_set.bonus.4")
                .withStyle(ChatFormatting.DARK_PURPLE));
    }

    @Override
    public ResourceLocation getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot,
                                             ArmorMaterial.Layer layer, boolean innerModel) {
        // The slot, layer and inner-model flag are ignored.
        return ARMOR_TEXTURE;
    }
}
