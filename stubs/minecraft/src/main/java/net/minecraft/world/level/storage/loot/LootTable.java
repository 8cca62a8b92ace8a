// Stand-in for Minecraft's LootTable: named by its key only (the stand-in rolls no loot).
package net.minecraft.world.level.storage.loot;

public class LootTable {
}
