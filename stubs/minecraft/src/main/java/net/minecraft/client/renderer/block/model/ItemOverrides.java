// Stand-in for Minecraft's ItemOverrides: an item model's overrides by predicate (none kept).
package net.minecraft.client.renderer.block.model;

public class ItemOverrides {
    public static final ItemOverrides EMPTY = new ItemOverrides();
}
