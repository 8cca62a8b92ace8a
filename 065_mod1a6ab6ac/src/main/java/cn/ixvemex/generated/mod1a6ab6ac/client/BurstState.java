/*
 * Client-side burst toggle flag: ModClientEvents compares it after sending a toggle, StyleHud
 * draws it, logout resets it to false.
 */
package cn.ixvemex.generated.mod1a6ab6ac.client;

/** 客户端本地镜像：爆发状态是否开启。 */
public final class BurstState {

    private static boolean on;

    private BurstState() {
    }

    public static boolean isOn() {
        return on;
    }

    public static void set(boolean value) {
        on = value;
    }

    public static void clear() {
        on = false;
    }
}
