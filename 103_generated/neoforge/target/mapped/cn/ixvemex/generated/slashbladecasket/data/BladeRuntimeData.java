package cn.ixvemex.generated.slashbladecasket.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record BladeRuntimeData(int kills, long lastSpecialTick) {
    /**
     * The sentinel tick is far in the past, so a fresh blade is never on special cooldown; the
     * codec default matches it so missing data decodes to EMPTY.
     */
    public static final BladeRuntimeData EMPTY = new BladeRuntimeData(0, -4611686018427387904L);
    public static final Codec<BladeRuntimeData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.optionalFieldOf("kills", 0).forGetter(BladeRuntimeData::kills),
            Codec.LONG.optionalFieldOf("last_special_tick", -4611686018427387904L).forGetter(BladeRuntimeData::lastSpecialTick)
    ).apply(i, BladeRuntimeData::new));

    public BladeRuntimeData {
        // Negative kill counts from stored data are clamped to zero.
        kills = Math.max(0, kills);
    }

    public BladeRuntimeData addKill() {
        // Saturates at Integer.MAX_VALUE instead of wrapping to a negative count.
        return new BladeRuntimeData(kills == Integer.MAX_VALUE ? kills : kills + 1, lastSpecialTick);
    }

    public BladeRuntimeData withSpecialTick(long tick) {
        return new BladeRuntimeData(kills, tick);
    }
}
