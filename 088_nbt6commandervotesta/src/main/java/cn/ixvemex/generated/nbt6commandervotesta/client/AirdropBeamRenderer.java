/*
 * Draws each airdrop marker entity as a vanilla beacon beam tinted with the entity's beamColor.
 * The beam runs from the floored entity Y up to the level's build height and is drawn before the
 * base renderer pass. The texture lookup also reports the beacon beam texture.
 */
package cn.ixvemex.generated.nbt6commandervotesta.client;

import cn.ixvemex.generated.nbt6commandervotesta.entity.AirdropBeamEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

/**
 * Airdrop target beacon: a vanilla beacon beam tinted with the entity's beam colour, running from the
 * entity up to the world's build height.
 */
public class AirdropBeamRenderer extends EntityRenderer<AirdropBeamEntity> {

    public AirdropBeamRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(AirdropBeamEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        Level level = entity.m_9236_();
        int rgb = entity.beamColor();
        // beamColor is read as 0xRRGGBB, with each byte scaled to 0..1; for example, 0x3FA34D
        // gives about 0.247, 0.639 and 0.302.
        float r = ((rgb >>> 16) & 0xFF) / 255.0F;
        float gCol = ((rgb >>> 8) & 0xFF) / 255.0F;
        float b = (rgb & 0xFF) / 255.0F;
        int baseY = Mth.m_14107_(entity.m_20186_());
        // Clamped to at least 1, so a marker at or above the top still draws a one-block beam
        // instead of a zero or negative height.
        int height = Math.max(1, level.m_151558_() - baseY);
        long gameTime = level.m_46467_();
        // Vanilla beacon beam texture, tinted with the entity's colour.
        BeaconRenderer.m_112184_(poseStack, buffer, BeaconRenderer.f_112102_,
                partialTicks, 1.0F, gameTime, 0, height, new float[]{r, gCol, b}, 0.20F, 0.25F);
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(AirdropBeamEntity entity) {
        return BeaconRenderer.f_112102_;
    }
}
