/*
 * Stores the last charge count passed to set; nothing here clamps or checks it.
 */
package cn.ixvemex.generated.swarmdrones.client;

/** 客户端除颤器充能次数缓存。 */
public final class ClientDefib {
    private static int charges;

    private ClientDefib() {}

    public static void set(int c) { charges = c; }

    public static int charges() { return charges; }
}
