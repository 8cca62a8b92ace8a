// Stand-in for Touhou Little Maid's BaubleItemHandler: a maid's bauble slots.
package com.github.tartaricacid.touhoulittlemaid.inventory.handler;

import net.neoforged.neoforge.items.ItemStackHandler;

public class BaubleItemHandler extends ItemStackHandler {
    public BaubleItemHandler(int size) {
        super(size);
    }
}
