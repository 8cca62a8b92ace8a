// Stand-in for JujutsuCraft's JujutsucraftModVariables: the per-player variables capability (the
// technique, its selected slot, cursed power, level and fame) that add-ons read and write.
package net.mcreator.jujutsucraft.network;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;

public class JujutsucraftModVariables {
    /** Each player's variables, by the player's id: the host's client player and server player share them, as syncing keeps them alike. */
    private static final Map<UUID, PlayerVariables> VARIABLES = new ConcurrentHashMap<>();

    /** Given to every player (as JujutsuCraft attaches it to players), one set of variables each. */
    public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY = new Capability<>("jujutsucraft:player_variables");

    static {
        PLAYER_VARIABLES_CAPABILITY.attach(holder -> holder instanceof Player player
                ? VARIABLES.computeIfAbsent(player.getUUID(), id -> new PlayerVariables()) : null);
    }

    public static class PlayerVariables {
        public double PlayerCurseTechnique = 0;
        public double PlayerCurseTechnique2 = 0;
        public double PlayerSelectCurseTechnique = 0;
        public String PlayerSelectCurseTechniqueName = "";
        public double PlayerSelectCurseTechniqueCost = 0;
        public double PlayerSelectCurseTechniqueCostOrgin = 0;
        public double PlayerCursePower = 0;
        public double PlayerCursePowerMAX = 0;
        public double PlayerCursePowerFormer = 0;
        public double PlayerLevel = 0;
        public double PlayerFame = 0;
        public double PlayerExperience = 0;
        public double PlayerTechniqueUsedNumber = 0;
        public boolean SecondTechnique = false;
        public boolean noChangeTechnique = false;
        public boolean PassiveTechnique = false;
        public boolean PhysicalAttack = false;
        public boolean PlayerFlag_A = false;
        public boolean PlayerFlag_B = false;

        /** Sends the variables to the player's client; the host's client player shares them already. */
        public void syncPlayerVariables(Entity entity) {
        }
    }
}
