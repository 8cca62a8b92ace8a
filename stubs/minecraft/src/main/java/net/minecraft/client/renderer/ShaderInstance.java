// Stand-in for Minecraft's ShaderInstance: a shader program; the stand-in draws nothing with it,
// but keeps each uniform's values as they are set (its JSON and GLSL files are not read).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    private final Map<String, Uniform> uniforms = new HashMap<>();
    private final String name;

    public ShaderInstance() {
        this.name = "";
    }

    public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
        this.name = location.toString();
    }

    public ShaderInstance(ResourceProvider provider, String name, VertexFormat format) throws IOException {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The uniform of that name (without the program's files every name is one, made on first use). */
    public Uniform getUniform(String name) {
        return uniforms.computeIfAbsent(name, Uniform::new);
    }

    public Uniform safeGetUniform(String name) {
        return getUniform(name);
    }

    public void setSampler(String name, Object texture) {
    }

    public void apply() {
    }

    public void clear() {
    }

    public void close() {
    }
}
