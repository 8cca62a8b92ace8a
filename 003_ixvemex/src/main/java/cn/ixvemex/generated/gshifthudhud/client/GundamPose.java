/*
 * Holds one frame's bone transforms, keyed by bone name, plus body-level lean, bank, ground offset
 * and head angles. set builds each bone matrix on its parent's, so parents must be set first.
 * ground then reads the contact bones, and transforms exports an immutable copy for rendering.
 */
package cn.ixvemex.generated.gshifthudhud.client;

import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;

import net.neoforged.neoforge.client.model.renderable.CompositeRenderable;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class GundamPose {
    private final Map<String, Matrix4f> matrices = new HashMap<>();
    public float lean, bank, groundOffset, headYaw, headPitch;

    public void reset() {
        matrices.clear();
        lean = 0.0F;
        bank = 0.0F;
        groundOffset = 0.0F;
        headYaw = 0.0F;
        headPitch = 0.0F;
    }

    /**
     * Angles are degrees. Points are rotated about the pivot in X, then Y, then Z order, then
     * shifted by offsetY; a missing parent falls back to identity.
     */
    public void set(GundamRig.Bone bone, float x, float y, float z, float offsetY) {
        Matrix4f parent = matrices.get(bone.parent);
        Matrix4f matrix = parent == null ? new Matrix4f() : new Matrix4f(parent);
        float[] p = bone.pivot;
        float radians = 0.017453292F;
        matrix.translate(0.0F, offsetY, 0.0F)
                .translate(p[0], p[1], p[2])
                .rotateZ(z * radians)
                .rotateY(y * radians)
                .rotateX(x * radians)
                .translate(-p[0], -p[1], -p[2]);
        matrices.put(bone.name, matrix);
    }

    /**
     * Returns a copy, or identity for an unknown bone, so the stored matrix stays untouched.
     */
    public Matrix4f matrix(String boneName) {
        Matrix4f matrix = matrices.get(boneName);
        return matrix == null ? new Matrix4f() : new Matrix4f(matrix);
    }

    /**
     * At full weight, this shifts the model so its lowest contact point lands at y 0, scaled by
     * rig.scale(). Every contact bone must already be set, and with no contacts min stays
     * infinite.
     */
    public void ground(GundamRig rig, float weight) {
        float min = Float.POSITIVE_INFINITY;
        Vector3f position = new Vector3f();
        for (GundamRig.Contact contact : rig.contacts) {
            Matrix4f matrix = matrices.get(contact.bone);
            for (float[] point : contact.points) {
                matrix.transformPosition(position.set(point[0], point[1], point[2]));
                min = Math.min(min, position.y);
            }
        }
        groundOffset = -min * rig.scale() * weight;
    }

    public CompositeRenderable.Transforms transforms() {
        return CompositeRenderable.Transforms.of(ImmutableMap.copyOf(matrices));
    }
}
