/*
 * Client-to-server message carrying a zero-based backpack index. handle queues the work, checks
 * the mod, sender and index range, and then calls BackpackOpenOrder.openNth.
 */
package cn.ixvemex.generated.sophisticatedplus.compat;

import cn.ixvemex.generated.sophisticatedplus.GeneratedMod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.network.NetworkEvent;

public record OpenNthBackpackMessage(int backpackIndex) {
    /**
     * encode and decode must stay paired: decode reads back exactly the one value encode writes.
     */
    public static void encode(OpenNthBackpackMessage message, FriendlyByteBuf buf) {
        buf.m_130130_(message.backpackIndex());
    }

    public static OpenNthBackpackMessage decode(FriendlyByteBuf buf) {
        return new OpenNthBackpackMessage(buf.m_130242_());
    }

    public static void handle(OpenNthBackpackMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The queued work runs on the server's main thread, where inventory access and opening
        // menus happen.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // who is computed before the null check so the log line also works for a missing
            // sender.
            String who = player == null ? "<null>" : player.m_36316_().getName();
            GeneratedMod.LOGGER.info("[N键] 服务端收到 OpenNthBackpackMessage(index={}) 来自 {}", message.backpackIndex(), who);
            // Returns before calling into BackpackOpenOrder, whose code depends on
            // sophisticatedbackpacks classes.
            if (!ModList.get().isLoaded("sophisticatedbackpacks")) {
                GeneratedMod.LOGGER.info("[N键] 服务端未安装 sophisticatedbackpacks，忽略本次打开请求");
                return;
            }
            // Only indices 0 through 8 are accepted. Any other value from the client is dropped.
            if (player == null || message.backpackIndex() < 0 || message.backpackIndex() > 8) {
                GeneratedMod.LOGGER.info("[N键] 请求非法（sender={} index={}），忽略", who, message.backpackIndex());
                return;
            }
            BackpackOpenOrder.openNth(player, message.backpackIndex());
        });
        // Marked handled right away, before the queued work has run.
        context.setPacketHandled(true);
    }
}
