// Part of the stand-in for Forge (its patch of KeyMapping): when a key mapping may be pressed.
package net.minecraftforge.client.settings;

public interface IKeyConflictContext {
    boolean isActive();
}
