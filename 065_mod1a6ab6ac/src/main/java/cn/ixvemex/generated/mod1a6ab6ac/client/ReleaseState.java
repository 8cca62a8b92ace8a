package cn.ixvemex.generated.mod1a6ab6ac.client;

/** 客户端本地镜像：释放状态是否开启。*/
public final class ReleaseState {

    /**
     * Cleared on logout, so a new session starts with release shown as off until the server sends
     * its value.
     */
    private static boolean on;

    private ReleaseState() {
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
