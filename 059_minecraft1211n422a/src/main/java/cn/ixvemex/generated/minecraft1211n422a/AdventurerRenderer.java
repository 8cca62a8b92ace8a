/*
 * Draws the adventurer with the vanilla wide-armed player model and one fixed skin, and adds a
 * layer that renders its held item. While the entity reports that it is casting a spell, both arms
 * are raised into the bow-and-arrow pose.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

/** 用原版玩家模型 + adventurer.png 皮肤渲染游历者。 */
public final class AdventurerRenderer extends HumanoidMobRenderer<Adventurer, PlayerModel<Adventurer>> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "dimensional_mana", "textures/entity/adventurer.png");

    /** 施法时把双臂摆成拉弓姿势。 */
    private static final class AdventurerModel extends PlayerModel<Adventurer> {

        AdventurerModel(ModelPart root) {
            // Passing false selects the wide-arm player model rather than the slim one.
            super(root, false);
        }

        @Override
        public void setupAnim(Adventurer entity, float limbSwing, float limbAmount, float age,
                float yaw, float pitch) {
            // The poses are set before super.setupAnim because the humanoid model reads them there
            // when placing the arms. Outside casting, the right arm holds an item and the left arm
            // hangs empty.
            rightArmPose = entity.isCastingSpell() ? HumanoidModel.ArmPose.BOW_AND_ARROW : HumanoidModel.ArmPose.ITEM;
            leftArmPose = entity.isCastingSpell() ? HumanoidModel.ArmPose.BOW_AND_ARROW : HumanoidModel.ArmPose.EMPTY;
            super.setupAnim(entity, limbSwing, limbAmount, age, yaw, pitch);
        }
    }

    public AdventurerRenderer(EntityRendererProvider.Context context) {
        // The 0.5 shadow radius given here is overwritten two lines below, so the shadow actually
        // drawn is 0.35.
        super(context, new AdventurerModel(context.bakeLayer(ModelLayers.PLAYER)), 0.5F);
        addLayer(new ItemInHandLayer<>(this, context.getItemInHandRenderer()));
        shadowRadius = 0.35F;
    }

    @Override
    public ResourceLocation getTextureLocation(Adventurer entity) {
        return TEXTURE;
    }
}
