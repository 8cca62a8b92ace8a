/*
 * Reads a geometry JSON and an animation JSON from the client resources once, keeps only
 * zero-thickness cubes as quads centered on the bounding box of all cubes, and draws them for a
 * TeleportMarkEntity. Parsed bones and per-bone keyframes live in static caches shared by all
 * instances, while each instance holds only its own pose arrays and per-entity scales. setupAnim
 * has to run before each renderToBuffer call, because it writes the closing and spawn scales, the
 * sprite frame, and the sampled bone offsets and scales that rendering reads.
 */
package cn.lanvovik.portal_gun_mod_1785071291.client.model;

import cn.lanvovik.portal_gun_mod_1785071291.entity.custom.TeleportMarkEntity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renders the portal door from newnewdoors.geo.json/.animation.json, flattening the
 * geometry into textured planes that sample an animated sprite sheet.
 *
 * <ul>
 *   <li>{@link #closeScale} uses {@code TeleportMarkEntity.getLifetimeRemaining()} and a
 *       quadratic ease-out — see the comment on {@link #CLOSED_SCALE} for the shape.
 *   <li>{@link #spawnScale} similarly starts at {@link #SPAWN_START_SCALE} and pops to
 *       full size over {@link #SPAWN_ANIM_TICKS} game ticks.
 * </ul>
 */
public class PortalDoorModel extends EntityModel<TeleportMarkEntity> {
    private static final Logger LOGGER = LoggerFactory.getLogger(PortalDoorModel.class);
    private static final ResourceLocation GEO_MODEL = ResourceLocation.fromNamespaceAndPath(
            "portal_gun_mod_1785071291",
            "models/entity/newnewdoors.geo.json"
    );
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath(
            "portal_gun_mod_1785071291",
            "models/entity/newnewdoors.animation.json"
    );

    /**
     * Each sprite frame is a 64-pixel square, and the sheet stacks 36 of them in a single column.
     * That makes SHEET_HEIGHT 36 × 64 = 2304, and SHEET_WIDTH equals one frame's width.
     */
    private static final int FRAME_SIZE = 64;
    private static final int SHEET_WIDTH = 64;
    private static final int SHEET_HEIGHT = 2304;
    /**
     * The sprite frame advances once per game tick, so the 36-frame loop repeats every 36 ticks.
     */
    private static final int FRAMES = 36;
    /**
     * Ticks per second, used only to turn ageInTicks into seconds for keyframe times; for example,
     * 30 ticks is 1.5 seconds.
     */
    private static final int FPS = 20;
    /**
     * Quad coordinates are in model pixels, and scaling by 1/16 makes 16 of them equal one block.
     */
    private static final float WORLD_SCALE = 1.0F / 16.0F;

    /**
     * Scale the whole door shrinks to during the last {@link #CLOSE_ANIM_TICKS} ticks of
     * {@link TeleportMarkEntity#getLifetimeRemaining()}. The rest of the lifetime holds at
     * full size. Eased shrink from 1.0 down to {@link #CLOSED_SCALE} across the 10-tick window.
     */
    private static final int CLOSE_ANIM_TICKS = 10;
    private static final float CLOSED_SCALE = 1.0F / 3.0F;

    /**
     * Number of game ticks the door takes to open from {@link #SPAWN_START_SCALE} to 1×.
     */
    private static final float SPAWN_ANIM_TICKS = 18.0F;
    /**
     * Scale a door starts at when it first spawns, before easing out to 1.0.
     */
    private static final float SPAWN_START_SCALE = 0.2F;

    /**
     * These stay null until ensureParsed finishes, and afterwards every new instance takes these
     * same collections. cachedAnimLength keeps 0 when loading fails or the animation gives no
     * length.
     */
    private static List<BoneGeometry> cachedBones;
    private static Map<String, BoneAnimation> cachedAnimations;
    private static float cachedAnimLength = 0.0F;

    private final List<BoneGeometry> bones;
    private final Map<String, BoneAnimation> animations;
    private final float animLength;
    /**
     * Per-bone translation and per-axis scale, indexed in the same order as bones. They start at
     * zero offset and unit scale, so a bone with no keyframes renders where the geometry placed
     * it.
     */
    private final float[][] bonePos;
    private final float[][] boneScale;
    /**
     * Per-entity render state written by setupAnim and read by renderToBuffer, so these fields
     * describe whichever entity was last passed to setupAnim.
     */
    private float closeScale = 1.0F;
    private int textureFrame = 0;
    private float spawnScale = 1.0F;
    private boolean spriteSheet = true;
    private boolean glow = true;

    /**
     * The first construction triggers loading through the client resource manager, so the first
     * model has to be built when that manager can serve the mod's assets.
     */
    public PortalDoorModel() {
        ensureParsed();
        this.bones = cachedBones;
        this.animations = cachedAnimations;
        this.animLength = cachedAnimLength;
        // Sized from the parsed bone count; after a failed load both arrays are empty and nothing
        // is drawn.
        this.bonePos = new float[bones.size()][3];
        this.boneScale = new float[bones.size()][3];
        for (float[] scale : boneScale) {
            scale[0] = 1.0F;
            scale[1] = 1.0F;
            scale[2] = 1.0F;
        }
    }

    public boolean isGlow() {
        return glow;
    }

    @Override
    public void setupAnim(TeleportMarkEntity door, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // An evil-variant door samples one plain 64×64 image instead of stepping through the
        // sheet, and isGlow then reports false.
        spriteSheet = !door.isEvilMorty();
        glow = !door.isEvilMorty();
        closeScale = computeCloseScale(door);

        // Spawn pop-in: eased-out from SPAWN_START_SCALE to 1.0 over SPAWN_ANIM_TICKS.
        float spawnProgress = ageInTicks / SPAWN_ANIM_TICKS;
        // Example: at age 9 the progress is 0.5, easeOut gives 0.75, and the scale is 0.2 + 0.8 ×
        // 0.75 = 0.8. At age 0 it is 0.2, and from age 18 on it stays at 1.0.
        if (spawnProgress < 1.0F) {
            spawnScale = SPAWN_START_SCALE + (1.0F - SPAWN_START_SCALE) * easeOut(spawnProgress);
        } else {
            spawnScale = 1.0F;
        }

        // Casting truncates the age, so the frame changes only on whole ticks and wraps from 35
        // back to 0. renderToBuffer turns the frame into a V offset into the sheet.
        textureFrame = ((int) ageInTicks) % FRAMES;

        // Clamping at the animation length holds the final pose instead of looping. When the file
        // gives no length, every channel is sampled at time 0, which yields its first keyframe.
        float secs = animLength > 0.0F ? Math.min(ageInTicks / FPS, animLength) : 0.0F;
        for (int i = 0; i < bones.size(); i++) {
            BoneAnimation animation = animations.get(bones.get(i).name);
            // Bones with no animation entry keep their starting zero offset and unit scale.
            if (animation == null) {
                continue;
            }
            // An empty channel leaves its array untouched, so only the channels the file defines
            // are overwritten.
            if (!animation.positions.isEmpty()) {
                for (int axis = 0; axis < 3; axis++) {
                    bonePos[i][axis] = interp(animation.positions, secs, axis);
                }
            }
            if (!animation.scales.isEmpty()) {
                for (int axis = 0; axis < 3; axis++) {
                    boneScale[i][axis] = interp(animation.scales, secs, axis);
                }
            }
        }
    }

    /**
     * Scale the door has during the last {@link #CLOSE_ANIM_TICKS} ticks of its life. Holds
     * at 1.0 for the first {@code entityLifetime - CLOSE_ANIM_TICKS} ticks, then eases in to
     * {@link #CLOSED_SCALE} across the last 10.
     */
    private static float computeCloseScale(TeleportMarkEntity door) {
        // Example: with 5 ticks left the fraction is 0.5, easeOut gives 0.75, and the scale is 1/3
        // + 2/3 × 0.75 ≈ 0.83; with 0 ticks left it is exactly 1/3. Because the fraction falls as
        // time passes, the shrink starts gently and is fastest in the final ticks.
        int remaining = door.getLifetimeRemaining();
        if (remaining >= CLOSE_ANIM_TICKS) {
            return 1.0F;
        }
        // A negative remaining lifetime clamps to 0, so the result never drops below CLOSED_SCALE.
        float remainingFrac = Math.max(0.0F, (float) remaining / CLOSE_ANIM_TICKS);
        float eased = easeOut(remainingFrac);
        return CLOSED_SCALE + (1.0F - CLOSED_SCALE) * eased;
    }

    /** Quadratic ease-out: starts fast, decelerates. */
    private static float easeOut(float t) {
        // Maps 0 to 0 and 1 to 1 and stays between them for inputs in that range; for example, 0.5
        // gives 1 − 0.25 = 0.75.
        return 1.0F - (1.0F - t) * (1.0F - t);
    }

    /**
     * Linearly interpolates one axis over keyframes that must be sorted by ascending time. A time
     * at or before the first key returns the first value, and a time past the last key returns the
     * last value. Example: with keys at 0 s (value 0) and 1 s (value 10), time 0.25 gives 2.5. The
     * loop is only reached with time above a.time, so the divisor stays positive even when two
     * keys share a time.
     */
    private static float interp(List<Keyframe> keyframes, float time, int axis) {
        if (keyframes.isEmpty()) {
            return 0.0F;
        }
        if (time <= keyframes.get(0).time) {
            return keyframes.get(0).get(axis);
        }
        for (int i = 0; i < keyframes.size() - 1; i++) {
            Keyframe a = keyframes.get(i);
            Keyframe b = keyframes.get(i + 1);
            if (time <= b.time) {
                float f = (time - a.time) / (b.time - a.time);
                return a.get(axis) + (b.get(axis) - a.get(axis)) * f;
            }
        }
        return keyframes.get(keyframes.size() - 1).get(axis);
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        // Scales nest from the outside in: first the spawn pop-in, then the pixel-to-block factor
        // times the closing scale. For example, at closeScale 1/3 a 64-pixel plane spans 64 / 16 /
        // 3 ≈ 1.33 blocks.
        poseStack.pushPose();
        if (spawnScale != 1.0F) {
            poseStack.scale(spawnScale, spawnScale, spawnScale);
        }
        poseStack.scale(WORLD_SCALE * closeScale, WORLD_SCALE * closeScale, WORLD_SCALE * closeScale);

        for (int i = 0; i < bones.size(); i++) {
            poseStack.pushPose();
            // Bone offsets are applied after the 1/16 scale, so they use the same pixel units as
            // the quad vertices. The inner push and pop keep one bone's transform from carrying
            // over to the next bone.
            poseStack.translate(bonePos[i][0], bonePos[i][1], bonePos[i][2]);
            poseStack.scale(boneScale[i][0], boneScale[i][1], boneScale[i][2]);
            PoseStack.Pose pose = poseStack.last();
            Matrix4f matrix = pose.pose();

            // Each quad array holds four vertices of five floats each: x, y and z, then U and V in
            // 0..64 frame pixels.
            for (float[] q : bones.get(i).quads) {
                for (int v = 0; v < 4; v++) {
                    int o = v * 5;
                    float x = q[o];
                    float y = q[o + 1];
                    float z = q[o + 2];
                    float u = q[o + 3] / SHEET_WIDTH;
                    // With the sheet, V 32 on frame 3 maps to (32 + 192) / 2304 ≈ 0.097. Without
                    // the sheet, the same V maps to 32 / 64 = 0.5 of a single-frame texture.
                    float vBase = q[o + 4];
                    // Sprite sheet: offset V by the current frame (base + frameSize*frame).
                    float vNorm = spriteSheet
                            ? (vBase + textureFrame * FRAME_SIZE) / SHEET_HEIGHT
                            : vBase / FRAME_SIZE;
                    // Every vertex gets the same +Z normal, whichever axis its plane actually
                    // faces.
                    buffer.addVertex(matrix, x, y, z)
                            .setColor(color)
                            .setUv(u, vNorm)
                            .setOverlay(packedOverlay)
                            .setLight(packedLight)
                            .setNormal(pose, 0.0F, 0.0F, 1.0F);
                }
            }
            poseStack.popPose();
        }

        // Matches the outer pushPose, so the caller's stack depth is the same after drawing as
        // before.
        poseStack.popPose();
    }

    /**
     * Synchronized, with an early return once cachedBones is set, so concurrent first
     * constructions do not parse twice. After a successful load or an IOException, the caches are
     * non-null and later calls return at once. Any other exception, such as malformed JSON,
     * propagates and leaves cachedBones null, so a later construction tries again.
     */
    private static synchronized void ensureParsed() {
        if (cachedBones != null) {
            return;
        }
        try {
            List<BoneGeometry> parsedBones = new ArrayList<>();
            Map<String, BoneAnimation> parsedAnimations = new HashMap<>();
            float length = 0.0F;

            // Only the first entry of minecraft:geometry is read. A missing or empty array leaves
            // the bone list empty, but the animation file is still read.
            try (Reader geoReader = Minecraft.getInstance().getResourceManager().openAsReader(GEO_MODEL)) {
                JsonObject json = JsonParser.parseReader(geoReader).getAsJsonObject();
                JsonElement geometries = json.get("minecraft:geometry");
                if (geometries != null && geometries.isJsonArray() && !geometries.getAsJsonArray().isEmpty()) {
                    JsonObject geometry = geometries.getAsJsonArray().get(0).getAsJsonObject();
                    JsonArray bones = geometry.getAsJsonArray("bones");
                    if (bones != null) {
                        // First pass over every cube, thick or flat, collecting the bounding box
                        // of cube corners relative to each bone's pivot. The box later centers the
                        // model on the origin and maps positions onto 0..64 UVs.
                        float minX = Float.MAX_VALUE;
                        float maxX = -Float.MAX_VALUE;
                        float minY = Float.MAX_VALUE;
                        float maxY = -Float.MAX_VALUE;
                        float minZ = Float.MAX_VALUE;
                        float maxZ = -Float.MAX_VALUE;

                        for (JsonElement boneEl : bones) {
                            JsonObject boneObj = boneEl.getAsJsonObject();
                            float[] pivot = readFloats(boneObj, "pivot", 3);
                            JsonArray cubes = boneObj.getAsJsonArray("cubes");
                            if (cubes == null) {
                                continue;
                            }
                            for (JsonElement cubeEl : cubes) {
                                JsonObject cube = cubeEl.getAsJsonObject();
                                float[] origin = readFloats(cube, "origin", 3);
                                float[] size = readFloats(cube, "size", 3);
                                for (int axis = 0; axis < 3; axis++) {
                                    for (float offset : new float[]{0.0F, size[axis]}) {
                                        // Example: origin x 4, size x 8 and pivot x 2 give corner
                                        // values of 2 and 10.
                                        float value = origin[axis] + offset - pivot[axis];
                                        if (axis == 0) {
                                            minX = Math.min(minX, value);
                                            maxX = Math.max(maxX, value);
                                        } else if (axis == 1) {
                                            minY = Math.min(minY, value);
                                            maxY = Math.max(maxY, value);
                                        } else {
                                            minZ = Math.min(minZ, value);
                                            maxZ = Math.max(maxZ, value);
                                        }
                                    }
                                }
                            }
                        }

                        // Bounding box of all cubes, used to center the model and map UVs.
                        float centerX = (minX + maxX) * 0.5F;
                        float centerY = (minY + maxY) * 0.5F;
                        float centerZ = (minZ + maxZ) * 0.5F;
                        // The 0.01 floor keeps uv() from dividing by zero when every cube shares
                        // one coordinate on an axis, as a set of coplanar planes would.
                        float sizeX = Math.max(0.01F, maxX - minX);
                        float sizeY = Math.max(0.01F, maxY - minY);
                        float sizeZ = Math.max(0.01F, maxZ - minZ);

                        // Second pass, run now that the box is known. Bones without a cubes array
                        // get no BoneGeometry, so they are neither drawn nor animated.
                        for (JsonElement boneEl : bones) {
                            JsonObject boneObj = boneEl.getAsJsonObject();
                            String boneName = boneObj.get("name").getAsString();
                            float[] pivot = readFloats(boneObj, "pivot", 3);
                            JsonArray cubes = boneObj.getAsJsonArray("cubes");
                            if (cubes == null) {
                                continue;
                            }

                            List<float[]> quads = new ArrayList<>();
                            for (JsonElement cubeEl : cubes) {
                                JsonObject cube = cubeEl.getAsJsonObject();
                                float[] origin = readFloats(cube, "origin", 3);
                                float[] size = readFloats(cube, "size", 3);
                                addPlaneQuads(quads, origin, size, pivot, centerX, centerY, centerZ,
                                        sizeX, sizeY, sizeZ, minX, minY, minZ);
                            }
                            parsedBones.add(new BoneGeometry(boneName, quads));
                        }
                    }
                }
            }

            // Only the first animation listed under animations is used, because Gson's JsonObject
            // keeps keys in file order.
            try (Reader animReader = Minecraft.getInstance().getResourceManager().openAsReader(ANIMATION)) {
                JsonObject json = JsonParser.parseReader(animReader).getAsJsonObject();
                JsonObject animations = json.getAsJsonObject("animations");
                if (animations != null && !animations.entrySet().isEmpty()) {
                    String firstName = animations.keySet().iterator().next();
                    JsonObject animation = animations.getAsJsonObject(firstName);
                    // Without animation_length the length stays 0, and setupAnim then samples
                    // every channel at time 0.
                    if (animation.has("animation_length")) {
                        length = animation.get("animation_length").getAsFloat();
                    }
                    JsonObject bones = animation.getAsJsonObject("bones");
                    if (bones != null) {
                        for (String boneName : bones.keySet()) {
                            JsonObject boneObj = bones.getAsJsonObject(boneName);
                            List<Keyframe> position = parseChannel(boneObj.get("position"));
                            List<Keyframe> scale = parseChannel(boneObj.get("scale"));
                            // Stored by bone name so setupAnim can look channels up by the
                            // geometry bone's name. Entries for names that no geometry bone has
                            // are stored but never looked up.
                            parsedAnimations.put(boneName, new BoneAnimation(position, scale));
                        }
                    }
                }
            }

            // The caches are assigned only after both files load, so a parse that fails partway
            // leaves no half-filled cache.
            cachedBones = parsedBones;
            cachedAnimations = parsedAnimations;
            cachedAnimLength = length;
        } catch (IOException e) {
            LOGGER.error("Failed to load green portal model {} / animation {}", GEO_MODEL, ANIMATION, e);
            // Empty caches let construction succeed and make the model draw nothing;
            // cachedAnimLength keeps its 0.
            cachedBones = List.of();
            cachedAnimations = Map.of();
        }
    }

    /**
     * Accepts either an object with a single vector, which becomes one keyframe at time 0, or an
     * object keyed by time strings such as "0.5", each holding a vector. A missing or non-object
     * channel yields an empty list, which setupAnim treats as leaving that channel unchanged.
     */
    private static List<Keyframe> parseChannel(JsonElement element) {
        List<Keyframe> keyframes = new ArrayList<>();
        if (element == null || !element.isJsonObject()) {
            return keyframes;
        }
        JsonObject obj = element.getAsJsonObject();
        if (obj.has("vector")) {
            float[] vec = readFloats(obj, "vector", 3);
            keyframes.add(new Keyframe(0.0F, vec[0], vec[1], vec[2]));
            return keyframes;
        }
        for (String timeKey : obj.keySet()) {
            JsonObject frame = obj.getAsJsonObject(timeKey);
            JsonArray vec = frame.getAsJsonArray("vector");
            // Components missing from a vector default to 0, and components beyond the third are
            // ignored.
            float[] v = new float[]{0.0F, 0.0F, 0.0F};
            for (int i = 0; i < 3 && i < vec.size(); i++) {
                v[i] = vec.get(i).getAsFloat();
            }
            keyframes.add(new Keyframe(Float.parseFloat(timeKey), v[0], v[1], v[2]));
        }
        // The sort is needed because interp scans neighbouring pairs assuming ascending times,
        // while the JSON keys can appear in any order.
        keyframes.sort((a, b) -> Float.compare(a.time, b.time));
        return keyframes;
    }

    /**
     * Turns one cube into geometry only when it is flat: a cube with all three sizes positive
     * returns immediately and adds nothing. The plane is picked by the first non-positive size,
     * checked in the order z, x, y. Vertices are recentered on the bounding box, and each UV is
     * the vertex's position within the box scaled to 0..64.
     */
    private static void addPlaneQuads(List<float[]> out, float[] origin, float[] size, float[] pivot,
                                      float centerX, float centerY, float centerZ,
                                      float sizeX, float sizeY, float sizeZ,
                                      float minX, float minY, float minZ) {
        if (size[0] > 0.0F && size[1] > 0.0F && size[2] > 0.0F) {
            return;
        }

        // These give the fixed, already-centered coordinate on the flat axis; each branch uses
        // only the one that matches its plane.
        float ox = origin[0] - pivot[0] - centerX;
        float oy = origin[1] - pivot[1] - centerY;
        float oz = origin[2] - pivot[2] - centerZ;

        float x0;
        float y0;
        float z0;
        float x1;
        float y1;
        float z1;
        // U comes from x and is flipped, and V comes from y. Example: with the box spanning x
        // -32..32, x0 = -32 gives a uv of 0, which the flip turns into U 64.
        if (size[2] <= 0.0F) {
            // XY plane.
            z0 = oz;
            x0 = origin[0] - pivot[0];
            y0 = origin[1] - pivot[1];
            x1 = x0 + size[0];
            y1 = y0 + size[1];
            out.add(new float[]{
                    x0 - centerX, y0 - centerY, z0, flipU(uv(x0, minX, sizeX)), uv(y0, minY, sizeY),
                    x1 - centerX, y0 - centerY, z0, flipU(uv(x1, minX, sizeX)), uv(y0, minY, sizeY),
                    x1 - centerX, y1 - centerY, z0, flipU(uv(x1, minX, sizeX)), uv(y1, minY, sizeY),
                    x0 - centerX, y1 - centerY, z0, flipU(uv(x0, minX, sizeX)), uv(y1, minY, sizeY)
            });
        } else if (size[0] <= 0.0F) {
            // YZ plane.
            x0 = ox;
            // U comes from y and V from z, with no flip.
            y0 = origin[1] - pivot[1];
            z0 = origin[2] - pivot[2];
            y1 = y0 + size[1];
            z1 = z0 + size[2];
            out.add(new float[]{
                    x0, y0 - centerY, z0 - centerZ, uv(y0, minY, sizeY), uv(z0, minZ, sizeZ),
                    x0, y1 - centerY, z0 - centerZ, uv(y1, minY, sizeY), uv(z0, minZ, sizeZ),
                    x0, y1 - centerY, z1 - centerZ, uv(y1, minY, sizeY), uv(z1, minZ, sizeZ),
                    x0, y0 - centerY, z1 - centerZ, uv(y0, minY, sizeY), uv(z1, minZ, sizeZ)
            });
        } else {
            // XZ plane.
            y0 = oy;
            // U comes from x and V from z, with no flip.
            x0 = origin[0] - pivot[0];
            z0 = origin[2] - pivot[2];
            x1 = x0 + size[0];
            z1 = z0 + size[2];
            out.add(new float[]{
                    x0 - centerX, y0, z0 - centerZ, uv(x0, minX, sizeX), uv(z0, minZ, sizeZ),
                    x1 - centerX, y0, z0 - centerZ, uv(x1, minX, sizeX), uv(z0, minZ, sizeZ),
                    x1 - centerX, y0, z1 - centerZ, uv(x1, minX, sizeX), uv(z1, minZ, sizeZ),
                    x0 - centerX, y0, z1 - centerZ, uv(x0, minX, sizeX), uv(z1, minZ, sizeZ)
            });
        }
    }

    /**
     * Example: a value of 0 with min -16 and size 32 gives 16 / 32 × 64 = 32 pixels.
     */
    private static float uv(float value, float min, float size) {
        return (value - min) / size * FRAME_SIZE;
    }

    /**
     * Example: a U of 10 becomes 54, and 0 becomes 64.
     */
    private static float flipU(float u) {
        // Flip around 0..64 (UV texture pixel space).
        return FRAME_SIZE - u;
    }

    /**
     * Always returns count floats, filling with zeros when the key is absent or the array is
     * short, and ignoring extra entries. For example, a pivot of [1, 2] read with count 3 gives
     * {1, 2, 0}.
     */
    private static float[] readFloats(JsonObject obj, String key, int count) {
        float[] out = new float[count];
        JsonArray array = obj.getAsJsonArray(key);
        if (array != null) {
            for (int i = 0; i < count && i < array.size(); i++) {
                out[i] = array.get(i).getAsFloat();
            }
        }
        return out;
    }

    /**
     * Holds a bone's name, used for the animation lookup, and its quads, each a 20-float array of
     * four vertices.
     */
    private static final class BoneGeometry {
        final String name;
        final List<float[]> quads;

        BoneGeometry(String name, List<float[]> quads) {
            this.name = name;
            this.quads = quads;
        }
    }

    /**
     * One timed vector; get maps axis 0 to x, axis 1 to y, and any other value to z.
     */
    private static final class Keyframe {
        final float time;
        final float x;
        final float y;
        final float z;

        Keyframe(float time, float x, float y, float z) {
            this.time = time;
            this.x = x;
            this.y = y;
            this.z = z;
        }

        float get(int axis) {
            return switch (axis) {
                case 0 -> x;
                case 1 -> y;
                default -> z;
            };
        }
    }

    /**
     * Holds the position and scale channels for one bone; either list may be empty.
     */
    private static final class BoneAnimation {
        final List<Keyframe> positions;
        final List<Keyframe> scales;

        BoneAnimation(List<Keyframe> positions, List<Keyframe> scales) {
            this.positions = positions;
            this.scales = scales;
        }
    }
}
