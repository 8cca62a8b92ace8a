/*
 * Draws a tentacle as a bendy chain from a point on the boss's animated body to the tentacle's
 * centre. It first works out which animation and time the boss is showing. It then asks the boss
 * model for the body bone's transform, and offsets a root point by slot from it. Twenty-four
 * segment models are placed along a wavy curve between that root and the centre. A head model is
 * placed at the centre, turned away from the end of the curve.
 */
package cn.ixvemex.generated.netshafloralboss;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class TentacleRenderer extends EntityRenderer<TentacleEntity> {
    private final FloralGeometry hostModel = new FloralGeometry("horror_combat_r36");
    private final FloralGeometry head = new FloralGeometry("twisted_tentacle_head");
    private final FloralGeometry joint = new FloralGeometry("twisted_tentacle_segment");

    public TentacleRenderer(EntityRendererProvider.Context context) { super(context); f_114477_ = 0; }
    @Override public ResourceLocation m_5478_(TentacleEntity e) { return new ResourceLocation("netsha_floral_boss", "textures/entity/twisted_tentacle.png"); }
    /**
     * The box is inflated by 7 because the drawn body reaches far past the tentacle's own box back
     * to the boss.
     */
    @Override public boolean m_5523_(TentacleEntity e, Frustum f, double x, double y, double z) { return f.m_113029_(e.m_20191_().m_82400_(7)); }

    private static void orient(PoseStack pose, Vec3 d) {
        // The pose is turned first by yaw, from atan2 of -x and -z, and then by pitch, from the
        // vertical part over the horizontal length.
        pose.m_252781_(Axis.f_252436_.m_252977_((float) Math.toDegrees(Math.atan2(-d.f_82479_, -d.f_82481_))));
        pose.m_252781_(Axis.f_252529_.m_252977_((float) Math.toDegrees(Math.atan2(d.f_82480_, d.m_165924_()))));
    }
    /**
     * Interpolates from a to b at fraction u and adds sideways and upward waves scaled by sin(πu).
     * That envelope is 0 at u = 0 and u = 1, so both ends stay pinned. At u = 0.5 the sway reaches
     * 0.28 sideways and 0.32 ± 0.22 upward.
     */
    private static Vec3 point(Vec3 a, Vec3 b, double u, double time, int slot) {
        Vec3 d = b.m_82546_(a);
        Vec3 side = new Vec3(-d.f_82481_, 0, d.f_82479_).m_82541_();
        double envelope = Math.sin(Math.PI * u);
        return a.m_82549_(d.m_82490_(u)).m_82549_(side.m_82490_(envelope * 0.28 * Math.sin(u * 8.0 - time * 0.09 + slot))).m_82520_(0, envelope * (0.32 + Math.sin(u * 7.0 - time * 0.075 + slot) * 0.22), 0);
    }

    @Override
    public void m_7392_(TentacleEntity e, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        NetshaEntity boss = e.parent();
        // Nothing is drawn until the boss can be resolved.
        if (boss == null) return;
        // Repeats the boss's own choice of yaw, animation name and animation time so the root
        // follows its animated body. Action 11 always shows sword_throw, and action 10 takes its
        // time from slamAnimationTime.
        float bodyYaw = boss.action() == 0 ? Mth.m_14189_(partial, boss.f_20884_, boss.f_20883_) : boss.castYaw();
        String hostMove = boss.action() == 0 ? (boss.f_267362_.m_267731_() > 0.01F ? "chase" : "idle") : (boss.arrayCast() ? "array" : CombatAction.fromId(boss.action()).animationName());
        String hostAnimation = "animation.horror_combat_r36." + (boss.action() == 11 ? "sword_throw" : hostMove);
        float hostTime = boss.action() == 10 ? boss.slamAnimationTime(partial) : (boss.action() == 0 ? boss.f_19797_ + partial : boss.actionAge() + partial) / 20.0F;
        // A fresh stack rotated by the boss yaw gets the body bone's transform, and the slot's
        // local offset is pushed through it to find the root.
        PoseStack attachment = new PoseStack();
        attachment.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        hostModel.attach(attachment, "body", hostAnimation, hostTime);
        Vector3f root = attachment.m_85850_().m_252922_().transformPosition(new Vector3f(e.slot() % 2 == 0 ? -0.08F : 0.08F, e.slot() < 2 ? 1.6F : 2.05F, 0.04F));
        // Segments are drawn relative to pos, the entity's render origin. center adds half the
        // height to match where follow places the tip.
        Vec3 anchor = boss.m_20318_(partial).m_82520_(root.x(), root.y(), root.z()), pos = e.m_20318_(partial), center = pos.m_82520_(0, e.m_20206_() * 0.5, 0);
        VertexConsumer buffer = buffers.m_6299_(RenderType.m_110458_(m_5478_(e)));
        double time = e.m_9236_().m_46467_() + partial;
        // Each segment runs from point i/24 to (i+1)/24. It is tapered to 0.75 width at the middle
        // and stretched in proportion to its length.
        for (int i = 0; i < 24; i++) {
            Vec3 a = point(anchor, center, i / 24.0, time, e.slot()), b = point(anchor, center, (i + 1) / 24.0, time, e.slot());
            Vec3 d = b.m_82546_(a), o = a.m_82546_(pos);
            pose.m_85836_();
            pose.m_85837_(o.f_82479_, o.f_82480_, o.f_82481_);
            orient(pose, d);
            float width = (float) (1.0 - 0.25 * Math.sin(Math.PI * i / 24.0));
            pose.m_85841_(width, width, (float) (d.m_82553_() * 4.08));
            joint.render(pose, buffer, light, "", 0, true, 1, true);
            pose.m_85849_();
        }
        // The head faces away from the curve point at 0.94, flattened to horizontal so it only
        // turns by yaw.
        Vec3 d = center.m_82546_(point(anchor, center, 0.94, time, e.slot()));
        pose.m_85836_();
        pose.m_85837_(0, e.m_20206_() * 0.5, 0);
        orient(pose, new Vec3(d.f_82479_, 0, d.f_82481_));
        String move = e.action() == 1 ? "attack" : e.action() == 2 ? "cast" : "idle";
        // An idle head animates on world time, while an attack or cast starts from its action age.
        // Both are divided by 20 to give seconds.
        head.render(pose, buffer, light, "animation.twisted_tentacle_head." + move, (e.action() == 0 ? (float) time : e.actionAge() + partial) / 20.0F, true, 1, true);
        pose.m_85849_();
        super.m_7392_(e, yaw, partial, pose, buffers, light);
    }
}
