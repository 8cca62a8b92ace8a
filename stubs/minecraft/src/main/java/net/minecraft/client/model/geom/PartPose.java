// Stand-in for Minecraft's PartPose: where a model part sits and how it is turned.
package net.minecraft.client.model.geom;

public record PartPose(float x, float y, float z, float xRot, float yRot, float zRot) {
    public static final PartPose ZERO = new PartPose(0.0F, 0.0F, 0.0F);

    public PartPose(float x, float y, float z) {
        this(x, y, z, 0.0F, 0.0F, 0.0F);
    }

    public static PartPose offset(float x, float y, float z) {
        return new PartPose(x, y, z);
    }

    public static PartPose offsetAndRotation(float x, float y, float z, float xRot, float yRot, float zRot) {
        return new PartPose(x, y, z, xRot, yRot, zRot);
    }
}
