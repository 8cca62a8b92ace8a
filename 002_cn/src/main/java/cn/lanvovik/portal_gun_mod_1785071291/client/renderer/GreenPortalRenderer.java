package cn.lanvovik.portal_gun_mod_1785071291.client.renderer;

import cn.lanvovik.portal_gun_mod_1785071291.client.model.PortalDoorModel;
import cn.lanvovik.portal_gun_mod_1785071291.entity.custom.TeleportMarkEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders the portal door with the custom {@link PortalDoorModel} using {@code RenderType.entityCutoutNoCull}.
 * While the model reports a glowing state, the green portal texture is drawn and an emissive layer is added
 * on top; otherwise the evil-Morty mini-door texture is used.
 */
public class GreenPortalRenderer extends EntityRenderer<TeleportMarkEntity> {
    private static final ResourceLocation GREEN_TEXTURE = ResourceLocation.fromNamespaceAndPath("portal_gun_mod_1785071291", "textures/entity/portal_door_anim.png");
    private static final ResourceLocation EVIL_MORTY_TEXTURE = ResourceLocation.fromNamespaceAndPath("portal_gun_mod_1785071291", "textures/entity/evil_morty_minidoor.png");
    private final PortalDoorModel doorModel = new PortalDoorModel();

    public GreenPortalRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(TeleportMarkEntity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.pushPose();
        // Yaw is applied first so the 90° fallen tilt happens in the already-rotated frame;
        // swapping the two calls tips the door about the world X axis instead.
        poseStack.mulPose(Axis.YP.rotationDegrees(entity.getFacingYaw()));
        if (entity.isFallen()) poseStack.mulPose(Axis.XP.rotationDegrees(90.0f));

        // The model is animated from the entity's age plus the partial tick.
        doorModel.setupAnim(entity, 0.0f, 0.0f, entity.tickCount + partialTick, yaw, 0.0f);

        // Read after setupAnim, because the glow state reflects the animation that was just set up
        // for this frame.
        boolean isGlow = doorModel.isGlow();
        VertexConsumer panelConsumer = buffer.getBuffer(RenderType.entityCutoutNoCull(isGlow ? GREEN_TEXTURE : EVIL_MORTY_TEXTURE));
        // 0xF000F0 is full block and sky light, so packedLight is ignored and the door stays lit
        // in the dark; 0xFFFFFFFF is opaque white, leaving the texture untinted.
        doorModel.renderToBuffer(poseStack, panelConsumer, 0xF000F0, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        if (isGlow) {
            // The emissive pass redraws the same geometry with the same pose, so it must stay
            // before popPose.
            VertexConsumer glowConsumer = buffer.getBuffer(RenderType.eyes(GREEN_TEXTURE));
            doorModel.renderToBuffer(poseStack, glowConsumer, 0xF000F0, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        }

        // Popped before super.render so the base rendering, such as the name tag, is not rotated
        // or tilted.
        poseStack.popPose();
        super.render(entity, yaw, partialTick, poseStack, buffer, packedLight);
    }

    /**
     * render chooses its texture from the model's glow state, not from this method.
     */
    @Override
    public ResourceLocation getTextureLocation(TeleportMarkEntity entity) {
        // Portal sheet, or the evil-Morty mini-door when the entity is flagged as such.
        return entity.isEvilMorty() ? EVIL_MORTY_TEXTURE : GREEN_TEXTURE;
    }
}
