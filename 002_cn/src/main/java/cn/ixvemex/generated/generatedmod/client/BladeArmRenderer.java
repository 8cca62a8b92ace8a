/*
 * Draws a blade implant on a player's main arm on the client, driven by server state packets.
 * handlePayload keeps per-player visual flags in STATES, keyed by entity id. For a player with an
 * installed implant, the vanilla main arm and sleeve are hidden between the Pre and Post player
 * render events, and BladeLayer draws the baked blade in their place in third person. In first
 * person, onRenderHand cancels the vanilla main-hand render and draws the same model. Both views
 * share renderImplantInArmSpace, and neither draws anything until onAddLayers has baked
 * bladeModel.
 */
package cn.ixvemex.generated.generatedmod.client;

import cn.ixvemex.generated.generatedmod.ModNetworking;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class BladeArmRenderer {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("generated_mod", "textures/entity/blade_arm_implant.png");
    private static final RenderType RENDER_TYPE = RenderType.entitySolid(TEXTURE);
    /**
     * One model pixel, 1/16 of a block, used to turn pixel offsets into pose-stack units.
     */
    private static final float UNIT = 0.0625F;
    /**
     * Entity id to the latest visual flags. Having a key at all is what isInstalled treats as
     * installed.
     */
    private static final Map<Integer, BladeVisual> STATES = new HashMap<>();
    /**
     * Holds the main arm's visibility from the moment Pre hides it until Post puts it back, so an
     * entry exists only between those two events.
     */
    private static final Map<Integer, Boolean> RESTORED_VISIBILITY = new HashMap<>();
    /**
     * Baked once in onAddLayers. Every drawing path returns early while it is still null.
     */
    private static ModelPart bladeModel;

    private BladeArmRenderer() {}

    public static void handlePayload(ModNetworking.BladeArmStatePayload payload, IPayloadContext context) {
        // The map update is queued with enqueueWork so it runs on the main client thread, not the
        // network thread. An installed=false payload removes the entry, which stops all drawing
        // for that player.
        context.enqueueWork(() -> {
            if (payload.installed())
                STATES.put(payload.playerId(), new BladeVisual(payload.usable(), payload.thrusting(), payload.raised(), payload.spinning()));
            else STATES.remove(payload.playerId());
        });
    }

    public static boolean isInstalled(int playerId) { return STATES.containsKey(playerId); }

    /**
     * Per-entity ids mean nothing on the next server, so both maps are emptied on logout.
     */
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) { STATES.clear(); RESTORED_VISIBILITY.clear(); }

    public static void onAddLayers(EntityRenderersEvent.AddLayers layers) {
        // Baked only on the first call, so both skin renderers share one ModelPart even if the
        // event fires again.
        if (bladeModel == null) bladeModel = createLayerDefinition().bakeRoot();
        attachToSkin(layers, PlayerSkin.Model.WIDE);
        attachToSkin(layers, PlayerSkin.Model.SLIM);
    }

    private static void attachToSkin(EntityRenderersEvent.AddLayers layers, PlayerSkin.Model skinModel) {
        // A null renderer, or one that is not a PlayerRenderer, fails the instanceof test and gets
        // no layer.
        if (layers.getSkin(skinModel) instanceof PlayerRenderer renderer) renderer.addLayer(new BladeLayer(renderer));
    }

    /**
     * Builds five boxes that run end to end along +Z, each starting where the last one ends: z
     * -1.9 to 0.2, 0.2 to 4.6, 4.6 to 5.8, 5.8 to 10.8 and 10.8 to 12.0. Their width narrows from
     * 3.8 to 1.0 pixels. The texOffs values index into the 64x64 texture declared at the end.
     */
    private static LayerDefinition createLayerDefinition() {
        MeshDefinition definition = new MeshDefinition();
        definition.getRoot().addOrReplaceChild(
                "blade_arm",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-1.9F, -1.8F, -1.9F, 3.8F, 3.6F, 2.1F)
                        .texOffs(16, 0).addBox(-1.7F, -1.7F, 0.2F, 3.4F, 3.4F, 4.4F)
                        .texOffs(34, 0).addBox(-1.5F, -1.5F, 4.6F, 3.0F, 3.0F, 1.2F)
                        .texOffs(0, 18).addBox(-0.8F, -0.5F, 5.8F, 1.6F, 1.0F, 5.0F)
                        .texOffs(28, 18).addBox(-0.5F, -0.3F, 10.8F, 1.0F, 0.6F, 1.2F),
                PartPose.ZERO);
        return LayerDefinition.create(definition, 64, 64);
    }

    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        // Only alive, non-spectator players with an installed implant have their arm hidden. For
        // everyone else no RESTORED_VISIBILITY entry is made.
        if (!((Object) event.getEntity() instanceof AbstractClientPlayer player) || !player.isAlive() || player.isSpectator() || !isInstalled(player.getId())) return;
        PlayerModel model = event.getRenderer().getModel();
        ModelPart arm = player.getMainArm() == HumanoidArm.RIGHT ? model.rightArm : model.leftArm;
        ModelPart sleeve = player.getMainArm() == HumanoidArm.RIGHT ? model.rightSleeve : model.leftSleeve;
        // The old value is stored before hiding the arm so Post can restore it. Post uses it for
        // both the arm and the sleeve.
        RESTORED_VISIBILITY.put(player.getId(), arm.visible);
        arm.visible = false;
        sleeve.visible = false;
    }

    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        // remove yields null when Pre hid nothing, so the model is left as it is. The arm is
        // picked again from getMainArm, the same way Pre picked it.
        Boolean visible = RESTORED_VISIBILITY.remove(event.getEntity().getId());
        if (visible == null) return;
        PlayerModel model = event.getRenderer().getModel();
        ModelPart arm = event.getEntity().getMainArm() == HumanoidArm.RIGHT ? model.rightArm : model.leftArm;
        ModelPart sleeve = event.getEntity().getMainArm() == HumanoidArm.RIGHT ? model.rightSleeve : model.leftSleeve;
        arm.visible = visible;
        sleeve.visible = visible;
    }

    public static void onRenderHand(RenderHandEvent event) {
        LocalPlayer player = Minecraft.getInstance().player;
        // Only the main hand is replaced. The off hand still renders normally.
        if (player == null || event.getHand() != InteractionHand.MAIN_HAND || player.isSpectator() || !player.isAlive() || !isInstalled(player.getId()) || bladeModel == null) return;
        // Cancelling stops the vanilla first-person main hand and its item from drawing, so only
        // the implant shows.
        event.setCanceled(true);
        HumanoidArm arm = player.getMainArm();
        // Mirrors every sideways translation and rotation below for left-handed players.
        float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        // swing = sin(sqrt(p)·π). It is 0 at p=0 and p=1 and peaks at 1 when p=0.25, since sqrt
        // gives 0.5 and sin(π/2)=1, so the arm dips early in the swing.
        float swing = Mth.sin(Mth.sqrt(event.getSwingProgress()) * Mth.PI);
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // The equip progress lowers the arm by up to 0.6 while it is being raised into view.
        pose.translate(side * 0.56F, -0.52F - event.getEquipProgress() * 0.6F, -0.72F);
        pose.mulPose(Axis.YP.rotationDegrees(side * 45.0F));
        pose.mulPose(Axis.ZP.rotationDegrees(side * swing * -20.0F));
        pose.mulPose(Axis.XP.rotationDegrees(-55.0F - swing * 30.0F));
        pose.mulPose(Axis.YP.rotationDegrees(side * -45.0F));
        // Shifts 5 pixels sideways and 0.125 up so the shared arm-space drawing lines up in the
        // first-person view.
        pose.translate(side * 5.0F * UNIT, 0.125F, 0.0F);
        boolean slim = player.getSkin().model() == PlayerSkin.Model.SLIM;
        renderImplantInArmSpace(pose, event.getMultiBufferSource(), event.getPackedLight(), player.getId(), event.getPartialTick(), arm, slim);
        pose.popPose();
    }

    private static void renderImplantInArmSpace(PoseStack pose, MultiBufferSource buffers, int light, int playerId, float partialTick, HumanoidArm arm, boolean slim) {
        BladeVisual state = STATES.get(playerId);
        if (state == null || bladeModel == null) return;
        pose.pushPose();
        // Offsets the blade by one pixel toward the arm's inner side, and slim arms add half a
        // pixel. For example, a right slim arm gives (-1 + 0.5) × 0.0625 = -0.03125, and a left
        // wide arm gives +0.0625.
        pose.translate(((arm == HumanoidArm.RIGHT ? -1.0F : 1.0F) + (slim ? 0.5F : 0.0F)) * UNIT, 0.0F, 0.0F);
        if (state.raised()) pose.mulPose(Axis.XP.rotationDegrees(-90.0F));
        // Turns one full revolution every 20 game ticks, with partialTick smoothing between ticks.
        // For example, tick 25 at partial 0.5 gives (5 + 0.5) / 20 × 360 = 99°.
        if (state.spinning()) pose.mulPose(Axis.YP.rotationDegrees((((currentTick() % 20L) + partialTick) / 20.0F) * 360.0F));
        float thrust = state.thrusting() ? 1.0F : 0.0F;
        // Thrusting scales the blade to (0.94, 1.22, 0.94). The rotation below turns the model's
        // +Z length onto this Y axis, so the 22% stretch lengthens the blade.
        pose.scale(1.0F - 0.06F * thrust, 1.0F + 0.22F * thrust, 1.0F - 0.06F * thrust);
        // A -90° turn about X maps model +Z to +Y, laying the blade, built along Z, down the arm.
        pose.mulPose(Axis.XP.rotationDegrees(-90.0F));
        bladeModel.render(pose, buffers.getBuffer(RENDER_TYPE), light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }

    private static long currentTick() {
        Minecraft minecraft = Minecraft.getInstance();
        // Returns 0 without a level, which freezes the spin angle at the partial-tick part.
        return minecraft.level == null ? 0L : minecraft.level.getGameTime();
    }

    private record BladeVisual(boolean usable, boolean thrusting, boolean raised, boolean spinning) {}

    /**
     * Added to both the wide and slim player renderers. translateToHand moves the pose into the
     * main arm's space before the shared drawing.
     */
    public static final class BladeLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        public BladeLayer(PlayerRenderer renderer) { super(renderer); }

        @Override
        public void render(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            if (player.isSpectator() || !player.isAlive() || !isInstalled(player.getId()) || bladeModel == null) return;
            pose.pushPose();
            getParentModel().translateToHand(player.getMainArm(), pose);
            boolean slim = player.getSkin().model() == PlayerSkin.Model.SLIM;
            renderImplantInArmSpace(pose, buffers, light, player.getId(), partialTick, player.getMainArm(), slim);
            pose.popPose();
        }
    }
}
