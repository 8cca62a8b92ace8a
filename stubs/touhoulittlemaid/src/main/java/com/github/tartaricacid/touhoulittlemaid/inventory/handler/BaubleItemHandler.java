// Stand-in for Touhou Little Maid's BaubleItemHandler: a maid's bauble slots (9).
package com.github.tartaricacid.touhoulittlemaid.inventory.handler;

import net.minecraftforge.items.ItemStackHandler;

public class BaubleItemHandler extends ItemStackHandler {
    public BaubleItemHandler(int size) {
        super(size);
    }
}
