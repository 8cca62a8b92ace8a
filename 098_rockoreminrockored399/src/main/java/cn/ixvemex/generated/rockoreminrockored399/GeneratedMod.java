/*
 * Serves as the mod's entry point: the constructor attaches the biome modifier serializer register
 * to the mod event bus, registers the common config file, and hooks the event handlers onto the
 * mod bus and the Forge bus. REMOVE_ORES publishes RockOreBiomeModifier's codec under the name
 * remove_ores, so biome modifier data can refer to it by that name.
 */
package cn.ixvemex.generated.rockoreminrockored399;

import com.mojang.serialization.Codec;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.world.BiomeModifier;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
    public static final String MOD_ID = "rockore";

    public static final DeferredRegister<Codec<? extends BiomeModifier>> BIOME_MODIFIER_SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS, MOD_ID);
    /**
     * The supplier hands back the single shared codec, and the entry is only created once the
     * register is attached to the mod bus in the constructor.
     */
    public static final RegistryObject<Codec<? extends BiomeModifier>> REMOVE_ORES =
            BIOME_MODIFIER_SERIALIZERS.register("remove_ores", () -> RockOreBiomeModifier.CODEC);

    public GeneratedMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        BIOME_MODIFIER_SERIALIZERS.register(modBus);
        // The file name must stay rockore.toml, because RockOreCommentRewriter looks for exactly
        // that file in the config directory.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, RockOreConfig.SPEC, "rockore.toml");
        modBus.addListener(RockOreEvents::onConfigReload);
        // Registering an instance on the Forge bus picks up only its non-static handlers, so the
        // static config-reload handler is added to the mod bus separately.
        MinecraftForge.EVENT_BUS.register(new RockOreEvents());
        MinecraftForge.EVENT_BUS.register(RockOreCommentLanguageHook.class);
    }
}
