/*
 * Block entity that holds no data and takes its type from StardustBlockEntities.STAR_LAMP, which
 * StarLampBlock checks before handing out its ticker.
 */
package cn.ixvemex.generated.stardust;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class StarLampBlockEntity extends BlockEntity {

  public StarLampBlockEntity(BlockPos pos, BlockState state) {
    super(StardustBlockEntities.STAR_LAMP.get(), pos, state);
  }
}
