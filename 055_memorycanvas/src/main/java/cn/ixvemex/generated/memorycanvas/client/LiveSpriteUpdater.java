/*
 * Pushes a 16x16 ARGB pixel array into the GPU atlas cells of the sprites that a texture key such
 * as "minecraft:textures/block/stone.png" names. Atlases must first be handed to registerAtlas;
 * apply then turns the key into candidate sprite ids, looks them up in each registered atlas,
 * rebuilds a padded mip chain for every match and writes each mip level into the atlas texture.
 * applyItemFamily runs apply over the item textures whose path extends a given item name. When
 * Sodium's classes are on the classpath, its per-sprite transparency flags are raised by
 * reflection after a write. All state lives in static maps that persist across calls.
 */
package cn.ixvemex.generated.memorycanvas.client;

import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1011;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_7764;

public final class LiveSpriteUpdater {

    /**
     * Reusable mip-chain images keyed by sprite id, cell size and mip count, so repeated writes to
     * the same cell don't allocate new images.
     */
    private static final Map<String, class_1011[]> CACHE = new HashMap<>();

    /**
     * Texture key to the sprite id that the suffix search last found for it; once a key is here,
     * apply tries only that id.
     */
    private static final Map<String, class_2960> RESOLVED = new HashMap<>();
    /**
     * Keys already reported as unresolved, so the debug line is logged once per key.
     */
    private static final Set<String> WARNED = new HashSet<>();

    /**
     * Registered atlases keyed by their own id; a later registration with the same id replaces the
     * earlier one.
     */
    private static final Map<class_2960, class_1059> ATLASES = new HashMap<>();

    /**
     * Alpha at or below this value counts as a transparent pixel when the Sodium flags are set.
     */
    private static final int SODIUM_TRANSPARENT_ALPHA_CUTOFF = 25;

    /**
     * Null is ignored; this method locks the class object, while the readers below lock the map
     * itself.
     */
    public static synchronized void registerAtlas(class_1059 atlas) {
        if (atlas != null) ATLASES.put(atlas.method_24106(), atlas);
    }

    /**
     * Returns the atlas registered under class_1059.field_5275, or null before it is registered.
     */
    public static class_1059 blockAtlas() {
        synchronized (ATLASES) {
            return ATLASES.get(class_1059.field_5275);
        }
    }

    /**
     * Returns the atlas registered under class_1059.field_64467, or null before it is registered.
     */
    public static class_1059 itemsAtlas() {
        synchronized (ATLASES) {
            return ATLASES.get(class_1059.field_64467);
        }
    }

    /**
     * Preferred atlases for the path come first, in the order atlasCandidates gives, followed by
     * every other registered atlas in map order, with no atlas listed twice.
     */
    private static List<class_1059> atlasOrder(String path) {
        List<class_1059> out = new java.util.ArrayList<>();
        List<class_2960> preferred = atlasCandidates(path);
        synchronized (ATLASES) {
            for (class_2960 id : preferred) {
                class_1059 a = ATLASES.get(id);
                if (a != null && !out.contains(a)) out.add(a);
            }
            for (class_1059 a : ATLASES.values()) {
                if (!out.contains(a)) out.add(a);
            }
        }
        return out;
    }

    private LiveSpriteUpdater() {}

    /**
     * Returns true if at least one atlas cell was written. The first pass writes to every atlas
     * and candidate pair that resolves, not just the first one found. If none resolves, the
     * fallback scans each atlas's sprite map for a matching path.
     */
    public static boolean apply(String textureKey, int[] argb) {
        if (textureKey == null || argb == null || argb.length == 0) return false;
        // Keys with this prefix are never written here.
        if (textureKey.startsWith("memory_canvas:block/memory_block")) return false;
        ParsedKey parsed = parse(textureKey);
        if (parsed == null) return false;
        // The key path only changes which atlas is tried first; every registered atlas is still
        // tried.
        List<class_1059> atlases = atlasOrder(parsed.path);
        List<class_2960> candidates = new java.util.ArrayList<>();
        class_2960 cached = RESOLVED.get(textureKey);
        if (cached != null) {
            candidates.add(cached);
        } else {
            candidates = buildCandidates(parsed);
        }
        java.util.List<String> tried = new java.util.ArrayList<>();
        boolean wroteAny = false;
        for (class_1059 atlas : atlases) {
            for (class_2960 cand : candidates) {
                tried.add(atlas.method_24106() + " -> " + cand);
                class_1058 sprite;
                try {
                    // A lookup that throws IllegalStateException counts as a miss for this pair.
                    sprite = atlas.method_4608(cand);
                } catch (IllegalStateException ise) {
                    continue;
                }
                // Sprites equal to atlas.method_73023() are skipped along with nulls.
                if (sprite == null || sprite == atlas.method_73023()) continue;
                boolean ok = uploadTo(atlas, sprite, argb);
                if (ok) {
                    wroteAny = true;
                    // Sodium flags are refreshed only after a successful first-pass write, not
                    // after a fallback write.
                    rescanSodiumFlags(sprite, atlas, argb);
                }
            }
        }
        if (!wroteAny) {
            for (class_1059 atlas : atlases) {
                class_1058 fallback = findSpriteBySuffix(atlas, parsed);
                if (fallback != null) {
                    // The resolved id is cached before the upload, so later calls for this key try
                    // only this id even if this upload fails.
                    RESOLVED.put(textureKey, fallback.method_45851().method_45816());
                    if (uploadTo(atlas, fallback, argb)) {
                        wroteAny = true;
                    }
                }
            }
        }
        // WARNED.add returns false for a key already logged, which keeps repeated misses quiet.
        if (!wroteAny && WARNED.add(textureKey)) {
            org.slf4j.LoggerFactory.getLogger("memory_canvas")
                    .debug("LiveSpriteUpdater: no sprite for synthetic variant {}", textureKey);
        }
        return wroteAny;
    }

    /**
     * Example: "minecraft:textures/item/bow.png" gives baseName "bow". This matches minecraft
     * resources whose path starts with "textures/item/bow", except the base texture itself. Each
     * match, such as "textures/item/bow_pulling_0.png", is passed to apply as
     * "minecraft:textures/item/bow_pulling_0.png". Ids that do not contain the marker, or do not
     * end in .png, do nothing.
     */
    public static void applyItemFamily(String textureId, int[] argb) {
        int marker = textureId.indexOf("textures/item/");
        if (marker < 0 || !textureId.endsWith(".png")) return;
        class_310 client = class_310.method_1551();
        if (client == null) return;
        String baseName = textureId.substring(marker + "textures/item/".length(),
                textureId.length() - ".png".length());
        // Any failure during the resource listing or the apply calls is swallowed, so this method
        // never throws past this point.
        try {
            java.util.Map<class_2960, class_3298> all =
                    client.method_1478().method_14488(
                            "textures", id -> {
                                if (!id.method_12836().equals("minecraft")) return false;
                                String p = id.method_12832();
                                if (!p.startsWith("textures/item/" + baseName)) return false;
                                String stem = p.endsWith(".png") ? p.substring(0, p.length() - 4) : p;
                                // The stem comparison drops the base texture while keeping its
                                // variants.
                                return !stem.equals("textures/item/" + baseName);
                            });
            for (class_2960 id : all.keySet()) {
                String p = id.method_12832();
                String stem = p.endsWith(".png") ? p.substring(0, p.length() - 4) : p;
                String key = "minecraft:" + stem + ".png";
                apply(key, argb);
            }
        } catch (Throwable ignored) {

        }
    }

    /**
     * Namespace and path of a texture key split at the first colon.
     */
    private static final class ParsedKey {
        final String ns;
        final String path;
        ParsedKey(String ns, String path) { this.ns = ns; this.path = path; }
    }

    /**
     * Example: "minecraft:textures/block/stone.png" gives ns "minecraft" and path
     * "textures/block/stone.png". A key with no colon, a leading colon or an empty path gives
     * null.
     */
    private static ParsedKey parse(String textureKey) {
        int colon = textureKey.indexOf(':');
        if (colon <= 0) return null;
        String ns = textureKey.substring(0, colon);
        String path = textureKey.substring(colon + 1);
        if (ns.isEmpty() || path.isEmpty()) return null;
        return new ParsedKey(ns, path);
    }

    /**
     * For "textures/block/stone.png" in namespace minecraft, the list holds, in order:
     * block/stone, textures/block/stone, textures/block/stone.png, block/stone.png, then stone
     * from the suffix loop. Any entry equal to an earlier one is dropped.
     */
    private static List<class_2960> buildCandidates(ParsedKey p) {
        List<class_2960> out = new java.util.ArrayList<>();
        String path = p.path;
        String noExt = path.endsWith(".png") ? path.substring(0, path.length() - 4) : path;
        String stripped = noExt.startsWith("textures/") ? noExt.substring("textures/".length()) : noExt;

        addId(out, p.ns, stripped);
        addId(out, p.ns, noExt);
        addId(out, p.ns, path);
        addId(out, p.ns, path.startsWith("textures/") ? path.substring("textures/".length()) : path);

        // Also try every shorter suffix of the path, dropping one leading directory at a time.
        String cursor = stripped;
        while (true) {
            int slash = cursor.indexOf('/');
            if (slash < 0) break;
            cursor = cursor.substring(slash + 1);
            addId(out, p.ns, cursor);
        }
        return out;
    }

    /**
     * Paths that class_2960.method_60655 rejects by throwing are silently left out, so the list
     * holds only ids that could be built.
     */
    private static void addId(List<class_2960> out, String ns, String path) {
        try {
            class_2960 id = class_2960.method_60655(ns, path);
            if (!out.contains(id)) out.add(id);
        } catch (Exception ignored) {

        }
    }

    /**
     * Block paths try field_5275 before field_64467; item paths and all other paths use the
     * reverse order.
     */
    private static List<class_2960> atlasCandidates(String path) {
        List<class_2960> out = new java.util.ArrayList<>();
        if (path.startsWith("textures/block/")) {
            out.add(class_1059.field_5275);
            out.add(class_1059.field_64467);
        } else if (path.startsWith("textures/item/")) {
            out.add(class_1059.field_64467);
            out.add(class_1059.field_5275);
        } else {
            out.add(class_1059.field_64467);
            out.add(class_1059.field_5275);
        }
        return out;
    }

    /**
     * Turns any throw from upload into a logged warning and a false return, so one bad sprite
     * doesn't stop apply from trying the others.
     */
    private static boolean uploadTo(class_1059 atlas, class_1058 sprite, int[] argb) {
        try {
            upload(atlas, sprite, argb);
            return true;
        } catch (Throwable t) {
            org.slf4j.LoggerFactory.getLogger("memory_canvas")
                    .warn("LiveSpriteUpdater: upload failed sprite={} atlas={}",
                            sprite.method_45851().method_45816(), atlas.method_24106(), t);
            return false;
        }
    }

    /**
     * The cell is the sprite's content plus a border of pad pixels on every side. The cell is
     * rebuilt from the 16x16 source, mipmapped in software and written into each mip level of the
     * atlas texture at the cell's scaled origin. Zero-sized contents, a missing GPU texture or a
     * zero-sized level 0 return without writing.
     */
    private static void upload(class_1059 atlas, class_1058 sprite, int[] argb) {
        var contents = sprite.method_45851();
        int cw = contents.method_45807();
        int ch = contents.method_45815();
        if (cw <= 0 || ch <= 0) return;

        GpuTexture gl = atlas.method_68004();
        if (gl == null) return;
        int mips = Math.max(1, gl.getMipLevels());
        int aw0 = gl.getWidth(0);
        int ah0 = gl.getHeight(0);
        if (aw0 <= 0 || ah0 <= 0) return;
        int cellX = sprite.method_35806();
        int cellY = sprite.method_35807();
        // Content origin in level-0 pixels, taken from the sprite's UV and the atlas size.
        // Example: u 0.25 on a 1024-wide atlas gives 256.
        int contentOx = Math.round(sprite.method_4594() * aw0);
        int contentOy = Math.round(sprite.method_4593() * ah0);
        // Border padding is inferred from the gap between the cell origin and the UV origin.
        int p = contentOx - cellX;
        int q = contentOy - cellY;
        if (p < 0) p = 0;
        if (q < 0) q = 0;
        // Gaps above 64 are treated as no padding.
        if (p > 64) p = 0;
        if (q > 64) q = 0;
        // Unequal horizontal and vertical gaps both become the larger one. Example: p = 4 and q =
        // 2 give pad 4, so a 16x16 sprite gets a 24x24 cell.
        if (p != q) { p = Math.max(p, q); q = p; }
        final int pad = p;
        final int cellW = cw + 2 * pad;
        final int cellH = ch + 2 * pad;

        // Diagnostic only: for ids matching this pattern, four source pixels are read from the
        // private "image" field and logged; the upload itself does not depend on it.
        if (contents.method_45816().method_12832().matches(".*(grass|leaves|fern|dirt|stone).*")) {
            try {
                java.lang.reflect.Field fImg = contents.getClass().getDeclaredField("image");
                fImg.setAccessible(true);
                class_1011 src = (class_1011) fImg.get(contents);
                if (src != null) {
                    StringBuilder sb = new StringBuilder();
                    // Sample points are clamped to the image bounds, so odd or tiny sizes cannot
                    // read outside it.
                    int[][] pts = {{0,0},{cw/2,ch/2},{cw-1,ch-1},{1,1}};
                    for (int[] pt : pts) {
                        int xx = Math.max(0, Math.min(src.method_4307()-1, pt[0]));
                        int yy = Math.max(0, Math.min(src.method_4323()-1, pt[1]));
                        sb.append(' ').append(Integer.toHexString(src.method_61940(xx, yy)).toUpperCase());
                    }
                    org.slf4j.LoggerFactory.getLogger("memory_canvas")
                            .info("[diag] 源贴图 {} ({}x{}) 采样:{}",
                                    contents.method_45816(), src.method_4307(), src.method_4323(), sb);
                }
            } catch (Throwable t) {
                org.slf4j.LoggerFactory.getLogger("memory_canvas").warn("[diag] 源贴图采样失败 {}: {}", contents.method_45816(), t.toString());
            }
        }
        String cacheKey = sprite.method_45851().method_45816() + "_" + cellW + "x" + cellH + "x" + mips;
        class_1011[] chain = CACHE.get(cacheKey);
        // Level sizes come from halving the cell size directly. Example: a 24x24 cell with 4 mips
        // gives 24, 12, 6 and 3.
        if (chain == null || chain.length != mips) {
            chain = new class_1011[mips];
            for (int m = 0; m < mips; m++) {
                int w = Math.max(1, cellW >> m);
                int h = Math.max(1, cellH >> m);
                chain[m] = new class_1011(class_1011.class_1012.field_4997, w, h, false);
            }
            CACHE.put(cacheKey, chain);
        }

        // Only level 0 comes from the source pixels; each further level is filtered from the one
        // above it, so the order matters.
        fillCell(chain[0], cellW, cellH, pad, cw, ch, argb);

        for (int m = 1; m < mips; m++) {
            downsample(chain[m - 1], chain[m]);
        }

        // Diagnostic counts for the source, for the content area and whole cell of level 0, and
        // for each smaller level, all logged at info on every upload.
        int[] s = dist32(argb, 16, 16);
        int[] content = new int[6];
        for (int y = 0; y < ch; y++)
            for (int x = 0; x < cw; x++)
                tally(content, chain[0].method_61940(x + pad, y + pad));
        StringBuilder sb = new StringBuilder();
        sb.append("画板源").append(fmt(s)).append(' ');
        sb.append("图集mip0内容").append(fmt(content)).append(' ');
        int[] whole = new int[6];
        for (int y = 0; y < chain[0].method_4323(); y++)
            for (int x = 0; x < chain[0].method_4307(); x++)
                tally(whole, chain[0].method_61940(x, y));
        sb.append("图集mip0整格").append(fmt(whole)).append(' ');
        for (int m = 1; m < mips; m++) {
            class_1011 img = chain[m];
            int[] d = new int[6];
            for (int y = 0; y < img.method_4323(); y++)
                for (int x = 0; x < img.method_4307(); x++)
                    tally(d, img.method_61940(x, y));
            sb.append("mip").append(m).append(' ').append(img.method_4307()).append('x').append(img.method_4323()).append(fmt(d)).append(' ');
        }
        org.slf4j.LoggerFactory.getLogger("memory_canvas")
                .info("[diag] mipAlpha {} cell={}x{} pad={} content={}x{} mips={} : {}",
                        contents.method_45816(), cellW, cellH, pad, cw, ch, mips, sb.toString().trim());

        // Each level is written at the cell origin shifted right by the level. Width and height
        // are clipped to what remains of that level's texture, and a level with nothing left is
        // skipped. Example: cellX 252 becomes 63 at level 2.
        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        for (int m = 0; m < mips; m++) {
            int dx = cellX >> m;
            int dy = cellY >> m;
            int dw = Math.min(chain[m].method_4307(), Math.max(0, gl.getWidth(m) - dx));
            int dh = Math.min(chain[m].method_4323(), Math.max(0, gl.getHeight(m) - dy));
            if (dw <= 0 || dh <= 0) continue;
            encoder.writeToTexture(gl, chain[m], m,
                    0, dx, dy, dw, dh, 0, 0);
        }
        org.slf4j.LoggerFactory.getLogger("memory_canvas")
                .info("LiveTexture: updated sprite {} in atlas {} cell=({},{}) content=({},{}) pad={} size {}x{} mips={}",
                        sprite.method_45851().method_45816(), atlas.method_24106(), cellX, cellY, contentOx, contentOy, pad, cw, ch, mips);
    }

    // Scales the 16x16 source onto the whole cell, clamping border pixels to the nearest content pixel.
    private static void fillCell(class_1011 img, int cellW, int cellH, int p,
                                 int cw, int ch, int[] argb16) {
        for (int y = 0; y < cellH; y++) {
            for (int x = 0; x < cellW; x++) {
                int cx = Math.max(0, Math.min(cw - 1, x - p));
                int cy = Math.max(0, Math.min(ch - 1, y - p));
                int sx = Math.min(15, (cx * 16) / cw);
                int sy = Math.min(15, (cy * 16) / ch);
                img.method_61941(x, y, canonical(argb16[sy * 16 + sx]));
            }
        }
    }

    /**
     * Any pixel with alpha 0 becomes 0 in full, so colour hidden under transparent pixels doesn't
     * survive into the cell.
     */
    private static int canonical(int argb) {
        return ((argb >>> 24) & 0xFF) == 0 ? 0 : argb;
    }

    /**
     * Buckets in d: 0 counts alpha 0, and 4 counts those among them with non-zero mean RGB. Bucket
     * 1 counts alpha 255. Bucket 2 counts partial alpha, and 3 counts those with mean RGB under
     * 40. Bucket 5 counts every pixel.
     */
    private static void tally(int[] d, int c) {
        int a = (c >>> 24) & 0xFF;
        int lum = (((c >>> 16) & 0xFF) + ((c >>> 8) & 0xFF) + (c & 0xFF)) / 3;
        if (a == 0) { d[0]++; if (lum != 0) d[4]++; }
        else if (a == 255) d[1]++;
        else { d[2]++; if (lum < 40) d[3]++; }
        d[5]++;
    }

    /**
     * Reads at most w * h entries, and fewer if the array is shorter.
     */
    private static int[] dist32(int[] argb, int w, int h) {
        int[] d = new int[6];
        for (int i = 0; i < Math.min(argb.length, w * h); i++) tally(d, argb[i]);
        return d;
    }

    /**
     * Prints the six tally buckets in index order.
     */
    private static String fmt(int[] d) {
        return String.format("{全透明=%d 全不透=%d 半透=%d 半透近黑=%d 透明但RGB非0=%d/%d}",
                d[0], d[1], d[2], d[3], d[4], d[5]);
    }

    /**
     * Tried in this order; the first one the contents class declares with a single int parameter
     * is the only one invoked.
     */
    private static final String[] SODIUM_RESCAN_METHODS = {
            "method_45808",
            "generateMipmaps",
    };

    // Sodium caches transparency flags per sprite; raise them when the new pixels need them.
    private static void rescanSodiumFlags(class_1058 sprite, class_1059 atlas, int[] argb) {
        // The alpha scan stops at the first pixel at or below the cutoff; that pixel is also below
        // 255, so both wants are already true. Flags are only ever raised here, never cleared.
        if (!SODIUM_PRESENT) return;
        var contents = sprite.method_45851();
        org.slf4j.Logger diag = org.slf4j.LoggerFactory.getLogger("memory_canvas");
        boolean[] before = readSodiumFlags(contents);
        boolean wantAnyAlphaBelow255 = false;
        boolean wantAnyAlphaAtMost25 = false;
        for (int c : argb) {
            int a = (c >>> 24) & 0xFF;
            if (a < 255) wantAnyAlphaBelow255 = true;
            if (a <= SODIUM_TRANSPARENT_ALPHA_CUTOFF) { wantAnyAlphaAtMost25 = true; break; }
        }
        writeSodiumFlags(contents, wantAnyAlphaAtMost25, wantAnyAlphaBelow255);

        boolean rescanned = false;
        for (String name : SODIUM_RESCAN_METHODS) {
            try {
                // A missing method moves on to the next name. Any other failure is logged and ends
                // the loop, and no re-upload follows.
                java.lang.reflect.Method m = contents.getClass().getDeclaredMethod(name, int.class);
                m.setAccessible(true);
                m.invoke(contents, 0);
                rescanned = true;
                break;
            } catch (NoSuchMethodException ignored) {
            } catch (Throwable t) {
                diag.warn("[diag] rescanSodiumFlags({}) 调用失败：{}", name, t.toString());
                break;
            }
        }
        if (rescanned) {
            try {
                // The cell is uploaded again only after a successful invoke, so the mip chain
                // written last is the one built by upload.
                upload(atlas, sprite, argb);
            } catch (Throwable t) {
                diag.warn("rescanSodiumFlags: 重写 mip 链失败", t);
            }
        }

        boolean[] after = readSodiumFlags(contents);
        diag.info("[diag] sodiumFlags {} rescanned={} 透明像素={} 半透像素={} (改前 {}/{})",
                contents.method_45816(), rescanned,
                after == null ? "?" : after[0], after == null ? "?" : after[1],
                before == null ? "?" : before[0], before == null ? "?" : before[1]);
    }

    /**
     * Null when either field is missing or unreadable, which the log prints as "?".
     */
    private static boolean[] readSodiumFlags(class_7764 contents) {
        Boolean t = readBoolField(contents, "sodium$hasTransparentPixels");
        Boolean l = readBoolField(contents, "sodium$hasTranslucentPixels");
        if (t == null || l == null) return null;
        return new boolean[]{t, l};
    }

    /**
     * Boxed so that null means the field could not be read, not false.
     */
    private static Boolean readBoolField(Object target, String name) {
        try {
            java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.getBoolean(target);
        } catch (Throwable t) {
            return null;
        }
    }

    private static void writeSodiumFlags(class_7764 contents,
                                         boolean transparent, boolean translucent) {
        if (transparent) setBoolFieldIfFalse(contents, "sodium$hasTransparentPixels");
        if (translucent) setBoolFieldIfFalse(contents, "sodium$hasTranslucentPixels");
    }

    /**
     * Writes true only over false and logs the change; a missing field is ignored.
     */
    private static void setBoolFieldIfFalse(Object target, String name) {
        try {
            java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            if (!f.getBoolean(target)) {
                f.setBoolean(target, true);
                org.slf4j.LoggerFactory.getLogger("memory_canvas")
                        .info("[diag] sodium 标志 {} 由 false 改为 true（{}）", name, target.getClass().getSimpleName());
            }
        } catch (Throwable ignored) {

        }
    }

    /**
     * Computed once when the class loads; every Sodium step checks it first.
     */
    private static final boolean SODIUM_PRESENT = detectSodium();

    /**
     * Diagnostic that logs three pixels of a sprite's source image from the block atlas. Example:
     * "minecraft:textures/block/stone.png" is looked up as "minecraft:block/stone". Every outcome
     * is logged, and nothing is thrown.
     */
    public static void probeAtlas(String key) {
        org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger("memory_canvas");
        try {
            class_1059 atlas = blockAtlas();
            if (atlas == null) {
                logger.info("[diag] probe {} 跳过：方块图集实例还没登记", key);
                return;
            }
            class_2960 id = class_2960.method_60654(key.replace("textures/", "").replace(".png", ""));
            class_1058 sprite = atlas.method_4608(id);
            if (sprite == null) {
                logger.info("[diag] probe {} 没找到 sprite", key);
                return;
            }
            class_7764 sc = sprite.method_45851();
            Object img = null;
            String fieldName = "?";
            // Field names are tried in order; a field that exists but holds null still falls
            // through to the next name.
            for (String fn : new String[]{"field_40539", "image"}) {
                try {
                    java.lang.reflect.Field f = sc.getClass().getDeclaredField(fn);
                    f.setAccessible(true);
                    img = f.get(sc);
                    fieldName = fn;
                    if (img != null) break;
                } catch (NoSuchFieldException ignored) {}
            }
            if (!(img instanceof class_1011 src)) {
                logger.info("[diag] probe {} 拿不到原始图像（字段名 {}）", key, fieldName);
                return;
            }
            StringBuilder sb = new StringBuilder();
            int[][] pts = {{0,0},{src.method_4307()/2,src.method_4323()/2},{src.method_4307()-1,src.method_4323()-1}};
            for (int[] pt : pts) {
                sb.append(' ').append(Integer.toHexString(src.method_61940(pt[0], pt[1])).toUpperCase());
            }
            logger.info("[diag] probe {} 字段={} 原始图像 {}x{} 采样:{}",
                    key, fieldName, src.method_4307(), src.method_4323(), sb);
        } catch (Throwable t) {
            logger.warn("[diag] probe {} 失败: {}", key, t.toString());
        }
    }

    /**
     * True only if the Sodium extension class can be loaded from the current class loader.
     */
    private static boolean detectSodium() {
        try {
            Class.forName("net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline.SpriteContentsExtension");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Returns up to five sprite keys from the first atlas whose private "sprites" map yields any.
     * Block-path preference sets the atlas order, and any reflection failure returns what was
     * gathered so far.
     */
    private static List<String> sampleAtlasKeys() {
        java.util.List<String> out = new java.util.ArrayList<>();
        try {
            for (class_1059 atlas : atlasOrder("textures/block/x.png")) {
                java.lang.reflect.Field f = class_1059.class.getDeclaredField("sprites");
                f.setAccessible(true);
                @SuppressWarnings("unchecked")
                java.util.Map<class_2960, class_1058> map =
                        (java.util.Map<class_2960, class_1058>) f.get(atlas);
                if (map == null) continue;
                int n = 0;
                for (class_2960 k : map.keySet()) {
                    out.add(atlas.method_24106() + " -> " + k);
                    if (++n >= 5) break;
                }
                if (!out.isEmpty()) return out;
            }
        } catch (Throwable ignored) {}
        return out;
    }

    /**
     * Last-resort lookup through the atlas's private "sprites" map. Example:
     * "textures/block/stone.png" gives want "textures/block/stone", and a path without the
     * "textures/" prefix gets it added. The first entry in map order that ends with want, or
     * equals either form, wins. Failures return null.
     */
    private static class_1058 findSpriteBySuffix(
            class_1059 atlas, ParsedKey parsed) {
        try {
            java.lang.reflect.Field f = class_1059.class.getDeclaredField("sprites");
            f.setAccessible(true);
            @SuppressWarnings("unchecked")
            java.util.Map<class_2960, class_1058> map =
                    (java.util.Map<class_2960, class_1058>) f.get(atlas);
            if (map == null) return null;
            String wantNoExt = parsed.path.endsWith(".png") ? parsed.path.substring(0, parsed.path.length() - 4) : parsed.path;
            String want = wantNoExt.startsWith("textures/") ? wantNoExt : "textures/" + wantNoExt;
            for (Map.Entry<class_2960, class_1058> e : map.entrySet()) {
                String p = e.getKey().method_12832();
                if (p.endsWith(want) || p.equals(wantNoExt) || p.equals(want)) {
                    return e.getValue();
                }
            }
        } catch (Throwable ignored) {}
        return null;
    }

    // 2x2 box filter with colour weighted by alpha, so transparent texels don't darken edges.
    private static void downsample(class_1011 src, class_1011 dst) {
        int w = dst.method_4307();
        int h = dst.method_4323();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                long aa = 0, ra = 0, ga = 0, ba = 0;
                for (int dy = 0; dy < 2; dy++) {
                    for (int dx = 0; dx < 2; dx++) {
                        int sx = x * 2 + dx;
                        int sy = y * 2 + dy;
                        sx = Math.min(src.method_4307() - 1, sx);
                        sy = Math.min(src.method_4323() - 1, sy);
                        int c = src.method_61940(sx, sy);
                        int a = (c >>> 24) & 0xFF;
                        aa += a;
                        ra += a * ((c >>> 16) & 0xFF);
                        ga += a * ((c >>> 8) & 0xFF);
                        ba += a * (c & 0xFF);
                    }
                }
                int outA = (int) (aa / 4);
                if (aa == 0) {
                    dst.method_61941(x, y, 0);
                } else {
                    int outR = (int) (ra / aa);
                    int outG = (int) (ga / aa);
                    int outB = (int) (ba / aa);
                    dst.method_61941(x, y, (outA << 24) | (outR << 16) | (outG << 8) | outB);
                }
            }
        }
    }
}
