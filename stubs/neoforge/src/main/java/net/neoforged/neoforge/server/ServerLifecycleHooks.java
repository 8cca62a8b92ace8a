// Stand-in for NeoForge's ServerLifecycleHooks: the server that is running (the host's loader sets it as
// the server is about to start).
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    public static void handleServerAboutToStart(MinecraftServer server) {
        // Only stores the server; NeoForge's also posts ServerAboutToStartEvent.
        currentServer = server;
    }

    /** The running server, or null (none is running on this side yet). */
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }
}
