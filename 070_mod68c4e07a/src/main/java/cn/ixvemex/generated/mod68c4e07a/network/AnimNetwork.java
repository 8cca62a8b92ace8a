/*
 * Creates the mod's SimpleChannel and registers its three packet types with fixed discriminators
 * and allowed directions.
 */
package cn.ixvemex.generated.mod68c4e07a.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * 动画 + 姿态同步网络面板。
 *
 * <p>频道 {@code mod_68c4e07a:main}，协议 1.0。
 * <p>注册：
 * <ul>
 *   <li>discriminator 0：{@link AttackAnimPacket}（S→C 攻击动画触发）；</li>
 *   <li>discriminator 1：{@link WeaponPoseSavePacket}（C→S 保存姿态）；</li>
 *   <li>discriminator 2：{@link WeaponPoseSyncPacket}（S→C 同步姿态）。</li>
 * </ul>
 */
public final class AnimNetwork {

    private static final String PROTOCOL_VERSION = "1.0";

    /**
     * Client and server each accept only the exact string 1.0, so a peer with any other protocol
     * version is rejected on this channel.
     */
    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("mod_68c4e07a", "main"),
        () -> PROTOCOL_VERSION,
        PROTOCOL_VERSION::equals,
        PROTOCOL_VERSION::equals
    );

    private AnimNetwork() { }

    /** 注册全部包；顺序决定 discriminator，禁顺序变更。 */
    public static void init() {
        // id++ gives 0 and 1 to the first two packets, and the last call passes id unchanged as 2;
        // inserting a registration in between shifts every later discriminator.
        int id = 0;
        // The Optional direction limits where each packet is accepted; this one is accepted only
        // from server to client.
        INSTANCE.registerMessage(id++, AttackAnimPacket.class,
            AttackAnimPacket::encode, AttackAnimPacket::decode, AttackAnimPacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        INSTANCE.registerMessage(id++, WeaponPoseSavePacket.class,
            WeaponPoseSavePacket::encode, WeaponPoseSavePacket::decode, WeaponPoseSavePacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_SERVER));
        INSTANCE.registerMessage(id, WeaponPoseSyncPacket.class,
            WeaponPoseSyncPacket::encode, WeaponPoseSyncPacket::decode, WeaponPoseSyncPacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }
}
