// Stand-in for Minecraft's PacketUtils: packet handling goes to the server thread. The stand-in's
// server handles every packet on its one thread, so there is nothing to hand over.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;
import net.minecraft.server.level.ServerLevel;

public final class PacketUtils {
    private PacketUtils() {
    }

    /**
     * Empty; Minecraft, off the server thread, reschedules the handling there and throws.
     */
    public static <T extends PacketListener> void ensureRunningOnSameThread(Packet<T> packet, T listener, ServerLevel level) {
    }
}
