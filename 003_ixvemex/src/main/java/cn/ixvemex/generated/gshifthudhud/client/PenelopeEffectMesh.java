package cn.ixvemex.generated.gshifthudhud.client;

import cn.ixvemex.generated.gshifthudhud.entity.PenelopeEntity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.slf4j.Logger;

public final class PenelopeEffectMesh {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceLocation SABERS = location("models/entity/penelope_sabers.glb");
    private static StaticMesh saberMesh;
    private static boolean attempted;

    public static void invalidate() { saberMesh = null; attempted = false; }

    public static void draw(PenelopeEntity entity, PoseStack.Pose pose, MultiBufferSource buffers,
                            Matrix4f[] skin, float modelScale, int saberLeft, int saberRight, Vector3f saberLeftPivot, Vector3f saberRightPivot) {
        ensureLoaded();
        if (entity.shouldRenderSaberEffect() && saberMesh != null) {
            drawMesh(saberMesh, pose, buffers,
                    PenelopeAdjuster.applySaber(skin[saberLeft], modelScale, saberLeftPivot, true),
                    PenelopeAdjuster.applySaber(skin[saberRight], modelScale, saberRightPivot, false),
                    true, true, 181, 63, 255, 235);
        }
    }

    public static void drawSaberTrail(PoseStack.Pose pose, MultiBufferSource buffers, Matrix4f[] skin, float modelScale,
                                      int saberLeft, int saberRight, Vector3f saberLeftPivot, Vector3f saberRightPivot,
                                      boolean showLeft, int alpha) {
        ensureLoaded();
        if (saberMesh == null) return;
        Matrix4f left = PenelopeAdjuster.applySaber(skin[saberLeft], modelScale, saberLeftPivot, true);
        Matrix4f right = PenelopeAdjuster.applySaber(skin[saberRight], modelScale, saberRightPivot, false);
        drawMesh(saberMesh, pose, buffers, left, right, showLeft, true, 181, 63, 255, alpha);
    }

    private static void ensureLoaded() {
        if (attempted) return;
        attempted = true;
        try (InputStream saberStream = Minecraft.getInstance().getResourceManager().open(SABERS)) {
            saberMesh = load(saberStream.readAllBytes());
            LOGGER.info("[佩涅罗佩] 已载入双光束剑特效 GLB");
        } catch (Exception exception) {
            LOGGER.error("[佩涅罗佩] 双光束剑 GLB 加载失败", exception);
        }
    }

    private static void drawMesh(StaticMesh mesh, PoseStack.Pose pose, MultiBufferSource buffers,
                                 Matrix4f leftMatrix, Matrix4f rightMatrix, boolean drawLeft, boolean drawRight,
                                 int red, int green, int blue, int alpha) {
        VertexConsumer consumer = buffers.getBuffer(RenderType.lightning());
        Vector3f transformed = new Vector3f();
        for (int triangle = 0; triangle < mesh.indices.length; triangle += 3) {
            int first = mesh.indices[triangle];
            boolean left = mesh.positions[first * 3] < 0.0f;
            if ((left && !drawLeft) || (!left && !drawRight)) continue;
            emit(mesh, first, pose, consumer, leftMatrix, rightMatrix, transformed, red, green, blue, alpha);
            emit(mesh, mesh.indices[triangle + 1], pose, consumer, leftMatrix, rightMatrix, transformed, red, green, blue, alpha);
            emit(mesh, mesh.indices[triangle + 2], pose, consumer, leftMatrix, rightMatrix, transformed, red, green, blue, alpha);
            emit(mesh, mesh.indices[triangle + 2], pose, consumer, leftMatrix, rightMatrix, transformed, red, green, blue, alpha);
        }
    }

    private static void emit(StaticMesh mesh, int vertex, PoseStack.Pose pose, VertexConsumer consumer,
                             Matrix4f leftMatrix, Matrix4f rightMatrix, Vector3f transformed, int red, int green, int blue, int alpha) {
        int offset = vertex * 3;
        float x = mesh.positions[offset];
        Matrix4f matrix = x < 0.0f ? leftMatrix : rightMatrix;
        matrix.transformPosition(transformed.set(x, mesh.positions[offset + 1], mesh.positions[offset + 2]));
        consumer.addVertex(pose, transformed.x, transformed.y, transformed.z).setColor(red, green, blue, alpha);
    }

    private static StaticMesh load(byte[] bytes) {
        ByteBuffer file = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        if (file.getInt() != 0x46546C67 || file.getInt() != 2) throw new IllegalArgumentException("特效文件不是 glTF 2.0 GLB");
        int declaredLength = file.getInt();
        byte[] jsonBytes = null;
        ByteBuffer binary = null;
        while (file.position() + 8 <= declaredLength) {
            int length = file.getInt();
            int type = file.getInt();
            byte[] chunk = new byte[length];
            file.get(chunk);
            if (type == 0x4E4F534A) jsonBytes = chunk;
            if (type == 0x004E4942) binary = ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN);
        }
        if (jsonBytes == null || binary == null) throw new IllegalArgumentException("特效 GLB 数据不完整");
        JsonObject root = JsonParser.parseString(new String(jsonBytes, StandardCharsets.UTF_8).replace("\u0000", "").strip()).getAsJsonObject();
        JsonObject primitive = root.getAsJsonArray("meshes").get(0).getAsJsonObject().getAsJsonArray("primitives").get(0).getAsJsonObject();
        float[] positions = floats(root, binary, primitive.getAsJsonObject("attributes").get("POSITION").getAsInt());
        int[] indices = integers(root, binary, primitive.get("indices").getAsInt());
        return new StaticMesh(positions, indices);
    }

    private static float[] floats(JsonObject root, ByteBuffer binary, int accessorIndex) {
        Accessor accessor = accessor(root, accessorIndex);
        float[] output = new float[accessor.count * accessor.components];
        for (int i = 0; i < accessor.count; i++) {
            int base = accessor.offset + i * accessor.stride;
            for (int component = 0; component < accessor.components; component++) {
                if (accessor.componentType != 5126) throw new IllegalArgumentException("POSITION 不是 FLOAT");
                output[i * accessor.components + component] = binary.getFloat(base + component * 4);
            }
        }
        return output;
    }

    private static int[] integers(JsonObject root, ByteBuffer binary, int accessorIndex) {
        Accessor accessor = accessor(root, accessorIndex);
        int[] output = new int[accessor.count * accessor.components];
        int size = componentSize(accessor.componentType);
        for (int i = 0; i < accessor.count; i++) {
            int base = accessor.offset + i * accessor.stride;
            for (int component = 0; component < accessor.components; component++) {
                int offset = base + component * size;
                int outputIndex = i * accessor.components + component;
                output[outputIndex] = switch (accessor.componentType) {
                    case 5121 -> Byte.toUnsignedInt(binary.get(offset));
                    case 5123 -> Short.toUnsignedInt(binary.getShort(offset));
                    case 5125 -> binary.getInt(offset);
                    default -> throw new IllegalArgumentException("索引类型不受支持");
                };
            }
        }
        return output;
    }

    private static Accessor accessor(JsonObject root, int index) {
        JsonObject value = root.getAsJsonArray("accessors").get(index).getAsJsonObject();
        JsonObject view = root.getAsJsonArray("bufferViews").get(value.get("bufferView").getAsInt()).getAsJsonObject();
        int componentType = value.get("componentType").getAsInt();
        int components = switch (value.get("type").getAsString()) {
            case "SCALAR" -> 1;
            case "VEC2" -> 2;
            case "VEC3" -> 3;
            case "VEC4" -> 4;
            default -> throw new IllegalArgumentException("accessor 类型不受支持");
        };
        int packed = componentSize(componentType) * components;
        int stride = view.has("byteStride") ? view.get("byteStride").getAsInt() : packed;
        int offset = (view.has("byteOffset") ? view.get("byteOffset").getAsInt() : 0)
                + (value.has("byteOffset") ? value.get("byteOffset").getAsInt() : 0);
        return new Accessor(offset, stride, value.get("count").getAsInt(), components, componentType);
    }

    private static int componentSize(int type) {
        return switch (type) {
            case 5120, 5121 -> 1;
            case 5122, 5123 -> 2;
            case 5125, 5126 -> 4;
            default -> throw new IllegalArgumentException("分量类型不受支持");
        };
    }

    private static ResourceLocation location(String path) {
        return ResourceLocation.fromNamespaceAndPath("g_shift_hud_hud", path);
    }

    private record Accessor(int offset, int stride, int count, int components, int componentType) {}
    private record StaticMesh(float[] positions, int[] indices) {}
    private PenelopeEffectMesh() {}
}
