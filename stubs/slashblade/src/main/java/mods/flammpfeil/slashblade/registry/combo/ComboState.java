// Stand-in for SlashBlade's ComboState: one move of a blade's combo. The stand-in keeps only the
// state's name in its registry and, for combo A's chain, the next state; its timing and motion are
// SlashBlade's and are not rebuilt.
package mods.flammpfeil.slashblade.registry.combo;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ComboState {
    public static final ResourceKey<Registry<ComboState>> REGISTRY_KEY = ResourceKey.createRegistryKey(new ResourceLocation("slashblade", "combo_state"));

    private final ResourceLocation next;

    public ComboState() {
        this(null);
    }

    /** A state a press of the blade moves on from to next (the stand-in's combo A chain). */
    public ComboState(ResourceLocation next) {
        this.next = next;
    }

    /** The state the combo moves on to from this one for the user (of SlashBlade's tree only combo A's chain: else none). */
    public ResourceLocation getNext(net.minecraft.world.entity.LivingEntity user) {
        return next != null ? next : new ResourceLocation("slashblade", "none");
    }

    /** The state's action on each tick while it runs (SlashBlade's motion, not rebuilt). */
    public void tickAction(net.minecraft.world.entity.LivingEntity user) {
    }

    /** The state's effect on a target it hits (SlashBlade's, not rebuilt). */
    public void hitEffect(net.minecraft.world.entity.LivingEntity target, net.minecraft.world.entity.LivingEntity attacker) {
    }
}
