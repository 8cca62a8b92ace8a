// Stand-in for SlashBlade's ComboState: one move of a blade's combo. The stand-in keeps only the
// state's name in its registry; its timing and motion are SlashBlade's and are not rebuilt.
package mods.flammpfeil.slashblade.registry.combo;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ComboState {
    public static final ResourceKey<Registry<ComboState>> REGISTRY_KEY = ResourceKey.createRegistryKey(new ResourceLocation("slashblade", "combo_state"));
}
