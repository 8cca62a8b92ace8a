/*
 * Carries a weapon pose edit for one entity from client to server. The handler checks it, stores
 * it in WeaponPoseHolder and rebroadcasts it as a WeaponPoseSyncPacket.
 */
package cn.ixvemex.generated.mod68c4e07a.network;

import cn.ixvemex.generated.mod68c4e07a.GolemCompatHooks;
import cn.ixvemex.generated.mod68c4e07a.pose.WeaponPoseData;
import cn.ixvemex.generated.mod68c4e07a.pose.WeaponPoseHolder;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * 客户端 → 服务端：请求保存/更新武器姿态。
 *
 * <p>服务端校验：
 * <ol>
 *   <li>找到 entity（按 entityId 在发送者所在世界查找）；</li>
 *   <li>校验 entity 是目标魔像（{@code isTargetGolem}，防拿这条包滥用）；</li>
 *   <li>校验操作者距离 entity ≤ 64 格（防远距离恶意覆写）；</li>
 *   <li>写 store → 广播 S→C sync 给追踪该 entity 的客户端。</li>
 * </ol>
 *
 * <p>放行旁路：无效 entity → 静默丢包。
 * <p>存储以服务端查到的 entity UUID 为键。
 */
public record WeaponPoseSavePacket(int entityId, WeaponPoseData pose) {

    /**
     * entityId is written before the pose, and decode reads them back in the same order with the
     * matching buffer methods.
     */
    public static void encode(WeaponPoseSavePacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entityId);
        msg.pose.writeBuf(buf);
    }

    public static WeaponPoseSavePacket decode(FriendlyByteBuf buf) {
        return new WeaponPoseSavePacket(buf.m_130242_(), WeaponPoseData.readBuf(buf));
    }

    public static void handle(WeaponPoseSavePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The checks and storage run on the game thread through enqueueWork, while
        // setPacketHandled below marks the packet handled at once.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();      // PLAY_TO_SERVER 时必非 null
            if (sender == null) return;
            var level = sender.m_9236_();
            Entity entity = level.m_6815_(msg.entityId);
            if (entity == null) return;
            if (!GolemCompatHooks.isTargetGolem(entity)) return;
            // 4096 is 64 times 64, the square of the 64-block limit; any larger value drops the
            // packet silently with nothing stored.
            if (sender.m_20280_(entity) > 4096.0D) return;   // 64 格

            // 1) store
            WeaponPoseHolder.store(entity.m_20148_(), msg.pose);
            // 2) 广播给追踪该实体的客户端
            WeaponPoseSyncPacket sync = new WeaponPoseSyncPacket(msg.entityId, msg.pose);
            // The sync carries the client's entityId and pose unchanged, so each receiver resolves
            // the same id on its own side.
            AnimNetwork.INSTANCE.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity),
                sync);
        });
        context.setPacketHandled(true);
    }
}
