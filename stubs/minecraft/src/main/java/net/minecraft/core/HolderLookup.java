// Stand-in for Minecraft's HolderLookup: the registries that 1.21 saved data and codecs are read with.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {}
}
