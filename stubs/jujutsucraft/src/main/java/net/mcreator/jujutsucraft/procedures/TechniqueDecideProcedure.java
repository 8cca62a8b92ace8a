// Stand-in for JujutsuCraft's TechniqueDecideProcedure: writes a technique slot onto the
// entity's technique bar (the selected slot, its cost, name and kind).
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;

public class TechniqueDecideProcedure {
    public static void execute(Entity entity, boolean passive, boolean physical, double cost, double technique, double select, String name) {
        if (entity == null) {
            return;
        }
        entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(variables -> {
            variables.PlayerSelectCurseTechnique = select;
            variables.PlayerSelectCurseTechniqueName = name;
            variables.PlayerSelectCurseTechniqueCost = cost;
            variables.PlayerSelectCurseTechniqueCostOrgin = cost;
            variables.PassiveTechnique = passive;
            variables.PhysicalAttack = physical;
            variables.syncPlayerVariables(entity);
        });
    }
}
