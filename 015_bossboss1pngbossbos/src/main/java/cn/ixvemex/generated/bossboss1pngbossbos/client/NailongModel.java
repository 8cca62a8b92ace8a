/*
 * Builds a bone hierarchy and the attack keyframes from a JSON mesh resource, then poses and draws
 * it each frame. The constructor fills roots, the name-to-bone map and the per-bone attack tracks.
 * m_6973_ clears every bone's animated angles, then either plays the attack tracks at the entity's
 * slam time or sets the leg swing, head look, roar tilt and idle sway. m_7695_ then walks the tree
 * from the roots, and each bone adds those angles to its stored rotation.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong.NailongBeast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Hierarchical mesh animation driven by Minecraft's limb phase and speed. */
public final class NailongModel extends EntityModel<NailongBeast> {
    public static final ResourceLocation TEXTURE = new ResourceLocation(
            "boss_boss_1_png_boss_bos", "textures/entity/nailong.png");
    private static final ResourceLocation MESH = new ResourceLocation(
            "boss_boss_1_png_boss_bos", "models/entity/nailong_mesh.json");

    private final List<Bone> roots = new ArrayList<>();
    /**
     * Every bone by name, for animation lookup; a repeated name replaces the earlier entry, though
     * both stay in the tree.
     */
    private final Map<String, Bone> bones = new HashMap<>();
    /**
     * Flat keyframe arrays from the attack animation, keyed by bone name.
     */
    private final Map<String, float[]> slamTracks = new HashMap<>();

    public NailongModel() {
        // The resource is read through the Minecraft instance, so the client's resources must be
        // available when the model is built. Any failure, such as a missing file, missing key or
        // wrong JSON type, is rethrown as IllegalStateException.
        try (Reader reader = Minecraft.m_91087_().m_91098_().m_215593_(MESH).m_215508_()) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            for (JsonElement element : root.getAsJsonArray("bones")) {
                roots.add(readBone(element.getAsJsonObject()));
            }
            for (JsonElement element : root.getAsJsonArray("animations")) {
                JsonObject animation = element.getAsJsonObject();
                // Only animations named attack are kept; if several exist, later tracks replace
                // earlier ones for the same bone.
                if (!"attack".equals(animation.get("name").getAsString())) continue;
                for (Map.Entry<String, JsonElement> entry : animation.getAsJsonObject("bones").entrySet()) {
                    slamTracks.put(entry.getKey(), values(entry.getValue().getAsJsonArray()));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("神兽模型资源无法加载: " + MESH, e);
        }
    }

    /**
     * Recurses depth-first, registering each bone in the map before its children.
     */
    private Bone readBone(JsonObject object) {
        Bone bone = new Bone(object.get("name").getAsString(),
                values(object.getAsJsonArray("pivot")),
                values(object.getAsJsonArray("rotation")),
                values(object.getAsJsonArray("vertices")));
        bones.put(bone.name, bone);
        for (JsonElement child : object.getAsJsonArray("children")) {
            bone.children.add(readBone(child.getAsJsonObject()));
        }
        return bone;
    }

    /**
     * A non-numeric element throws, and the constructor's catch reports it.
     */
    private static float[] values(JsonArray array) {
        float[] values = new float[array.size()];
        for (int i = 0; i < values.length; i++) values[i] = array.get(i).getAsFloat();
        return values;
    }

    // Keyframes are packed as (time, x, y, z) in degrees; interpolates linearly between them.
    private static void apply(Bone bone, float[] values, float time) {
        // Moves i to the last keyframe whose time is at or before time; if time comes before the
        // second key, i stays at the first.
        int i = 0;
        while (i + 4 < values.length && values[i + 4] <= time) i += 4;
        float time0 = values[i];
        float x0 = values[i + 1];
        float y0 = values[i + 2];
        float z0 = values[i + 3];
        // Past the last key, or when two keys share a time, the pose is held, which also avoids a
        // zero divisor below.
        if (i + 4 >= values.length || time0 == values[i + 4]) {
            bone.rx += x0 * 0.017453292F;
            bone.ry += y0 * 0.017453292F;
            bone.rz += z0 * 0.017453292F;
            return;
        }
        // Example: keys (0, 0, 0, 0) and (10, 90, 0, 0) at time 5 give t = 0.5, so 45 degrees,
        // about 0.785 rad, is added to rx.
        float t = (time - time0) / (values[i + 4] - time0);
        bone.rx += Mth.m_14179_(t, x0, values[i + 5]) * 0.017453292F;
        bone.ry += Mth.m_14179_(t, y0, values[i + 6]) * 0.017453292F;
        bone.rz += Mth.m_14179_(t, z0, values[i + 7]) * 0.017453292F;
    }

    @Override
    public void m_6973_(NailongBeast entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float yaw, float pitch) {
        // apply adds to the angles, so without this reset the poses would pile up across frames.
        bones.values().forEach(Bone::reset);
        // A negative value means no slam is in progress.
        float slam = entity.getSlamTime(ageInTicks);
        if (slam >= 0.0F) {
            // While slamming, the attack tracks replace the walk and head poses.
            for (Map.Entry<String, float[]> entry : slamTracks.entrySet()) {
                Bone bone = bones.get(entry.getKey());
                // Tracks naming a bone the mesh lacks are skipped.
                if (bone != null) apply(bone, entry.getValue(), slam);
            }
            return;
        }
        // Diagonal legs swing together and opposite to the other pair, up to 0.65 rad, scaled by
        // limbSwingAmount capped at 1.
        float walk = Mth.m_14089_(limbSwing * 0.6662F) * 0.65F * Math.min(1.0F, limbSwingAmount);
        // These lookups have no null check, so the mesh must contain every bone named here.
        bones.get("front_right").rx = walk;
        bones.get("back_left").rx = walk;
        bones.get("front_left").rx = -walk;
        bones.get("back_right").rx = -walk;
        for (String name : new String[]{"center_head", "long_ear_head", "cow_head"}) {
            Bone head = bones.get(name);
            // Yaw is held within ±35 degrees and the side heads turn 65% as far: yaw 50 gives
            // 0.611 rad for the center head and 0.397 for the others.
            head.ry = Mth.m_14036_(yaw, -35.0F, 35.0F) * 0.017453292F
                    * (name.equals("center_head") ? 1.0F : 0.65F);
            head.rx = Mth.m_14036_(pitch, -20.0F, 25.0F) * 0.017453292F
                    + Mth.m_14031_(ageInTicks * 0.105F) * 0.025F;
        }
        float roarPitch = entity.getRoarHeadTilt(ageInTicks);
        // A non-negative roar tilt replaces the pitch and bob on all three heads.
        if (roarPitch >= 0.0F) {
            for (String name : new String[]{"center_head", "long_ear_head", "cow_head"}) {
                bones.get(name).rx = roarPitch * 0.017453292F;
            }
        }
        // Idle sway runs on age alone, so it plays during walking too.
        bones.get("tail").rz = Mth.m_14031_(ageInTicks * 0.105F) * 0.16F;
        bones.get("long_ear_0").rz = Mth.m_14031_(ageInTicks * 0.085F) * 0.04F;
        bones.get("long_ear_1").rz = -Mth.m_14031_(ageInTicks * 0.085F) * 0.04F;
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer consumer, int packedLight,
                               int packedOverlay, float red, float green, float blue, float alpha) {
        for (Bone root : roots) {
            root.render(pose, consumer, packedLight, packedOverlay, red, green, blue, alpha);
        }
    }

    /**
     * A tree node that keeps its JSON base pose and adds the animated angles rx, ry and rz, in
     * radians, when drawn.
     */
    private static final class Bone {
        final String name;
        final float[] pivot;
        final float[] rotation;
        final float[] vertices;
        final List<Bone> children = new ArrayList<>();
        float rx, ry, rz;

        Bone(String name, float[] pivot, float[] rotation, float[] vertices) {
            this.name = name;
            this.pivot = pivot;
            this.rotation = rotation;
            this.vertices = vertices;
        }

        void reset() {
            rx = ry = rz = 0.0F;
        }

        void render(PoseStack pose, VertexConsumer consumer, int light, int overlay,
                    float red, float green, float blue, float alpha) {
            // The push and the pop at the end let children inherit this bone's transform without
            // it reaching siblings.
            pose.m_85836_();
            // Pivots are in model pixels; dividing by 16 converts them to blocks.
            pose.m_252880_(pivot[0] / 16.0F, pivot[1] / 16.0F, pivot[2] / 16.0F);
            // Rotations are applied in Z, Y, X order, each being the JSON degrees converted to
            // radians plus the animated angle.
            pose.m_252781_(Axis.f_252403_.m_252961_(rotation[2] * 0.017453292F + rz));
            pose.m_252781_(Axis.f_252436_.m_252961_(rotation[1] * 0.017453292F + ry));
            pose.m_252781_(Axis.f_252529_.m_252961_(rotation[0] * 0.017453292F + rx));
            PoseStack.Pose last = pose.m_85850_();
            // Vertices are packed as (x, y, z, u, v, nx, ny, nz) in model pixels.
            for (int i = 0; i < vertices.length; i += 8) {
                // Each 8-float group becomes one vertex using this bone's pose and normal
                // matrices, so the array length must be a multiple of 8.
                consumer.m_252986_(last.m_252922_(), vertices[i] / 16.0F,
                        vertices[i + 1] / 16.0F, vertices[i + 2] / 16.0F)
                        .m_85950_(red, green, blue, alpha).m_7421_(vertices[i + 3], vertices[i + 4])
                        .m_86008_(overlay).m_85969_(light)
                        .m_252939_(last.m_252943_(), vertices[i + 5], vertices[i + 6], vertices[i + 7])
                        .m_5752_();
            }
            // Children are drawn inside this bone's pose, after its own vertices.
            for (Bone child : children) {
                child.render(pose, consumer, light, overlay, red, green, blue, alpha);
            }
            pose.m_85849_();
        }
    }
}
