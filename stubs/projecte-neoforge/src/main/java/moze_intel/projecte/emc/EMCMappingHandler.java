// Stand-in for ProjectE's EMCMappingHandler: the EMC value of each mapped item. ProjectE computes
// them from recipes and its configs; here they are set one by one (/projecte setemc), and each
// change is a remap: EMCRemapEvent is posted on the game bus, as after ProjectE's mapping.
package moze_intel.projecte.emc;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import moze_intel.projecte.api.ItemInfo;
import moze_intel.projecte.api.event.EMCRemapEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class EMCMappingHandler {
    private static final Map<ItemInfo, Long> VALUES = new LinkedHashMap<>();

    private EMCMappingHandler() {
    }

    public static Set<ItemInfo> getMappedItems() {
        return Set.copyOf(VALUES.keySet());
    }

    public static long getStoredEmcValue(ItemInfo info) {
        return VALUES.getOrDefault(info, 0L);
    }

    /** Sets an item's value (0 or less: no value) and posts the remap. */
    public static void setEmcValue(ItemInfo info, long value) {
        if (value > 0) {
            VALUES.put(info, value);
        } else {
            VALUES.remove(info);
        }
        NeoForge.EVENT_BUS.post(new EMCRemapEvent());
    }
}
