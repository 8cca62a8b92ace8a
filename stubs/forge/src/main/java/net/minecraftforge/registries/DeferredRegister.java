// Stand-in for Forge's DeferredRegister: entries named up front and registered into their registry
// when the loader posts the RegisterEvent on the mod bus.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String modid;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String modid) {
        this.registryKey = registryKey;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry.getRegistryKey(), modid);
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
        return new DeferredRegister<>(key, modid);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        // Unlike Forge, which throws, a name used twice or a call after the RegisterEvent is let
        // through.
        RegistryObject<I> entry = new RegistryObject<>(new ResourceLocation(modid, name));
        entries.put((RegistryObject<T>) entry, sup);
        return entry;
    }

    /**
     * Makes a new registry under this register's key (a mod's own registry, as RegistryBuilder makes
     * it), there from now on; the builder's settings are Forge's and not kept.
     */
    public Supplier<IForgeRegistry<T>> makeRegistry(Supplier<?> builder) {
        Registry<T> registry = MappedRegistry.byKey(registryKey);
        if (registry == null) {
            registry = new MappedRegistry<>(registryKey);
        }
        IForgeRegistry<T> forge = new ForgeRegistry<>(registry, null);
        return () -> forge;
    }

    /** Hooks this register to the mod bus, so its entries are registered with the RegisterEvent. */
    public void register(IEventBus bus) {
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, this::addEntries);
    }

    private void addEntries(RegisterEvent event) {
        if (!event.getRegistryKey().equals(registryKey)) {
            return;
        }
        Registry<T> registry = MappedRegistry.byKey(registryKey);
        for (Map.Entry<RegistryObject<T>, Supplier<? extends T>> entry : entries.entrySet()) {
            ResourceLocation id = entry.getKey().getId();
            event.register(registryKey, id, entry.getValue()::get);
            entry.getKey().bind(registry.get(id));
        }
    }

    /** Every entry named so far, in order. */
    public java.util.Collection<RegistryObject<T>> getEntries() {
        return java.util.Collections.unmodifiableSet(entries.keySet());
    }
}
