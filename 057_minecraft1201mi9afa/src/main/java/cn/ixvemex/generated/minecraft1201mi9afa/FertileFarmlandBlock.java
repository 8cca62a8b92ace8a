package cn.ixvemex.generated.minecraft1201mi9afa;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.IPlantable;
import net.minecraftforge.common.PlantType;

/**
 * Farmland that does not dry out into dirt on its random tick, while keeping
 * the vanilla wet/dry reaction to water. On its random tick we optionally bonemeal
 * the plant above it.
 *
 * 沃土耕地：随机刻时不会退化为泥土，同时保留原版的水分变湿/变干机制。
 */
public class FertileFarmlandBlock extends FarmBlock {

    public FertileFarmlandBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Optional bonemeal-like boost on the crop directly above.
        tryGrowCropAbove(level, pos.m_7494_(), random);

        // Moisture runs 0 to 7. Without water nearby or rain above, it drops by one per random
        // tick and stops at 0. With water or rain it jumps straight back to 7.
        int moisture = state.m_61143_(f_53243_);
        if (!m_53258_(level, pos) && !level.m_46758_(pos.m_7494_())) {
            if (moisture > 0) {
                // Flag 2 sends the change to clients without a block update. A dry tile at
                // moisture 0 is left as it is.
                level.m_7731_(pos, state.m_61124_(f_53243_, moisture - 1), 2);
            }
            // Unlike vanilla, fertile farmland never turns back into dirt here.
        } else if (moisture < 7) {
            level.m_7731_(pos, state.m_61124_(f_53243_, 7), 2);
        }
    }

    /** Whether water lies within four blocks horizontally, at this level or one above. */
    private static boolean m_53258_(LevelReader level, BlockPos pos) {
        // The box spans from -4 to +4 on X and Z and from 0 to +1 on Y. That makes it 9 x 2 x 9,
        // or 162 positions checked per call.
        for (BlockPos nearby : BlockPos.m_121940_(pos.m_7918_(-4, 0, -4), pos.m_7918_(4, 1, 4))) {
            if (level.m_6425_(nearby).m_205070_(FluidTags.f_13131_)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With the configured chance, bonemeals the plant above (with particles) or gives it
     * one extra growth tick. Returns true if either was applied.
     */
    public static boolean tryGrowCropAbove(ServerLevel level, BlockPos abovePos, RandomSource random) {
        double chance = SoilConfig.BONEMEAL_CHANCE.get();
        // A chance of 0 ends the call before any random number is drawn. A chance of 1.0 always
        // passes, because the random float is always below 1.
        if (chance <= 0.0D || random.m_188501_() >= chance) {
            return false;
        }
        BlockState aboveState = level.m_8055_(abovePos);
        // Apply bonemeal without consuming an item and show the bonemeal particles.
        if (BoneMealItem.m_40627_(ItemStack.f_41583_, level, abovePos)) {
            level.m_46796_(1505, abovePos, 0);
            return true;
        }
        // Otherwise fall back to the plant's own random-tick growth once.
        if (!(aboveState.m_60734_() instanceof BonemealableBlock)
                && (aboveState.m_204336_(BlockTags.f_13073_) || aboveState.m_60734_() instanceof CropBlock
                || aboveState.m_60734_() instanceof BushBlock)) {
            aboveState.m_60734_().m_213898_(aboveState, level, abovePos, random);
            return true;
        }
        return false;
    }

    @Override
    public void m_142072_(Level level, BlockState state, BlockPos pos, Entity entity, float fallDistance) {
        // Only trample (return to dirt) when the config allows it, like vanilla.
        if (SoilConfig.ALLOW_TRAMPLING.get()) {
            // With trampling off, the fall never reaches the farmland logic. The entity still
            // takes its normal fall damage.
            super.m_142072_(level, state, pos, entity, fallDistance);
        } else {
            entity.m_142535_(fallDistance, 1.0F, entity.m_269291_().m_268989_());
        }
    }

    @Override
    public boolean canSustainPlant(BlockState state, BlockGetter world, BlockPos pos, Direction facing,
                                   IPlantable plantable) {
        if (super.canSustainPlant(state, world, pos, facing, plantable)) {
            return true;
        }
        // Entities that are plantable are always refused, before the plant state is checked.
        if (plantable instanceof Entity) {
            return false;
        }
        BlockState plant = plantable.getPlant(world, pos.m_121945_(facing));
        // Any plant state that is neither air nor a liquid container is sustained.
        if (!plant.m_60795_() && !(plant.m_60734_() instanceof LiquidBlockContainer)) {
            return true;
        }
        PlantType type = plantable.getPlantType(world, pos.m_121945_(facing));
        return type == PlantType.CROP || type == PlantType.PLAINS;
    }
}
