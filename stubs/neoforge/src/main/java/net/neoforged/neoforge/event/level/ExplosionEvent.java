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

        private net.minecraft.world.level.Explosion explosion;
        private final List<net.minecraft.world.entity.Entity> affectedEntities;

        public Detonate(Level level, List<BlockPos> affectedBlocks) {
            this(level, affectedBlocks, new java.util.ArrayList<>());
        }

        /** With the entities the blast reaches, which a listener may take out (part 090). */
        public Detonate(Level level, List<BlockPos> affectedBlocks, List<net.minecraft.world.entity.Entity> affectedEntities) {
            super(level);
            this.affectedBlocks = affectedBlocks;
            this.affectedEntities = affectedEntities;
        }

        public List<net.minecraft.world.entity.Entity> getAffectedEntities() {
            return affectedEntities;
        }

        /** With the explosion and the entities it hits (part 059). */
        public Detonate(Level level, net.minecraft.world.level.Explosion explosion, List<net.minecraft.world.entity.Entity> affectedEntities, List<BlockPos> affectedBlocks) {
            this(level, affectedBlocks, affectedEntities);
            this.explosion = explosion;
        }

        /**
         * Null for the other constructors; NeoForge's event always has one.
         */
        public net.minecraft.world.level.Explosion getExplosion() {
            return explosion;
        }

        public List<BlockPos> getAffectedBlocks() {
            return affectedBlocks;
        }
    }
}
