// Stand-in for Forge's AttachCapabilitiesEvent: fired as an object (an item stack, an entity) is
// made, so mods attach their capability providers to it by id.
package net.minecraftforge.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.eventbus.api.Event;

public class AttachCapabilitiesEvent<T> extends Event {
    private final Class<T> type;
    private final T object;
    private final Map<ResourceLocation, ICapabilityProvider> capabilities = new LinkedHashMap<>();

    public AttachCapabilitiesEvent(Class<T> type, T object) {
        this.type = type;
        this.object = object;
    }

    /** The kind of object (ItemStack, Entity...), which a listener's generic type names. */
    public Class<T> getGenericType() {
        return type;
    }

    public T getObject() {
        return object;
    }

    public void addCapability(ResourceLocation key, ICapabilityProvider provider) {
        if (capabilities.putIfAbsent(key, provider) != null) {
            throw new IllegalStateException("Duplicate capability key: " + key);
        }
    }

    public Map<ResourceLocation, ICapabilityProvider> getCapabilities() {
        return capabilities;
    }
}
