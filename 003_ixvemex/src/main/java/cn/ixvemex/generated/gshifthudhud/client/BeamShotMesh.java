/*
 * Loads beam geometry from two bundled GLB model files on first use, caching one mesh per beam
 * kind, and draws it as flat-coloured triangles into the lightning render type. get calls
 * loadResource, which reads the bytes; parse pulls the first primitive's positions and triangle
 * indices through the accessor helpers, and a normalize step rescales them so the beam has width
 * DISPLAY_RADIUS and its far end at -DISPLAY_LENGTH on Z. draw then emits a wide outer pass and a
 * narrower inner pass, with colours and scales chosen from the entity's shot flags. The static
 * cache and attempt flags are shared by every caller, and invalidate clears them so the next get
 * reloads.
 */
package cn.ixvemex.generated.gshifthudhud.client;

import cn.ixvemex.generated.gshifthudhud.entity.BeamRifleShotEntity;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

/** 光束弹网格；从 GLB 文件解析 POSITION 和 indices。 */
public final class BeamShotMesh {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceLocation XI_MODEL =
        location("models/entity/gs.glb");
    private static final ResourceLocation PENELOPE_MODEL =
        location("models/entity/gs_lbz.glb");
    /**
     * Target half-width and length of a normalised mesh; drawPass multiplies these again by its
     * per-pass radial and length scales.
     */
    private static final float DISPLAY_RADIUS = 0.24F;
    private static final float DISPLAY_LENGTH = 7.5F;
    /**
     * Cached meshes plus whether loading was tried; the attempted flag keeps a failed load, which
     * leaves the instance null, from being retried on every frame until invalidate resets it.
     */
    private static BeamShotMesh xiInstance;
    private static BeamShotMesh penelopeInstance;
    private static boolean xiAttempted;
    private static boolean penelopeAttempted;

    /**
     * Flat x, y, z triples already normalised for display; vertex n occupies entries 3n to 3n+2.
     */
    private final float[] position;
    /**
     * Triangle list in which each run of three entries names one triangle's vertices.
     */
    private final int[] indices;

    private BeamShotMesh(float[] position, int[] indices) {
        this.position = position;
        this.indices = indices;
    }

    public static void invalidate() {
        xiInstance = null;
        penelopeInstance = null;
        xiAttempted = false;
        penelopeAttempted = false;
    }

    public static BeamShotMesh get(boolean penelopeBeam) {
        if (penelopeBeam) {
            if (penelopeInstance == null && !penelopeAttempted) {
                // The flag is set before loading, so a load that fails still counts as attempted.
                penelopeAttempted = true;
                penelopeInstance = loadResource(PENELOPE_MODEL, true, "佩涅罗佩 gs_lbz.glb");
            }
            return penelopeInstance;
        }
        if (xiInstance == null && !xiAttempted) {
            xiAttempted = true;
            xiInstance = loadResource(XI_MODEL, false, "柯西 gs.glb");
        }
        return xiInstance;
    }

    private static BeamShotMesh loadResource(ResourceLocation resource, boolean penelope, String label) {
        // Any exception, from a missing resource to a malformed GLB, is logged and turned into
        // null, which the renderer treats as nothing to draw.
        try (InputStream stream = Minecraft.getInstance().getResourceManager().open(resource)) {
            BeamShotMesh mesh = load(stream.readAllBytes(), penelope);
            LOGGER.info("[光束弹] 已载入{}：{} 个顶点、{} 个三角面",
                label, mesh.position.length / 3, mesh.indices.length / 3);
            return mesh;
        } catch (Exception exception) {
            LOGGER.error("[光束弹] {}加载失败", label, exception);
            return null;
        }
    }

    public void draw(PoseStack poseStack, MultiBufferSource buffers, BeamRifleShotEntity entity) {
        // Both passes share one buffer of this render type; each vertex carries only a position
        // and a colour, with no texture or light value.
        VertexConsumer outer = buffers.getBuffer(RenderType.lightning());
        PoseStack.Pose pose = poseStack.last();
        // Flags are tested in this order, so a shot that reports both vulcan and magnum is drawn
        // as vulcan, and penelope colouring applies only when neither is set.
        if (entity.isVulcanShot()) {
            // Vulcan outer radius is 0.30 x 0.24 = 0.072 and inner 0.12 x 0.24 = 0.0288, both 0.22
            // x 7.5 = 1.65 long.
            drawPass(outer, pose, 255, 190, 16, 210, 0.30F, 0.22F);
            drawPass(outer, pose, 255, 246, 156, 255, 0.12F, 0.22F);
        } else if (entity.isMagnumBeam()) {
            // A charged magnum has outer radius 3.6 x 0.24 = 0.864 against 2.5 x 0.24 = 0.6
            // uncharged, with the inner pass at 46% of that and both 1.28 x 7.5 = 9.6 long.
            float size = entity.isChargedMagnumBeam() ? 3.6F : 2.5F;
            drawPass(outer, pose, 255, 38, 171, 205, size, 1.28F);
            drawPass(outer, pose, 255, 226, 247, 255, size * 0.46F, 1.28F);
        } else if (entity.isPenelopeBeam()) {
            drawPass(outer, pose, 166, 42, 255, 185, 1.0F, 1.0F);
            drawPass(outer, pose, 244, 216, 255, 250, 0.48F, 1.0F);
        } else {
            drawPass(outer, pose, 64, 218, 255, 150, 1.0F, 1.0F);
            drawPass(outer, pose, 230, 255, 255, 245, 0.48F, 1.0F);
        }
    }

    /**
     * Emits every triangle in index order with one flat colour; radialScale multiplies X and Y,
     * and lengthScale multiplies Z.
     */
    private void drawPass(VertexConsumer consumer, PoseStack.Pose pose, int red, int green, int blue,
                          int alpha, float radialScale, float lengthScale) {
        // 四边形缓冲：重复第三个顶点，把每个三角面画成退化四边形
        for (int triangle = 0; triangle < indices.length; triangle += 3) {
            emit(consumer, pose, indices[triangle], red, green, blue, alpha, radialScale, lengthScale);
            emit(consumer, pose, indices[triangle + 1], red, green, blue, alpha, radialScale, lengthScale);
            emit(consumer, pose, indices[triangle + 2], red, green, blue, alpha, radialScale, lengthScale);
            emit(consumer, pose, indices[triangle + 2], red, green, blue, alpha, radialScale, lengthScale);
        }
    }

    private void emit(VertexConsumer consumer, PoseStack.Pose pose, int vertex, int red, int green, int blue,
                      int alpha, float radialScale, float lengthScale) {
        int offset = vertex * 3;
        consumer.addVertex(pose, position[offset] * radialScale, position[offset + 1] * radialScale,
                position[offset + 2] * lengthScale).setColor(red, green, blue, alpha);
    }

    /**
     * The penelope model goes through its own step, which keeps one half of the mesh and turns it
     * onto the Z axis; the other model is only rescaled.
     */
    private static BeamShotMesh load(byte[] bytes, boolean penelope) {
        ParsedMesh parsed = parse(bytes);
        return penelope ? normalizePenelope(parsed) : normalizeXi(parsed);
    }

    private static ParsedMesh parse(byte[] bytes) {
        // A GLB is a little-endian 12-byte header (magic number, version, total length) followed
        // by chunks, each a length, a type code and that many payload bytes.
        ByteBuffer file = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // A wrong magic short-circuits the check, so the version int is read only when the magic
        // matches.
        if (file.getInt() != 0x46546C67 || file.getInt() != 2) {
            throw new IllegalArgumentException("光束模型不是 glTF 2.0 GLB 文件");
        }
        int declaredLength = file.getInt();
        byte[] jsonBytes = null;
        ByteBuffer binary = null;
        // Chunks are read while a full 8-byte chunk header still fits inside the declared length;
        // chunks of other types are skipped, and a later chunk of the same type replaces an
        // earlier one.
        while (file.position() + 8 <= declaredLength) {
            int length = file.getInt();
            int type = file.getInt();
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
            throw new IllegalArgumentException("光束 GLB 缺少 JSON 或 BIN 数据块");
        }

        // NUL characters are removed and surrounding whitespace stripped before the JSON is
        // parsed.
        String json = new String(jsonBytes, StandardCharsets.UTF_8).replace("\0", "").strip();
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        // Only the first primitive of the first mesh is read; anything else in the model is
        // ignored.
        JsonObject primitive = root.getAsJsonArray("meshes").get(0).getAsJsonObject()
            .getAsJsonArray("primitives").get(0).getAsJsonObject();
        // Both fields hold accessor indices, which accessor resolves to byte offsets within the
        // BIN chunk.
        float[] positions = floats(root, binary, primitive.getAsJsonObject("attributes").get("POSITION").getAsInt());
        int[] indices = integers(root, binary, primitive.get("indices").getAsInt());
        return new ParsedMesh(positions, indices);
    }

    /**
     * Divides X and Y by the largest absolute X or Y and Z by the depth of the most negative Z;
     * e.g. maxRadius 0.5 and minZ -3 turn the vertex (0.5, 0, -3) into (0.24, 0, -7.5).
     */
    private static BeamShotMesh normalizeXi(ParsedMesh parsed) {
        float maxRadius = 0.0F;
        float minZ = 0.0F;
        for (int i = 0; i < parsed.positions.length; i += 3) {
            maxRadius = Math.max(maxRadius, Math.max(Math.abs(parsed.positions[i]), Math.abs(parsed.positions[i + 1])));
            minZ = Math.min(minZ, parsed.positions[i + 2]);
        }
        // minZ starts at 0, so it stays 0 unless some vertex has negative Z; either failure would
        // leave a divisor of zero.
        if (maxRadius <= 0.0F || minZ >= 0.0F) {
            throw new IllegalArgumentException("gs.glb 光束网格尺寸无效");
        }
        // Only the positions are copied and rescaled; the parsed index array is passed on
        // unchanged.
        float[] display = parsed.positions.clone();
        for (int i = 0; i < display.length; i += 3) {
            display[i] = display[i] / maxRadius * DISPLAY_RADIUS;
            display[i + 1] = display[i + 1] / maxRadius * DISPLAY_RADIUS;
            display[i + 2] = display[i + 2] / -minZ * DISPLAY_LENGTH;
        }
        return new BeamShotMesh(display, parsed.indices);
    }

    private static BeamShotMesh normalizePenelope(ParsedMesh parsed) {
        // 只保留中心 X 大于 0 的三角面，并按使用顺序重新编号其顶点。
        Map<Integer, Integer> remap = new HashMap<>();
        List<Integer> selected = new ArrayList<>();
        for (int triangle = 0; triangle < parsed.indices.length; triangle += 3) {
            int a = parsed.indices[triangle];
            int b = parsed.indices[triangle + 1];
            int c = parsed.indices[triangle + 2];
            float centerX = (parsed.positions[a * 3] + parsed.positions[b * 3] + parsed.positions[c * 3]) / 3.0F;
            if (centerX <= 0.0F) {
                continue;
            }
            // remap.size() is read before the new key goes in, so vertices are numbered 0, 1, 2 in
            // first-use order; e.g. kept triangles (7, 3, 9) then (3, 9, 12) become (0, 1, 2) and
            // (1, 2, 3).
            selected.add(remap.computeIfAbsent(a, ignored -> remap.size()));
            selected.add(remap.computeIfAbsent(b, ignored -> remap.size()));
            selected.add(remap.computeIfAbsent(c, ignored -> remap.size()));
        }
        if (selected.isEmpty()) {
            throw new IllegalArgumentException("gs_lbz.glb 中没有右侧光束网格");
        }

        // Holds only the vertices of kept triangles, each stored at its new number.
        float[] raw = new float[remap.size() * 3];
        for (Map.Entry<Integer, Integer> entry : remap.entrySet()) {
            int source = entry.getKey() * 3;
            int target = entry.getValue() * 3;
            raw[target] = parsed.positions[source];
            raw[target + 1] = parsed.positions[source + 1];
            raw[target + 2] = parsed.positions[source + 2];
        }
        float minX = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY;
        float minY = Float.POSITIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;
        float minZ = Float.POSITIVE_INFINITY;
        float maxZ = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < raw.length; i += 3) {
            minX = Math.min(minX, raw[i]);
            maxX = Math.max(maxX, raw[i]);
            minY = Math.min(minY, raw[i + 1]);
            maxY = Math.max(maxY, raw[i + 1]);
            minZ = Math.min(minZ, raw[i + 2]);
            maxZ = Math.max(maxZ, raw[i + 2]);
        }
        // In this model the beam runs along X: the X extent becomes the length, and the larger of
        // the Y and Z half-extents becomes the radius around the box centre.
        float length = maxX - minX;
        float centerY = (minY + maxY) * 0.5F;
        float centerZ = (minZ + maxZ) * 0.5F;
        float radius = Math.max((maxY - minY) * 0.5F, (maxZ - minZ) * 0.5F);
        if (length <= 0.0F || radius <= 0.0F) {
            throw new IllegalArgumentException("gs_lbz.glb 光束网格尺寸无效");
        }

        float[] display = new float[raw.length];
        for (int i = 0; i < raw.length; i += 3) {
            // Axes are remapped so model Y becomes X, model Z becomes Y and model X becomes
            // negative Z, putting minX at 0 and maxX at -DISPLAY_LENGTH; e.g. with Y from -1 to 1
            // setting radius 1, y = 1 becomes 0.24.
            display[i] = (raw[i + 1] - centerY) / radius * DISPLAY_RADIUS;
            display[i + 1] = (raw[i + 2] - centerZ) / radius * DISPLAY_RADIUS;
            display[i + 2] = -(raw[i] - minX) / length * DISPLAY_LENGTH;
        }
        int[] indices = selected.stream().mapToInt(Integer::intValue).toArray();
        return new BeamShotMesh(display, indices);
    }

    /**
     * Reads count elements of components floats each, stepping by the accessor stride from its
     * offset; e.g. VEC3 with stride 12 reads vertex i starting at offset + 12i.
     */
    private static float[] floats(JsonObject root, ByteBuffer binary, int accessorIndex) {
        Accessor accessor = accessor(root, accessorIndex);
        float[] output = new float[accessor.count * accessor.components];
        for (int i = 0; i < accessor.count; i++) {
            int base = accessor.offset + i * accessor.stride;
            for (int component = 0; component < accessor.components; component++) {
                if (accessor.componentType != 5126) {
                    throw new IllegalArgumentException("光束 POSITION 不是 FLOAT");
                }
                output[i * accessor.components + component] = binary.getFloat(base + component * 4);
            }
        }
        return output;
    }

    /**
     * Reads unsigned 1-byte and 2-byte indices, or 4-byte ones as int, widening each to an int;
     * componentSize sets the byte step between components.
     */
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
                    default -> throw new IllegalArgumentException("光束索引类型不受支持");
                };
            }
        }
        return output;
    }

    /**
     * Adds the buffer view's and the accessor's byteOffset, each 0 when absent, and uses the
     * view's byteStride when present, otherwise the packed element size; e.g. VEC3 of 4-byte
     * components with no stride gives stride 12.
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
            default -> throw new IllegalArgumentException("光束 accessor 类型不受支持");
        };
        int packed = componentSize(componentType) * components;
        int stride = view.has("byteStride") ? view.get("byteStride").getAsInt() : packed;
        int offset = (view.has("byteOffset") ? view.get("byteOffset").getAsInt() : 0)
            + (value.has("byteOffset") ? value.get("byteOffset").getAsInt() : 0);
        return new Accessor(offset, stride, value.get("count").getAsInt(), components, componentType);
    }

    /**
     * Byte width for each component type code; any code outside the six listed throws.
     */
    private static int componentSize(int type) {
        return switch (type) {
            case 5120, 5121 -> 1;
            case 5122, 5123 -> 2;
            case 5125, 5126 -> 4;
            default -> throw new IllegalArgumentException("光束分量类型不受支持");
        };
    }

    private static ResourceLocation location(String path) {
        return ResourceLocation.fromNamespaceAndPath("g_shift_hud_hud", path);
    }

    /**
     * Positions and indices as read from the file, before normalisation.
     */
    private record ParsedMesh(float[] positions, int[] indices) {
    }

    /**
     * Resolved read layout: start byte in the BIN chunk, bytes between elements, element count,
     * values per element and component type code.
     */
    private record Accessor(int offset, int stride, int count, int components, int componentType) {
    }
}
