/*
 * Loads a grouped quad mesh from a JSON resource once and replays it into vertex consumers. load
 * reads each group's pivot and quads and turns every quad into a 32-float record with palette UVs.
 * It then splits the records into separate solid and emissive arrays. get caches the result in a
 * static instance; after a failure it sets a flag, never retries and keeps returning null. Render
 * methods look groups up by name and skip unknown names without error.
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * 核弹手提箱模型网格的分组运行时渲染数据。
 *
 * <p>从 {@code assets/swarm_drones/mesh/nuke_case_mesh.json} 加载，保留各组的拆分与枢轴，
 * 每组分为实面与发光面两部分。纹理为调色板贴图，按面颜色索引取 UV。
 */
public final class NukeCaseMesh {

    /** 每个四边形的 float 数：4 顶点 × (pos 3 + uv 2 + normal 3)。 */
    public static final int STRIDE = 32;

    /**
     * pivot holds three floats. solid and glow are flattened arrays of STRIDE-float records, and
     * either may be empty.
     */
    private static final class Group {
        final float[] pivot;   // 枢轴
        final float[] solid;   // 实面顶点数据
        final float[] glow;    // 发光面顶点数据，全亮渲染

        Group(float[] pivot, float[] solid, float[] glow) {
            this.pivot = pivot;
            this.solid = solid;
            this.glow = glow;
        }
    }

    private final ResourceLocation texture;
    private final Map<String, Group> groups;
    /**
     * Counts every parsed quad, solid and glow alike, including quads in groups later replaced by
     * a duplicate name.
     */
    private final int quadCount;

    /**
     * instance stays null until the first successful load; failed, once set, stays true for the
     * life of the class.
     */
    private static NukeCaseMesh instance;
    private static boolean failed = false;

    private NukeCaseMesh(ResourceLocation texture, Map<String, Group> groups, int quadCount) {
        this.texture = texture;
        this.groups = groups;
        this.quadCount = quadCount;
    }

    public ResourceLocation texture() { return texture; }

    /**
     * 用给定光照渲染一个组的实面（白色）；组不存在时不渲染。
     *
     * @param name 组名
     */
    public void renderGroup(String name, PoseStack.Pose pose, VertexConsumer vc, int packedLight) {
        Group g = groups.get(name);
        if (g == null) return;
        // Solid faces use the caller's light and a white tint, so the palette texture colour shows
        // unchanged.
        render(g.solid, pose, vc, packedLight, /*fullBright*/false, /*rgb*/0xFFFFFF);
    }

    /** 渲染一个组的发光面（全亮，白色）。 */
    public void renderGlowGroup(String name, PoseStack.Pose pose, VertexConsumer vc) {
        renderGlowGroup(name, pose, vc, 0xFFFFFF);
    }

    /**
     * 渲染一个组的发光面（全亮），顶点色为 {@code rgb}（{@code 0xFFFFFF} = 白色）。
     *
     * @param name 组名
     * @param rgb  顶点色 RGB
     */
    public void renderGlowGroup(String name, PoseStack.Pose pose, VertexConsumer vc, int rgb) {
        Group g = groups.get(name);
        if (g == null) return;
        // The light passed here is ignored, because render forces 0xF000F0 whenever fullBright is
        // true.
        render(g.glow, pose, vc, 0xF000F0, /*fullBright*/true, rgb);
    }

    public int quadCount() { return quadCount; }

    /** 组的枢轴；组不存在时返回原点。 */
    public float[] pivot(String name) {
        Group g = groups.get(name);
        // For a known group this returns the stored array itself, so a caller that changes it
        // changes the pivot; an unknown name gets a fresh zero array.
        return g != null ? g.pivot : new float[] {0f, 0f, 0f};
    }

    /** 全部组名（按加载顺序）的副本。 */
    public Set<String> groupNames() {
        // A new set on each call, in JSON order because the map is a LinkedHashMap.
        return new LinkedHashSet<>(groups.keySet());
    }

    // ---------- 内部 ----------

    /**
     * 把四边形顶点经 {@code pose} 变换后逐顶点写入 {@code vc}。
     * {@code fullBright} 时光照固定为 0xF000F0；{@code baseRgb} 为顶点色。
     */
    private static void render(float[] quads, PoseStack.Pose pose, VertexConsumer vc, int packedLight,
                               boolean fullBright, int baseRgb) {
        if (quads == null || quads.length == 0) {
            return;
        }
        // Unpacks 0xRRGGBB into bytes, for example 0x80FF00 gives 128, 255, 0.
        int cr = (baseRgb >> 16) & 0xFF;
        int cg = (baseRgb >> 8) & 0xFF;
        int cb = baseRgb & 0xFF;
        Matrix4f m = pose.m_252922_();
        Matrix3f n = pose.m_252943_();
        // Arrays come from flatten, so their length is a multiple of STRIDE. Each vertex takes 8
        // floats: position, UV and normal.
        for (int i = 0; i < quads.length; i += STRIDE) {
            for (int v = 0; v < 4; v++) {
                int o = i + v * 8;
                float px = quads[o], py = quads[o + 1], pz = quads[o + 2];
                float u = quads[o + 3], vv = quads[o + 4];
                float nx = quads[o + 5], ny = quads[o + 6], nz = quads[o + 7];
                // Writes position through the pose matrix, colour with alpha 255, UV, the default
                // overlay, light and the transformed normal, then ends the vertex.
                vc.m_252986_(m, px, py, pz)
                        .m_6122_(cr, cg, cb, 255)
                        .m_7421_(u, vv)
                        .m_86008_(OverlayTexture.f_118083_)
                        .m_85969_(fullBright ? 0xF000F0 : packedLight)
                        .m_252939_(n, nx, ny, nz)
                        .m_5752_();
            }
        }
    }

    // ---------- 单例与解析 ----------

    public static NukeCaseMesh get() {
        // The first call tries to load, and both outcomes are remembered. A caught exception
        // leaves instance null, and later calls return null without another attempt.
        if (instance == null && !failed) {
            try {
                instance = load();
            } catch (Exception e) {
                failed = true;
                System.err.println("[swarm_drones] 核弹手提箱网格加载失败，将退化为不渲染：" + e);
                e.printStackTrace();
            }
        }
        return instance;
    }

    private static NukeCaseMesh load() throws Exception {
        ResourceLocation json = ResourceLocation.fromNamespaceAndPath("swarm_drones", "mesh/nuke_case_mesh.json");
        ResourceLocation tex = ResourceLocation.fromNamespaceAndPath("swarm_drones", "textures/entity/nuke_case_palette.png");

        JsonObject root;
        // A missing resource throws IllegalStateException, which get catches. The
        // try-with-resources closes the reader even when parsing fails.
        try (BufferedReader reader = Minecraft.m_91087_().m_91098_()
                .m_213713_(json)
                .orElseThrow(() -> new IllegalStateException("缺少手提箱网格资源：" + json))
                .m_215508_()) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        }

        // Expects root.groups to be an array of objects with name, a three-number pivot and quads
        // of 17 numbers each; a repeated name replaces the earlier group.
        JsonArray groupArr = root.getAsJsonArray("groups");
        Map<String, Group> map = new LinkedHashMap<>(groupArr.size());
        int total = 0;
        for (JsonElement gel : groupArr) {
            JsonObject go = gel.getAsJsonObject();
            String name = go.get("name").getAsString();
            JsonArray pv = go.getAsJsonArray("pivot");
            float[] pivot = new float[] {
                    pv.get(0).getAsFloat(), pv.get(1).getAsFloat(), pv.get(2).getAsFloat()};

            JsonArray quads = go.getAsJsonArray("quads");
            List<float[]> solidOut = new ArrayList<>(quads.size());
            List<float[]> glowOut = new ArrayList<>(quads.size());
            for (JsonElement el : quads) {
                // 每个四边形：4 个顶点坐标(12) + 法线(3) + 颜色索引 + 发光标记
                JsonArray q = el.getAsJsonArray();
                // Index 15 is the palette index and 16 the emissive flag; only a flag of exactly 1
                // makes a glow face.
                int color = q.get(15).getAsInt();
                int emissive = q.get(16).getAsInt();

                // 颜色索引映射到 16×16 调色板格子的中心
                float uu = (color % 16 + 0.5f) / 16.0f;
                float vv = (color / 16 + 0.5f) / 16.0f;

                float[] buf = new float[32];
                // All four vertices share one UV and the face normal, so each quad samples a
                // single palette cell and shades flat.
                for (int v = 0; v < 4; v++) {
                    int s = v * 3;
                    int o = v * 8;
                    buf[o] = q.get(s).getAsFloat();
                    buf[o + 1] = q.get(s + 1).getAsFloat();
                    buf[o + 2] = q.get(s + 2).getAsFloat();
                    buf[o + 3] = uu;
                    buf[o + 4] = vv;
                    buf[o + 5] = q.get(12).getAsFloat();
                    buf[o + 6] = q.get(13).getAsFloat();
                    buf[o + 7] = q.get(14).getAsFloat();
                }

                if (emissive == 1) glowOut.add(buf);
                else solidOut.add(buf);
                total++;
            }

            map.put(name, new Group(pivot, flatten(solidOut), flatten(glowOut)));
        }
        return new NukeCaseMesh(tex, map, total);
    }

    private static float[] flatten(List<float[]> src) {
        // Concatenates the 32-float records in list order; an empty list gives a zero-length
        // array, which render skips.
        float[] flat = new float[src.size() * 32];
        for (int i = 0; i < src.size(); i++) {
            System.arraycopy(src.get(i), 0, flat, i * 32, 32);
        }
        return flat;
    }
}
