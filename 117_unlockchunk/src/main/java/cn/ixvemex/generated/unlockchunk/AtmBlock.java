/*
 * A horizontally facing, lit metal block that opens a withdrawal menu and turns wallet balance
 * into coin items. Right-clicking it, with or without an item, runs openAtm on the server. openAtm
 * syncs the wallet and opens AtmMenu, sending the block position to the client. withdraw does the
 * actual conversion: it re-checks reach, block and amount, debits the wallet through
 * CoinWallet.change, and only then creates the coins.
 */
package cn.ixvemex.generated.unlockchunk;

import com.mojang.serialization.MapCodec;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

public class AtmBlock extends Block {

    public static final MapCodec<AtmBlock> CODEC = simpleCodec(AtmBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    /**
     * Cap on a single withdrawal; larger requests are cut down to it rather than refused.
     */
    public static final int MAX_WITHDRAW = 1_000_000;

    public AtmBlock(Properties properties) {
        super(properties);
        // Default facing is north; getStateForPlacement overrides it when placed.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    /**
     * Gives light level 7 in every state, and drops only when mined with the correct tool.
     */
    public static Properties defaultProperties() {
        return Properties.of()
                .mapColor(MapColor.METAL)
                .strength(3.5F, 8.0F)
                .requiresCorrectToolForDrops()
                .lightLevel(state -> 7);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Uses the opposite of the placer's horizontal look direction, so the front faces the
        // player who placed it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is expressed as a rotation of the facing, so only FACING changes.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        openAtm(level, pos, player);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Using the block while holding an item also opens the ATM, so the held item is not used
        // on it.
        openAtm(level, pos, player);
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    private static void openAtm(Level level, BlockPos pos, Player player) {
        // The client side does nothing here; the server opens the menu, and the client builds its
        // copy from the position written into the extra-data buffer.
        if (level.isClientSide || !(player instanceof ServerPlayer sp)) {
            return;
        }
        MinecraftServer server = level.getServer();
        if (server == null) {
            return;
        }
        
        // The wallet sync is sent before the menu opens.
        CoinWallet.sync(server, sp);
        sp.openMenu(new SimpleMenuProvider(
                (windowId, inventory, p) -> new AtmMenu(windowId, inventory, pos),
                Component.translatable("menu.unlockchunk.atm")), buf -> buf.writeBlockPos(pos));
        level.playSound(null, pos, SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.BLOCKS,
                0.6F, 1.5F);
    }

    /**
     * Takes a block position and an amount, the same pair AtmWithdrawPayload carries. Each check
     * either fails quietly or shows an action-bar message, and in both cases nothing changes.
     */
    public static void withdraw(ServerPlayer player, BlockPos pos, int amount) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        // Ignore requests from players more than 8 blocks away from the ATM.
        if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > 64.0) {
            return; 
        }
        // Re-checks that the block at pos is still an ATM, since the position arrives with the
        // request.
        if (!(level.getBlockState(pos).getBlock() instanceof AtmBlock)) {
            return;
        }
        MinecraftServer server = level.getServer();
        if (server == null) {
            return;
        }

        // Balance is read once here; the final message uses it to show what is left.
        long balance = CoinWallet.balanceOf(server, player.getUUID());
        if (amount <= 0) {
            player.displayClientMessage(Component.translatable("msg.unlockchunk.atm.amount_invalid")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        
        // Example: a request of 2,500,000 with a balance of 3,000,000 becomes 1,000,000 and
        // succeeds; with a balance of 800,000 the clamped 1,000,000 is refused as too poor.
        int want = Math.min(amount, MAX_WITHDRAW);
        if (want > balance) {
            player.displayClientMessage(
                    Component.translatable("msg.unlockchunk.atm.poor", balance)
                            .withStyle(ChatFormatting.RED),
                    true);
            return;
        }

        // The debit happens before any coins exist; if CoinWallet.change reports failure, nothing
        // is handed out.
        if (!CoinWallet.change(server, player, -want,
                Component.translatable("msg.unlockchunk.atm.withdraw_cost", want))) {
            return;
        }

        ItemStack coin = CoinItem.create(want);
        // Coins that do not fit in the inventory are dropped at the player instead of being lost.
        if (!player.getInventory().add(coin)) {
            player.drop(coin, false);
        }
        // Shows the amount taken and the earlier balance minus it, so withdrawing 500 from 1,200
        // shows 700 left.
        player.displayClientMessage(Component.translatable("msg.unlockchunk.atm.withdraw_done",
                        want, balance - want).withStyle(ChatFormatting.GOLD), true);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.9F, 1.5F);
        level.sendParticles(CoinVaultBlock.GOLD_DUST, player.getX(), player.getY() + 1.1, player.getZ(),
                20, 0.35, 0.45, 0.35, 0.02);
    }
}
