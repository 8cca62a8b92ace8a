/*
 * Swaps any villager joining the microcosm on the server for a pig human at the same position and
 * rotation, keeping the custom name and whether it is shown.
 */
package cn.ixvemex.generated.generatedmod;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public final class MicrocosmEvents {
    private MicrocosmEvents() {
    }

    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !MicrocosmDimensions.isMicrocosm(level)
                || !(event.getEntity() instanceof Villager villager)) {
            return;
        }

        // Villagers never spawn in the microcosm; a pig human takes their place
        event.setCanceled(true);
        PigHumanEntity pigHuman = GeneratedMod.PIG_HUMAN.get().create(level);
        // The villager is already cancelled, so if creation fails nothing appears in its place.
        if (pigHuman == null) {
            return;
        }
        pigHuman.moveTo(villager.getX(), villager.getY(), villager.getZ(), villager.getYRot(), villager.getXRot());
        pigHuman.setCustomName(villager.getCustomName());
        pigHuman.setCustomNameVisible(villager.isCustomNameVisible());
        // Keeps the replacement from despawning like an ordinary mob.
        pigHuman.setPersistenceRequired();
        level.addFreshEntity(pigHuman);
    }
}
