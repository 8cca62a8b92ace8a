// Stand-in for SlashBlade's ComboState: one move of a blade's combo. The stand-in keeps only the
// state's name in its registry; its timing and motion are SlashBlade's and are not rebuilt.
package mods.flammpfeil.slashblade.registry.combo;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ComboState {
    public static final ResourceKey<Registry<ComboState>> REGISTRY_KEY = ResourceKey.createRegistryKey(new ResourceLocation("slashblade", "combo_state"));

    /** The state the combo moves on to from this one for the user (SlashBlade's combo tree is not rebuilt: none). */
    public ResourceLocation getNext(net.minecraft.world.entity.LivingEntity user) {
        return new ResourceLocation("slashblade", "none");
    }

    /** The state's action on each tick while it runs (SlashBlade's motion, not rebuilt). */
    public void tickAction(net.minecraft.world.entity.LivingEntity user) {
    }

    /** The state's effect on a target it hits (SlashBlade's, not rebuilt). */
    public void hitEffect(net.minecraft.world.entity.LivingEntity target, net.minecraft.world.entity.LivingEntity attacker) {
    }
}
