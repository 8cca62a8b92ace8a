// Stand-in for Minecraft's NbtUtils: block positions as tags of X, Y and Z (1.20), a block state as a
// tag (its block's id under "Name", its properties under "Properties").
package net.minecraft.nbt;

import java.util.Locale;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

public final class NbtUtils {
    private NbtUtils() {
    }

    public static CompoundTag writeBlockPos(BlockPos pos) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("X", pos.getX());
        tag.putInt("Y", pos.getY());
        tag.putInt("Z", pos.getZ());
        return tag;
    }

    public static BlockPos readBlockPos(CompoundTag tag) {
        return new BlockPos(tag.getInt("X"), tag.getInt("Y"), tag.getInt("Z"));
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

    /** A UUID as four ints, as CompoundTag.putUUID stores it (part 003). */
    public static IntArrayTag createUUID(java.util.UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        return new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    /** The UUID of a four-int tag; anything else is refused, as vanilla. */
    public static java.util.UUID loadUUID(Tag tag) {
        if (!(tag instanceof IntArrayTag array) || array.getAsIntArray().length != 4) {
            throw new IllegalArgumentException("Expected UUID-Tag to be of type IntArrayTag with length 4");
        }
        int[] ints = array.getAsIntArray();
        return new java.util.UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }


    /** The block state written by writeBlockState: the block by name with its properties (unknown: air). */
    public static BlockState readBlockState(net.minecraft.core.HolderLookup.RegistryLookup<net.minecraft.world.level.block.Block> blocks, CompoundTag tag) {
        if (!tag.contains("Name")) {
            return net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
        }
        // The blocks lookup passed in is never used, because the name is resolved through
        // BuiltInRegistries.BLOCK, whereas the game resolves it through that lookup.
        net.minecraft.world.level.block.Block block = BuiltInRegistries.BLOCK.get(new net.minecraft.resources.ResourceLocation(tag.getString("Name")));
        if (block == null) {
            return net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
        }
        BlockState state = block.defaultBlockState();
        if (tag.contains("Properties")) {
            CompoundTag properties = tag.getCompound("Properties");
            for (net.minecraft.world.level.block.state.properties.Property<?> property : state.getProperties()) {
                if (properties.contains(property.getName())) {
                    state = withValue(state, property, properties.getString(property.getName()));
                }
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, net.minecraft.world.level.block.state.properties.Property<T> property, String value) {
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }
}
