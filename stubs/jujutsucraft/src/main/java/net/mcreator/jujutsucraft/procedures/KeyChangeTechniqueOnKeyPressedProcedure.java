// Stand-in for JujutsuCraft's KeyChangeTechniqueOnKeyPressedProcedure: the technique change key
// steps the selected technique slot, one forward (sneaking: one back).
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class KeyChangeTechniqueOnKeyPressedProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null) {
            return;
        }
        entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(variables -> {
            if (variables.noChangeTechnique) {
                return;
            }
            variables.PlayerSelectCurseTechnique = Math.max(0, variables.PlayerSelectCurseTechnique + (entity.isShiftKeyDown() ? -1 : 1));
            variables.syncPlayerVariables(entity);
        });
    }
}
