// Stand-in for Minecraft's BannerPattern: a banner pattern of the data-driven registry (its art is the
// resource pack's).
package net.minecraft.world.level.block.entity;

import net.minecraft.resources.ResourceLocation;

public record BannerPattern(ResourceLocation assetId, String translationKey) {
}
