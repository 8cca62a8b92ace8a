// Stand-in for Minecraft's TrimPattern: an armour trim's pattern (a data-driven registry entry).
package net.minecraft.world.item.armortrim;

import net.minecraft.resources.ResourceLocation;

public record TrimPattern(ResourceLocation assetId) {
}
