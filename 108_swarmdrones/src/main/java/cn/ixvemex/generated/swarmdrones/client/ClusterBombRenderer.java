/*
 * Draws the cluster bomb from textured boxes inside one outer pose that spins and tilts. The hull
 * and fuse are drawn directly in that pose. Each of the four fins is drawn in its own nested pose
 * turned by a multiple of 90 degrees. The spin angle is built from the tick count plus the partial
 * tick, so the rotation moves smoothly between ticks. After the outer pose is popped, rendering is
 * handed to the base renderer.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.entity.ClusterBombEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Renders the cluster bomb as a spinning metal cylinder with a fuse and four fins, built from
 * {@link VoxelBox} boxes textured with {@code entity/charge.png}.
 */
public class ClusterBombRenderer extends EntityRenderer<ClusterBombEntity> {
    private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath("swarm_drones",
            "textures/entity/charge.png");
    private static final RenderType TYPE = RenderType.m_110458_(TEX);
    /**
     * V coordinates on the 64-pixel-tall texture (rows 8 and 56), passed as the last argument to
     * VoxelBox.box to choose the metal strip or the fuse strip.
     */
    private static final float V_METAL = 8f / 64f;
    private static final float V_FUSE = 56f / 64f;

    public ClusterBombRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.12f;
    }

    @Override
    public void m_7392_(ClusterBombEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        Vec3 mv = entity.m_20184_();
        // Spin about the vertical axis and tilt with horizontal motion.
        float spin = entity.f_19797_ * 24f + partialTicks * 24f;
        poseStack.m_252781_(Axis.f_252436_.m_252977_(spin));
        // The tilt is (x velocity minus z velocity) times 90, clamped to ±35 degrees. A velocity x
        // of 0.2 gives 18 degrees, while 0.5 would give 45 and is clamped to 35.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14036_((float) (mv.f_82479_ - mv.f_82481_) * 90f, -35f, 35f)));

        VertexConsumer vc = buffer.m_6299_(TYPE);
        // Metal hull and fuse.
        VoxelBox.box(poseStack, vc, -0.055f, -0.10f, -0.055f, 0.055f, 0.08f, 0.055f, V_METAL);
        VoxelBox.box(poseStack, vc, -0.035f, 0.08f, -0.035f, 0.035f, 0.13f, 0.035f, V_FUSE);
        // Four fins around the hull.
        for (int i = 0; i < 4; i++) {
            // Each fin gets its own push and pop, so its rotation is absolute (0, 90, 180, 270).
            // Without them the turns would add up to 0, 90, 270 and 540.
            poseStack.m_85836_();
            poseStack.m_252781_(Axis.f_252436_.m_252977_(90f * i));
            // The fin spans z 0.05 to 0.10 and the hull's half-width is 0.055, so each fin
            // slightly overlaps the hull and sticks out past it.
            VoxelBox.box(poseStack, vc, -0.006f, -0.10f, 0.05f, 0.006f, -0.02f, 0.10f, V_METAL);
            poseStack.m_85849_();
        }
        // The pose is popped before super so that the base renderer draws with the pose it was
        // given, not the spun one.
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(ClusterBombEntity entity) {
        return TEX;
    }
}
