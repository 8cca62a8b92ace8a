/*
 * Carries one player action from the client to the server as three integers (an action type, an
 * entry index and a slot) and passes them unchanged to ContainerService.handleAction on the
 * server. The buffer constructor has to read the fields in the same order encode writes them.
 * handle acts only when the packet has a sending player, and marks the packet handled either way.
 */
package cn.ixvemex.generated.maidbettergap.network;

import cn.ixvemex.generated.maidbettergap.GeneratedMod;
import cn.ixvemex.generated.maidbettergap.gap.ContainerService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C→S：终端内玩家动作。
 *
 * 客户端只发送“意图”（类型+条目索引+槽位），由服务端的 ContainerService 处理。
 */
public class GapActionPacket {
    public final int type;
    public final int entryIndex;
    public final int slot;

    public GapActionPacket(int type, int entryIndex, int slot) {
        this.type = type;
        this.entryIndex = entryIndex;
        this.slot = slot;
    }

    /**
     * Reads type, entryIndex and slot in exactly the order encode writes them. Swapping the order
     * on either side would scramble the values on arrival.
     */
    public GapActionPacket(FriendlyByteBuf buf) {
        this.type = buf.m_130242_();
        this.entryIndex = buf.m_130242_();
        this.slot = buf.m_130242_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(type);
        buf.m_130130_(entryIndex);
        buf.m_130130_(slot);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        // With no sending player there is nothing to act on, so the action is skipped.
        if (player != null) {
            // 依赖的外部类链接失败时只记录日志，不让异常中断网络处理
            try {
                ContainerService.handleAction(player, type, entryIndex, slot);
            } catch (LinkageError err) {
                GeneratedMod.LOGGER.error(
                        "[maid_better_gap] \u52a8\u4f5c\u5904\u7406\u65f6\u7c7b\u94fe\u63a5\u5931\u8d25\uff08\u8f66\u4e07\u5973\u4ec6\u7248\u672c\u4e0d\u5339\u914d\uff1f\uff09", err);
            }
        }
        // This sits outside the player check and after the catch, so the packet counts as handled
        // whether the action ran, was skipped or hit a LinkageError.
        ctx.setPacketHandled(true);
    }
}
