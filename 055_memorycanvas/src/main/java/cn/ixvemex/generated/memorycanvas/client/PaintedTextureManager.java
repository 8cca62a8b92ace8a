/*
 * Turns 16×16 hand-drawn pixels into a dynamic texture registered under an id derived from the
 * key. For each key it remembers that id and the Arrays.hashCode of the last content that
 * registered successfully. MemoryCanvasClient calls it for changed pixels and clears it on
 * disconnect.
 */
package cn.ixvemex.generated.memorycanvas.client;

import cn.ixvemex.generated.memorycanvas.PaletteTextures;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1044;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * 把手绘像素注册为动态纹理({@link class_1043}),供渲染采样。
 * 纹理 id 由 key 决定;用内容哈希去重,同内容不重复上传。
 */
public final class PaintedTextureManager {

    /** key → 已注册纹理的 id。 */
    private static final Map<String, class_2960> REGISTERED = new HashMap<>();
    /** key → 上次注册内容的哈希,用于"同内容免重传"去重。 */
    private static final Map<String, Integer> CONTENT_HASH = new HashMap<>();

    private PaintedTextureManager() {}

    /**
     * 注册并返回该图的纹理 id;同内容已注册则直接复用,不重传。像素为 0xAARRGGBB,16×16。
     * <p>像素先编码为 PNG,再读成图像上传。
     */
    public static class_2960 getOrRegister(String key, int[] argbPixels) {
        if (key == null) return null;
        // Dedupe rests on hash equality alone, so content with the same Arrays.hashCode as the
        // stored one counts as unchanged.
        int hash = java.util.Arrays.hashCode(argbPixels);

        class_2960 current = REGISTERED.get(key);
        Integer oldHash = CONTENT_HASH.get(key);
        if (current != null && oldHash != null && oldHash == hash) {
            return current;                       // 内容未变,免重传
        }

        try {
            byte[] png = PaletteTextures.pixelsPng(16, 16, argbPixels);
            class_1011 image = class_1011.method_4309(new java.io.ByteArrayInputStream(png));
            class_1044 texture = new class_1043(() -> "memory_canvas", image);

            // The id comes from the hex of key.hashCode(), so the same key maps to the same id
            // each time.
            class_2960 id = class_2960.method_60655(
                "memory_canvas", "textures/dyn/" + Integer.toHexString(key.hashCode()));
            class_310.method_1551().method_1531().method_4616(id, texture);

            // Both maps change only after a successful registration. After a failure the stored
            // hash is unchanged, so the next call tries again; the fallback returns null if the
            // key was never registered.
            REGISTERED.put(key, id);
            CONTENT_HASH.put(key, hash);
            return id;
        } catch (java.io.IOException | RuntimeException e) {
            // 注册失败时退回已注册的旧(可能过时)纹理。
            return REGISTERED.get(key);
        }
    }

    /** 查询已注册纹理 id;若未注册返 null。 */
    public static class_2960 get(String key) {
        return REGISTERED.get(key);
    }

    /**
     * 已注册纹理的内容是否就是这份像素(同一 {@code key}、同一 {@code argbPixels} 内容)。
     */
    public static boolean isCurrent(String key, int[] argbPixels) {
        if (key == null || argbPixels == null) return false;
        Integer oldHash = CONTENT_HASH.get(key);
        // This applies the same hash rule as getOrRegister, without registering anything.
        return REGISTERED.get(key) != null && oldHash != null && oldHash == java.util.Arrays.hashCode(argbPixels);
    }

    /** 清空全部记录。 */
    public static void clear() {
        REGISTERED.clear();
        CONTENT_HASH.clear();
    }
}
