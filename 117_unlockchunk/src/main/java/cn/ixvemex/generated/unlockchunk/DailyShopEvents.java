/*
 * Checks every 20 server ticks whether the daily shelf needs redrawing. When refreshIfNeeded
 * reports a redraw, it updates each player's open shop menu and then sends every online player a
 * chat notice. The check runs after each tick.
 */
package cn.ixvemex.generated.unlockchunk;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * 每日商店游戏日刷新 + 货架广播。
 *
 * <p>每 20 tick（约 1 秒）检测一次，{@link DailyShop#refreshIfNeeded} 重roll 时返回 true。
 * 重roll 后给所有在线玩家广播提示，并把已开着的商店菜单展示槽就地刷新（玩家不用重开界面）。
 */
@EventBusSubscriber(modid = GeneratedMod.MOD_ID)
public final class DailyShopEvents {
    private DailyShopEvents() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Ticks 20, 40, 60 and so on go on; all other ticks return at once.
        if (server.getTickCount() % 20 != 0) {
            return;
        }
        if (!DailyShop.refreshIfNeeded(server)) {
            return;
        }
        // 重roll 后：就地刷新所有开着商店的玩家展示槽 + 聊天栏广播。
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.containerMenu instanceof DailyShopMenu menu) {
                // The refresh has already run, so the ledger holds the new day for syncFromShop to
                // compare with the menu's stored day.
                menu.syncFromShop(server);
            }
        }
        Component message = Component.translatable("msg.unlockchunk.shop.refreshed")
                .withStyle(ChatFormatting.GOLD);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.displayClientMessage(message, false);
        }
    }
}
