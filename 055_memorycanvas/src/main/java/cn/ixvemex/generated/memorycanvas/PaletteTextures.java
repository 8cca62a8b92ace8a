/*
 * Keeps an in-memory map from texture key to PNG bytes, plus a second map holding the last raw
 * ARGB array given to setPainted for each key. setPainted and setWhite write both maps together,
 * while get and asStream read only the PNG map and return null for a key never written. The static
 * helpers encode flat ARGB arrays to PNG through ImageIO, or convert pixels without touching their
 * input.
 */
package cn.ixvemex.generated.memorycanvas;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * 内存中的纹理覆写。
 *
 * <p>按纹理键保存 PNG 字节；有覆写就用画作，没有返回 null。
 */
public final class PaletteTextures {

    /**
     * Written only by setPainted and setWhite, and no entry is ever removed, so once a key is set,
     * get keeps returning bytes for it.
     */
    private static final Map<String, byte[]> OVERRIDES = new ConcurrentHashMap<>();
    /** 最近一次通过 setPainted 设置的原始像素。 */
    private static final Map<String, int[]> PAINTED = new HashMap<>();

    private PaletteTextures() {
    }

    /** 生成全白 w×h PNG（白胚体）。 */
    public static byte[] whitePng(int width, int height) {
        try {
            // TYPE_INT_ARGB starts every pixel at 0, so each one is overwritten with opaque white;
            // BufferedImage rejects a zero or negative width or height.
            BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    img.setRGB(x, y, 0xFFFFFFFF);
                }
            }
            return pngBytes(img);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 由扁平像素（{@code AA RR GG BB} 左上行优先）生成 w×h PNG。
     * 像素数不足时尾部保持全透明；多出的像素忽略。<br>
     * <b>全透明像素强制为规范全透明（0x00000000）</b>，其余像素原样保留（含半透明 alpha）。
     */
    public static byte[] pixelsPng(int width, int height, int[] argb) {
        try {
            BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            // Clamping to width*height drops extra pixels, and a short array leaves the remaining
            // pixels at their initial 0. Index i maps row-major: with width 4, i = 6 gives x = 2,
            // y = 1.
            int n = Math.min(argb.length, width * height);
            for (int i = 0; i < n; i++) {
                img.setRGB(i % width, i / width, canonical(argb[i]));
            }
            return pngBytes(img);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** 全透明（alpha=0）→ 规范 0x00000000；否则原样（保留 alpha 渐变）。 */
    public static int canonical(int argb) {
        // Only the top byte is tested: 0x00FF0000 becomes 0, while 0x80FF0000 keeps its half alpha
        // and its color.
        return (argb >>> 24 & 0xFF) == 0 ? 0 : argb;
    }

    /**
     * 把一段扁平像素挂为纹理键的覆写。
     * 原始像素同存 PAINTED。
     */
    public static void setPainted(String textureKey, int[] argb, int width, int height) {
        // The PNG is encoded at once, but PAINTED keeps the caller's array itself, so later writes
        // to that array change PAINTED and leave the stored PNG as it was.
        OVERRIDES.put(textureKey, pixelsPng(width, height, argb));
        PAINTED.put(textureKey, argb);
    }

    /** 把纹理键设为纯白胚体，并移除其原始像素记录。 */
    public static void setWhite(String textureKey, int width, int height) {
        OVERRIDES.put(textureKey, whitePng(width, height));
        // After this, isPainted is false and paintedCount no longer counts the key, even though
        // get still returns an override PNG for it.
        PAINTED.remove(textureKey);
    }

    /** 取某纹理键的覆写 PNG，没有返回 null。 */
    public static byte[] get(String textureKey) {
        return OVERRIDES.get(textureKey);
    }

    /** 全透明像素一律换成不透明纯白，其余像素原样；返回新数组，不改源数组。 */
    public static int[] opaqueize(int[] argb) {
        // Cloning leaves the input unchanged; semi-transparent pixels keep their alpha here,
        // unlike in flattenOverWhite.
        int[] out = argb.clone();
        for (int i = 0; i < out.length; i++) {
            if ((out[i] >>> 24 & 0xFF) == 0) {
                out[i] = 0xFFFFFFFF;
            }
        }
        return out;
    }

    /** 扁平像素合成到白底上，输出全部不透明。
     *  全透明像素 → 纯白；不透明像素原样；半透明像素按 alpha 与白色混合。
     *  返回新数组，不改源数组。 */
    public static int[] flattenOverWhite(int[] argb) {
        int[] out = new int[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            int a = c >>> 24 & 0xFF;
            if (a == 255) {         // 不透明：原样
                out[i] = c;
            } else if (a == 0) {    // 全透明：纯白不透明
                out[i] = 0xFFFFFFFF;
            } else {                // 半透明：与白底混合
                int r = c >> 16 & 0xFF;
                int g = c >> 8 & 0xFF;
                int b = c & 0xFF;
                // The integer blend toward white truncates. For example, a = 128 and r = 0 give (0
                // + 255*127)/255 = 127, so half-transparent black becomes 0xFF7F7F7F.
                int nr = (r * a + 255 * (255 - a)) / 255;
                int ng = (g * a + 255 * (255 - a)) / 255;
                int nb = (b * a + 255 * (255 - a)) / 255;
                out[i] = 0xFF000000 | nr << 16 | ng << 8 | nb;
            }
        }
        return out;
    }

    /** 像素数组 alpha 快查（诊断用）："n=L 透明=N 不透明=M 纯黑=K 首像素=0x..."。 */
    public static String pixelStats(int[] argb) {
        if (argb == null) {
            return "null";
        }
        int transparent = 0;
        int opaque = 0;
        int pureBlack = 0;
        for (int v : argb) {
            int a = v >>> 24 & 0xFF;
            if (a == 0) {
                transparent++;
            } else if (a == 255) {
                opaque++;
                if ((v & 0x00FFFFFF) == 0) {
                    pureBlack++;
                }
            }
        }
        int first = argb.length > 0 ? argb[0] : 0;
        return "n=" + argb.length + " 透明=" + transparent + " 不透明=" + opaque
                + " 纯黑=" + pureBlack + " 首像素=0x" + Integer.toHexString(first).toUpperCase();
    }

    /** 该纹理键是否已有画作像素。 */
    public static boolean isPainted(String textureKey) {
        return PAINTED.containsKey(textureKey);
    }

    /** 已有画作像素的纹理数。 */
    public static int paintedCount() {
        return PAINTED.size();
    }

    private static byte[] pngBytes(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** 返回覆写字节的流，没有覆写返回 null。 */
    public static InputStream asStream(String textureKey) {
        byte[] data = OVERRIDES.get(textureKey);
        // Each call wraps the same stored array in a new stream, so separate readers never share a
        // read position.
        return data == null ? null : new ByteArrayInputStream(data);
    }
}
