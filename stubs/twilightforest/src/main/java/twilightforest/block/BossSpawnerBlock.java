// Stand-in for Twilight Forest's boss spawner block (the naga's, twilightforest:naga_boss_spawner, which the naga courtyard
// holds at its naga's home): its block entity brings the boss out.
package twilightforest.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import twilightforest.TwilightForestMod;
import twilightforest.block.entity.BossSpawnerBlockEntity;

public class BossSpawnerBlock extends BaseEntityBlock {
    public BossSpawnerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return simpleCodec(BossSpawnerBlock::new);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BossSpawnerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Ticks only the naga spawner's block entity type, whatever boss this block stands for;
        // Twilight Forest's spawner blocks each tick their own boss's type.
        return level.isClientSide ? null : createTickerHelper(type, TwilightForestMod.NAGA_SPAWNER, BossSpawnerBlockEntity::tick);
    }
}
