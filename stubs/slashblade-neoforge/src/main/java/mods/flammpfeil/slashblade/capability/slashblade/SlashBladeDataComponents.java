// Stand-in for SlashBlade's SlashBladeDataComponents (NeoForge form): the blade's saved state and
// its runtime state, as item stack data components.
package mods.flammpfeil.slashblade.capability.slashblade;

import net.minecraft.core.component.DataComponentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class SlashBladeDataComponents {
    public static final DeferredRegister.DataComponents COMPONENTS = DeferredRegister.createDataComponents("slashblade");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BladeStateData>> BLADE_STATE =
            COMPONENTS.registerComponentType("blade_state", b -> b.persistent(BladeStateData.CODEC));
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BladeRuntimeState>> BLADE_RUNTIME_STATE =
            COMPONENTS.registerComponentType("blade_runtime_state", b -> b);

    private SlashBladeDataComponents() {
    }
}
