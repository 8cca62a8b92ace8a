// Stand-in for Minecraft's AbstractTexture: a texture the client may bind, with its filtering.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
    /** Linear filtering (blur) and mipmaps, as last set (the GL texture parameters are the engine's). */
    protected boolean blur;
    protected boolean mipmap;
    /** The GL texture id; the stand-in has no GL, so it stays -1 (none yet). */
    protected int id = -1;
    /** Late 1.21: the sampler the texture is drawn with (null: the default one). */
    protected com.mojang.blaze3d.textures.GpuSampler sampler;

    public void setBlurMipmap(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
    }

    public int getId() {
        return id;
    }

    /** Loads the texture from the resources (one made in memory has nothing to load). */
    public void load(net.minecraft.server.packs.resources.ResourceManager resourceManager) throws java.io.IOException {
    }

    /** Sets the texture's filtering: blurred (linear) or not, with mipmaps or not. */
    public void setFilter(boolean blur, boolean mipmap) {
        setBlurMipmap(blur, mipmap);
    }
}
