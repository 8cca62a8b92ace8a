// Stand-in for Minecraft's Frustum: what the camera sees (the stand-in's camera sees everything).
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    public boolean isVisible(AABB box) {
        // Always true, unlike Minecraft's view test.
        return true;
    }
}
