/*
 * Connects the shop's network packets to client state and screens. The constructor fills
 * ShopNetwork's receiver fields and registers tick, login, logout and reload listeners. An Open
 * packet builds or reuses the cached catalog, opens a ShopScreen sharing it and the MarketCache,
 * and answers the server with an Action. Catalog packets then fill the catalog only for the
 * session still downloading. clearCache drops catalog, session and market together.
 */
package cn.ixvemex.generated.betteremcshop.client;

import cn.ixvemex.generated.betteremcshop.ShopNetwork;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

@Mod(value = "better_emc_shop", dist = Dist.CLIENT)
public final class ShopClient {
    private static ShopCatalog catalog;
    private static MarketCache market = new MarketCache();
    /**
     * Session whose catalog packets are accepted; while null, every catalog packet is ignored.
     */
    private static UUID downloadingSession;
    /**
     * Counts resource reloads; each reload bumps it, and open hands it to the catalog it builds or
     * refreshes.
     */
    private static int resources;

    public ShopClient(IEventBus bus) {
        ShopNetwork.openReceiver = ShopClient::open;
        ShopNetwork.marketReceiver = packet -> {
            // Market data is applied when no catalog is cached; otherwise only if its revision
            // matches the cached catalog's.
            if (catalog == null || catalog.data.revision() == packet.revision())
                market.accept(packet.revision(), packet.round(), packet.remainingMillis(), packet.adjustments(), packet.discountRemaining(), System.nanoTime());
        };
        ShopNetwork.catalogReceiver = packet -> {
            if (catalog == null || !packet.session().equals(downloadingSession)) return;
            catalog.receive(packet);
            // Once the catalog reports it is fully downloaded, the session is cleared, so later
            // packets for it are dropped.
            if (catalog.data.downloaded()) downloadingSession = null;
        };
        ShopNetwork.invalidateReceiver = packet -> {
            if (catalog != null && catalog.data.revision() != packet.revision()) clearCache();
        };
        ShopNetwork.replyReceiver = packet -> {
            Minecraft mc = Minecraft.getInstance();
            // A price change drops the cache even when the reply also goes to the open screen.
            if (packet.message().equals("prices_changed")) clearCache();
            // Replies go to the screen only if it belongs to the same session; otherwise a
            // non-empty message becomes a translated chat line with count and spent as arguments.
            if (mc.screen instanceof ShopScreen screen && screen.session().equals(packet.session())) screen.receive(packet);
            else if (!packet.message().isEmpty() && mc.player != null) mc.player.displayClientMessage(Component.translatable("shop.better_emc_shop." + packet.message(), packet.count(), packet.spent()), false);
        };
        NeoForge.EVENT_BUS.addListener(ShopClient::loggedIn);
        NeoForge.EVENT_BUS.addListener(ShopClient::loggedOut);
        NeoForge.EVENT_BUS.addListener(ShopClient::tick);
        bus.addListener(ShopClient::reloadListeners);
    }

    private static void open(ShopNetwork.Open packet) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getConnection() == null || mc.player == null) return;
        // A cached catalog is kept only if it is compatible with the packet's revision and total,
        // and is then refreshed with the reload count; otherwise a new one replaces it.
        boolean compatible = catalog != null && catalog.data.compatible(packet.revision(), packet.total());
        if (compatible) catalog = catalog.withCurrentLanguage(resources);
        else catalog = new ShopCatalog(packet.revision(), packet.total(), resources);
        boolean reuse = catalog.data.reusable(packet.revision(), packet.total());
        // A reusable catalog starts no download.
        downloadingSession = reuse ? null : packet.session();
        mc.setScreen(new ShopScreen(packet.session(), catalog, market, packet.balance()));
        // The request carries the market round the client holds and, unless the catalog is reused,
        // how many products it already has.
        PacketDistributor.sendToServer(new ShopNetwork.Action(packet.session(), packet.revision(), market.round(), reuse ? 0 : catalog.products.size(), reuse ? 4 : 3, List.of()));
    }

    private static void tick(ClientTickEvent.Post event) {
        if (catalog != null && Minecraft.getInstance().getConnection() != null) catalog.tick();
    }

    private static void clearCache() {
        catalog = null;
        downloadingSession = null;
        market = new MarketCache();
    }

    private static void loggedIn(ClientPlayerNetworkEvent.LoggingIn event) {
        clearCache();
    }

    private static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        clearCache();
    }

    private static void reloadListeners(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener((ResourceManagerReloadListener) resourceManager -> resources++);
    }
}
