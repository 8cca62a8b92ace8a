/*
 * Renders a barrier by working out the radius, the offset to the visual centre, the camera
 * position and the ground height relative to that centre, then passing the shell drawing to
 * AegisRenderer. A single static cache keyed by barrier id, dimension and game time holds one
 * ground lookup. While only one barrier is drawn, the heightmap is queried at most once per tick;
 * barriers that alternate each trigger a fresh lookup.
 */
package cn.ixvemex.generated.idxianidxianaquapir.client;

import cn.ixvemex.generated.idxianidxianaquapir.entity.BarrierEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class BarrierRenderer extends EntityRenderer<BarrierEntity> {
    private static UUID groundCacheId;
    private static ResourceKey<Level> groundCacheDimension;
    private static long groundCacheTime = Long.MIN_VALUE;
    private static double groundCacheY;

    public BarrierRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(BarrierEntity barrier, float yaw, float partialTick, PoseStack poses,
            MultiBufferSource buffers, int light) {
        // The radius is interpolated between ticks, but a following barrier with a living owner
        // takes the owner's aegis radius instead.
        float radius = Mth.m_14179_(partialTick, barrier.previousRadius(), barrier.radius());
        if (barrier.following()) {
            LivingEntity owner = barrier.ownerEntity();
            if (owner != null) {
                radius = BarrierEntity.aegisRadius(owner);
            }
        }
        // Returns before the push below, so the pose stack stays balanced.
        if (radius <= 0.0F) {
            return;
        }
        poses.m_85836_();
        Vec3 center = barrier.visualCenter(partialTick);
        Vec3 offset = center.m_82546_(barrier.m_20318_(partialTick));
        // Moves from the interpolated entity position to the visual centre, so the shell is drawn
        // around the origin.
        poses.m_85837_(offset.f_82479_, offset.f_82480_, offset.f_82481_);
        Vec3 cameraLocal = f_114476_.f_114358_.m_90583_().m_82546_(center);

        long gameTime = barrier.m_9236_().m_46467_();
        UUID barrierId = barrier.m_20148_();
        ResourceKey<Level> dimension = barrier.m_9236_().m_46472_();
        if (!barrierId.equals(groundCacheId) || !dimension.equals(groundCacheDimension)
                || gameTime != groundCacheTime) {
            int baseX = Mth.m_14107_(center.f_82479_);
            int baseZ = Mth.m_14107_(center.f_82481_);
            groundCacheY = barrier.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING, baseX, baseZ);
            groundCacheId = barrierId;
            groundCacheDimension = dimension;
            groundCacheTime = gameTime;
        }
        double surfaceY = groundCacheY - 0.98;
        double rawGround = surfaceY - center.f_82480_;
        // The ground is passed only when it lies between 95% of the radius below the centre and
        // 10% above it; otherwise NaN is passed. With radius 2, a ground 1.5 below counts and one
        // 2.0 below does not.
        double groundLocal = rawGround >= -radius * 0.95 && rawGround <= radius * 0.10
                ? rawGround : Double.NaN;
        AegisRenderer.render(barrier, partialTick, radius,
                poses.m_85850_().m_252922_(), buffers, cameraLocal, groundLocal);
        super.m_7392_(barrier, yaw, partialTick, poses, buffers, light);
        poses.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(BarrierEntity barrier) {
        return AegisRenderer.FLOW_TEXTURE;
    }
}
