// Stand-in for Touhou Little Maid's EntityTombstone: where a dead maid's items are kept.
package com.github.tartaricacid.touhoulittlemaid.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.ItemStackHandler;

public class EntityTombstone extends Entity {
    private final ItemStackHandler items = new ItemStackHandler(15);

    public EntityTombstone(EntityType<EntityTombstone> type, Level level) {
        super(type, level);
    }

    public ItemStackHandler getItems() {
        return items;
    }
}
