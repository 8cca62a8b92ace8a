/*
 * Listens for mobs finishing their spawn and gives villagers placed by structure generation a 1 in
 * CHANCE chance to bring a Hacker, spawned where the villager stands. Every other spawn type, and
 * every non-villager, passes through untouched, and the villager's own spawn is never cancelled.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

/**
 * Registered by name only. Plainest reading: a village's own villagers (spawned with the structure)
 * bring a hacker along, one in ten; the chance is not in the code (README).
 */
public final class VillageHackerSpawner {
    /**
     * nextInt(10) returns 0 to 9, and only 0 triggers a spawn, so one structure villager in ten
     * brings a hacker.
     */
    private static final int CHANCE = 10;

    private VillageHackerSpawner() {
    }

    @SubscribeEvent
    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        // The type and spawn-type checks come first, so the random draw is consumed only for
        // structure villagers.
        if (!(event.getEntity() instanceof Villager villager)
                || event.getSpawnType() != MobSpawnType.STRUCTURE
                || event.getLevel().getRandom().nextInt(CHANCE) != 0) {
            return;
        }
        ServerLevel level = event.getLevel().getLevel();
        Hacker hacker = GeneratedMod.HACKER.get().create(level);
        // create can return null, in which case nothing is added and the villager spawns alone.
        if (hacker == null) return;
        // Placed on the villager's exact position, with a random yaw from 0 to 360 degrees and a
        // level pitch.
        hacker.moveTo(villager.getX(), villager.getY(), villager.getZ(), level.random.nextFloat() * 360.0F, 0.0F);
        // Added through the event's own level accessor, the same one the villager is being spawned
        // into.
        event.getLevel().addFreshEntity(hacker);
    }
}
