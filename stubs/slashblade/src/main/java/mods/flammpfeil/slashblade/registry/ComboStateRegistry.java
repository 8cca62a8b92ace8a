// Stand-in for SlashBlade's ComboStateRegistry: the registry of combo states (a blade's moves), with
// the empty state NONE and combo A's steps (each strikes, and times out back to none after 500 ms).
package mods.flammpfeil.slashblade.registry;

import java.util.function.Supplier;
import mods.flammpfeil.slashblade.registry.combo.ComboState;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegistryObject;

public class ComboStateRegistry {
    public static final DeferredRegister<ComboState> COMBO_STATE = DeferredRegister.create(ComboState.REGISTRY_KEY, "slashblade");
    public static final Supplier<IForgeRegistry<ComboState>> REGISTRY = COMBO_STATE.makeRegistry(null);
    public static final RegistryObject<ComboState> NONE = COMBO_STATE.register("none", ComboState::new);
    // combo A, right presses in turn (as 063's boss names it), a4 back to a1; SlashBlade's other branches are not rebuilt
    public static final RegistryObject<ComboState> COMBO_A1 = COMBO_STATE.register("combo_a1", () -> new ComboState(new net.minecraft.resources.ResourceLocation("slashblade", "combo_a2"), 500, true));
    public static final RegistryObject<ComboState> COMBO_A2 = COMBO_STATE.register("combo_a2", () -> new ComboState(new net.minecraft.resources.ResourceLocation("slashblade", "combo_a3"), 500, true));
    public static final RegistryObject<ComboState> COMBO_A3 = COMBO_STATE.register("combo_a3", () -> new ComboState(new net.minecraft.resources.ResourceLocation("slashblade", "combo_a4"), 500, true));
    public static final RegistryObject<ComboState> COMBO_A4 = COMBO_STATE.register("combo_a4", () -> new ComboState(new net.minecraft.resources.ResourceLocation("slashblade", "combo_a1"), 500, true));
}
