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
    public boolean visible = true;
    /** Its own cubes are not drawn (its children are). */
    public boolean skipDraw;
    private final java.util.List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(Map<String, ModelPart> children) {
        this(java.util.List.of(), children);
    }

    public ModelPart(java.util.List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public boolean hasChild(String name) {
        return children.containsKey(name);
    }

    /** Walks this part and its children, each turned as drawn, handing on each cube with its part's path ("a/b"). */
    public void visit(PoseStack poseStack, Visitor visitor) {
        visit(poseStack, visitor, "");
    }

    private void visit(PoseStack poseStack, Visitor visitor, String path) {
        poseStack.pushPose();
        translateAndRotate(poseStack);
        for (int i = 0; i < cubes.size(); i++) {
            visitor.visit(poseStack.last(), path, i, cubes.get(i));
        }
        String prefix = path + "/";
        children.forEach((name, child) -> child.visit(poseStack, visitor, prefix + name));
        poseStack.popPose();
    }

    @FunctionalInterface
    public interface Visitor {
        void visit(PoseStack.Pose pose, String path, int index, Cube cube);
    }

    /** A box of the part, in sixteenths of a block. */
    public static class Cube {
        public final float minX, minY, minZ, maxX, maxY, maxZ;

        public Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
            this.minX = minX;
            this.minY = minY;
            this.minZ = minZ;
            this.maxX = maxX;
            this.maxY = maxY;
            this.maxZ = maxZ;
        }

        /** 1.21's form: texture corner, min corner and size, growth, mirroring, texture size and faces drawn (the box is what the stand-in keeps). */
        public Cube(int texU, int texV, float minX, float minY, float minZ, float dimX, float dimY, float dimZ, float growX, float growY, float growZ,
                    boolean mirror, float texScaleU, float texScaleV, java.util.Set<net.minecraft.core.Direction> visibleFaces) {
            this(minX - growX, minY - growY, minZ - growZ, minX + dimX + growX, minY + dimY + growY, minZ + dimZ + growZ);
        }
    }

    /** Sets its rotation, in radians. */
    public void setRotation(float xRot, float yRot, float zRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        this.zRot = zRot;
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
    /** The part's scale on each axis (1: as made). */
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;

    /**
     * Draws nothing here; the game's draws its cubes and children when visible.
     */
    public void render(PoseStack poseStack, VertexConsumer consumer, int light, int overlay) {
    }

    /** 1.20's form: the colour as fractions (0 to 1). */
    public void render(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, float red, float green, float blue, float alpha) {
        render(poseStack, consumer, light, overlay);
    }

    /** 1.21's form, with a colour (ARGB). */

    public void render(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, int color) {
        render(poseStack, consumer, light, overlay);
    }

    /** Moves the pose to the part's pivot and turns it as the part is turned (z, then y, then x). */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        // Scale is never applied here, unlike the game's, which scales after rotating when not 1.
        poseStack.mulPose(new org.joml.Quaternionf().rotationZYX(zRot, yRot, xRot));
    }

    /** This part and all below it. */
    public java.util.stream.Stream<ModelPart> getAllParts() {
        return java.util.stream.Stream.concat(java.util.stream.Stream.of(this), children.values().stream().flatMap(ModelPart::getAllParts));
    }

    /** Back to the pose it was made with (the stand-in's parts are made at the origin, unturned). */
    /** The pose it was made with (the stand-in's parts are made at the origin, unturned). */
    public PartPose getInitialPose() {
        // Always ZERO here, even after setInitialPose; the game's returns the pose last set.
        return PartPose.ZERO;
    }

    public void resetPose() {
        // Zeroes the pose here; the game's restores the initial pose instead.
        x = y = z = 0.0F;
        xRot = yRot = zRot = 0.0F;
    }

    /** The part's pivot and rotation as a pose (part 059). */
    public PartPose storePose() {
        return PartPose.offsetAndRotation(x, y, z, xRot, yRot, zRot);
    }

    /** Puts the part at the pose. */
    public void loadPose(PartPose pose) {
        x = pose.x;
        y = pose.y;
        z = pose.z;
        xRot = pose.xRot;
        yRot = pose.yRot;
        zRot = pose.zRot;
    }

    /** Takes the other part's pivot and rotation. */
    public void copyFrom(ModelPart other) {
        x = other.x;
        y = other.y;
        z = other.z;
        xRot = other.xRot;
        yRot = other.yRot;
        zRot = other.zRot;
    }
    // part 090 (nether army)
    private PartPose initialPose = PartPose.ZERO;

    public void setInitialPose(PartPose initialPose) {
        this.initialPose = initialPose;
    }

    public void setPos(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
