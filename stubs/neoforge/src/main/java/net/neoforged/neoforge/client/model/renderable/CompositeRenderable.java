// Stand-in for NeoForge's CompositeRenderable: a baked model of named parts, drawn with a transform
// per part (the drawing is the engine's).
package net.neoforged.neoforge.client.model.renderable;

import com.google.common.collect.ImmutableMap;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.function.Function;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;

public class CompositeRenderable {
    /**
     * Draws nothing in this stub, unlike NeoForge, which draws each part.
     */
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, Function<ResourceLocation, RenderType> renderTypeFunction,
            int lightmap, int overlay, float partialTick, Transforms context) {
    }

    /** The transform of each named part. */
    public static class Transforms {
        public static final Transforms EMPTY = new Transforms(ImmutableMap.of());

        private final ImmutableMap<String, Matrix4f> parts;

        private Transforms(ImmutableMap<String, Matrix4f> parts) {
            this.parts = parts;
        }

        public static Transforms of(ImmutableMap<String, Matrix4f> parts) {
            return new Transforms(parts);
        }

        public Matrix4f getTransform(String part) {
            return parts.get(part);
        }
    }
}
