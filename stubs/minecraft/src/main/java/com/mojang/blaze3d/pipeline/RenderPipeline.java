// Stand-in for Minecraft's RenderPipeline (1.21.5+): a named way of drawing (its shaders and states
// are the engine's).
package com.mojang.blaze3d.pipeline;

/**
 * A string here; Minecraft's location is a ResourceLocation.
 */
public record RenderPipeline(String location) {
}
