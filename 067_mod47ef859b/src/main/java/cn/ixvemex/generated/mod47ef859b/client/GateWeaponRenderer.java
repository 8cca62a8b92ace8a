/*
 * Builds six procedural weapon models from coloured quads and draws one of them, chosen by a kind
 * index wrapped modulo six, under the caller's PoseStack. On first use getMeshes runs every build
 * method. Each one fills a solid MeshBuilder and a glow MeshBuilder through the shape helpers and
 * raw quad4 calls, then bakes both into flat QuadList arrays that are only read from then on. The
 * render methods scale the pose from 16 model units per block to the caller's scale and hand each
 * QuadList to emitQuadList. That method skips quads by LOD level, drops or clips them against a Y
 * height, and writes each corner through vertex. A separate far-distance path writes a fixed set
 * of quads directly without touching the meshes. Every clipped quad passes through the same static
 * POLY_* scratch arrays.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Procedural 3D renderer for the six gate weapons (梅洛达克 / 卡拉德波格 / 哈尔佩 / 格拉姆 /
 * 轮 / 赫拉戈枪). Each weapon is built from lathed shells, extruded profile blades, swept wings
 * and faceted gems, coloured per vertex with a multi-stop palette.
 *
 * <h2>Recolouring</h2>
 * The SOLID geometry paints as {@code entityCutoutNoCull(white)} with per-vertex COLOUR. The GLOW
 * geometry paints into {@link EaSwordItemRenderer#auraSolidType}. Both meshes are built ONCE
 * (lazily, synchronised), baked to flat arrays, and emitted per vertex under the caller's pose.
 *
 * <h2>Coordinates</h2>
 * Built in model space of 16 units per block (grip at −Y, blade tips toward +Y) and scaled at
 * draw time by the caller's scale. Quads whose LOD level exceeds {@code detail} are skipped, and
 * geometry below {@code clipY} is cut away.
 */
public final class GateWeaponRenderer {
    /**
     * Holds only static members, so no instances are made.
     */
    private GateWeaponRenderer() {
    }

    /**
     * Texture bound by the solid render type. Every vertex samples it at the fixed UV 0.5, 0.5, so
     * the visible colour comes from the per-vertex RGB.
     */
    private static final ResourceLocation WHITE_TEX =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "textures/misc/ea_white_pixel.png");

    /**
     * Model-space units per block. Each render method divides the caller's scale by this, so a
     * scale of 1 draws a 16-unit model one block tall.
     */
    private static final float UNITS_PER_BLOCK = 16f;
    /**
     * One full turn in radians, used for ring and sector angles.
     */
    private static final float PI2 = (float) (Math.PI * 2.0);
    /**
     * Size of the POLY_* scratch arrays. Clipping runs over four edges, and each edge adds at most
     * its start corner and one crossing point, so eight always fits.
     */
    private static final int MAX_POLY = 8;
    /**
     * Scratch polygon shared by every call to emitClippedQuad. Each call overwrites it, so its
     * contents are valid only within that one call.
     */
    private static final float[] POLY_X = new float[MAX_POLY];
    private static final float[] POLY_Y = new float[MAX_POLY];
    private static final float[] POLY_Z = new float[MAX_POLY];
    private static final int[] POLY_R = new int[MAX_POLY];
    private static final int[] POLY_G = new int[MAX_POLY];
    private static final int[] POLY_B = new int[MAX_POLY];

    // ── Palette ──────────────────────────────────────────────────────────────
    private static final int[] GOLD_SPECULAR = {255, 244, 178};
    /**
     * Palette entries are RGB triples, each channel 0-255, read as c[0], c[1], c[2] by pushV and
     * emitFarQuad. They are shared arrays referenced by many quads, so none of them may be
     * changed.
     */
    private static final int[] GOLD_BRIGHT = {250, 218, 108};
    private static final int[] GOLD_RICH = {216, 168, 52};
    private static final int[] GOLD_DEEP = {156, 110, 26};
    private static final int[] BRONZE_DARK = {98, 68, 22};
    private static final int[] PLATINUM_EDGE = {250, 253, 255};
    private static final int[] STEEL_BRIGHT = {222, 232, 245};
    private static final int[] STEEL_MID = {162, 176, 198};
    private static final int[] STEEL_DARK = {96, 106, 126};
    private static final int[] OBSIDIAN = {38, 36, 48};
    private static final int[] OBSIDIAN_HI = {76, 74, 94};
    private static final int[] VIOLET_STEEL = {86, 64, 128};
    private static final int[] ROYAL_LIGHT = {58, 108, 218};
    private static final int[] ROYAL_BLUE = {28, 68, 168};
    private static final int[] ROYAL_NAVY = {16, 36, 94};
    private static final int[] CRIMSON_DEEP = {122, 18, 28};
    private static final int[] CRIMSON_MID = {174, 30, 42};
    private static final int[] CRIMSON_BRIGHT = {228, 52, 66};
    private static final int[] RUBY_GLOW = {255, 88, 104};
    private static final int[] AMETHYST_GLOW = {206, 124, 255};
    private static final int[] AZURE_GLOW = {118, 226, 255};
    private static final int[] SOLAR_GLOW = {255, 238, 152};

    /**
     * All six meshes, indexed by weapon kind in the order of the array literal in getMeshes. It
     * stays null until first use and is then published once through this volatile field, so a
     * reader sees either null or the finished array.
     */
    private static volatile WeaponMesh[] meshes;
    /**
     * Cached render type for solid geometry, created lazily by solidType().
     */
    private static volatile RenderType solidType;

    /**
     * Lazily creates and caches the cutout render type over WHITE_TEX without a lock. Two threads
     * on first use may each create one; both come from the same texture, and the last write is the
     * one kept.
     */
    static RenderType solidType() {
        RenderType current = solidType;
        if (current == null) {
            current = RenderType.entityCutoutNoCull(WHITE_TEX);
            solidType = current;
        }
        return current;
    }

    /**
     * Double-checked lazy init. The unlocked volatile read serves every call after the first, and
     * the re-check inside the lock stops two first callers from both building. The array order
     * decides which weapon each index draws: 0 buildMerodach, 1 buildCaladbolg, 2 buildHarpe, 3
     * buildGram, 4 buildVajra, 5 buildMythicLance.
     */
    private static WeaponMesh[] getMeshes() {
        WeaponMesh[] current = meshes;
        if (current != null) {
            return current;
        }
        synchronized (GateWeaponRenderer.class) {
            if (meshes == null) {
                meshes = new WeaponMesh[]{
                        buildMerodach(), buildCaladbolg(), buildHarpe(),
                        buildGram(), buildVajra(), buildMythicLance()
                };
            }
            return meshes;
        }
    }

    /**
     * Draw a gate weapon under the caller's weapon pose. {@code clipY} culls geometry below that
     * model-space height ({@link Float#NEGATIVE_INFINITY} disables clipping); {@code glowAlpha}
     * 0-255 drives the additive glow, which is skipped at 6 or below; {@code detail} is the
     * highest LOD level drawn.
     */
    public static void render(PoseStack poseStack, MultiBufferSource buffers, int kind,
                              float scale, float clipY, int glowAlpha, int detail) {
        WeaponMesh[] all = getMeshes();
        // floorMod maps any int, negative ones included, into 0..5. For example, kind -1 gives 5,
        // the lance, and kind 7 gives 1.
        WeaponMesh mesh = all[Math.floorMod(kind, all.length)];
        if (mesh == null) {
            return;
        }
        // pushPose and popPose bracket the scale, so the caller's pose is unchanged afterwards.
        poseStack.pushPose();
        // For example, scale 1.5 gives s = 0.09375, so the lance tip at 23.6 units lands about
        // 2.21 blocks from the origin.
        float s = scale / UNITS_PER_BLOCK;
        poseStack.scale(s, s, s);
        // The matrices are read after scaling, so both carry the 1/16 factor into vertex.
        var matrix = poseStack.last().pose();
        var normals = poseStack.last().normal();
        // An empty list skips the buffer lookup as well as the emission.
        if (mesh.solid.quadCount > 0) {
            VertexConsumer base = buffers.getBuffer(solidType());
            emitQuadList(mesh.solid, matrix, normals, base, clipY, 255, detail, false);
        }
        // A glowAlpha of 6 or below skips the glow pass, buffer lookup included. The solid pass
        // always draws at alpha 255.
        if (glowAlpha > 6 && mesh.glow.quadCount > 0) {
            VertexConsumer glow = buffers.getBuffer(EaSwordItemRenderer.auraSolidType());
            // Passing additive=true lets emitQuadList premultiply colour when a shader pack is
            // active.
            emitQuadList(mesh.glow, matrix, normals, glow, clipY, glowAlpha, detail, true);
        }
        poseStack.popPose();
    }

    /**
     * Solid-mesh only into a caller-owned consumer. Pose must already carry the weapon transform.
     */
    public static void renderSolid(PoseStack poseStack, VertexConsumer solidConsumer, int kind,
                                   float scale, float clipY, int detail) {
        // Same mesh selection and scaling as render, but only the solid quads are written, into
        // the caller's consumer, so the caller picks the render type. Nothing is pushed when the
        // solid list is empty.
        WeaponMesh[] all = getMeshes();
        WeaponMesh mesh = all[Math.floorMod(kind, all.length)];
        if (mesh == null || mesh.solid.quadCount == 0) {
            return;
        }
        poseStack.pushPose();
        float s = scale / UNITS_PER_BLOCK;
        poseStack.scale(s, s, s);
        emitQuadList(mesh.solid, poseStack.last().pose(), poseStack.last().normal(),
                solidConsumer, clipY, 255, detail, false);
        poseStack.popPose();
    }

    /**
     * Cheap far-distance silhouette: a two-stage pyramid blade (eight quads) and a flat guard band
     * (two quads facing ±Z), sized per weapon kind.
     */
    public static void renderFarSilhouetteSolid(PoseStack poseStack, VertexConsumer solidConsumer,
                                                int kind, float scale, float clipY) {
        // Kind wraps modulo 6 like the mesh index. For kinds 0, 1, 3, 4 and 5 the tip height
        // equals the top Y of that mesh's blade, spike or spearhead.
        int k = Math.floorMod(kind, 6);
        float tipLength = switch (k) {
            case 0 -> 21.6f;
            case 1 -> 22.4f;
            case 2 -> 20.4f;
            case 3 -> 22.4f;
            case 4 -> 22.0f;
            default -> 23.6f;
        };
        float tipY = tipLength;
        // guard height — the lance carries its guard higher up the shaft
        float guardY = k == 5 ? 2.0f : -6.5f;
        // half guard width
        float guardHalf = switch (k) {
            case 0 -> 6.8f;
            case 1 -> 5.6f;
            case 2 -> 4.6f;
            case 3 -> 6.2f;
            case 4 -> 5.2f;
            default -> 4.2f;
        };
        // Half-width of the blade at its base. The vajra and the lance are narrower than the
        // swords.
        float bladeW = switch (k) {
            case 4 -> 2.4f;
            case 5 -> 1.85f;
            default -> 2.75f;
        };
        // Depth of the centre ridge at the blade base. It shrinks to 85% at yMid and to zero at
        // the tip.
        float ridgeZ = 1.05f;

        // Kinds 0 and 4 get gold edges and a gold spine. The others get platinum edges and a spine
        // colour per kind, with kind 5 falling through to GOLD_RICH. The back faces always use
        // GOLD_DEEP on the ridge.
        int[] edgeCol = k == 0 || k == 4 ? GOLD_SPECULAR : PLATINUM_EDGE;
        int[] spineCol = k == 0 || k == 4 ? GOLD_BRIGHT : k == 1 ? CRIMSON_BRIGHT : k == 2 ? STEEL_BRIGHT : k == 3 ? ROYAL_LIGHT : GOLD_RICH;
        int[] guardCol = k == 1 || k == 3 ? GOLD_RICH : GOLD_BRIGHT;

        poseStack.pushPose();
        float s = scale / UNITS_PER_BLOCK;
        poseStack.scale(s, s, s);
        var m = poseStack.last().pose();
        var n = poseStack.last().normal();

        // blade: ridged lower section from the guard (or clip height) to yMid, then a pyramid to the tip
        float yBase = Math.max(guardY, clipY);
        // The blade is skipped when half a unit or less would remain above yBase.
        if (tipY > yBase + 0.5f) {
            // yMid sits 68% of the way up. For kind 0 with no clipping, yMid = -6.5 + 28.1 × 0.68
            // = 12.608.
            float yMid = yBase + (tipY - yBase) * 0.68f;
            float wBase = bladeW;
            float wMid = bladeW * 0.78f;
            // front
            emitFarQuad(m, n, solidConsumer,
                    -wBase, yBase, 0f, edgeCol, 0f, yBase, ridgeZ, spineCol,
                    0f, yMid, ridgeZ * 0.85f, spineCol, -wMid, yMid, 0f, edgeCol, -0.5f, 0f, 0.86f);
            emitFarQuad(m, n, solidConsumer,
                    0f, yBase, ridgeZ, spineCol, wBase, yBase, 0f, edgeCol,
                    wMid, yMid, 0f, edgeCol, 0f, yMid, ridgeZ * 0.85f, spineCol, 0.5f, 0f, 0.86f);
            // back
            emitFarQuad(m, n, solidConsumer,
                    wBase, yBase, 0f, edgeCol, 0f, yBase, -ridgeZ, GOLD_DEEP,
                    0f, yMid, -ridgeZ * 0.85f, GOLD_DEEP, wMid, yMid, 0f, edgeCol, 0.5f, 0f, -0.86f);
            emitFarQuad(m, n, solidConsumer,
                    0f, yBase, -ridgeZ, GOLD_DEEP, -wBase, yBase, 0f, edgeCol,
                    -wMid, yMid, 0f, edgeCol, 0f, yMid, -ridgeZ * 0.85f, GOLD_DEEP, -0.5f, 0f, -0.86f);
            // upper pyramid (yMid → tip)
            emitFarQuad(m, n, solidConsumer,
                    -wMid, yMid, 0f, edgeCol, 0f, yMid, ridgeZ * 0.85f, spineCol,
                    0f, tipY, 0f, PLATINUM_EDGE, 0f, tipY, 0f, PLATINUM_EDGE, -0.45f, 0.35f, 0.82f);
            emitFarQuad(m, n, solidConsumer,
                    0f, yMid, ridgeZ * 0.85f, spineCol, wMid, yMid, 0f, edgeCol,
                    0f, tipY, 0f, PLATINUM_EDGE, 0f, tipY, 0f, PLATINUM_EDGE, 0.45f, 0.35f, 0.82f);
            emitFarQuad(m, n, solidConsumer,
                    wMid, yMid, 0f, edgeCol, 0f, yMid, -ridgeZ * 0.85f, GOLD_DEEP,
                    0f, tipY, 0f, PLATINUM_EDGE, 0f, tipY, 0f, PLATINUM_EDGE, 0.45f, 0.35f, -0.82f);
            emitFarQuad(m, n, solidConsumer,
                    0f, yMid, -ridgeZ * 0.85f, GOLD_DEEP, -wMid, yMid, 0f, edgeCol,
                    0f, tipY, 0f, PLATINUM_EDGE, 0f, tipY, 0f, PLATINUM_EDGE, -0.45f, 0.35f, -0.82f);
        }
        // guard band quad: rectangle in the XY plane at guardY, faces ±Z
        if (guardY + 1.6f > clipY) {
            // The band spans guardY ± 1.6 with its bottom raised to clipY, and the whole band is
            // skipped once clipY reaches its top.
            float gBot = Math.max(guardY - 1.6f, clipY);
            float gTop = guardY + 1.6f;
            // The band is two single quads at z = ±1.2 with fixed normals and no side faces.
            emitFarQuad(m, n, solidConsumer,
                    -guardHalf, gBot, 1.2f, guardCol, guardHalf, gBot, 1.2f, guardCol,
                    guardHalf, gTop, 1.2f, GOLD_SPECULAR, -guardHalf, gTop, 1.2f, GOLD_SPECULAR,
                    0f, 0f, 1f);
            emitFarQuad(m, n, solidConsumer,
                    guardHalf, gBot, -1.2f, GOLD_DEEP, -guardHalf, gBot, -1.2f, GOLD_DEEP,
                    -guardHalf, gTop, -1.2f, guardCol, guardHalf, gTop, -1.2f, guardCol,
                    0f, 0f, -1f);
        }
        poseStack.popPose();
    }

    /**
     * Writes four corners that share one normal, at full alpha and with no premultiplication.
     * Unlike quad4 it computes nothing, so the caller's normal and corner order decide the facing.
     */
    private static void emitFarQuad(Matrix4f m, Matrix3f n, VertexConsumer vc,
                                    float x0, float y0, float z0, int[] c0,
                                    float x1, float y1, float z1, int[] c1,
                                    float x2, float y2, float z2, int[] c2,
                                    float x3, float y3, float z3, int[] c3,
                                    float nx, float ny, float nz) {
        vertex(m, n, vc, x0, y0, z0, nx, ny, nz, c0[0], c0[1], c0[2], 255, false);
        vertex(m, n, vc, x1, y1, z1, nx, ny, nz, c1[0], c1[1], c1[2], 255, false);
        vertex(m, n, vc, x2, y2, z2, nx, ny, nz, c2[0], c2[1], c2[2], 255, false);
        vertex(m, n, vc, x3, y3, z3, nx, ny, nz, c3[0], c3[1], c3[2], 255, false);
    }

    /**
     * Glow-only counterpart of renderSolid. It returns before touching the meshes when glowAlpha
     * is 6 or below; otherwise it writes the glow quads additively into the caller's consumer at
     * glowAlpha.
     */
    public static void renderGlow(PoseStack poseStack, VertexConsumer glowConsumer, int kind,
                                  float scale, float clipY, int glowAlpha, int detail) {
        if (glowAlpha <= 6) {
            return;
        }
        WeaponMesh[] all = getMeshes();
        WeaponMesh mesh = all[Math.floorMod(kind, all.length)];
        if (mesh == null || mesh.glow.quadCount == 0) {
            return;
        }
        poseStack.pushPose();
        float s = scale / UNITS_PER_BLOCK;
        poseStack.scale(s, s, s);
        emitQuadList(mesh.glow, poseStack.last().pose(), poseStack.last().normal(),
                glowConsumer, clipY, glowAlpha, detail, true);
        poseStack.popPose();
    }

    // ── Quad emission ────────────────────────────────────────────────────────

    private static void emitQuadList(QuadList list, Matrix4f matrix, Matrix3f normals,
                                     VertexConsumer consumer, float clipY, int alpha, int detail, boolean additive) {
        // Negative infinity is tested by equality, and it short-circuits both Y checks below. A
        // clipY of positive infinity drops every quad, because every yMax is at or below it.
        boolean noClip = clipY == Float.NEGATIVE_INFINITY;
        // Premultiplying applies only to additive passes below full alpha while
        // ShaderCompatRenderTypes reports a shader pack. vertex then folds alpha into the RGB and
        // writes alpha 255.
        boolean shaderPremul = additive && alpha < 255 && ShaderCompatRenderTypes.isShaderPackActive();
        // The record's arrays are pulled into locals once, before the loop.
        int n = list.quadCount;
        float[] px = list.px;
        float[] py = list.py;
        float[] pz = list.pz;
        float[] nx = list.nx;
        float[] ny = list.ny;
        float[] nz = list.nz;
        int[] r = list.r;
        int[] g = list.g;
        int[] b = list.b;
        float[] yMin = list.yMin;
        float[] yMax = list.yMax;
        byte[] lod = list.lod;
        // Quad q owns vertex slots 4q to 4q+3 and slot q in the normal, yMin, yMax and lod arrays,
        // as quad4 stored them.
        for (int q = 0; q < n; q++) {
            // Every mesh uses only levels 0 and 1. Detail 0 drops the level-1 extras, any detail
            // of 1 or more draws everything, and a negative detail draws nothing.
            if (lod[q] > detail) {
                continue; // finer than the requested detail level
            }
            // Quads at or below clipY are dropped entirely. A quad with yMax 3 and clipY 3 is
            // dropped, since it has no area above the plane.
            if (!noClip && yMax[q] <= clipY) {
                continue;
            }
            int baseIdx = q * 4;
            // A quad wholly above the plane emits its stored corners unchanged; only quads that
            // straddle clipY go through the clipper.
            if (noClip || yMin[q] >= clipY) {
                float fnx = nx[q];
                float fny = ny[q];
                float fnz = nz[q];
                for (int v = 0; v < 4; v++) {
                    int vi = baseIdx + v;
                    vertex(matrix, normals, consumer, px[vi], py[vi], pz[vi], fnx, fny, fnz,
                            r[vi], g[vi], b[vi], alpha, shaderPremul);
                }
            } else {
                emitClippedQuad(matrix, normals, consumer, baseIdx, q, list, clipY, alpha, shaderPremul);
            }
        }
    }

    /** Clips a quad against y = clipY and emits the remaining polygon as degenerate-quad fan triangles. */
    private static void emitClippedQuad(Matrix4f matrix, Matrix3f normals, VertexConsumer consumer,
                                        int baseIdx, int q, QuadList list, float clipY, int alpha, boolean shaderPremul) {
        // count is the number of corners written to the POLY_* arrays so far. This is
        // Sutherland-Hodgman clipping against the single half-space y ≥ clipY.
        int count = 0;
        for (int i = 0; i < 4; i++) {
            // The & 3 wraps corner 3 back to 0, closing the loop of edges.
            int next = (i + 1) & 3;
            int i0 = baseIdx + i;
            int i1 = baseIdx + next;
            float x0 = list.px[i0], y0 = list.py[i0], z0 = list.pz[i0];
            float x1 = list.px[i1], y1 = list.py[i1], z1 = list.pz[i1];
            // A corner exactly on the plane counts as inside. It is kept, and no crossing point is
            // added for an edge that merely touches the plane.
            boolean in0 = y0 >= clipY;
            boolean in1 = y1 >= clipY;
            if (in0 && count < MAX_POLY) {
                POLY_X[count] = x0;
                POLY_Y[count] = y0;
                POLY_Z[count] = z0;
                POLY_R[count] = list.r[i0];
                POLY_G[count] = list.g[i0];
                POLY_B[count] = list.b[i0];
                count++;
            }
            if (in0 != in1 && count < MAX_POLY) {
                // The division cannot be by zero, because in0 != in1 puts y0 and y1 on opposite
                // sides of clipY. For example, y0 = 2, y1 = 6 and clipY = 3 give t = 0.25, a
                // quarter of the way along the edge.
                float t = (clipY - y0) / (y1 - y0);
                POLY_X[count] = x0 + (x1 - x0) * t;
                // Y is set to clipY exactly rather than interpolated, so the cut edge lies flat on
                // the plane.
                POLY_Y[count] = clipY;
                POLY_Z[count] = z0 + (z1 - z0) * t;
                // Colour channels interpolate with the same t and truncate toward zero. For
                // example, 200 to 100 at t = 0.25 gives 175.
                POLY_R[count] = (int) (list.r[i0] + (list.r[i1] - list.r[i0]) * t);
                POLY_G[count] = (int) (list.g[i0] + (list.g[i1] - list.g[i0]) * t);
                POLY_B[count] = (int) (list.b[i0] + (list.b[i1] - list.b[i0]) * t);
                count++;
            }
        }
        // The clipped polygon lies on the original quad, so it reuses that quad's face normal.
        float fnx = list.nx[q];
        float fny = list.ny[q];
        float fnz = list.nz[q];
        // Fans from corner 0. A polygon with count corners gives count - 2 triangles, each sent as
        // a quad whose fourth corner repeats the third, so the stream stays in groups of four.
        // With fewer than three corners nothing is written. Cutting one corner off a quad leaves
        // five corners and so three such quads.
        for (int i = 1; i + 1 < count; i++) {
            vertex(matrix, normals, consumer, POLY_X[0], POLY_Y[0], POLY_Z[0], fnx, fny, fnz,
                    POLY_R[0], POLY_G[0], POLY_B[0], alpha, shaderPremul);
            vertex(matrix, normals, consumer, POLY_X[i], POLY_Y[i], POLY_Z[i], fnx, fny, fnz,
                    POLY_R[i], POLY_G[i], POLY_B[i], alpha, shaderPremul);
            vertex(matrix, normals, consumer, POLY_X[i + 1], POLY_Y[i + 1], POLY_Z[i + 1], fnx, fny, fnz,
                    POLY_R[i + 1], POLY_G[i + 1], POLY_B[i + 1], alpha, shaderPremul);
            vertex(matrix, normals, consumer, POLY_X[i + 1], POLY_Y[i + 1], POLY_Z[i + 1], fnx, fny, fnz,
                    POLY_R[i + 1], POLY_G[i + 1], POLY_B[i + 1], alpha, shaderPremul);
        }
    }

    /**
     * Writes one vertex. addVertex applies the pose matrix to the position, and the face normal is
     * multiplied by the normal matrix by hand, expanded element by element.
     */
    private static void vertex(Matrix4f matrix, Matrix3f normals, VertexConsumer consumer,
                               float x, float y, float z, float nx, float ny, float nz,
                               int r, int g, int b, int alpha, boolean shaderPremul) {
        if (shaderPremul) {
            // Rounded premultiply. For example, r = 200 at alpha 128 gives (25600 + 127) / 255 =
            // 100, and alpha then becomes 255.
            r = (r * alpha + 127) / 255;
            g = (g * alpha + 127) / 255;
            b = (b * alpha + 127) / 255;
            alpha = 255;
        }
        // UV, overlay and light are the same fixed values on every vertex, so only position,
        // colour and normal vary.
        consumer.addVertex(matrix, x, y, z)
                .setColor(r, g, b, alpha)
                .setUv(0.5f, 0.5f)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(15728880)
                .setNormal(
                        normals.m00() * nx + normals.m10() * ny + normals.m20() * nz,
                        normals.m01() * nx + normals.m11() * ny + normals.m21() * nz,
                        normals.m02() * nx + normals.m12() * ny + normals.m22() * nz);
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Weapon builders
    // ══════════════════════════════════════════════════════════════════════════

    /** 梅洛达克 · 寧伸煌烈殲滅鎗 — crimson/royal/gold sword with ruby gems. */
    private static WeaponMesh buildMerodach() {
        // Every builder uses two MeshBuilders: s for the solid list and g for the glow list, baked
        // together into one WeaponMesh at the end.
        MeshBuilder s = new MeshBuilder();
        MeshBuilder g = new MeshBuilder();
        // Y centre of the pommel gem. The glow gem is slightly larger than the solid one so it
        // surrounds it, and it is level 1, so detail 0 drops it.
        float lifted = -18.2f;
        s.addOctaGem(0.0f, lifted, 0.0f, 1.05f, 1.25f, 0.92f, CRIMSON_BRIGHT, CRIMSON_DEEP, 0);
        g.addOctaGem(0.0f, lifted, 0.0f, 1.12f, 1.32f, 0.98f, RUBY_GLOW, CRIMSON_BRIGHT, 1);
        // pommel cap, royal grip and twin gold grip rings
        s.addCappedFrustum(10, -17.1f, 1.22f, -15.8f, 0.78f, GOLD_RICH, GOLD_SPECULAR, true, true, 0);
        // The grip is left uncapped, since its ends meet the pommel cap and the collar.
        s.addCappedFrustum(10, -15.8f, 0.64f, -8.6f, 0.74f, ROYAL_NAVY, ROYAL_BLUE, false, false, 0);
        // Each ring is two frusta meeting at ry, swelling from radius 0.74 to 0.92 and back over
        // 0.38 units on each side, at level 1.
        for (float ry : new float[]{-13.4f, -10.8f}) {
            s.addCappedFrustum(10, ry - 0.38f, 0.74f, ry, 0.92f, GOLD_DEEP, GOLD_SPECULAR, false, false, 1);
            s.addCappedFrustum(10, ry, 0.92f, ry + 0.38f, 0.74f, GOLD_SPECULAR, GOLD_DEEP, false, false, 1);
        }
        // stepped gold collar under the guard
        s.addBeveledBlock(0.0f, -8.8f, -5.8f, 1.85f, 1.08f, 1.45f, 0.88f, GOLD_DEEP, GOLD_BRIGHT, GOLD_SPECULAR, 0);
        // The second step starts where the first ends, at y -5.8. It is wider there, 2.55 against
        // 1.45, so it stands out as a ledge.
        s.addBeveledBlock(0.0f, -5.8f, -4.4f, 2.55f, 0.86f, 2.25f, 0.7f, GOLD_RICH, GOLD_SPECULAR, GOLD_BRIGHT, 0);
        // swept gold guard wings with a smaller royal inner wing on each side
        float[] wx = {1.55f, 3.4f, 5.45f, 6.95f};
        float[] wyBot = {-8.55f, -8.25f, -7.25f, -5.45f};
        float[] wyTop = {-6.15f, -5.85f, -5.15f, -5.1f};
        float[] wz = {0.88f, 0.68f, 0.42f, 0.12f};
        // Each side is emitted separately. Side -1 mirrors X and reverses the winding inside
        // addSymmetricWing.
        for (int side : new int[]{-1, 1}) {
            s.addSymmetricWing(side, wx, wyBot, wyTop, wz, GOLD_SPECULAR, GOLD_RICH, GOLD_DEEP, 0);
            s.addSymmetricWing(side, new float[]{1.85f, 3.6f, 5.1f}, new float[]{-6.55f, -6.15f, -5.45f},
                    new float[]{-5.55f, -5.1f, -5.0f}, new float[]{0.56f, 0.38f, 0.1f}, ROYAL_LIGHT, ROYAL_BLUE,
                    ROYAL_NAVY, 1);
        }
        // guard gem
        s.addOctaGem(0.0f, -7.25f, 0.0f, 1.08f, 1.32f, 1.24f, CRIMSON_BRIGHT, CRIMSON_DEEP, 0);
        // The guard gem's glow stays at level 0, so it remains at detail 0, while the pommel glow
        // is level 1.
        g.addOctaGem(0.0f, -7.25f, 0.0f, 1.16f, 1.4f, 1.32f, RUBY_GLOW, CRIMSON_BRIGHT, 0);
        // gold blade root
        s.addHexBlade(new float[]{-4.6f, -2.0f, 0.6f, 1.8f}, new float[]{2.48f, 2.24f, 1.8f, 1.15f},
                new float[]{1.35f, 1.12f, 0.85f, 0.45f}, new float[]{0.76f, 0.68f, 0.56f, 0.25f},
                new float[]{0.86f, 0.76f, 0.62f, 0.28f}, GOLD_SPECULAR, GOLD_RICH, GOLD_BRIGHT, GOLD_DEEP, 0);
        // main blade: platinum edge, steel cheeks, gold spine
        float[] ys = {-4.4f, 1.5f, 8.5f, 14.8f, 18.2f, 20.2f, 21.6f};
        float[] ws = {2.32f, 2.22f, 2.08f, 1.92f, 1.42f, 0.72f, 0.03f};
        float[] fs = {1.05f, 0.98f, 0.9f, 0.8f, 0.56f, 0.26f, 0.01f};
        float[] tz = {0.56f, 0.52f, 0.47f, 0.41f, 0.3f, 0.16f, 0.015f};
        float[] sz = {0.68f, 0.62f, 0.56f, 0.48f, 0.34f, 0.18f, 0.015f};
        s.addHexBlade(ys, ws, fs, tz, sz, PLATINUM_EDGE, STEEL_BRIGHT, GOLD_SPECULAR, GOLD_RICH, 0);
        // Glow strips on both faces at z ±0.72 falling to ±0.22, close to the spine depth at the
        // same heights, and running short of the blade tip.
        g.addHairlineRidge(new float[]{-3.2f, 4.0f, 12.0f, 17.5f, 19.6f},
                new float[]{0.28f, 0.24f, 0.2f, 0.14f, 0.03f},
                new float[]{0.72f, 0.65f, 0.57f, 0.42f, 0.22f},
                SOLAR_GLOW, GOLD_BRIGHT, 0);
        return new WeaponMesh(s.bake(), g.bake());
    }

    /** 卡拉德波格 · 雙角銀焰魔鎗 — silver/violet twisted tri-blade with an amethyst pommel. */
    private static WeaponMesh buildCaladbolg() {
        // The grip, collar and crossguard come from helpers; the blade below is swept by hand,
        // ring by ring.
        MeshBuilder s = new MeshBuilder();
        MeshBuilder g = new MeshBuilder();
        float lifted = -19.2f;
        s.addOctaGem(0.0f, lifted, 0.0f, 0.98f, 1.38f, 0.98f, AMETHYST_GLOW, VIOLET_STEEL, 0);
        g.addOctaGem(0.0f, lifted, 0.0f, 1.06f, 1.46f, 1.06f, AMETHYST_GLOW, AMETHYST_GLOW, 1);
        s.addCappedFrustum(10, -17.9f, 1.05f, -16.8f, 0.68f, GOLD_RICH, GOLD_SPECULAR, true, true, 0);
        s.addCappedFrustum(10, -16.8f, 0.6f, -8.8f, 0.7f, OBSIDIAN, OBSIDIAN_HI, false, false, 0);
        // steel binding on the grip
        s.addCappedFrustum(10, -13.2f, 0.76f, -12.4f, 0.76f, STEEL_MID, STEEL_BRIGHT, false, false, 1);
        // guard collar
        s.addCappedFrustum(12, -9.0f, 1.12f, -7.6f, 1.98f, GOLD_DEEP, GOLD_SPECULAR, true, false, 0);
        // The two 12-sided frusta meet at y -7.6, where the collar is widest (1.98), and are
        // capped at their outer ends.
        s.addCappedFrustum(12, -7.6f, 1.98f, -6.2f, 1.42f, STEEL_DARK, STEEL_BRIGHT, false, true, 0);
        // upswept steel crossguard
        float[] hx = {1.3f, 2.75f, 3.85f, 4.35f, 3.95f};
        float[] hyBot = {-8.45f, -7.95f, -6.6f, -4.6f, -2.55f};
        float[] hyTop = {-6.55f, -5.85f, -4.65f, -3.15f, -2.35f};
        float[] hz = {0.72f, 0.56f, 0.4f, 0.24f, 0.08f};
        for (int side : new int[]{-1, 1}) {
            s.addSymmetricWing(side, hx, hyBot, hyTop, hz, PLATINUM_EDGE, STEEL_MID, STEEL_DARK, 0);
        }
        // twisted tri-blade: three strands of four ring stations each, tapering and twisting
        // toward the tip
        int steps = 28;
        int ringVerts = 12;
        float yMin = -6.6f;
        float yMax = 22.4f;
        // Radii at t = 0 for the outer, middle and inner ring vertices; taper scales all three.
        float baseChord = 2.18f;
        float coreChord = 1.32f;
        float tipChord = 0.82f;
        // The number of turns across the blade length. Rings rotate by t × 2π × 1.42, about 511
        // degrees from base to tip.
        float twist = 1.42f;
        // These hold the previous ring so each step can join it to the current one. They are
        // refilled by arraycopy at the end of every pass, including the first.
        float[] prevX = new float[ringVerts];
        float[] prevY = new float[ringVerts];
        float[] prevZ = new float[ringVerts];
        int[][] ringCols = new int[ringVerts][];
        // Colour by position within a strand: station 0 violet, 1 mid steel, 2 platinum, 3 bright
        // steel, repeated for the three strands.
        for (int k = 0; k < ringVerts; k++) {
            int sub = k & 3;
            ringCols[k] = switch (sub) {
                case 0 -> VIOLET_STEEL;
                case 1 -> STEEL_MID;
                case 2 -> PLATINUM_EDGE;
                default -> STEEL_BRIGHT;
            };
        }
        for (int i = 0; i <= steps; i++) {
            float t = i / (float) steps;
            float y = Mth.lerp(t, yMin, yMax);
            // The taper 1 - t^1.55 is 1 at the base and 0 at the tip. For example, t = 0.5 gives
            // about 0.66.
            float taper = 1.0f - (float) Math.pow(t, 1.55);
            // The Math.max floors stop the top ring from collapsing to a point, so the last band
            // keeps some area.
            float rOuter = Math.max(0.025f, baseChord * taper);
            float rMid = Math.max(0.02f, coreChord * taper);
            float rInner = Math.max(0.015f, tipChord * taper);
            float angle = t * PI2 * twist;
            float[] curX = new float[ringVerts];
            float[] curY = new float[ringVerts];
            float[] curZ = new float[ringVerts];
            for (int k = 0; k < ringVerts; k++) {
                // k >> 2 picks the strand (0 to 2) and k & 3 the station within it.
                int blade = k >> 2;
                int sub = k & 3;
                float sector = PI2 / 3f;
                // Stations sit at 0, 0.34, 0.5 and 0.66 of a 120-degree sector. The radius is
                // inner at station 0, middle at 1 and 3 and outer at 2, so each strand peaks
                // mid-sector. For example, vertex 6 is strand 1, station 2: angle + 120° + 60° at
                // rOuter.
                float localFrac = sub == 0 ? 0f : sub == 1 ? 0.34f : sub == 2 ? 0.5f : 0.66f;
                float r = sub == 0 ? rInner : (sub == 1 || sub == 3) ? rMid : rOuter;
                float ang = angle + blade * sector + localFrac * sector;
                curX[k] = Mth.cos(ang) * r;
                curY[k] = y;
                curZ[k] = Mth.sin(ang) * r;
            }
            // The first ring has nothing below it; bands start once a previous ring exists.
            if (i > 0) {
                for (int k = 0; k < ringVerts; k++) {
                    int kn = (k + 1) % ringVerts;
                    // The corner order prev kn, prev k, cur k, cur kn, with k running in the
                    // direction of increasing angle, sets the facing of quad4's computed normal
                    // for every band.
                    s.quad4(
                            prevX[kn], prevY[kn], prevZ[kn], ringCols[kn],
                            prevX[k], prevY[k], prevZ[k], ringCols[k],
                            curX[k], curY[k], curZ[k], ringCols[k],
                            curX[kn], curY[kn], curZ[kn], ringCols[kn],
                            0);
                }
                // thin glowing spiral veins between each strand's first two stations
                if (i < steps - 1) {
                    // Since i < steps - 1, the last band by the tip gets no veins. Strand 0's vein
                    // is level 0 and the other two are level 1, so detail 0 keeps one vein per
                    // band.
                    for (int b = 0; b < 3; b++) {
                        int v0 = b * 4;
                        int v1 = v0 + 1;
                        // Each vein runs from station 0 to 28% of the way toward station 1, pushed
                        // outward by 4-5% so it sits just off the surface. It shades from amethyst
                        // on the lower ring to solar on the upper one.
                        float g0x = Mth.lerp(0.28f, prevX[v0], prevX[v1]) * 1.04f;
                        float g0z = Mth.lerp(0.28f, prevZ[v0], prevZ[v1]) * 1.04f;
                        float g1x = Mth.lerp(0.28f, curX[v0], curX[v1]) * 1.04f;
                        float g1z = Mth.lerp(0.28f, curZ[v0], curZ[v1]) * 1.04f;
                        g.quad4(
                                prevX[v0] * 1.05f, prevY[v0], prevZ[v0] * 1.05f, AMETHYST_GLOW,
                                g0x, prevY[v0], g0z, AMETHYST_GLOW,
                                g1x, curY[v0], g1z, SOLAR_GLOW,
                                curX[v0] * 1.05f, curY[v0], curZ[v0] * 1.05f, SOLAR_GLOW,
                                b == 0 ? 0 : 1);
                    }
                }
            }
            // The current ring becomes the previous ring for the next step.
            System.arraycopy(curX, 0, prevX, 0, ringVerts);
            System.arraycopy(curY, 0, prevY, 0, ringVerts);
            System.arraycopy(curZ, 0, prevZ, 0, ringVerts);
        }
        return new WeaponMesh(s.bake(), g.bake());
    }

    /** 哈尔佩 · 絶黑聖鎗 — obsidian/silver/gold sickle blade with a red glowing edge. */
    private static WeaponMesh buildHarpe() {
        MeshBuilder s = new MeshBuilder();
        MeshBuilder g = new MeshBuilder();
        // The pommel widens from 0.28 to 1.18 downward, capped at both ends; the grip has no gem.
        s.addCappedFrustum(10, -17.8f, 0.28f, -16.4f, 1.18f, GOLD_SPECULAR, GOLD_RICH, true, true, 0);
        s.addCappedFrustum(10, -16.4f, 0.64f, -8.2f, 0.72f, OBSIDIAN, OBSIDIAN_HI, false, false, 0);
        s.addCappedFrustum(10, -13.0f, 0.84f, -12.3f, 0.84f, GOLD_RICH, GOLD_SPECULAR, false, false, 1);
        s.addCappedFrustum(10, -8.4f, 1.12f, -7.2f, 1.56f, GOLD_DEEP, GOLD_SPECULAR, true, false, 0);
        s.addCappedFrustum(10, -7.2f, 1.56f, -6.4f, 1.15f, GOLD_SPECULAR, GOLD_RICH, false, true, 0);
        // Sickle blade as a swept surface: a straight lower spine bending into an elliptical hook.
        // Each station holds the spine point, a mid-sheet point and the cutting edge along the
        // inward direction of the curve.
        int segs = 24;
        float xStart = -0.78f;
        // Per station: the spine point b, the mid-sheet point m at 36% of the width toward the
        // edge, the cutting-edge point i at full width, and the half-thickness bz.
        float[] bx = new float[segs + 1];
        float[] by = new float[segs + 1];
        float[] mx = new float[segs + 1];
        float[] my = new float[segs + 1];
        float[] ix = new float[segs + 1];
        float[] iy = new float[segs + 1];
        float[] bz = new float[segs + 1];
        for (int i = 0; i <= segs; i++) {
            float t = i / (float) segs;
            float spineX;
            float spineY;
            float nx;
            float ny;
            // Over the first 48% of t the spine rises from y -6.6 to 9.2 and bows to x -1.33 (that
            // is, -0.78 - 0.55) at its top. The inward direction stays fixed at +X.
            if (t <= 0.48f) {
                float u = t / 0.48f;
                spineX = xStart - 0.55f * Mth.sin(u * (float) (Math.PI * 0.5));
                spineY = Mth.lerp(u, -6.6f, 9.2f);
                nx = 1f;
                ny = 0f;
            } else {
                // The rest follows an ellipse centred at (2.65, 9.2), with the angle running from
                // π down to -0.30 rad. At u = 0 this gives x = 2.65 - 3.98 = -1.33 and y = 9.2,
                // the straight part's end point.
                float u = (t - 0.48f) / 0.52f;
                float ang = Mth.lerp(u, (float) Math.PI, -0.30f);
                float cx = 2.65f;
                float cy = 9.2f;
                float rx = 3.98f + 0.55f * Mth.sin(u * (float) Math.PI);
                float ry = 11.2f;
                spineX = cx + Mth.cos(ang) * rx;
                spineY = cy + Mth.sin(ang) * ry;
                // (-cos·ry, -sin·rx) is the ellipse's inward normal direction up to scale,
                // treating rx as fixed at this station. It is normalised with a 0.001 floor on the
                // length.
                float inX = -Mth.cos(ang) * ry;
                float inY = -Mth.sin(ang) * rx;
                float inLen = Mth.sqrt(inX * inX + inY * inY);
                nx = inX / Math.max(0.001f, inLen);
                ny = inY / Math.max(0.001f, inLen);
                // Over the first 15% of the hook the direction blends from +X toward the ellipse
                // normal, easing how fast the edge direction turns after the join.
                if (u < 0.15f) {
                    float blend = u / 0.15f;
                    nx = Mth.lerp(blend, 1f, nx);
                    ny = Mth.lerp(blend, 0f, ny);
                    float bl = Mth.sqrt(nx * nx + ny * ny);
                    nx /= bl;
                    ny /= bl;
                }
            }
            // The taper 1 - t^2.75 stays near full through most of the blade and reaches zero at t
            // = 1. For example, t = 0.5 gives about 0.85.
            float tipTaper = 1.0f - (float) Math.pow(t, 2.75);
            // The width starts at 2.25 and bulges by up to 0.95 near t = 0.56 before the taper
            // takes over.
            float width = (2.25f + 0.95f * Mth.sin(t * (float) Math.PI * 0.9f)) * tipTaper;
            float spineW = width * 0.36f;
            bx[i] = spineX;
            by[i] = spineY;
            mx[i] = spineX + nx * spineW;
            my[i] = spineY + ny * spineW;
            ix[i] = spineX + nx * width;
            iy[i] = spineY + ny * width;
            // Half-thickness thins linearly from 0.52 at the root to 0.06 at the tip.
            bz[i] = Mth.lerp(t, 0.52f, 0.06f);
        }
        // cap closing the blade root
        s.quad4(bx[0], by[0], -bz[0] * 0.60f, GOLD_DEEP,
                mx[0], my[0], -bz[0], OBSIDIAN,
                mx[0], my[0], bz[0], OBSIDIAN,
                bx[0], by[0], bz[0] * 0.60f, GOLD_DEEP,
                0);
        // Each segment emits five solid quads and two glow quads, plus a tooth pair on some hook
        // segments. The sheet is thickest at the mid points (bz), 62% of that at the spine strip,
        // and zero at the cutting edge.
        for (int i = 0; i < segs; i++) {
            float z0 = bz[i];
            float z1 = bz[i + 1];
            float sz0 = z0 * 0.62f;
            float sz1 = z1 * 0.62f;
            // gold back strip along the spine
            s.quad4(bx[i], by[i], -sz0, GOLD_RICH,
                    bx[i], by[i], sz0, GOLD_SPECULAR,
                    bx[i + 1], by[i + 1], sz1, GOLD_SPECULAR,
                    bx[i + 1], by[i + 1], -sz1, GOLD_RICH,
                    0);
            // spine-side sheet, front and back
            s.quad4(bx[i], by[i], sz0, GOLD_BRIGHT,
                    mx[i], my[i], z0, OBSIDIAN_HI,
                    mx[i + 1], my[i + 1], z1, OBSIDIAN_HI,
                    bx[i + 1], by[i + 1], sz1, GOLD_BRIGHT,
                    0);
            // The back sheet lists its corners in reversed order relative to the front, so its
            // computed normal faces -Z.
            s.quad4(mx[i], my[i], -z0, OBSIDIAN_HI,
                    bx[i], by[i], -sz0, GOLD_BRIGHT,
                    bx[i + 1], by[i + 1], -sz1, GOLD_BRIGHT,
                    mx[i + 1], my[i + 1], -z1, OBSIDIAN_HI,
                    0);
            // silver bevel to the cutting edge, front and back
            s.quad4(mx[i], my[i], z0, STEEL_MID,
                    ix[i], iy[i], 0f, PLATINUM_EDGE,
                    ix[i + 1], iy[i + 1], 0f, PLATINUM_EDGE,
                    mx[i + 1], my[i + 1], z1, STEEL_MID,
                    0);
            s.quad4(ix[i], iy[i], 0f, PLATINUM_EDGE,
                    mx[i], my[i], -z0, STEEL_MID,
                    mx[i + 1], my[i + 1], -z1, STEEL_MID,
                    ix[i + 1], iy[i + 1], 0f, PLATINUM_EDGE,
                    0);
            // hot red glow along the outer part of the bevel
            float ex0 = Mth.lerp(0.84f, mx[i], ix[i]);
            float ey0 = Mth.lerp(0.84f, my[i], iy[i]);
            float ex1 = Mth.lerp(0.84f, mx[i + 1], ix[i + 1]);
            float ey1 = Mth.lerp(0.84f, my[i + 1], iy[i + 1]);
            g.quad4(ex0, ey0, z0 * 0.20f, CRIMSON_BRIGHT,
                    ix[i], iy[i], 0f, RUBY_GLOW,
                    ix[i + 1], iy[i + 1], 0f, RUBY_GLOW,
                    ex1, ey1, z1 * 0.20f, CRIMSON_BRIGHT,
                    0);
            g.quad4(ix[i], iy[i], 0f, RUBY_GLOW,
                    ex0, ey0, -z0 * 0.20f, CRIMSON_BRIGHT,
                    ex1, ey1, -z1 * 0.20f, CRIMSON_BRIGHT,
                    ix[i + 1], iy[i + 1], 0f, RUBY_GLOW,
                    0);
            // small teeth on every other segment of the hook's edge
            if (i < 11 || i > 19 || i % 2 != 1) {
                continue;
            }
            float dx = ix[i + 1] - ix[i];
            float dy = iy[i + 1] - iy[i];
            float dLen = Mth.sqrt(dx * dx + dy * dy);
            // Segments 0.05 long or shorter are skipped, which keeps the division below away from
            // tiny lengths.
            if (dLen <= 0.05f) {
                continue;
            }
            // (dy, -dx) / len is the edge direction turned 90 degrees clockwise in XY. The tooth
            // tip goes 0.85 along it from the segment midpoint and back 15% of the segment.
            float tx = dy / dLen;
            float ty = -dx / dLen;
            float midX = (ix[i] + ix[i + 1]) * 0.5f + tx * 0.85f - dx * 0.15f;
            float midY = (iy[i] + iy[i + 1]) * 0.5f + ty * 0.85f - dy * 0.15f;
            float rootZ = z0 * 0.22f;
            // The repeated tip corner makes each quad a triangle. Both tooth faces are level 1, so
            // detail 0 omits them.
            s.quad4(ix[i], iy[i], rootZ, STEEL_BRIGHT,
                    midX, midY, 0f, PLATINUM_EDGE,
                    midX, midY, 0f, PLATINUM_EDGE,
                    ix[i + 1], iy[i + 1], rootZ, STEEL_BRIGHT,
                    1);
            s.quad4(ix[i + 1], iy[i + 1], -rootZ, STEEL_BRIGHT,
                    midX, midY, 0f, PLATINUM_EDGE,
                    midX, midY, 0f, PLATINUM_EDGE,
                    ix[i], iy[i], -rootZ, STEEL_BRIGHT,
                    1);
        }
        // gold spur jutting from the spine near the start of the hook
        float sx0 = bx[11], sy0 = by[11];
        float sx1 = bx[14], sy1 = by[14];
        // The spur is a triangle between spine stations 11 and 14, pointing 2.35 left and 1.45 up
        // from station 13, with one triangle for each face.
        float spx = bx[13] - 2.35f, spy = by[13] + 1.45f;
        s.quad4(sx0, sy0, 0.24f, GOLD_RICH,
                spx, spy, 0f, GOLD_SPECULAR,
                spx, spy, 0f, GOLD_SPECULAR,
                sx1, sy1, 0.24f, GOLD_BRIGHT,
                0);
        s.quad4(sx1, sy1, -0.24f, GOLD_BRIGHT,
                spx, spy, 0f, GOLD_SPECULAR,
                spx, spy, 0f, GOLD_SPECULAR,
                sx0, sy0, -0.24f, GOLD_RICH,
                0);
        return new WeaponMesh(s.bake(), g.bake());
    }

    /**
     * 格拉姆 · 闇影裡鎗 — royal/gold sword with stepped collars, layered guard wings, a blue guard
     * gem and a gold inlay along the blade.
     */
    private static WeaponMesh buildGram() {
        MeshBuilder s = new MeshBuilder();
        MeshBuilder g = new MeshBuilder();
        float lifted = -18.6f;
        s.addOctaGem(0.0f, lifted, 0.0f, 1.15f, 1.38f, 0.96f, ROYAL_LIGHT, ROYAL_NAVY, 0);
        g.addOctaGem(0.0f, lifted, 0.0f, 1.24f, 1.46f, 1.04f, AZURE_GLOW, ROYAL_LIGHT, 1);
        s.addCappedFrustum(10, -17.4f, 1.25f, -16.0f, 0.8f, GOLD_RICH, GOLD_SPECULAR, true, true, 0);
        s.addCappedFrustum(10, -16.0f, 0.66f, -8.6f, 0.78f, ROYAL_NAVY, ROYAL_BLUE, false, false, 0);
        // Grip ring capped at both ends, at level 1.
        s.addCappedFrustum(10, -12.6f, 0.9f, -11.9f, 0.9f, GOLD_RICH, GOLD_SPECULAR, true, true, 1);
        // stepped collars under the guard
        s.addBeveledBlock(0.0f, -8.8f, -5.6f, 2.05f, 1.14f, 1.7f, 0.94f, ROYAL_NAVY, ROYAL_BLUE, ROYAL_LIGHT, 0);
        // The gold block (-7.8 to -6.2) lies inside the navy block's Y range (-8.8 to -5.6) and is
        // wider and deeper, so it shows as a gold band around it.
        s.addBeveledBlock(0.0f, -7.8f, -6.2f, 2.25f, 1.22f, 2.0f, 1.05f, GOLD_DEEP, GOLD_BRIGHT, GOLD_SPECULAR, 0);
        // gold guard wings
        float[] gx = {1.8f, 3.85f, 5.95f, 7.35f};
        float[] gyBot = {-8.45f, -8.35f, -7.5f, -4.55f};
        float[] gyTop = {-5.75f, -5.45f, -4.45f, -4.25f};
        float[] gz = {0.96f, 0.74f, 0.44f, 0.14f};
        for (int side : new int[]{-1, 1}) {
            s.addSymmetricWing(side, gx, gyBot, gyTop, gz, GOLD_SPECULAR, GOLD_RICH, GOLD_DEEP, 0);
            // royal inner wings
            s.addSymmetricWing(side, new float[]{1.75f, 3.6f, 5.45f}, new float[]{-7.85f, -7.65f, -6.85f},
                    new float[]{-6.35f, -6.10f, -5.60f}, new float[]{1.06f, 0.84f, 0.36f}, ROYAL_LIGHT, ROYAL_BLUE, ROYAL_NAVY, 0);
        }
        // blue guard gem
        s.addOctaGem(0.0f, -7.0f, 0.0f, 1.15f, 1.48f, 1.38f, AZURE_GLOW, ROYAL_BLUE, 0);
        // The glow gem is a little larger than the solid gem on every axis so it surrounds it.
        g.addOctaGem(0.0f, -7.0f, 0.0f, 1.24f, 1.56f, 1.46f, AZURE_GLOW, PLATINUM_EDGE, 0);
        // main blade: platinum edge, steel cheeks, royal spine
        float[] ys = {-5.2f, -1.5f, 2.0f, 10.0f, 16.2f, 19.6f, 22.4f};
        float[] ws = {2.78f, 2.52f, 2.66f, 2.42f, 2.12f, 1.24f, 0.03f};
        float[] fs = {1.12f, 1.00f, 1.04f, 0.92f, 0.78f, 0.44f, 0.01f};
        float[] tz = {0.64f, 0.58f, 0.58f, 0.52f, 0.44f, 0.26f, 0.015f};
        float[] sz = {0.72f, 0.66f, 0.66f, 0.58f, 0.48f, 0.28f, 0.015f};
        s.addHexBlade(ys, ws, fs, tz, sz, PLATINUM_EDGE, STEEL_BRIGHT, ROYAL_LIGHT, ROYAL_BLUE, 0);
        // narrow gold inlay raised along the blade's centre
        s.addHexBlade(new float[]{-4.4f, 3.0f, 13.0f, 18.2f, 20.0f},
                new float[]{0.56f, 0.48f, 0.38f, 0.22f, 0.02f},
                new float[]{0.26f, 0.22f, 0.18f, 0.10f, 0.01f},
                new float[]{0.74f, 0.66f, 0.56f, 0.38f, 0.22f},
                new float[]{0.80f, 0.72f, 0.60f, 0.42f, 0.23f},
                GOLD_SPECULAR, GOLD_BRIGHT, GOLD_SPECULAR, GOLD_RICH, 1);
        // Glow strips at z ±0.83 falling to ±0.25, ending at 20.2, short of the blade tip at 22.4.
        g.addHairlineRidge(new float[]{-3.8f, 4.5f, 13.5f, 18.6f, 20.2f},
                new float[]{0.24f, 0.20f, 0.16f, 0.10f, 0.03f},
                new float[]{0.83f, 0.75f, 0.63f, 0.45f, 0.25f},
                AZURE_GLOW, SOLAR_GLOW, 0);
        return new WeaponMesh(s.bake(), g.bake());
    }

    /**
     * 輪 — double-ended gold vajra: a central grip with end collars, a thin spike at each end and
     * four curved prongs around each spike, with a glowing band at the centre.
     */
    private static WeaponMesh buildVajra() {
        // Nearly symmetric about y = 0, except that the lower end is shorter: its spike reaches
        // -18.6 against 22.0, and its prongs use 0.82 of the length and 0.86 of the radius.
        MeshBuilder s = new MeshBuilder();
        MeshBuilder g = new MeshBuilder();

        // central grip with a bronze/gold band
        s.addCappedFrustum(12, -4.6f, 0.92f, -2.2f, 1.38f, GOLD_DEEP, GOLD_BRIGHT, true, false, 0);
        s.addCappedFrustum(12, -2.2f, 1.38f, 2.2f, 1.38f, GOLD_BRIGHT, GOLD_SPECULAR, false, false, 0);
        s.addCappedFrustum(12, 2.2f, 1.38f, 4.6f, 0.92f, GOLD_BRIGHT, GOLD_DEEP, false, true, 0);
        // The band stands proud of the grip at radius 1.50 and is capped so its ends show.
        s.addCappedFrustum(12, -1.1f, 1.50f, 1.1f, 1.50f, BRONZE_DARK, GOLD_SPECULAR, true, true, 0);

        // flared collars at both ends of the grip
        s.addCappedFrustum(12, 4.4f, 0.98f, 6.2f, 2.08f, GOLD_DEEP, GOLD_SPECULAR, true, false, 0);
        s.addCappedFrustum(12, 6.2f, 2.08f, 7.2f, 1.48f, GOLD_SPECULAR, GOLD_RICH, false, true, 0);
        s.addCappedFrustum(12, -7.2f, 1.48f, -6.2f, 2.08f, GOLD_RICH, GOLD_SPECULAR, true, false, 0);
        s.addCappedFrustum(12, -6.2f, 2.08f, -4.4f, 0.98f, GOLD_SPECULAR, GOLD_DEEP, false, true, 0);

        // central spikes, the lower one shorter
        s.addCappedFrustum(8, 5.2f, 0.74f, 16.5f, 0.44f, GOLD_BRIGHT, PLATINUM_EDGE, false, false, 0);
        // The upper spike tapers to a 0.03 tip at 22.0. The lower spike lists Y from low to high
        // like the upper one, so the computed normals of both point away from the axis.
        s.addCappedFrustum(8, 16.5f, 0.44f, 22.0f, 0.03f, PLATINUM_EDGE, PLATINUM_EDGE, false, false, 0);
        s.addCappedFrustum(8, -18.6f, 0.03f, -13.5f, 0.44f, PLATINUM_EDGE, PLATINUM_EDGE, false, false, 0);
        s.addCappedFrustum(8, -13.5f, 0.44f, -5.2f, 0.74f, PLATINUM_EDGE, GOLD_BRIGHT, false, false, 0);
        // glow sheaths around the spikes
        g.addCappedFrustum(6, 7.5f, 0.80f, 22.2f, 0.05f, AZURE_GLOW, PLATINUM_EDGE, false, false, 0);
        g.addCappedFrustum(6, -18.8f, 0.05f, -7.5f, 0.80f, PLATINUM_EDGE, AZURE_GLOW, false, false, 1);

        // Four curved prongs per end, each a four-sided tube bowing outward and closing toward the
        // tip. The lower end is shorter and narrower.
        int segs = 10;
        // The outer loop builds four prongs for each end; endSign flips Y and picks the shorter,
        // narrower scales for the lower end.
        for (int endSign : new int[]{1, -1}) {
            float lenScale = endSign > 0 ? 1.0f : 0.82f;
            float radScale = endSign > 0 ? 1.0f : 0.86f;
            for (int p = 0; p < 4; p++) {
                // Prongs sit at 0, 90, 180 and 270 degrees; (tx, tz) is the sideways direction
                // perpendicular to each prong's radial direction in XZ.
                float ang = p * (PI2 * 0.25f);
                float ca = Mth.cos(ang);
                float sa = Mth.sin(ang);
                float tx = -sa;
                float tz = ca;
                float prevY = 0f;
                float prevR = 0f;
                float prevW = 0f;
                float prevD = 0f;
                for (int i = 0; i <= segs; i++) {
                    float t = i / (float) segs;
                    // Upper prongs run from y 6.4 to 21.3; lower ones run from about -5.25 to
                    // -17.47 after the 0.82 scale.
                    float y = endSign * Mth.lerp(t, 6.4f, 21.3f) * lenScale;
                    float bell = Mth.sin(t * (float) Math.PI);
                    // The radius starts at 1.65, bulges through bell^0.78 and ends at 0.16. For
                    // example, t = 0.5 gives 0.825 + 1.95 + 0.08 = 2.855.
                    float r = (1.65f * (1.0f - t) + 1.95f * (float) Math.pow(bell, 0.78) + 0.16f * t) * radScale;
                    // The half-width shrinks by 78% of t² so the tube narrows toward its tip. d,
                    // the radial half-depth, is 1.25 × w.
                    float w = (0.34f + 0.16f * bell) * (1.0f - 0.78f * t * t);
                    float d = w * 1.25f;
                    if (i > 0) {
                        // Four corners per ring: outer (r + d), one side (+w along the tangent),
                        // inner (r - d, floored at 0.1 before and 0.08 after) and the other side.
                        float[] aX = {ca * (prevR + prevD), ca * prevR + tx * prevW,
                                ca * Math.max(0.1f, prevR - prevD), ca * prevR - tx * prevW};
                        float[] aZ = {sa * (prevR + prevD), sa * prevR + tz * prevW,
                                sa * Math.max(0.1f, prevR - prevD), sa * prevR - tz * prevW};
                        float[] bX = {ca * (r + d), ca * r + tx * w, ca * Math.max(0.08f, r - d), ca * r - tx * w};
                        float[] bZ = {sa * (r + d), sa * r + tz * w, sa * Math.max(0.08f, r - d), sa * r - tz * w};
                        // bright outer face, mid sides, dark inner face
                        int[][] cols = {GOLD_SPECULAR, GOLD_RICH, BRONZE_DARK, GOLD_RICH};
                        for (int f = 0; f < 4; f++) {
                            int fn = (f + 1) & 3;
                            if (endSign > 0) {
                                s.quad4(aX[fn], prevY, aZ[fn], cols[fn], aX[f], prevY, aZ[f], cols[f],
                                        bX[f], y, bZ[f], cols[f], bX[fn], y, bZ[fn], cols[fn], 0);
                            } else {
                                // mirrored along Y, so the winding is reversed to keep faces outward
                                s.quad4(aX[f], prevY, aZ[f], cols[f], aX[fn], prevY, aZ[fn], cols[fn],
                                        bX[fn], y, bZ[fn], cols[fn], bX[f], y, bZ[f], cols[f], 0);
                            }
                        }
                    }
                    // At i = 0 only these values are recorded; the first tube segment is emitted
                    // at i = 1.
                    prevY = y;
                    prevR = r;
                    prevW = w;
                    prevD = d;
                }
            }
        }

        // glowing band around the centre of the grip
        g.addCappedFrustum(12, -0.55f, 1.56f, 0.55f, 1.56f, AZURE_GLOW, SOLAR_GLOW, false, false, 0);
        return new WeaponMesh(s.bake(), g.bake());
    }

    /**
     * 赫拉戈枪 — crimson-shafted lance with gold rings, a crimson/gold forked guard at the head and
     * a long leaf-shaped spearhead.
     */
    private static WeaponMesh buildMythicLance() {
        // Layout runs from the butt spike through the crimson shaft and rings to the head collar,
        // guard wings and spearhead.
        MeshBuilder s = new MeshBuilder();
        MeshBuilder g = new MeshBuilder();
        // The butt spike widens from 0.04 at y -23.6 to 0.88 at -20.2, so the lance spans -23.6 to
        // its tip at 23.6.
        s.addCappedFrustum(8, -23.6f, 0.04f, -20.2f, 0.88f, GOLD_SPECULAR, GOLD_RICH, false, true, 0);
        s.addCappedFrustum(8, -20.2f, 0.88f, -19.0f, 0.66f, GOLD_DEEP, GOLD_RICH, false, false, 0);
        // One uncapped crimson shaft runs from -19.2 to 6.4, overlapping the butt collar and the
        // head collar.
        s.addCappedFrustum(10, -19.2f, 0.58f, 6.4f, 0.66f, CRIMSON_DEEP, CRIMSON_MID, false, false, 0);
        // Three gold rings, each two frusta swelling from 0.64 to 0.94 at ry, at level 1.
        for (float ry : new float[]{-13.8f, -6.4f, 1.0f}) {
            s.addCappedFrustum(10, ry - 0.45f, 0.64f, ry, 0.94f, GOLD_DEEP, GOLD_SPECULAR, false, false, 1);
            s.addCappedFrustum(10, ry, 0.94f, ry + 0.45f, 0.64f, GOLD_SPECULAR, GOLD_DEEP, false, false, 1);
        }
        // The head collar is widest (1.48) at y 7.6 and capped at both outer ends.
        s.addCappedFrustum(10, 5.6f, 0.95f, 7.6f, 1.48f, GOLD_DEEP, GOLD_SPECULAR, true, false, 0);
        s.addCappedFrustum(10, 7.6f, 1.48f, 8.8f, 1.18f, GOLD_SPECULAR, GOLD_RICH, false, true, 0);
        // forked guard at the base of the head: upswept crimson wings and downswept gold wings
        float[] lx = {1.05f, 2.55f, 4.15f, 5.25f};
        float[] lyBot = {6.6f, 7.8f, 9.85f, 13.05f};
        float[] lyTop = {9.2f, 10.65f, 12.15f, 13.35f};
        float[] lz = {0.62f, 0.46f, 0.28f, 0.08f};
        for (int side : new int[]{-1, 1}) {
            s.addSymmetricWing(side, lx, lyBot, lyTop, lz, GOLD_SPECULAR, CRIMSON_BRIGHT, CRIMSON_DEEP, 0);
            // Downswept gold wings whose heights fall with x, at level 1.
            s.addSymmetricWing(side, new float[]{0.95f, 2.25f, 3.25f}, new float[]{5.95f, 4.85f, 3.85f},
                    new float[]{7.35f, 6.35f, 4.15f}, new float[]{0.44f, 0.28f, 0.08f},
                    GOLD_BRIGHT, GOLD_RICH, GOLD_DEEP, 1);
        }
        // leaf-shaped spearhead: short shoulder, widest in the lower third, clean point
        float[] ys = {7.8f, 10.2f, 13.2f, 16.8f, 20.4f, 23.6f};
        float[] ws = {1.15f, 1.96f, 2.12f, 1.56f, 0.82f, 0.025f};
        float[] fs = {0.58f, 0.88f, 0.90f, 0.66f, 0.34f, 0.01f};
        float[] tz = {0.68f, 0.72f, 0.64f, 0.48f, 0.28f, 0.015f};
        float[] sz = {0.82f, 0.88f, 0.78f, 0.58f, 0.34f, 0.015f};
        s.addHexBlade(ys, ws, fs, tz, sz, PLATINUM_EDGE, CRIMSON_BRIGHT, GOLD_SPECULAR, GOLD_RICH, 0);
        // Glow strips on both faces from 8.6 to 22.8, shading from ruby to solar.
        g.addHairlineRidge(new float[]{8.6f, 13.0f, 18.2f, 22.8f}, new float[]{0.24f, 0.22f, 0.14f, 0.03f},
                new float[]{0.86f, 0.82f, 0.54f, 0.10f}, RUBY_GLOW, SOLAR_GLOW, 0);
        return new WeaponMesh(s.bake(), g.bake());
    }

    /**
     * Pairs a mesh's solid and glow quad lists; both are drawn under the same pose and scale.
     */
    private record WeaponMesh(QuadList solid, QuadList glow) {
    }

    /**
     * Baked, array-backed quads. Per-vertex arrays hold 4 × quadCount entries and per-quad arrays
     * hold quadCount. After baking they are only read, by every render call.
     */
    private record QuadList(int quadCount, float[] px, float[] py, float[] pz,
                            float[] nx, float[] ny, float[] nz,
                            int[] r, int[] g, int[] b,
                            float[] yMin, float[] yMax, byte[] lod) {
    }

    /** Build-time quad buffer: 4 verts + face normal, y range and LOD level per quad. */
    private static final class MeshBuilder {
        /**
         * Per-vertex lists grow by four and per-quad lists by one with each quad4, so index 4q to
         * 4q+3 and index q always line up. The boxed lists exist only until bake copies them out.
         */
        private final List<Float> px = new ArrayList<>(1024);
        private final List<Float> py = new ArrayList<>(1024);
        private final List<Float> pz = new ArrayList<>(1024);
        private final List<Float> nx = new ArrayList<>(256);
        private final List<Float> ny = new ArrayList<>(256);
        private final List<Float> nz = new ArrayList<>(256);
        private final List<Integer> r = new ArrayList<>(1024);
        private final List<Integer> g = new ArrayList<>(1024);
        private final List<Integer> b = new ArrayList<>(1024);
        private final List<Float> yMin = new ArrayList<>(256);
        private final List<Float> yMax = new ArrayList<>(256);
        private final List<Byte> lod = new ArrayList<>(256);

        /**
         * Corners must be given in order around the quad. The normal is (v1 - v0) × (v2 - v0), so
         * corners listed counter-clockwise as seen from one side make the normal face that side.
         */
        void quad4(float x0, float y0, float z0, int[] c0,
                   float x1, float y1, float z1, int[] c1,
                   float x2, float y2, float z2, int[] c2,
                   float x3, float y3, float z3, int[] c3, int lodLevel) {
            // face normal from the first triangle; degenerate quads fall back to the 2nd triangle;
            // fully degenerate → +Y up
            float ux = x1 - x0;
            float uy = y1 - y0;
            float uz = z1 - z0;
            float vx = x2 - x0;
            float vy = y2 - y0;
            float vz = z2 - z0;
            float fnx = uy * vz - uz * vy;
            float fny = uz * vx - ux * vz;
            float fnz = ux * vy - uy * vx;
            float len = Mth.sqrt(fnx * fnx + fny * fny + fnz * fnz);
            // When the first triangle has no area, for example when v1 equals v0, the normal falls
            // back to (v2 - v0) × (v3 - v0).
            if (len < 1.0e-5f) {
                ux = x2 - x0;
                uy = y2 - y0;
                uz = z2 - z0;
                vx = x3 - x0;
                vy = y3 - y0;
                vz = z3 - z0;
                fnx = uy * vz - uz * vy;
                fny = uz * vx - ux * vz;
                fnz = ux * vy - uy * vx;
                len = Mth.sqrt(fnx * fnx + fny * fny + fnz * fnz);
            }
            if (len > 1.0e-5f) {
                fnx /= len;
                fny /= len;
                fnz /= len;
            } else {
                // A quad with no area under either triangle gets a +Y normal.
                fnx = 0f;
                fny = 1f;
                fnz = 0f;
            }
            nx.add(fnx);
            ny.add(fny);
            nz.add(fnz);
            // yMin and yMax are stored per quad so emitQuadList can drop or keep whole quads
            // against clipY without reading their corners.
            yMin.add(Math.min(Math.min(y0, y1), Math.min(y2, y3)));
            yMax.add(Math.max(Math.max(y0, y1), Math.max(y2, y3)));
            // Only levels 0 and 1 are passed in this class, well within byte range.
            lod.add((byte) lodLevel);
            pushV(x0, y0, z0, c0);
            pushV(x1, y1, z1, c1);
            pushV(x2, y2, z2, c2);
            pushV(x3, y3, z3, c3);
        }

        /**
         * Appends one corner's position and colour; quad4 calls it four times per quad, in corner
         * order.
         */
        private void pushV(float x, float y, float z, int[] c) {
            px.add(x);
            py.add(y);
            pz.add(z);
            r.add(c[0]);
            g.add(c[1]);
            b.add(c[2]);
        }

        /** N-gon frustum (r0@y0 → r1@y1) around the Y axis with optional end caps. */
        void addCappedFrustum(int segs, float y0, float r0, float y1, float r1,
                              int[] colBot, int[] colTop, boolean capBot, boolean capTop, int lodLevel) {
            // Segment i spans angles i·2π/segs to (i+1)·2π/segs. For example, segs = 10 gives 36
            // degrees per side.
            for (int i = 0; i < segs; i++) {
                float a0 = i * PI2 / segs;
                float a1 = (i + 1) * PI2 / segs;
                float c0 = Mth.cos(a0);
                float s0 = Mth.sin(a0);
                float c1 = Mth.cos(a1);
                float s1 = Mth.sin(a1);
                // Listing angle a1 before a0 makes the computed normal point away from the axis
                // when y0 < y1; a call with y0 > y1 would flip it.
                quad4(c1 * r0, y0, s1 * r0, colBot,
                        c0 * r0, y0, s0 * r0, colBot,
                        c0 * r1, y1, s0 * r1, colTop,
                        c1 * r1, y1, s1 * r1, colTop,
                        lodLevel);
                // Caps fan to the axis point as quads whose first and last corners coincide at the
                // centre. A radius of 0.04 or less gets no cap.
                if (capBot && r0 > 0.04f) {
                    quad4(0f, y0, 0f, colBot, c0 * r0, y0, s0 * r0, colBot,
                            c1 * r0, y0, s1 * r0, colBot, 0f, y0, 0f, colBot, lodLevel);
                }
                if (capTop && r1 > 0.04f) {
                    quad4(0f, y1, 0f, colTop, c1 * r1, y1, s1 * r1, colTop,
                            c0 * r1, y1, s0 * r1, colTop, 0f, y1, 0f, colTop, lodLevel);
                }
            }
        }

        /** 8-gon truncated block from y0 to y1, with capped ends. */
        void addBeveledBlock(float cx, float y0, float y1, float w0, float z0, float w1, float z1,
                             int[] botCol, int[] midCol, int[] topCol, int lodLevel) {
            // Octagon outline with corners at ±w and ±0.72w, and with the ends at 0.55 of the
            // depth, a box with bevelled corners. For example, w0 = 2 and z0 = 1 put corner 0 at
            // (2, 0.55) and corner 1 at (1.44, 1).
            float[] rx0 = {w0, w0 * 0.72f, -w0 * 0.72f, -w0, -w0, -w0 * 0.72f, w0 * 0.72f, w0};
            float[] rz0 = {z0 * 0.55f, z0, z0, z0 * 0.55f, -z0 * 0.55f, -z0, -z0, -z0 * 0.55f};
            float[] rx1 = {w1, w1 * 0.72f, -w1 * 0.72f, -w1, -w1, -w1 * 0.72f, w1 * 0.72f, w1};
            float[] rz1 = {z1 * 0.55f, z1, z1, z1 * 0.55f, -z1 * 0.55f, -z1, -z1, -z1 * 0.55f};
            for (int i = 0; i < 8; i++) {
                int j = (i + 1) & 7;
                quad4(cx + rx0[i], y0, rz0[i], botCol, cx + rx0[j], y0, rz0[j], botCol,
                        cx + rx1[j], y1, rz1[j], topCol, cx + rx1[i], y1, rz1[i], topCol, lodLevel);
                // Each of the eight sides also adds one top wedge and one bottom wedge to the
                // centre, 24 quads per block. The top wedges shade from topCol at the centre to
                // midCol at the rim.
                quad4(cx, y1, 0f, topCol, cx + rx1[i], y1, rz1[i], midCol,
                        cx + rx1[j], y1, rz1[j], midCol, cx, y1, 0f, topCol, lodLevel);
                quad4(cx, y0, 0f, botCol, cx + rx0[j], y0, rz0[j], botCol,
                        cx + rx0[i], y0, rz0[i], botCol, cx, y0, 0f, botCol, lodLevel);
            }
        }

        /** Octahedral gem (rx on x, ry up/down, rz on z) with separate upper and lower colours. */
        void addOctaGem(float cx, float cy, float cz, float rx, float ry, float rz,
                        int[] topCol, int[] botCol, int lodLevel) {
            // The four equator corners sit on the X and Z axes. Each of the four edges makes one
            // upper and one lower triangle, a quad with a repeated apex, giving eight faces.
            float[] ux = {rx, 0f, -rx, 0f};
            float[] uz = {0f, rz, 0f, -rz};
            for (int i = 0; i < 4; i++) {
                int j = (i + 1) & 3;
                quad4(cx + ux[j], cy, cz + uz[j], topCol, cx + ux[i], cy, cz + uz[i], topCol,
                        cx, cy + ry, cz, topCol, cx, cy + ry, cz, topCol, lodLevel);
                quad4(cx + ux[i], cy, cz + uz[i], botCol, cx + ux[j], cy, cz + uz[j], botCol,
                        cx, cy - ry, cz, botCol, cx, cy - ry, cz, botCol, lodLevel);
            }
        }

        /** Diamond-section wing swept along +X (side=+1) or −X (side=−1), closed at the tip.
         *  Mirroring negates X, so the −X side reverses the winding to keep faces outward. */
        void addSymmetricWing(int side, float[] xs, float[] yBot, float[] yTop, float[] halfZ,
                              int[] topCol, int[] midCol, int[] botCol, int lodLevel) {
            // Mirroring X with side -1 reverses the handedness, so flip restores outward winding
            // through emitWoundQuad.
            boolean flip = side < 0;
            int n = xs.length;
            // Between consecutive stations four faces form a diamond section: the top and bottom
            // edges at z = 0, with the mid ridge at ±halfZ.
            for (int i = 0; i < n - 1; i++) {
                float x0 = side * xs[i];
                float x1 = side * xs[i + 1];
                float b0 = yBot[i];
                float b1 = yBot[i + 1];
                float t0 = yTop[i];
                float t1 = yTop[i + 1];
                // The ridge sits halfway between the bottom and top edge heights at each station.
                float m0 = (b0 + t0) * 0.5f;
                float m1 = (b1 + t1) * 0.5f;
                float z0 = halfZ[i];
                float z1 = halfZ[i + 1];
                emitWoundQuad(flip, x0, t0, 0f, topCol, x0, m0, z0, midCol, x1, m1, z1, midCol, x1, t1, 0f, topCol, lodLevel);
                emitWoundQuad(flip, x0, m0, z0, midCol, x0, b0, 0f, botCol, x1, b1, 0f, botCol, x1, m1, z1, midCol, lodLevel);
                emitWoundQuad(flip, x0, b0, 0f, botCol, x0, m0, -z0, midCol, x1, m1, -z1, midCol, x1, b1, 0f, botCol, lodLevel);
                emitWoundQuad(flip, x0, m0, -z0, midCol, x0, t0, 0f, topCol, x1, t1, 0f, topCol, x1, m1, -z1, midCol, lodLevel);
            }
            // A single quad across the last station's diamond closes the outer end.
            int last = n - 1;
            float xt = side * xs[last];
            float bt = yBot[last];
            float tt = yTop[last];
            float mt = (bt + tt) * 0.5f;
            float zt = halfZ[last];
            emitWoundQuad(flip, xt, tt, 0f, topCol, xt, mt, zt, midCol, xt, bt, 0f, botCol, xt, mt, -zt, midCol, lodLevel);
        }

        /** Emits the quad as given, or with the corner order reversed when {@code flip} is set. */
        private void emitWoundQuad(boolean flip, float x0, float y0, float z0, int[] c0,
                                   float x1, float y1, float z1, int[] c1,
                                   float x2, float y2, float z2, int[] c2,
                                   float x3, float y3, float z3, int[] c3, int lodLevel) {
            // Reversing the corner order flips quad4's computed normal, which makes up for the
            // mirror.
            if (!flip) {
                quad4(x0, y0, z0, c0, x1, y1, z1, c1, x2, y2, z2, c2, x3, y3, z3, c3, lodLevel);
            } else {
                quad4(x3, y3, z3, c3, x2, y2, z2, c2, x1, y1, z1, c1, x0, y0, z0, c0, lodLevel);
            }
        }

        /**
         * Extruded blade with a hexagonal cross-section: per station an edge point (±halfW, z=0),
         * cheek points (±flatW, ±flatZ) and spine points (0, ±spineZ), joined into eight faces
         * between consecutive stations.
         */
        void addHexBlade(float[] ys, float[] halfW, float[] flatW, float[] flatZ, float[] spineZ,
                         int[] edgeCol, int[] cheekCol, int[] spineHiCol, int[] spineMidCol, int lodLevel) {
            // Eight faces per pair of stations: four on +Z from the -X edge through cheek, spine
            // and cheek to the +X edge, and four matching ones on -Z. The spine uses spineHiCol on
            // +Z and spineMidCol on -Z. Every array needs at least ys.length entries.
            for (int i = 0; i < ys.length - 1; i++) {
                float y0 = ys[i];
                float y1 = ys[i + 1];
                float w0 = halfW[i];
                float w1 = halfW[i + 1];
                float f0 = flatW[i];
                float f1 = flatW[i + 1];
                float t0 = flatZ[i];
                float t1 = flatZ[i + 1];
                float s0 = spineZ[i];
                float s1 = spineZ[i + 1];
                // faces span i → i+1; per-station x/z are the hexagon corner offsets
                quad4(-w0, y0, 0f, edgeCol, -f0, y0, t0, cheekCol, -f1, y1, t1, cheekCol, -w1, y1, 0f, edgeCol, lodLevel);
                quad4(-f0, y0, t0, cheekCol, 0f, y0, s0, spineHiCol, 0f, y1, s1, spineHiCol, -f1, y1, t1, cheekCol, lodLevel);
                quad4(0f, y0, s0, spineHiCol, f0, y0, t0, cheekCol, f1, y1, t1, cheekCol, 0f, y1, s1, spineHiCol, lodLevel);
                quad4(f0, y0, t0, cheekCol, w0, y0, 0f, edgeCol, w1, y1, 0f, edgeCol, f1, y1, t1, cheekCol, lodLevel);
                quad4(w0, y0, 0f, edgeCol, f0, y0, -t0, cheekCol, f1, y1, -t1, cheekCol, w1, y1, 0f, edgeCol, lodLevel);
                quad4(f0, y0, -t0, cheekCol, 0f, y0, -s0, spineMidCol, 0f, y1, -s1, spineMidCol, f1, y1, -t1, cheekCol, lodLevel);
                quad4(0f, y0, -s0, spineMidCol, -f0, y0, -t0, cheekCol, -f1, y1, -t1, cheekCol, 0f, y1, -s1, spineMidCol, lodLevel);
                quad4(-f0, y0, -t0, cheekCol, -w0, y0, 0f, edgeCol, -w1, y1, 0f, edgeCol, -f1, y1, -t1, cheekCol, lodLevel);
            }
        }

        /** Flat front- and back-facing strip at ±zPos, used for glowing lines along a blade. */
        void addHairlineRidge(float[] ys, float[] halfW, float[] zPos,
                              int[] colA, int[] colB, int lodLevel) {
            // Each segment yields a front strip at +zPos and a back strip at -zPos with reversed
            // corner order. colA sits on the -X side of both strips.
            for (int i = 0; i < ys.length - 1; i++) {
                float y0 = ys[i];
                float y1 = ys[i + 1];
                float w0 = halfW[i];
                float w1 = halfW[i + 1];
                float z0 = zPos[i];
                float z1 = zPos[i + 1];
                quad4(-w0, y0, z0, colA, w0, y0, z0, colB, w1, y1, z1, colB, -w1, y1, z1, colA, lodLevel);
                quad4(w0, y0, -z0, colB, -w0, y0, -z0, colA, -w1, y1, -z1, colA, w1, y1, -z1, colB, lodLevel);
            }
        }

        /**
         * qCount comes from nx, which gains one entry per quad, and vCount from px, which gains
         * four. Unboxing into primitive arrays keeps the render loop free of boxed values.
         */
        QuadList bake() {
            int qCount = nx.size();
            int vCount = px.size();
            float[] apx = new float[vCount];
            float[] apy = new float[vCount];
            float[] apz = new float[vCount];
            int[] ar = new int[vCount];
            int[] ag = new int[vCount];
            int[] ab = new int[vCount];
            for (int i = 0; i < vCount; i++) {
                apx[i] = px.get(i);
                apy[i] = py.get(i);
                apz[i] = pz.get(i);
                ar[i] = r.get(i);
                ag[i] = g.get(i);
                ab[i] = b.get(i);
            }
            float[] anx = new float[qCount];
            float[] any = new float[qCount];
            float[] anz = new float[qCount];
            float[] ayMin = new float[qCount];
            float[] ayMax = new float[qCount];
            byte[] alod = new byte[qCount];
            for (int i = 0; i < qCount; i++) {
                anx[i] = nx.get(i);
                any[i] = ny.get(i);
                anz[i] = nz.get(i);
                ayMin[i] = yMin.get(i);
                ayMax[i] = yMax.get(i);
                alod[i] = lod.get(i);
            }
            return new QuadList(qCount, apx, apy, apz, anx, any, anz, ar, ag, ab, ayMin, ayMax, alod);
        }
    }
}
