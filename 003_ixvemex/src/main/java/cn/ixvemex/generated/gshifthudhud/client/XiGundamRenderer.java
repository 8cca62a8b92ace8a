/*
 * Draws the mech from a shared mesh whose rig the animator poses each frame. When the local player
 * rides this entity in first person, only the arms are drawn at the cockpit, and only during
 * melee, aiming, blocking, full burst or a weapon animation. Every other view draws the whole mesh
 * tilted by lean and bank about the model's mid-height. Both paths stop when GundamMesh.get()
 * returns null.
 */
package cn.ixvemex.generated.gshifthudhud.client;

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

public class XiGundamRenderer extends EntityRenderer<XiGundamEntity> {
    public XiGundamRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 9.0F;
        this.shadowStrength = 0.55F;
    }

    @Override
    public ResourceLocation getTextureLocation(XiGundamEntity entity) {
        return GundamMesh.TEXTURE;
    }

    @Override
    public void render(XiGundamEntity entity, float yaw, float partial,
                       PoseStack pose, MultiBufferSource buffers, int light) {
        super.render(entity, yaw, partial, pose, buffers, light);
        Minecraft client = Minecraft.getInstance();
        if (client.player != null
                && client.player.getVehicle() == entity && client.options.getCameraType().isFirstPerson()) {
            if (entity.isMeleeAttacking() || entity.isRifleAiming()
                    || entity.isBlocking() || entity.isFullBursting()
                    || entity.isWeaponAnimating()) {
                GundamMesh firstPersonMesh = GundamMesh.get();
                if (firstPersonMesh != null) {
                    GundamAnimator.update(entity, partial, firstPersonMesh.rig());
                    renderFirstPersonArms(entity, yaw, partial, pose, buffers,
                            light, firstPersonMesh);
                }
            }
            // Returns even when no arms were drawn, so a first-person rider never sees the full
            // body.
            return;
        }
        GundamMesh mesh = GundamMesh.get();
        if (mesh == null) return;
        // Update the rig pose for this frame.
        GundamAnimator.update(entity, partial, mesh.rig());

        // Interpolates between the previous and current tick's motion blends for smooth tilting
        // between ticks.
        float forward = Mth.lerp(partial, entity.motionForwardBlendO, entity.motionForwardBlend);
        float side = Mth.lerp(partial, entity.motionSideBlendO, entity.motionSideBlend);
        float lean = GundamAnimator.POSE.lean;
        float bank = GundamAnimator.POSE.bank;
        // While flying or in maneuver 1 the tilt is zeroed outright, discarding the animator's own
        // lean and bank too; maneuvers 4 and 5 keep lean but drop bank.
        if (entity.isFlying() || entity.getManeuver() == 1) {
            lean = 0.0F;
            bank = 0.0F;
        } else {
            // Lean with forward motion and bank with sideways motion.
            lean += -2.5F * forward;
            if (entity.getManeuver() == 4
                    || entity.getManeuver() == 5) {
                bank = 0.0F;
            } else {
                // Example: side 0.5 adds -3.5 degrees of bank.
                bank += -7.0F * side;
            }
        }

        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(-yaw));
        pose.translate(0.0F, GundamAnimator.POSE.groundOffset, 0.0F);
        // Raising, rotating and lowering again makes the tilt pivot about half the bounding-box
        // height instead of the feet.
        float leanPivot = entity.getBbHeight() * 0.5F;
        pose.translate(0.0D, leanPivot, 0.0D);
        pose.mulPose(Axis.XP.rotationDegrees(-lean));
        pose.mulPose(Axis.ZP.rotationDegrees(bank));
        pose.translate(0.0D, -leanPivot, 0.0D);
        mesh.draw(entity, pose, buffers, light, partial);
        pose.popPose();
    }


    private static void renderFirstPersonArms(XiGundamEntity entity, float bodyYaw,
                                              float partial, PoseStack pose,
                                              MultiBufferSource buffers,
                                              int light, GundamMesh mesh) {
        XiGundamEntity.CockpitRenderFrame cockpitFrame =
                entity.getCockpitRenderFrame(Minecraft.getInstance().player, partial);
        float cameraYaw = cockpitFrame.yaw();
        // Cockpit origin relative to the entity position.
        Vec3 cockpitOffset = cockpitFrame.origin()
                .subtract(entity.getPosition(cockpitFrame.partialTick()));
        pose.pushPose();
        pose.translate(cockpitOffset.x, cockpitOffset.y, cockpitOffset.z);
        pose.mulPose(Axis.YP.rotationDegrees(-bodyYaw));
        // The two yaw turns add up to -cameraYaw. Example: bodyYaw 30 and cameraYaw 50 give -30
        // then -20, a net -50, so the arms follow the camera rather than the body.
        pose.mulPose(Axis.YP.rotationDegrees(bodyYaw - cameraYaw));
        mesh.drawFirstPersonArms(entity, pose, buffers, light, partial);
        pose.popPose();
    }
}
