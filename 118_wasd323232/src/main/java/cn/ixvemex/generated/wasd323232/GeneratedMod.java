/*
 * Boots the mod: the loader calls this constructor once, and it attaches each deferred registry
 * and two setup listeners to the mod bus. It then adds the gameplay handlers from ModEventHandlers
 * to the global game bus and registers one server config file and one client config file. The only
 * state held here is the shared logger and id; all behavior lives in the handler and registry
 * classes this wires up.
 */
package cn.ixvemex.generated.wasd323232;

import cn.ixvemex.generated.wasd323232.block.ModBlockEntities;
import cn.ixvemex.generated.wasd323232.block.ModBlocks;
import cn.ixvemex.generated.wasd323232.entity.ModEntities;
import cn.ixvemex.generated.wasd323232.item.ModItems;
import cn.ixvemex.generated.wasd323232.network.ModPackets;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {

    /**
     * Must match the namespace used by the registers and config file names; ModCreativeTabs
     * repeats it as a literal, so changing one means changing both.
     */
    public static final String MOD_ID = "villager_vehicle";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public GeneratedMod(IEventBus bus, ModContainer modContainer) {
        // Each register is attached here in the constructor so its entries exist when the registry
        // events fire on this bus.
        ModBlocks.BLOCKS.register(bus);
        ModItems.ITEMS.register(bus);
        ModEntities.ENTITY_TYPES.register(bus);
        ModBlockEntities.BLOCK_ENTITIES.register(bus);
        ModCreativeTabs.TABS.register(bus);
        // Creative-tab filling and packet registration are mod-bus events, so they go on the
        // injected bus and not on NeoForge.EVENT_BUS.
        bus.addListener(ModEventHandlers::creative);
        bus.addListener(ModPackets::register);
        NeoForge.EVENT_BUS.addListener(ModEventHandlers::captureVillager);
        NeoForge.EVENT_BUS.addListener(ModEventHandlers::villageLoot);
        // Order matters here because listeners added with this overload skip events that are
        // already canceled. A gun-fire handler that cancels a click therefore keeps the
        // seat-switch and wand handlers registered after it from seeing that click.
        NeoForge.EVENT_BUS.addListener(ModEventHandlers::fireSeatedGunItem);
        NeoForge.EVENT_BUS.addListener(ModEventHandlers::fireSeatedGunBlock);
        NeoForge.EVENT_BUS.addListener(ModEventHandlers::fireSeatedGunEmpty);
        NeoForge.EVENT_BUS.addListener(ModEventHandlers::fireVehicleGunItem);
        NeoForge.EVENT_BUS.addListener(ModEventHandlers::fireVehicleGunBlock);
        NeoForge.EVENT_BUS.addListener(ModEventHandlers::fireVehicleGunEmpty);
        NeoForge.EVENT_BUS.addListener(ModEventHandlers::fireSeatedGunEntity);
        NeoForge.EVENT_BUS.addListener(ModEventHandlers::fireSeatedGunEntitySpecific);
        NeoForge.EVENT_BUS.addListener(ModEventHandlers::fireVehicleGunEntity);
        NeoForge.EVENT_BUS.addListener(ModEventHandlers::fireVehicleGunEntitySpecific);
        NeoForge.EVENT_BUS.addListener(ModEventHandlers::switchVehicleSeatItem);
        NeoForge.EVENT_BUS.addListener(ModEventHandlers::switchVehicleSeatBlock);
        NeoForge.EVENT_BUS.addListener(ModEventHandlers::switchVehicleSeatEntity);
        NeoForge.EVENT_BUS.addListener(ModEventHandlers::switchVehicleSeatEntitySpecific);
        NeoForge.EVENT_BUS.addListener(ModEventHandlers::switchVehicleSeatEmpty);
        // Only the listeners added here fire; ModEventHandlers' methods do not run by themselves.
        NeoForge.EVENT_BUS.addListener(ModEventHandlers::ensureSoundFolderOnServerStart);
        NeoForge.EVENT_BUS.addListener(ModEventHandlers::seedSoundFolderOnServerJoin);
        NeoForge.EVENT_BUS.addListener(ModEventHandlers::markVehiclePassenger);
        NeoForge.EVENT_BUS.addListener(ModEventHandlers::markVehiclePassengerSpecific);
        // 对方块右键时按射线命中点标记乘员。
        NeoForge.EVENT_BUS.addListener(ModEventHandlers::markVehiclePassengerByRay);
        // 对空气右键时按射线标记乘员。
        NeoForge.EVENT_BUS.addListener(ModEventHandlers::markVehiclePassengerInAir);
        // A SERVER config is kept per world save, while a CLIENT config stays on the local
        // machine.
        modContainer.registerConfig(ModConfig.Type.SERVER, VillagerVehicleConfig.SPEC, "villager_vehicle-server.toml");
        modContainer.registerConfig(ModConfig.Type.CLIENT, VillagerVehicleClientConfig.SPEC, "villager_vehicle-client.toml");
    }
}
