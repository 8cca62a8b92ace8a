// Stand-in for Minecraft's ExtraCodecs: codecs of values that DataFixerUpper has none for.
package net.minecraft.util;

import java.util.List;

import org.joml.Vector3f;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public final class ExtraCodecs {
    /** A vector as a list of three floats. */
    public static final Codec<Vector3f> VECTOR3F = Codec.FLOAT.listOf().comapFlatMap(
            list -> list.size() == 3 ? DataResult.success(new Vector3f(list.get(0), list.get(1), list.get(2)))
                    : DataResult.error(() -> "Input is not a list of 3 elements"),
            vector -> List.of(vector.x(), vector.y(), vector.z()));

    private ExtraCodecs() {
    }
}
