// Stand-in for Twilight Forest's boss spawner block entity (the naga's): once a living player comes within 16 blocks (the
// vanilla spawner's player range), the naga comes out where the spawner stands, with its home there, and the spawner goes.
package twilightforest.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import twilightforest.TwilightForestMod;
import twilightforest.entity.boss.Naga;

public class BossSpawnerBlockEntity extends BlockEntity {
    public BossSpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(TwilightForestMod.NAGA_SPAWNER, pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, BossSpawnerBlockEntity spawner) {
        if (!level.hasNearbyAlivePlayer(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 16)) return;
        Naga naga = TwilightForestMod.NAGA.create(level);
        naga.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
        naga.setRestrictionPoint(GlobalPos.of(level.dimension(), pos));
        level.removeBlock(pos, false);
        level.addFreshEntity(naga);
    }
}
