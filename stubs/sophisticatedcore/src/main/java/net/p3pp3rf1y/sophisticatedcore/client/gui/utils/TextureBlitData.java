// Stand-in for Sophisticated Core's TextureBlitData: a part of a texture to draw (the stand-in draws none).
package net.p3pp3rf1y.sophisticatedcore.client.gui.utils;

import net.minecraft.resources.ResourceLocation;

public record TextureBlitData(ResourceLocation textureName, Position offset, Dimension textureDimension, UV uv, Dimension dimension) {
    public TextureBlitData(ResourceLocation textureName, UV uv, Dimension dimension) {
        this(textureName, new Position(0, 0), new Dimension(256, 256), uv, dimension);
    }
}
