/*
 * Tracks which players have the palm cannon armed, from server payloads, and draws a small glowing
 * plate at each such player's main-hand palm, both on player models in the world and on the local
 * first-person hand. handlePayload updates a shared armed set and records the game tick of each
 * change. animationProgress turns that tick into a 0 to 1 deploy fraction over six ticks, which
 * applyPlateAtPalm uses to grow and shift the plate. Both render paths first move the pose stack
 * to the hand, then call applyPlateAtPalm and renderBoxes in that order. onLogout clears the
 * shared state so entity ids from an earlier session draw nothing.
 */
package cn.ixvemex.generated.generatedmod.client;

import cn.ixvemex.generated.generatedmod.ModNetworking;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ClientPalmCannonRenderer {
    private static final ResourceLocation WHITE_TEXTURE = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/misc/white.png");
    /**
     * Player model parts are measured in sixteenths of a block, so pixel offsets below are
     * multiplied by this.
     */
    private static final float PLAYER_MODEL_PIXEL = 1.0F / 16.0F;
    private static final float WIDE_ARM_PALM_CENTER_X = 1.0F;
    /**
     * Sideways palm offset in pixels; the slim skin's arm is narrower, so its palm center sits
     * closer in.
     */
    private static final float SLIM_ARM_PALM_CENTER_X = 0.5F;
    private static final float HAND_END_Y = 10.5F;
    private static final float HAND_END_Z = 0.35F;
    /**
     * Length in game ticks of both the deploy and the retract animation.
     */
    private static final int DEPLOY_TICKS = 6;
    /**
     * Packs to 0xffdf9f; it must stay declared before BOXES, because buildBoxes reads it during
     * static initialization.
     */
    private static final int ENERGY_COLOR = rgb(0xff, 0xdf, 0x9f);
    /**
     * Entity ids of players currently armed; written only inside enqueued work and read by the
     * render methods.
     */
    private static final Set<Integer> ARMED_PLAYERS = new HashSet<>();
    /**
     * Latest state change per player id, kept after disarming so the retract animation can play;
     * entries are only cleared on logout.
     */
    private static final Map<Integer, AnimationTransition> ANIMATIONS = new HashMap<>();
    private static final Box[] BOXES = buildBoxes();

    private ClientPalmCannonRenderer() {
    }

    public static boolean isArmed(int playerId) { return ARMED_PLAYERS.contains(playerId); }

    public static void handlePayload(ModNetworking.PalmCannonStatePayload payload, IPayloadContext context) {
        // enqueueWork defers the update to the client's main thread, where the render code also
        // reads these collections.
        context.enqueueWork(() -> {
            // Computed before the set is updated, so a repeated payload with an unchanged state
            // leaves the animation and sound untouched.
            boolean changed = payload.armed() != isArmed(payload.playerId());
            if (payload.armed()) ARMED_PLAYERS.add(payload.playerId());
            else ARMED_PLAYERS.remove(payload.playerId());
            if (!changed) return;
            // Restarts the timer; armed at tick 100, progress at tick 103 with partial tick 0 is 3
            // / 6 = 0.5.
            ANIMATIONS.put(payload.playerId(), new AnimationTransition(payload.armed(), currentAnimationTick()));
            LocalPlayer local = Minecraft.getInstance().player;
            if (local != null && local.getId() == payload.playerId()) {
                local.playSound(payload.armed() ? SoundEvents.PISTON_EXTEND : SoundEvents.PISTON_CONTRACT, 0.45F, payload.armed() ? 1.35F : 1.15F);
            }
        });
    }

    private static long currentAnimationTick() {
        Minecraft minecraft = Minecraft.getInstance();
        // With no level loaded the tick falls back to 0.
        return minecraft.level == null ? 0L : minecraft.level.getGameTime();
    }

    /**
     * Returns 0 for a player never armed and 1 for an armed player with no recorded change. A
     * disarm at tick 200 seen at tick 202 with partial tick 0.5 gives 1 - 2.5 / 6, about 0.58.
     */
    private static float animationProgress(AbstractClientPlayer player, float partialTick) {
        AnimationTransition animation = ANIMATIONS.get(player.getId());
        if (!isArmed(player.getId())) {
            if (animation == null) return 0.0F;
            return clamp(1.0F - (currentAnimationTick() + partialTick - animation.changedAtTick()) / DEPLOY_TICKS);
        }
        if (animation == null) return 1.0F;
        // Elapsed fraction of the deploy time, which can exceed 1 before the clamp.
        float followPlayer = (currentAnimationTick() + partialTick - animation.changedAtTick()) / DEPLOY_TICKS;
        return clamp(animation.armed() ? followPlayer : 1.0F - followPlayer);
    }

    private static float clamp(float progress) { return Math.max(0.0F, Math.min(1.0F, progress)); }

    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        ARMED_PLAYERS.clear();
        ANIMATIONS.clear();
    }

    /**
     * Wide and slim skins each have their own player renderer, so the layer is added to both.
     */
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        attachToSkin(event, PlayerSkin.Model.WIDE);
        attachToSkin(event, PlayerSkin.Model.SLIM);
    }

    private static void attachToSkin(EntityRenderersEvent.AddLayers event, PlayerSkin.Model skin) {
        // Skips any skin whose renderer is absent or is not a PlayerRenderer.
        if (event.getSkin(skin) instanceof PlayerRenderer renderer) renderer.addLayer(new PalmCannonLayer(renderer));
    }

    public static final class PalmCannonLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        public PalmCannonLayer(PlayerRenderer renderer) { super(renderer); }

        @Override
        public void render(PoseStack poseStack, MultiBufferSource buffer, int light, AbstractClientPlayer player,
                           float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            if (player.isSpectator() || !player.isAlive()) return;
            AnimationTransition animation = ANIMATIONS.get(player.getId());
            // Draws while armed, or while a disarmed player's retraction has not yet reached 0.
            if (!isArmed(player.getId()) && (animation == null || animationProgress(player, partialTick) <= 0.0F)) return;
            poseStack.pushPose();
            // Uses the model's current animated arm pose, so the plate follows the arm's swing.
            this.getParentModel().translateToHand(player.getMainArm(), poseStack);
            applyPlateAtPalm(poseStack, player, animationProgress(player, partialTick));
            renderBoxes(poseStack, buffer);
            poseStack.popPose();
        }
    }

    public static void onRenderHand(RenderHandEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        // Only the main-hand event draws, because the plate is placed on the player's main arm.
        if (player == null || event.getHand() != InteractionHand.MAIN_HAND || player.isSpectator() || !player.isAlive()) return;
        AnimationTransition animation = ANIMATIONS.get(player.getId());
        if (!isArmed(player.getId()) && (animation == null || animationProgress(player, event.getPartialTick()) <= 0.0F)) return;
        // Borrows the third-person player model to find the hand position.
        if (!(minecraft.getEntityRenderDispatcher().getRenderer(player) instanceof PlayerRenderer renderer)) return;
        HumanoidArm arm = player.getMainArm();
        PlayerModel<?> model = renderer.getModel();
        ModelPart modelArm = arm == HumanoidArm.RIGHT ? model.rightArm : model.leftArm;
        // The model is shared with world rendering, so its arm rotation is saved here and restored
        // after the hand offset is taken.
        float oldX = modelArm.xRot;
        float oldY = modelArm.yRot;
        float oldZ = modelArm.zRot;
        PoseStack poseStack = event.getPoseStack();
        poseStack.pushPose();
        applyFirstPersonArmTransform(poseStack, arm, event.getSwingProgress(), event.getEquipProgress());
        // Reset the arm pose so the hand offset is computed from the neutral arm, then restore it
        modelArm.setRotation(0.0F, 0.0F, 0.0F);
        model.translateToHand(arm, poseStack);
        modelArm.setRotation(oldX, oldY, oldZ);
        applyPlateAtPalm(poseStack, player, animationProgress(player, event.getPartialTick()));
        renderBoxes(poseStack, event.getMultiBufferSource());
        poseStack.popPose();
    }

    /**
     * Moves to the palm center and scales the plate from 0.3 to 1.0 of full size as progress
     * rises. For progress 0.5 the scale is 0.65, and the height is (10.5 - 0.1) pixels.
     */
    private static void applyPlateAtPalm(PoseStack poseStack, AbstractClientPlayer player, float progress) {
        HumanoidArm arm = player.getMainArm();
        boolean slimArm = player.getSkin().model() == PlayerSkin.Model.SLIM;
        float palmCenterX = slimArm ? SLIM_ARM_PALM_CENTER_X : WIDE_ARM_PALM_CENTER_X;
        // The right arm sits on the other side of the body, so its palm offset is mirrored.
        if (arm == HumanoidArm.RIGHT) palmCenterX = -palmCenterX;
        float remaining = 1.0F - progress;
        float scale = 0.3F + 0.7F * progress;
        poseStack.translate(
                palmCenterX * PLAYER_MODEL_PIXEL,
                (HAND_END_Y - 0.2F * remaining) * PLAYER_MODEL_PIXEL,
                HAND_END_Z * PLAYER_MODEL_PIXEL
        );
        // The pixel factor here means box coordinates are in pixels: at full scale the plate is
        // 3.2 pixels square and 0.48 thick.
        poseStack.scale(PLAYER_MODEL_PIXEL * scale, PLAYER_MODEL_PIXEL * scale, PLAYER_MODEL_PIXEL * scale);
        // Turns the box's thin Z axis onto the hand's Y axis, the axis along which the hand-end
        // offset above is measured.
        poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
    }

    private static void applyFirstPersonArmTransform(PoseStack poseStack, HumanoidArm arm, float swingProgress, float equipProgress) {
        // Mirrors every sideways translation and rotation for a left main arm.
        float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        // The square root makes this rise early: swing progress 0.25 gives sin(0.5 * PI) = 1, its
        // peak.
        float swing = Mth.sin(Mth.sqrt(swingProgress) * (float) Math.PI);
        // The swing's second curve, e.g. 0.5 gives sin(0.25 * PI), about 0.7071.
        float squaredSwing = Mth.sin(swingProgress * swingProgress * (float) Math.PI);
        // At rest, with swing and equip both 0, this is (side * 0.64, -0.6, -0.72); full equip
        // progress lowers it by a further 0.6.
        poseStack.translate(side * (-0.3F * swing + 0.64000005F),
                0.4F * Mth.sin(Mth.sqrt(swingProgress) * (float) (Math.PI * 2)) - 0.6F - equipProgress * 0.6F,
                -0.71999997F - 0.4F * Mth.sin(swingProgress * (float) Math.PI));
        poseStack.mulPose(Axis.YP.rotationDegrees(side * 45.0F));
        poseStack.mulPose(Axis.YP.rotationDegrees(side * swing * 70.0F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(side * squaredSwing * -20.0F));
        poseStack.translate(side * -1.0F, 3.6F, 3.5F);
        poseStack.mulPose(Axis.ZP.rotationDegrees(side * 120.0F));
        poseStack.mulPose(Axis.XP.rotationDegrees(200.0F));
        poseStack.mulPose(Axis.YP.rotationDegrees(side * -135.0F));
        poseStack.translate(side * 5.6F, 0.0F, 0.0F);
    }

    private static void renderBoxes(PoseStack poseStack, MultiBufferSource buffer) {
        // The holder class is initialized on first access, so the render type is only created when
        // something is first drawn.
        VertexConsumer consumer = buffer.getBuffer(RenderTypeHolder.RENDER_TYPE);
        PoseStack.Pose pose = poseStack.last();
        // 0xf000f0 is the packed maximum block and sky light, so the plate keeps its full color in
        // darkness.
        for (Box box : BOXES) box.render(pose, consumer, 0xf000f0);
    }

    private static Box[] buildBoxes() {
        return new Box[]{
                new Box(-1.6F, -1.6F, -0.24F, 1.6F, 1.6F, 0.24F, ENERGY_COLOR)
        };
    }

    private static int rgb(int red, int green, int blue) {
        // Each channel must be 0 to 255, or its bits spill into the next channel.
        return (red << 16) | (green << 8) | blue;
    }

    private static final class RenderTypeHolder {
        /**
         * The cutout type with no culling shows both sides of each face; the white texture lets
         * vertex color alone set the shade.
         */
        private static final RenderType RENDER_TYPE = RenderType.entityCutoutNoCull(WHITE_TEXTURE);
    }

    private record AnimationTransition(boolean armed, long changedAtTick) { }

    private static final class Box {
        /**
         * Corners 0 to 3 lie on the min Z side and 4 to 7 on the max Z side, each running min X
         * min Y, max X min Y, max X max Y, min X max Y.
         */
        private final float[][] corners = new float[8][3];
        private final int color;

        private Box(float minX, float minY, float minZ, float maxX, float maxY, float maxZ, int color) {
            this.corners[0] = new float[]{minX, minY, minZ};
            this.corners[1] = new float[]{maxX, minY, minZ};
            this.corners[2] = new float[]{maxX, maxY, minZ};
            this.corners[3] = new float[]{minX, maxY, minZ};
            this.corners[4] = new float[]{minX, minY, maxZ};
            this.corners[5] = new float[]{maxX, minY, maxZ};
            this.corners[6] = new float[]{maxX, maxY, maxZ};
            this.corners[7] = new float[]{minX, maxY, maxZ};
            this.color = color;
        }

        /**
         * Emits six quads, each listing four corner indices with that face's outward unit normal.
         */
        private void render(PoseStack.Pose pose, VertexConsumer consumer, int light) {
            face(pose, consumer, light, new int[]{5, 4, 0, 1}, 0, -1, 0);
            face(pose, consumer, light, new int[]{2, 3, 7, 6}, 0, 1, 0);
            face(pose, consumer, light, new int[]{0, 4, 7, 3}, -1, 0, 0);
            face(pose, consumer, light, new int[]{1, 0, 3, 2}, 0, 0, -1);
            face(pose, consumer, light, new int[]{5, 1, 2, 6}, 1, 0, 0);
            face(pose, consumer, light, new int[]{4, 5, 6, 7}, 0, 0, 1);
        }

        private void face(PoseStack.Pose pose, VertexConsumer consumer, int light, int[] faceCorners,
                          int normalX, int normalY, int normalZ) {
            vertex(pose, consumer, light, corners[faceCorners[0]], normalX, normalY, normalZ);
            vertex(pose, consumer, light, corners[faceCorners[1]], normalX, normalY, normalZ);
            vertex(pose, consumer, light, corners[faceCorners[2]], normalX, normalY, normalZ);
            vertex(pose, consumer, light, corners[faceCorners[3]], normalX, normalY, normalZ);
        }

        private void vertex(PoseStack.Pose pose, VertexConsumer consumer, int light, float[] corner,
                            int normalX, int normalY, int normalZ) {
            // UV 0,0 samples the white texture, so the packed color is unpacked here into red,
            // green and blue with full alpha.
            consumer.addVertex(pose, corner[0], corner[1], corner[2])
                    .setUv(0.0F, 0.0F)
                    .setColor((color >> 16) & 0xff, (color >> 8) & 0xff, color & 0xff, 255)
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light)
                    .setNormal(pose, normalX, normalY, normalZ);
        }
    }
}
