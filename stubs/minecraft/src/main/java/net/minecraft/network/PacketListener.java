// Stand-in for Minecraft's PacketListener: one end of a connection that handles packets.
package net.minecraft.network;

/**
 * Empty here, unlike the game's interface.
 */
public interface PacketListener {
}
