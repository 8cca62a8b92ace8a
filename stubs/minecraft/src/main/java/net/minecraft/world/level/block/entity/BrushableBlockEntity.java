// Stand-in for Minecraft's BrushableBlockEntity: the loot table and seed of suspicious sand, and the
// brushing progress (ten strokes, at most one each 10 ticks of the time given, uncover it; the
// stand-in rolls no loot, so nothing drops).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BrushableBlock;
import net.minecraft.world.level.storage.loot.LootTable;

public class BrushableBlockEntity extends BlockEntity {
    public ResourceKey<LootTable> lootTable;
    public long lootTableSeed;
    public int brushCount;
    private long coolDownEndsAtTick;

    public BrushableBlockEntity(BlockPos pos) {
        super(pos);
    }

    public void setLootTable(ResourceKey<LootTable> lootTable, long seed) {
        this.lootTable = lootTable;
        this.lootTableSeed = seed;
    }

    /** One stroke at the time given; true when it uncovered the block (which turns into its plain form). */
    public boolean brush(long startTick, Player player, Direction hitDirection) {
        if (startTick < coolDownEndsAtTick || !(level instanceof ServerLevel)) {
            return false;
        }
        coolDownEndsAtTick = startTick + 10L;
        // Clears the table without rolling an item, unlike vanilla, which unpacks it into the item
        // to drop.
        lootTable = null;
        if (++brushCount < 10) {
            return false;
        }
        if (level.getBlockState(worldPosition).getBlock() instanceof BrushableBlock block) {
            level.setBlock(worldPosition, block.getTurnsInto().defaultBlockState(), Block.UPDATE_ALL);
        }
        return true;
    }
}
