// Stand-in for SlashBlade's SimpleSlashBladeState: the plain state an empty or non-blade stack answers with.
package mods.flammpfeil.slashblade.capability.slashblade;

import net.minecraft.world.item.ItemStack;

public class SimpleSlashBladeState extends SlashBladeState {
    public SimpleSlashBladeState(ItemStack stack) {
        super(stack);
    }
}
