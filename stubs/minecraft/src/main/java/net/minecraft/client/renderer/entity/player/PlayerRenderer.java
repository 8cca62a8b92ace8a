// Stand-in for Minecraft's PlayerRenderer: a player drawn with the wide or slim player model.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public PlayerRenderer(EntityRendererProvider.Context context, boolean useSlimModel) {
        // Ignores useSlimModel and always builds the default PlayerModel; Minecraft picks the slim
        // or wide player model by it.
        super(context, new PlayerModel<>(), 0.5F);
    }

    /** The player's own model scale (vanilla draws it at 15/16; the stand-in's draws keep the full size), which mods may hook. */
    @Override
    protected void scale(AbstractClientPlayer player, com.mojang.blaze3d.vertex.PoseStack poseStack, float partialTick) {
        super.scale(player, poseStack, partialTick);
    }

    /** The loaders hear of the drawing first (cancelled: not drawn) and after. */
    @Override
    public void render(AbstractClientPlayer player, float yaw, float partialTick, com.mojang.blaze3d.vertex.PoseStack poseStack,
            net.minecraft.client.renderer.MultiBufferSource buffers, int light) {
        if (standin.GameEvents.any(l -> l.renderPlayer(player, partialTick, poseStack, buffers, light, false))) {
            return;
        }
        super.render(player, yaw, partialTick, poseStack, buffers, light);
        standin.GameEvents.fire(l -> l.renderPlayer(player, partialTick, poseStack, buffers, light, true));
    }

    @Override
    public ResourceLocation getTextureLocation(AbstractClientPlayer player) {
        return ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");
    }

    /** Draws the player's right arm and sleeve in first person (drawing is the engine's). */
    public void renderRightHand(com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource buffers,
            int light, AbstractClientPlayer player) {
    }

    /** Draws the player's left arm and sleeve in first person (drawing is the engine's). */
    public void renderLeftHand(com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource buffers,
            int light, AbstractClientPlayer player) {
    }
}
