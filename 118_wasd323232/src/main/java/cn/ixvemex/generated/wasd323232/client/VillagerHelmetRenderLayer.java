/*
 * A player render layer that draws a vanilla villager head in place of the player's head while the
 * villager module helmet is worn and the player is not invisible. It holds its own villager model
 * and copies the player's head pose onto it every frame. It then draws that head three times, with
 * the base skin, the plains type and the librarian profession textures layered in that order. The
 * player's own head is hidden separately by VillagerHelmetClientEvents.
 */
package cn.ixvemex.generated.wasd323232.client;

import cn.ixvemex.generated.wasd323232.item.ModItems;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

public final class VillagerHelmetRenderLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final ResourceLocation VILLAGER_SKIN = ResourceLocation.withDefaultNamespace(
            "textures/entity/villager/villager.png");
    private static final ResourceLocation PLAINS_TYPE = ResourceLocation.withDefaultNamespace(
            "textures/entity/villager/type/plains.png");
    private static final ResourceLocation LIBRARIAN = ResourceLocation.withDefaultNamespace(
            "textures/entity/villager/profession/librarian.png");

    private final VillagerModel<AbstractClientPlayer> villagerModel;

    public VillagerHelmetRenderLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
            EntityModelSet modelSet) {
        super(parent);
        // The villager model is baked once when the layer is built and shared by every player this
        // layer draws, which is why render resets its visibility and pose on each call.
        this.villagerModel = new VillagerModel<>(modelSet.bakeLayer(ModelLayers.VILLAGER));
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Invisible players and players without the helmet get no villager head.
        if (!player.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.VILLAGER_MODULE_HELMET.get()) || player.isInvisible()) {
            return;
        }

        PlayerModel<AbstractClientPlayer> playerModel = getParentModel();
        // Hides every part first, so only the head hierarchy turned back on below is drawn.
        this.villagerModel.root().getAllParts().forEach(part -> part.visible = false);
        // Copies the player head's rotation and position, so the villager head turns and tilts
        // with the player.
        this.villagerModel.getHead().copyFrom(playerModel.head);
        this.villagerModel.getHead().visible = true;
        this.villagerModel.getHead().getAllParts().forEach(part -> part.visible = true);
        this.villagerModel.hatVisible(true);

        // Passing 0 for the white overlay still lets the player's hurt state tint the head red,
        // matching the rest of the body.
        int overlay = LivingEntityRenderer.getOverlayCoords(player, 0.0F);
        // The draw order matters: the base skin goes first, then the biome type, then the
        // profession texture on top, each through a cutout pass with no culling.
        this.villagerModel.getHead().render(poseStack,
                bufferSource.getBuffer(RenderType.entityCutoutNoCull(VILLAGER_SKIN)), packedLight, overlay);
        this.villagerModel.getHead().render(poseStack,
                bufferSource.getBuffer(RenderType.entityCutoutNoCull(PLAINS_TYPE)), packedLight, overlay);
        this.villagerModel.getHead().render(poseStack,
                bufferSource.getBuffer(RenderType.entityCutoutNoCull(LIBRARIAN)), packedLight, overlay);
    }
}
