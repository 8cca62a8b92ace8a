// Stand-in for Minecraft's Level: a world with its game rules.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level {
    private final GameRules gameRules;
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    /** The blocks placed in the world; every other position is air. */
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final DamageSources damageSources = new DamageSources();
    /** Every sound played, for tests to read. */
    public final List<String> playedSounds = new ArrayList<>();

    protected Level(GameRules gameRules) {
        this.gameRules = gameRules;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    /** The world's spawn, where players start: the origin, as the stand-in places joining players there. */
    public BlockPos getSharedSpawnPos() {
        return BlockPos.ZERO;
    }

    public float getSharedSpawnAngle() {
        return 0.0F;
    }

    /** The block entity at the position, or null. */
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Puts the block entity in at its position, in place of any one there. */
    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    public abstract boolean isClientSide();

    public DamageSources damageSources() {
        return damageSources;
    }

    /** Plays a sound there (the stand-in plays none: it records "sound volume pitch"). */
    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(sound + " " + volume + " " + pitch);
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Places the state; false when it was there already. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState previous = state.isAir() ? blocks.remove(pos) : blocks.put(pos, state);
        return previous != state && !(previous == null && state.isAir());
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }
}
