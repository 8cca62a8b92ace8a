// Stand-in for Minecraft's BlockBehaviour: the base of blocks, with their build properties.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    /** A random tick of the block (the world gives each block randomTickSpeed/4096 of one a tick); most do nothing. */
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /** A player uses the block (right click); by default 1.21's use without an item (a plain block does nothing). */
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return useWithoutItem(state, level, pos, player, hit);
    }

    /** 1.21's: the block's own use, when the held item did not act on it. */
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** A neighbouring block changed (placed, removed, or its state set). */
    public void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
    }

    /** The block leaves its position for the new state: the block entity goes when the block changes. */
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (this instanceof EntityBlock && !state.is(newState.getBlock())) {
            level.removeBlockEntity(pos);
        }
    }

    public MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
        return null;
    }

    public static class Properties {
        float destroyTime;
        float explosionResistance;
        SoundType soundType = SoundType.STONE;
        java.util.function.ToIntFunction<BlockState> lightEmission = state -> 0;

        public static Properties of() {
            return new Properties();
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        /** The same properties as that block's. */
        public static Properties copy(BlockBehaviour block) {
            return new Properties().strength(block.properties.destroyTime, block.properties.explosionResistance).sound(block.properties.soundType);
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }

        /** The block drops only when mined with its tool (the stand-in keeps no drops). */
        public Properties requiresCorrectToolForDrops() {
            return this;
        }

        /** The light each state gives off (0 to 15). */
        public Properties lightLevel(java.util.function.ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }

        public Properties sound(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }
    }
}
