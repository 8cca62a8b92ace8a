// Stand-in for Minecraft's LootContextParamSet: the kind of loot rolled (a block's, a chest's), by name.
package net.minecraft.world.level.storage.loot.parameters;

public record LootContextParamSet(String name) {
}
