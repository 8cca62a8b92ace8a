/*
 * Sets up the mod's network channel, registers its three packets, decides which players may edit
 * labels and pushes label snapshots to clients. openPanel and syncToAll both reach syncTo, which
 * sends a SyncLabelsPacket freshly built from the store.
 */
package cn.ixvemex.generated.dimlabelpanel.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * 网络通道的统一入口：注册报文、编辑权限校验、向客户端推送标注快照。
 *
 * <p>{@link #canEdit(ServerPlayer)} 放行两种情况：非专用服务器上的房主，
 * 或权限等级不低于 2 的玩家。
 */
public final class DimLabelNetwork {
    private static final String PROTOCOL = "1";

    /**
     * Client and server must report the same protocol string; any other version fails the equality
     * checks and is refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("dim_label_panel", "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );

    private DimLabelNetwork() {
    }

    public static void register() {
        // Ids are handed out in registration order as 0, 1 and 2, so both sides must register the
        // packets in the same sequence for the ids to match.
        int id = 0;
        CHANNEL.registerMessage(id++, SyncLabelsPacket.class,
                SyncLabelsPacket::encode, SyncLabelsPacket::decode, SyncLabelsPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, OpenPanelPacket.class,
                OpenPanelPacket::encode, OpenPanelPacket::decode, OpenPanelPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id, UpdateLabelPacket.class,
                UpdateLabelPacket::encode, UpdateLabelPacket::decode, UpdateLabelPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    /** 服务端权限校验：改标注需要 OP 2 级，或是非专用服务器的房主。 */
    public static boolean canEdit(ServerPlayer player) {
        // Without a player or a server nothing can be checked, so editing is refused.
        if (player == null) {
            return false;
        }
        MinecraftServer server = player.f_8924_;
        if (server == null) {
            return false;
        }
        // 非专用服务器（单人 / 局域网）的房主可以编辑。
        if (!server.m_6982_() && server.m_7779_(player.m_36316_())) {
            return true;
        }
        // 其余玩家需要权限等级 2。
        return player.m_20310_(2);
    }

    /** 给单个玩家推一份最新的标注快照。 */
    public static void syncTo(ServerPlayer player) {
        if (player != null) {
            // Each call builds a new snapshot from the store at send time.
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), SyncLabelsPacket.fromStore());
        }
    }

    /** 给所有在线玩家推快照。 */
    public static void syncToAll(MinecraftServer server) {
        if (server == null) {
            return;
        }
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            syncTo(player);
        }
    }

    /** 打开编辑页：先推一份快照，再让客户端开界面。 */
    public static void openPanel(ServerPlayer player) {
        if (player == null) {
            return;
        }
        // The snapshot goes out before the open packet on the same channel, so the panel opens
        // with current labels; the open packet also carries whether this player may edit.
        syncTo(player);
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new OpenPanelPacket(canEdit(player)));
    }
}
