/*
 * Draws the boss as a player figure wearing its owner's skin, choosing the slim-arm or wide-arm
 * player model on each frame from the owner's skin model name. The constructor bakes both models
 * and adds layers for the blade, armor, elytra and off-hand item. render swaps in the active model
 * and sets its pose before drawing, and the texture lookup uses the same owner UUID.
 */
package cn.ixvemex.generated.mod0694cbb6;

import com.mojang.blaze3d.vertex.PoseStack;

import mods.flammpfeil.slashblade.client.renderer.layers.LayerMainBlade;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ElytraLayer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Renders the boss with its owner's skin and matching arm model. */
public final class MyriadBossRenderer extends MobRenderer<MyriadSwordBoss, PlayerModel<MyriadSwordBoss>> {
    /**
     * Wide-arm model: the one passed to the superclass constructor.
     */
    private final PlayerModel<MyriadSwordBoss> normal;
    /**
     * Slim-arm model, baked from the slim player layer and swapped in at render time.
     */
    private final PlayerModel<MyriadSwordBoss> slim;

    public MyriadBossRenderer(EntityRendererProvider.Context context) {
        super(context, new MyriadBossModel(context.m_174023_(
                ModelLayers.f_171162_), false), 0.5F);
        // normal keeps a handle on the superclass model so it can be restored after the field has
        // been swapped.
        this.normal = this.f_115290_;
        this.slim = new MyriadBossModel(context.m_174023_(
                ModelLayers.f_171166_), true);
        // LayerMainBlade is the SlashBlade layer for the held blade.
        m_115326_(new LayerMainBlade(this));
        // Armor is drawn with the inner and outer player armor layers.
        m_115326_(new HumanoidArmorLayer<>(this, new HumanoidModel<>(
                context.m_174023_(ModelLayers.f_171164_)), new HumanoidModel<>(
                context.m_174023_(ModelLayers.f_171165_)), context.m_266367_()));
        m_115326_(new ElytraLayer<>(this, context.m_174027_()));
        // Only the off-hand item is drawn by this layer; the main-hand item is skipped.
        m_115326_(new ItemInHandLayer<>(this, context.m_234598_()) {
            @Override
            protected void m_117184_(LivingEntity entity, ItemStack stack, ItemDisplayContext display,
                    HumanoidArm arm, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
                if (arm != entity.m_5737_()) {
                    super.m_117184_(entity, stack, display, arm, poseStack, buffer, packedLight);
                }
            }
        });
    }

    @Override
    public void m_7392_(MyriadSwordBoss entity, float yaw, float partialTick, PoseStack poseStack,
                      MultiBufferSource buffer, int packedLight) {
        // The connection is null when the client is not connected, and in that case the player
        // info is null too.
        var connection = net.minecraft.client.Minecraft.m_91087_().m_91403_();
        var info = entity.ownerId().map(id -> connection == null ? null : connection.m_104949_(id)).orElse(null);
        // Prefers the skin model named in the owner's player info; without that info it uses the
        // default skin model for the owner's UUID, and with no owner it uses the wide model.
        boolean slimModel = info != null ? "slim".equals(info.m_105336_()) : entity.ownerId()
                .map(id -> "slim".equals(DefaultPlayerSkin.m_118629_(id))).orElse(false);
        // The model field is reassigned on every frame because bosses with different owners share
        // this one renderer.
        this.f_115290_ = slimModel ? this.slim : this.normal;
        // Every part is made visible on each frame before the pose is set.
        this.f_115290_.m_8009_(true);
        // Never render crouched.
        this.f_115290_.f_102817_ = false;
        // Right arm always holds an item; left arm only when the off-hand is not empty.
        this.f_115290_.f_102816_ = HumanoidModel.ArmPose.ITEM;
        this.f_115290_.f_102815_ = entity.m_21206_().m_41619_()
                ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
        super.m_7392_(entity, yaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(MyriadSwordBoss entity) {
        // With no owner, the generic default skin is used.
        return entity.ownerId().map(id -> {
            var connection = net.minecraft.client.Minecraft.m_91087_().m_91403_();
            var info = connection == null ? null : connection.m_104949_(id);
            // Without player info, fall back to the default skin for the owner's UUID.
            return info == null ? DefaultPlayerSkin.m_118627_(id) : info.m_105337_();
        }).orElse(DefaultPlayerSkin.m_118626_());
    }
}
