package cn.ixvemex.generated.moda119c52d;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Shared behavior of the melon plant family: farmland-only placement, a smaller outline shape,
 * a growth tick scheduled on placement, and drops (the plant itself when broken with an
 * enchanted shovel, seeds otherwise).
 */
public abstract class MelonPlantBlock extends BushBlock {

    /**
     * Box from 2 to 14 on x and z and 0 to 14 on y, in sixteenths of a block: narrower and lower
     * than a full cube.
     */
    private static final VoxelShape SHAPE = Block.box(2, 0, 2, 14, 14, 14);

    protected MelonPlantBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.is(Blocks.FARMLAND);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /** Whether a growth tick is scheduled when this plant is placed. */
    protected boolean growsAtDawn() {
        return true;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Skipped on the client and when the old state was this same block, so a state change on
        // the plant does not queue a second timer.
        if (this.growsAtDawn() && !level.isClientSide && level instanceof ServerLevel serverLevel
                && !oldState.is(state.getBlock())) {
            // Only a change from a different block starts the growth timer.
            MelonGrowth.scheduleAfterChange(serverLevel, pos, this);
        }
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        ItemStack tool = params.getOptionalParameter(LootContextParams.TOOL);
        // The tool parameter may be absent, for example when the break has no tool;
        // isEnchantedShovel treats null as not a shovel.
        return isEnchantedShovel(tool) ? List.of(selfStack()) : normalDrops(params.getLevel());
    }

    /** True for a non-empty, enchanted shovel; a missing tool counts as false. */
    static boolean isEnchantedShovel(ItemStack tool) {
        // All four tests must pass; an unenchanted shovel or an enchanted non-shovel gives the
        // normal drops.
        return tool != null && !tool.isEmpty() && tool.is(ItemTags.SHOVELS) && tool.isEnchanted();
    }

    /** Drop for a normal break: one melon seed. */
    protected List<ItemStack> normalDrops(ServerLevel level) {
        return List.of(new ItemStack(GeneratedMod.MELON_SEEDS.get()));
    }

    /** Mature drops shared by the fruiting plants: the produce + 2–3 seeds. */
    protected static List<ItemStack> matureDrops(ServerLevel level, Item produce) {
        List<ItemStack> stacks = new ArrayList<>(2);
        stacks.add(new ItemStack(produce));
        // nextInt(2) is 0 or 1, so the seed stack holds 2 or 3.
        stacks.add(new ItemStack(GeneratedMod.MELON_SEEDS.get(), 2 + level.getRandom().nextInt(2)));
        return stacks;
    }

    /** The item form of this plant. */
    protected abstract ItemStack selfStack();

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        return selfStack();
    }
}
