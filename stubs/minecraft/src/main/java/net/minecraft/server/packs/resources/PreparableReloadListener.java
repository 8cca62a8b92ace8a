// Stand-in for Minecraft's PreparableReloadListener: what the server reloads with its data packs. A
// listener writes either the stand-in's one-step onReload or the game's staged reload; each runs the other.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.util.profiling.ProfilerFiller;

public interface PreparableReloadListener {
    /** Reads and applies this listener's data at once (the stand-in has one thread). */
    default void onReload(ResourceManager resourceManager, ProfilerFiller profiler) {
        // Runs the staged reload on this thread at once. In the game, preparing and applying run
        // on their own executors.
        reload(CompletableFuture::completedFuture, resourceManager, profiler, profiler, Runnable::run, Runnable::run).join();
    }

    /** The game's form: prepares, waits at the barrier for every listener to have prepared, then applies. */
    default CompletableFuture<Void> reload(PreparationBarrier barrier, ResourceManager resourceManager, ProfilerFiller prepareProfiler,
                                           ProfilerFiller applyProfiler, Executor prepareExecutor, Executor applyExecutor) {
        onReload(resourceManager, prepareProfiler);
        return CompletableFuture.completedFuture(null);
    }

    default String getName() {
        return getClass().getSimpleName();
    }

    /** Where every listener's prepared data waits until all have prepared (the stand-in's: at once). */
    interface PreparationBarrier {
        <T> CompletableFuture<T> wait(T value);
    }
}
