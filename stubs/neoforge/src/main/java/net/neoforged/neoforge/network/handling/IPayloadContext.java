// Stand-in for NeoForge's IPayloadContext: where a received payload came from.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The player that sent the payload (on the server) or the client's player. */
    Player player();

    /** Runs the task on the game thread; the stand-in has only that thread. */
    default void enqueueWork(Runnable task) {
        task.run();
    }
}
