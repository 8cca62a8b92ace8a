// Stand-in for SlashBlade's BladeStateData (NeoForge form): a blade's saved state, a data
// component of its stack: kills, proud souls, broken and sealed, special effects, slash art,
// model and texture (no art ships: the saved form leaves model and texture out).
package mods.flammpfeil.slashblade.capability.slashblade;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public record BladeStateData(int killCount, int proudSoulCount, boolean broken, boolean sealed,
        List<ResourceLocation> specialEffects, ResourceLocation slashArtsKey,
        Optional<ResourceLocation> model, Optional<ResourceLocation> texture) {
    public static final ResourceLocation NO_ART = ResourceLocation.fromNamespaceAndPath("slashblade", "none");
    public static final BladeStateData DEFAULT = new BladeStateData(0, 0, false, false, List.of(), NO_ART, Optional.empty(), Optional.empty());
    public static final Codec<BladeStateData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.optionalFieldOf("killCount", 0).forGetter(BladeStateData::killCount),
            Codec.INT.optionalFieldOf("proudSoul", 0).forGetter(BladeStateData::proudSoulCount),
            Codec.BOOL.optionalFieldOf("broken", false).forGetter(BladeStateData::broken),
            Codec.BOOL.optionalFieldOf("sealed", false).forGetter(BladeStateData::sealed),
            ResourceLocation.CODEC.listOf().optionalFieldOf("specialEffects", List.of()).forGetter(BladeStateData::specialEffects),
            ResourceLocation.CODEC.optionalFieldOf("slashArts", NO_ART).forGetter(BladeStateData::slashArtsKey)
    ).apply(i, (kills, souls, broken, sealed, effects, art) -> new BladeStateData(kills, souls, broken, sealed, effects, art, Optional.empty(), Optional.empty())));

    public BladeStateData withKillCount(int value) {
        return new BladeStateData(value, proudSoulCount, broken, sealed, specialEffects, slashArtsKey, model, texture);
    }

    public BladeStateData withProudSoulCount(int value) {
        return new BladeStateData(killCount, value, broken, sealed, specialEffects, slashArtsKey, model, texture);
    }

    public BladeStateData withSpecialEffects(List<ResourceLocation> value) {
        return new BladeStateData(killCount, proudSoulCount, broken, sealed, List.copyOf(value), slashArtsKey, model, texture);
    }

    public BladeStateData withSlashArtsKey(ResourceLocation value) {
        return new BladeStateData(killCount, proudSoulCount, broken, sealed, specialEffects, value, model, texture);
    }

    public BladeStateData withBroken(boolean value) {
        return new BladeStateData(killCount, proudSoulCount, value, sealed, specialEffects, slashArtsKey, model, texture);
    }
}
