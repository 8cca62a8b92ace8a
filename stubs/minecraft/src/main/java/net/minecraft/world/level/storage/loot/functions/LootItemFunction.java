// Stand-in for Minecraft's LootItemFunction: what a loot entry does to the stack it gives.
package net.minecraft.world.level.storage.loot.functions;

public interface LootItemFunction {
    interface Builder {
        LootItemFunction build();
    }
}
