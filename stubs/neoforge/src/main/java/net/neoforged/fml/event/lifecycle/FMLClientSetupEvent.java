// Stand-in for FML's FMLClientSetupEvent: the client's setup, posted on each mod's bus after the
// registries; work a mod enqueues runs on the main thread (the stand-in's one thread, at once).
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;
import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
