// Stand-in for Forge's BusBuilder: makes an event bus.
package net.minecraftforge.eventbus.api;

import standin.forge.EventBus;

public final class BusBuilder {
    public static BusBuilder builder() {
        return new BusBuilder();
    }

    public IEventBus build() {
        return new EventBus();
    }
}
