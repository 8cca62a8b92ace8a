package cn.ixvemex.generated.modf9eb8b1b.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/** The grail cannot be destroyed: when its item entity is destroyed it is respawned
 *  in place, or at the world spawn point if it fell near or below the world floor. */
public class HolyGrailItem extends BlockItem {
    public HolyGrailItem(Block block, Properties properties) { super(block, properties); }

    /**
     * Only the server respawns the item, so the client never creates a copy of its own.
     */
    public void onDestroyed(ItemEntity entity) {
        Level level = entity.level();
        if (level.isClientSide) return;
        ItemStackGuard.respawn(level, entity);
    }

    public static final class ItemStackGuard {
        private ItemStackGuard() {}
        /**
         * The new entity gets a copy of the stack and unlimited lifetime, so it cannot despawn
         * from age. The grail is moved only when y is below minBuildHeight + 1. For example, with
         * a floor of -64 any y under -63 goes to world spawn.
         */
        public static void respawn(Level level, ItemEntity entity) {
            var copy = entity.getItem().copy();
            double x = entity.getX(), y = entity.getY(), z = entity.getZ();
            if (y < level.getMinBuildHeight() + 1) {
                // In the void — put it back at world spawn.
                BlockPos spawn = level.getSharedSpawnPos();
                // The 0.5 offsets center it on the spawn block, and +1.5 puts it above the block
                // so it does not spawn inside the ground.
                x = spawn.getX() + 0.5; y = spawn.getY() + 1.5; z = spawn.getZ() + 0.5;
            }
            ItemEntity fresh = new ItemEntity(level, x, y, z, copy);
            fresh.setUnlimitedLifetime();
            level.addFreshEntity(fresh);
        }
    }
}
