// Stand-in for Minecraft's ModelResourceLocation: a model's id with its variant.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public record ModelResourceLocation(ResourceLocation id, String variant) {
    /** NeoForge's: a model loaded on its own, not a block state's or an item's. */
    public static final String STANDALONE_VARIANT = "standalone";

    public static ModelResourceLocation standalone(ResourceLocation id) {
        return new ModelResourceLocation(id, STANDALONE_VARIANT);
    }

    @Override
    public String toString() {
        return id + "#" + variant;
    }

    /** An item's model as the inventory shows it (part 059). */
    public static ModelResourceLocation inventory(ResourceLocation id) {
        return new ModelResourceLocation(id, "inventory");
    }

    /** 1.20's ModelResourceLocation is a ResourceLocation: its namespace and path (part 001). */
    public String getNamespace() {
        return id.getNamespace();
    }

    public String getPath() {
        return id.getPath();
    }
}
