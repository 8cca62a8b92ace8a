/*
 * Holds the shard count and slot limit for the HUD in static fields; set replaces both, and slots
 * reads 1 until the first set.
 */
package cn.ixvemex.generated.machinerylegend.client;

/**
 * 客户端侧的碎片数量与上限缓存，供 HUD 读取。
 */
public final class ClientShards {
    private static int count;
    private static int slots = 1;

    private ClientShards() {}

    public static int getCount() {
        return count;
    }

    public static int getSlots() {
        return slots;
    }

    /** 写入（或更新）碎片数量与上限。 */
    public static void set(int count, int slots) {
        ClientShards.count = count;
        ClientShards.slots = slots;
    }
}
