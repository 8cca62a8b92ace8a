// Stand-in for Minecraft's CameraRenderState (later versions): what a frame's drawing takes from the camera.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
    /** Whether the level's drawing skips what can't be seen from the camera past blocks. */
    public boolean smartCull;
}
