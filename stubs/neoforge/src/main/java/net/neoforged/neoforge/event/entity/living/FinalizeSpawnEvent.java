// Stand-in for NeoForge's FinalizeSpawnEvent: a mob is about to be finished as spawned (equipment,
// group data); cancelling stops the spawn's finishing.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.bus.api.ICancellableEvent;

public class FinalizeSpawnEvent extends LivingEvent implements ICancellableEvent {
    private final Mob mob;
    private final ServerLevel level;
    private final MobSpawnType spawnType;

    public FinalizeSpawnEvent(Mob mob, ServerLevel level, MobSpawnType spawnType) {
        super(mob);
        this.mob = mob;
        this.level = level;
        this.spawnType = spawnType;
    }

    @Override
    public Mob getEntity() {
        return mob;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public MobSpawnType getSpawnType() {
        return spawnType;
    }
    // part 090 (nether army)
    public net.minecraft.world.DifficultyInstance getDifficulty() {
        // Read from the mob's current position at each call, as are getX, getY and getZ; NeoForge
        // returns the values handed to the event.
        return level.getCurrentDifficultyAt(mob.blockPosition());
    }

    /** The group data the spawn hands on (the stand-in's spawns hand on none). */
    public net.minecraft.world.entity.SpawnGroupData getSpawnData() {
        return null;
    }

    public double getX() {
        return mob.getX();
    }

    public double getY() {
        return mob.getY();
    }

    public double getZ() {
        return mob.getZ();
    }
}
