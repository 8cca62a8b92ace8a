// Stand-in for Forge's IPlantable: a block that is planted on a soil block, which it asks through
// canSustainPlant. In the Minecraft stand-in, as Forge's patched BushBlock implements it.
package net.minecraftforge.common;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;

public interface IPlantable {
    default PlantType getPlantType(BlockGetter level, BlockPos pos) {
        // Forge also tells desert, nether and other kinds apart; only these two here.
        return this instanceof CropBlock ? PlantType.CROP : PlantType.PLAINS;
    }

    BlockState getPlant(BlockGetter level, BlockPos pos);
}
