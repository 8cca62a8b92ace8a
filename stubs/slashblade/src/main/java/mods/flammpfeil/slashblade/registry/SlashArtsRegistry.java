// Stand-in for SlashBlade's SlashArtsRegistry: the registry of slash arts, with the empty art NONE
// (no combo) that a blade without an art holds.
package mods.flammpfeil.slashblade.registry;

import java.util.function.Supplier;
import mods.flammpfeil.slashblade.slasharts.SlashArts;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegistryObject;

public class SlashArtsRegistry {
    public static final DeferredRegister<SlashArts> SLASH_ARTS = DeferredRegister.create(SlashArts.REGISTRY_KEY, "slashblade");
    public static final Supplier<IForgeRegistry<SlashArts>> REGISTRY = SLASH_ARTS.makeRegistry(null);
    /** The id of the empty combo state (ComboStateRegistry.NONE), which a failed art starts. */
    public static final ResourceLocation NONE_COMBO = new ResourceLocation("slashblade", "none");
    public static final RegistryObject<SlashArts> NONE = SLASH_ARTS.register("none", () -> new SlashArts(user -> NONE_COMBO));
}
