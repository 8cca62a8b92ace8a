// Stand-in for SlashBlade's SlashArts (NeoForge form): a slash art, mapping its user to the combo
// state it starts, and the span of a "just" charge.
package mods.flammpfeil.slashblade.slasharts;

import java.util.function.Function;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class SlashArts {
    private final Function<LivingEntity, ResourceLocation> comboState;

    public SlashArts(Function<LivingEntity, ResourceLocation> comboState) {
        this.comboState = comboState;
    }

    /** The combo state the art starts for the user. */
    public ResourceLocation doArts(LivingEntity user) {
        return comboState.apply(user);
    }

    /** Ticks after a full charge in which a release counts as "just". */
    public static int getJustReceptionSpan(LivingEntity user) {
        return 5;
    }
}
