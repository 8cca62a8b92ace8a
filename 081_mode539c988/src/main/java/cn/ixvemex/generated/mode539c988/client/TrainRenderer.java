/*
 * Draws the train by replaying the cube elements of a JSON model, read once from the resource
 * manager when the renderer is built. Parsing turns each kept element into a Cube record with
 * per-face pixel UVs, skipping window and door parts. render orients, lifts and scales the pose,
 * then emits one textured quad per face through renderCube, quad and vertex. UVs are divided by
 * the texture size only when each vertex is written.
 */
package cn.ixvemex.generated.mode539c988.client;

import cn.ixvemex.generated.mode539c988.GeneratedMod;
import cn.ixvemex.generated.mode539c988.entity.TrainEntity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public final class TrainRenderer extends EntityRenderer<TrainEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation
            .fromNamespaceAndPath(GeneratedMod.MOD_ID, "textures/entity/"
                    + "monochrome_commuter_train_projected_texture_fixed.png");
    private static final ResourceLocation MODEL = ResourceLocation
            .fromNamespaceAndPath(GeneratedMod.MOD_ID, "models/entity/"
                    + "monochrome_commuter_train_projected_fixed.json");
    /**
     * Must match the PNG's pixel size, or every UV lands in the wrong place.
     */
    private static final float TEXTURE_WIDTH = 2048.0f;
    private static final float TEXTURE_HEIGHT = 1664.0f;
    /**
     * Filled only during construction; render only reads it.
     */
    private final List<Cube> cubes = new ArrayList<>();

    public TrainRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 1.6f;
        loadOriginalModel(context);
    }

    /** 运行时直接读取原始模型中的 cube。 */
    private void loadOriginalModel(EntityRendererProvider.Context context) {
        // Any failure inside this block is wrapped in an IllegalStateException, so a bad model
        // stops construction of the renderer. Such failures include a missing file, a missing key
        // (get returns null, then a call on it throws) or a short array.
        try (BufferedReader reader = context.getResourceManager().openAsReader(MODEL)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            for (JsonElement element : root.getAsJsonArray("elements")) {
                JsonObject object = element.getAsJsonObject();
                // Elements whose type is not "cube" are skipped and never drawn.
                if (!"cube".equals(object.get("type").getAsString())) continue;
                // A missing name becomes "", which matches none of the prefixes, so the element is
                // kept.
                String partName = object.has("name")
                        ? object.get("name").getAsString() : "";
                // 跳过窗户和车门部件，不参与渲染。
                if (partName.startsWith("L window ") || partName.startsWith("R window ")
                        || partName.startsWith("L door ")
                        || partName.startsWith("R door ")) {
                    continue;
                }
                float[] from = vector(object.getAsJsonArray("from"));
                float[] to = vector(object.getAsJsonArray("to"));
                JsonObject facesObject = object.getAsJsonObject("faces");
                List<Face> faces = new ArrayList<>();
                for (Map.Entry<String, JsonElement> faceEntry
                        : facesObject.entrySet()) {
                    // Each face needs a uv array of at least four numbers, read as u1, v1, u2, v2.
                    JsonArray uv = faceEntry.getValue().getAsJsonObject()
                            .getAsJsonArray("uv");
                    faces.add(new Face(faceEntry.getKey(),
                            uv.get(0).getAsFloat(), uv.get(1).getAsFloat(),
                            uv.get(2).getAsFloat(), uv.get(3).getAsFloat()));
                }
                cubes.add(new Cube(from, to, faces));
            }
        } catch (Exception exception) {
            throw new IllegalStateException("无法读取原始电车模型 " + MODEL, exception);
        }
    }

    /**
     * Reads the first three entries; extra entries are ignored, and fewer throw.
     */
    private static float[] vector(JsonArray array) {
        return new float[] {array.get(0).getAsFloat(), array.get(1).getAsFloat(),
                array.get(2).getAsFloat()};
    }

    @Override
    public void render(TrainEntity entity, float entityYaw, float partialTick,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();
        // Yaw 0 turns the model by -90 degrees; yaw 90 turns it by -180.
        poseStack.mulPose(Axis.YP.rotationDegrees(-entityYaw - 90.0f));
        // The spin is applied after the facing rotation, so it adds to it about the same vertical
        // axis.
        if (entity.isBossTrain() && entity.getBossSpinAngle() != 0.0f) {
            poseStack.mulPose(Axis.YP.rotationDegrees(entity.getBossSpinAngle()));
        }
        // The translation comes before scaling, so the 0.24 lift is in blocks, not model units.
        poseStack.translate(0.0, 0.24, 0.0);
        // Scale is divided by 16, so by default 16 model units span one block. A boss train gets
        // 4/16, turning 16 units into 4 blocks. Boss is checked first, so it wins over skyfall.
        float modelScale = entity.isBossTrain() ? 4.0f
                : (entity.isSkyfall() ? 5.0f
                : (entity.getMode() == TrainEntity.Mode.DRIVABLE ? 1.35f : 1.0f));
        poseStack.scale(modelScale / 16.0f, modelScale / 16.0f,
                modelScale / 16.0f);
        // Cutout discards transparent pixels, and no-cull draws back faces, so the winding of each
        // quad does not hide it.
        VertexConsumer consumer = bufferSource.getBuffer(
                RenderType.entityCutoutNoCull(TEXTURE));
        PoseStack.Pose pose = poseStack.last();
        for (Cube cube : cubes) {
            renderCube(cube, pose, consumer, packedLight);
        }
        poseStack.popPose();
        // Runs after popPose, so the base renderer sees the untransformed pose. Boss trains skip
        // it entirely, so nothing it would draw, such as a name tag, appears for them.
        if (!entity.isBossTrain()) super.render(entity, entityYaw, partialTick,
                poseStack, bufferSource, packedLight);
    }

    /** 每个面输出独立四边形，使用白色顶点色交由贴图采样。 */
    private static void renderCube(Cube cube, PoseStack.Pose pose,
            VertexConsumer consumer, int packedLight) {
        // Corners come straight from the JSON from/to arrays.
        float x0 = cube.from[0], y0 = cube.from[1], z0 = cube.from[2];
        float x1 = cube.to[0], y1 = cube.to[1], z1 = cube.to[2];
        for (Face face : cube.faces) {
            // Each case passes four corners on that face's plane and its unit normal. Direction
            // strings outside these six fall to default and draw nothing.
            switch (face.direction) {
                case "north" -> quad(pose, consumer, packedLight, face,
                        x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0,
                        0.0f, 0.0f, -1.0f);
                case "south" -> quad(pose, consumer, packedLight, face,
                        x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1,
                        0.0f, 0.0f, 1.0f);
                case "west" -> quad(pose, consumer, packedLight, face,
                        x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0,
                        -1.0f, 0.0f, 0.0f);
                case "east" -> quad(pose, consumer, packedLight, face,
                        x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1,
                        1.0f, 0.0f, 0.0f);
                case "up" -> quad(pose, consumer, packedLight, face,
                        x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0,
                        0.0f, 1.0f, 0.0f);
                case "down" -> quad(pose, consumer, packedLight, face,
                        x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1,
                        0.0f, -1.0f, 0.0f);
                default -> {
                }
            }
        }
    }

    private static void quad(PoseStack.Pose pose, VertexConsumer consumer,
            int light, Face face, float ax, float ay, float az, float bx,
            float by, float bz, float cx, float cy, float cz, float dx,
            float dy, float dz, float nx, float ny, float nz) {
        Matrix4f matrix = pose.pose();
        // a and b get v2, while c and d get v1. For the side faces a and b are the lower corners
        // (y0), so the bottom edge maps to v2, since texture v grows downward.
        vertex(consumer, pose, matrix, ax, ay, az, face.u1, face.v2,
                light, nx, ny, nz);
        vertex(consumer, pose, matrix, bx, by, bz, face.u2, face.v2,
                light, nx, ny, nz);
        vertex(consumer, pose, matrix, cx, cy, cz, face.u2, face.v1,
                light, nx, ny, nz);
        vertex(consumer, pose, matrix, dx, dy, dz, face.u1, face.v1,
                light, nx, ny, nz);
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose,
            Matrix4f matrix, float x, float y, float z, float u, float v,
            int light, float nx, float ny, float nz) {
        // A white colour leaves texture colours unchanged, and NO_OVERLAY adds no hurt tint. A
        // pixel u of 1024 becomes 1024 / 2048 = 0.5.
        consumer.addVertex(matrix, x, y, z).setColor(255, 255, 255, 255)
                .setUv(u / TEXTURE_WIDTH, v / TEXTURE_HEIGHT)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                .setNormal(pose, nx, ny, nz);
    }

    @Override
    public ResourceLocation getTextureLocation(TrainEntity entity) {
        // Returns the same texture that render binds for the cubes.
        return TEXTURE;
    }

    /** 模型 cube 的几何范围与各面 UV。 */
    private record Cube(float[] from, float[] to, List<Face> faces) {
    }

    /** 单个面的方向与 UV。 */
    private record Face(String direction, float u1, float v1, float u2, float v2) {
    }
}
