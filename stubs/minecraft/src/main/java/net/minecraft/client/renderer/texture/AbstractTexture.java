// Stand-in for Minecraft's AbstractTexture: a texture the client may bind, with its filtering.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
    /** Linear filtering (blur) and mipmaps, as last set (the GL texture parameters are the engine's). */
    protected boolean blur;
    protected boolean mipmap;

    public void setBlurMipmap(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
    }

    /** Sets the texture's filtering: blurred (linear) or not, with mipmaps or not. */
    public void setFilter(boolean blur, boolean mipmap) {
        setBlurMipmap(blur, mipmap);
    }
}
