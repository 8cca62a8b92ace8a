/*
 * Renders the ghost as a humanoid mob, with its body model baked from MODEL_LAYER and a shadow
 * radius of 0.5. It adds an outer model layer and an armor layer built from the vanilla zombie
 * armor models. A transparency flag on the entity switches both the texture and the render type to
 * translucent ones. The armor layer hides leggings and boots, so only head and chest armor are
 * drawn.
 */
package cn.ixvemex.generated.machinerylegend.client;

import cn.ixvemex.generated.machinerylegend.entity.GhostEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

public final class GhostRenderer extends HumanoidMobRenderer<GhostEntity, GhostModel> {
    public static final ModelLayerLocation MODEL_LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("machinery_legend", "ghost"), "main");
    public static final ModelLayerLocation OUTER_LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("machinery_legend", "ghost"), "outer");
    /**
     * These paths are package-private so that GhostOuterLayer uses exactly the same pair of
     * textures.
     */
    static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("machinery_legend", "textures/entity/ghost.png");
    static final ResourceLocation TRANSLUCENT_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("machinery_legend", "textures/entity/ghost_translucent.png");

    public GhostRenderer(EntityRendererProvider.Context context) {
        super(context, new GhostModel(context.bakeLayer(MODEL_LAYER)), 0.5F);
        // Layers are drawn in the order they are added, so armor is rendered after the outer
        // layer.
        addLayer(new GhostOuterLayer(this, new GhostOuterModel(context.bakeLayer(OUTER_LAYER))));
        // The baked vanilla zombie armor layers are reused as the inner and outer armor models.
        addLayer(new GhostArmorLayer(
                this,
                new HumanoidModel<>(context.bakeLayer(ModelLayers.ZOMBIE_INNER_ARMOR)),
                new HumanoidModel<>(context.bakeLayer(ModelLayers.ZOMBIE_OUTER_ARMOR)),
                context.getModelManager()
        ));
    }

    private static final class GhostArmorLayer extends HumanoidArmorLayer<GhostEntity, GhostModel, HumanoidModel<GhostEntity>> {
        GhostArmorLayer(
                RenderLayerParent<GhostEntity, GhostModel> parent,
                HumanoidModel<GhostEntity> innerModel,
                HumanoidModel<GhostEntity> outerModel,
                ModelManager modelManager
        ) {
            super(parent, innerModel, outerModel, modelManager);
        }

        @Override
        protected void setPartVisibility(HumanoidModel<GhostEntity> model, EquipmentSlot slot) {
            // After the default visibility for the slot is set, the legs and feet slots hide every
            // part. Leggings and boots are therefore never drawn, while head and chest armor still
            // are.
            super.setPartVisibility(model, slot);
            if (slot == EquipmentSlot.LEGS || slot == EquipmentSlot.FEET) {
                model.setAllVisible(false);
            }
        }
    }

    @Override
    public ResourceLocation getTextureLocation(GhostEntity entity) {
        // This must agree with getRenderType and GhostOuterLayer, which use the same flag.
        return entity.isGhostTransparent() ? TRANSLUCENT_TEXTURE : TEXTURE;
    }

    @Override
    protected RenderType getRenderType(GhostEntity entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        // When the ghost is transparent, the translucent texture is used whatever bodyVisible and
        // glowing say. Otherwise the inherited choice applies, and that choice handles
        // invisibility and glowing.
        if (entity.isGhostTransparent()) {
            return RenderType.entityTranslucent(TRANSLUCENT_TEXTURE);
        }
        return super.getRenderType(entity, bodyVisible, translucent, glowing);
    }

}
