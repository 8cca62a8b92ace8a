// Stand-in for Forge's IEventListener: one listener of an event bus.
package net.minecraftforge.eventbus.api;

public interface IEventListener {
    void invoke(Event event);
}
