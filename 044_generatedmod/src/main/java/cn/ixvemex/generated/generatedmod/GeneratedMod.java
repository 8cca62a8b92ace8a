/*
 * Entry point the mod loader constructs. It declares two deferred registers under MOD_ID, one for
 * biome-source codecs and one for chunk-generator codecs, and each holds a single entry named
 * "planner" that supplies the static CODEC of PlannerBiomeSource or PlannerChunkGenerator. The
 * constructor hands the mod event bus to these two registers and to the four registry helper
 * classes.
 */
package cn.ixvemex.generated.generatedmod;

import cn.ixvemex.generated.generatedmod.registry.ModBlocks;
import cn.ixvemex.generated.generatedmod.registry.ModEntities;
import cn.ixvemex.generated.generatedmod.registry.ModItems;
import cn.ixvemex.generated.generatedmod.registry.ModWorldgen;
import cn.ixvemex.generated.generatedmod.worldgen.PlannerBiomeSource;
import cn.ixvemex.generated.generatedmod.worldgen.PlannerChunkGenerator;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
    public static final String MOD_ID = "custom_world_planner";
    public static final Logger LOGGER = LogUtils.getLogger();

    private static final DeferredRegister<Codec<? extends BiomeSource>> BIOME_SOURCE_CODECS =
            DeferredRegister.create(Registries.f_256826_, MOD_ID);
    private static final DeferredRegister<Codec<? extends ChunkGenerator>> CHUNK_GENERATOR_CODECS =
            DeferredRegister.create(Registries.f_256783_, MOD_ID);

    /**
     * The supplier reads PlannerBiomeSource.CODEC only when the register fires. The entry shares
     * the name "planner" with the chunk-generator entry, but the two live in different registries.
     */
    public static final RegistryObject<Codec<? extends BiomeSource>> PLANNER_BIOME_SOURCE =
            BIOME_SOURCE_CODECS.register("planner", () -> PlannerBiomeSource.CODEC);
    public static final RegistryObject<Codec<? extends ChunkGenerator>> PLANNER_CHUNK_GENERATOR =
            CHUNK_GENERATOR_CODECS.register("planner", () -> PlannerChunkGenerator.CODEC);

    public GeneratedMod() {
        // Deferred entries are registered only once their register is attached to the mod bus, so
        // each of these calls must stay in the constructor.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        BIOME_SOURCE_CODECS.register(modBus);
        CHUNK_GENERATOR_CODECS.register(modBus);
        ModBlocks.register(modBus);
        ModEntities.register(modBus);
        ModItems.register(modBus);
        ModWorldgen.register(modBus);
    }
}
