package cn.ixvemex.generated.machinerylegend.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * The invasion flag: a banner item placing the red banner blocks, whose stacks carry the purple
 * invasion pattern (InvasionFlagPatterns.ensurePattern) once the server can resolve it.
 */
public class InvasionFlagItem extends BannerItem {
    public InvasionFlagItem(final Block block, final Block wallBlock, final Properties properties) {
        super(block, wallBlock, properties);
    }

    @Override
    public void inventoryTick(final ItemStack stack, final Level level, final Entity entity, final int slot, final boolean selected) {
        // Called on every inventory tick, so a stack made before the pattern could be resolved
        // still gets it later. ensurePattern therefore has to be cheap and repeatable. The client
        // sees the pattern through the synced stack.
        if (!level.isClientSide) {
            InvasionFlagPatterns.ensurePattern(stack);
        }
    }
}
