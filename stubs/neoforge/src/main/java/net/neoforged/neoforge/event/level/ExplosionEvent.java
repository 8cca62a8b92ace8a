// Stand-in for NeoForge's ExplosionEvent: Detonate is posted with the positions an explosion would
// destroy; a listener may take positions out of the list.
package net.neoforged.neoforge.event.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public abstract class ExplosionEvent extends Event {
    private final Level level;

    protected ExplosionEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    public static class Detonate extends ExplosionEvent {
        private final List<BlockPos> affectedBlocks;

        public Detonate(Level level, List<BlockPos> affectedBlocks) {
            super(level);
            this.affectedBlocks = affectedBlocks;
        }

        public List<BlockPos> getAffectedBlocks() {
            return affectedBlocks;
        }

        private net.minecraft.world.level.Explosion explosion;
        private List<net.minecraft.world.entity.Entity> affectedEntities = new java.util.ArrayList<>();

        /** With the explosion and the entities it would hit (a listener may take entities out). */
        public Detonate(Level level, net.minecraft.world.level.Explosion explosion, List<net.minecraft.world.entity.Entity> affectedEntities, List<BlockPos> affectedBlocks) {
            this(level, affectedBlocks);
            this.explosion = explosion;
            this.affectedEntities = affectedEntities;
        }

        public net.minecraft.world.level.Explosion getExplosion() {
            return explosion;
        }

        public List<net.minecraft.world.entity.Entity> getAffectedEntities() {
            return affectedEntities;
        }
    }
}
