// Stand-in for Minecraft's ModelLayerLocation: names one entity model layer.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/**
 * Prints as a record, not as the game's model#layer.
 */
public record ModelLayerLocation(ResourceLocation model, String layer) {
}
