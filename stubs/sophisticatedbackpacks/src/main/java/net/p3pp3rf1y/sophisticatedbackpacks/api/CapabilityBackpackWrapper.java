// Stand-in for Sophisticated Backpacks' CapabilityBackpackWrapper: a backpack stack's wrapper as its
// capability, one for each stack (as the capability provider attached to the stack keeps it).
package net.p3pp3rf1y.sophisticatedbackpacks.api;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.BackpackWrapper;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.IBackpackWrapper;

public final class CapabilityBackpackWrapper {
    private static final Capability<IBackpackWrapper> BACKPACK_WRAPPER_CAPABILITY = new Capability<>("backpack_wrapper");
    private static final Map<ItemStack, IBackpackWrapper> WRAPPERS = Collections.synchronizedMap(new WeakHashMap<>());

    static {
        BACKPACK_WRAPPER_CAPABILITY.attach(holder -> holder instanceof ItemStack stack && stack.getItem() instanceof BackpackItem
                ? WRAPPERS.computeIfAbsent(stack, BackpackWrapper::new) : null);
    }

    private CapabilityBackpackWrapper() {
    }

    public static Capability<IBackpackWrapper> getCapabilityInstance() {
        return BACKPACK_WRAPPER_CAPABILITY;
    }
}
