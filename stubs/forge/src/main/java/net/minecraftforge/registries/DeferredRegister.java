// Stand-in for Forge's DeferredRegister: entries named up front and registered into their registry
// when the loader posts the RegisterEvent on the mod bus.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String modid;
    private final Map<ResourceLocation, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String modid) {
        this.registryKey = registryKey;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
        return new DeferredRegister<>(key, modid);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        ResourceLocation id = new ResourceLocation(modid, name);
        entries.put(id, sup);
        return new RegistryObject<>(id, registryKey);
    }

    /** Hooks this register to the mod bus, so its entries are registered with the RegisterEvent. */
    public void register(IEventBus bus) {
        bus.addListener(net.minecraftforge.eventbus.api.EventPriority.NORMAL, false, RegisterEvent.class, event ->
            entries.forEach((id, sup) -> event.register(registryKey, id, () -> sup.get())));
    }
}
