// Stand-in for Forge's IEventBusInvokeDispatcher: calls one listener with the event (a poster's wrapper).
package net.minecraftforge.eventbus.api;

public interface IEventBusInvokeDispatcher {
    void invoke(IEventListener listener, Event event);
}
