package cn.ixvemex.generated.gshifthudhud.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The Unicorn's beam saber blade, drawn by GundamMesh at a hand joint; the blade art is not in the
 * part, so nothing is drawn.
 */
public final class UnicornSaberEffect {
    private UnicornSaberEffect() {
    }

    /**
     * Writes nothing for any alpha, so a caller may fade the blade down to zero without a check.
     */
    public static void draw(PoseStack.Pose transform, MultiBufferSource buffers, Matrix4f joint, Vector3f pivot, int alpha) {
    }
}
