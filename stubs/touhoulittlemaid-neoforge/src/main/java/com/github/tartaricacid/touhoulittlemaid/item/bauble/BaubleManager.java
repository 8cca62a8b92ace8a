// Stand-in for Touhou Little Maid's BaubleManager: which items are maid baubles, and what each does.
package com.github.tartaricacid.touhoulittlemaid.item.bauble;

import com.github.tartaricacid.touhoulittlemaid.api.bauble.IMaidBauble;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class BaubleManager {
    public static final BaubleManager INSTANCE = new BaubleManager();
    private static final Map<Item, IMaidBauble> BAUBLES = new HashMap<>();

    private BaubleManager() {
    }

    public void bind(Item item, IMaidBauble bauble) {
        BAUBLES.put(item, bauble);
    }

    /** The bauble the stack's item is bound to, or null. */
    public static IMaidBauble getBauble(ItemStack stack) {
        return stack.isEmpty() ? null : BAUBLES.get(stack.getItem());
    }
}
