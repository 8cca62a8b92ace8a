// Stand-in for Minecraft's BrushableBlock: suspicious sand or gravel, which a brush uncovers, and
// the block it turns into when done.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Keeps no dusted state and never falls, unlike Minecraft's, which tracks brushing progress in its
 * state and falls like sand.
 */
public class BrushableBlock extends Block implements EntityBlock {
    private final Block turnsInto;
    private final SoundEvent brushSound;

    public BrushableBlock(Block turnsInto, SoundEvent brushSound, BlockBehaviour.Properties properties) {
        super(properties);
        this.turnsInto = turnsInto;
        this.brushSound = brushSound;
    }

    public Block getTurnsInto() {
        return turnsInto;
    }

    public SoundEvent getBrushSound() {
        return brushSound;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BrushableBlockEntity(pos);
    }
}
