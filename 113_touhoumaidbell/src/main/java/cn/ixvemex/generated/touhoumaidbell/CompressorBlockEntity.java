/*
 * Stores the compressor block's progress. feed adds bells and turns each full 1145 into one stored
 * singularity. interactEmptyHand hands out one stored singularity per call, or reports progress
 * when none is stored. Both counters are saved and loaded with the block, and each change calls
 * setChanged so it is written out.
 */
package cn.ixvemex.generated.touhoumaidbell;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Compressor progress: every 1145 bells fed forge one singularity. Forged singularities are
 * stored until taken with an empty hand.
 */
public class CompressorBlockEntity extends BlockEntity {
    /**
     * Tied to the singularity's durability, so one singularity costs as many bells as it has
     * durability points.
     */
    public static final int TARGET = BellSingularityItem.MAX_DAMAGE;

    /**
     * Bells toward the next singularity; once feed returns, this is below TARGET.
     */
    private int bells;
    private int singularities;

    public CompressorBlockEntity(BlockPos pos, BlockState state) {
        super(ModContent.COMPRESSOR_BE.get(), pos, state);
    }

    /** Adds {@code count} bells, turning every full {@link #TARGET} into a singularity. */
    public int feed(int count) {
        bells += count;
        // A loop rather than one subtraction, so a large batch forges several: with 1000 stored
        // and 1500 fed, 2500 drops to 1355 and then to 210, giving two singularities.
        while (bells >= TARGET) {
            bells -= TARGET;
            singularities++;
        }
        setChanged();
        // Returns the input unchanged: every bell fed is accepted.
        return count;
    }

    /** Empty-hand interaction: take the next forged singularity, or report progress. */
    public void interactEmptyHand(Player player) {
        if (singularities > 0) {
            singularities--;
            ItemStack out = new ItemStack(ModContent.BELL_SINGULARITY.get());
            // If the inventory has no room, the stack is dropped at the player instead of being
            // lost.
            if (!player.getInventory().add(out)) {
                player.drop(out, false);
            }
            setChanged();
            // The arguments are the counts after taking one: the singularities left, then bell
            // progress and the target.
            player.displayClientMessage(Component.translatable(
                    "block.touhou_maid_bell.compressor.taken", singularities, bells, TARGET), true);
        } else {
            player.displayClientMessage(Component.translatable(
                    "block.touhou_maid_bell.compressor.progress", bells, TARGET, singularities), true);
        }
    }

    public int getBells() { return bells; }
    public int getSingularities() { return singularities; }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("bells", bells);
        tag.putInt("singularities", singularities);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Clamps loaded bells into 0..TARGET-1, so a saved value at or above TARGET is capped
        // rather than turned into singularities.
        bells = Math.max(0, Math.min(TARGET - 1, tag.getInt("bells")));
        singularities = Math.max(0, tag.getInt("singularities"));
    }
}
