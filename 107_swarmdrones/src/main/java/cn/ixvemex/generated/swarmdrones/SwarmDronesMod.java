/*
 * Sets the mod up inside its constructor. The constructor adds a config-loading listener, moves
 * old flat config keys and then registers the common config spec. It also binds the six deferred
 * registers to the mod bus and sets up the network channel. ServerHooks goes onto the Forge bus,
 * and key mappings are set up only on the client. ServerHooks passes end-of-tick, login,
 * player-hurt, player-attack and server-stop events to KillstreakManager, which holds the
 * killstreak state across those calls.
 */
package cn.ixvemex.generated.swarmdrones;

import cn.ixvemex.generated.swarmdrones.client.ModKeyBindings;
import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.content.ModContent;
import cn.ixvemex.generated.swarmdrones.killstreak.KillstreakManager;
import cn.ixvemex.generated.swarmdrones.net.NetworkHandler;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * The mod's start: the config (old flat keys moved into their sections before Forge reads the
 * file), the registries, the network channel, the client's key mappings, and the server hooks that
 * drive deployments, nukes and craters.
 */
@Mod(SwarmDronesMod.MOD_ID)
public final class SwarmDronesMod {
    public static final String MOD_ID = "swarm_drones";

    public SwarmDronesMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // The listener hears every config load for this mod, so onConfigLoading checks which spec
        // was loaded.
        modBus.addListener(SwarmDronesMod::onConfigLoading);
        // The migration reads the file under the name it names, so it runs before the spec loads it.
        SwarmConfig.migrateFlatToSections();
        // This runs only after migrateFlatToSections, so the spec reads the already moved keys.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SwarmConfig.SPEC, "swarm_drones-common.toml");

        // Each DeferredRegister must be bound to the mod bus during construction, or its entries
        // never get registered.
        ModContent.ITEMS.register(modBus);
        ModContent.BLOCKS.register(modBus);
        ModContent.BLOCK_ENTITIES.register(modBus);
        ModContent.ENTITIES.register(modBus);
        ModContent.SOUNDS.register(modBus);
        ModContent.PARTICLES.register(modBus);

        NetworkHandler.register();
        // Registering a Class subscribes only its static @SubscribeEvent methods, which is why
        // every ServerHooks handler is static.
        MinecraftForge.EVENT_BUS.register(ServerHooks.class);

        // The inner lambda runs only on a client dist, so client key-mapping classes are never
        // touched on a dedicated server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            modBus.addListener(ModKeyBindings::registerKeyMappings);
            ModKeyBindings.init();
        });
    }

    private static void onConfigLoading(ModConfigEvent.Loading event) {
        // The nuke audio migration runs only when the loading config uses SwarmConfig.SPEC.
        if (event.getConfig().getSpec() == SwarmConfig.SPEC) {
            SwarmConfig.migrateNukeAudioConfig();
        }
    }

    /** What advances the killstreaks: the server tick, logins, hits taken and given, the server's stop. */
    public static final class ServerHooks {
        private ServerHooks() {
        }

        @SubscribeEvent
        public static void onServerTick(TickEvent.ServerTickEvent event) {
            // Only the END phase is passed on, so KillstreakManager advances once per server tick.
            if (event.phase == TickEvent.Phase.END) {
                KillstreakManager.onServerTickEnd(event.getServer());
            }
        }

        @SubscribeEvent
        public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
            KillstreakManager.onLogin(event.getEntity());
        }

        @SubscribeEvent
        public static void onHurt(LivingHurtEvent event) {
            // Runs only when a server player is hurt by a living source entity. Damage with no
            // living source entity fails the second instanceof and is ignored.
            if (event.getEntity() instanceof ServerPlayer player
                    && event.getSource().getEntity() instanceof LivingEntity attacker) {
                KillstreakManager.onPlayerHurt(player, attacker);
            }
        }

        @SubscribeEvent
        public static void onAttack(AttackEntityEvent event) {
            // Attacks on non-living targets, such as item frames, are ignored.
            if (event.getEntity() instanceof ServerPlayer player && event.getTarget() instanceof LivingEntity target) {
                KillstreakManager.onPlayerAttack(player, target);
            }
        }

        @SubscribeEvent
        public static void onServerStopping(ServerStoppingEvent event) {
            // Drops all killstreak state when the server stops, so nothing from these players
            // remains if another server starts in the same process.
            KillstreakManager.clearAll();
        }
    }
}
