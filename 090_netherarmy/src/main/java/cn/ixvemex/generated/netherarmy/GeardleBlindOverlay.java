/*
 * Tracks whether the client's blinding overlay is visible and plays the SHADOW_CAST UI sound once
 * on each change from hidden to visible, by comparing with the result stored on the previous tick.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;

/**
 * 客户端的致盲遮罩状态。
 *
 * <p>在末日状态下、有天空光照的维度里且为夜晚时显示；
 * 遮罩刚出现时播放一次音效。
 */
public final class GeardleBlindOverlay {

    private static boolean shown;

    private GeardleBlindOverlay() {}

    public static boolean isShown(final Minecraft minecraft) {
        return GeardleHandler.CLIENT_APOCALYPSE
            && minecraft.level != null
            && minecraft.level.dimensionType().hasSkyLight()
            && GeardleHandler.isNight(minecraft.level);
    }

    /**
     * 每个客户端 tick 调用；遮罩从隐藏变为显示时播放音效。
     */
    public static void tick() {
        final Minecraft minecraft = Minecraft.getInstance();
        final boolean now = isShown(minecraft);
        // Edge detection: false then true plays the sound, true then true stays silent. shown is
        // updated even when there is no player, so a transition made without a player makes no
        // sound.
        if (now && !shown && minecraft.player != null) {
            minecraft.getSoundManager().play(
                SimpleSoundInstance.forUI(GeneratedMod.SHADOW_CAST.get(), 1.0F));
        }
        shown = now;
    }
}
