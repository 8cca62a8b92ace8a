/*
 * Client renderer that draws the array as three rings of sword items, using the synched radius,
 * age and look flags. The swords appear at age 16, rise until age 20, and sink from age 32 until
 * the entity is discarded at 40.
 */
package cn.ixvemex.generated.netshafloralboss;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class SwordArrayRenderer extends EntityRenderer<SwordArrayEntity> {
	private final ItemRenderer items;

	public SwordArrayRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.items = context.m_174025_();
	}

	@Override
	public ResourceLocation m_5478_(SwordArrayEntity entity) {
		return new ResourceLocation("netsha_floral_boss", "textures/item/nocturne_atlas.png");
	}

	@Override
	public boolean m_5523_(SwordArrayEntity entity, Frustum frustum,
			double x, double y, double z) {
		// The culling box is widened by the radius plus 2 horizontally and by 4 vertically, so the
		// outer swords are still drawn when the entity's own small box is off screen.
		return frustum.m_113029_(entity.m_20191_().m_82377_(entity.radius() + 2.0F, 4.0, entity.radius() + 2.0F));
	}

	@Override
	public void m_7392_(SwordArrayEntity entity, float yaw, float partial, PoseStack pose,
			MultiBufferSource buffers, int light) {
		float age = entity.age(partial);
		if (age < 16.0F || age >= 40.0F) return;
		// rise ramps up over ages 16 to 20 and down over ages 32 to 40; at age 18 and at age 36 it
		// is 0.5. The swords therefore move between 3 blocks below and 0.8 blocks above the
		// centre.
		float rise = Mth.m_14036_((age - 16.0F) / 4.0F, 0.0F, 1.0F) *
				Mth.m_14036_((40.0F - age) / 8.0F, 0.0F, 1.0F);
		// The awakening sword is drawn for visual 1 and the boss sword for visual 2; otherwise the
		// twisted flag picks between the two greatswords.
		ItemStack sword = new ItemStack(entity.visual() == 1 ? AwakeningEquipment.SWORD.get()
				: entity.visual() == 2 ? AwakeningEquipment.BOSS_SWORD.get()
				: entity.twisted() ? GeneratedMod.TWISTED_GREATSWORD.get() : GeneratedMod.GREATSWORD.get());
		for (int ring = 0; ring < 3; ring++) {
			// The three rings hold one sword at the centre, 6 at half the radius and 12 at the
			// full radius, and each ring is turned a further 0.3 rad.
			int count = ring == 0 ? 1 : ring == 1 ? 6 : 12;
			for (int i = 0; i < count; i++) {
				double angle = i * Math.PI * 2.0 / count + ring * 0.3;
				double r = entity.radius() * ring / 2.0F;
				// Each sword gets its own pushed pose, so its translation, its rotation about the
				// vertical axis toward its angle and its 1.6 scale do not carry over to the next
				// sword.
				pose.m_85836_();
				pose.m_85837_(Math.cos(angle) * r, -3.0 + rise * 3.8, Math.sin(angle) * r);
				pose.m_252781_(Axis.f_252436_.m_252977_((float) Math.toDegrees(angle)));
				pose.m_85841_(1.6F, 1.6F, 1.6F);
				items.m_269128_(sword, ItemDisplayContext.NONE, light, OverlayTexture.f_118083_, pose,
						buffers, entity.m_9236_(), entity.m_19879_());
				pose.m_85849_();
			}
		}
	}
}
