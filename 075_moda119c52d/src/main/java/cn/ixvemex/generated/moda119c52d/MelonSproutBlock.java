/*
 * Young melon plant whose scheduled tick starts from onPlace in MelonPlantBlock. Before dawn it
 * keeps rescheduling itself every CHECK_INTERVAL ticks. At dawn it first tries the dream-melon
 * ritual for a 2x2 square containing its position, then grows into one of the fruit plants.
 */
package cn.ixvemex.generated.moda119c52d;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 生瓜苗：黎明时先尝试孕育梦幻之瓜的仪式，未成功则随机长成三种结果瓜株之一。
 */
public class MelonSproutBlock extends MelonPlantBlock {
    /**
     * Builds the block from its properties alone, as codec() expects.
     */
    public static final MapCodec<MelonSproutBlock> CODEC = simpleCodec(MelonSproutBlock::new);

    public MelonSproutBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Stale ticks for a position that no longer holds this block are ignored.
        if (!level.getBlockState(pos).is(this)) {
            return;
        }
        // Outside dawn, just wait for the next check.
        if (!MelonGrowth.atDawn(level)) {
            MelonGrowth.schedule(level, pos, this);
            return;
        }
        // The ritual takes priority over ordinary growth.
        if (MelonRitual.tryTransform(level, pos, random)) {
            return;
        }
        // randomFruitPlant draws from 0 to 7: values 0 to 5 give the plain melon plant, 6 the
        // abundant one and 7 the strange one. The sprout is replaced and schedules no further tick
        // itself.
        MelonGrowth.placeMature(level, pos, MelonGrowth.randomFruitPlant(random));
    }

    @Override
    protected ItemStack selfStack() {
        // Used for enchanted-shovel drops and pick-block.
        return new ItemStack(GeneratedMod.MELON_SPROUT_ITEM.get());
    }
}
