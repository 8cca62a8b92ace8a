/*
 * Loads a voxel mesh from a JSON resource once, bakes every quad into flat float arrays grouped by
 * name, and emits those quads vertex by vertex into whatever VertexConsumer the caller supplies.
 * get loads the shared instance lazily. A load failure is logged and latched, so every later call
 * returns null without retrying. Palette indices in the JSON become UVs at the cell centres of a
 * 16×16 palette texture, which texture() exposes.
 */
package cn.ixvemex.generated.swarmdrones.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * 解析并渲染母机体素网格（{@code swarm_drones:mesh/carrier_mesh.json}）。
 * 每个四边形的 4 个顶点各存 8 个 float（pos.xyz, uv, normal.xyz），
 * 按组压进单块 float[]，渲染时直接逐顶点发射；渲染类型由调用方决定。
 */
public final class CarrierMesh {
    /** 每面浮点数：x,y,z (3) + u,v (2) + nx,ny,nz (3) 各在 4 个顶点重复 = 4*8 = 32。 */
    public static final int STRIDE = 32;

    /**
     * One named part of the mesh: its pivot from the JSON and its quads packed back to back,
     * STRIDE floats each.
     */
    private static final class Group {
        /** 烘焙在模型里的枢轴。 */
        final float[] pivot;
        final float[] solid;

        Group(float[] pivot, float[] solid) {
            this.pivot = pivot;
            this.solid = solid;
        }
    }

    private final ResourceLocation texture;
    /**
     * LinkedHashMap keeps the JSON order of groups, and that order decides which group
     * renderDefault picks.
     */
    private final Map<String, Group> groups;
    /**
     * Counts every quad read across all groups, including those of a group later replaced by a
     * duplicate name.
     */
    private final int quadCount;
    private static CarrierMesh instance;
    /**
     * Set once loading throws and never reset, so a bad resource is not retried.
     */
    private static boolean failed;

    private CarrierMesh(ResourceLocation texture,
                        Map<String, Group> groups,
                        int quadCount) {
        this.texture = texture;
        this.groups = groups;
        this.quadCount = quadCount;
    }

    public ResourceLocation texture() {
        return texture;
    }

    /** 渲染一个命名组的所有面。未知组名是 no-op。 */
    public void renderGroup(String name, PoseStack.Pose pose, VertexConsumer vc, int packedLight) {
        Group g = groups.get(name);
        if (g == null) return;
        render(g.solid, pose, vc, packedLight);
    }

    /** 渲染第一个非空的组。 */
    public void renderDefault(PoseStack.Pose pose, VertexConsumer vc, int packedLight) {
        // Iteration follows JSON order and skips groups without quads; if every group is empty,
        // nothing is drawn.
        for (Group g : groups.values()) {
            if (g.solid.length == 0) continue;
            render(g.solid, pose, vc, packedLight);
            return;
        }
    }

    /** 取命名组烘焙的枢轴；未知组名返回零。 */
    public float[] pivot(String name) {
        Group g = groups.get(name);
        // A known group returns its stored array itself, so writing to the result changes that
        // group's pivot. An unknown name gets a fresh zero array on each call.
        return g != null ? g.pivot : new float[]{0f, 0f, 0f};
    }

    public int quadCount() {
        return quadCount;
    }

    private static void render(float[] quads, PoseStack.Pose pose,
                               VertexConsumer vc, int packedLight) {
        if (quads == null || quads.length == 0) return;
        Matrix4f m = pose.m_252922_();
        Matrix3f n = pose.m_252943_();
        // Each quad takes 32 floats, four vertices of 8 each: position at o..o+2, UV at o+3..o+4
        // and normal at o+5..o+7.
        for (int i = 0; i < quads.length; i += STRIDE) {
            for (int v = 0; v < 4; v++) {
                int o = i + v * 8;
                // Position goes through the pose matrix m and the normal through n. The other
                // values are a constant 255 per channel, OverlayTexture.f_118083_ and the caller's
                // packedLight.
                vc.m_252986_(m, quads[o], quads[o + 1], quads[o + 2])
                        .m_6122_(255, 255, 255, 255)
                        .m_7421_(quads[o + 3], quads[o + 4])
                        .m_86008_(OverlayTexture.f_118083_)
                        .m_85969_(packedLight)
                        .m_252939_(n, quads[o + 5], quads[o + 6], quads[o + 7])
                        .m_5752_();
            }
        }
    }

    public static CarrierMesh get() {
        // Loading is attempted only while no instance exists and no failure has been recorded.
        if (instance == null && !failed) {
            try {
                instance = load();
            } catch (Exception e) {
                failed = true;
                System.err.println("[swarm_drones] 母机体素网格加载失败，将退化为不渲染：" + e);
                e.printStackTrace();
            }
        }
        return instance;
    }

    // ===== Loader =====

    private static CarrierMesh load() throws Exception {
        ResourceLocation json = ResourceLocation.fromNamespaceAndPath(
                "swarm_drones", "mesh/carrier_mesh.json");
        ResourceLocation tex = ResourceLocation.fromNamespaceAndPath(
                "swarm_drones", "textures/entity/carrier_palette.png");

        JsonObject root;
        // A missing resource throws IllegalStateException, which get turns into the failed state.
        // Try-with-resources closes the reader.
        try (BufferedReader r = Minecraft.m_91087_().m_91098_().m_213713_(json)
                .orElseThrow(() -> new IllegalStateException("缺少母机网格资源：" + json))
                .m_215508_()) {
            root = JsonParser.parseReader(r).getAsJsonObject();
        }

        JsonArray groupArr = root.getAsJsonArray("groups");
        Map<String, Group> map = new LinkedHashMap<>(groupArr.size());
        int total = 0;
        for (JsonElement gel : groupArr) {
            JsonObject go = gel.getAsJsonObject();
            String name = go.get("name").getAsString();
            JsonArray pv = go.getAsJsonArray("pivot");
            // The pivot takes the first three entries of the array; an array with fewer entries
            // throws during loading.
            float[] pivot = new float[]{pv.get(0).getAsFloat(), pv.get(1).getAsFloat(), pv.get(2).getAsFloat()};
            JsonArray quads = go.getAsJsonArray("quads");
            List<float[]> solidOut = new ArrayList<>(quads.size());
            for (JsonElement el : quads) {
                JsonArray q = el.getAsJsonArray();
                // 每个四边形 16 个槽：12 个顶点分量 + 3 个法线 + 1 个调色板索引。
                // 调色板是 16×16 格，UV 取对应格的中心。
                int color = q.get(15).getAsInt();
                float uu = (color % 16 + 0.5f) / 16f;
                float vv = (color / 16 + 0.5f) / 16f;
                float[] buf = new float[STRIDE];
                for (int v = 0; v < 4; v++) {
                    int s = v * 3;  // src index in quad list
                    int o = v * 8;  // dst index in float buffer
                    buf[o]     = q.get(s).getAsFloat();
                    buf[o + 1] = q.get(s + 1).getAsFloat();
                    buf[o + 2] = q.get(s + 2).getAsFloat();
                    buf[o + 3] = uu;
                    buf[o + 4] = vv;
                    // All four vertices share the three normal slots, so each quad has a single
                    // flat normal.
                    buf[o + 5] = q.get(12).getAsFloat();
                    buf[o + 6] = q.get(13).getAsFloat();
                    buf[o + 7] = q.get(14).getAsFloat();
                }
                solidOut.add(buf);
                total++;
            }
            // A repeated group name replaces the earlier group in the map.
            map.put(name, new Group(pivot, flatten(solidOut)));
        }
        return new CarrierMesh(tex, map, total);
    }

    private static float[] flatten(List<float[]> src) {
        // Copies each quad buffer in list order, so quad k starts at k * STRIDE.
        float[] flat = new float[src.size() * STRIDE];
        for (int i = 0; i < src.size(); i++) {
            System.arraycopy(src.get(i), 0, flat, i * STRIDE, STRIDE);
        }
        return flat;
    }
}
