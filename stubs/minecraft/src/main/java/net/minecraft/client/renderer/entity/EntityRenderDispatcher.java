// Stand-in for Minecraft's EntityRenderDispatcher: the camera's view of entities (distance, light).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    public Camera camera = new Camera();

    /** The squared distance of a point from the camera. */
    public double distanceToSqr(double x, double y, double z) {
        return camera.getPosition().distanceToSqr(x, y, z);
    }

    /** Full light: the stand-in lights nothing. */
    public int getPackedLightCoords(Entity entity, float partialTick) {
        return 0xF000F0;
    }

    public Quaternionf cameraOrientation() {
        return new Quaternionf();
    }
}
