/*
 * Drives a two-block shop: this master block holds the facing, the OPEN flag and the block entity,
 * and an invisible extension sits beside it. Placement needs the neighbour cell to be free. The
 * extension is put there afterwards, or the master removes itself and refunds the item. Removing
 * the master also removes its extension. A right click with a defibrillator, or while sneaking
 * with an empty hand, goes to the exchange. Otherwise the first click only opens the lid, and
 * later clicks sync upgrades, sentry, points and custom shop data before sending the shop-open
 * packet.
 */
package cn.ixvemex.generated.swarmdrones.content;

import cn.ixvemex.generated.swarmdrones.economy.PointsManager;
import cn.ixvemex.generated.swarmdrones.net.NetworkHandler;
import cn.ixvemex.generated.swarmdrones.sentry.SentryActions;
import cn.ixvemex.generated.swarmdrones.shop.CustomShopStore;
import cn.ixvemex.generated.swarmdrones.upgrade.UpgradeManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ShopBlock extends HorizontalDirectionalBlock implements EntityBlock {

    /**
     * Starts false on placement and is only ever set to true here, so once opened a shop stays
     * open.
     */
    public static final BooleanProperty OPEN = BooleanProperty.m_61465_("open");

    /**
     * Shared with the extension block, so both halves have the same 0.9125-high outline and
     * collision.
     */
    public static final float HEIGHT = 0.9125F;

    private static final VoxelShape SHAPE = Shapes.m_83048_(0, 0, 0, 1, HEIGHT, 1);

    public ShopBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH).m_61124_(OPEN, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_, OPEN);
    }

    /** The shop occupies two blocks; the extension half sits counter-clockwise of the facing. */
    public static Direction extensionDirection(Direction facing) {
        return facing.m_122427_();
    }

    public static BlockPos extensionPos(BlockPos pos, BlockState state) {
        return pos.m_121945_(extensionDirection(state.m_61143_(f_54117_)));
    }

    /**
     * Walks back from an extension to its master, using the facing stored in the extension's own
     * state. For that reason the extension must keep the master's facing.
     */
    public static BlockPos masterPos(BlockPos pos, Direction facing) {
        return pos.m_121945_(extensionDirection(facing).m_122424_());
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Both the block state and the fluid state at the extension cell must pass their checks.
        // Returning null refuses the placement, so no master is set without room for its partner.
        Direction facing = context.m_8125_().m_122424_();
        BlockPos pos = context.m_8083_();
        Level level = context.m_43725_();
        BlockPos ext = pos.m_121945_(extensionDirection(facing));
        if (level.m_8055_(ext).m_247087_() && level.m_6425_(ext).m_76178_()) {
            return m_49966_().m_61124_(f_54117_, facing).m_61124_(OPEN, false);
        }
        return null;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        if (level.f_46443_) {
            return;
        }
        // The cell is checked again on the server, since the world may have changed since the
        // placement state was chosen. If it is taken, the shop item is dropped unless m_7500_ is
        // set, and the lone master is removed.
        BlockPos ext = extensionPos(pos, state);
        if (level.m_8055_(ext).m_247087_()) {
            // The extension copies the master's facing so that masterPos can find the master from
            // it later.
            level.m_7731_(ext, ModContent.SHOP_EXTENSION.get().m_49966_()
                    .m_61124_(f_54117_, state.m_61143_(f_54117_)), 3);
        } else {
            if (placer instanceof Player player && !player.m_7500_()) {
                Block.m_49840_(level, pos, new ItemStack(ModContent.SHOP_ITEM.get()));
            }
            level.m_7471_(pos, false);
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Runs only when the block changes to a different block. Setting OPEN keeps the same
        // block, so opening the shop does not delete the extension.
        if (!level.f_46443_ && !state.m_60713_(newState.m_60734_())) {
            BlockPos ext = extensionPos(pos, state);
            // The neighbour is removed only if it really is an extension, so an unrelated block
            // there is left alone.
            if (level.m_8055_(ext).m_60713_(ModContent.SHOP_EXTENSION.get())) {
                level.m_7471_(ext, false);
            }
        }
        super.m_6810_(state, level, pos, newState, moved);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // The block model is not drawn; rendering is left to the block entity.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        // Only the main-hand call acts, so a single click cannot trigger the shop twice.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }

        ItemStack held = player.m_21205_();
        if (player instanceof ServerPlayer serverPlayer) {
            // The exchange checks come before the OPEN check, so they also work on a shop that has
            // not been opened yet.
            if (held.m_150930_(ModContent.DEFIBRILLATOR.get())) {
                return DefibrillatorActions.shopExchange(serverPlayer, level, pos);
            }
            if (player.m_6144_() && held.m_41619_()) {
                return DefibrillatorActions.shopExchange(serverPlayer, level, pos);
            }
        }

        // The first click only opens the shop: it sets OPEN, tells the block entity and plays two
        // sounds, but no shop screen is sent.
        if (!state.m_61143_(OPEN)) {
            level.m_7731_(pos, state.m_61124_(OPEN, true), 3);
            if (level.m_7702_(pos) instanceof ShopBlockEntity be) {
                be.markOpened();
            }
            level.m_5594_(null, pos, SoundEvents.f_11725_, SoundSource.BLOCKS, 1.0F, 0.82F);
            level.m_5594_(null, pos, SoundEvents.f_12012_, SoundSource.BLOCKS, 0.55F, 1.25F);
            return InteractionResult.CONSUME;
        }

        // All four data syncs go out before sendShopOpen in this sequence.
        if (player instanceof ServerPlayer serverPlayer) {
            UpgradeManager.sync(serverPlayer);
            SentryActions.sync(serverPlayer);
            PointsManager.sync(serverPlayer);
            CustomShopStore.get().syncTo(serverPlayer);
            NetworkHandler.sendShopOpen(serverPlayer);
        }
        return InteractionResult.CONSUME;
    }

    /**
     * Same open-and-sync path as a click, without hand or item checks. It quietly returns if the
     * position is not a shop master. Unlike a click, it sends the shop screen in the same call
     * that first opens the lid.
     */
    public static void openFor(ServerPlayer player, BlockPos master) {
        Level level = player.m_9236_();
        BlockState masterState = level.m_8055_(master);
        if (!(masterState.m_60734_() instanceof ShopBlock)) {
            return;
        }
        if (!masterState.m_61143_(OPEN)) {
            level.m_7731_(master, masterState.m_61124_(OPEN, true), 3);
            if (level.m_7702_(master) instanceof ShopBlockEntity be) {
                be.markOpened();
            }
            level.m_5594_(null, master, SoundEvents.f_11725_, SoundSource.BLOCKS, 1.0F, 0.82F);
            level.m_5594_(null, master, SoundEvents.f_12012_, SoundSource.BLOCKS, 0.55F, 1.25F);
        }
        UpgradeManager.sync(player);
        SentryActions.sync(player);
        PointsManager.sync(player);
        CustomShopStore.get().syncTo(player);
        NetworkHandler.sendShopOpen(player);
    }

    /** Forwards a click on the extension half to the master block. */
    static InteractionResult useFromExtension(BlockState extState, Level level, BlockPos extPos,
                                              Player player, InteractionHand hand) {
        BlockPos master = masterPos(extPos, extState.m_61143_(f_54117_));
        BlockState masterState = level.m_8055_(master);
        if (!(masterState.m_60734_() instanceof ShopBlock)) {
            return InteractionResult.PASS;
        }
        // A made-up hit on the top centre of the master lets the master's own use handler run, so
        // its hand, exchange and open rules apply unchanged.
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(master), Direction.UP, master, false);
        return masterState.m_60664_(level, player, hand, hit);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ShopBlockEntity(pos, state);
    }
}
