/*
 * Defines a horizontally oriented block whose state carries the inherited f_54117_ property,
 * defaulting to Direction.NORTH and set at placement from the placement context. Using the block
 * with an empty hand sends a fixed translatable message to the player when level.f_46443_ is
 * false, and returns a result chosen from that same flag.
 */
package cn.ixvemex.generated.moded266e74;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import com.mojang.serialization.MapCodec;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

public final class MuralBlock extends HorizontalDirectionalBlock {
    public MuralBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Registers f_54117_ on the state definition, so both the constructor's default state and
        // the placement state can carry it.
        builder.m_61104_(f_54117_);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Starts from the default state and replaces only f_54117_, so any other property keeps
        // its default value.
        return this.m_49966_().m_61124_(f_54117_, context.m_8125_().m_122424_());
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        // simpleCodec rebuilds the block from its properties through the constructor, so
        // codec-created instances get the same NORTH default.
        return simpleCodec(MuralBlock::new);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Sends the message only on the server; this is called for the main hand only, so one
        // click does not message twice.
        if (!level.f_46443_) {
            player.m_5661_(Component.m_237115_("message.twilight_forest_reviving_ancient_buildings.mural"), false);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
