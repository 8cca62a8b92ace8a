// Stand-in for Minecraft's AbstractTexture: a texture the client may bind.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
}
