package cn.ixvemex.generated.memorycanvas.client;

import cn.ixvemex.generated.memorycanvas.RenderStatePainted;

import net.minecraft.class_10042;
import net.minecraft.class_11659;
import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;

import org.joml.Quaternionf;
import org.slf4j.LoggerFactory;

/**
 * Draws a painted entity as a single full-bright quad carrying its painted dynamic texture,
 * sized from the render state's bounding box (field_53329, field_53330) and turned toward the camera.
 * <p>
 * Any failure logs a warning and returns false so the caller falls back to the vanilla path.
 */
public final class EntityPlane {

    private static final float WIDTH_FACTOR = 2f;

    private EntityPlane() {}

    /**
     * @return true if this entity was handled by the plane drawer (caller must NOT draw it again); false = use the vanilla entity path.
     */
    public static boolean tryDraw(class_10042 state, class_4587 matrices, class_11659 queue, float tickDelta) {
        try {
            // Only render states carrying the painted mixin interface are candidates.
            if (!(state instanceof RenderStatePainted tag)) return false;
            String kind = tag.memoryCanvas$getKindKey();
            if (kind == null) return false;
            // Players and the ender dragon always stay on the vanilla path.
            if ("player".equals(kind) || "ender_dragon".equals(kind)) return false;
            String tex = "minecraft:textures/entity/" + kind + ".png";
            if (!MemoryCanvasClient.isDrawn(tex)) return false;

            class_2960 dyn = PaintedTextureManager.get(tex);
            if (dyn == null) return false;
            float w = state.field_53329, h = state.field_53330;
            // Degenerate bounding boxes would give an invisible quad, so those go to vanilla
            // drawing.
            if (w <= 0.01f || h <= 0.01f) return false;

            // Yaw the plane to face the camera in the horizontal plane so it stays visible when orbiting (X/Z are available on the render state).
            float yaw = 0f;
            try {
                class_4184 cam = class_310.method_1551()
                        .field_1773.method_19418();
                // If the camera is missing or not ready, yaw stays 0 and the plane faces +Z.
                if (cam != null && cam.method_19332()) {
                    class_243 cp = cam.method_71156();
                    double dx = tag.memoryCanvas$getPosX() - cp.field_1352;
                    double dz = tag.memoryCanvas$getPosZ() - cp.field_1350;
                    // Within 1 cm horizontally atan2 is unstable, so yaw is left at 0. atan2(-dx,
                    // -dz) gives 0 when the camera lies straight along +Z from the entity.
                    if (dx * dx + dz * dz > 1e-4) yaw = (float) Math.atan2(-dx, -dz);
                }
            } catch (Throwable ignored) {}

            // Render layer for the painted dynamic texture.
            class_1921 renderType = class_12249.method_75967(dyn, 0f, 0f);

            matrices.method_22903();
            matrices.method_22904(0, h / 2f, 0); // centre the quad vertically.
            matrices.method_22907(new Quaternionf().rotateY(yaw));

            // Width is the box width doubled, but at least 0.95 of the height. A 0.6 x 1.8 box
            // gives max(1.2, 1.71) = 1.71.
            float plW = Math.max(w * WIDTH_FACTOR, h * 0.95f);
            float plH = h;
            float lx = -plW / 2f, rx = plW / 2f, by = -plH / 2f, ty = plH / 2f;
            final int light = 0xF000F0; // full-bright

            // The lambda captures the corners as finals because the queued draw may run after this
            // method returns.
            queue.method_73483(matrices, renderType, (entry, c) -> quad(entry, c, lx, by, rx, ty, light)
            );
            // Pop must pair with the push above; an exception between them skips the pop and is
            // only logged.
            matrices.method_22909();
            return true;
        } catch (Throwable t) {
            LoggerFactory.getLogger("memory_canvas").warn("EntityPlane: draw failed", t);
            return false;
        }
    }

    private static void quad(class_4587.class_4665 entry, class_4588 c, float lx, float by, float rx, float ty, int light) {
        // Vertices run counter-clockwise from bottom-left. V=1 at the bottom keeps the texture
        // upright, since texture rows grow downward.
        emit(entry, c, lx, by, 0f, 1f, light);
        emit(entry, c, rx, by, 1f, 1f, light);
        emit(entry, c, rx, ty, 1f, 0f, light);
        emit(entry, c, lx, ty, 0f, 0f, light);
    }

    private static void emit(class_4587.class_4665 entry, class_4588 c, float x, float y, float u, float v, int light) {
        c.method_22918(entry.method_23761(), x, y, 0f)
                .method_1336(255, 255, 255, 255)
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_60803(light)
                .method_22914(0f, 0f, 1f);
    }
}
