// Stand-in for SlashBlade's ComboStateRegistry (NeoForge form): the registry of combo states, with
// the empty state and the three basic steps (each strikes, and times out back to none).
package mods.flammpfeil.slashblade.registry;

import mods.flammpfeil.slashblade.registry.combo.ComboState;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ComboStateRegistry {
    public static final ResourceKey<Registry<ComboState>> COMBO_STATE_REGISTRY_KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("slashblade", "combo_state"));
    public static final Registry<ComboState> REGISTRY = new MappedRegistry<>(COMBO_STATE_REGISTRY_KEY);
    public static final DeferredRegister<ComboState> COMBO_STATE = DeferredRegister.create(COMBO_STATE_REGISTRY_KEY, "slashblade");
    private static final ResourceLocation NONE = ResourceLocation.fromNamespaceAndPath("slashblade", "none");

    static {
        COMBO_STATE.register("none", () -> new ComboState(0, NONE));
        COMBO_STATE.register("combo_a1", () -> new ComboState(500, NONE, true));
        COMBO_STATE.register("combo_a2", () -> new ComboState(500, NONE, true));
        COMBO_STATE.register("combo_a3", () -> new ComboState(500, NONE, true));
    }
}
