// Stand-in for Minecraft's KeyframeAnimations: poses a model's bones at a time of an animation
// (drawing, the engine's: the stand-in's animations hold no keyframes, so the bones stay put).
package net.minecraft.client.animation;

import net.minecraft.client.model.HierarchicalModel;
import org.joml.Vector3f;

public final class KeyframeAnimations {
    private KeyframeAnimations() {
    }

    public static void animate(HierarchicalModel<?> model, AnimationDefinition animation, long accumulatedTime, float scale, Vector3f cache) {
    }
}
