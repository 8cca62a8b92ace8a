/*
 * Draws the InternalizedLibori mob with a new InternalizedLiboriModel and a single fixed texture,
 * and halves its size when m_6162_ is true.
 */
package cn.ixvemex.generated.originfallcataclysm.client;

import cn.ixvemex.generated.originfallcataclysm.InternalizedLibori;
import cn.ixvemex.generated.originfallcataclysm.InternalizedLiboriModel;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public final class InternalizedLiboriRenderer extends MobRenderer<InternalizedLibori, InternalizedLiboriModel> {
	/**
	 * One shared location under the originfall_cataclysm namespace, so every entity gets the same
	 * texture.
	 */
	private static final ResourceLocation TEXTURE = new ResourceLocation("originfall_cataclysm",
			"textures/entity/internalized_libori.png");

	public InternalizedLiboriRenderer(EntityRendererProvider.Context context) {
		// The 0.5f is the shadow radius passed to MobRenderer.
		super(context, new InternalizedLiboriModel(), 0.5f);
	}

	@Override
	public ResourceLocation m_5478_(InternalizedLibori entity) {
		return TEXTURE;
	}

	@Override
	protected void m_7546_(InternalizedLibori entity, PoseStack poseStack, float partialTick) {
		// Young entities are drawn at half size
		if (entity.m_6162_()) {
			// Equal factors on all three axes keep the model's proportions; otherwise the pose
			// stack is left untouched.
			poseStack.m_85841_(0.5f, 0.5f, 0.5f);
		}
	}
}
