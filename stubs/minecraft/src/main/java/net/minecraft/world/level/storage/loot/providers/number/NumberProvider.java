// Stand-in for Minecraft's NumberProvider: a number in loot, fixed or rolled.
package net.minecraft.world.level.storage.loot.providers.number;

public interface NumberProvider {
}
