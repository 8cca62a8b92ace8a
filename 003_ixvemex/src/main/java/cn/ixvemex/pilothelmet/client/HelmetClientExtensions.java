package cn.ixvemex.pilothelmet.client;

import cn.ixvemex.pilothelmet.ItemTacticalHelmet;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * Client rendering extensions for the tactical helmet item.
 *
 * <p>{@link #getHumanoidArmorModel} returns the shared model instance (with its
 * visor flag synced from the stack); the {@link HelmetItemRenderer} renders it
 * as an item.
 */
public final class HelmetClientExtensions implements IClientItemExtensions {

    /**
     * One instance is shared across all wearers, so the visor flag must be set before every
     * render.
     */
    private static ModelTacticalHelmet helmetModel;
    private static HelmetItemRenderer itemRenderer;

    /** Lazily-built shared model instance. */
    public static ModelTacticalHelmet getHelmetModel() {
        if (helmetModel == null) {
            helmetModel = new ModelTacticalHelmet();
        }
        return helmetModel;
    }

    /** Same model instance, with the visor flag synced from the given stack. */
    public static ModelTacticalHelmet getHelmetModel(ItemStack stack) {
        ModelTacticalHelmet model = getHelmetModel();
        // This sets the shared model's visor state, so the value holds only until the next stack
        // is rendered.
        model.visorClosed = ItemTacticalHelmet.isVisorClosed(stack);
        return model;
    }

    @Override
    public HumanoidModel<?> getHumanoidArmorModel(LivingEntity livingEntity, ItemStack itemStack,
            EquipmentSlot equipmentSlot, HumanoidModel<?> original) {
        return getHelmetModel(itemStack);
    }

    /**
     * Returns a neutral {@code -1} (pure white, no tint) so the texture colors
     * show through unmodified.
     */
    @Override
    public int getArmorLayerTintColor(ItemStack stack, LivingEntity entity,
            ArmorMaterial.Layer layer, int layerIndex, int fallbackColor) {
        // 0xFFFFFFFF is opaque white, which multiplies each texture color by one and leaves it
        // unchanged.
        return 0xFFFFFFFF;
    }

    @Override
    public BlockEntityWithoutLevelRenderer getCustomRenderer() {
        // Built on first use, once the client's dispatcher and model set exist.
        if (itemRenderer == null) {
            Minecraft mc = Minecraft.getInstance();
            itemRenderer = new HelmetItemRenderer(mc.getBlockEntityRenderDispatcher(), mc.getEntityModels());
        }
        return itemRenderer;
    }

    /** Renders the helmet as an item, using the stack's visor state. */
    private static final class HelmetItemRenderer extends BlockEntityWithoutLevelRenderer {

        HelmetItemRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet modelSet) {
            super(dispatcher, modelSet);
        }

        @Override
        public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
                MultiBufferSource buffer, int packedLight, int packedOverlay) {
            // The visor state is passed explicitly, so item rendering never reads the shared
            // model's flag.
            getHelmetModel().renderItem(poseStack, buffer, ItemTacticalHelmet.isVisorClosed(stack),
                    packedLight, packedOverlay);
        }
    }
}
