// Stand-in for Mojang's PoseStack: a stack of transforms (JOML matrices) that drawing code moves
// and scales; nothing is drawn with them.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(new Matrix4f()));
    }

    public void pushPose() {
        poses.push(new Pose(new Matrix4f(last().pose())));
    }

    public void popPose() {
        poses.pop();
    }

    public Pose last() {
        return poses.peek();
    }

    public void translate(double x, double y, double z) {
        last().pose().translate((float) x, (float) y, (float) z);
    }

    public void scale(float x, float y, float z) {
        last().pose().scale(x, y, z);
    }

    public void mulPose(Quaternionf rotation) {
        last().pose().rotate(rotation);
    }

    /** 1.21: multiplies the pose by a matrix. */
    public void mulPose(org.joml.Matrix4f matrix) {
        last().pose().mul(matrix);
    }

    /** Turns the pose by the rotation around the point. */
    public void rotateAround(Quaternionf rotation, float x, float y, float z) {
        last().pose().rotateAround(rotation, x, y, z);
    }

    public void setIdentity() {
        last().pose().identity();
    }

    public record Pose(Matrix4f pose) {
        /** The matrix for normals: the pose's inverse transpose. */
        public org.joml.Matrix3f normal() {
            // Worked out from the pose on every call; Mojang's Pose keeps its own normal matrix,
            // updated by scale and rotation.
            return pose.normal(new org.joml.Matrix3f());
        }

        /** Takes the other pose's matrix (1.21.5). */
        public void set(Pose other) {
            pose.set(other.pose());
        }
    }

    /** Multiplies the pose by the matrix. */
    public void mulPoseMatrix(Matrix4f matrix) {
        last().pose().mul(matrix);
    }
}
