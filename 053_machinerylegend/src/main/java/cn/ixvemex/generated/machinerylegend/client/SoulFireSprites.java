/*
 * Holds two vanilla soul fire frames as Materials on the block atlas for sprite lookup.
 */
package cn.ixvemex.generated.machinerylegend.client;

import net.minecraft.client.resources.model.Material;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;

public final class SoulFireSprites {
    public static final Material FIRE_0 = of("block/soul_fire_0");
    public static final Material FIRE_1 = of("block/soul_fire_1");

    private static Material of(String path) {
        // The path is resolved in the minecraft namespace.
        return new Material(InventoryMenu.BLOCK_ATLAS, ResourceLocation.withDefaultNamespace(path));
    }

    private SoulFireSprites() {
    }
}
