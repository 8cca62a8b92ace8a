// Stand-in for the model boxes Cataclysm's boss models are built of: a pivot (sixteenths of a block)
// and a turn, under a parent box; the pose moves to the pivot and turns as the box is turned.
package com.github.L_Ender.cataclysm.client;

import com.mojang.blaze3d.vertex.PoseStack;

public class BoxPart {
    public float rotationPointX, rotationPointY, rotationPointZ;
    public float rotateAngleX, rotateAngleY, rotateAngleZ;
    private final BoxPart parent;

    public BoxPart(BoxPart parent, float x, float y, float z) {
        this.parent = parent;
        rotationPointX = x;
        rotationPointY = y;
        rotationPointZ = z;
    }

    public BoxPart getParent() {
        return parent;
    }

    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(rotationPointX / 16.0F, rotationPointY / 16.0F, rotationPointZ / 16.0F);
        poseStack.mulPose(new org.joml.Quaternionf().rotationZYX(rotateAngleZ, rotateAngleY, rotateAngleX));
    }
}
