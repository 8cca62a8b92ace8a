/*
 * Each placed copy of this block gets a new EnergyInfusionBlockEntity and renders with
 * RenderShape.MODEL. Use opens the table's menu through NetworkHooks.openScreen only when the
 * f_46443_ flag is false and the block entity at the position is an EnergyInfusionBlockEntity. On
 * state change the table is looked up and passed to Containers.m_19002_ before the superclass
 * call.
 */
package cn.ixvemex.generated.generatedmod.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/**
 * The energy infusion table: holds an EnergyInfusionBlockEntity, opens its menu on use and drops
 * its contents when broken.
 */
public class EnergyInfusionBlock extends BaseEntityBlock {
  public EnergyInfusionBlock(BlockBehaviour.Properties properties) {
    super(properties);
  }

  @Override
  public BlockEntity m_142194_(BlockPos pos, BlockState state) {
    return new EnergyInfusionBlockEntity(pos, state);
  }

  @Override
  public RenderShape m_7514_(BlockState state) {
    return RenderShape.MODEL;
  }

  @Override
  public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
    // The client menu reads the table's position from the buffer.
    if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer && level.m_7702_(pos) instanceof EnergyInfusionBlockEntity table) {
      NetworkHooks.openScreen(serverPlayer, table, pos);
    }
    // The result depends only on the f_46443_ flag, so it is the same whether or not a menu was
    // opened, as when the block entity is missing.
    return InteractionResult.m_19078_(level.f_46443_);
  }

  @Override
  public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
    // The table is passed on only when the m_60713_ check against the new state's block fails and
    // the block entity is an EnergyInfusionBlockEntity; any other block entity skips it.
    if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof EnergyInfusionBlockEntity table) {
      Containers.m_19002_(level, pos, table);
    }
    super.m_6810_(state, level, pos, newState, moved);
  }
}
