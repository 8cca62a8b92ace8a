// Stand-in for Minecraft's PaintingVariant: one picture a painting can show, its size in blocks.
package net.minecraft.world.entity.decoration;

public record PaintingVariant(int width, int height) {
}
