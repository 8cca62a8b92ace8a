// Stand-in for Minecraft's PreparableReloadListener: what the server reloads with its data packs.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public interface PreparableReloadListener {
    /** Reads and applies this listener's data at once (the stand-in has one thread). */
    void onReload(ResourceManager resourceManager, ProfilerFiller profiler);
}
