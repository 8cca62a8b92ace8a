/*
 * Draws the fire entity as white line segments only: a tumbling, pulsing cube while it flies, then
 * a projected four-dimensional cube that grows to the burst radius and fades according to the
 * entity's synced progress values. Both shapes come from vertex and edge tables built once at
 * class load. render chooses the stage from isExpanded, and early in the burst it also asks the
 * shader helper for a screen shake scaled by distance.
 */
package cn.ixvemex.generated.eschatondragon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * 毁灭烈焰渲染：两阶段。
 * <ul>
 *   <li>飞行段：白色小正方体（三维超立方体线框），翻滚 + 大小脉动。</li>
 *   <li>爆发段：四维超立方体轮廓，4D→3D 透视投影后按爆发进度向外扩张到爆发半径，
 *       并绕三轴缓慢旋转、随消散淡出。两阶段均为线框白色。</li>
 * </ul>
 */
public final class EschatonFireRenderer extends EntityRenderer<EschatonFireEntity> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "eschaton_dragon", "textures/entity/eschaton_fire.png");

    /**
     * A 3-cube gives 8 vertices and 12 edges; a 4-cube gives 16 vertices and 32 edges.
     */
    private static final float[][] CUBE_VERTICES = buildHypercubeVertices(3);
    private static final int[][] CUBE_EDGES = buildEdges(CUBE_VERTICES);
    private static final float[][] TESSERACT_VERTICES = buildHypercubeVertices(4);
    private static final int[][] TESSERACT_EDGES = buildEdges(TESSERACT_VERTICES);

    /** 触发屏幕震动的最大距离（格）。 */
    private static final double SHAKE_RANGE = 24.0D;
    /** 震动时长（tick），约 1.8 秒。 */
    private static final int SHAKE_TICKS = 36;
    private static final float SHAKE_AMPLITUDE = 1.0F;

    public EschatonFireRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(EschatonFireEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        // When the fire effect is not set to fancy, nothing is drawn and no shake is triggered.
        if (!EschatonRenderSettings.isFancy(EschatonRenderSettings.Effect.FIRE)) {
            return;
        }
        // Continuous time in ticks that drives every rotation and the pulse.
        float id = entity.tickCount + partialTick;
        VertexConsumer lines = buffer.getBuffer(RenderType.lines());
        poseStack.pushPose();
        // 平移到实体中心高度
        poseStack.translate(0.0D, entity.getBbHeight() * 0.5D, 0.0D);
        if (entity.isExpanded()) {
            float expand = entity.getExpandProgress();
            // 扩张初期触发屏幕震动（仅客户端视觉）
            if (expand > 0.0F && expand <= 0.2F) {
                triggerShake(entity);
            }
            renderTesseract(poseStack, lines, id, expand, entity.getLifeProgress());
        } else {
            // 按飞行朝向旋转
            poseStack.mulPose(Axis.YP.rotationDegrees(-entityYaw));
            poseStack.mulPose(Axis.XP.rotationDegrees(entity.getXRot()));
            renderFlyingCube(poseStack, lines, id);
        }
        poseStack.popPose();
    }

    /**
     * 烈火爆开触发屏幕震动：强度随镜头距爆炸点的距离衰减。
     */
    private void triggerShake(EschatonFireEntity entity) {
        // For example, at 12 blocks the falloff is 0.5 and the amplitude is 0.3 + 0.35 = 0.65; at
        // 0 blocks it is 1.0, and at 24 blocks it is 0.3.
        double distance = this.entityRenderDispatcher.camera.getPosition().distanceTo(entity.position());
        if (distance > SHAKE_RANGE) {
            return;
        }
        float falloff = (float) (1.0D - distance / SHAKE_RANGE);
        EschatonShader.triggerShake(SHAKE_TICKS, SHAKE_AMPLITUDE * (0.3F + 0.7F * falloff));
    }

    /** 翻滚 + 大小脉动的白色小正方体（三维超立方体线框）。 */
    private static void renderFlyingCube(PoseStack poseStack, VertexConsumer lines, float id) {
        // The scale pulses between about 0.57 and 0.67, so the ±1 cube is about 1.14 to 1.34
        // blocks across.
        float bob = 1.0F + 0.08F * (float) Math.sin(id * 0.55F);
        float scale = 0.62F * bob;
        poseStack.pushPose();
        poseStack.mulPose(Axis.ZP.rotationDegrees(id * 9.0F));
        poseStack.mulPose(Axis.XP.rotationDegrees(id * 13.0F));
        Matrix4f pose = poseStack.last().pose();
        for (int[] edge : CUBE_EDGES) {
            // Each edge writes two consecutive vertices, which the lines buffer pairs into one
            // segment.
            addVertex(lines, pose, CUBE_VERTICES[edge[0]], scale, 255, 255, 255, 235);
            addVertex(lines, pose, CUBE_VERTICES[edge[1]], scale, 255, 255, 255, 235);
        }
        poseStack.popPose();
    }

    /**
     * 毁灭烈焰：四维超立方体（纯边）→ 透视投影 4D→3D → 缩放到当前半径 → 三轴旋转 → 白线。
     */
    private static void renderTesseract(PoseStack poseStack, VertexConsumer lines, float id,
                                        float expand, float life) {
        // 4D→3D 透视投影（把第四维 w 投到 3D）
        float[][] projected = new float[16][3];
        // maxExtent starts above zero so the later division cannot be by zero.
        float maxExtent = 0.0001F;
        for (int i = 0; i < 16; i++) {
            float[] v = TESSERACT_VERTICES[i];
            // w is ±1, so the factor is 2.2/4.4 = 0.5 for w = -1 and 2.2/2.4 ≈ 0.917 for w = 1,
            // giving an inner cube and an outer cube.
            float factor = 2.2F / (3.4F - v[3]);
            projected[i][0] = v[0] * factor;
            projected[i][1] = v[1] * factor;
            projected[i][2] = v[2] * factor;
            maxExtent = Math.max(maxExtent, Math.max(Math.abs(projected[i][0]),
                    Math.max(Math.abs(projected[i][1]), Math.abs(projected[i][2]))));
        }

        // 扩张：半径从爆发半径的 35% 增至满半径
        float radius = (float) EschatonFireEntity.RADIUS * (0.35F + 0.65F * expand);
        // Dividing by maxExtent maps the outer cube's half-width to the radius: 2.45 blocks at
        // progress 0 and 7 at progress 1.
        float scale = radius / maxExtent;
        // 白→透明消散：前段保持纯白，最后淡出
        int alpha = (int) (235.0F * Math.max(0.0F, Math.min(1.0F, life * 4.0F)));
        // Multiplying life by 4 keeps full alpha until life falls to 0.25, at burst tick 60, and
        // then fades it; once alpha drops below 5 the drawing is skipped.
        if (alpha <= 4) {
            return;
        }

        poseStack.pushPose();
        // Yaw, pitch and roll turn at 1.3, about 0.81 and about 0.36 degrees per tick.
        float angle = id * 1.3F;
        poseStack.mulPose(Axis.YP.rotationDegrees(angle));
        poseStack.mulPose(Axis.XP.rotationDegrees(angle * 0.62F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(angle * 0.28F));
        Matrix4f pose = poseStack.last().pose();
        for (int[] edge : TESSERACT_EDGES) {
            float[] a = projected[edge[0]];
            float[] b = projected[edge[1]];
            addVertex(lines, pose, a, scale, 255, 255, 255, alpha);
            addVertex(lines, pose, b, scale, 255, 255, 255, alpha);
        }
        poseStack.popPose();
    }

    /** 以 (0,1,0) 为法线向量写入一个线段顶点。 */
    private static void addVertex(VertexConsumer lines, Matrix4f pose, float[] v, float scale,
                                  int red, int green, int blue, int alpha) {
        lines.addVertex(pose, v[0] * scale, v[1] * scale, v[2] * scale)
                .setColor(red, green, blue, alpha)
                .setNormal(0.0F, 1.0F, 0.0F);
    }

    /** 生成 n 维超立方体顶点（2^n 个 ±1 顶点）。 */
    private static float[][] buildHypercubeVertices(int dims) {
        int count = 1 << dims;
        float[][] vertices = new float[count][dims];
        for (int i = 0; i < count; i++) {
            for (int a = 0; a < dims; a++) {
                // Bit a of the index picks the sign of axis a; for example, index 5 (binary 101)
                // in 3D gives (1, -1, 1).
                vertices[i][a] = ((i >> a) & 1) == 0 ? -1.0F : 1.0F;
            }
        }
        return vertices;
    }

    /** 由顶点自动连出超立方体的棱（仅一轴不同的顶点对）。 */
    private static int[][] buildEdges(float[][] vertices) {
        List<int[]> edges = new ArrayList<>();
        for (int i = 0; i < vertices.length; i++) {
            // Each pair is visited once with i < j, so no edge is added twice; the quadratic scan
            // runs only at class load.
            for (int j = i + 1; j < vertices.length; j++) {
                int diff = 0;
                for (int a = 0; a < vertices[i].length; a++) {
                    if (vertices[i][a] != vertices[j][a]) {
                        diff++;
                    }
                }
                if (diff == 1) {
                    edges.add(new int[] {i, j});
                }
            }
        }
        return edges.toArray(new int[0][]);
    }

    @Override
    public ResourceLocation getTextureLocation(EschatonFireEntity entity) {
        // render never samples this texture, because all drawing goes through the lines render
        // type.
        return TEXTURE;
    }
}
