/*
 * Draws the rider-controlled mech from a shared GundamMesh, picking one of two textures from an
 * entity flag. GundamAnimator.update poses the rig before any draw, and its POSE values are read
 * afterwards. A player riding the entity in first person gets only the arms, and only during
 * listed actions; every other viewer gets the whole body, turned to the entity yaw and tilted by
 * lean and bank.
 */
package cn.ixvemex.generated.gshifthudhud.client;

import cn.ixvemex.generated.gshifthudhud.entity.PenelopeEntity;
import cn.ixvemex.generated.gshifthudhud.entity.XiGundamEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class PenelopeRenderer extends EntityRenderer<PenelopeEntity> {
    public PenelopeRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 9.0F;
        this.shadowStrength = 0.55F;
    }

    @Override
    public ResourceLocation getTextureLocation(PenelopeEntity entity) {
        return entity.isOdysseus() ? GundamMesh.ODYSSEUS_TEXTURE : GundamMesh.PENELOPE_TEXTURE;
    }

    @Override
    public void render(PenelopeEntity entity, float entityYaw, float partialTick, PoseStack stack, MultiBufferSource buffers, int packedLight) {
        super.render(entity, entityYaw, partialTick, stack, buffers, packedLight);
        GundamMesh mesh = GundamMesh.get(entity);
        // With no mesh, nothing more is drawn, but the super.render call above has already run.
        if (mesh == null) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null && minecraft.player.getVehicle() == entity
                && minecraft.options.getCameraType().isFirstPerson()) {
            // When none of these actions is active, the rider in first person sees none of the
            // model.
            if (!(entity.isMeleeAttacking() || entity.isWeaponAnimating() || entity.isRifleAiming()
                    || entity.isBlocking() || entity.isArmBeamFiring() || entity.isShoulderBeamFiring())) {
                return;
            }
            GundamAnimator.update(entity, partialTick, mesh.rig());
            stack.pushPose();
            XiGundamEntity.CockpitRenderFrame cockpitFrame = entity.getCockpitRenderFrame(minecraft.player, partialTick);
            float cameraYaw = cockpitFrame.yaw();
            // The entity position uses the cockpit frame's own partial tick, so this offset
            // matches where the camera sits.
            Vec3 cockpitOffset = cockpitFrame.origin().subtract(entity.getPosition(cockpitFrame.partialTick()));
            stack.translate(cockpitOffset.x, cockpitOffset.y, cockpitOffset.z);
            // The two rotations together turn the arms to the cockpit camera yaw.
            stack.mulPose(Axis.YP.rotationDegrees(-entityYaw));
            // The net turn is -cameraYaw: with entityYaw 30 and cameraYaw 90, -30 then -60 gives
            // -90.
            stack.mulPose(Axis.YP.rotationDegrees(entityYaw - cameraYaw));
            mesh.drawFirstPersonArms(entity, stack, buffers, packedLight, partialTick);
            stack.popPose();
            return;
        }
        GundamAnimator.update(entity, partialTick, mesh.rig());
        // Motion blends are interpolated between the previous and current tick values.
        float forward = Mth.lerp(partialTick, entity.motionForwardBlendO, entity.motionForwardBlend);
        float side = Mth.lerp(partialTick, entity.motionSideBlendO, entity.motionSideBlend);
        float lean = GundamAnimator.POSE.lean;
        float bank = GundamAnimator.POSE.bank;
        // Flying or maneuver 1 clears both tilts; maneuvers 4 and 5 keep the lean but clear the
        // bank.
        if (entity.isFlying() || entity.getManeuver() == 1) { lean = 0.0F; bank = 0.0F; }
        else {
            // A full forward blend of 1.0 tips the lean by 2.5 degrees; a side blend of 1.0 shifts
            // the bank by 7 degrees.
            lean -= 2.5F * forward;
            if (entity.getManeuver() != 4 && entity.getManeuver() != 5) bank -= 7.0F * side;
            else bank = 0.0F;
        }
        stack.pushPose();
        stack.mulPose(Axis.YP.rotationDegrees(-entityYaw));
        stack.translate(0.0, GundamAnimator.POSE.groundOffset, 0.0);
        // The tilt turns around mid-height: a 10-block-tall box gives a pivot at 5, so the feet
        // swing instead of staying fixed.
        float pivot = entity.getBbHeight() * 0.5F;
        stack.translate(0.0, pivot, 0.0);
        stack.mulPose(Axis.XP.rotationDegrees(-lean));
        stack.mulPose(Axis.ZP.rotationDegrees(bank));
        stack.translate(0.0, -pivot, 0.0);
        mesh.draw(entity, stack, buffers, packedLight, partialTick);
        stack.popPose();
    }
}
