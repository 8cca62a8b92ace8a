// Stand-in for Minecraft's ItemSupplier: an entity drawn as an item (a thrown one).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.item.ItemStack;

public interface ItemSupplier {
    ItemStack getItem();
}
