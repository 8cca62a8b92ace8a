/*
 * Draws a LightShotEntity from its kind, its style and the client settings. Kinds 3, 5 and 6 draw
 * a beam, an arena ring or a tide wave and stop there. Other kinds draw two core spheres and a
 * bolt aimed along the velocity, with form-specific extras. Close shots also get ribbons, and
 * finally a fading trail runs through the recorded positions.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class ShotRenderer extends EntityRenderer<LightShotEntity> {
    private static final ResourceLocation TEXTURE = GeneratedMod.id("textures/item/prismatic_shard.png");
    public ShotRenderer(EntityRendererProvider.Context context) { super(context); }
    @Override public ResourceLocation getTextureLocation(LightShotEntity shot) { return TEXTURE; }

    @Override
    public void render(LightShotEntity shot, float yaw, float partial, PoseStack poseStack, MultiBufferSource buffers, int light) {
        // && binds tighter than ||, so nothing draws while a delay remains, and kinds 3 and up
        // also hide while inactive.
        if (shot.delay() > 0 || shot.kind() >= 3 && !shot.active()) return;
        ShotAppearance.Style style = ShotAppearance.of(shot.style());
        // Lethal wins over returning, which wins over the hue; the style tint shifts the hue only
        // when distinctShots is on.
        int color = shot.lethal() ? 0xFF536F : shot.returning() ? 0xF6AEE1
                : LightRender.color(shot.hue() + (ClientSetup.distinctShots ? style.tint() : 0));
        if (shot.kind() == 3) {
            LightRender.beam(poseStack, buffers, 2.2, 32.0, color, 60);
            LightRender.beam(poseStack, buffers, 0.42, 32.0, 0xFFF4E5, 155);
            return;
        }
        if (shot.kind() == 5) {
            // Without a boss, the ring falls back to radius 48.
            LightRender.ring(poseStack, buffers, shot.boss() == null ? 48.0 : shot.boss().arenaRadius(), 0.10, 0.50, 0xDAEEFF, 85);
            return;
        }
        if (shot.kind() == 6) {
            if (shot.tideActive(partial)) {
                LightRender.tide(poseStack, buffers, shot.waveRadius(partial), shot.waveWidth(), shot.waveHeight(), 0, 0, color);
            } else {
                LightRender.ring(poseStack, buffers, shot.waveRadius(partial), 0.025, 0.025, color, 30);
            }
            return;
        }
        double radius = ShotGeometry.radius(shot.kind());
        LightRender.core(poseStack, buffers, radius, color);
        LightRender.core(poseStack, buffers, radius * 0.45, 0xFFF9F2);
        // With distinctShots off, form is 0, which matches none of the extra branches below.
        int form = ClientSetup.distinctShots ? style.form() : 0;
        double length = ClientSetup.effects == 0 ? 0.35 : style.tail();
        Vec3 v = shot.getDeltaMovement();
        poseStack.pushPose();
        // Yaw, then pitch, then a 90-degree tilt turn the local Y axis along the motion; the spin
        // is three times faster for form 4 and is phased 17 degrees per style.
        poseStack.mulPose(Axis.YP.rotation((float) Math.atan2(v.x, v.z)));
        poseStack.mulPose(Axis.XP.rotation((float) Math.atan2(-v.y, v.horizontalDistance())));
        poseStack.mulPose(Axis.XP.rotationDegrees(90f));
        poseStack.mulPose(Axis.YP.rotationDegrees((shot.tickCount + partial) * (form == 4 ? 3 : 1) + shot.style() * 17f));
        poseStack.translate(0, -length, 0);
        // Alpha scales with trailOpacity, so 0.5 gives 41; form 1 thins the bolt to 0.30 of the
        // radius.
        LightRender.bolt(poseStack, buffers, radius * (form == 1 ? 0.30 : 0.50), length, color, (int) (82 * ClientSetup.trailOpacity));
        if (ClientSetup.effects > 0 && ClientSetup.distinctShots) {
            if (form == 3) LightRender.bolt(poseStack, buffers, radius * 0.22, length, 0xFFF4D8, (int) (105 * ClientSetup.trailOpacity));
            else if (form == 4) {
                poseStack.translate(0, length * 0.55, 0);
                LightRender.bolt(poseStack, buffers, radius * 0.95, length * 0.32, color, (int) (70 * ClientSetup.trailOpacity));
            } else if (form == 5) {
                poseStack.translate(0, length * 0.50, 0);
                LightRender.bolt(poseStack, buffers, radius * 0.60, length * 0.25, 0xDDF9FF, (int) (82 * ClientSetup.trailOpacity));
            }
        }
        poseStack.popPose();
        // Ribbons draw only within 30 blocks, since 900 is 30 squared.
        if (ClientSetup.distinctShots && BossVfx.detail() > 0 && entityRenderDispatcher.distanceToSqr(shot) < 900) {
            poseStack.pushPose();
            poseStack.mulPose(Axis.YP.rotation((float) Math.atan2(v.x, v.z)));
            poseStack.mulPose(Axis.XP.rotation((float) Math.atan2(-v.y, v.horizontalDistance())));
            double t = shot.tickCount + partial;
            if (form == 1) {
                LightRender.ribbon(poseStack, buffers, new Vec3(0, 0, -0.60), new Vec3(0, 0, 0.12), radius * 0.22, 0xFFF7DA, 180);
            } else if (form == 4) {
                poseStack.mulPose(Axis.ZP.rotationDegrees((float) t * 3f));
                for (int side : new int[]{-1, 1}) LightRender.ribbon(poseStack, buffers, new Vec3(side * radius * 1.7, 0, -0.22), Vec3.ZERO, radius * 0.23, color, 115);
            } else if (form == 5) {
                for (int side : new int[]{-1, 1}) LightRender.ribbon(poseStack, buffers, new Vec3(side * radius * 1.35, 0, 0), new Vec3(0, side * radius * 1.35, 0), 0.014, color, 135);
            }
            poseStack.popPose();
        }
        // This reads as effects <= 0 || (!shaped && form != 3 && effects != 2).
        if (ClientSetup.effects <= 0 || !shot.shaped() && form != 3 && ClientSetup.effects != 2) return;
        // Trail points become offsets from the interpolated render position, where the pose origin
        // sits.
        Vec3 origin = new Vec3(Mth.lerp(partial, shot.xo, shot.getX()), Mth.lerp(partial, shot.yo, shot.getY()), Mth.lerp(partial, shot.zo, shot.getZ()));
        int requested = shot.style() == 21 ? ClientSetup.meteorTrailSegments : ClientSetup.trailSegments;
        // The cap is 12 segments at effects 2 and 3 otherwise, dropping to 2 beyond 40 blocks.
        int limit = Math.min(requested, ClientSetup.effects == 2 ? 12 : 3);
        int index = 0;
        if (entityRenderDispatcher.distanceToSqr(shot) > 1600) limit = Math.min(limit, 2);
        Vec3 previous = Vec3.ZERO;
        for (Vec3 raw : shot.trail()) {
            if (index++ >= limit) return;
            Vec3 next = raw.subtract(origin);
            // index is already incremented here, so with limit 3 the fades run 0.75, 0.5 and 0.25.
            double fade = 1.0 - (double) index / (limit + 1);
            // A jump of 3 blocks or more stays undrawn, but its end still becomes the next start;
            // the first segment starts at the shot itself.
            if (previous.distanceToSqr(next) < 9.0) {
                // Form 3 widens toward the head, to 1.55 times the width at fade 0.75; other forms
                // span 0.55 to 1 times.
                double width = style.width() * (form == 3 ? 0.20 + 1.80 * fade : 0.55 + 0.45 * fade);
                int trailColor = form == 2 ? LightRender.color(shot.hue() + index / 2) : color;
                LightRender.ribbon(poseStack, buffers, previous, next, width, trailColor, (int) (style.alpha() * fade * ClientSetup.trailOpacity));
                if (form == 3 && BossVfx.detail() == 2 && index < 4) {
                    LightRender.ribbon(poseStack, buffers, previous, next, width * 0.30, 0xFFF1D9, (int) (70 * fade * ClientSetup.trailOpacity));
                }
            }
            previous = next;
        }
    }
}
