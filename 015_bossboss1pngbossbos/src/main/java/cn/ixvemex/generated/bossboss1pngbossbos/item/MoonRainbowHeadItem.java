/*
 * Helmet using the moon rainbow material whose worn model has no visible geometry. The client
 * extension returns a HumanoidModel baked from a mesh of empty parts. The tooltip adds three
 * animated lines: two rainbow lines with different offsets and one pulse line.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.item;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class MoonRainbowHeadItem extends ArmorItem {
    public MoonRainbowHeadItem(Item.Properties properties) {
        super(ModArmorMaterials.MOON_RAINBOW_HEAD, ArmorItem.Type.HELMET, properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Built once per extension instance, when initializeClient runs, and then reused for
            // every entity and slot.
            private final HumanoidModel<LivingEntity> invisibleModel = createInvisibleModel();

            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
                // The original model is ignored; the returned model has no cubes.
                return invisibleModel;
            }
        });
    }

    private static HumanoidModel<LivingEntity> createInvisibleModel() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // HumanoidModel reads these seven child parts by name, so each one is defined, but with no
        // cubes and at the zero pose.
        root.m_171599_("head", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("body", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("right_arm", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("left_arm", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("right_leg", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("left_leg", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        // 16 by 16 is the texture size; with no cubes, no texture area is ever sampled.
        return new HumanoidModel<>(LayerDefinition.m_171565_(mesh, 16, 16).m_171564_());
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        // Offsets 0 and 8 differ by 8 hue steps (280 ms), so the two rainbow lines show different
        // colors at the same moment.
        tooltip.add(DynamicTooltip.rainbow(Component.m_237115_("item.boss_boss_1_png_boss_bos.moon_rainbow_head.ability1"), 0));
        tooltip.add(DynamicTooltip.rainbow(Component.m_237115_("item.boss_boss_1_png_boss_bos.moon_rainbow_head.warden_calm"), 8));
        // The pulse fades between the given dark and bright endpoints, with its phase shifted by
        // offset 5, or 450 ms.
        tooltip.add(DynamicTooltip.pulse(Component.m_237115_("item.boss_boss_1_png_boss_bos.moon_rainbow_head.source"), 5, 0x6E5200, 0xFFD34E));
    }
}
