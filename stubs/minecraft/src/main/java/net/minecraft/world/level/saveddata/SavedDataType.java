// Stand-in for Minecraft's SavedDataType (1.21.5): a kind of saved data by its file name, how a fresh one
// is made and the codec that writes and reads it.
package net.minecraft.world.level.saveddata;

import com.mojang.serialization.Codec;
import java.util.function.Supplier;
import net.minecraft.util.datafix.DataFixTypes;

public record SavedDataType<T extends SavedData>(String id, Supplier<T> constructor, Codec<T> codec, DataFixTypes dataFixType) {
}
