// Stand-in for Twilight Forest's FireJetBlockEntity: a fire jet and its burst counter.
package twilightforest.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public class FireJetBlockEntity extends BlockEntity {
    private int counter;

    public FireJetBlockEntity(BlockPos pos) {
        super(pos);
    }

    public int getCounter() {
        return counter;
    }
}
