// Stand-in for Forge's FMLLoadCompleteEvent: posted on the mod buses last, when every mod has loaded.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;
import net.minecraftforge.eventbus.api.Event;

public class FMLLoadCompleteEvent extends Event {
    /** Runs the work on the main thread; the stand-in's setup runs there already. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
