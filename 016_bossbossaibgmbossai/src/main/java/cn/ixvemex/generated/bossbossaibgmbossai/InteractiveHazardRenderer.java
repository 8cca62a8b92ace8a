/*
 * Draws each hazard on the client from its synced data only, in coordinates centred on the entity,
 * using LightRender primitives. The kind picks the shape and the hue picks the colour. tickCount
 * plus the partial tick drives smooth animation.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public class InteractiveHazardRenderer extends EntityRenderer<InteractiveHazardEntity> {
	public InteractiveHazardRenderer(EntityRendererProvider.Context context) {
		super(context);
	}

	@Override
	public ResourceLocation getTextureLocation(InteractiveHazardEntity entity) {
		return GeneratedMod.id("textures/item/prismatic_shard.png");
	}

	@Override
	public void render(InteractiveHazardEntity entity, float yaw, float partial,
		PoseStack poseStack, MultiBufferSource buffer, int light) {
		int color = LightRender.color(entity.hue());
		float age = entity.tickCount + partial;
		switch (entity.kind()) {
			case InteractiveHazardEntity.BLADE -> {
				// An unarmed blade is invisible, while an armed one draws a coloured ribbon and a
				// thin bright core along its endpoint offset.
				if (!entity.active())
					return;
				LightRender.ribbon(poseStack, buffer, Vec3.ZERO, entity.endpoint(),
					entity.radius(), color, 185);
				LightRender.ribbon(poseStack, buffer, Vec3.ZERO, entity.endpoint(),
					0.045D, 0xFFF8E8, 230);
			}
			// A fan is drawn as a core sphere, two upright rim rings rotated about X and Z, and a
			// flat band from blind to radius. With blind 0, as configure sets it, that band covers
			// the whole disc.
			case InteractiveHazardEntity.FAN -> {
				LightRender.core(poseStack, buffer, entity.radius(), color);
				poseStack.pushPose();
				poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
				LightRender.ring(poseStack, buffer, entity.radius() - 0.04D, 0.0D, 0.04D,
					color, 180);
				poseStack.popPose();
				poseStack.pushPose();
				poseStack.mulPose(Axis.ZP.rotationDegrees(90.0F));
				LightRender.ring(poseStack, buffer, entity.radius() - 0.04D, 0.0D, 0.04D,
					color, 180);
				poseStack.popPose();
				LightRender.ring(poseStack, buffer, entity.blind(), 0.0D,
					entity.radius() - entity.blind(), color, 52);
				LightRender.ring(poseStack, buffer, entity.blind(), 0.0D, 0.025D,
					0xEEFFFF, 150);
				LightRender.ring(poseStack, buffer, entity.radius() - 0.04D, 0.0D, 0.04D,
					color, 180);
				poseStack.pushPose();
				// Lowering the beam by width and giving it twice the width centres it vertically
				// on the entity.
				poseStack.translate(0.0D, -entity.width(), 0.0D);
				LightRender.beam(poseStack, buffer, entity.radius(), entity.width() * 2.0D, color, 65);
				LightRender.beam(poseStack, buffer, entity.blind(), entity.width() * 2.0D,
					0xEEFFFF, 55);
				poseStack.popPose();
				// Five spokes turn at 0.095 rad per tick, each bent 0.3 rad from hub to rim and
				// tinted with its own hue offset.
				for (int i = 0; i < 5; i++) {
					double a = age * 0.095D + i * Math.PI * 2.0D / 5.0D;
					Vec3 first = new Vec3(Math.cos(a) * entity.blind(), 0.0D,
						Math.sin(a) * entity.blind());
					Vec3 last = new Vec3(Math.cos(a + 0.3D) * entity.radius(), 0.0D,
						Math.sin(a + 0.3D) * entity.radius());
					LightRender.ribbon(poseStack, buffer, first, last, entity.width(),
						LightRender.color(entity.hue() + i), 200);
				}
			}
			case InteractiveHazardEntity.STAR -> {
				// The core turns bright while the star is live, and the spinning seal appears only
				// when BossVfx.casts() is true.
				LightRender.core(poseStack, buffer, entity.radius(),
					entity.active() ? 0xFFF1D2 : color);
				if (BossVfx.casts()) {
					poseStack.pushPose();
					poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
					BossVfx.seal(poseStack, buffer, entity.radius() + 0.22D, age, color, entity.active() ? 110 : 65, false);
					poseStack.popPose();
				}
				// The edge ribbon is shown only while live; beforehand a pulsing ring marks the
				// point if effects are on.
				if (entity.active()) {
					LightRender.ribbon(poseStack, buffer, Vec3.ZERO, entity.endpoint(),
						entity.width(), color, 150);
					LightRender.ribbon(poseStack, buffer, Vec3.ZERO, entity.endpoint(),
						0.035D, 0xFFFDF1, 210);
				} else if (ClientSetup.effects > 0) {
					LightRender.ring(poseStack, buffer, 0.45D + Math.sin(age * 0.15D) * 0.08D, 0.0D, 0.025D, color, 95);
				}
			}
			case InteractiveHazardEntity.FEATHER -> {
				poseStack.pushPose();
				// The feather spins 1.4° per tick about Y and sways up to 12° about Z.
				poseStack.mulPose(Axis.YP.rotationDegrees(age * 1.4F));
				poseStack.mulPose(Axis.ZP.rotationDegrees(12.0F * (float) Math.sin(age * 0.07D)));
				LightRender.ribbon(poseStack, buffer, new Vec3(0.0D, 0.0D, 0.0D),
					new Vec3(0.0D, 1.25D, 0.0D), 0.035D, 0xFFFCE9, 225);
				for (int i = 0; i < 7; i++) {
					double y = 0.18D + i * 0.14D;
					// Barb width follows a sine over the shaft: the first pair is about 0.145
					// wide, and the fourth pair peaks at 0.38.
					double w = 0.38D * Math.sin((i + 1) * Math.PI / 8.0D);
					for (int side : new int[] { -1, 1 }) {
						LightRender.ribbon(poseStack, buffer, new Vec3(0.0D, y, 0.0D),
							new Vec3(side * w, y + 0.24D, 0.0D), 0.045D, color, 185);
					}
				}
				poseStack.popPose();
			}
			case InteractiveHazardEntity.PATCH -> {
				// A patch is a flat disc with a brighter rim, a low beam, and four spokes that
				// rise 0.25 to the rim and rotate slowly.
				LightRender.ring(poseStack, buffer, 0.0D, 0.02D, entity.radius(), color, 65);
				LightRender.ring(poseStack, buffer, entity.radius() - 0.04D, 0.025D,
					0.04D, color, 160);
				LightRender.beam(poseStack, buffer, entity.radius(), entity.width(), color, 40);
				for (int i = 0; i < 4; i++) {
					double a = i * Math.PI / 2.0D + age * 0.02D;
					LightRender.ribbon(poseStack, buffer, Vec3.ZERO,
						new Vec3(Math.cos(a) * entity.radius(), 0.25D, Math.sin(a) * entity.radius()),
						0.045D, color, 110);
				}
			}
		}
	}
}
