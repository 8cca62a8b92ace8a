// Stand-in for Minecraft's SubmitNodeCollector (1.21.9): what renderers submit their drawing to, to be
// drawn later in order. The stand-in runs custom geometry at once into a vertex consumer that keeps nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public class SubmitNodeCollector {
    /** How many custom geometries were submitted. */
    public int customGeometries;

    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        customGeometries++;
        renderer.render(poseStack.last(), VertexConsumer.NONE);
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }
}
