// Stand-in for SlashBlade's BladeStateAccess (NeoForge form): a blade stack's state, read as data
// or as a live view writing back into the stack's components; empty for a stack that is no blade.
package mods.flammpfeil.slashblade.capability.slashblade;

import java.util.Optional;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import net.minecraft.world.item.ItemStack;

public final class BladeStateAccess {
    public static Optional<ISlashBladeState> of(ItemStack stack) {
        return stack.getItem() instanceof ItemSlashBlade ? Optional.of(new SlashBladeState(stack)) : Optional.empty();
    }

    public static Optional<BladeStateData> getData(ItemStack stack) {
        return stack.getItem() instanceof ItemSlashBlade
                ? Optional.of(stack.getOrDefault(SlashBladeDataComponents.BLADE_STATE.get(), BladeStateData.DEFAULT))
                : Optional.empty();
    }

    private BladeStateAccess() {
    }
}
