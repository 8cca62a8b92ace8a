package cn.ixvemex.pilothelmet;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Main mod class.
 *
 * <p>Registers the {@link ModItems} deferred registries, the {@link ModNetwork}
 * payloads, and the helmet/night-vision tick on the NeoForge bus.
 */
@Mod(PilotHelmet.MOD_ID)
public final class PilotHelmet {

    public static final String MOD_ID = "pilot_helmet";
    public static final String MOD_NAME = "Pilot Helmet 3D (哈撒维驾驶员头盔)";

    public PilotHelmet(IEventBus modBus) {
        // Materials register before items because the helmet's constructor resolves the TACTICAL
        // material.
        ModItems.ARMOR_MATERIALS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModItems.TABS.register(modBus);
        // Payloads register on the mod bus, while the per-tick effects go on the game bus.
        modBus.addListener(ModNetwork::register);
        NeoForge.EVENT_BUS.addListener(HelmetEffects::onPlayerTick);
    }
}
