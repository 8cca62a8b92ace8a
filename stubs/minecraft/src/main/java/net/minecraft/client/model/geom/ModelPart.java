// Stand-in for Minecraft's ModelPart: a baked model part with its named children and rotation
// (drawing is the engine's).
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.Map;
import java.util.NoSuchElementException;

public final class ModelPart {
    public float xRot;
    public float yRot;
    public float zRot;
    private final Map<String, ModelPart> children;

    public ModelPart(Map<String, ModelPart> children) {
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    /** The part's pivot, in sixteenths of a block. */
    public float x;
    public float y;
    public float z;

    public void render(PoseStack poseStack, VertexConsumer consumer, int light, int overlay) {
    }

    /** 1.21's form, with a colour (ARGB). */
    public void render(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, int color) {
        render(poseStack, consumer, light, overlay);
    }

    /** Moves the pose to the part's pivot and turns it as the part is turned (z, then y, then x). */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        poseStack.mulPose(new org.joml.Quaternionf().rotationZYX(zRot, yRot, xRot));
    }
}
