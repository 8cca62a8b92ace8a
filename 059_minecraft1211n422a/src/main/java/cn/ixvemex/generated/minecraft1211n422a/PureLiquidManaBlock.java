package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;

/**
 * Pure liquid mana in the world. Every 10 ticks a living entity in it takes Poison II for 60
 * ticks; a mana slime heals 2.5% of its max health instead. It bubbles now and then.
 */
public final class PureLiquidManaBlock extends LiquidBlock {
    public PureLiquidManaBlock(FlowingFluid fluid, BlockBehaviour.Properties properties) {
        super(fluid, properties);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (level.isClientSide || !(entity instanceof LivingEntity living) || living.tickCount % 10 != 0) return;
        if (living instanceof ElementalSlime slime && slime.variant() == ElementalSlimeVariant.MANA) {
            slime.heal(slime.getMaxHealth() * 0.025F);
        } else {
            living.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 1));
        }
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (random.nextInt(100) == 0) {
            level.playLocalSound(pos, GeneratedMod.PURE_LIQUID_MANA_BUBBLE.get(), SoundSource.BLOCKS,
                    0.6F, 0.9F + random.nextFloat() * 0.2F, false);
        }
    }
}
