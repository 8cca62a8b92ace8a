package cn.ixvemex.generated.mod68c4e07a.network;

import cn.ixvemex.generated.mod68c4e07a.client.ClientAnimLogic;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * 服务端 → 客户端：触发攻击动画。
 *
 * @param entityId 攻击者 entity id（让客户端能反查）
 * @param animation 动画名
 * @param upswing 抬手量
 * @param delayTicks 延迟 tick
 * @param twoHanded 是否双手武器
 * @param attackIntervalTicks 攻击间隔 tick
 *
 * <p>编码字段顺序固定，encode / decode 须保持一致。
 */
public record AttackAnimPacket(
    int entityId,
    String animation,
    float upswing,
    int delayTicks,
    boolean twoHanded,
    int attackIntervalTicks
) {

    /**
     * The write order must match the read order in decode field by field; the two ticks fields are
     * written as var-ints.
     */
    public static void encode(AttackAnimPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.m_130070_(msg.animation);
        buf.writeFloat(msg.upswing);
        buf.m_130130_(msg.delayTicks);
        buf.writeBoolean(msg.twoHanded);
        buf.m_130130_(msg.attackIntervalTicks);
    }

    /**
     * Constructor arguments are evaluated left to right, which is what keeps this read order in
     * step with encode.
     */
    public static AttackAnimPacket decode(FriendlyByteBuf buf) {
        return new AttackAnimPacket(
            buf.readInt(),
            buf.m_130277_(),
            buf.readFloat(),
            buf.m_130242_(),
            buf.readBoolean(),
            buf.m_130242_()
        );
    }

    public static void handle(AttackAnimPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The animation runs on the main thread through enqueueWork, not on the network thread.
        ctx.get().enqueueWork(() -> ClientAnimLogic.play(msg));
        ctx.get().setPacketHandled(true);
    }
}
