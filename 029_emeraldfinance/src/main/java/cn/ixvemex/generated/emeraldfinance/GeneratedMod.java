/*
 * Wires the mod together at load time. The constructor registers the deferred attachment, item and
 * creative-tab registers and the packet setup on the mod bus, adds client key handling only on a
 * client distribution, and hooks two game-bus listeners. The server-tick listener advances the
 * overworld MarketData once per TICK_PERIOD ticks, then pushes a per-player snapshot to everyone
 * online. The login listener pushes one snapshot straight away, so a new player does not wait for
 * the next price step.
 */
package cn.ixvemex.generated.emeraldfinance;

import cn.ixvemex.generated.emeraldfinance.client.ClientEvents;
import cn.ixvemex.generated.emeraldfinance.market.MarketData;
import cn.ixvemex.generated.emeraldfinance.market.ModAttachments;
import cn.ixvemex.generated.emeraldfinance.market.ModCreativeTabs;
import cn.ixvemex.generated.emeraldfinance.market.ModItems;
import cn.ixvemex.generated.emeraldfinance.market.StockDefs;
import cn.ixvemex.generated.emeraldfinance.net.MarketSnapshotPayload;
import cn.ixvemex.generated.emeraldfinance.net.ModPackets;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** 入口：注册数据附件/物品/创造栏/包/客户端事件，并起一个每秒跳一次大盘的服务器滴答。 */
@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
    public static final String MOD_ID = "emerald_finance";

    public GeneratedMod(IEventBus modBus) {
        ModAttachments.ATTACHMENTS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModCreativeTabs.TABS.register(modBus);
        modBus.addListener(ModPackets::register);

        // The dist check keeps ClientEvents, which touches client-only key and screen classes,
        // from being run on a dedicated server.
        if (FMLEnvironment.dist.isClient()) {
            ClientEvents.register(modBus);
        }

        NeoForge.EVENT_BUS.addListener(GeneratedMod::onServerTick);
        NeoForge.EVENT_BUS.addListener(GeneratedMod::onPlayerLogin);
    }

    /** 服务器每 20 tick 跳一次大盘，并把快照广播给所有在线玩家。 */
    private static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // With TICK_PERIOD at 20 this passes on ticks 0, 20, 40 and so on, so step() runs about
        // once per second at the normal tick rate.
        if (server.getTickCount() % StockDefs.TICK_PERIOD != 0) return;
        ServerLevel level = server.overworld();
        if (level == null) return; // 数据随主世界存档
        MarketData market = MarketData.get(level);
        market.step();
        // Snapshots are built after step(), so each player receives the prices from this step
        // rather than the previous one.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PacketDistributor.sendToPlayer(player, MarketSnapshotPayload.of(market, player));
        }
    }

    /** 上线即推一份：免得等到下一次跳价。 */
    private static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            MarketData market = MarketData.get(player.serverLevel());
            PacketDistributor.sendToPlayer(player, MarketSnapshotPayload.of(market, player));
        }
    }
}
