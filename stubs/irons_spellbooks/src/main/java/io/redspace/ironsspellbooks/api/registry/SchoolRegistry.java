// Stand-in for Iron's Spellbooks' SchoolRegistry: the registry of schools of magic, which mods add to.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.spells.SchoolType;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class SchoolRegistry {
    public static final ResourceKey<Registry<SchoolType>> SCHOOL_REGISTRY_KEY = ResourceKey.createRegistryKey(new ResourceLocation("irons_spellbooks", "schools"));
    private static final MappedRegistry<SchoolType> SCHOOLS = new MappedRegistry<>(SCHOOL_REGISTRY_KEY);

    /**
     * The registry as the loader's API hands it out: on Forge its IForgeRegistry view (looked up by name so
     * this file serves the NeoForge form too), elsewhere the registry itself.
     */
    public static final java.util.function.Supplier<Object> REGISTRY = () -> {
        try {
            java.lang.reflect.Constructor<?> view = Class.forName("net.minecraftforge.registries.ForgeRegistry")
                .getDeclaredConstructor(Registry.class, ResourceLocation.class);
            view.setAccessible(true);
            return view.newInstance(SCHOOLS, null);
        } catch (ReflectiveOperationException e) {
            return SCHOOLS;
        }
    };

    private SchoolRegistry() {
    }

    public static SchoolType getSchool(ResourceLocation id) {
        return SCHOOLS.get(id);
    }
}
