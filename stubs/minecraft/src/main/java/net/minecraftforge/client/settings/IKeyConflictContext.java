// Part of the stand-in for Forge (its patch of KeyMapping): when a key mapping may be pressed.
package net.minecraftforge.client.settings;

public interface IKeyConflictContext {
    boolean isActive();

    /** Whether a mapping in this context and one in the other may not share a key. */
    boolean conflicts(IKeyConflictContext other);
}
