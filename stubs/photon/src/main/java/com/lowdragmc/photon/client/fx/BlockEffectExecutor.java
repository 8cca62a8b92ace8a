// Stand-in for Photon 2's BlockEffectExecutor (com.lowdragmc.photon.client.fx.BlockEffectExecutor): an FX bound to
// a block position.
package com.lowdragmc.photon.client.fx;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class BlockEffectExecutor extends EffectExecutor {
    public final BlockPos pos;
    private boolean checkState = true;

    public BlockEffectExecutor(FX fx, Level level, BlockPos pos) {
        super(fx, level);
        this.pos = pos;
    }

    public void setCheckState(boolean checkState) {
        // Never read here; Photon ends the effect when the block changes.
        this.checkState = checkState;
    }

    @Override
    protected boolean sameAnchor(EffectExecutor other) {
        return other instanceof BlockEffectExecutor b && b.pos.equals(pos);
    }
}
