// Stand-in for Minecraft's Level: a world with its game rules.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public abstract class Level {
    private final GameRules gameRules;
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    protected Level(GameRules gameRules) {
        this.gameRules = gameRules;
    }

    public GameRules getGameRules() {
        return gameRules;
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
}
