// Stand-in for Minecraft's Biome: whether rain falls in it, and how warm it is; the world's one
// biome, plains.
package net.minecraft.world.level.biome;

public class Biome {
    /** What falls from the sky in a biome. */
    public enum Precipitation {
        NONE, RAIN, SNOW
    }

    /** A biome by its id in the biome registry. */
    public static final com.mojang.serialization.Codec<net.minecraft.core.Holder<Biome>> CODEC = net.minecraft.resources.ResourceLocation.CODEC.xmap(
        id -> net.minecraft.core.Holder.direct(net.minecraft.core.RegistryAccess.INSTANCE.<Biome>registryOrThrow(net.minecraft.core.registries.Registries.BIOME).get(id)),
        holder -> net.minecraft.core.RegistryAccess.INSTANCE.<Biome>registryOrThrow(net.minecraft.core.registries.Registries.BIOME).getKey(holder.value()));

    /** Plains, the biome of the stand-in's world (registered under minecraft:plains), with vanilla's monster spawner list (the types the stand-in has). */
    public static final Biome PLAINS = new Biome(true, 0.8F, new MobSpawnSettings(java.util.Map.of(net.minecraft.world.entity.MobCategory.MONSTER, java.util.List.of(
        new MobSpawnSettings.SpawnerData(net.minecraft.world.entity.EntityType.ZOMBIE, 95, 4, 4),
        new MobSpawnSettings.SpawnerData(net.minecraft.world.entity.EntityType.SKELETON, 100, 4, 4),
        new MobSpawnSettings.SpawnerData(net.minecraft.world.entity.EntityType.CREEPER, 100, 4, 4),
        new MobSpawnSettings.SpawnerData(net.minecraft.world.entity.EntityType.ENDERMAN, 10, 1, 4)))));
    private final boolean hasPrecipitation;
    private final float baseTemperature;
    private MobSpawnSettings mobSettings = MobSpawnSettings.EMPTY;

    /** A biome as warm as vanilla's plains (0.8). */
    public Biome(boolean hasPrecipitation) {
        this(hasPrecipitation, 0.8F);
    }

    public Biome(boolean hasPrecipitation, float baseTemperature) {
        this.hasPrecipitation = hasPrecipitation;
        this.baseTemperature = baseTemperature;
    }

    public Biome(boolean hasPrecipitation, float baseTemperature, MobSpawnSettings mobSettings) {
        this(hasPrecipitation, baseTemperature);
        this.mobSettings = mobSettings;
    }

    private net.minecraftforge.common.world.ModifiableBiomeInfo modifiableBiomeInfo;

    /** Forge's: the biome's settings as the biome modifiers leave them (its spawners, until a modifier runs). */
    public net.minecraftforge.common.world.ModifiableBiomeInfo modifiableBiomeInfo() {
        if (modifiableBiomeInfo == null) {
            modifiableBiomeInfo = new net.minecraftforge.common.world.ModifiableBiomeInfo(new net.minecraftforge.common.world.ModifiableBiomeInfo.BiomeInfo(
                new net.minecraftforge.common.world.BiomeGenerationSettingsBuilder(), mobSettings));
        }
        return modifiableBiomeInfo;
    }

    public MobSpawnSettings getMobSettings() {
        return mobSettings;
    }

    public float getBaseTemperature() {
        return baseTemperature;
    }

    public boolean hasPrecipitation() {
        return hasPrecipitation;
    }

    /** The biome's temperature at a point: its base temperature, cooling 0.00125 a block above y 80. */
    public float getTemperature(net.minecraft.core.BlockPos pos) {
        // Lacks the noise term Minecraft adds to the height. At y 100, plains give 0.8 - 20 *
        // 0.00125 = 0.775.
        return pos.getY() > 80 ? baseTemperature - (pos.getY() - 80) * 0.00125F : baseTemperature;
    }

    /** Cold enough that rain falls as snow (below 0.15). */
    public boolean coldEnoughToSnow(net.minecraft.core.BlockPos pos) {
        return getTemperature(pos) < 0.15F;
    }

    /** What falls here: none without precipitation, else snow when cold, else rain. */
    public Precipitation getPrecipitationAt(net.minecraft.core.BlockPos pos) {
        if (!hasPrecipitation) return Precipitation.NONE;
        return coldEnoughToSnow(pos) ? Precipitation.SNOW : Precipitation.RAIN;
    }
}
