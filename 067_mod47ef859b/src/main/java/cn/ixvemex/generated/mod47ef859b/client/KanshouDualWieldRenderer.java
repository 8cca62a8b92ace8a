/*
 * Replaces the player's hand and off-hand rendering while the main hand holds a KanshouBakuyaItem,
 * drawing one blade per hand through KanshouBakuyaItemRenderer. In first person, RenderHandEvent
 * is intercepted and cancelled after the blade is drawn, so vanilla draws nothing for that hand.
 * In third person, a layer attached to every player renderer draws a twin blade at the off-hand
 * arm. shouldRenderTwinOffhand is the single gate both views share for the twin. It reads per-UUID
 * client state from ClientCaladbolgState, ClientUbwState and ClientRhoAiasState, so those must be
 * updated before rendering for the blades to hide on time.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.KanshouBakuyaItem;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;

public final class KanshouDualWieldRenderer {

    private KanshouDualWieldRenderer() {
    }

    /**
     * Returns true only if the player exists, is not spectating, holds a KanshouBakuyaItem in the
     * main hand, has an empty off hand, and none of the three client states reports a cast,
     * cutscene or held shield for that UUID.
     */
    public static boolean shouldRenderTwinOffhand(Player player) {
        if (player == null || player.isSpectator()) {
            return false;
        }
        ItemStack main = player.getMainHandItem();
        if (!(main.getItem() instanceof KanshouBakuyaItem)) {
            return false;
        }
        // A real off-hand item wins, so the twin never overlaps vanilla drawing of that item.
        if (!player.getOffhandItem().isEmpty()) {
            return false;
        }
        if (ClientCaladbolgState.isCasting(player.getUUID())) {
            return false;
        }
        if (ClientUbwState.isCastingCutscene(player.getUUID())) {
            return false;
        }
        return !ClientRhoAiasState.isHoldingShield(player.getUUID());
    }

    /**
     * Client-only listener on the mod bus, which is where renderer layers are registered.
     */
    @EventBusSubscriber(modid = "mod_47ef859b", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class ModEvents {

        @SubscribeEvent
        public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
            // Attaches the layer to the renderer of each player skin model; a null renderer for a
            // skin is skipped rather than failing.
            for (PlayerSkin.Model skin : event.getSkins()) {
                PlayerRenderer renderer = event.getSkin(skin);
                if (renderer != null) {
                    renderer.addLayer(new OffhandBladeLayer(renderer));
                }
            }
        }
    }

    /**
     * Client-only listener on the game bus, which fires per-frame hand rendering.
     */
    @EventBusSubscriber(modid = "mod_47ef859b", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
    public static final class ForgeEvents {

        @SubscribeEvent
        public static void onRenderHand(RenderHandEvent event) {
            Minecraft mc = Minecraft.getInstance();
            Player player = mc.player;
            if (player == null || player.isSpectator()) {
                return;
            }

            ItemStack main = player.getMainHandItem();
            if (!(main.getItem() instanceof KanshouBakuyaItem)) {
                return;
            }

            boolean mainIsRight = player.getMainArm() == HumanoidArm.RIGHT;
            boolean overedge = KanshouBakuyaItem.isOveredge(main);
            // The swing comes from the player, not the hand, so the off-hand twin swings in step
            // with the main blade.
            float swing = player.getAttackAnim(event.getPartialTick());
            float equip = event.getEquipProgress();

            if (event.getHand() == InteractionHand.MAIN_HAND) {
                // During any of the three states the main hand is cancelled with nothing drawn,
                // which hides the hand entirely.
                if (ClientCaladbolgState.isCasting(player.getUUID())
                        || ClientUbwState.isCastingCutscene(player.getUUID())
                        || ClientRhoAiasState.isHoldingShield(player.getUUID())) {
                    event.setCanceled(true);
                    return;
                }

                // Mirrors the first-person transform: +1 for a right main arm, -1 for a left one.
                float sideSign = mainIsRight ? 1.0f : -1.0f;
                PoseStack pose = event.getPoseStack();
                // Push and pop keep the blade's transforms from leaking into later rendering that
                // shares this pose stack.
                pose.pushPose();
                KanshouBakuyaItemRenderer.applyUnifiedFirstPersonTransform(
                        pose,
                        sideSign,
                        overedge,
                        equip,
                        swing,
                        false
                );
                KanshouBakuyaItemRenderer.renderSingleBlade(
                        pose,
                        event.getMultiBufferSource(),
                        event.getPackedLight(),
                        mainIsRight,
                        overedge,
                        false
                );
                pose.popPose();
                // Cancelling stops vanilla from also drawing the held item over the blade.
                event.setCanceled(true);
            } else if (event.getHand() == InteractionHand.OFF_HAND) {
                // When the gate fails, vanilla renders the off hand as usual.
                if (!shouldRenderTwinOffhand(player)) {
                    return;
                }

                // The off hand is on the opposite side, so a right-handed player gets -1 here.
                float sideSign = mainIsRight ? -1.0f : 1.0f;
                PoseStack pose = event.getPoseStack();
                pose.pushPose();
                KanshouBakuyaItemRenderer.applyUnifiedFirstPersonTransform(
                        pose,
                        sideSign,
                        overedge,
                        equip,
                        swing,
                        true
                );
                KanshouBakuyaItemRenderer.renderSingleBlade(
                        pose,
                        event.getMultiBufferSource(),
                        event.getPackedLight(),
                        !mainIsRight,
                        overedge,
                        false
                );
                pose.popPose();
                event.setCanceled(true);
            }
        }
    }

    /**
     * Third-person twin blade, drawn after the player model is posed so it follows the off-hand
     * arm.
     */
    public static final class OffhandBladeLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

        public OffhandBladeLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
            super(parent);
        }

        @Override
        public void render(
                PoseStack pose,
                MultiBufferSource buffers,
                int packedLight,
                AbstractClientPlayer player,
                float limbSwing,
                float limbSwingAmount,
                float partialTicks,
                float ageInTicks,
                float netHeadYaw,
                float headPitch
        ) {
            // Skips the shader shadow pass, so the twin casts no shadow.
            if (ShaderCompatRenderTypes.isShadowPass()) {
                return;
            }
            if (!shouldRenderTwinOffhand(player)) {
                return;
            }

            ItemStack main = player.getMainHandItem();
            boolean overedge = KanshouBakuyaItem.isOveredge(main);
            // For a right-handed player the off arm is LEFT and isLeftArm is true.
            HumanoidArm offArm = player.getMainArm().getOpposite();
            boolean isLeftArm = (offArm == HumanoidArm.LEFT);

            pose.pushPose();
            // Moves to the off arm's hand, rotates -90 degrees about X and 180 about Y, then
            // offsets 1/16 sideways with the sign mirrored per arm.
            getParentModel().translateToHand(offArm, pose);
            pose.mulPose(Axis.XP.rotationDegrees(-90.0f));
            pose.mulPose(Axis.YP.rotationDegrees(180.0f));
            pose.translate((isLeftArm ? -1.0f : 1.0f) / 16.0f, 0.125f, -0.625f);

            // The right-hand flag is the inverse of isLeftArm, so the per-arm transform and the
            // blade mesh use the same side.
            KanshouBakuyaItemRenderer.applyThirdPersonHandTransform(pose, !isLeftArm, overedge);
            KanshouBakuyaItemRenderer.renderSingleBlade(pose, buffers, packedLight, !isLeftArm, overedge, false);
            pose.popPose();
        }
    }
}
