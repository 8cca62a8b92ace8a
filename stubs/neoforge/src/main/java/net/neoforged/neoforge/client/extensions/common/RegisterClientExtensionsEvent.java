// Stand-in for NeoForge's RegisterClientExtensionsEvent: fired on the mod bus at client setup for
// mods to give items their client extensions (kept for IClientItemExtensions.of).
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;

public class RegisterClientExtensionsEvent extends Event {
    static final Map<Item, IClientItemExtensions> ITEMS = new HashMap<>();

    public void registerItem(IClientItemExtensions extensions, Item... items) {
        for (Item item : items) {
            ITEMS.put(item, extensions);
        }
    }

    static final Map<net.neoforged.neoforge.fluids.FluidType, IClientFluidTypeExtensions> FLUID_TYPES = new HashMap<>();

    public void registerFluidType(IClientFluidTypeExtensions extensions, net.neoforged.neoforge.fluids.FluidType... types) {
        for (net.neoforged.neoforge.fluids.FluidType type : types) {
            FLUID_TYPES.put(type, extensions);
        }
    }
}
