/*
 * Carries one label edit from the editing panel to the server and applies it there. handle runs on
 * the main thread and refuses senders without edit rights and malformed ids. It then clears or
 * sets the custom label in DimLabelStore and reports the result to the sender in chat. Finally it
 * pushes a fresh snapshot to every online player.
 */
package cn.ixvemex.generated.dimlabelpanel.network;

import cn.ixvemex.generated.dimlabelpanel.DimLabelStore;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S：编辑面板改某个维度的标注。{@code clear=true} 表示清掉管理员标注
 * （内置标注会因此「露出」）。
 */
public final class UpdateLabelPacket {
    private final String id;
    private final String label;
    private final boolean clear;

    public UpdateLabelPacket(String id, String label, boolean clear) {
        this.id = id;
        this.label = label;
        this.clear = clear;
    }

    public static void encode(UpdateLabelPacket packet, FriendlyByteBuf buf) {
        // Null fields go out as empty strings, so decode never yields a null id or label.
        buf.m_130072_(packet.id == null ? "" : packet.id, 256);
        buf.m_130072_(packet.label == null ? "" : packet.label, 128);
        buf.writeBoolean(packet.clear);
    }

    public static UpdateLabelPacket decode(FriendlyByteBuf buf) {
        return new UpdateLabelPacket(buf.m_130136_(256), buf.m_130136_(128), buf.readBoolean());
    }

    public static void handle(UpdateLabelPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Store changes and chat replies run on the server main thread, not the network thread.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Without a sender there is no player to check or reply to, so nothing happens.
            if (player == null) {
                return;
            }
            if (!DimLabelNetwork.canEdit(player)) {
                player.m_213846_(Component.m_237113_("改标注需要创造模式管理员权限（OP 2 级）")
                        .m_130940_(ChatFormatting.RED));
                return;
            }
            // The id is trimmed and lowercased before validation, so " Minecraft:Overworld " is
            // checked and stored as minecraft:overworld.
            String id = packet.id == null ? "" : packet.id.trim().toLowerCase(Locale.ROOT);
            // 拒绝非法的维度 ID。
            if (ResourceLocation.m_135820_(id) == null) {
                player.m_213846_(Component.m_237113_("维度 ID 不合法：" + id).m_130940_(ChatFormatting.RED));
                return;
            }
            if (packet.clear) {
                DimLabelStore.clearCustom(id);
                player.m_213846_(Component.m_237113_("已还原 ").m_130940_(ChatFormatting.YELLOW)
                        .m_7220_(Component.m_237113_(id).m_130940_(ChatFormatting.WHITE))
                        .m_7220_(Component.m_237113_("（没有内置标注就留空）").m_130940_(ChatFormatting.GRAY)));
            } else {
                // The label is read back through labelOf after setting, so the reply shows what
                // the store now resolves; if that is empty, the id is reported as cleared.
                DimLabelStore.setCustom(id, packet.label);
                String shown = DimLabelStore.labelOf(id);
                if (shown.isEmpty()) {
                    player.m_213846_(Component.m_237113_("已清空 ").m_130940_(ChatFormatting.YELLOW)
                            .m_7220_(Component.m_237113_(id).m_130940_(ChatFormatting.WHITE)));
                } else {
                    player.m_213846_(Component.m_237113_("已把 ").m_130940_(ChatFormatting.GREEN)
                            .m_7220_(Component.m_237113_(id).m_130940_(ChatFormatting.WHITE))
                            .m_7220_(Component.m_237113_(" 标成 ")).m_130940_(ChatFormatting.GREEN)
                            .m_7220_(Component.m_237113_(shown).m_130940_(ChatFormatting.AQUA)));
                }
            }
            // 改完给所有在线玩家推一份新快照。
            DimLabelNetwork.syncToAll(player.f_8924_);
        });
        // The packet is marked handled right away; the queued work runs afterwards.
        context.setPacketHandled(true);
    }
}
