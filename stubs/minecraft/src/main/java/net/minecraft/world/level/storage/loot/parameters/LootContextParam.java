// Stand-in for Minecraft's LootContextParam: the name of a value that loot is rolled with.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;

public record LootContextParam<T>(ResourceLocation name) {
}
