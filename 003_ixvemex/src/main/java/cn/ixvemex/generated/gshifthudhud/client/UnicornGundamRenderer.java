/*
 * Draws a UnicornGundamEntity from its GundamMesh, with the rig posed by GundamAnimator each
 * frame. Viewers other than the first-person rider see the whole body, tilted by lean and bank
 * taken from the entity's motion blends. The rider in first person sees only the arms, placed in
 * the cockpit frame. Without a mesh, only the base renderer's output is drawn.
 */
package cn.ixvemex.generated.gshifthudhud.client;

import cn.ixvemex.generated.gshifthudhud.entity.UnicornGundamEntity;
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

/** Draws the Unicorn shell; for its first-person rider only the arms are drawn, and only during weapon actions. */
public final class UnicornGundamRenderer extends EntityRenderer<UnicornGundamEntity> {
    public UnicornGundamRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 6.8F;
        this.shadowStrength = 0.55F;
    }

    public ResourceLocation getTextureLocation(UnicornGundamEntity entity) {
        // The fallback texture is returned; the mesh does its own drawing.
        return GundamMesh.UNICORN_FALLBACK_TEXTURE;
    }

    public void render(UnicornGundamEntity entity, float entityYaw, float partialTick, PoseStack stack, MultiBufferSource buffers, int packedLight) {
        super.render(entity, entityYaw, partialTick, stack, buffers, packedLight);
        GundamMesh mesh = GundamMesh.get(entity);
        // No mesh means only the base renderer's output is drawn.
        if (mesh == null) return;
        Minecraft minecraft = Minecraft.getInstance();
        // The full-body path is taken unless the viewer rides this entity in first person.
        if (minecraft.player == null || minecraft.player.getVehicle() != entity
                || !minecraft.options.getCameraType().isFirstPerson()) {
            GundamAnimator.update(entity, partialTick, mesh.rig());
            // Motion blends are interpolated between the previous and the current tick for smooth
            // tilt.
            float forward = Mth.lerp(partialTick, entity.motionForwardBlendO,
                    entity.motionForwardBlend);
            float side = Mth.lerp(partialTick, entity.motionSideBlendO, entity.motionSideBlend);
            // A forward blend of 1 tilts the body 2.5 degrees more than the pose's lean; banking
            // is turned off during maneuvers 4 and 5.
            float lean = GundamAnimator.POSE.lean - 2.5F * forward;
            float bank = entity.getManeuver() == 4 || entity.getManeuver() == 5 ? 0.0F
                    : GundamAnimator.POSE.bank - 7.0F * side;
            stack.pushPose();
            stack.mulPose(Axis.YP.rotationDegrees(-entityYaw));
            stack.translate(0.0, GundamAnimator.POSE.groundOffset, 0.0);
            // Tilts turn about mid-height: translate up to the pivot, rotate, then translate back.
            float pivot = entity.getBbHeight() * 0.5F;
            stack.translate(0.0, pivot, 0.0);
            stack.mulPose(Axis.XP.rotationDegrees(-lean));
            stack.mulPose(Axis.ZP.rotationDegrees(bank));
            stack.translate(0.0, -pivot, 0.0);
            mesh.draw(entity, stack, buffers, packedLight, partialTick);
            stack.popPose();
            return;
        }
        // The rider sees arms only while melee, aiming, blocking, a weapon animation or charging
        // is active.
        if (!entity.isMeleeAttacking() && !entity.isRifleAiming() && !entity.isBlocking()
                && !entity.isWeaponAnimating() && entity.getChargeTicks() <= 0) return;
        GundamAnimator.update(entity, partialTick, mesh.rig());
        stack.pushPose();
        // First-person arms are placed in the cockpit's body/camera frame.
        XiGundamEntity.CockpitRenderFrame cockpitFrame =
                entity.getCockpitRenderFrame(minecraft.player, partialTick);
        float bodyYaw = cockpitFrame.yaw();
        // Offset from the entity's interpolated position to the cockpit origin, both taken at the
        // cockpit frame's partialTick.
        Vec3 originOffset = cockpitFrame.origin()
                .subtract(entity.getPosition(cockpitFrame.partialTick()));
        stack.translate(originOffset.x, originOffset.y, originOffset.z);
        // The two yaw rotations add up to -bodyYaw, so the arms follow the cockpit yaw rather than
        // entityYaw.
        stack.mulPose(Axis.YP.rotationDegrees(-entityYaw));
        stack.mulPose(Axis.YP.rotationDegrees(entityYaw - bodyYaw));
        mesh.drawFirstPersonArms(entity, stack, buffers, packedLight, partialTick);
        stack.popPose();
    }
}
