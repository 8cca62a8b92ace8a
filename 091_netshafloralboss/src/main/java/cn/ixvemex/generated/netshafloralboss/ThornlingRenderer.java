/*
 * Draws a thornling from the thornling_r25 floral model, facing its interpolated body yaw and
 * tipping over while it dies. The animation is attack while the synced attack age is above 0, walk
 * when limb speed is over 0.01, and idle otherwise.
 */
package cn.ixvemex.generated.netshafloralboss;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class ThornlingRenderer extends EntityRenderer<ThornlingEntity> {
    private final FloralGeometry geometry = new FloralGeometry("thornling_r25");
    public ThornlingRenderer(EntityRendererProvider.Context ctx) { super(ctx); f_114477_ = .3F; }
    @Override public void m_7392_(ThornlingEntity entity, float yaw, float pt, PoseStack pose, MultiBufferSource buffer, int light) {
        if (!entity.m_20145_()) {
            pose.m_85836_();
            // Interpolates between f_20884_ and f_20883_ by the partial tick, then turns the model
            // 180 degrees from that.
            pose.m_252781_(Axis.f_252436_.m_252977_(180F - Mth.m_14189_(pt, entity.f_20884_, entity.f_20883_)));
            // 5 degrees per death tick, capped at 90; at tick 10 with partial 0.5 that gives 52.5
            // degrees.
            if (entity.f_20919_ > 0) pose.m_252781_(Axis.f_252403_.m_252977_(Math.min(90F, (entity.f_20919_ + pt) * 5F)));
            String animation = entity.attackAge() > 0 ? "attack" : entity.f_267362_.m_267731_() > 0.01F ? "walk" : "idle";
            // Attack time starts from attackAge so each swing plays from its beginning: age 13 at
            // partial 0.5 gives 0.675 seconds. Other animations run from f_19797_.
            geometry.render(pose, buffer.m_6299_(RenderType.m_110458_(m_5478_(entity))), light, "animation.thornling_r25." + animation, (entity.attackAge() > 0 ? entity.attackAge() + pt : entity.f_19797_ + pt) / 20F, true, 1F, false);
            pose.m_85849_();
        }
        super.m_7392_(entity, yaw, pt, pose, buffer, light);
    }
    @Override public ResourceLocation m_5478_(ThornlingEntity entity) { return new ResourceLocation("netsha_floral_boss", "textures/entity/ent_atlas.png"); }
}
