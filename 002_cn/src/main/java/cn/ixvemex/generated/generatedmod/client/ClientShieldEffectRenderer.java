/*
 * Draws short-lived shield effects on the client from payloads the server sends. handlePayload
 * records each payload on the main thread as an Effect in one shared list, capped at 64 entries.
 * Non-field effects are drawn in world space after entities by onRenderLevelStage, turned from
 * their origin toward the player. Field effects are drawn on the player's head by a layer added to
 * both skin renderers, and in first person by onRenderHand. All paths use the same fade: a 15-tick
 * life with 3-tick ramps. Models and display transforms load from JSON resources the first time
 * the nested Models holder is touched.
 */
package cn.ixvemex.generated.generatedmod.client;

import cn.ixvemex.generated.generatedmod.ModNetworking;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ClientShieldEffectRenderer {
    /**
     * Lifetime in game ticks. Effects older than this are pruned at the start of each world-stage
     * pass, and fadeAlpha reaches zero at exactly this age.
     */
    private static final int EFFECT_TICKS = 15;
    /**
     * Length in ticks of both the fade-in ramp at the start and the fade-out ramp at the end.
     */
    private static final int FADE_TICKS = 3;
    private static final int ENERGY_KIND = 0;
    private static final int FIELD_KIND = 1;
    /**
     * One sixteenth of a block, which converts model pixel units to blocks.
     */
    private static final float MODEL_UNIT = 0.0625F;

    private static final float ENERGY_MODEL_SCALE = 1.5F;

    /**
     * Shared by the payload handler and all three render paths. Loops iterate over a snapshot, so
     * the remove inside the world-stage loop does not break iteration.
     */
    private static final List<Effect> EFFECTS = new CopyOnWriteArrayList<>();

    private ClientShieldEffectRenderer() {
    }

    /**
     * The lambda runs on the client thread through enqueueWork. The payload is dropped when there
     * is no level, when the id resolves to no entity, or when the entity is a spectator.
     */
    public static void handlePayload(ModNetworking.ShieldEffectPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            ClientLevel level = Minecraft.getInstance().level;
            if (level == null) {
                return;
            }
            Entity entity = level.getEntity(payload.playerId());
            if (entity == null || entity.isSpectator()) {
                return;
            }
            Vec3 target = payload.end();
            // A field effect is anchored at the player's own position. Any earlier field effect
            // for that player is removed, so each player has at most one and its start tick
            // restarts the fade.
            if (payload.kind() == FIELD_KIND) {
                target = entity.position();
                EFFECTS.removeIf(effect -> effect.kind == FIELD_KIND && effect.playerId == payload.playerId());
            }
            // The payload target is kept as the origin and the player's current position as the
            // anchor. Rendering later moves the origin by however far the player has moved since
            // then.
            EFFECTS.add(new Effect(payload.playerId(), payload.kind(), target, entity.position(), level.getGameTime()));
            // Entries are appended, so index 0 is the oldest. With 65 entries the first one added
            // is dropped.
            while (EFFECTS.size() > 64) {
                EFFECTS.remove(0);
            }
        });
    }

    /**
     * Skips every stage except AFTER_ENTITIES, and does no work when the list is empty. Field
     * effects are skipped in this loop because the head layer and hand event draw them.
     */
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || EFFECTS.isEmpty()) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null) {
            // With no level loaded, nothing can be resolved, so all pending effects are discarded.
            EFFECTS.clear();
            return;
        }
        long now = level.getGameTime();
        // The fraction of the current tick is added to the age so fading stays smooth between
        // ticks.
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        PoseStack pose = event.getPoseStack();
        Vec3 camera = event.getCamera().getPosition();
        MultiBufferSource.BufferSource buffer = minecraft.renderBuffers().bufferSource();

        pose.pushPose();
        // Shifting by the negative camera position lets the loop translate by absolute world
        // coordinates.
        pose.translate(-camera.x, -camera.y, -camera.z);
        // Age-based pruning. An effect started at tick 100 stays through tick 115 and is removed
        // when now is 116.
        EFFECTS.removeIf(effect -> now - effect.startTick > EFFECT_TICKS);
        for (Effect effect : EFFECTS) {
            if (effect.kind == FIELD_KIND) {
                continue;
            }
            Entity entity = level.getEntity(effect.playerId);
            if (entity == null || entity.isSpectator()) {
                // The source entity is gone or spectating, so the effect is dropped for good.
                EFFECTS.remove(effect);
                continue;
            }
            // Example: started at tick 200, now 201, partial 0.5 gives an age of 1.5 and an alpha
            // of 0.5.
            float age = (float) (now - effect.startTick) + partialTick;
            float alpha = fadeAlpha(age);
            if (alpha <= 0.01F) {
                continue;
            }

            // Example: origin (10,64,10), anchor (0,64,0), player now at (2,64,0) gives
            // (12,64,10), so the effect travels with the player.
            Vec3 animatedOrigin = effect.origin.add(entity.position().subtract(effect.anchor));
            // Every non-field kind uses this model. This first reference triggers loading of the
            // whole Models holder, and a null result means loading failed.
            Model model = Models.ENERGY_MODEL;
            if (model == null) {
                continue;
            }
            pose.pushPose();
            pose.translate(animatedOrigin.x, animatedOrigin.y, animatedOrigin.z);
            // The Y rotation by yaw and then the Z rotation by pitch make the model's +X axis
            // point at the centre of the player's bounding box. Example: a player due east and
            // level gives yaw 0 and pitch 0, with no turn at all.
            if (effect.kind == ENERGY_KIND) {
                Vec3 toPlayer = entity.getBoundingBox().getCenter().subtract(animatedOrigin);
                // If the origin is at the player's centre there is no direction to face, so the
                // unrotated orientation is kept.
                if (toPlayer.lengthSqr() > 1.0E-8) {
                    double horizontalDistance = Math.sqrt(toPlayer.x * toPlayer.x + toPlayer.z * toPlayer.z);
                    float yaw = (float) Math.toDegrees(Math.atan2(-toPlayer.z, toPlayer.x));
                    float pitch = (float) Math.toDegrees(Math.atan2(toPlayer.y, horizontalDistance));
                    pose.mulPose(Axis.YP.rotationDegrees(yaw));
                    pose.mulPose(Axis.ZP.rotationDegrees(pitch));
                }
                // One model unit becomes 1.5/16 of a block. The following translate runs in scaled
                // model units and puts the model's declared centre on the origin.
                pose.scale(ENERGY_MODEL_SCALE * MODEL_UNIT, ENERGY_MODEL_SCALE * MODEL_UNIT, ENERGY_MODEL_SCALE * MODEL_UNIT);
                pose.translate(-model.center[0], -model.center[1], -model.center[2]);
            }
            renderModel(pose, buffer, model, alpha);
            pose.popPose();
        }
        pose.popPose();
    }

    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        EFFECTS.clear();
    }

    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        attachToSkin(event, PlayerSkin.Model.WIDE);
        attachToSkin(event, PlayerSkin.Model.SLIM);
    }

    private static void attachToSkin(EntityRenderersEvent.AddLayers event, PlayerSkin.Model skin) {
        if (event.getSkin(skin) instanceof PlayerRenderer renderer) {
            renderer.addLayer(new FieldShieldHeadLayer(renderer));
        }
    }

    /**
     * Attached to each player renderer. On each render it looks up the field effect whose player
     * id matches the player being drawn, and draws nothing if there is none.
     */
    private static final class FieldShieldHeadLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        private FieldShieldHeadLayer(PlayerRenderer renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack pose, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player,
                           float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                           float netHeadYaw, float headPitch) {
            Effect field = null;
            for (Effect effect : EFFECTS) {
                if (effect.kind == FIELD_KIND && effect.playerId == player.getId()) {
                    field = effect;
                    break;
                }
            }
            if (field == null || player.isSpectator() || !player.isAlive()) {
                return;
            }
            Minecraft minecraft = Minecraft.getInstance();
            ClientLevel level = minecraft.level;
            if (level == null || Models.FIELD_MODEL == null) {
                return;
            }
            // The age uses the client level's game time plus the frame's partial tick, like the
            // world-stage pass.
            float alpha = fadeAlpha((float) (level.getGameTime() - field.startTick) + partialTick);
            if (alpha <= 0.01F) {
                return;
            }

            pose.pushPose();
            ModelPart head = getParentModel().head;
            // Head pivot coordinates are in model pixels, so they are scaled by 1/16 to reach
            // block units before the display transform is applied.
            pose.translate(head.x * MODEL_UNIT, head.y * MODEL_UNIT, head.z * MODEL_UNIT);
            applyDisplay(pose, Models.HEAD_TRANSLATION, Models.HEAD_ROTATION, Models.HEAD_SCALE);
            renderModel(pose, buffer, Models.FIELD_MODEL, alpha);
            pose.popPose();
        }
    }

    /**
     * Draws the local player's own field effect in first person. Only the main-hand pass draws, so
     * it appears once per frame, placed on the side of the player's main arm.
     */
    public static void onRenderHand(RenderHandEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || event.getHand() != InteractionHand.MAIN_HAND
                || player.isSpectator() || !player.isAlive() || Models.FIELD_MODEL == null) {
            return;
        }
        Effect field = null;
        for (Effect effect : EFFECTS) {
            if (effect.kind == FIELD_KIND && effect.playerId == player.getId()) {
                field = effect;
                break;
            }
        }
        if (field == null || minecraft.level == null) {
            return;
        }
        float alpha = fadeAlpha((float) (minecraft.level.getGameTime() - field.startTick) + event.getPartialTick());
        if (alpha <= 0.01F) {
            return;
        }

        HumanoidArm arm = player.getMainArm();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();

        applyFirstPersonHandBase(pose, arm, event.getEquipProgress());
        applyDisplay(pose, Models.FIRSTPERSON_TRANSLATION, Models.FIRSTPERSON_ROTATION, Models.FIRSTPERSON_SCALE);
        renderModel(pose, event.getMultiBufferSource(), Models.FIELD_MODEL, alpha);
        pose.popPose();
    }

    /**
     * The side sign mirrors the X offset for a left main arm. equipProgress lowers the model by up
     * to 0.6 blocks. Example: right arm with progress 0 translates to (0.56, -0.52, -0.72).
     */
    private static void applyFirstPersonHandBase(PoseStack pose, HumanoidArm arm, float equipProgress) {
        float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        pose.translate(side * 0.56F, -0.52F - equipProgress * 0.6F, -0.72F);
        pose.mulPose(Axis.YP.rotationDegrees(side * 45.0F));
        pose.mulPose(Axis.YP.rotationDegrees(side * -45.0F));
    }

    /**
     * Translation is given in sixteenths of a block, rotations are applied in X, Y, Z order, and
     * the scale is multiplied by 1/16 so model pixel coordinates come out in blocks. Example: the
     * head default Y of 8 moves the model up half a block.
     */
    private static void applyDisplay(PoseStack pose, float[] translation, float[] rotationDegrees, float[] scale) {
        pose.translate(translation[0] / 16.0F, translation[1] / 16.0F, translation[2] / 16.0F);
        pose.mulPose(Axis.XP.rotationDegrees(rotationDegrees[0]));
        pose.mulPose(Axis.YP.rotationDegrees(rotationDegrees[1]));
        pose.mulPose(Axis.ZP.rotationDegrees(rotationDegrees[2]));
        pose.scale(scale[0] * MODEL_UNIT, scale[1] * MODEL_UNIT, scale[2] * MODEL_UNIT);
    }

    /**
     * Ramps linearly from 0 to 1 over the first 3 ticks, holds at 1, then ramps back to 0 from age
     * 12 to 15. Examples: age 1.5 gives 0.5 and age 13.5 gives 0.5. A negative age gives a
     * negative value, which every caller discards by skipping alpha at or below 0.01.
     */
    private static float fadeAlpha(float age) {
        if (age <= FADE_TICKS) {
            return age / FADE_TICKS;
        } else if (age > EFFECT_TICKS - FADE_TICKS) {
            return Math.max(0.0F, (EFFECT_TICKS - age) / FADE_TICKS);
        }
        return 1.0F;
    }

    /**
     * All panels of one model go into a single translucent emissive buffer keyed by the model's
     * texture. A null model draws nothing.
     */
    private static void renderModel(PoseStack pose, MultiBufferSource buffer, Model model, float alpha) {
        if (model == null) {
            return;
        }
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucentEmissive(model.texture));
        for (Panel panel : model.panels) {
            drawPanel(pose.last(), consumer, panel, alpha, model.flatPanels);
        }
    }

    /**
     * xyz holds four vertices as 12 floats, and u and v hold four values each, so shorter JSON
     * arrays would fail here. Flat panels emit the quad once. Other panels emit the same quad a
     * second time with the normal negated.
     */
    private static void drawPanel(PoseStack.Pose pose, VertexConsumer consumer, Panel panel, float alpha, boolean flat) {
        float[] p = panel.xyz;
        float[] u = panel.u;
        float[] v = panel.v;
        float nx = panel.normal[0];
        float ny = panel.normal[1];
        float nz = panel.normal[2];
        // A white vertex colour leaves the texture colours unchanged, and only alpha varies.
        int brightness = 255;
        if (flat) {
            addVertex(pose, consumer, p[0], p[1], p[2], u[0], v[0], nx, ny, nz, brightness, alpha);
            addVertex(pose, consumer, p[3], p[4], p[5], u[1], v[1], nx, ny, nz, brightness, alpha);
            addVertex(pose, consumer, p[6], p[7], p[8], u[2], v[2], nx, ny, nz, brightness, alpha);
            addVertex(pose, consumer, p[9], p[10], p[11], u[3], v[3], nx, ny, nz, brightness, alpha);
        } else {
            for (int side = 0; side < 2; side++) {
                float sign = side == 0 ? 1.0F : -1.0F;
                addVertex(pose, consumer, p[0], p[1], p[2], u[0], v[0], nx * sign, ny * sign, nz * sign, brightness, alpha);
                addVertex(pose, consumer, p[3], p[4], p[5], u[1], v[1], nx * sign, ny * sign, nz * sign, brightness, alpha);
                addVertex(pose, consumer, p[6], p[7], p[8], u[2], v[2], nx * sign, ny * sign, nz * sign, brightness, alpha);
                addVertex(pose, consumer, p[9], p[10], p[11], u[3], v[3], nx * sign, ny * sign, nz * sign, brightness, alpha);
            }
        }
    }

    /**
     * Each vertex is full-bright with no overlay, so lighting and damage tint do not affect it.
     * Alpha is scaled to 0–255, for example 0.5 becomes 127.
     */
    private static void addVertex(PoseStack.Pose pose, VertexConsumer consumer, float x, float y, float z, float u, float v,
                                  float nx, float ny, float nz, int brightness, float alpha) {
        consumer.addVertex(pose, x, y, z)
                .setUv(u, v)
                .setColor(brightness, brightness, brightness, (int) (alpha * 255.0F))
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose, nx, ny, nz);
    }

    /**
     * Requires a "panels" array. "center" defaults to the origin and "flat_panels" defaults to
     * false. Any read or parse failure returns null, and every render path skips a null model
     * instead of drawing.
     */
    private static Model loadModel(String relativePath, String texturePath) {
        try (BufferedReader reader = Minecraft.getInstance().getResourceManager()
                .openAsReader(ResourceLocation.fromNamespaceAndPath("generated_mod", relativePath))) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            List<Panel> panels = new ArrayList<>();
            for (JsonElement element : root.getAsJsonArray("panels")) {
                JsonObject item = element.getAsJsonObject();
                panels.add(new Panel(
                        toFloats(item.getAsJsonArray("xyz")),
                        toFloats(item.getAsJsonArray("u")),
                        toFloats(item.getAsJsonArray("v")),
                        toFloats(item.getAsJsonArray("normal"))));
            }
            float[] center = root.has("center") ? toFloats(root.getAsJsonArray("center"))
                    : new float[]{0.0F, 0.0F, 0.0F};
            boolean flatPanels = root.has("flat_panels") && root.get("flat_panels").getAsBoolean();
            return new Model(panels,
                    ResourceLocation.fromNamespaceAndPath("generated_mod", texturePath), center, flatPanels);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Defaults are written first, and the JSON then overrides only the slots and keys it contains.
     * If parsing fails partway, values already read stay in place and the rest keep their
     * defaults.
     */
    private static void loadDisplay() {

        setDefaults(Models.HEAD_TRANSLATION, Models.HEAD_ROTATION, Models.HEAD_SCALE,
                new float[]{-0.25F, 8.0F, -1.5F},
                new float[]{0.0F, 0.0F, 0.0F},
                new float[]{1.27734F, 0.91602F, 1.37695F});
        setDefaults(Models.FIRSTPERSON_TRANSLATION, Models.FIRSTPERSON_ROTATION, Models.FIRSTPERSON_SCALE,
                new float[]{0.0F, 0.0F, 0.0F},
                new float[]{0.0F, 0.0F, 0.0F},
                new float[]{0.5F, 0.5F, 0.5F});
        try (BufferedReader reader = Minecraft.getInstance().getResourceManager()
                .openAsReader(ResourceLocation.fromNamespaceAndPath("generated_mod", "txt/field_shield_display.json"))) {
            JsonObject display = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("display");
            readDisplaySlot(display, "head", Models.HEAD_TRANSLATION, Models.HEAD_ROTATION, Models.HEAD_SCALE);
            readDisplaySlot(display, "firstperson_righthand", Models.FIRSTPERSON_TRANSLATION,
                    Models.FIRSTPERSON_ROTATION, Models.FIRSTPERSON_SCALE);
        } catch (Exception ignored) {
            // keep the defaults when the display file is missing or malformed
        }
    }

    /**
     * A missing slot leaves all three of its arrays unchanged.
     */
    private static void readDisplaySlot(JsonObject display, String slot, float[] translation,
                                        float[] rotation, float[] scale) {
        if (!display.has(slot)) {
            return;
        }
        JsonObject data = display.getAsJsonObject(slot);
        readArray(data, "translation", translation);
        readArray(data, "rotation", rotation);
        readArray(data, "scale", scale);
    }

    /**
     * At most three elements are copied, and a shorter array changes only the leading entries.
     * Example: a scale of [2] sets only X and keeps Y and Z.
     */
    private static void readArray(JsonObject data, String key, float[] target) {
        if (!data.has(key)) {
            return;
        }
        JsonArray array = data.getAsJsonArray(key);
        for (int index = 0; index < Math.min(3, array.size()); index++) {
            target[index] = array.get(index).getAsFloat();
        }
    }

    /**
     * Copies into the existing arrays rather than replacing them, because the Models fields are
     * final and the renderers read them directly.
     */
    private static void setDefaults(float[] translation, float[] rotation, float[] scale,
                                    float[] defaultTranslation, float[] defaultRotation, float[] defaultScale) {
        System.arraycopy(defaultTranslation, 0, translation, 0, 3);
        System.arraycopy(defaultRotation, 0, rotation, 0, 3);
        System.arraycopy(defaultScale, 0, scale, 0, 3);
    }

    /**
     * Keeps the JSON array's length as it is. drawPanel and the centre translate index fixed
     * positions, so the sizes must match what they read.
     */
    private static float[] toFloats(JsonArray array) {
        float[] result = new float[array.size()];
        for (int index = 0; index < array.size(); index++) {
            result[index] = array.get(index).getAsFloat();
        }
        return result;
    }

    /**
     * Resource loading happens in this holder's static initialisation, which runs the first time
     * any of its fields is accessed.
     */
    private static final class Models {
        private static final float[] HEAD_TRANSLATION = new float[3];
        private static final float[] HEAD_ROTATION = new float[3];
        private static final float[] HEAD_SCALE = new float[3];
        private static final float[] FIRSTPERSON_TRANSLATION = new float[3];
        private static final float[] FIRSTPERSON_ROTATION = new float[3];
        private static final float[] FIRSTPERSON_SCALE = new float[3];

        private static final Model ENERGY_MODEL = loadModel("models/shield/energy_shield.json",
                "textures/entity/energy_shield.png");
        private static final Model FIELD_MODEL = loadModel("models/shield/field_shield.json",
                "textures/entity/field_shield.png");

        static {
            // Runs after the six display arrays above are created, since loadDisplay copies into
            // them. Moving it above those fields would leave them null at that point.
            loadDisplay();
        }
    }

    /**
     * origin is where the effect is drawn. anchor is the player's position when the effect was
     * recorded. startTick is the level game time used for ageing.
     */
    private record Effect(int playerId, int kind, Vec3 origin, Vec3 anchor, long startTick) {
    }

    /**
     * center is in model units and is used only to centre energy effects.
     */
    private record Model(List<Panel> panels, ResourceLocation texture, float[] center, boolean flatPanels) {
    }

    /**
     * One quad: four XYZ corners, their four U and V texture coordinates, and one face normal.
     */
    private record Panel(float[] xyz, float[] u, float[] v, float[] normal) {
    }
}
