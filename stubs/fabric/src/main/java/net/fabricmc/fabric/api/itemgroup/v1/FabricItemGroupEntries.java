// Stand-in for Fabric API's FabricItemGroupEntries: the contents of a creative tab being built.
package net.fabricmc.fabric.api.itemgroup.v1;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public class FabricItemGroupEntries implements CreativeModeTab.Output {
    private final CreativeModeTab tab;

    public FabricItemGroupEntries(CreativeModeTab tab) {
        this.tab = tab;
    }

    /**
     * Search tab list not kept, unlike Fabric.
     */
    @Override
    public void accept(ItemStack stack) {
        tab.getDisplayItems().add(stack);
    }
}
