// Stand-in for KilaGraph's RenderTypeGraphMaterial (com.lowdragmc.kilagraph.rendertype.runtime.RenderTypeGraphMaterial):
// a compiled graph's render type with its uniform and sampler values (kept, not uploaded: no GPU here).
package com.lowdragmc.kilagraph.rendertype.runtime;

import java.util.HashMap;
import java.util.Map;

import org.joml.Vector4f;

import com.lowdragmc.kilagraph.rendertype.RenderTypeGraph;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public class RenderTypeGraphMaterial implements AutoCloseable {
    private final RenderTypeGraph graph;
    public final Map<String, Object> uniforms = new HashMap<>();
    public final Map<String, ResourceLocation> textures = new HashMap<>();
    private boolean closed;

    RenderTypeGraphMaterial(RenderTypeGraph graph) {
        this.graph = graph;
    }

    public RenderType renderType() {
        return RenderType.translucent();
    }

    public void setUniform(String name, float value) {
        uniforms.put(name, value);
    }

    public void setUniform(String name, Vector4f value) {
        uniforms.put(name, new Vector4f(value));
    }

    public void setTexture(String sampler, ResourceLocation texture) {
        textures.put(sampler, texture);
    }

    public void applyUniforms() {
        if (closed) {
            throw new IllegalStateException("material of " + graph.name + " is closed");
        }
    }

    @Override
    public void close() {
        closed = true;
    }
}
