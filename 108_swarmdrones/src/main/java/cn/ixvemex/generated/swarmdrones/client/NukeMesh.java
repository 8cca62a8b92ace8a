/*
 * Loads a quad mesh once from a JSON resource and replays it into a vertex consumer. get() lazily
 * calls load(), which reads each quad's corners, face normal, palette index and emissive flag,
 * bakes them into fixed-size float records, and sorts them into a solid array and a glow array.
 * renderSolid and renderGlow both feed their array through render(). After a failed load the
 * failure flag stays set, so loading is not retried and get() keeps returning null.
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
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Baked nuke entity mesh: flat float quads, split into solid and emissive passes,
 * packed as [x,y,z,u,v,nx,ny,nz] ×4 verts per quad.
 * UVs sample the centre of a 16×16 palette cell chosen by each quad's colour index.
 */
public final class NukeMesh {
    public final ResourceLocation texture;
    private final float[] solid;
    private final float[] glow;
    /**
     * Eight floats per vertex times four vertices per quad, so every quad occupies exactly 32
     * consecutive floats.
     */
    private static final int STRIDE = 32;

    private NukeMesh(ResourceLocation texture, float[] solid, float[] glow) {
        this.texture = texture;
        this.solid = solid;
        this.glow = glow;
    }

    /** Solid geometry, lit with the given packed light. */
    public void renderSolid(PoseStack.Pose pose, VertexConsumer vc, int packedLight) {
        render(solid, pose, vc, packedLight, false);
    }

    /** Emissive geometry only; lightmap forced to full. */
    public void renderGlow(PoseStack.Pose pose, VertexConsumer vc) {
        render(glow, pose, vc, 15728880, true);
    }

    private static void render(float[] quads, PoseStack.Pose pose, VertexConsumer vc, int packedLight, boolean glowPass) {
        // A mesh with no emissive quads has an empty glow array, and this returns before touching
        // the pose.
        if (quads == null || quads.length == 0) return;
        Matrix4f pose4 = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        // Each outer step is one quad, and o is the start of vertex v's 8-float record; for
        // example, quad 2, vertex 3 starts at 64 + 24 = 88.
        for (int i = 0; i < quads.length; i += STRIDE) {
            for (int v = 0; v < 4; v++) {
                int o = i + v * 8;
                // Vertex colour is opaque white, so the palette texel alone decides each quad's
                // colour.
                vc.m_252986_(pose4, quads[o], quads[o + 1], quads[o + 2])
                        .m_6122_(255, 255, 255, 255)
                        .m_7421_(quads[o + 3], quads[o + 4])
                        .m_86008_(OverlayTexture.f_118083_)
                        .m_85969_(glowPass ? 15728880 : packedLight)
                        .m_252939_(normal, quads[o + 5], quads[o + 6], quads[o + 7])
                        .m_5752_();
            }
        }
    }

    /**
     * Shared by every caller: instance holds the loaded mesh, and failed stops further load
     * attempts once one has thrown.
     */
    private static NukeMesh instance;
    private static boolean failed;

    public static NukeMesh get() {
        if (instance == null && !failed) {
            try {
                // Any exception, including a missing resource or malformed JSON, is caught here
                // and logged, so callers must handle a null result.
                instance = load();
            } catch (Exception e) {
                failed = true;
                System.err.println("[swarm_drones] 核弹网格加载失败，将退化为不渲染：" + e);
                e.printStackTrace();
            }
        }
        return instance;
    }

    private static NukeMesh load() throws Exception {
        ResourceLocation json = ResourceLocation.fromNamespaceAndPath("swarm_drones", "mesh/nuke_mesh.json");
        ResourceLocation tex = ResourceLocation.fromNamespaceAndPath("swarm_drones", "textures/entity/nuke_palette.png");
        JsonObject root;
        // A missing resource throws IllegalStateException inside the try-with-resources, and the
        // reader is closed either way.
        try (BufferedReader reader = Minecraft.m_91087_().m_91098_()
                .m_213713_(json).orElseThrow(() -> new IllegalStateException("缺少核弹网格资源：" + json))
                .m_215508_()) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        }
        JsonArray quads = root.getAsJsonArray("quads");
        List<float[]> solidOut = new ArrayList<>(quads.size());
        List<float[]> glowOut = new ArrayList<>(quads.size());
        for (JsonElement el : quads) {
            JsonArray q = el.getAsJsonArray();
            // Each quad array is read by index: 0–11 are four xyz corners, 12–14 the normal, 15
            // the palette index and 16 the emissive flag. Only a value of exactly 1 counts as
            // emissive.
            int color = q.get(15).getAsInt();
            int emissive = q.get(16).getAsInt();
            // palette-cell texel centre
            float uu = (color % 16 + 0.5f) / 16f;
            // Index 37, for example, selects column 5 and row 2, giving u = 5.5/16 = 0.34375 and v
            // = 2.5/16 = 0.15625.
            float vv = (color / 16 + 0.5f) / 16f;
            float[] buf = new float[STRIDE];
            for (int v = 0; v < 4; v++) {
                int src = v * 3;
                int off = v * 8;
                buf[off] = q.get(src).getAsFloat();
                buf[off + 1] = q.get(src + 1).getAsFloat();
                buf[off + 2] = q.get(src + 2).getAsFloat();
                buf[off + 3] = uu;
                buf[off + 4] = vv;
                // All four vertices share the quad's single normal, so each face is shaded flat.
                buf[off + 5] = q.get(12).getAsFloat();
                buf[off + 6] = q.get(13).getAsFloat();
                buf[off + 7] = q.get(14).getAsFloat();
            }
            if (emissive == 1) {
                glowOut.add(buf);
            } else {
                solidOut.add(buf);
            }
        }
        return new NukeMesh(tex, flatten(solidOut), flatten(glowOut));
    }

    /**
     * Copies the per-quad records back to back, keeping the 32-float stride that render() steps
     * by.
     */
    private static float[] flatten(List<float[]> src) {
        float[] flat = new float[src.size() * STRIDE];
        for (int i = 0; i < src.size(); i++) {
            System.arraycopy(src.get(i), 0, flat, i * STRIDE, STRIDE);
        }
        return flat;
    }

    public int quadCount() {
        return (solid.length + glow.length) / STRIDE;
    }
}
