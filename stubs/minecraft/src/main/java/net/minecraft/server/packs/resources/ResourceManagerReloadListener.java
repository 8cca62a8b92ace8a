// Stand-in for Minecraft's ResourceManagerReloadListener: a reload listener that does its work in
// one step with the resource manager.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void onResourceManagerReload(ResourceManager resourceManager);

    @Override
    default void onReload(ResourceManager resourceManager, ProfilerFiller profiler) {
        onResourceManagerReload(resourceManager);
    }
}
