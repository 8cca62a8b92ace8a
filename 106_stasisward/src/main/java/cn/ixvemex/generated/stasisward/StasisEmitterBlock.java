/*
 * Runs a two-block-tall emitter whose lower half is the base for everything the block does. Only
 * the lower half gets a block entity, a server ticker and field registration. Placing the block
 * writes an upper half above it, and vertical neighbour updates turn either half into
 * Blocks.f_50016_ once its partner is gone. Every right-click first resolves to the lower
 * position. From there it either toggles a link mark in the player's persistent data (when a
 * linker is held), calls FieldService.adjustHeight (when sneaking), or opens the console menu.
 * Client-side particles scale with the horizontal span of the field box held by the block entity.
 */
package cn.ixvemex.generated.stasisward;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class StasisEmitterBlock extends Block implements EntityBlock {
    /**
     * Only LOWER states get a block entity and a ticker, and only LOWER states are reported to
     * FieldService on add and remove.
     */
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.f_61401_; // 下半 / 上半（撑竿造型）
    /**
     * Constant 1 for every state; the particles use the block entity's own style field instead.
     */
    public int style() { return 1; }

    /**
     * Four stacked boxes with coordinates from 0 to 16 inside the block: a wide base plate, a
     * step, a central column and a collar at heights 9–12. The upper half continues the column
     * with a widening cap and a small tip.
     */
    private static final VoxelShape LOWER_SHAPE = Shapes.m_83124_(
            Block.m_49796_(1, 0, 1, 15, 3, 15), Block.m_49796_(2, 3, 2, 14, 5, 14),
            Block.m_49796_(4, 5, 4, 12, 16, 12), Block.m_49796_(3, 9, 3, 13, 12, 13));
    private static final VoxelShape UPPER_SHAPE = Shapes.m_83124_(
            Block.m_49796_(4, 0, 4, 12, 6, 12), Block.m_49796_(3, 4, 3, 13, 7, 13),
            Block.m_49796_(2, 6, 2, 14, 9, 14), Block.m_49796_(6, 9, 6, 10, 11, 10));

    public StasisEmitterBlock() {
        // PushReaction.BLOCK stops pistons from moving one half away from the other. The light
        // function returns 12 for every state.
        super(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283927_).m_60913_(30f, 1200f).m_60999_().m_60955_().m_60988_().m_278166_(PushReaction.BLOCK).m_60918_(SoundType.f_154654_).m_60953_(s -> 12).m_60960_((s, g, p) -> false).m_60971_((s, g, p) -> false));
        // New placements start as LOWER; m_6402_ then adds the UPPER half.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(HALF, DoubleBlockHalf.LOWER));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(HALF); }
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        BlockPos pos = ctx.m_8083_(); Level lvl = ctx.m_43725_();
        // Placement is refused (null) at the top height value minus one, or when the block above
        // cannot be replaced in this context. Either way there is room for the upper half written
        // in m_6402_.
        if (pos.m_123342_() >= lvl.m_151558_() - 1 || !lvl.m_8055_(pos.m_7494_()).m_60629_(ctx)) return null;
        return this.m_49966_().m_61124_(HALF, DoubleBlockHalf.LOWER);
    }
    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        BlockPos up = pos.m_7494_();
        // 在上方放置上半部分
        level.m_7731_(up, state.m_61124_(HALF, DoubleBlockHalf.UPPER), 3);
        // Only a server level with a Player placer triggers the span check; placement by
        // non-players skips it.
        if (!level.f_46443_ && level instanceof net.minecraft.server.level.ServerLevel sl && placer instanceof Player pl) {
            cn.ixvemex.generated.stasisward.FieldService.checkSpanLimit(sl, pos, pl);
        }
    }
    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // An upper half needs this block's LOWER half directly beneath it. A lower half survives
        // anywhere.
        if (state.m_61143_(HALF) == DoubleBlockHalf.UPPER) {
            BlockState below = level.m_8055_(pos.m_7495_());
            return below.m_60713_(this) && below.m_61143_(HALF) == DoubleBlockHalf.LOWER;
        }
        return true;
    }
    @Override
    public BlockState m_7417_(BlockState state, Direction facing, BlockState fs, LevelAccessor level, BlockPos pos, BlockPos fp) {
        DoubleBlockHalf half = state.m_61143_(HALF);
        // Horizontal neighbours never affect the pair, so they go straight to the default
        // handling.
        if (facing.m_122434_() != Direction.Axis.Y) return super.m_7417_(state, facing, fs, level, pos, fp);
        // When the lower half sees anything other than its UPPER partner above, it becomes the
        // default state of Blocks.f_50016_. Breaking either half therefore removes the other
        // through this update.
        if (half == DoubleBlockHalf.LOWER && facing == Direction.UP)
            return fs.m_60713_(this) && fs.m_61143_(HALF) == DoubleBlockHalf.UPPER ? state : Blocks.f_50016_.m_49966_();
        if (half == DoubleBlockHalf.UPPER && facing == Direction.DOWN)
            return fs.m_60713_(this) && fs.m_61143_(HALF) == DoubleBlockHalf.LOWER ? state : Blocks.f_50016_.m_49966_();
        return super.m_7417_(state, facing, fs, level, pos, fp);
    }
    @Override public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Only a creative-mode player on the server triggers the extra step, which runs before the
        // normal break handling.
        if (!level.f_46443_ && player.m_7500_()) preventCreativeDropFromBottom(level, pos, state, player);
        super.m_5707_(level, pos, state, player);
    }
    /**
     * When the upper half is broken, the lower half below is overwritten directly with flags 3 |
     * 32 (35). It is not left to the neighbour update in m_7417_.
     */
    private static void preventCreativeDropFromBottom(Level level, BlockPos pos, BlockState state, Player player) {
        DoubleBlockHalf half = state.m_61143_(HALF);
        if (half == DoubleBlockHalf.UPPER) {
            BlockPos below = pos.m_7495_(); BlockState bs = level.m_8055_(below);
            if (bs.m_60713_(state.m_60734_()) && bs.m_61143_(HALF) == DoubleBlockHalf.LOWER)
                level.m_7731_(below, Blocks.f_50016_.m_49966_(), 3 | 32);
        }
    }
    /**
     * Outline and collision (next line) use the same shape, chosen by half.
     */
    @Override public VoxelShape m_5940_(BlockState s, BlockGetter g, BlockPos p, CollisionContext c) { return s.m_61143_(HALF) == DoubleBlockHalf.UPPER ? UPPER_SHAPE : LOWER_SHAPE; }
    @Override public VoxelShape m_5939_(BlockState s, BlockGetter g, BlockPos p, CollisionContext c) { return s.m_61143_(HALF) == DoubleBlockHalf.UPPER ? UPPER_SHAPE : LOWER_SHAPE; }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Clicking the upper half acts on the position below it. For example, a click at y=65 uses
        // the base at y=64, so field lookups, link marks and the menu always key on the lower
        // position.
        BlockPos base = state.m_61143_(HALF) == DoubleBlockHalf.UPPER ? pos.m_7495_() : pos;
        ItemStack held = player.m_21120_(hand);

        // 联结器：标记/取消 标记 联结起点（不开菜单）
        if (cn.ixvemex.generated.stasisward.StasisLinkerItem.holds(held)) {
            // The client returns SUCCESS without touching any state; the link logic only runs on
            // the server.
            if (level.f_46443_) return InteractionResult.SUCCESS;
            net.minecraft.nbt.CompoundTag ud = player.getPersistentData();
            // The mark is stored as the base position packed into a long under "bss_link".
            // Clicking the same base again clears it. This check runs before the field lookup, so
            // a mark can be cancelled even if its field no longer exists.
            if (ud.m_128441_("bss_link") && BlockPos.m_122022_(ud.m_128454_("bss_link")).equals(base)) {
                ud.m_128473_("bss_link");
                player.m_5661_(net.minecraft.network.chat.Component.m_237115_("message.stasis_ward.link_cancel"), false);
                return InteractionResult.CONSUME;
            }
            // A new mark is stored only when FieldService has a field at this base, replacing any
            // earlier mark. It is followed by 12 particles 1.4 blocks above the base and a sound.
            if (level instanceof net.minecraft.server.level.ServerLevel sl0 && cn.ixvemex.generated.stasisward.FieldService.data(sl0).fieldAt(base) != null) {
                ud.m_128356_("bss_link", base.m_121878_());
                player.m_5661_(net.minecraft.network.chat.Component.m_237115_("message.stasis_ward.link_start"), false);
                sl0.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123810_, base.m_123341_() + 0.5, base.m_123342_() + 1.4, base.m_123343_() + 0.5, 12, 0.25, 0.4, 0.25, 0.02);
                sl0.m_5594_(null, base, SoundEvents.f_144243_, SoundSource.BLOCKS, 0.7f, 1.5f);
                return InteractionResult.CONSUME;
            }
            // Without a field at the base, the player only gets a message and the stored mark is
            // left unchanged.
            player.m_5661_(net.minecraft.network.chat.Component.m_237115_("message.stasis_ward.no_field"), false);
            return InteractionResult.CONSUME;
        }

        // 潜行：调整立柱高度
        if (player.m_36341_()) {
            if (level.f_46443_) return InteractionResult.SUCCESS;
            // The true argument is passed for every sneak-click. No other branch here adjusts
            // height.
            if (level instanceof net.minecraft.server.level.ServerLevel sl) cn.ixvemex.generated.stasisward.FieldService.adjustHeight(sl, base, true, player);
            return InteractionResult.CONSUME;
        }
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
            // The server-side menu gets base directly, and the buffer written next carries the
            // same position so the client can build its copy.
            net.minecraft.world.MenuProvider provider = new net.minecraft.world.SimpleMenuProvider((id, inv, pl) -> new cn.ixvemex.generated.stasisward.StasisConsoleMenu(id, inv, base), net.minecraft.network.chat.Component.m_237115_("menu.stasis_ward.console"));
            net.minecraftforge.network.NetworkHooks.openScreen(sp, provider, buf -> buf.m_130064_(base));
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);
        if (!level.f_46443_ && level instanceof net.minecraft.server.level.ServerLevel sl) {
            // Registration happens only for a lower half whose previous state was a different
            // block, so replacing one state of this block with another does not register the
            // emitter twice.
            if (state.m_61143_(HALF) == DoubleBlockHalf.LOWER && !oldState.m_60713_(this))
                cn.ixvemex.generated.stasisward.FieldService.onEmitterAdded(sl, pos);
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Removal is reported only when the block type actually changes and the removed state is
        // the lower half. Both branches still call super.
        if (!state.m_60713_(newState.m_60734_())) {
            if (!level.f_46443_ && level instanceof net.minecraft.server.level.ServerLevel sl) {
                if (state.m_61143_(HALF) == DoubleBlockHalf.LOWER)
                    cn.ixvemex.generated.stasisward.FieldService.onEmitterRemoved(sl, pos);
            }
            super.m_6810_(state, level, pos, newState, isMoving);
        } else {
            super.m_6810_(state, level, pos, newState, isMoving);
        }
    }

    @Override public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Particles come only from the lower half, and only while its block entity is active.
        if (state.m_61143_(HALF) != DoubleBlockHalf.LOWER) return;
        if (!(level.m_7702_(pos) instanceof StasisEmitterBlockEntity be) || !be.active) return;
        // span is the larger horizontal side of the field box; for example, a box 8 wide in x and
        // 12 in z gives 12.
        double span = Math.max(be.boxMaxX - be.boxMinX, be.boxMaxZ - be.boxMinZ);
        // Below 10, about 65% of calls return here, because the check passes only when the random
        // float exceeds 0.35.
        if (span < 10 && random.m_188501_() > 0.35f) return; // 小场：降低粒子频率
        float[] c = cn.ixvemex.generated.stasisward.StasisStyle.color(be.style);
        // The main particle spawns on a ring of radius 0.65 to 1.1 around the block centre, at 0
        // to 2.1 above the base.
        double cx = pos.m_123341_() + 0.5, cz = pos.m_123343_() + 0.5, ang = random.m_188500_() * Math.PI * 2, r = 0.65 + random.m_188500_() * 0.45;
        double py = pos.m_123342_() + random.m_188500_() * 2.1;
        // Velocity is 0.2 times the offset back toward the centre axis and toward 1.2 above the
        // base. For example, ang=0 and r=1 give an x-velocity of -0.2.
        level.m_7106_(ParticleTypes.f_123809_, cx + Math.cos(ang) * r, py, cz + Math.sin(ang) * r, (cx - (cx + Math.cos(ang) * r)) * 0.2, (pos.m_123342_() + 1.2 - py) * 0.2, (cz - (cz + Math.sin(ang) * r)) * 0.2);
        // Boxes spanning 22 or more add a second particle on a 0.55 ring about 25% of the time.
        if (span >= 22 && random.m_188501_() < 0.25f) { // 场大：额外点缀粒子
            double ang2 = random.m_188500_() * Math.PI * 2;
            level.m_7106_(ParticleTypes.f_123810_, cx + Math.cos(ang2) * 0.55, pos.m_123342_() + 0.15 + random.m_188500_() * 1.8, cz + Math.sin(ang2) * 0.55, 0, 0.02, 0);
        }
        // From a span of 10 upward, about 10% of calls add a size-0.5 dust particle tinted by
        // StasisStyle.color for the entity's style.
        if (span >= 10 && random.m_188501_() < 0.1f) { // 大场：风格色尘粒
            level.m_7106_(new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(c[0], c[1], c[2]), 0.5f), cx + (random.m_188500_() - 0.5) * 1.1, pos.m_123342_() + 0.2 + random.m_188500_() * 2.0, cz + (random.m_188500_() - 0.5) * 1.1, 0, 0.012, 0);
        }
    }

    @Override public void m_5871_(ItemStack s, BlockGetter g, java.util.List<Component> t, TooltipFlag f) { super.m_5871_(s, g, t, f); }
    /**
     * The upper half has no block entity, so m_7702_ on an upper position yields no
     * StasisEmitterBlockEntity.
     */
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return state.m_61143_(HALF) == DoubleBlockHalf.UPPER ? null : new StasisEmitterBlockEntity(pos, state); }
    @Override public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // There is no ticker on the client or for the upper half. The cast below is reached only
        // when type matches STASIS_EMITTER_BE.
        if (level.f_46443_ || state.m_61143_(HALF) == DoubleBlockHalf.UPPER) return null;
        return type == GeneratedMod.STASIS_EMITTER_BE.get() ? (lvl, pos, st, be) -> StasisEmitterBlockEntity.serverTick(lvl, pos, st, (StasisEmitterBlockEntity) be) : null;
    }
}
