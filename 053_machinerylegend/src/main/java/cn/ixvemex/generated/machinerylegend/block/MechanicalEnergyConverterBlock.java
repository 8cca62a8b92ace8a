/*
 * Block with a MechanicalEnergyConverterBlockEntity that opens ConverterMenu when used, either by
 * hand or with any held item. Both use paths go through openConverter. It turns fake players away,
 * opens the menu on the server only, and writes the block position into the open request so the
 * client can build its own menu for the same block.
 */
package cn.ixvemex.generated.machinerylegend.block;

import cn.ixvemex.generated.machinerylegend.menu.ConverterMenu;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * The mechanical energy converter: holds a MechanicalEnergyConverterBlockEntity; using it opens
 * ConverterMenu, whose client side reads the block position from the buffer (as MineFieldBlock).
 */
public final class MechanicalEnergyConverterBlock extends BaseEntityBlock {
    /**
     * simpleCodec rebuilds the block from its properties alone.
     */
    public static final MapCodec<MechanicalEnergyConverterBlock> CODEC = simpleCodec(MechanicalEnergyConverterBlock::new);

    public MechanicalEnergyConverterBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(final BlockState state) {
        // BaseEntityBlock draws nothing by default, so the model is asked for here.
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new MechanicalEnergyConverterBlockEntity(pos, state);
    }

    private InteractionResult openConverter(final Level level, final BlockPos pos, final Player player) {
        // FakePlayer users get PASS, and nothing opens for them.
        if (player instanceof FakePlayer) {
            return InteractionResult.PASS;
        }
        // Only the server opens the menu; its ConverterMenu gets pos directly, and the buffer
        // writer sends the same pos to the client to build its matching menu.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (containerId, inventory, menuPlayer) -> new ConverterMenu(containerId, inventory, pos),
                    Component.translatable("block.machinery_legend.mechanical_energy_converter")),
                    buf -> buf.writeBlockPos(pos));
        }
        // SUCCESS on the client and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos,
                                               final Player player, final BlockHitResult hit) {
        return openConverter(level, pos, player);
    }

    @Override
    protected ItemInteractionResult useItemOn(final ItemStack stack, final BlockState state, final Level level,
                                              final BlockPos pos, final Player player, final InteractionHand hand,
                                              final BlockHitResult hit) {
        // On the server openConverter never returns SUCCESS, so the result there is CONSUME; on
        // the client it is SUCCESS. Either way the held item's own use is not tried on this block.
        return ItemInteractionResult.sidedSuccess(
                openConverter(level, pos, player) == InteractionResult.SUCCESS || level.isClientSide);
    }
}
