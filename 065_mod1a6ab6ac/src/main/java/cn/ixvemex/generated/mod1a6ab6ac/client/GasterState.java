/*
 * Client-side copy of five integers the HUD shows: LV, stage, mode, karma and cooldown seconds.
 * set replaces all five and clear zeroes them on logout. StyleHud reads them every frame and hides
 * its Gaster lines while lv is 0.
 */
package cn.ixvemex.generated.mod1a6ab6ac.client;

/** 客户端本地镜像：HUD 读取的 LV、阶段、方式、业力与冷却秒数。*/
public final class GasterState {

    private static volatile int lv;
    private static volatile int stage;
    private static volatile int mode;
    private static volatile int karma;
    private static volatile int cooldownSeconds;

    private GasterState() {
    }

    public static void set(int newLv, int newStage, int newMode, int newKarma, int newCooldownSeconds) {
        lv = newLv;
        stage = newStage;
        mode = newMode;
        karma = newKarma;
        cooldownSeconds = newCooldownSeconds;
    }

    public static void clear() {
        set(0, 0, 0, 0, 0);
    }

    public static int lv() {
        return lv;
    }

    public static int stage() {
        return stage;
    }

    public static int mode() {
        return mode;
    }

    public static int karma() {
        return karma;
    }

    public static int cooldownSeconds() {
        return cooldownSeconds;
    }
}
