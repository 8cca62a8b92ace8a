// Stand-in for Forge's BlockEvent: something happens to a block in a level; BreakEvent is posted as a
// player is about to break one (cancelled, it stays).
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class BlockEvent extends Event {
    private final Level level;
    private final BlockPos pos;
    private final BlockState state;

    public BlockEvent(Level level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getState() {
        return state;
    }

    @Cancelable
    public static class BreakEvent extends BlockEvent {
        private final Player player;

        public BreakEvent(Level level, BlockPos pos, BlockState state, Player player) {
            super(level, pos, state);
            this.player = player;
        }

        public Player getPlayer() {
            return player;
        }
    }

    /** An entity falls on farmland hard enough to trample it; cancelled, the farmland stays. */
    @Cancelable
    public static class FarmlandTrampleEvent extends BlockEvent {
        private final net.minecraft.world.entity.Entity entity;
        private final float fallDistance;

        public FarmlandTrampleEvent(Level level, BlockPos pos, BlockState state, float fallDistance, net.minecraft.world.entity.Entity entity) {
            super(level, pos, state);
            this.entity = entity;
            this.fallDistance = fallDistance;
        }

        public net.minecraft.world.entity.Entity getEntity() {
            return entity;
        }

        public float getFallDistance() {
            return fallDistance;
        }
    }

    /** An entity (a player) places a block; cancelled, it is not placed. */
    @Cancelable
    public static class EntityPlaceEvent extends BlockEvent {
        private final net.minecraft.world.entity.Entity entity;

        public EntityPlaceEvent(Level level, BlockPos pos, BlockState placedBlock, net.minecraft.world.entity.Entity entity) {
            super(level, pos, placedBlock);
            this.entity = entity;
        }

        public net.minecraft.world.entity.Entity getEntity() {
            return entity;
        }

        public BlockState getPlacedBlock() {
            return getState();
        }
    }
}
