// Stand-in for Botania's ForgeSpecialFlowerBlock: the block of a functional flower (its stew
// effect and duration kept), which makes the flower's block entity and ticks it through tickFlower.
package vazkii.botania.forge.block;

import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import vazkii.botania.api.block_entity.SpecialFlowerBlockEntity;

public class ForgeSpecialFlowerBlock extends Block implements EntityBlock {
    private final MobEffect stewEffect;
    private final int stewDuration;
    private final Supplier<BlockEntityType<? extends SpecialFlowerBlockEntity>> blockEntityType;

    public ForgeSpecialFlowerBlock(MobEffect stewEffect, int stewDuration, BlockBehaviour.Properties properties,
                                   Supplier<BlockEntityType<? extends SpecialFlowerBlockEntity>> blockEntityType) {
        super(properties);
        // The stew effect and duration are only stored in this stub. In Botania they go up to the
        // vanilla flower block, which gives them to suspicious stew.
        this.stewEffect = stewEffect;
        this.stewDuration = stewDuration;
        this.blockEntityType = blockEntityType;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return blockEntityType.get().create(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return type == blockEntityType.get() ? (tickLevel, pos, tickState, blockEntity) -> ((SpecialFlowerBlockEntity) blockEntity).tickFlower() : null;
    }
}
