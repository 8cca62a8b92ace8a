/*
 * Loads the dream melon model once from a JSON resource, turns its triangle list into quads by
 * repeating each triangle's last vertex, and writes it into an entity cutout buffer on each render
 * call. get loads the model lazily, and loadFailed records a failure so that a broken resource is
 * read only once and rendering is skipped after that.
 */
package cn.ixvemex.generated.moda119c52d.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.BufferedReader;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 梦幻果王甜瓜模型的客户端静态网格。首次使用时从资源读取三角形数据，
 * 每个三角形重复最后一个顶点展开成四边形，再按带法线的实体顶点写入。
 */
public final class DreamMelonMesh {
    private static final Logger LOGGER = LoggerFactory.getLogger("DreamMelonMesh");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("mod_a119c52d", "textures/entity/dream_melon.png");
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("mod_a119c52d", "melon/dream_melon_model.json");
    private static final RenderType RENDER_TYPE = RenderType.entityCutoutNoCull(TEXTURE);

    /**
     * Stays null until a load succeeds, and stays null for good once loadFailed is set.
     */
    private static Mesh mesh;
    private static boolean loadFailed;

    private DreamMelonMesh() {
    }

    public static Mesh get() {
        if (mesh == null && !loadFailed) {
            loadMesh();
        }
        return mesh;
    }

    /**
     * Each vertex i takes three floats from data and normal and two from uv, with white color and
     * the caller's light and overlay.
     */
    public static void render(PoseStack poseStack, MultiBufferSource bufferSource, int light, int overlay) {
        Mesh m = get();
        if (m == null) {
            return;
        }
        PoseStack.Pose pose = poseStack.last();
        VertexConsumer vertex = bufferSource.getBuffer(RENDER_TYPE);
        int vertexCount = m.quads() * 4;
        for (int i = 0; i < vertexCount; i++) {
            vertex.addVertex(pose, m.data()[i * 3], m.data()[i * 3 + 1], m.data()[i * 3 + 2])
                    .setUv(m.uv()[i * 2], m.uv()[i * 2 + 1])
                    .setColor(255, 255, 255, 255)
                    .setOverlay(overlay)
                    .setLight(light)
                    .setNormal(pose, m.normal()[i * 3], m.normal()[i * 3 + 1], m.normal()[i * 3 + 2]);
        }
    }

    /**
     * It is synchronized and checks again on entry so that concurrent first calls load only once;
     * any exception, including an array too short for the indexing below, marks the load as
     * failed.
     */
    private static synchronized void loadMesh() {
        if (mesh != null || loadFailed) {
            return;
        }
        try {
            JsonObject json;
            try (BufferedReader reader = Minecraft.getInstance().getResourceManager().openAsReader(MODEL)) {
                json = JsonParser.parseReader(reader).getAsJsonObject();
            }
            // The JSON must hold triangles plus flat arrays with 9 position floats, 6 uv floats
            // and 9 normal floats per triangle.
            int triangles = json.get("triangles").getAsInt();
            float[] position = readFloats(json.getAsJsonArray("position"));
            float[] uv = readFloats(json.getAsJsonArray("uv"));
            float[] normal = readFloats(json.getAsJsonArray("normal"));
            int quads = triangles;
            float[] data = new float[quads * 4 * 3];
            float[] uvs = new float[quads * 4 * 2];
            float[] normals = new float[quads * 4 * 3];
            for (int t = 0; t < triangles; t++) {
                for (int j = 0; j < 4; j++) {
                    // Math.min maps j values 0 to 3 onto triangle vertices 0, 1, 2, 2; for
                    // triangle t = 1, source vertices 3, 4, 5, 5 go to destination vertices 4, 5,
                    // 6, 7.
                    int srcV = t * 3 + Math.min(j, 2);
                    int dstV = t * 4 + j;
                    System.arraycopy(position, srcV * 3, data, dstV * 3, 3);
                    System.arraycopy(uv, srcV * 2, uvs, dstV * 2, 2);
                    System.arraycopy(normal, srcV * 3, normals, dstV * 3, 3);
                }
            }
            mesh = new Mesh(quads, data, uvs, normals);
        } catch (Exception e) {
            loadFailed = true;
            LOGGER.error("加载梦幻果王甜瓜模型失败", e);
        }
    }

    private static float[] readFloats(JsonArray array) {
        float[] out = new float[array.size()];
        for (int i = 0; i < array.size(); i++) {
            out[i] = array.get(i).getAsFloat();
        }
        return out;
    }

    /**
     * quads counts groups of four vertices; data and normal hold 12 floats per quad and uv holds
     * 8.
     */
    public record Mesh(int quads, float[] data, float[] uv, float[] normal) {
    }
}
