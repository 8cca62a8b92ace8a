// Stand-in for Forge's EventBus: the event bus class behind IEventBus (the stand-in's is standin.forge.EventBus).
package net.minecraftforge.eventbus;

public class EventBus extends standin.forge.EventBus {
}
