// Stand-in for Minecraft's Camera: where the client's view is.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;

    public Vec3 getPosition() {
        return position;
    }

    /** The view's rotation (the stand-in's looks straight ahead). */
    public org.joml.Quaternionf rotation() {
        return new org.joml.Quaternionf();
    }

    public org.joml.Vector3f getUpVector() {
        return new org.joml.Vector3f(0.0F, 1.0F, 0.0F);
    }

    public void setPosition(Vec3 position) {
        this.position = position;
    }
}
