/*
 * An entity renderer for ThunderCloudCoreEntity that draws nothing. The constructor zeroes two
 * inherited fields, m_5523_ returns false for every camera and position, m_7392_ has an empty
 * body, and m_5478_ returns one fixed vanilla texture path.
 */
package cn.ixvemex.generated.thundercloud.client;

import cn.ixvemex.generated.thundercloud.entity.ThunderCloudCoreEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class NoopEntityRenderer extends EntityRenderer<ThunderCloudCoreEntity> {
    public NoopEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
        f_114477_ = 0.0F;
        f_114478_ = 0.0F;
    }

    @Override
    public boolean m_5523_(ThunderCloudCoreEntity cloud, Frustum camera,
                           double camX, double camY, double camZ) { return false; }

    /**
     * The empty body means this renderer emits no geometry for a cloud entity.
     */
    @Override
    public void m_7392_(ThunderCloudCoreEntity cloud, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {}

    @Override
    public ResourceLocation m_5478_(ThunderCloudCoreEntity cloud) { return DUMMY_TEXTURE; }

    /**
     * Shared by every cloud entity, since m_5478_ ignores its argument.
     */
    private static final ResourceLocation DUMMY_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "minecraft", "textures/misc/unknown_server.png");
}
