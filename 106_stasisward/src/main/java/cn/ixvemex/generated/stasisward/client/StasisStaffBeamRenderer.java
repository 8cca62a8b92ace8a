/*
 * Draws the stasis staff's beam for every living entity in the client level that is using a
 * charged staff in beam mode. For each such user, findTarget picks a target point. The beam's
 * origin is then set near the staff tip using an orthonormal frame built from the look vector. At
 * that origin it draws a facing circle and a spinning block model, then a laser clipped at the
 * first solid block, and finally a spinning marker over the target. All world positions are made
 * relative to the camera before they reach the pose stack.
 */
package cn.ixvemex.generated.stasisward.client;

import cn.ixvemex.generated.stasisward.GeneratedMod;
import cn.ixvemex.generated.stasisward.StasisStaffItem;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

final class StasisStaffBeamRenderer {
    private StasisStaffBeamRenderer() {}

    /**
     * Expects camera to be the render camera's world position, since every drawn position is
     * offset by it; returns at once when no client level is loaded.
     */
    static void render(PoseStack poseStack, MultiBufferSource buffers, float partialTick, Vec3 camera) {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) return;
        // Adding the partial tick to the game time lets the spin and laser animations move
        // smoothly between ticks.
        float time = (float) level.m_46467_() + partialTick;
        for (Entity e : level.m_104735_()) {
            if (!(e instanceof LivingEntity user) || !user.m_6117_()) continue;
            ItemStack used = user.m_21211_();
            // Only a charged staff in beam mode draws the beam
            if (!used.m_150930_(GeneratedMod.STASIS_STAFF.get()) || StasisStaffItem.modeOf(used) != 2
                    || StasisStaffItem.energyOf(used) <= 0) continue;
            Vec3 target = findTarget(level, user, partialTick);
            if (target == null) continue;
            // True only when the user is the local player, is the camera entity and the camera is
            // in first person; the origin then sits closer and the circle and block are drawn
            // smaller.
            boolean localFirstPerson = user == mc.f_91074_ && mc.m_91288_() == user && mc.f_91066_.m_92176_().m_90612_();
            Vec3 eye = user.m_20299_(partialTick);
            Vec3 look = user.m_20252_(partialTick);
            // right is look crossed with world up; when looking straight up or down this is nearly
            // zero, so the X axis is used to keep the frame defined.
            Vec3 right = look.m_82537_(new Vec3(0, 1, 0));
            if (right.m_82556_() < 0.0001D) right = new Vec3(1, 0, 0);
            right = right.m_82541_();
            // up is right crossed with look, so look, right and up are mutually perpendicular unit
            // vectors.
            Vec3 up = right.m_82537_(look).m_82541_();
            // Beam origin sits at the staff tip, offset to the right and up from the eye
            Vec3 from = eye.m_82549_(look.m_82490_(localFirstPerson ? 0.30D : 0.48D)).m_82549_(right.m_82490_(0.52D)).m_82549_(up.m_82490_(0.48D));
            Vec3 aim = target.m_82546_(from);
            // Skips users whose target lies on the origin, where normalising aim would fail.
            if (aim.m_82556_() < 0.0001D) continue;
            Vec3 dir = aim.m_82541_();
            drawFacingCircle(poseStack, buffers, from, camera, dir, time, localFirstPerson ? 0.34F : 0.75F);
            drawObsidian(poseStack, buffers, mc, from, camera, dir, time, localFirstPerson ? 0.19F : 0.42F);
            Vec3 end = target;
            // The laser stops at the first block collider between origin and target, but the
            // marker below is still placed at the target itself.
            HitResult blockHit = level.m_45547_(new ClipContext(from, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, user));
            if (blockHit.m_6662_() != HitResult.Type.MISS) end = blockHit.m_82450_();
            StasisEmitterRenderer.drawGuardianLaser(poseStack, buffers, from.m_82546_(camera), end.m_82546_(camera), new float[] {0.48F, 0.72F, 1.0F}, time, 0.12F, user.m_19879_());
            Vec3 mark = target.m_82546_(camera);
            poseStack.m_85836_();
            // The marker floats 0.25 blocks above the target's centre and turns at five degrees
            // per tick.
            poseStack.m_85837_(mark.f_82479_, mark.f_82480_ + 0.25D, mark.f_82481_);
            StasisStaffRenderUtil.horizontalPlane(poseStack, buffers, StasisStaffRenderUtil.CIRCLE, 0.45F, 0.95F, 0.80F, 1.0F, 0.96F, time * 5.0F);
            poseStack.m_85849_();
        }
    }

    /**
     * Resolves a target in three stages and returns the centre of its bounding box: a stored lock
     * entity, then a 32-block ray pick, then the best cone match; returns null when all three
     * fail.
     */
    private static Vec3 findTarget(ClientLevel level, LivingEntity user, float pt) {
        ItemStack stack = user.m_21211_();
        // A locked entity stored on the stack takes priority
        if (stack.m_41782_() && stack.m_41783_().m_128441_("bss_lock_id")) {
            Entity locked = level.m_6815_(stack.m_41783_().m_128451_("bss_lock_id"));
            // A lock id whose entity is missing, not living or dead is ignored, and the search
            // falls through to the ray pick.
            if (locked instanceof LivingEntity living && living.m_6084_()) return living.m_20191_().m_82399_();
        }
        Vec3 from = user.m_20299_(pt);
        Vec3 look = user.m_20252_(pt);
        Vec3 far = from.m_82549_(look.m_82490_(32.0D));
        // The search box is the user's bounding box stretched 32 blocks along the look vector and
        // grown by 1.5 on every side, so it contains the whole ray.
        AABB box = user.m_20191_().m_82369_(look.m_82490_(32.0D)).m_82400_(1.5D);
        // Players and the user are excluded; 0.4 widens each candidate's hit box so near misses
        // still count.
        EntityHitResult hit = ProjectileUtil.m_150175_(level, user, from, far, box, e -> e instanceof LivingEntity living && living.m_6084_() && !(e instanceof Player) && e != user, 0.4F);
        if (hit != null && hit.m_82443_() != null) return hit.m_82443_().m_20191_().m_82399_();
        // Fall back to the non-player entity closest to the view direction
        LivingEntity best = null;
        // Starting at 0.92 means only entities within about 23 degrees of the look direction (cos
        // 23° ≈ 0.92) can be chosen, and the comparison is strict.
        double bestDot = 0.92D;
        for (LivingEntity le : level.m_6443_(LivingEntity.class, box, e -> e.m_6084_() && !(e instanceof Player) && e != user)) {
            Vec3 dir = le.m_20191_().m_82399_().m_82546_(from).m_82541_();
            double dot = dir.m_82526_(look);
            if (dot > bestDot) {
                bestDot = dot;
                best = le;
            }
        }
        return best == null ? null : best.m_20191_().m_82399_();
    }

    /**
     * rotationTo turns +Y onto dir, so the flat quad drawn in the XZ plane ends up facing along
     * the beam.
     */
    private static void drawFacingCircle(PoseStack poseStack, MultiBufferSource buffers, Vec3 center, Vec3 camera, Vec3 dir, float time, float radius) {
        poseStack.m_85836_();
        poseStack.m_85837_(center.f_82479_ - camera.f_82479_, center.f_82480_ - camera.f_82480_, center.f_82481_ - camera.f_82481_);
        poseStack.m_252781_(new Quaternionf().rotationTo(0, 1, 0, (float) dir.f_82479_, (float) dir.f_82480_, (float) dir.f_82481_));
        StasisStaffRenderUtil.horizontalPlane(poseStack, buffers, StasisStaffRenderUtil.CIRCLE, radius, 0.80F, 0.62F, 1.0F, 0.95F, time * 1.15F);
        poseStack.m_85849_();
    }

    /**
     * After aligning with dir, the model spins 18 degrees per tick about the beam axis and is
     * scaled. The final -0.5 shift centres the unit block model on the origin.
     */
    private static void drawObsidian(PoseStack poseStack, MultiBufferSource buffers, Minecraft mc, Vec3 pos, Vec3 camera, Vec3 dir, float time, float scale) {
        poseStack.m_85836_();
        poseStack.m_85837_(pos.f_82479_ - camera.f_82479_, pos.f_82480_ - camera.f_82480_, pos.f_82481_ - camera.f_82481_);
        poseStack.m_252781_(new Quaternionf().rotationTo(0, 1, 0, (float) dir.f_82479_, (float) dir.f_82480_, (float) dir.f_82481_));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(time * 18.0F));
        poseStack.m_85841_(scale, scale, scale);
        poseStack.m_85837_(-0.5D, -0.5D, -0.5D);
        mc.m_91289_().m_110912_(Blocks.f_50723_.m_49966_(), poseStack, buffers, 0x00F000F0, OverlayTexture.f_118083_);
        poseStack.m_85849_();
    }
}
