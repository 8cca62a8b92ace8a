/*
 * Runs the main block of a two-cell shop. Placement first checks that the cell to the left of the
 * chosen facing is free, then fills it with the extension block, and removing the main block also
 * removes that extension. The OPEN state starts false. On the server, the first main-hand use only
 * sets it, calls markOpened on the block entity and plays two sounds. Later uses go through
 * openFor, which sends the player's data and then the shop-open message. Holding the
 * defibrillator, or sneaking with an empty hand, goes to the defibrillator exchange instead. Uses
 * on the extension come back here through useFromExtension.
 */
package cn.ixvemex.generated.swarmdrones.content;

import cn.ixvemex.generated.swarmdrones.downed.SpectateRevive;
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

/**
 * 升级商店本体（主方块）：放置时在 FACING 左侧自动放扩展方块；
 * 主方块被破坏 → 连带拆除扩展。
 *
 * 开盖：玩家右键主方块 → 把 {@link #OPEN} 置 true 并播放开盖音效。
 * 盖子保持开启状态，再次右键仅刷新界面数据（不关盖）。
 */
public class ShopBlock extends HorizontalDirectionalBlock implements EntityBlock {

    /** 盖子是否已打开。 */
    public static final BooleanProperty OPEN = BooleanProperty.m_61465_("open");

    /** 碰撞/轮廓盒的高度（方块单位）。 */
    public static final float HEIGHT = 0.9125F;

    /** 商店箱子碰撞盒。 */
    private static final VoxelShape SHAPE = Shapes.m_83048_(0, 0, 0, 1, HEIGHT, 1);

    public ShopBlock(BlockBehaviour.Properties props) {
        super(props);
        // Default state is facing NORTH with the lid closed; both values must be registered in
        // m_7926_ below or setting them would fail.
        m_49959_(
                f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH).m_61124_(OPEN, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Both the horizontal facing and OPEN have to be declared here for every state of this
        // block to carry them.
        builder.m_61104_(f_54117_, OPEN);
    }

    /** 扩展被放在主方块的哪一侧（FACING 的左侧）。 */
    public static Direction extensionDirection(Direction facing) {
        // Turns counter-clockwise, so the extension sits on FACING's left: NORTH gives WEST, SOUTH
        // gives EAST.
        return facing.m_122427_();
    }

    public static BlockPos extensionPos(BlockPos master, BlockState state) {
        // Example: master at (0,64,0) facing NORTH gives the extension at (-1,64,0).
        return master.m_121945_(extensionDirection(state.m_61143_(f_54117_)));
    }

    /** 由扩展坐标反推主方块坐标。 */
    public static BlockPos masterPos(BlockPos extensionPos, Direction facing) {
        // Inverse of extensionPos: steps back the opposite way. Extension (-1,64,0) with facing
        // NORTH steps EAST to (0,64,0).
        return extensionPos.m_121945_(extensionDirection(facing).m_122424_());
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // 玩家面朝方向的反方向作为「朝向玩家」，扩展位于其左侧（即 FACING 的左侧）。
        Direction facing = ctx.m_8125_().m_122424_();
        BlockPos master = ctx.m_8083_();
        Level level = ctx.m_43725_();
        // The extension cell is computed from the new facing before any state exists, because
        // extensionPos needs a state.
        BlockPos ext = master.m_121945_(extensionDirection(facing));
        // 空间不足（扩展位不可替换或有流体）→ 拒绝放置。
        if (!level.m_8055_(ext).m_247087_() || !level.m_6425_(ext).m_76178_()) {
            // Returning null cancels the placement, so no item is used when the extension cell is
            // blocked or holds fluid.
            return null;
        }
        return m_49966_().m_61124_(f_54117_, facing).m_61124_(OPEN, false);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer,
                        ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Only the server places or removes the extension; the client gets the change through the
        // block update.
        if (level.f_46443_) return;
        BlockPos ext = extensionPos(pos, state);
        if (level.m_8055_(ext).m_247087_()) {
            // The extension copies the master's facing so that masterPos can later find the master
            // from the extension alone; flag 3 notifies neighbours and clients.
            level.m_7731_(ext, ModContent.SHOP_EXTENSION.get().m_49966_()
                    .m_61124_(f_54117_, state.m_61143_(f_54117_)), 3);
        } else {
            // 扩展位已被占用 → 退回物品（非创造模式），移除自身。
            if (placer instanceof Player p && !p.m_7500_()) {
                Block.m_49840_(level, pos, new ItemStack(ModContent.SHOP_ITEM.get()));
            }
            // Removal is done without drops; the item is only returned above for non-creative
            // players, so creative placement leaves nothing behind.
            level.m_7471_(pos, false);
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // The same-block check stops a state change such as setting OPEN (which also passes
        // through here) from tearing down the extension; only replacing or breaking the block
        // counts.
        if (!level.f_46443_ && !state.m_60713_(newState.m_60734_())) {
            BlockPos ext = extensionPos(pos, state);
            // Removes only a real extension block, so whatever else now occupies that cell is left
            // alone.
            if (level.m_8055_(ext).m_60713_(ModContent.SHOP_EXTENSION.get())) {
                level.m_7471_(ext, false); // 连带移除扩展
            }
        }
        super.m_6810_(state, level, pos, newState, moved);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // Drawn only through the block entity renderer rather than a static block model.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Outline and collision (next method) share the same box, one full block wide and HEIGHT
        // tall.
        return SHAPE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // Off-hand uses pass, so a single click is not handled twice.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // The client reports success without changing state; the server below decides what
        // happens.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        if (player instanceof ServerPlayer sp) {
            var held = player.m_21205_();
            if (held.m_150930_(ModContent.DEFIBRILLATOR.get())) return DefibrillatorActions.shopExchange(sp, level, pos);
            // Sneaking with an empty main hand reaches the same exchange as holding the
            // defibrillator.
            if (player.m_6144_() && held.m_41619_()) return DefibrillatorActions.shopExchange(sp, level, pos);
        }

        // 首次右键只开盖，不打开界面。
        if (!state.m_61143_(OPEN)) {
            // Flag 3 sends the new OPEN value to clients; the block's own removal hook leaves the
            // extension alone because the block is unchanged.
            level.m_7731_(pos, state.m_61124_(OPEN, true), 3);
            if (level.m_7702_(pos) instanceof ShopBlockEntity be) be.markOpened();
            level.m_5594_(null, pos, SoundEvents.f_11725_, SoundSource.BLOCKS, 1.0f, 0.82f);
            level.m_5594_(null, pos, SoundEvents.f_12012_, SoundSource.BLOCKS, 0.55f, 1.25f);
            // The first open consumes the click without sending any shop data or opening the
            // screen.
            return InteractionResult.CONSUME;
        }

        if (player instanceof ServerPlayer sp) openFor(sp, pos);
        return InteractionResult.CONSUME;
    }

    /** 下发商店数据并打开 GUI；盖子未开时先开盖。 */
    public static void openFor(ServerPlayer player, BlockPos master) {
        Level level = player.m_9236_();
        BlockState masterState = level.m_8055_(master);
        // Guards callers that pass a position no longer holding the shop, for example after it was
        // broken.
        if (!(masterState.m_60734_() instanceof ShopBlock)) return;
        // 未开盖时在此补上开盖，与右键一致。
        if (!masterState.m_61143_(OPEN)) {
            // Same lid-opening steps as the first right-click, so a shop opened by any other path
            // still shows as open.
            level.m_7731_(master, masterState.m_61124_(OPEN, true), 3);
            if (level.m_7702_(master) instanceof ShopBlockEntity be) be.markOpened();
            level.m_5594_(null, master, SoundEvents.f_11725_, SoundSource.BLOCKS, 1.0f, 0.82f);
            level.m_5594_(null, master, SoundEvents.f_12012_, SoundSource.BLOCKS, 0.55f, 1.25f);
        }
        UpgradeManager.sync(player);
        SentryActions.sync(player);
        PointsManager.sync(player);
        CustomShopStore.get().syncTo(player);
        SpectateRevive.syncTo(player);
        // The open message goes last, after all sync calls, so the client already holds the shop
        // data when the screen opens.
        NetworkHandler.sendShopOpen(player);
    }

    /** 从扩展方块委托对主方块的右键。 */
    static InteractionResult useFromExtension(BlockState extState, Level level, BlockPos extPos,
                                              Player player, InteractionHand hand) {
        // The extension's own facing equals the master's (copied at placement), which lets
        // masterPos find the master.
        BlockPos master = masterPos(extPos, extState.m_61143_(f_54117_));
        BlockState masterState = level.m_8055_(master);
        if (!(masterState.m_60734_() instanceof ShopBlock)) return InteractionResult.PASS;
        // A hit at the master's centre on its top face is built so the click runs through the
        // master's normal use path, ending in m_6227_ above.
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(master), Direction.UP, master, false);
        return masterState.m_60664_(level, player, hand, hit);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ShopBlockEntity(pos, state);
    }
}
