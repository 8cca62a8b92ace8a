// Stand-in for Sophisticated Backpacks' IBackpackWrapper: a backpack stack as a storage.
package net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper;

import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;

public interface IBackpackWrapper extends IStorageWrapper {
    ItemStack getBackpack();
}
