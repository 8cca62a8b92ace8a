// Stand-in for SlashBlade's SlashArtsRegistry (NeoForge form): the registry of slash arts, with the
// empty art none (a blade without an art holds it).
package mods.flammpfeil.slashblade.registry;

import mods.flammpfeil.slashblade.slasharts.SlashArts;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.DeferredRegister;

public class SlashArtsRegistry {
    public static final ResourceKey<Registry<SlashArts>> SLASH_ARTS_REGISTRY_KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("slashblade", "slash_arts"));
    public static final Registry<SlashArts> REGISTRY = new MappedRegistry<>(SLASH_ARTS_REGISTRY_KEY);
    public static final DeferredRegister<SlashArts> SLASH_ARTS = DeferredRegister.create(SLASH_ARTS_REGISTRY_KEY, "slashblade");

    static {
        SLASH_ARTS.register("none", () -> new SlashArts(user -> ResourceLocation.fromNamespaceAndPath("slashblade", "none")));
    }
}
