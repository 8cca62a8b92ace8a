// Stand-in for Minecraft's TrimMaterial: an armour trim's material (a data-driven registry entry).
package net.minecraft.world.item.armortrim;

public record TrimMaterial(String assetName) {
}
