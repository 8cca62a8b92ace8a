// Stand-in for Minecraft's ItemTransforms: how an item model is placed in each display context (none kept).
package net.minecraft.client.renderer.block.model;

public class ItemTransforms {
    public static final ItemTransforms NO_TRANSFORMS = new ItemTransforms();
}
