/*
 * Delivers a stored weapon pose to clients, which look the entity up by id, store the pose in
 * WeaponPoseHolder and mark the edit confirmed through WeaponPoseLive.
 */
package cn.ixvemex.generated.mod68c4e07a.network;

import cn.ixvemex.generated.mod68c4e07a.client.WeaponPoseLive;
import cn.ixvemex.generated.mod68c4e07a.pose.WeaponPoseData;
import cn.ixvemex.generated.mod68c4e07a.pose.WeaponPoseHolder;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;

/**
 * 服务端 → 客户端：同步武器姿态数据。
 *
 * <p>触发源：{@link WeaponPoseSavePacket} 处理完毕后广播给追踪该 entity 的客户端。
 *
 * <p>客户端处理（{@link #handle}）：写 {@link WeaponPoseHolder} + 通知本地 {@code WeaponPoseLive}
 * 服务端已确认。
 */
public record WeaponPoseSyncPacket(int entityId, WeaponPoseData pose) {

    /**
     * Uses the same layout as WeaponPoseSavePacket: entityId first, then the pose, read back in
     * that order.
     */
    public static void encode(WeaponPoseSyncPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entityId);
        msg.pose.writeBuf(buf);
    }

    public static WeaponPoseSyncPacket decode(FriendlyByteBuf buf) {
        return new WeaponPoseSyncPacket(buf.m_130242_(), WeaponPoseData.readBuf(buf));
    }

    @OnlyIn(Dist.CLIENT)
    public static void handle(WeaponPoseSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // When that client field is null the packet is dropped; an id that finds no entity is
            // dropped the same way, so nothing is stored or confirmed.
            if (Minecraft.m_91087_().f_91073_ == null) return;
            Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(msg.entityId);
            if (entity == null) return;
            WeaponPoseHolder.store(entity.m_20148_(), msg.pose);
            // 让本地 LIVE 知道服务端已确认
            WeaponPoseLive.confirm(msg.entityId);
        });
        ctx.get().setPacketHandled(true);
    }
}
