/*
 * Mod entry point. It registers one item, one client-to-server payload and the server-side
 * listeners, and runs the client setup only on a physical client. Payloads toggle a player in
 * SensoryZoneManager. The server tick keeps that state current, the entity tick skips entities
 * that SensoryZoneManager flags, and incoming damage to a player is cancelled when
 * FallProtection.consumeIfArmed accepts it.
 */
package cn.ixvemex.generated.focusvalue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(FocusValueMod.MOD_ID)
public final class FocusValueMod {
    public static final String MOD_ID = "focus_value";
    /**
     * Version string given to the payload registrar for this mod's channel.
     */
    private static final String NETWORK_VERSION = "1";

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    public static final DeferredItem<Item> GENERATED_ITEM = ITEMS.registerItem("generated_item", Item::new, new Item.Properties());

    public FocusValueMod(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        modEventBus.addListener(FocusValueMod::registerPayloads);
        NeoForge.EVENT_BUS.addListener(FocusValueMod::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(FocusValueMod::onServerTick);
        NeoForge.EVENT_BUS.addListener(FocusValueMod::onEntityTick);
        NeoForge.EVENT_BUS.addListener(FocusValueMod::onPlayerLoggedOut);
        // The client class touches client-only types, so it is loaded only on the client
        // distribution.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            FocusValueClient.init(modEventBus);
        }
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(NETWORK_VERSION);
        registrar.playToServer(SensoryStatePayload.TYPE, SensoryStatePayload.STREAM_CODEC, FocusValueMod::handleSensoryState);
    }

    private static void handleSensoryState(SensoryStatePayload payload, IPayloadContext context) {
        // Defers the state change to the game thread, where the tick listeners also read
        // SensoryZoneManager's plain HashMaps.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                SensoryZoneManager.setActive(player, payload.active());
            }
        });
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        SensoryZoneManager.tick(event.getServer());
    }

    private static void onEntityTick(EntityTickEvent.Pre event) {
        Entity entity = event.getEntity();
        if (SensoryZoneManager.shouldSkip(entity)) {
            // Cancelling the Pre event skips this entity's tick entirely.
            event.setCanceled(true);
        }
    }

    private static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Logging out drops the player from the active set and disarms fall protection.
            SensoryZoneManager.remove(player);
        }
    }

    private static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity() instanceof Player player && FallProtection.consumeIfArmed(player.getUUID(), event.getSource())) {
            event.setCanceled(true);
        }
    }

}
