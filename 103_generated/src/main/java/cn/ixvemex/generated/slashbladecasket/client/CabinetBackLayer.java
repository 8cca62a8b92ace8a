/*
 * Adds a player render layer for a cabinet carried on the back. The constructor is private, so
 * install is the only way in, and it attaches one layer to the given player renderer. The render
 * body is empty, so the layer writes nothing into the buffers.
 */
package cn.ixvemex.generated.slashbladecasket.client;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;

/** The render layer showing the cabinet a player carries on the back (its drawing is not rebuilt). */
public final class CabinetBackLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private CabinetBackLayer(PlayerRenderer renderer) { super(renderer); }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) { }

    /**
     * Each call adds another layer, so it belongs once per player renderer.
     */
    public static void install(PlayerRenderer renderer) { renderer.addLayer(new CabinetBackLayer(renderer)); }
}
