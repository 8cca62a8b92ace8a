/*
 * Draws the boss as a warden-shaped model built from its own mesh, plus two flat wings and a
 * panel. The animation hook runs the parent's posing first. Then, by the entity's phase-two cast
 * number, it either holds a fixed pose or resets every part and plays a warden keyframe animation
 * at a time worked out from the cast's remaining ticks. The render override draws the parent
 * geometry, then the extra quads under the parts' transforms. wingFlap is written during posing
 * and read during rendering, so posing must run before each render.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.entity.MoonRainbowWarden;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.animation.KeyframeAnimations;
import net.minecraft.client.animation.definitions.WardenAnimation;
import net.minecraft.client.model.WardenModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

public final class Phase2Model extends WardenModel<MoonRainbowWarden> {
    public static final ResourceLocation TEXTURE = new ResourceLocation("boss_boss_1_png_boss_bos", "textures/entity/phase2_reference.png");
    /**
     * Shared instance, created on the first call to visual() and reused after that.
     */
    private static Phase2Model visual;
    private float wingFlap;
    private float wingSweep;

    public static Phase2Model visual() { if (visual == null) visual = new Phase2Model(); return visual; }
    public Phase2Model() { super(layer().m_171564_()); }

    /**
     * Starts a cube list at texture offset (u, v) and adds one box with corner (x, y, z) and size
     * (w, h, d) in model units.
     */
    private static CubeListBuilder box(int u, int v, float x, float y, float z, float w, float h, float d) {
        return CubeListBuilder.m_171558_().m_171514_(u, v).m_171481_(x, y, z, w, h, d);
    }

    private static LayerDefinition layer() {
        MeshDefinition mesh = new MeshDefinition();
        // The tendril and ribcage children further down carry no boxes, so they draw nothing but
        // keep those named children present in the tree.
        PartDefinition bone = mesh.m_171576_().m_171599_("bone", CubeListBuilder.m_171558_(), PartPose.m_171419_(0, 24, 0));
        // Offsets are relative to the parent: bone sits at y 24 and body at -22 from it, so the
        // body pivot is at y 2 and its 20-tall box spans -10 to +10 around that pivot.
        PartDefinition body = bone.m_171599_("body", box(0, 0, -8, -10, -4, 16, 20, 8), PartPose.m_171419_(0, -22, 0));
        PartDefinition head = body.m_171599_("head", box(0, 32, -8, -16, -5, 16, 16, 10), PartPose.m_171419_(0, -10, 0));
        head.m_171599_("right_tendril", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        head.m_171599_("left_tendril", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        body.m_171599_("right_arm", box(56, 0, -4, 0, -4, 8, 26, 8), PartPose.m_171419_(-12, -9, 0));
        body.m_171599_("left_arm", box(56, 36, -4, 0, -4, 8, 26, 8), PartPose.m_171419_(12, -9, 0));
        body.m_171599_("right_ribcage", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        body.m_171599_("left_ribcage", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        bone.m_171599_("right_leg", box(0, 64, -3, 0, -3, 6, 12, 6), PartPose.m_171419_(-5, -12, 0));
        bone.m_171599_("left_leg", box(32, 64, -3, 0, -3, 6, 12, 6), PartPose.m_171419_(5, -12, 0));
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    @Override
    public void m_6973_(MoonRainbowWarden entity, float swing, float amount, float age, float yaw, float pitch) {
        super.m_6973_(entity, swing, amount, age, yaw, pitch);
        // While flying this swings between -0.65 and 0.65 radians (sine of age × 0.52); wing()
        // applies it mirrored per side, and it is zero on the ground.
        wingFlap = entity.isBossFlying() ? Mth.m_14031_(age * 0.52f) * 0.65f : 0f;
        int cast = entity.getPhase2Cast();
        // Cast 6 holds a fixed pose with set rotations on three parts; the two arms are also
        // tilted in opposite directions.
        if (cast == 6) {
            m_142109_().m_171331_().forEach(ModelPart::m_233569_);
            f_233495_.f_104203_ = -1.15f; f_233501_.f_104203_ = -2.85f; f_233499_.f_104203_ = -2.85f;
            f_233501_.f_104205_ = -.30f; f_233499_.f_104205_ = .30f;
        } else if (cast == 5) {
            m_142109_().m_171331_().forEach(ModelPart::m_233569_);
            // Ticks since the 260-tick cast began, with the fractional part of age kept for smooth
            // motion; for example, with 200 ticks remaining it is about 60.
            float elapsed = 260 - entity.getPhase2Time() + age - entity.f_19797_;
            // Charge part: 15 ms per tick, capped at 1700 (60 ticks → 900). After tick 160 it
            // jumps to 1917 and advances 50 ms per tick, capped at +1000 (170 → 2417).
            long animation = elapsed < 160 ? Math.min(1700L, (long)(elapsed * 15f)) : 1917L + Math.min(1000L, (long)((elapsed - 160f) * 50f));
            KeyframeAnimations.m_232319_(this, WardenAnimation.f_232348_, animation, 1f, new Vector3f());
        } else if (cast == 13) {
            m_142109_().m_171331_().forEach(ModelPart::m_233569_);
            float elapsed = 104 - entity.getPhase2Time() + age - entity.f_19797_;
            int breakAt = 88;
            // The 104-tick cast stretches its first 88 ticks across 0–1917 ms (44 ticks → 958),
            // then adds 60 ms per tick up to +1100 (98 → 2517).
            long animation = elapsed < breakAt ? (long)(elapsed * (1917.0 / breakAt)) : 1917L + Math.min(1100, (long)((elapsed - breakAt) * 60f));
            KeyframeAnimations.m_232319_(this, WardenAnimation.f_232348_, animation, 1f, new Vector3f());
        }
        // Shift both arms slightly outward and down relative to the vanilla warden pose
        f_233501_.f_104200_ += 1f; f_233499_.f_104200_ -= 1f;
        // These offsets run after every cast branch, and also when no branch matches, so they
        // stack on whatever pose was set above.
        f_233501_.f_104201_ += 4f; f_233499_.f_104201_ += 4f;
        f_233501_.f_104202_ -= 1f; f_233499_.f_104202_ -= 1f;
    }

    /**
     * Poses a clone with its wings held still and every part reset, sampling the same animation
     * from 1917 ms onward at 50 ms per tick. Unlike cast 5, there is no upper cap here.
     */
    public void setupCloneAnim(float elapsedTicks) {
        wingFlap = 0f; wingSweep = 0f;
        m_142109_().m_171331_().forEach(ModelPart::m_233569_);
        KeyframeAnimations.m_232319_(this, WardenAnimation.f_232348_, 1917L + (long)(elapsedTicks * 50f), 1f, new Vector3f());
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer out, int light, int overlay, float r, float g, float b, float alpha) {
        // The push here and the pop at the end keep the wing and panel transforms from affecting
        // anything drawn later.
        super.m_7695_(pose, out, light, overlay, r, g, b, alpha);
        pose.m_85836_();
        // Applies the root's transform and then two nested parts' transforms, so the wings follow
        // those parts as they move.
        m_142109_().m_104299_(pose); f_233493_.m_104299_(pose); f_233494_.m_104299_(pose);
        // The two sides mirror each other on the texture: side 1 maps u 494→800 from root to tip,
        // side -1 maps u 306→0, in 1024-wide pixel units.
        wing(pose, out, light, overlay, r, g, b, alpha, 1, 494, 800);
        wing(pose, out, light, overlay, r, g, b, alpha, -1, 306, 0);
        f_233495_.m_104299_(pose);
        // A 34×16-unit panel at z 0 under one more part's transform, mapped to texture pixels
        // (672, 544)–(1024, 704).
        panel(pose, out, -17, -24, 17, -8, 0, 672, 544, 1024, 704, light, overlay, r, g, b, alpha);
        pose.m_85849_();
    }

    private void wing(PoseStack pose, VertexConsumer out, int light, int overlay, float r, float g, float b, float alpha, float side, float uRoot, float uTip) {
        float pivotX = side * 6f, pivotY = -6f, pivotZ = 3.5f, tipX = side * 40f;
        // Rotate the wing around its root pivot
        pose.m_85836_(); pose.m_252880_(pivotX / 16f, -0.375f, 0.21875f);
        pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252961_(wingFlap * side));
        pose.m_252781_(com.mojang.math.Axis.f_252403_.m_252961_(wingSweep * side));
        pose.m_252880_(-pivotX / 16f, 0.375f, -0.21875f);
        // Each row holds x, y, z, u, v. The wing spans y -34 to 17 and runs from the pivot to 40
        // units out on its side.
        float[][] p = {{pivotX, -34, 3.5f, uRoot, 712}, {pivotX, 17, 3.5f, uRoot, 1012}, {tipX, 17, 3.5f, uTip, 1012}, {tipX, -34, 3.5f, uTip, 712}};
        quad(pose, out, light, overlay, r, g, b, alpha, p); pose.m_85849_();
    }

    // Emits the quad twice, once per facing, so it is visible from both sides
    private static void quad(PoseStack pose, VertexConsumer out, int light, int overlay, float r, float g, float b, float alpha, float[][] p) {
        // The second pass walks the corners in reverse order and flips the normal's z sign.
        for (int side = 0; side < 2; side++) for (int i = 0; i < 4; i++) {
            float[] q = p[side == 0 ? i : 3 - i];
            // Positions are divided by 16 to get block units, and u/v by 1024 to get 0–1 texture
            // coordinates.
            out.m_252986_(pose.m_85850_().m_252922_(), q[0] / 16f, q[1] / 16f, q[2] / 16f).m_85950_(r, g, b, alpha)
                .m_7421_(q[3] / 1024f, q[4] / 1024f).m_86008_(overlay).m_85969_(light).m_252939_(pose.m_85850_().m_252943_(), 0, 0, side == 0 ? -1 : 1).m_5752_();
        }
    }

    /**
     * Corners follow the same order as the wing's, so quad() gets a consistent winding.
     */
    private static void panel(PoseStack pose, VertexConsumer out, float x0, float y0, float x1, float y1, float z, float u0, float v0, float u1, float v1, int light, int overlay, float r, float g, float b, float alpha) {
        float[][] pts = {{x0, y0, z, u0, v0}, {x0, y1, z, u0, v1}, {x1, y1, z, u1, v1}, {x1, y0, z, u1, v0}};
        quad(pose, out, light, overlay, r, g, b, alpha, pts);
    }
}
