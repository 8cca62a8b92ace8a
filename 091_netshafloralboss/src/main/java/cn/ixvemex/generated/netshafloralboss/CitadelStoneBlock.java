/*
 * Defines the stone placed by the citadel job: a block with a single boolean state, twisted, which
 * defaults to false and is switched on by the twist pass.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * Unbreakable stone placed by the citadel decoration job; it has no block
 * entity. The state records whether the realm has been twisted.
 */
public final class CitadelStoneBlock extends Block {
    public static final BooleanProperty TWISTED = BooleanProperty.m_61465_("twisted");

    /**
     * Destroy time -1 makes it unbreakable by players, the huge resistance shields it from
     * explosions, pistons can't push it, and glows selects light level 13 instead of 0.
     */
    public CitadelStoneBlock(boolean glows) {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283942_)
                .m_60913_(-1.0F, 3_600_000.0F)
                .m_60918_(SoundType.f_154677_)
                .m_278166_(PushReaction.BLOCK)
                .m_222994_()
                .m_60953_(state -> glows ? 13 : 0));
        // The default state can name TWISTED only because the state builder below registers it.
        m_49959_(f_49792_.m_61090_().m_61124_(TWISTED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(TWISTED);
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        // No entity, mobs included, can break it.
        return false;
    }
}
