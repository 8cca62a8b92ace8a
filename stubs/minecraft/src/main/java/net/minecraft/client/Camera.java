// Stand-in for Minecraft's Camera: where the client's view is, the entity it views from and how it is turned.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private Entity entity;
    private float xRot;
    private float yRot;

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

    /** Set up for a frame: at the entity's eyes (first person), turned as it looks. */
    public void setup(Entity viewed) {
        entity = viewed;
        if (viewed != null) {
            setPosition(viewed.getEyePosition());
            setRotation(viewed.getYRot(), viewed.getXRot());
        }
    }

    /** The entity the view is from. */
    public Entity getEntity() {
        return entity;
    }

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** Forge's: turns the camera as its camera angles event left it. */
    public void setAnglesInternal(float yRot, float xRot) {
        setRotation(yRot, xRot);
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }
}
