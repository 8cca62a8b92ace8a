// Stand-in for Minecraft's AnimationDefinition: a keyframe animation of a length (its keyframes are drawing, the engine's).
package net.minecraft.client.animation;

public record AnimationDefinition(float lengthInSeconds, boolean looping) {
}
