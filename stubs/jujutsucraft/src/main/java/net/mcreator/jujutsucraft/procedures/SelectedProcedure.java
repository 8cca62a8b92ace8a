// Stand-in for JujutsuCraft's SelectedProcedure: run when a technique has been chosen, it readies
// the sorcerer: the cursed power pool is at least its former size and full.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class SelectedProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null) {
            return;
        }
        entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(variables -> {
            variables.PlayerCursePowerMAX = Math.max(variables.PlayerCursePowerMAX, variables.PlayerCursePowerFormer);
            variables.PlayerCursePower = variables.PlayerCursePowerMAX;
            variables.syncPlayerVariables(entity);
        });
    }
}
