// Stand-in for Minecraft's NbtUtils: a block state written as a tag (its block's id under "Name",
// its properties under "Properties").
package net.minecraft.nbt;

import java.util.Locale;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

public final class NbtUtils {
    private NbtUtils() {
    }

    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        if (!state.getValues().isEmpty()) {
            CompoundTag properties = new CompoundTag();
            state.getValues().forEach((property, value) -> properties.putString(property.getName(), value.toString().toLowerCase(Locale.ROOT)));
            tag.put("Properties", properties);
        }
        return tag;
    }
}
