// Stand-in for SlashBlade's runtime blade state (NeoForge form): what a running combo keeps on the
// stack (combo sequence, time of the last action, target), a data component of its own.
package mods.flammpfeil.slashblade.capability.slashblade;

import net.minecraft.resources.ResourceLocation;

public record BladeRuntimeState(ResourceLocation comboSeq, long lastActionTime, int targetEntityId) {
    public static final BladeRuntimeState DEFAULT = new BladeRuntimeState(BladeStateData.NO_ART, 0L, -1);
}
