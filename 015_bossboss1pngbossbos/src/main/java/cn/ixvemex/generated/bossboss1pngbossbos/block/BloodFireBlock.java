/*
 * Fire block that hands its properties straight to FireBlock and overrides only m_7599_, which
 * returns true for every block state it is given.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.block;

import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** 特殊方块 | blood_fire | 血火 */
public final class BloodFireBlock extends FireBlock {
    public BloodFireBlock(BlockBehaviour.Properties p) { super(p); }

    @Override
    protected boolean m_7599_(BlockState state) { return true; }
}
