/*
 * Renders the shield entity from a geo JSON file that is read once, lazily, into one static
 * ModelPart shared by all renderer instances. On each frame, render turns the entity's age into a
 * lifetime progress, derives a scale and an alpha from it, and draws the cached model full-bright
 * with a white vertex colour whose top byte carries the alpha. When loading fails or the file
 * holds no geometry, the cache stays null, nothing is drawn, and loading is tried again on the
 * next frame.
 */
package cn.lanvovik.portal_gun_mod_1785071291.client.renderer;

import cn.lanvovik.portal_gun_mod_1785071291.entity.custom.ShieldEntity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renders the shield as a static, transparent model.
 * The dun.geo.json model is parsed manually using GSON and rendered
 * via RenderType.entityTranslucent.
 * <p>
 * Over its 20-tick lifetime animation the shield scales from 20% → 100% in the
 * first 3 ticks, fades in over the first 5 ticks and fades out over the
 * final 10 ticks.
 */
public class ShieldRenderer extends EntityRenderer<ShieldEntity> {
    /**
     * Used only to report a failed model load.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ShieldRenderer.class);
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "portal_gun_mod_1785071291", "textures/entity/dun_shield.png");
    private static final ResourceLocation GEO_MODEL = ResourceLocation.fromNamespaceAndPath(
            "portal_gun_mod_1785071291", "models/entity/dun.geo.json");
    /**
     * Null until a build succeeds; a null result leaves it null, so the build is retried.
     */
    private static ModelPart shieldModel;

    public ShieldRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(ShieldEntity entity, float entityYaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        ModelPart model = getShieldModel();
        // This return comes before super.render, so while the model is missing the base-class
        // rendering is skipped as well.
        if (model == null) return;

        // ── Lifetime animation ──
        int age = entity.tickCount;
        // Progress stops at 1 from tick 20 onward. Example: age 4 with partialTicks 0.5 gives 4.5
        // / 20 = 0.225, so growPhase = min(1, 1.5) = 1 and fadeIn = 0.9.
        float lifeProgress = Math.min(1.0f, (age + partialTicks) / 20.0f);

        // Scale: grow 20%→100% over first 15% of lifetime (tick 0-3)
        float growPhase = Math.min(1.0f, lifeProgress / 0.15f);
        // Fade: active from 0→1 in first 25%, hold, then 1→0 over last 50%
        float fadeIn = Math.min(1.0f, lifeProgress / 0.25f);
        // Clamped to 1 until progress reaches 0.5 (tick 10), then falls to 0 at tick 20. Example:
        // progress 0.75 gives 0.25 / 0.5 = 0.5.
        float fadeOut = Math.min(1.0f, (1.0f - lifeProgress) / 0.50f);
        float shieldAlpha = fadeIn * fadeOut;
        // Truncated toward zero and at most 255. Example: fadeIn 0.9 × fadeOut 1 = 0.9, which
        // gives 229.5 and then 229.
        int alpha = (int)(shieldAlpha * 255);
        // Reached at tick 0 with partialTicks 0, where fadeIn is 0, and on every frame from tick
        // 20 on, where fadeOut is 0. The base render still runs in both cases.
        if (alpha <= 0) {
            // Fully faded — skip the model
            super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
            return;
        }

        poseStack.pushPose();

        // Scale: start at 20% and grow to 100%
        float scale = 0.20f + (0.80f * growPhase);
        // Base size factor
        float baseSize = 2.0f;
        // Uniform scale runs from 0.4 at spawn to 2.0 once growPhase reaches 1. Example: growPhase
        // 0.5 gives 0.6 × 2 = 1.2. Because the scale is uniform, applying it before the rotation
        // gives the same result as applying it after.
        poseStack.scale(baseSize * scale, baseSize * scale, baseSize * scale);

        // Yaw comes from the entity's own Y rotation, not from the entityYaw argument.
        poseStack.mulPose(Axis.YP.rotationDegrees(entity.getYRot()));

        VertexConsumer vertexConsumer = buffer.getBuffer(
                RenderType.entityTranslucent(TEXTURE));
        int fullBright = 0xF000F0;
        // White RGB leaves the texture colours as they are and only the opacity changes. Example:
        // alpha 229 packs to 0xE5FFFFFF.
        model.render(poseStack, vertexConsumer, fullBright, OverlayTexture.NO_OVERLAY,
                alpha << 24 | 0xFFFFFF);

        // The pose is popped before super.render, so the base class sees the unscaled, unrotated
        // stack.
        poseStack.popPose();
        super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(ShieldEntity entity) {
        return TEXTURE;
    }

    // ── Model loading ──

    private static ModelPart getShieldModel() {
        // Called on every frame, so while the result is null a failed or empty load is attempted
        // again each time.
        if (shieldModel == null) {
            shieldModel = buildModel();
        }
        return shieldModel;
    }

    /**
     * Parse dun.geo.json directly into a single ModelPart holding the cubes
     * of all bones.
     */
    private static ModelPart buildModel() {
        try {
            // This reads through the client's resource manager; failure to open the file surfaces
            // as the IOException caught below.
            Reader stream = Minecraft.getInstance().getResourceManager().openAsReader(GEO_MODEL);
            JsonObject root;
            // Try-with-resources closes the reader as soon as parsing ends.
            try (var reader = stream) {
                root = JsonParser.parseReader(reader).getAsJsonObject();
            }

            JsonElement geoElem = root.get("minecraft:geometry");
            // Only the first geometry entry is used. A missing, non-array or empty entry returns
            // null, which getShieldModel treats as not loaded.
            if (geoElem == null || !geoElem.isJsonArray() || geoElem.getAsJsonArray().isEmpty()) {
                return null;
            }
            JsonObject geo = geoElem.getAsJsonArray().get(0).getAsJsonObject();

            JsonObject description = geo.getAsJsonObject("description");
            // Both texture dimensions default to 32 when the description leaves them out; the cube
            // UVs are scaled by these values.
            float texWidth = description.has("texture_width") ? description.get("texture_width").getAsFloat() : 32.0f;
            float texHeight = description.has("texture_height") ? description.get("texture_height").getAsFloat() : 32.0f;

            List<ModelPart.Cube> cubes = new ArrayList<>();

            // Only each bone's cubes are read and its pivot and rotation are not, so all cubes end
            // up in one part in model space. A bone without cubes is skipped.
            JsonArray bones = geo.getAsJsonArray("bones");
            if (bones != null) {
                for (JsonElement boneElem : bones) {
                    JsonObject bone = boneElem.getAsJsonObject();
                    JsonArray boneCubes = bone.getAsJsonArray("cubes");
                    if (boneCubes == null) continue;

                    for (JsonElement cubeElem : boneCubes) {
                        JsonObject cubeObj = cubeElem.getAsJsonObject();
                        float[] origin  = readFloats(cubeObj, "origin", 3);
                        float[] size    = readFloats(cubeObj, "size", 3);
                        // Only the two-number box-UV array form is read; a missing uv starts at
                        // texel 0,0.
                        float[] uvPos   = cubeObj.has("uv")
                                ? readFloats(cubeObj, "uv", 2) : new float[]{0, 0};

                        // Flat cubes keep a single face; cubes flat on two or more axes get none.
                        Set<Direction> visible = facesForCube(size);

                        // The geo origin is passed through as the cube's min corner.
                        cubes.add(new ModelPart.Cube(
                                (int) uvPos[0], (int) uvPos[1],
                                origin[0], origin[1], origin[2],
                                size[0], size[1], size[2],
                                0, 0, 0, false,
                                texWidth, texHeight,
                                visible));
                    }
                }
            }

            // No child parts are attached, and an empty cube list still gives a part that simply
            // draws nothing.
            return new ModelPart(cubes, Map.of());
        } catch (IOException e) {
            // Returns null so that getShieldModel tries again on the next render.
            LOGGER.error("Failed to load shield model {}", GEO_MODEL, e);
            return null;
        }
    }

    /**
     * Always returns count floats. A missing key or a short array leaves the rest at 0, and extra
     * elements are ignored. Example: [1, 2] with count 3 gives {1, 2, 0}.
     */
    private static float[] readFloats(JsonObject obj, String key, int count) {
        float[] result = new float[count];
        JsonArray arr = obj.getAsJsonArray(key);
        if (arr != null) {
            for (int i = 0; i < count && i < arr.size(); i++) {
                result[i] = arr.get(i).getAsFloat();
            }
        }
        return result;
    }

    private static Set<Direction> facesForCube(float[] size) {
        // Axes with zero or negative size count as flat. Example: {16, 16, 0} is flat only on z,
        // so only SOUTH is kept; {16, 0, 0} gets no faces; {4, 4, 4} gets all six. A flat x axis
        // keeps EAST, and a flat y axis keeps UP.
        int zeroCount = (size[0] <= 0 ? 1 : 0) + (size[1] <= 0 ? 1 : 0) + (size[2] <= 0 ? 1 : 0);
        if (zeroCount >= 2) return Set.of();
        if (zeroCount == 0) return EnumSet.allOf(Direction.class);
        if (size[0] <= 0) return Set.of(Direction.EAST);
        if (size[1] <= 0) return Set.of(Direction.UP);
        return Set.of(Direction.SOUTH);
    }
}
