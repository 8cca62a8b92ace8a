package cn.ixvemex.generated.netshafloralboss;

import java.util.Map;
import java.util.Set;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * A client model named by its geometry file (geo/&lt;name&gt;), posed by a named animation at a time in
 * seconds, with bones that can be hidden or turned further. Drawing is the engine's and is not rebuilt
 * here: render and attach keep the pose they were asked for and draw nothing.
 */
final class FloralGeometry {
    private final String name;
    private Set<String> hiddenBones = Set.of();
    private Map<String, float[]> extraRotations = Map.of();
    private Map<String, float[]> overrideRotations = Map.of();
    private String animation = "";
    private float seconds;

    FloralGeometry(String name) {
        this.name = name;
    }

    String name() {
        return name;
    }

    void setHiddenBones(Set<String> bones) {
        // Set.copyOf rejects null elements, so a null bone name fails here, not when drawing.
        hiddenBones = Set.copyOf(bones);
    }

    /** Rotations (degrees X, Y, Z) added to the animated pose of the named bones. */
    void setExtraRotations(Map<String, float[]> rotations) {
        extraRotations = Map.copyOf(rotations);
    }

    /** Rotations (degrees X, Y, Z) that replace the animated pose of the named bones. */
    void setOverrideRotations(Map<String, float[]> rotations) {
        overrideRotations = Map.copyOf(rotations);
    }

    void render(PoseStack pose, VertexConsumer buffer, int light, String animation, float seconds,
            boolean loop, float alpha, boolean cull) {
        // Only the last requested animation and time are kept; nothing is drawn.
        this.animation = animation;
        this.seconds = seconds;
    }

    /** Moves the pose stack onto the named bone of the posed model, for items held in a hand. */
    void attach(PoseStack pose, String bone, String animation, float seconds) {
        this.animation = animation;
        this.seconds = seconds;
    }

    /**
     * The bone's X rotation (degrees) in the named animation at that time. The authored angle lives in
     * the animation file that drawing reads, which is not rebuilt: this answers the bone's override or
     * extra rotation, else 0.
     */
    float rotationX(String bone, String animation, float seconds) {
        // An override wins over an extra rotation for the same bone; a bone in neither map gives
        // 0.
        float[] rotation = overrideRotations.getOrDefault(bone, extraRotations.get(bone));
        return rotation == null ? 0.0F : rotation[0];
    }
}
