// Stand-in for Minecraft's EntityDataSerializer: a kind of synced value (how it is sent is the engine's).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
