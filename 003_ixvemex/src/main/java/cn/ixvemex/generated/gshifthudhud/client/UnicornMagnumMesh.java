package cn.ixvemex.generated.gshifthudhud.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;

import org.joml.Matrix4f;

/**
 * The Unicorn's beam magnum, drawn by GundamMesh in the hand or stowed on the torso. Its model is
 * art that is not in the part, so nothing is cached and nothing is drawn.
 */
public final class UnicornMagnumMesh {
    /**
     * Static holder only, so it is never instantiated.
     */
    private UnicornMagnumMesh() {
    }

    /** Drops the cached model (none is held). */
    public static void invalidate() {
    }

    /**
     * Leaves the buffers untouched whatever the held and stowed flags are, so a caller needs no
     * separate guard for either pose.
     */
    public static void draw(PoseStack.Pose transform, MultiBufferSource buffers, Matrix4f heldJoint, int light,
            boolean held, boolean stowed, Matrix4f torsoJoint, float scale) {
    }
}
