// Stand-in for Minecraft's BedBlock: a two-block bed (head and foot) facing one of four sides.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class BedBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final EnumProperty<BedPart> PART = net.minecraft.world.level.block.state.properties.BlockStateProperties.BED_PART;
    public static final net.minecraft.world.level.block.state.properties.BooleanProperty OCCUPIED = net.minecraft.world.level.block.state.properties.BlockStateProperties.OCCUPIED;
    private final net.minecraft.world.item.DyeColor color;

    /**
     * Minecraft's BedBlock always takes a colour; this stub's extra constructor makes a red bed.
     */
    public BedBlock(BlockBehaviour.Properties properties) {
        this(net.minecraft.world.item.DyeColor.RED, properties);
    }

    /** A bed of that colour. */
    public BedBlock(net.minecraft.world.item.DyeColor color, BlockBehaviour.Properties properties) {
        super(properties);
        this.color = color;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(PART, BedPart.FOOT).setValue(OCCUPIED, false));
    }

    public static final com.mojang.serialization.MapCodec<BedBlock> CODEC = simpleCodec(BedBlock::new);

    @Override
    public com.mojang.serialization.MapCodec<BedBlock> codec() {
        return CODEC;
    }

    /** The bed's block entity holds only its colour for drawing, which is the engine's: none here. */
    @Override
    public net.minecraft.world.level.block.entity.BlockEntity newBlockEntity(net.minecraft.core.BlockPos pos, BlockState state) {
        // No block entity in this stub, unlike Minecraft, where each bed makes one holding its
        // colour.
        return null;
    }

    public net.minecraft.world.item.DyeColor getColor() {
        return color;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART, OCCUPIED);
    }
}
