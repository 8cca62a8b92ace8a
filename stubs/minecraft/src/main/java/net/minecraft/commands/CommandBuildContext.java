// Stand-in for Minecraft's CommandBuildContext: what command arguments look registries up in.
package net.minecraft.commands;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

public class CommandBuildContext {
    /** The registry with that key, or null (the stand-in's form of vanilla's holder lookup). */
    public <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) {
        return MappedRegistry.byKey(key);
    }
}
