/*
 * Draws a custom item mesh in place of the item's usual model, reading it once from a packed
 * binary resource and caching it for every later frame. getParts guards a single lazy load through
 * loadParts. loadParts checks the header, decodes fixed-point positions and UVs, reads 24-bit
 * triangle indices and precomputes one unit normal per triangle. renderByItem places the mesh with
 * a per-context transform from applyDisplayTransform, while renderSummonedMesh applies only the
 * shared scale and axis swap and leaves placement to its caller's pose stack. Both feed emit,
 * which writes each triangle to an entity cutout buffer bound to the part's texture.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.slf4j.Logger;

public final class EaKeyItemRenderer extends BlockEntityWithoutLevelRenderer {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceLocation MESH = ResourceLocation.fromNamespaceAndPath(
            "mod_47ef859b", "models/item/ea_key_mesh.bin"
    );
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "mod_47ef859b", "textures/item/gate_key_basecolor.png"
    );

    /**
     * These scales combine with KEY4_FOLD later, so in the GUI one decoded mesh unit ends up as
     * 0.016 × 3.9347084 ≈ 0.063 block.
     */
    private static final float GUI_SCALE = 0.016F;
    private static final float GROUND_SCALE = 0.02F;
    private static final float HAND_SCALE = 0.026F;
    private static final float THIRD_PERSON_SCALE = 0.029F;
    private static final float GRIP_CENTER_OFFSET_X = 0.5F;
    private static final float KEY4_FOLD = 3.9347084F;
    /**
     * JOML's constructor takes values column by column, so this matrix sends source X to -Y,
     * source Y to -Z and source Z to +X. Its determinant is 1, so it is a pure rotation and keeps
     * triangle winding and normals consistent.
     */
    private static final Matrix4f SOURCE_TO_LEGACY = new Matrix4f(
            0.0F, -1.0F, 0.0F, 0.0F,
            0.0F, 0.0F, -1.0F, 0.0F,
            1.0F, 0.0F, 0.0F, 0.0F,
            0.0F, 0.0F, 0.0F, 1.0F
    );

    /**
     * Load state is shared by all renderer instances and threads. parts stays null until a load
     * succeeds, and once loadFailed is set every later attempt is stopped, so a broken resource is
     * logged once and the item is not drawn.
     */
    private static volatile Part[] parts;
    private static volatile boolean loadFailed;

    public EaKeyItemRenderer(BlockEntityRenderDispatcher blockEntityRenderDispatcher, EntityModelSet entityModelSet) {
        super(blockEntityRenderDispatcher, entityModelSet);
    }

    @Override
    public void renderByItem(
            ItemStack stack,
            ItemDisplayContext displayContext,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            int packedOverlay
    ) {
        // A null result means loading failed, and returning before pushPose keeps the caller's
        // pose stack balanced.
        Part[] loadedParts = getParts();
        if (loadedParts == null) {
            return;
        }

        poseStack.pushPose();
        // The context transform and the shared axis swap are applied inside the pushed pose, so
        // popPose restores the caller's matrix afterwards.
        applyDisplayTransform(poseStack, displayContext);
        // Each part gets a buffer keyed by its own texture; loadParts currently yields exactly one
        // part.
        for (Part part : loadedParts) {
            VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(part.texture));
            emit(part.mesh, poseStack, consumer, packedOverlay);
        }
        poseStack.popPose();
    }

    /**
     * Draws the mesh at the caller's current pose with only the KEY4_FOLD scale and axis
     * conversion, skipping every display-context transform.
     */
    static void renderSummonedMesh(PoseStack poseStack, MultiBufferSource buffer, int packedOverlay) {
        Part[] loadedParts = getParts();
        if (loadedParts == null) {
            return;
        }
        poseStack.pushPose();
        poseStack.scale(KEY4_FOLD, KEY4_FOLD, KEY4_FOLD);
        poseStack.mulPose(SOURCE_TO_LEGACY);
        for (Part part : loadedParts) {
            emit(part.mesh, poseStack, buffer.getBuffer(RenderType.entityCutoutNoCull(part.texture)), packedOverlay);
        }
        poseStack.popPose();
    }

    private static void emit(Mesh mesh, PoseStack poseStack, VertexConsumer consumer, int packedOverlay) {
        // The pose and normal matrices are read once, so every vertex in this call uses the
        // transform that is current when emit starts.
        Matrix4f pose = poseStack.last().pose();
        Matrix3f normal = poseStack.last().normal();
        // Each triangle is sent as a quad whose last corner repeats the third vertex.
        for (int face = 0; face < mesh.normalX.length; face++) {
            for (int corner = 0; corner < 4; corner++) {
                // Corner 3 reuses index slot 2, so face 2 reads indices[6], [7] and [8], then [8]
                // again.
                int source = mesh.indices[face * 3 + (corner == 3 ? 2 : corner)];
                // Colour is fixed at opaque white and light at full brightness, so the texture
                // alone sets the look. Every corner gets the same flat face normal, multiplied row
                // by row through the normal matrix.
                consumer.addVertex(pose, mesh.x[source], mesh.y[source], mesh.z[source])
                        .setColor(255, 255, 255, 255)
                        .setUv(mesh.u[source], mesh.v[source])
                        .setOverlay(packedOverlay)
                        .setLight(LightTexture.FULL_BRIGHT)
                        .setNormal(
                                normal.m00() * mesh.normalX[face] + normal.m10() * mesh.normalY[face]
                                        + normal.m20() * mesh.normalZ[face],
                                normal.m01() * mesh.normalX[face] + normal.m11() * mesh.normalY[face]
                                        + normal.m21() * mesh.normalZ[face],
                                normal.m02() * mesh.normalX[face] + normal.m12() * mesh.normalY[face]
                                        + normal.m22() * mesh.normalZ[face]
                        );
            }
        }
    }

    /**
     * Double-checked lazy load: once loading has succeeded or failed, the volatile fast path
     * returns without locking. The synchronized block rechecks both fields so that concurrent
     * first callers load only once.
     */
    private static Part[] getParts() {
        Part[] loadedParts = parts;
        if (loadedParts != null || loadFailed) {
            return loadedParts;
        }
        synchronized (EaKeyItemRenderer.class) {
            if (parts == null && !loadFailed) {
                try {
                    // loadParts reports every failure as an IllegalStateException, so this catch
                    // also covers missing files and malformed data.
                    parts = loadParts();
                } catch (RuntimeException exception) {
                    loadFailed = true;
                    LOGGER.warn("无法加载王律之鍵网格资源 {}，本次渲染将跳过", MESH, exception);
                }
            }
            return parts;
        }
    }

    private static Part[] loadParts() {
        ResourceManager resourceManager = Minecraft.getInstance().getResourceManager();
        if (resourceManager == null) {
            throw new IllegalStateException("客户端资源管理器尚未初始化");
        }
        // try-with-resources closes the stream on success and on every failure. A missing resource
        // makes open throw an IOException, which the catch below wraps.
        try (DataInputStream input = new DataInputStream(new BufferedInputStream(resourceManager.open(MESH)))) {
            // The data must start with a four-byte big-endian magic value followed by a one-byte
            // version equal to 1; anything else aborts the load.
            if (input.readInt() != 0x45414B32) {
                throw new IOException("网格文件头不是 EAK2");
            }
            int version = input.readUnsignedByte();
            if (version != 1) {
                throw new IOException("不支持的网格版本 " + version);
            }
            int vertexCount = input.readInt();
            int triangleCount = input.readInt();
            // The caps keep every vertex addressable by the 24-bit indices read later (0xFFFFFF is
            // 16,777,215) and keep triangleCount * 3 at no more than 1,500,000, far from int
            // overflow.
            if (vertexCount <= 0 || vertexCount > 0xFFFFFF || triangleCount <= 0 || triangleCount > 500_000) {
                throw new IOException("网格数量异常：" + vertexCount + " 顶点，" + triangleCount + " 三角面");
            }

            float[] x = new float[vertexCount];
            float[] y = new float[vertexCount];
            float[] z = new float[vertexCount];
            float[] u = new float[vertexCount];
            float[] v = new float[vertexCount];
            for (int index = 0; index < vertexCount; index++) {
                // Positions are signed 16-bit hundredths and UVs are unsigned 16-bit fractions: a
                // stored x of 150 becomes 1.50, and a stored u of 65535 becomes 1.0.
                x[index] = input.readShort() / 100.0F;
                y[index] = input.readShort() / 100.0F;
                z[index] = input.readShort() / 100.0F;
                u[index] = input.readUnsignedShort() / 65535.0F;
                v[index] = input.readUnsignedShort() / 65535.0F;
            }

            int[] indices = new int[triangleCount * 3];
            float[] normalX = new float[triangleCount];
            float[] normalY = new float[triangleCount];
            float[] normalZ = new float[triangleCount];
            for (int face = 0; face < triangleCount; face++) {
                int offset = face * 3;
                for (int corner = 0; corner < 3; corner++) {
                    // Each index is checked against vertexCount before it is stored, so emit never
                    // reads past the vertex arrays.
                    int vertex = readUnsignedMedium(input);
                    if (vertex >= vertexCount) {
                        throw new IOException("三角面引用了越界顶点 " + vertex);
                    }
                    indices[offset + corner] = vertex;
                }
                int a = indices[offset];
                int b = indices[offset + 1];
                int c = indices[offset + 2];
                float abX = x[b] - x[a];
                float abY = y[b] - y[a];
                float abZ = z[b] - z[a];
                float acX = x[c] - x[a];
                float acY = y[c] - y[a];
                float acZ = z[c] - z[a];
                // The normal is the cross product AB × AC and so follows the triangle's winding;
                // for example A=(0,0,0), B=(1,0,0), C=(0,1,0) gives (0,0,1).
                float nx = abY * acZ - abZ * acY;
                float ny = abZ * acX - abX * acZ;
                float nz = abX * acY - abY * acX;
                float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
                // Triangles with near-zero area keep the zero normal the arrays start with,
                // instead of dividing by almost nothing.
                if (length > 0.00001F) {
                    normalX[face] = nx / length;
                    normalY[face] = ny / length;
                    normalZ[face] = nz / length;
                }
            }
            Mesh mesh = new Mesh(x, y, z, u, v, indices, normalX, normalY, normalZ);
            return new Part[] {new Part(TEXTURE, mesh)};
        } catch (IOException | RuntimeException exception) {
            throw new IllegalStateException("无法读取王律之鍵网格资源 " + MESH, exception);
        }
    }

    private static int readUnsignedMedium(DataInputStream input) throws IOException {
        // Reads a big-endian 24-bit value: bytes 0x01, 0x02, 0x03 give 0x010203, which is 66051.
        return (input.readUnsignedByte() << 16) | (input.readUnsignedByte() << 8) | input.readUnsignedByte();
    }

    /**
     * Every branch first moves to the point in block space where the item is drawn, then scales
     * down. Pose operations act on vertices in reverse order, so the shared axis swap at the end
     * is applied to the raw mesh first.
     */
    private static void applyDisplayTransform(PoseStack poseStack, ItemDisplayContext displayContext) {
        switch (displayContext) {
            case GUI -> {
                poseStack.translate(0.52, 8.0 / 16.0, 8.0 / 16.0);
                poseStack.scale(GUI_SCALE, GUI_SCALE, GUI_SCALE);
                poseStack.mulPose(Axis.ZP.rotationDegrees(-28.0F));
                poseStack.mulPose(Axis.XP.rotationDegrees(18.0F));
            }
            case GROUND, FIXED -> {
                poseStack.translate(8.0 / 16.0, 8.0 / 16.0, 8.0 / 16.0);
                poseStack.scale(GROUND_SCALE, GROUND_SCALE, GROUND_SCALE);
                // Lay the key flat.
                poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            }
            case FIRST_PERSON_RIGHT_HAND, FIRST_PERSON_LEFT_HAND -> {
                // After the 180° Z flip, the closing translate works in scaled, rotated units, so
                // its 0.5 moves the mesh only 0.5 × 0.026 = 0.013 block, along the flipped X axis.
                poseStack.translate(8.0 / 16.0, 0.69, 8.0 / 16.0);
                poseStack.scale(HAND_SCALE, HAND_SCALE, HAND_SCALE);
                poseStack.mulPose(Axis.XP.rotationDegrees(18.0F));
                poseStack.mulPose(Axis.ZP.rotationDegrees(180.0F));
                poseStack.translate(8.0 / 16.0, 0.0, 0.0);
            }
            case THIRD_PERSON_RIGHT_HAND, THIRD_PERSON_LEFT_HAND -> {
                poseStack.translate(0.54, 0.77, 0.46);
                poseStack.scale(THIRD_PERSON_SCALE, THIRD_PERSON_SCALE, THIRD_PERSON_SCALE);
                poseStack.mulPose(Axis.XP.rotationDegrees(18.0F));
                poseStack.mulPose(Axis.ZP.rotationDegrees(180.0F));
                poseStack.translate(8.0 / 16.0, 0.0, 0.0);
            }
            // HEAD and NONE use the same centring and ground scale as GROUND but skip the 90°
            // lay-flat rotation.
            case HEAD -> {
                poseStack.translate(8.0 / 16.0, 8.0 / 16.0, 8.0 / 16.0);
                poseStack.scale(GROUND_SCALE, GROUND_SCALE, GROUND_SCALE);
            }
            case NONE -> {
                poseStack.translate(8.0 / 16.0, 8.0 / 16.0, 8.0 / 16.0);
                poseStack.scale(GROUND_SCALE, GROUND_SCALE, GROUND_SCALE);
            }
        }
        // Shared conversion from the mesh's source axes, applied in every context.
        poseStack.scale(KEY4_FOLD, KEY4_FOLD, KEY4_FOLD);
        poseStack.mulPose(SOURCE_TO_LEGACY);
    }

    /**
     * Ties one mesh to the texture its triangles sample.
     */
    private record Part(ResourceLocation texture, Mesh mesh) {
    }

    /**
     * Vertex data is held as parallel arrays indexed by vertex, with three entries in indices per
     * triangle and one normal per triangle.
     */
    private record Mesh(
            float[] x,
            float[] y,
            float[] z,
            float[] u,
            float[] v,
            int[] indices,
            float[] normalX,
            float[] normalY,
            float[] normalZ
    ) {
    }
}
