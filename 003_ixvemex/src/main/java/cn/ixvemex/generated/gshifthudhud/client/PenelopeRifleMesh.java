/*
 * Parses the packaged binary glTF rifle into flat position, normal, UV and index arrays, with each
 * mesh node's world transform already applied, and then streams those triangles into an entity
 * buffer each frame. The static get caches either the parsed mesh or the fact that loading failed
 * until invalidate clears both fields. The load path first splits the GLB into its JSON and binary
 * chunks, then builds a parent table from the node children. It then reads every primitive through
 * its accessor and bufferView offsets. The draw method transforms each baked vertex by the
 * caller's weapon matrix and then by the pose, and gives primitives that use material 1
 * full-bright light.
 */
package cn.ixvemex.generated.gshifthudhud.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.slf4j.Logger;

/**
 * Loads the rifle GLB with its node transforms baked in and draws it through
 * the supplied weapon matrix.
 */
public final class PenelopeRifleMesh {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceLocation MODEL = location("models/entity/penelope_rifle.glb");
    private static final ResourceLocation TEXTURE = location("textures/entity/penelope_body.png");
    /**
     * Shared lazily built mesh; it stays null both before the first draw and after a failed load,
     * so the two fields are only meaningful together.
     */
    private static PenelopeRifleMesh instance;
    /**
     * Set before loading starts, so a broken or missing file is read and logged once rather than
     * on every frame; only invalidate clears it.
     */
    private static boolean attempted;
    /**
     * Each entry already holds node-baked vertex data, so drawing needs no further per-node work.
     */
    private final Primitive[] primitives;

    private PenelopeRifleMesh(Primitive[] primitives) {
        this.primitives = primitives;
    }

    /**
     * Drops the cached mesh so it is loaded again from the packaged GLB on the
     * next draw.
     */
    public static void invalidate() {
        instance = null;
        attempted = false;
    }

    /**
     * Nothing is loaded or drawn when the weapon is hidden, so the first visible call is the one
     * that reads the GLB from the resource manager.
     */
    public static void draw(PoseStack.Pose pose, MultiBufferSource buffers, Matrix4f weaponMatrix,
            int light, boolean visible) {
        if (!visible) {
            return;
        }
        PenelopeRifleMesh mesh = get();
        if (mesh == null) {
            return;
        }
        VertexConsumer body = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        Vector3f position = new Vector3f();
        Vector3f normal = new Vector3f();
        for (Primitive primitive : mesh.primitives) {
            // Primitives flagged emissive ignore scene light and use the full-brightness packed
            // value; all others take the caller's light.
            int packedLight = primitive.emissive ? 0xF000F0 : light;
            // Indices are consumed in groups of three, so the index count is expected to be a
            // multiple of three; a leftover one or two would index past the array.
            for (int triangle = 0; triangle < primitive.indices.length; triangle += 3) {
                int a = primitive.indices[triangle], b = primitive.indices[triangle + 1],
                        c = primitive.indices[triangle + 2];
                emit(body, pose, weaponMatrix, primitive, a, packedLight, position, normal);
                emit(body, pose, weaponMatrix, primitive, b, packedLight, position, normal);
                emit(body, pose, weaponMatrix, primitive, c, packedLight, position, normal);
                // Vertex c is sent a second time because entity render types take vertices in
                // groups of four; each triangle becomes a quad whose last two corners coincide.
                emit(body, pose, weaponMatrix, primitive, c, packedLight, position, normal);
            }
        }
    }

    private static void emit(VertexConsumer consumer, PoseStack.Pose pose, Matrix4f weaponMatrix,
            Primitive primitive, int vertex, int light, Vector3f position, Vector3f normal) {
        // Positions and normals hold three floats per vertex and UVs two, so vertex 5 reads floats
        // 15 to 17 and UV floats 10 and 11.
        int p = vertex * 3, uv = vertex * 2;
        // The scratch position and normal vectors from draw are overwritten here for every vertex,
        // which avoids an allocation per vertex; they carry no state between calls.
        weaponMatrix.transformPosition(position.set(primitive.position[p], primitive.position[p + 1],
                primitive.position[p + 2]));
        weaponMatrix.transformDirection(normal.set(primitive.normal[p], primitive.normal[p + 1],
                primitive.normal[p + 2])).normalize();
        consumer.addVertex(pose, position.x, position.y, position.z).setColor(255, 255, 255, 255)
                .setUv(primitive.uv[uv], primitive.uv[uv + 1]).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light).setNormal(pose, normal.x, normal.y, normal.z);
    }

    /**
     * Runs the load at most once per invalidate cycle; any exception, including a malformed chunk
     * that underflows the buffer, is logged and leaves the instance null so draw skips quietly.
     */
    private static PenelopeRifleMesh get() {
        if (instance == null && !attempted) {
            attempted = true;
            try (InputStream stream = Minecraft.getInstance().getResourceManager().open(MODEL)) {
                instance = load(stream.readAllBytes());
                LOGGER.info("[佩涅罗佩] 已原样载入 Penelope_rf.glb 步枪：{} 个网格", instance.primitives.length);
            } catch (Exception exception) {
                LOGGER.error("[佩涅罗佩] Penelope_rf.glb 步枪加载失败", exception);
            }
        }
        return instance;
    }

    /**
     * The GLB header is read as three little-endian ints: magic, version, which must be 2, and
     * total length. Then come chunks, each with a length, a type and a body.
     */
    private static PenelopeRifleMesh load(byte[] bytes) {
        ByteBuffer file = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        if (file.getInt() != 0x46546C67 || file.getInt() != 2) {
            throw new IllegalArgumentException("Penelope_rf.glb 不是 glTF 2.0 GLB");
        }
        int declaredLength = file.getInt();
        byte[] jsonBytes = null;
        ByteBuffer binary = null;
        // Chunks are read only while a full 8-byte chunk header still fits inside the declared
        // length; a later chunk of the same type replaces an earlier one.
        while (file.position() + 8 <= declaredLength) {
            int length = file.getInt(), type = file.getInt();
            byte[] chunk = new byte[length];
            file.get(chunk);
            if (type == 0x4E4F534A) {
                jsonBytes = chunk;
            }
            if (type == 0x004E4942) {
                binary = ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN);
            }
        }
        if (jsonBytes == null || binary == null) {
            throw new IllegalArgumentException("Penelope_rf.glb 数据不完整");
        }
        JsonObject root = JsonParser.parseString(
                new String(jsonBytes, StandardCharsets.UTF_8).replace("\0", "").strip()).getAsJsonObject();
        JsonArray nodes = root.getAsJsonArray("nodes");
        // Nodes that never appear in any children list keep -1 and are treated as roots; if a node
        // is listed under two parents, the later one wins.
        int[] parents = new int[nodes.size()];
        Arrays.fill(parents, -1);
        for (int parent = 0; parent < nodes.size(); parent++) {
            JsonObject node = nodes.get(parent).getAsJsonObject();
            if (node.has("children")) {
                for (JsonElement child : node.getAsJsonArray("children")) {
                    parents[child.getAsInt()] = parent;
                }
            }
        }

        List<Primitive> output = new ArrayList<>();
        for (int nodeIndex = 0; nodeIndex < nodes.size(); nodeIndex++) {
            JsonObject node = nodes.get(nodeIndex).getAsJsonObject();
            if (!node.has("mesh")) {
                continue;
            }
            // Normals need the inverse-transpose of the node transform, so non-uniform scale does
            // not skew them; with a plain rotation and uniform scale the result matches the
            // transform itself.
            Matrix4f transform = worldTransform(nodes, parents, nodeIndex);
            Matrix4f normalTransform = new Matrix4f(transform).invert().transpose();
            JsonObject mesh = root.getAsJsonArray("meshes").get(node.get("mesh").getAsInt()).getAsJsonObject();
            for (JsonElement element : mesh.getAsJsonArray("primitives")) {
                JsonObject primitive = element.getAsJsonObject();
                JsonObject attributes = primitive.getAsJsonObject("attributes");
                float[] positions = floats(root, binary, attributes.get("POSITION").getAsInt());
                float[] normals = floats(root, binary, attributes.get("NORMAL").getAsInt());
                float[] uv = floats(root, binary, attributes.get("TEXCOORD_0").getAsInt());
                int[] indices = integers(root, binary, primitive.get("indices").getAsInt());
                Vector3f value = new Vector3f();
                // Positions and normals share the index i, so the NORMAL accessor must have the
                // same vertex count as POSITION, or the normal reads run off the end.
                for (int i = 0; i < positions.length; i += 3) {
                    transform.transformPosition(value.set(positions[i], positions[i + 1], positions[i + 2]));
                    positions[i] = value.x;
                    positions[i + 1] = value.y;
                    positions[i + 2] = value.z;
                    normalTransform.transformDirection(value.set(normals[i], normals[i + 1], normals[i + 2])).normalize();
                    normals[i] = value.x;
                    normals[i + 1] = value.y;
                    normals[i + 2] = value.z;
                }
                // A primitive without a material counts as material 0; only material index 1 is
                // marked emissive.
                int material = primitive.has("material") ? primitive.get("material").getAsInt() : 0;
                output.add(new Primitive(positions, normals, uv, indices, material == 1));
            }
        }
        // A file whose nodes carry no meshes is rejected, so a loaded instance always has at least
        // one primitive.
        if (output.isEmpty()) {
            throw new IllegalArgumentException("Penelope_rf.glb 没有可绘制网格");
        }
        return new PenelopeRifleMesh(output.toArray(Primitive[]::new));
    }

    private static Matrix4f worldTransform(JsonArray nodes, int[] parents, int index) {
        JsonObject node = nodes.get(index).getAsJsonObject();
        Vector3f translation = vector3(node.getAsJsonArray("translation"), 0F);
        Vector3f scale = vector3(node.getAsJsonArray("scale"), 1F);
        Quaternionf rotation = quaternion(node.getAsJsonArray("rotation"));
        Matrix4f local = new Matrix4f().translationRotateScale(translation, rotation, scale);
        // Recurses up to the root and premultiplies the parent's world matrix. Example: a parent
        // translated by (0,1,0) with a child translated by (1,0,0) gives a child world translation
        // of (1,1,0).
        return parents[index] < 0 ? local : worldTransform(nodes, parents, parents[index]).mul(local);
    }

    /**
     * Reads each element at offset plus i times stride, so interleaved buffers work. Example: for
     * a packed VEC3 float accessor the stride is 12, and element 2 starts at byte offset+24.
     */
    private static float[] floats(JsonObject root, ByteBuffer binary, int accessorIndex) {
        Accessor accessor = accessor(root, accessorIndex);
        float[] output = new float[accessor.count * accessor.components];
        for (int i = 0; i < accessor.count; i++) {
            int base = accessor.offset + i * accessor.stride;
            for (int component = 0; component < accessor.components; component++) {
                // Only component type 5126 is read, with 4-byte float reads; any other type aborts
                // the whole load.
                if (accessor.componentType != 5126) {
                    throw new IllegalArgumentException("步枪顶点不是 FLOAT");
                }
                output[i * accessor.components + component] = binary.getFloat(base + component * 4);
            }
        }
        return output;
    }

    /**
     * Index values are widened to int; the one- and two-byte types are read as unsigned, so 16-bit
     * index 65535 stays 65535 and does not become -1.
     */
    private static int[] integers(JsonObject root, ByteBuffer binary, int accessorIndex) {
        Accessor accessor = accessor(root, accessorIndex);
        int[] output = new int[accessor.count * accessor.components];
        int size = componentSize(accessor.componentType);
        for (int i = 0; i < accessor.count; i++) {
            int base = accessor.offset + i * accessor.stride;
            for (int component = 0; component < accessor.components; component++) {
                int offset = base + component * size;
                output[i * accessor.components + component] = switch (accessor.componentType) {
                    case 5121 -> Byte.toUnsignedInt(binary.get(offset));
                    case 5123 -> Short.toUnsignedInt(binary.getShort(offset));
                    case 5125 -> binary.getInt(offset);
                    default -> throw new IllegalArgumentException("步枪索引类型不受支持");
                };
            }
        }
        return output;
    }

    /**
     * Combines the accessor with its bufferView; the absolute start in the binary chunk is the
     * view's byteOffset plus the accessor's byteOffset, each defaulting to 0.
     */
    private static Accessor accessor(JsonObject root, int index) {
        JsonObject value = root.getAsJsonArray("accessors").get(index).getAsJsonObject();
        JsonObject view = root.getAsJsonArray("bufferViews").get(value.get("bufferView").getAsInt()).getAsJsonObject();
        int componentType = value.get("componentType").getAsInt();
        int components = switch (value.get("type").getAsString()) {
            case "SCALAR" -> 1;
            case "VEC2" -> 2;
            case "VEC3" -> 3;
            case "VEC4" -> 4;
            default -> throw new IllegalArgumentException("步枪 accessor 类型不受支持");
        };
        int packed = componentSize(componentType) * components;
        // Without a byteStride the data is taken as tightly packed; for example, VEC2 float gives
        // a stride of 8 bytes.
        int stride = view.has("byteStride") ? view.get("byteStride").getAsInt() : packed;
        int offset = (view.has("byteOffset") ? view.get("byteOffset").getAsInt() : 0)
                + (value.has("byteOffset") ? value.get("byteOffset").getAsInt() : 0);
        return new Accessor(offset, stride, value.get("count").getAsInt(), components, componentType);
    }

    private static Vector3f vector3(JsonArray value, float fallback) {
        // A missing translation becomes zero and a missing scale becomes one, so an empty node
        // gives the identity transform.
        return value == null ? new Vector3f(fallback) : new Vector3f(value.get(0).getAsFloat(),
                value.get(1).getAsFloat(), value.get(2).getAsFloat());
    }

    private static Quaternionf quaternion(JsonArray value) {
        // A missing rotation becomes the identity; a given one is normalized so small rounding
        // errors in the file do not scale the geometry.
        return value == null ? new Quaternionf() : new Quaternionf(value.get(0).getAsFloat(),
                value.get(1).getAsFloat(), value.get(2).getAsFloat(), value.get(3).getAsFloat()).normalize();
    }

    private static int componentSize(int type) {
        return switch (type) {
            // Maps each accepted glTF component type to its byte width; any other value throws,
            // which stops loading that accessor.
            case 5120, 5121 -> 1;
            case 5122, 5123 -> 2;
            case 5125, 5126 -> 4;
            default -> throw new IllegalArgumentException("步枪分量类型不受支持");
        };
    }

    private static ResourceLocation location(String path) {
        // Every asset path in this class resolves in the g_shift_hud_hud namespace.
        return ResourceLocation.fromNamespaceAndPath("g_shift_hud_hud", path);
    }

    private record Accessor(int offset, int stride, int count, int components, int componentType) {}

    private record Primitive(float[] position, float[] normal, float[] uv, int[] indices,
            boolean emissive) {}

    private PenelopeRifleMesh() {
        throw new UnsupportedOperationException();
    }
}
