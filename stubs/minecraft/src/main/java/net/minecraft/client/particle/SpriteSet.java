// Stand-in for Minecraft's SpriteSet: a particle type's sprites (the stand-in loads no textures).
package net.minecraft.client.particle;

public interface SpriteSet {
}
