// Stand-in for Minecraft's WeightedEntry: an entry of a weighted list.
package net.minecraft.util.random;

public interface WeightedEntry {
    Weight getWeight();
}
