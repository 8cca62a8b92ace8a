/*
 * Caches the last delay value pushed by the server along with snapshots of the main-hand and
 * off-hand stacks taken at that moment. value returns that delay only while both hands still match
 * their snapshots, and clear resets everything.
 */
package cn.ixvemex.generated.mod28dd4a60.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * 客户端侧副手攻击冷却同步。
 *
 * <p>收到服务器推送的 delay 值时，同时记录那一刻主手 / 副手装备的快照。
 * 查询时比对当前装备：
 * <ul>
 *   <li>装备没变 → 返回服务器推的 delay 值</li>
 *   <li>装备变了或没有有效值 → 返回 -1</li>
 * </ul>
 */
public final class OffhandDelaySyncClient {

    /**
     * -1 marks "no usable value"; value treats anything at or below zero, including a pushed 0,
     * the same way.
     */
    private static float serverDelay = -1F;
    private static ItemStack mainAtReceive = ItemStack.f_41583_;
    private static ItemStack offAtReceive  = ItemStack.f_41583_;

    private OffhandDelaySyncClient() {}

    public static void apply(float delayTicks) {
        serverDelay = delayTicks;
        // Without a local player, both snapshots fall back to the same default clear uses.
        var p = Minecraft.m_91087_().f_91074_;
        mainAtReceive = p == null ? ItemStack.f_41583_ : p.m_21205_().m_41777_();
        offAtReceive  = p == null ? ItemStack.f_41583_ : p.m_21206_().m_41777_();
    }

    /**
     * 返回服务器同步的 delay 值；没有有效值或装备任一槽变了时返回 -1。
     */
    public static float value(LocalPlayer player) {
        if (serverDelay <= 0F) return -1F;
        if (!ItemStack.m_41728_(mainAtReceive, player.m_21205_()))  return -1F;
        if (!ItemStack.m_41728_(offAtReceive,  player.m_21206_()))   return -1F;
        return serverDelay;
    }

    /**
     * 清掉缓存的 delay 值和装备快照。
     */
    public static void clear() {
        serverDelay = -1F;
        mainAtReceive = ItemStack.f_41583_;
        offAtReceive = ItemStack.f_41583_;
    }
}
