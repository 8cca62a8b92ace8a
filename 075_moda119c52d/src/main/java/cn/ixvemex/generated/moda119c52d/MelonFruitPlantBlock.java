/*
 * Defines the last melon plant stage, which bears fruit, with three kinds that share one class and
 * differ in produce and self item. The block adds a FRESH state flag that starts true when placed
 * through grownState. Placing a fresh block schedules a tick with MelonGrowth.freshClearDelay.
 * That tick clears the flag, or schedules itself again while MelonGrowth.atDawn reports true.
 * Drops go through matureDrops from the parent class with the kind's produce.
 */
package cn.ixvemex.generated.moda119c52d;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class MelonFruitPlantBlock extends MelonPlantBlock {
    public enum Kind {
        NORMAL,
        ABUNDANT,
        STRANGE
    }

    /**
     * simpleCodec uses the one-argument constructor, so a block decoded from this codec is always
     * the NORMAL kind.
     */
    public static final MapCodec<MelonFruitPlantBlock> CODEC = simpleCodec(MelonFruitPlantBlock::new);
    public static final BooleanProperty FRESH = BooleanProperty.create("fresh");

    private final Kind kind;

    public MelonFruitPlantBlock(BlockBehaviour.Properties properties) {
        this(properties, Kind.NORMAL);
    }

    public MelonFruitPlantBlock(BlockBehaviour.Properties properties, Kind kind) {
        super(properties);
        this.kind = kind;
        // Placed blocks start with FRESH false; only grownState gives a fresh state.
        this.registerDefaultState(this.stateDefinition.any().setValue(FRESH, false));
    }

    /**
     * Safe to call for any block: a block without FRESH returns its plain default state.
     */
    public static BlockState grownState(Block block) {
        BlockState state = block.defaultBlockState();
        return state.hasProperty(FRESH) ? state.setValue(FRESH, true) : state;
    }

    public Kind getKind() {
        return kind;
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FRESH);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Only fresh placements schedule a tick; a block placed with FRESH false never gets one
        // from here.
        if (!level.isClientSide && level instanceof ServerLevel serverLevel && state.getValue(FRESH)) {
            serverLevel.scheduleTick(pos, this, MelonGrowth.freshClearDelay(level));
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A scheduled tick can still fire after the block was replaced, so a position that no
        // longer holds this block is ignored.
        if (!level.getBlockState(pos).is(this)) {
            return;
        }
        if (state.getValue(FRESH)) {
            // At dawn the flag is kept and the same delay is scheduled again, so FRESH lasts until
            // a tick lands outside dawn.
            if (MelonGrowth.atDawn(level)) {
                level.scheduleTick(pos, this, MelonGrowth.freshClearDelay(level));
            } else {
                level.setBlockAndUpdate(pos, state.setValue(FRESH, false));
            }
        }
    }

    @Override
    protected boolean growsAtDawn() {
        // False here marks this stage as not growing at dawn; the parent class reads this
        // override.
        return false;
    }

    @Override
    protected List<ItemStack> normalDrops(ServerLevel level) {
        // The produce chosen by kind goes to the parent's matureDrops, which works out the stacks.
        return matureDrops(level, produce());
    }

    private Item produce() {
        // Any kind other than ABUNDANT or STRANGE, which means NORMAL, gives the plain melon.
        return switch (kind) {
            case ABUNDANT -> GeneratedMod.ABUNDANT_MELON.get();
            case STRANGE -> GeneratedMod.STRANGE_MELON.get();
            default -> GeneratedMod.MELON.get();
        };
    }

    @Override
    protected ItemStack selfStack() {
        return switch (kind) {
            case ABUNDANT -> new ItemStack(GeneratedMod.ABUNDANT_MELON_PLANT_ITEM.get());
            case STRANGE -> new ItemStack(GeneratedMod.STRANGE_MELON_PLANT_ITEM.get());
            default -> new ItemStack(GeneratedMod.MELON_PLANT_ITEM.get());
        };
    }
}
