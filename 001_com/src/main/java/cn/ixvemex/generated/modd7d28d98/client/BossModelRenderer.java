/*
 * Loads a boss's geometry and animation clips from a JSON resource once, in the constructor, into
 * two parallel ModelPart trees: one for normal cubes and one for cubes marked glow. Each bone in
 * either tree is also kept in a name-to-part map. On every frame m_7392_ resets all bones, samples
 * the entity's current clip with linear interpolation and adds the result onto the matching bone
 * in both trees. It then draws the normal tree with a death fade and the emissive tree at full
 * brightness with a pulsing tint.
 */
package cn.ixvemex.generated.modd7d28d98.client;

import cn.ixvemex.generated.modd7d28d98.BossCombatRules;
import cn.ixvemex.generated.modd7d28d98.BossModelEntity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * 读取 JSON 模型并用 Minecraft 标准 ModelPart 渲染，发光层依据 glow 字段生成。
 */
public final class BossModelRenderer extends EntityRenderer<BossModelEntity> {

    /**
     * Degrees-to-radians factor (π/180); model JSON stores rotations in degrees.
     */
    private static final float DEG = 0.017453292F;

    private final ResourceLocation texture;
    private final ModelPart normal;
    private final ModelPart emissive;
    private final Map<String, ModelPart> normalBones = new HashMap<>();
    private final Map<String, ModelPart> emissiveBones = new HashMap<>();
    /**
     * Animation clips by name; a lookup falls back to "idle" when the entity's animation name is
     * absent.
     */
    private final Map<String, Clip> clips = new HashMap<>();

    public BossModelRenderer(EntityRendererProvider.Context context, String bossName) {
        super(context);
        this.texture = new ResourceLocation("mod_d7d28d98",
                "textures/entity/" + bossName + ".png");
        ResourceLocation geometry = new ResourceLocation("mod_d7d28d98", "boss_models/" + bossName + ".json");
        // Any I/O or parsing failure, including a missing field or a wrong JSON type, is rethrown
        // below as IllegalStateException naming the resource, so a bad model fails at
        // construction.
        try (Reader reader = context.m_174026_().m_215593_(geometry).m_215508_()) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            if (root.get("format").getAsInt() != 1) {
                throw new IllegalArgumentException("不支持的古神模型版本：" + geometry);
            }
            JsonArray textureSize = root.getAsJsonArray("texture_size");
            float width = textureSize.get(0).getAsFloat();
            float height = textureSize.get(1).getAsFloat();
            // Both trees are built from the same roots, so every bone name exists in both maps and
            // animation tracks can be applied to each; only the cubes differ, filtered by glow.
            this.normal = makeRoot(root.getAsJsonArray("roots"), width, height, false, normalBones);
            this.emissive = makeRoot(root.getAsJsonArray("roots"), width, height, true, emissiveBones);
            for (JsonElement rawClip : root.getAsJsonArray("animations")) {
                JsonObject clipJson = rawClip.getAsJsonObject();
                List<Track> tracks = new ArrayList<>();
                for (Map.Entry<String, JsonElement> track : clipJson.getAsJsonObject("bones").entrySet()) {
                    // Tracks are validated against normalBones, which is enough because the
                    // emissive tree has the same bone names.
                    if (!normalBones.containsKey(track.getKey())) {
                        throw new IllegalArgumentException("动画骨骼不存在：" + track.getKey());
                    }
                    for (Map.Entry<String, JsonElement> channel : track.getValue().getAsJsonObject().entrySet()) {
                        List<Key> keys = new ArrayList<>();
                        for (JsonElement rawKey : channel.getValue().getAsJsonArray()) {
                            JsonObject key = rawKey.getAsJsonObject();
                            if (!"linear".equals(key.get("interpolation").getAsString())) {
                                throw new IllegalArgumentException("未支持的插值方式");
                            }
                            keys.add(new Key(key.get("time").getAsFloat(), vector(key.getAsJsonArray("value"))));
                        }
                        // Keys are sorted by time because sample walks them in order and assumes
                        // ascending times.
                        keys.sort(Comparator.comparingDouble(Key::time));
                        tracks.add(new Track(track.getKey(), channel.getKey(), List.copyOf(keys)));
                    }
                }
                clips.put(clipJson.get("name").getAsString(), new Clip(clipJson.get("length").getAsFloat(),
                        "loop".equals(clipJson.get("loop").getAsString()), List.copyOf(tracks)));
            }
        } catch (IOException | RuntimeException exception) {
            throw new IllegalStateException("无法读取古神模型：" + geometry, exception);
        }
        // ring_arbiter gets 0.70 here; every other boss name gets 1.80.
        this.f_114477_ = bossName.equals("ring_arbiter") ? 0.70F : 1.80F;
        this.f_114478_ = 0.45F;
    }

    /**
     * Wraps the top-level bones in a cubeless root part; root bones use a zero parent origin, so
     * their offset equals their absolute origin.
     */
    private static ModelPart makeRoot(
            JsonArray roots, float width, float height, boolean includeEmissive, Map<String, ModelPart> bones) {
        Map<String, ModelPart> children = new LinkedHashMap<>();
        for (JsonElement rawRoot : roots) {
            JsonObject root = rawRoot.getAsJsonObject();
            children.put(root.get("name").getAsString(), makeBone(
                    root, new float[] {0.0F, 0.0F, 0.0F}, width, height, includeEmissive, bones));
        }
        return new ModelPart(List.of(), children);
    }

    /**
     * Bone origins in the JSON are absolute. Each part is offset by its origin minus the parent's,
     * and children receive this bone's origin, so nested offsets add back up to the absolute
     * position.
     */
    private static ModelPart makeBone(
            JsonObject bone, float[] parentOrigin, float width, float height,
            boolean includeEmissive, Map<String, ModelPart> bones) {
        float[] origin = vector(bone.getAsJsonArray("origin"));
        Map<String, ModelPart> children = new LinkedHashMap<>();
        for (JsonElement cubeValue : bone.getAsJsonArray("children")) {
            JsonObject child = cubeValue.getAsJsonObject();
            children.put(child.get("name").getAsString(), makeBone(
                    child, origin, width, height, includeEmissive, bones));
        }
        // Each cube becomes its own child part so it can have its own pivot and rotation. The
        // "cube_" prefix keeps these entries from colliding with child bone names in the same map.
        for (JsonElement cubeValue : bone.getAsJsonArray("cubes")) {
            JsonObject cube = cubeValue.getAsJsonObject();
            if (cube.get("glow").getAsBoolean() != includeEmissive) {
                continue;
            }
            float[] from = vector(cube.getAsJsonArray("from"));
            float[] to = vector(cube.getAsJsonArray("to"));
            float[] cubeOrigin = vector(cube.getAsJsonArray("origin"));
            float[] rotation = vector(cube.getAsJsonArray("rotation"));
            JsonArray uv = cube.getAsJsonArray("uv");
            // The box is placed relative to the cube's pivot and sized as to minus from. For
            // example, from (0,0,0), to (4,2,4) and origin (2,0,2) give a box starting at
            // (-2,0,-2) with size 4×2×4.
            ModelPart.Cube minecraftCube = new ModelPart.Cube(
                    uv.get(0).getAsInt(), uv.get(1).getAsInt(),
                    from[0] - cubeOrigin[0], from[1] - cubeOrigin[1], from[2] - cubeOrigin[2],
                    to[0] - from[0], to[1] - from[1], to[2] - from[2],
                    0.0F, 0.0F, 0.0F, false, width, height, EnumSet.allOf(Direction.class));
            ModelPart piece = new ModelPart(List.of(minecraftCube), Map.of());
            piece.m_104227_(cubeOrigin[0] - origin[0], cubeOrigin[1] - origin[1], cubeOrigin[2] - origin[2]);
            piece.m_171327_(rotation[0] * DEG, rotation[1] * DEG, rotation[2] * DEG);
            children.put("cube_" + cube.get("name").getAsString(), piece);
        }
        ModelPart part = new ModelPart(List.of(), children);
        part.m_104227_(origin[0] - parentOrigin[0], origin[1] - parentOrigin[1], origin[2] - parentOrigin[2]);
        float[] rotation = vector(bone.getAsJsonArray("rotation"));
        part.m_171327_(rotation[0] * DEG, rotation[1] * DEG, rotation[2] * DEG);
        // Stores the pose just set as the bone's initial pose. render resets bones to it each
        // frame, and apply adds onto the fields, so without this reset animation offsets would
        // accumulate across frames.
        part.m_233560_(part.m_171308_());
        // The map is shared across the whole tree, so a bone name repeated anywhere in the
        // hierarchy is rejected.
        if (bones.put(bone.get("name").getAsString(), part) != null) {
            throw new IllegalArgumentException("重复骨骼名称");
        }
        return part;
    }

    private static float[] vector(JsonArray values) {
        if (values.size() != 3) {
            throw new IllegalArgumentException("三维向量长度错误");
        }
        return new float[] {values.get(0).getAsFloat(), values.get(1).getAsFloat(),
                values.get(2).getAsFloat()};
    }

    @Override
    public void m_7392_(BossModelEntity entity, float yaw, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light) {
        for (ModelPart part : normalBones.values()) part.m_233569_();
        for (ModelPart part : emissiveBones.values()) part.m_233569_();
        // When neither the entity's animation nor "idle" exists, bones stay at their rest pose.
        Clip animation = clips.getOrDefault(entity.animation(), clips.get("idle"));
        if (animation != null) {
            float age = entity.animationTicks(partialTick) / 20.0F;
            // Converts ticks to seconds. Looping clips wrap and others hold their last frame, so
            // with length 2.0 and age 5.0 a loop samples 1.0 and a one-shot samples 2.0.
            float time = animation.loop() ? age % animation.length() : Math.min(age, animation.length());
            for (Track track : animation.tracks()) {
                float[] value = sample(track.keys(), time);
                apply(normalBones.get(track.bone()), track.channel(), value);
                apply(emissiveBones.get(track.bone()), track.channel(), value);
            }
        }
        if (!entity.m_20145_()) {
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
            int overlay = OverlayTexture.m_118093_(0, OverlayTexture.m_118096_(entity.f_20916_ > 0));
            // Death progress runs from 0 over 80 animation ticks and is used only while the
            // "death" animation plays.
            float death = "death".equals(entity.animation()) ? entity.animationTicks(partialTick) / 80.0F : 0.0F;
            // Alpha stays 1 until death passes 0.70, then falls linearly to 0 at death 1.0; for
            // example death 0.85 gives 0.15/0.30 = 0.5.
            float alpha = Mth.m_14036_((1.0F - death) / 0.30F, 0.0F, 1.0F);
            // The body render type switches at the same 0.70 threshold at which alpha starts
            // dropping below 1.
            RenderType body = death > 0.70F ? RenderType.m_110473_(texture) : RenderType.m_110458_(texture);
            normal.m_104306_(pose, buffers.m_6299_(body), light, overlay, 1.0F, 1.0F, 1.0F, alpha);
            boolean attacking = BossCombatRules.isAttack(entity.animation());
            // Red and green oscillate between 0.70 and 1.00 while attacking and between 0.50 and
            // 0.80 otherwise, with blue fixed at 1; the glow layer uses the full-bright light
            // value instead of world light.
            float pulse = (attacking ? 0.85F : 0.65F) + 0.15F * Mth.m_14031_(entity.animationTicks(partialTick) * 0.30F);
            emissive.m_104306_(pose, buffers.m_6299_(RenderType.m_234338_(texture)), 0xF000F0,
                    OverlayTexture.f_118083_, pulse, pulse, 1.0F, alpha);
            // While attacking and not dying, a second faint glow pass is drawn at a scale pulsing
            // between 1.000 and 1.006. It stays inside the same push/pop, so the scale does not
            // leak out.
            if (attacking && death == 0.0F) {
                float bloom = 1.003F + 0.003F * Mth.m_14031_(entity.animationTicks(partialTick) * 0.22F);
                pose.m_85841_(bloom, bloom, bloom);
                emissive.m_104306_(pose, buffers.m_6299_(RenderType.m_234338_(texture)), 0xF000F0,
                        OverlayTexture.f_118083_, 0.65F, 0.80F, 1.0F, 0.25F);
            }
            pose.m_85849_();
        }
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
    }

    /**
     * Expects at least one key. Times before the first key or after the last clamp to those keys,
     * and values in between are lerped; for example keys (0, 0) and (1, 10) at time 0.25 give 2.5.
     * The max guard avoids dividing by zero when two keys share a time.
     */
    private static float[] sample(List<Key> keys, float time) {
        if (time <= keys.get(0).time()) return keys.get(0).value();
        for (int i = 1; i < keys.size(); i++) {
            Key left = keys.get(i - 1);
            Key right = keys.get(i);
            if (time <= right.time()) {
                float progress = (time - left.time())
                        / Math.max(0.0001F, right.time() - left.time());
                return new float[] {
                        Mth.m_14179_(progress, left.value()[0], right.value()[0]),
                        Mth.m_14179_(progress, left.value()[1], right.value()[1]),
                        Mth.m_14179_(progress, left.value()[2], right.value()[2]) };
            }
        }
        return keys.get(keys.size() - 1).value();
    }

    /**
     * Adds to the bone's reset pose instead of replacing it. Rotation values are converted from
     * degrees, while position values are added as-is. Channel names are not checked when loading,
     * so an unknown one surfaces here during rendering.
     */
    private static void apply(ModelPart bone, String channel, float[] value) {
        switch (channel) {
            case "rotation" -> {
                bone.f_104203_ += value[0] * DEG;
                bone.f_104204_ += value[1] * DEG;
                bone.f_104205_ += value[2] * DEG;
            }
            case "position" -> {
                bone.f_104200_ += value[0];
                bone.f_104201_ += value[1];
                bone.f_104202_ += value[2];
            }
            default -> throw new IllegalArgumentException("未支持的动画通道：" + channel);
        }
    }

    @Override
    public ResourceLocation m_5478_(BossModelEntity entity) {
        return texture;
    }

    /**
     * Keyframe time is in seconds, matching the age computed in render.
     */
    private record Key(float time, float[] value) {
    }

    private record Track(String bone, String channel, List<Key> keys) {
    }

    private record Clip(float length, boolean loop, List<Track> tracks) {
    }
}
