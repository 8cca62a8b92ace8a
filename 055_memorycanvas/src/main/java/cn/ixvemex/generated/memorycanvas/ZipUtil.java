/*
 * Writes a resource-pack style ZIP: a pack.mcmeta entry first, then one PNG entry per texture key
 * whose pixel array has a perfect-square length, encoded through PaletteTextures.pixelsPng.
 * packMcmeta reads format numbers through game lookups and falls back to built-in defaults when
 * they throw or return a value that is not positive.
 */
package cn.ixvemex.generated.memorycanvas;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.class_11555;
import net.minecraft.class_155;
import net.minecraft.class_3264;

/**
 * 画布 ZIP 打包：写出 {@code pack.mcmeta} + {@code assets/<ns>/textures/...} 形式的资源包。
 */
public final class ZipUtil {

    private ZipUtil() {
    }

    /**
     * 把扁平 ARGB 按纹理键（{@code ns:textures/...}）写成 zip 条目。
     * 只写像素数为正方形的条目；不带命名空间或路径不以 {@code textures/} 开头的键跳过。返回目标文件。
     */
    public static Path zipPixels(Map<String, int[]> drawn, Path targetZip) throws IOException {
        // Missing parent folders are created before the stream opens; an existing file at
        // targetZip is truncated and replaced.
        Files.createDirectories(targetZip.getParent());
        try (OutputStream fos = Files.newOutputStream(targetZip);
             ZipOutputStream zos = new ZipOutputStream(fos)) {
            zos.putNextEntry(new ZipEntry("pack.mcmeta"));
            zos.write(packMcmeta().getBytes(StandardCharsets.UTF_8));
            zos.closeEntry();

            for (Map.Entry<String, int[]> entry : drawn.entrySet()) {
                String key = entry.getKey();
                int[] px = entry.getValue();
                int[] dim = squareDims(px);
                // 纹理键 ns:path → assets/<ns>/<path>
                int colon = key.indexOf(':');
                // The key "minecraft:textures/block/a.png" yields the entry
                // assets/minecraft/textures/block/a.png. A key with no colon, a key with the colon
                // at index 0, or a non-square array is skipped without any error.
                if (dim != null && colon > 0) {
                    String ns = key.substring(0, colon);
                    String path = key.substring(colon + 1);
                    if (!path.startsWith("textures/")) {
                        continue;
                    }
                    byte[] png = PaletteTextures.pixelsPng(dim[0], dim[1], px);
                    zos.putNextEntry(new ZipEntry("assets/" + ns + "/" + path));
                    zos.write(png);
                    zos.closeEntry();
                }
            }
        }
        return targetZip;
    }

    /** 像素数 = s×s 平方则返回 {@code {s,s}}；否则 null。 */
    private static int[] squareDims(int[] px) {
        if (px == null || px.length == 0) {
            return null;
        }
        // The square root is rounded, then s*s is checked to reject near misses: 256 gives s = 16
        // and passes, while 250 also rounds to 16 but 256 != 250, so it returns null.
        int s = (int) Math.round(Math.sqrt(px.length));
        if (s > 0 && s * s == px.length) {
            return new int[]{s, s};
        }
        return null;
    }

    /** 生成 pack.mcmeta：pack_format、supported_formats、min_format、max_format 与 description，
     *  版本号取当前游戏的资源包版本，取不到时用默认值。 */
    private static String packMcmeta() {
        int oldBase = 34;
        int newMax = 75;
        // Catching Throwable means any failure in these lookups keeps the defaults. Each value
        // replaces its default only when positive, and min_format and max_format reuse the same
        // two numbers.
        try {
            int b = class_11555.method_72325(class_3264.field_14188);
            if (b > 0) {
                oldBase = b;
            }
            int m = class_155.method_16673().method_70592(class_3264.field_14188).comp_4416();
            if (m > 0) {
                newMax = m;
            }
        } catch (Throwable ignored) {
            // 取不到版本号时保留上面的默认值
        }
        return "{\"pack\":{\"pack_format\":" + oldBase
                + ",\"supported_formats\":[" + oldBase + "," + newMax + "]"
                + ",\"min_format\":[" + oldBase + ",0]"
                + ",\"max_format\":[" + newMax + ",0]"
                + ",\"description\":\"Memory Canvas export\"}}";
    }

}
