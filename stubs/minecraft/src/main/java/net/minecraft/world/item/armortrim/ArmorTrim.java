// Stand-in for Minecraft's ArmorTrim: the trim on a piece of armour, its material and pattern.
package net.minecraft.world.item.armortrim;

import net.minecraft.core.Holder;

public record ArmorTrim(Holder<TrimMaterial> material, Holder<TrimPattern> pattern) {
}
