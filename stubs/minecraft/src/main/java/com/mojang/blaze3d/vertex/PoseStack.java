// Stand-in for Mojang's PoseStack (blaze3d): a stack of transforms (the top one here).
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class PoseStack {
    private final Pose pose = new Pose();

    public Pose last() {
        return pose;
    }

    public void translate(double x, double y, double z) {
        pose.pose.translate((float) x, (float) y, (float) z);
    }

    public static final class Pose {
        private final Matrix4f pose = new Matrix4f();
        private final Matrix3f normal = new Matrix3f();

        public Matrix4f pose() {
            return pose;
        }

        public Matrix3f normal() {
            return normal;
        }
    }
}
