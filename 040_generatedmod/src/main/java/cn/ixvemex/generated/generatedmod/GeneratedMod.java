package cn.ixvemex.generated.generatedmod;

@net.neoforged.fml.common.Mod("hunger_flight")
public final class GeneratedMod {
    public static final String MOD_ID = "hunger_flight";
    /**
     * The config file is registered as COMMON, so the same values apply on both the client and the
     * server.
     */
    public GeneratedMod(net.neoforged.bus.api.IEventBus modBus, net.neoforged.fml.ModContainer modContainer) {
        modContainer.registerConfig(net.neoforged.fml.config.ModConfig.Type.COMMON, HungerFlightConfig.SPEC, "hunger_flight.toml");
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(new HungerFlightEvents());
        // Touch the field so the game rule class loads and registers the rule
        HungerFlightGameRules.FLIGHT_HUNGER.toString();
    }
}
