/*
 * Lantern-like block that can also hang beneath a vertical chain and that ticks on the server
 * through a data-free STAR_LAMP block entity. When isClearNight holds, the tick sends one particle
 * every 10 game ticks. Every 20 ticks it also gives each living Enemy within 10 blocks three
 * 40-tick effects. m_6810_ removes the block entity when a different block takes this position.
 */
package cn.ixvemex.generated.stardust;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.ChainBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;

public class StarLampBlock extends LanternBlock implements EntityBlock {

  public StarLampBlock(BlockBehaviour.Properties properties) {
    super(properties);
  }

  @Override
  public RenderShape m_7514_(BlockState state) {
    return RenderShape.MODEL;
  }

  @Override
  public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
    // When f_153459_ is true, a chain above whose f_61365_ is Direction.Axis.Y is enough to accept
    // the position. A horizontal chain, or no chain, defers to the superclass rule.
    if (state.m_61143_(f_153459_)) {
      BlockState above = level.m_8055_(pos.m_7494_());

      if (above.m_60734_() instanceof ChainBlock
          && above.m_61143_(BlockStateProperties.f_61365_) == Direction.Axis.Y)
        return true;
    }

    return super.m_7898_(state, level, pos);
  }

  @Override
  public BlockEntity m_142194_(BlockPos pos, BlockState state) {
    return new StarLampBlockEntity(pos, state);
  }

  @Override
  public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
    // A null ticker is returned for other types. The lambda ignores its block entity and forwards
    // only level, position and state.
    if (type != StardustBlockEntities.STAR_LAMP.get())
      return null;
    return (tickLevel, tickPos, tickState, blockEntity) -> tick(tickLevel, tickPos, tickState);
  }

  @Override
  public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
    // m_60713_ compares this state against the new state's block, so a state change that keeps
    // this block leaves the entity alone.
    if (!state.m_60713_(newState.m_60734_()))
      level.m_46747_(pos);
    super.m_6810_(state, level, pos, newState, movedByPiston);
  }

  private static void tick(Level level, BlockPos pos, BlockState state) {
    // The particle call and the entity query below both need the ServerLevel bound here.
    if (level.f_46443_ || !(level instanceof ServerLevel serverLevel))
      return;

    // For example, with m_46467_ at 35 nothing happens, and at 30 the particle goes out.
    if (!isClearNight(level, pos) || level.m_46467_() % 10L != 0L)
      return;

    double x = pos.m_123341_() + 0.5D;
    double y = pos.m_123342_() + 0.5D;
    double z = pos.m_123343_() + 0.5D;
    serverLevel.m_8767_(ParticleTypes.f_123810_, x, y, z, 1, 0.18D, 0.22D, 0.18D, 0.01D);

    // At 30 the remainder is 10, so only the particle is sent; at 40 the effects run too.
    if (level.m_46467_() % 20L != 0L)
      return;

    AABB area = new AABB(x - 10.0D, y - 10.0D, z - 10.0D, x + 10.0D, y + 10.0D, z + 10.0D);
    // The 20-block cube is narrowed to a sphere by squared distance. An enemy offset (8, 0, 8) is
    // inside the box, but 64 + 64 = 128 exceeds 100, so it is skipped.
    List<LivingEntity> enemies = serverLevel.m_6443_(
        LivingEntity.class,
        area,
        entity -> entity.m_6084_()
            && entity instanceof Enemy
            && entity.m_20275_(x, y, z) <= 100.0D
    );

    for (LivingEntity enemy : enemies) {
      // Each effect lasts 40 ticks and is reapplied every 20, so enemies that stay in range never
      // see it lapse.
      enemy.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 40, 0, false, true, true));
      enemy.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 0, false, true, true));
      enemy.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, 0, false, true, true));
    }
  }

  private static boolean isClearNight(Level level, BlockPos pos) {
    // m_45527_ is checked at the position above the lamp, not at the lamp's own position.
    return level.m_46462_()
        && !level.m_46471_()
        && !level.m_46470_()
        && level.m_45527_(pos.m_7494_());
  }
}
