// Stand-in for ProjectE's IEMCProxy: the EMC value of an item, as the mapping gave it (0: none).
package moze_intel.projecte.api.proxy;

import moze_intel.projecte.api.ItemInfo;
import moze_intel.projecte.emc.EMCMappingHandler;
import net.minecraft.world.item.ItemStack;

public interface IEMCProxy {
    IEMCProxy INSTANCE = stack -> stack.isEmpty() ? 0L : EMCMappingHandler.getStoredEmcValue(ItemInfo.fromStack(stack));

    long getValue(ItemStack stack);
}
