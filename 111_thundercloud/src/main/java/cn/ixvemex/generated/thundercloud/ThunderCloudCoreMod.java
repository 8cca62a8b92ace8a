/*
 * Forge mod entry point. It registers the cloud entity type through a deferred register, wires
 * commands, config tick hooks and a level-unload handler, and adds client listeners only on the
 * client distribution. The entity type must be attached to the mod bus during construction, before
 * any code calls THUNDER_CLOUD_CORE.get(). On each level unload, the per-level tracking kept by
 * ThunderCloudCoreEntity is cleared for that level.
 */
package cn.ixvemex.generated.thundercloud;

import cn.ixvemex.generated.thundercloud.client.ClientEvents;
import cn.ixvemex.generated.thundercloud.command.StormCommands;
import cn.ixvemex.generated.thundercloud.config.StormConfigManager;
import cn.ixvemex.generated.thundercloud.entity.ThunderCloudCoreEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod("thundercloud")
public final class ThunderCloudCoreMod {

    public static final String MOD_ID = "thundercloud";

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MOD_ID);

    public static final RegistryObject<EntityType<ThunderCloudCoreEntity>> THUNDER_CLOUD_CORE =
            ENTITY_TYPES.register("thunder_cloud_core", ThunderCloudCoreEntity::createType);

    public ThunderCloudCoreMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Attaching the register here is what creates the "thunder_cloud_core" entry at registry
        // time; without it THUNDER_CLOUD_CORE would never be filled.
        ENTITY_TYPES.register(modBus);

        StormCommands.register();
        StormConfigManager.registerTickHooks();

        // Registering the class object subscribes only its static @SubscribeEvent methods, which
        // is why onLevelUnload is static.
        MinecraftForge.EVENT_BUS.register(ThunderCloudCoreMod.class);

        // ClientEvents and its client-side classes are only touched on the client distribution.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ClientEvents.register(modBus);
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Only Level instances have tracking to clear; other values from getLevel are ignored.
        if (event.getLevel() instanceof Level level) {
            ThunderCloudCoreEntity.clearPresence(level);
            ThunderCloudCoreEntity.clearDissipating(level);
        }
    }
}
