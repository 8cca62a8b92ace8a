/*
 * Draws a suit overlay on the player when the chest slot holds one of three suit items, using a
 * separate player model whose cubes are inflated by a small deformation. Each render copies the
 * parent model's properties, reruns the limb and animation setup with the same inputs, and draws
 * the overlay with the texture chosen for the worn item.
 */
package cn.ixvemex.generated.gshifthudhud.client;

import cn.ixvemex.generated.gshifthudhud.common.ModItems;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the worn pilot suit (Xi, UC or Penelope, taken from the chest slot) as
 * a slightly inflated 64x64 overlay that follows the player model's pose.
 */
public final class PilotSuitLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final ResourceLocation XI_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("g_shift_hud_hud", "textures/entity/xi_pilot_suit.png");
    private static final ResourceLocation UC_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("g_shift_hud_hud", "textures/entity/uc_pilot_suit.png");
    private static final ResourceLocation PENELOPE_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("g_shift_hud_hud", "textures/entity/penelope_pilot_suit.png");
    /**
     * Owned by this layer and baked once in the constructor with the slim or wide arm layout, so
     * the arm width matches the player's skin.
     */
    private final PlayerModel<AbstractClientPlayer> suitModel;

    public PilotSuitLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
            boolean slim) {
        super(parent);
        // A 0.02 inflation makes the suit cubes sit just outside the skin cubes, so the two layers
        // do not fight for the same depth.
        CubeDeformation suitSize = new CubeDeformation(0.020F);
        this.suitModel = new PlayerModel<>(
                LayerDefinition.create(PlayerModel.createMesh(suitSize, slim), 64, 64).bakeRoot(), slim);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffers, int packedLight, AbstractClientPlayer player,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
            float netHeadYaw, float headPitch) {
        // Items are checked in a fixed order and the first match picks the texture; any other
        // chest item, or an empty slot, draws nothing.
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        ResourceLocation texture;
        if (chest.is((Item) ModItems.XI_PILOT_SUIT.get())) {
            texture = XI_TEXTURE;
        } else if (chest.is((Item) ModItems.UC_PILOT_SUIT.get())) {
            texture = UC_TEXTURE;
        } else if (chest.is((Item) ModItems.PENELOPE_PILOT_SUIT.get())) {
            texture = PENELOPE_TEXTURE;
        } else {
            return;
        }

        PlayerModel<AbstractClientPlayer> parentModel = getParentModel();
        // Copying first and then rerunning prepareMobModel and setupAnim with the same arguments
        // keeps the suit limbs in step with the body they cover.
        parentModel.copyPropertiesTo(suitModel);
        suitModel.prepareMobModel(player, limbSwing, limbSwingAmount, partialTick);
        suitModel.setupAnim(player, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // White with full alpha leaves the texture colours untouched; the no-cull cutout type
        // keeps the back faces of the thin shell visible.
        suitModel.renderToBuffer(poseStack,
                buffers.getBuffer(RenderType.entityCutoutNoCull(texture)),
                packedLight, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
    }
}
