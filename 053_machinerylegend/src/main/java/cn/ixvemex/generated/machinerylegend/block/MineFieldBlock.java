/*
 * Defines the mine field block. It creates a MineFieldBlockEntity, installs that entity's
 * serverTick as its ticker, opens the entity's menu on use, and spills the inventory when the
 * block is replaced by a different block. getStateForPlacement refuses placement by returning null
 * when any loaded chunk in the 3×3 chunk square around the target already holds a mine field
 * entity. rollOre supplies the weighted random ore that the block entity adds on each production
 * cycle.
 */
package cn.ixvemex.generated.machinerylegend.block;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * 采矿场。
 *
 * <ul>
 *   <li>白天每24秒为内部生成一枚矿石（6类概率权重）；</li>
 *   <li>库存装满时每24秒掉落一个寿命15秒的熔炉红石；</li>
 *   <li>白天将库存物品推入相邻容器；</li>
 *   <li>周围3×3区块内已有采矿场则放置失败。</li>
 * </ul>
 */
public final class MineFieldBlock extends BaseEntityBlock {
    /**
     * Codec required by BaseEntityBlock; simpleCodec rebuilds the block from its properties only.
     */
    public static final MapCodec<MineFieldBlock> CODEC = simpleCodec(MineFieldBlock::new);

    /** 碰撞体：高1.5格。 */
    private static final VoxelShape COLLISION_SHAPE = Shapes.box(0.0, 0.0, 0.0, 1.0, 1.5, 1.0);

    /** 6类矿石物品（顺序与 {@link #ORE_CUMULATIVE_WEIGHTS} 对应）。 */
    private static final ItemStack[] ORE_ITEMS = {
            new ItemStack(Items.REDSTONE),
            new ItemStack(Items.COAL),
            new ItemStack(Items.RAW_COPPER),
            new ItemStack(Items.RAW_IRON),
            new ItemStack(Items.RAW_GOLD),
            new ItemStack(Items.DIAMOND)
    };

    /** 累计权重（总和100）：红石30、煤炭25、粗铜17、粗铁15、粗金8、钻石5。 */
    private static final int[] ORE_CUMULATIVE_WEIGHTS = {30, 55, 72, 87, 95, 100};

    /** 按权重抽取一枚矿石。 */
    public static ItemStack rollOre(final RandomSource random) {
        // A roll in 0..99 picks the first index whose cumulative weight exceeds it. For example,
        // 60 is not below 30 or 55 but is below 72, giving raw copper; so each item's chance in
        // percent equals its step in the table.
        final int roll = random.nextInt(100);
        for (int index = 0; index < ORE_CUMULATIVE_WEIGHTS.length; index++) {
            if (roll < ORE_CUMULATIVE_WEIGHTS[index]) {
                // The templates are shared static stacks, so callers get a copy and cannot change
                // a template.
                return ORE_ITEMS[index].copy();
            }
        }
        return ORE_ITEMS[ORE_ITEMS.length - 1].copy();
    }

    public MineFieldBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(final BlockState state) {
        // MODEL makes the block draw its baked model; BaseEntityBlock otherwise returns INVISIBLE.
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getCollisionShape(final BlockState state, final BlockGetter level,
                                           final BlockPos pos, final CollisionContext context) {
        // Only the collision shape is raised to 1.5 blocks; the outline shape is left at the block
        // default.
        return COLLISION_SHAPE;
    }

    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new MineFieldBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(final Level level,
                                                                  final BlockState state,
                                                                  final BlockEntityType<T> type) {
        // createTickerHelper returns a ticker only when the requested type matches the mine field
        // type. The ticker is also installed on the client, where serverTick returns at once.
        return createTickerHelper(type, GeneratedMod.MINE_FIELD_ENTITY.get(),
                (tickLevel, tickPos, tickState, blockEntity) ->
                        MineFieldBlockEntity.serverTick(tickLevel, tickPos, tickState, blockEntity));
    }

    @Override
    protected void onRemove(final BlockState state, final Level level, final BlockPos pos,
                            final BlockState newState, final boolean isMoving) {
        // Cleanup runs only when a different block replaces this one, so a plain state change
        // keeps the inventory.
        if (!state.is(newState.getBlock())) {
            final BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof MineFieldBlockEntity mineField) {
                // Contents are dropped and the entity removed before super.onRemove runs.
                Containers.dropContents(level, pos, mineField);
                level.removeBlockEntity(pos);
            }
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }

    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        final Level level = context.getLevel();
        final BlockPos pos = context.getClickedPos();
        // Shifting right by 4 gives the chunk coordinate and rounds down for negatives: x = -1
        // lies in chunk -1, so chunks -2 through 0 are scanned. The square is the target chunk and
        // its eight neighbours.
        final int chunkMinX = (pos.getX() >> 4) - 1;
        final int chunkMaxX = (pos.getX() >> 4) + 1;
        final int chunkMinZ = (pos.getZ() >> 4) - 1;
        final int chunkMaxZ = (pos.getZ() >> 4) + 1;
        for (int chunkX = chunkMinX; chunkX <= chunkMaxX; chunkX++) {
            for (int chunkZ = chunkMinZ; chunkZ <= chunkMaxZ; chunkZ++) {
                // Unloaded chunks are skipped rather than loaded, so a mine field in an unloaded
                // neighbour does not block placement.
                if (!level.isLoaded(new BlockPos(chunkX << 4, pos.getY(), chunkZ << 4))) {
                    continue;
                }
                for (final BlockEntity blockEntity : level.getChunk(chunkX, chunkZ).getBlockEntities().values()) {
                    if (blockEntity instanceof MineFieldBlockEntity) {
                        // The message goes to the action bar and is sent only from the server; the
                        // null return below cancels placement on both sides.
                        if (!level.isClientSide && context.getPlayer() != null) {
                            context.getPlayer().displayClientMessage(
                                    Component.translatable("message.machinery_legend.mine_field_too_close"), true);
                        }
                        return null;
                    }
                }
            }
        }
        return defaultBlockState();
    }

    /**
     * Shared by both use paths; fake players get PASS, so automated use never opens the menu.
     */
    private InteractionResult openMineField(final Level level, final BlockPos pos, final Player player) {
        if (player instanceof FakePlayer) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            final BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof MineFieldBlockEntity mineField) {
                // The block position is written into the open-menu extra data, so the client can
                // locate the same block.
                serverPlayer.openMenu(mineField, buf -> buf.writeBlockPos(pos));
            }
        }
        // Returns SUCCESS on the client and CONSUME on the server, even when no menu opened
        // because the entity was missing.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level,
                                               final BlockPos pos, final Player player,
                                               final BlockHitResult hit) {
        return openMineField(level, pos, player);
    }

    @Override
    protected ItemInteractionResult useItemOn(final ItemStack stack, final BlockState state,
                                              final Level level, final BlockPos pos,
                                              final Player player, final InteractionHand hand,
                                              final BlockHitResult hit) {
        // openMineField always runs, so holding an item still opens the menu. The item result is
        // SUCCESS on the client; on the server it is SUCCESS only if openMineField returned
        // SUCCESS there, otherwise the consume variant.
        return ItemInteractionResult.sidedSuccess(
                openMineField(level, pos, player) == InteractionResult.SUCCESS || level.isClientSide);
    }
}
