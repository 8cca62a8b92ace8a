// Stand-in for Botania's RadiusDescriptor: the area a flower works in, as the wand shows it.
package vazkii.botania.api.block_entity;

import net.minecraft.core.BlockPos;

public interface RadiusDescriptor {
    record Circle(BlockPos subtileCoords, double radius) implements RadiusDescriptor {
    }
}
