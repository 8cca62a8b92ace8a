/*
 * Draws a thorn projectile on the client with one of three geometry models picked by its synced
 * kind, textured from the mod's atlas and cast without a shadow. Spikes and chains are turned to
 * face their motion, and the chain model is also animated over time through ThornChainPose, while
 * the binding cage is drawn unrotated.
 */
package cn.ixvemex.generated.netshafloralboss;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public final class ThornProjectileRenderer extends EntityRenderer<ThornProjectile> {
    /**
     * The array index equals the kind: 0 spike, 1 chain, 2 cage.
     */
    private final FloralGeometry[] models = new FloralGeometry[] {
            new FloralGeometry("thorn_spike"), new FloralGeometry("thorn_chain"),
            new FloralGeometry("thorn_cage")
    };
    private final ThornChainPose chain = new ThornChainPose();

    public ThornProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        f_114477_ = 0.0F;
    }
    @Override public ResourceLocation m_5478_(ThornProjectile entity) {
        return new ResourceLocation("netsha_floral_boss",
                "textures/item/nocturne_atlas.png");
    }

    @Override
    public void m_7392_(ThornProjectile entity, float yaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource buffers, int light) {
        // The kind is clamped so an unexpected value picks the nearest model instead of going
        // outside the array.
        int kind = Math.max(0, Math.min(2, entity.kind()));
        poseStack.m_85836_();
        // Flying thorns point along their motion; the binding cage stays upright.
        if (kind != 2) {
            Vec3 motion = entity.m_20184_();
            // Yaw comes from atan2(-x, -z) around the Y axis and pitch from atan2(y, horizontal
            // length) around the X axis. For motion (1, 0, 0), the yaw is atan2(-1, -0) = -90
            // degrees and the pitch is 0.
            poseStack.m_252781_(Axis.f_252436_.m_252977_((float) Math.toDegrees(
                    Math.atan2(-motion.f_82479_, -motion.f_82481_))));
            poseStack.m_252781_(Axis.f_252529_.m_252977_((float) Math.toDegrees(
                    Math.atan2(motion.f_82480_, motion.m_165924_()))));
        }
        // Only the chain gets the extra rotations, driven by age plus partial ticks for smooth
        // animation between ticks.
        if (kind == 1) models[kind].setExtraRotations(
                chain.rotations(entity.f_19797_ + partialTicks));
        models[kind].render(poseStack, buffers.m_6299_(
                RenderType.m_110458_(m_5478_(entity))),
                light, "", 0.0F, true, 1.0F, false);
        poseStack.m_85849_();
        // The push and pop above keep the rotations off whatever the base renderer draws after
        // them.
        super.m_7392_(entity, yaw, partialTicks, poseStack, buffers, light);
    }
}
