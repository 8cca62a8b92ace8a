/*
 * Loads a bone-animated terminal model from one JSON resource and samples its keyframe channels.
 * get() builds one shared instance on its first call through load(), which parses bones, then
 * per-bone position and rotation channels, then quads sorted into batches[bone][texture]. After a
 * failed load it stops retrying and keeps returning null. The renderer calls sample() every frame
 * with a bone's channel and the current time. Channel arrays are assigned after each Bone is
 * built, so a bone with no channel keeps null there.
 */
package cn.ixvemex.generated.swarmdrones.client.shop;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 商店终端的烘焙模型 + 动画，从 {@code assets/swarm_drones/shop/terminal.json} 加载。
 * <p>
 * 共 4 张贴图，按纹理分批渲染。网格按骨骼分组，渲染时对每根骨骼设置 [枢轴 + 旋转] 变换和平移动画，
 * 然后只绘制该骨骼的 quad。
 */
@OnlyIn(Dist.CLIENT)
public final class ShopModel {

    private static final ResourceLocation DATA = new ResourceLocation("swarm_drones", "shop/terminal.json");
    private static final ResourceLocation[] TEXTURES = {
            new ResourceLocation("swarm_drones", "textures/shop/tex0.png"),
            new ResourceLocation("swarm_drones", "textures/shop/tex1.png"),
            new ResourceLocation("swarm_drones", "textures/shop/tex2.png"),
            new ResourceLocation("swarm_drones", "textures/shop/tex3.png")
    };

    /**
     * Cached result of load(); together with failed it ensures load() runs at most once, whether
     * it succeeds or throws.
     */
    private static ShopModel instance;
    private static boolean failed;

    /** 一根骨骼：静止位姿（{@link #pivot}/{@link #restRotation}）+ 动画通道（时间，x，y，z）。 */
    public static final class Bone {
        public final String name;
        public final float[] pivot;
        public final float[] restRotation;
        /** 每根骨骼的平移/转动关键帧，[时间, x, y, z]。 */
        public float[][] position;
        /**
         * Same [time, x, y, z] layout as position; it stays null when the bone has no rotation
         * channel, and sample() then yields zero.
         */
        public float[][] rotation;

        Bone(String name, float[] pivot, float[] restRotation) {
            this.name = name;
            this.pivot = pivot;
            this.restRotation = restRotation;
        }
    }

    /** 一个四边形：每个顶点 [x，y，z，u，v]，一条法线，一个自发光标志。 */
    public static final class Quad {
        /**
         * Flat vertex data, five floats per vertex; the constructor copies whatever length the
         * file gives, but the renderer reads four vertices and so needs 20 values.
         */
        public final float[] v;
        public final float n[];
        public final boolean emissive;

        Quad(JsonArray v, JsonArray n, boolean emissive) {
            this.v = new float[v.size()];
            for (int i = 0; i < this.v.length; i++) {
                this.v[i] = v.get(i).getAsFloat();
            }
            // Only the first three entries are read; fewer than three throws and fails the whole
            // load.
            this.n = new float[] {n.get(0).getAsFloat(), n.get(1).getAsFloat(), n.get(2).getAsFloat()};
            this.emissive = emissive;
        }
    }

    public final Bone[] bones;
    /** 批次[骨骼][每张贴图]——渲染器只绘制已填充的元素。 */
    public final Quad[][][] batches;
    /** 动画长度（秒）。 */
    public final float duration;

    private ShopModel(Bone[] bones, Quad[][][] batches, float duration) {
        this.bones = bones;
        this.batches = batches;
        this.duration = duration;
    }

    /** 惰性加载并缓存模型；如果资源不可用则返回 null。 */
    public static ShopModel get() {
        if (instance == null && !failed) {
            try {
                instance = load();
            } catch (Exception e) {
                failed = true;
                System.err.println("[swarm_drones] 商店模型加载失败，终端将不显示：" + e);
                e.printStackTrace();
            }
        }
        return instance;
    }

    /**
     * floorMod wraps any index into range, so -1 maps to 3 and 5 maps to 1.
     */
    public static ResourceLocation texture(int i) {
        return TEXTURES[Math.floorMod(i, TEXTURES.length)];
    }

    public static int textureCount() {
        return TEXTURES.length;
    }

    // ---- 使用 Gson 加载 ----

    private static ShopModel load() throws Exception {
        Optional<Resource> res = Minecraft.m_91087_().m_91098_().m_213713_(DATA);
        // The exception is caught by get(), which then marks the model as failed for good.
        if (res.isEmpty()) {
            throw new IllegalStateException("找不到资源 " + DATA);
        }
        JsonObject root;
        // try-with-resources closes the stream even when parsing throws.
        try (Reader reader = new InputStreamReader(res.get().m_215507_(), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        }

        // 骨骼
        JsonArray boneArr = root.getAsJsonArray("bones");
        Bone[] bones = new Bone[boneArr.size()];
        for (int i = 0; i < bones.length; i++) {
            JsonObject b = boneArr.get(i).getAsJsonObject();
            // The name falls back to "bone" plus the index, so an unnamed third bone becomes
            // "bone2"; pivot and rotation are required and need at least three numbers.
            bones[i] = new Bone(string(b, "name", "bone" + i), vec3(b.getAsJsonArray("pivot")),
                    vec3(b.getAsJsonArray("rotation")));
        }

        // 通道（时间，x，y，z，每根骨骼）
        JsonObject anim = root.getAsJsonObject("animation");
        float duration = anim.get("length").getAsFloat();
        JsonObject channels = anim.getAsJsonObject("channels");
        for (Map.Entry<String, JsonElement> e : channels.entrySet()) {
            // Channel keys are bone indices written as strings; a non-numeric key throws and
            // aborts loading, while an out-of-range index is skipped.
            int bi = Integer.parseInt(e.getKey());
            if (bi < 0 || bi >= bones.length) {
                continue;
            }
            JsonObject ch = e.getValue().getAsJsonObject();
            if (ch.has("position")) {
                bones[bi].position = keyframes(ch.getAsJsonArray("position"));
            }
            if (ch.has("rotation")) {
                bones[bi].rotation = keyframes(ch.getAsJsonArray("rotation"));
            }
        }

        // Quads，按骨骼 + 纹理进行桶装
        List<List<List<Quad>>> perBoneTex = new ArrayList<>();
        for (int i = 0; i < bones.length; i++) {
            List<List<Quad>> byTex = new ArrayList<>();
            for (int t = 0; t < TEXTURES.length; t++) {
                byTex.add(new ArrayList<>());
            }
            perBoneTex.add(byTex);
        }
        JsonArray quads = root.getAsJsonArray("quads");
        for (int i = 0; i < quads.size(); i++) {
            JsonObject q = quads.get(i).getAsJsonObject();
            // Quads naming a missing bone are dropped; the texture index is wrapped instead, so
            // t=6 lands in bucket 2.
            int bi = q.get("b").getAsInt();
            int tex = q.get("t").getAsInt();
            if (bi < 0 || bi >= bones.length) {
                continue;
            }
            perBoneTex.get(bi).get(Math.floorMod(tex, TEXTURES.length))
                    .add(new Quad(q.getAsJsonArray("v"), q.getAsJsonArray("n"),
                            q.has("e") && q.get("e").getAsInt() != 0));
        }
        Quad[][][] batches = new Quad[bones.length][TEXTURES.length][];
        for (int bi = 0; bi < bones.length; bi++) {
            for (int t = 0; t < TEXTURES.length; t++) {
                List<Quad> list = perBoneTex.get(bi).get(t);
                // Empty buckets become zero-length arrays rather than null, which lets the
                // renderer check length without a null test.
                batches[bi][t] = list.toArray(new Quad[0]);
            }
        }
        return new ShopModel(bones, batches, duration);
    }

    private static String string(JsonObject o, String key, String dflt) {
        return o.has(key) ? o.get(key).getAsString() : dflt;
    }

    private static float[] vec3(JsonArray a) {
        return new float[] {a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat()};
    }

    /**
     * Flattens rows of the form [time, [x, y, z]] into [time, x, y, z], keeping file order;
     * sample() assumes times ascend.
     */
    private static float[][] keyframes(JsonArray arr) {
        float[][] k = new float[arr.size()][];
        for (int i = 0; i < k.length; i++) {
            JsonArray row = arr.get(i).getAsJsonArray();
            JsonArray v = row.get(1).getAsJsonArray();
            k[i] = new float[] {row.get(0).getAsFloat(), v.get(0).getAsFloat(), v.get(1).getAsFloat(),
                    v.get(2).getAsFloat()};
        }
        return k;
    }

    // ---- 采样（在 t 处为通道读出 x，y，z）----

    /** 在时刻 {@code t} 线性插值通道。空通道→0；超出范围时钳位到端点。 */
    public static void sample(float[][] keys, float t, float[] out) {
        out[0] = 0;
        out[1] = 0;
        out[2] = 0;
        if (keys == null || keys.length == 0) {
            return;
        }
        // Times at or before the first key hold the first value.
        if (t <= keys[0][0]) {
            out[0] = keys[0][1];
            out[1] = keys[0][2];
            out[2] = keys[0][3];
            return;
        }
        // Finds the first key at or after t and blends from the key before it; with keys (0: x=0)
        // and (1: x=10), t=0.25 gives f=0.25 and x=2.5.
        for (int i = 1; i < keys.length; i++) {
            if (t <= keys[i][0]) {
                float span = keys[i][0] - keys[i - 1][0];
                // Two keys with the same time would divide by zero, so the later key's value is
                // used directly.
                float f = span < 1e-6f ? 1f : (t - keys[i - 1][0]) / span;
                out[0] = keys[i - 1][1] + (keys[i][1] - keys[i - 1][1]) * f;
                out[1] = keys[i - 1][2] + (keys[i][2] - keys[i - 1][2]) * f;
                out[2] = keys[i - 1][3] + (keys[i][3] - keys[i - 1][3]) * f;
                return;
            }
        }
        // Past the last key, its value is held.
        int last = keys.length - 1;
        out[0] = keys[last][1];
        out[1] = keys[last][2];
        out[2] = keys[last][3];
    }
}
