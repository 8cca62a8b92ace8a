/*
 * Loads a user-chosen image file, limits its long side to MAX_SIDE pixels in memory, keeps the
 * result as PNG bytes, and registers those pixels as a single dynamic texture under a fixed id
 * that draw blits with cover-style cropping. ensure(Path) controls loading: it checks the file on
 * disk at most about once per second per path, returns early when the path and modified time match
 * the last load, and skips a path/time pair that already failed. Otherwise it decodes through
 * ImageIO with subsampling, falling back to NativeImage. releaseIdle drops the texture but keeps
 * the bytes, so the next draw re-registers from the cache. choose runs a file dialog on the AWT
 * event thread and hands the absolute path back on the game thread.
 */
package cn.ixvemex.generated.mod654b0a3c.client;

import cn.ixvemex.generated.mod654b0a3c.BgSettings;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.platform.Window;

import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.JFileChooser;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * 背景图片（客户端）：缓存 PNG 字节，把像素作为动态纹理注册到纹理管理器。
 *
 * <p>仅在文件路径或<strong>修改时间变化</strong>时才重新解码+上传纹理。
 *
 * <ul>
 *   <li>大图在内存中缩到长边 {@link #MAX_SIDE} 以内，硬盘上的原图不被改写。</li>
 *   <li>玩家选图后得到的是所选文件的绝对路径。</li>
 *   <li>解码优先用 javax.imageio；仅当 ImageIO 不认该格式时才由 {@link NativeImage}（stb_image）兜底。</li>
 * </ul>
 */
public final class BgImage {
    /**
     * Every registration goes to this one id and releases the previous texture first, so at most
     * one background texture is owned at a time.
     */
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("better_chain_destruction_north_grass",
            "textures/gui/custom_background.png");
    /** 解码最长边上限（像素）。 */
    private static final int MAX_SIDE = 2048;

    /** 已加载文件的路径/修改时间；用于检测换图或外改。 */
    private static Path loadedPath;
    private static long loadedModified;
    /** 最新的 PNG 字节：重新注册纹理时从这里解码。 */
    private static byte[] pngCache;
    /**
     * Size of the bounded image decoded from pngCache; reset to zero on any load failure, which
     * also makes the cache-hit check in ensure fail.
     */
    private static int imgW, imgH;
    /** 当前注册的纹理。 */
    private static AbstractTexture owned;

    /** 带节流的磁盘探测缓存：同一路径约每秒最多查一次存在性与修改时间。 */
    private static Path lastStatPath;
    /**
     * Taken from System.nanoTime, so it is only meaningful as a difference against a later
     * reading.
     */
    private static long lastStatNanos;
    private static boolean lastStatExists;
    /**
     * Zero when the file was not a regular file at the last check.
     */
    private static long lastStatModified;

    /** 上一次失败的 (路径, 修改时间)；据此短路，避免坏图每帧重新解码。 */
    private static Path failedPath;
    /**
     * Zero when the modified time could not be read while recording the failure.
     */
    private static long failedModified;

    /** 选图对话框是否正在进行。 */
    private static boolean dialogPending;

    /**
     * Holds only static state and methods; never instantiated.
     */
    private BgImage() {}

    /**
     * 在给定矩形（屏幕坐标 x,y,宽,高）内绘制背景图，居中裁切覆盖（cover）。
     * <p>缺文件或加载失败时不画。
     */
    public static void draw(GuiGraphics g, int x, int y, int w, int h, String file) {
        // A blank path or an empty rectangle returns before any file access.
        if (file == null || file.isBlank() || w <= 0 || h <= 0) return;
        if (!ensure(Path.of(file))) return;
        Minecraft mc = Minecraft.getInstance();
        // Re-registers when nothing is owned, for example after releaseIdle, or when the manager's
        // entry at ID is no longer the owned texture.
        if (owned == null || mc.getTextureManager().getTexture(ID, null) != owned) registerFromCache();
        if (owned == null) return;

        // cover：按铺满矩形缩放，居中裁切多出部分。
        double scale = Math.max((double) w / imgW, (double) h / imgH);
        int drawW = (int) Math.ceil(imgW * scale);
        int drawH = (int) Math.ceil(imgH * scale);
        int drawX = x + (w - drawW) / 2;
        int drawY = y + (h - drawH) / 2;

        // Clips the overflow from the cover scaling so nothing is drawn outside the rectangle.
        g.enableScissor(x, y, x + w, y + h);
        // The source region and the texture size are both the full imgW x imgH, so the whole
        // texture is stretched into drawW x drawH.
        g.blit(ID, drawX, drawY, drawW, drawH, 0.0F, 0.0F, imgW, imgH, imgW, imgH);
        g.disableScissor();
    }

    /** 公开入口：预先加载背景图。null/空白直接返回 false。 */
    public static boolean ensure(String file) {
        return file != null && !file.isBlank() && ensure(Path.of(file));
    }

    /**
     * 确保该文件的图像已缓存；仅首次/文件变化时真正解码。
     *
     * @return 当且仅当解码出非零尺寸时返回 true。
     */
    private static boolean ensure(Path path) {
        try {
            // ~1s 节流：存在性与修改时间一起查。
            long now = System.nanoTime();
            // A different path or at least 1e9 ns since the last check forces a fresh filesystem
            // query; otherwise per-frame calls reuse the stored existence flag and time.
            boolean samePath = path.equals(lastStatPath);
            if (!samePath || now - lastStatNanos >= 1_000_000_000L) {
                lastStatPath = path;
                lastStatNanos = now;
                lastStatExists = Files.isRegularFile(path);
                lastStatModified = lastStatExists ? Files.getLastModifiedTime(path).toMillis() : 0L;
            }
            if (!lastStatExists) return false;
            // 同一文件、修改时间未变的失败直接跳过；文件被改过则重试。
            long modified = lastStatModified;
            // A failed path is retried only after its modified time changes, or after a different
            // path has been checked in between.
            if (path.equals(failedPath) && modified == failedModified) return false;
            // imgW > 0 guards against a matching path whose later attempt failed and reset the
            // sizes.
            if (path.equals(loadedPath) && modified == loadedModified && imgW > 0) return true;

            // Bytes are already bounded here; NativeImage decodes them once only to read the
            // dimensions and is closed immediately.
            byte[] png = boundedPng(path); // ImageIO → stb_image
            try (NativeImage img = NativeImage.read(png)) {
                imgW = img.getWidth(); imgH = img.getHeight();
            }
            // The cache fields are updated only after a successful decode, so a failure leaves the
            // previous path and bytes untouched.
            loadedPath = path; loadedModified = modified; pngCache = png;
            registerFromCache();
            return imgW > 0 && imgH > 0;
        } catch (Exception | OutOfMemoryError ignored) {
            // 坏图/过大/路径有问题：记录以短路。
            failedPath = path; failedModified = safeModified(path);
            imgW = imgH = 0;
            return false;
        }
    }

    private static long safeModified(Path path) {
        // Returns 0 when the time cannot be read.
        try { return Files.getLastModifiedTime(path).toMillis(); } catch (IOException e) { return 0L; }
    }

    /** 读入长边受限的 PNG 字节：先试 ImageIO，不行再用 stb_image。 */
    private static byte[] boundedPng(Path path) throws IOException {
        byte[] viaJavaIO = imageIoPng(path);
        // null from ImageIO means no reader, a failed read or a failed encode; the fallback then
        // reads the whole file into memory.
        return viaJavaIO != null ? viaJavaIO : stbPng(path);
    }

    /** ImageIO 路径：先探测子采样步长，再读像素。成功返回 PNG 字节，否则返回 null。 */
    private static byte[] imageIoPng(Path path) {
        // Example: a 5000-pixel long side gives step 3, so the read yields about 1667 pixels on
        // that side.
        int s = probeStep(path);
        if (s < 0) return null;        // 无可用解码器或无法读头 ⇒ 交给 stb_image 兜底
        BufferedImage img = null;
        if (s > 1) {
            try { img = readWithStep(path, s); }
            catch (Exception | OutOfMemoryError ignored) { img = null; } // 该格式不支持子采样读 ⇒ 全图兜底
        } else {
            try { img = readWithStep(path, 1); }
            catch (Exception | OutOfMemoryError ignored) { img = null; }
        }
        // Any failed read above gets one full-resolution retry; if that also throws, null hands
        // the file to the NativeImage path.
        if (img == null) {
            try { img = readWithStep(path, 1); }
            catch (Exception | OutOfMemoryError ignored) { return null; }
        }
        try {
            // After a subsampled read the long side is already at most MAX_SIDE and shrink returns
            // it unchanged; after a full-resolution read shrink does the scaling.
            return pngBytes(shrink(img));
        } catch (Exception | OutOfMemoryError ignored) {
            return null;               // 编码失败 ⇒ 交给 stb_image 兜底
        } finally {
            // Runs whether encoding succeeded or not, releasing the decoded image's cached
            // resources.
            img.flush();
        }
    }

    /** 只读头，返回子采样步长；无可用解码器或读头失败则返回 -1。 */
    private static int probeStep(Path path) {
        // Reads only the header through the first matching reader, without decoding pixels.
        try (ImageInputStream iis = ImageIO.createImageInputStream(path.toFile())) {
            if (iis == null) return -1;
            Iterator<ImageReader> it = ImageIO.getImageReaders(iis);
            if (!it.hasNext()) return -1; // ImageIO 不支持该格式 ⇒ stb_image 兜底
            ImageReader r = it.next();
            try {
                // Metadata is ignored; only image index 0 is measured, and readWithStep reads that
                // same image.
                r.setInput(iis, false, true);
                return stepFor(Math.max(r.getWidth(0), r.getHeight(0)));
            } finally { r.dispose(); }
        } catch (Exception | OutOfMemoryError ignored) {
            return -1;
        }
    }

    /** 用 ImageReadParam 做源子采样读入；step≤1 时读全图。 */
    private static BufferedImage readWithStep(Path path, int step) throws IOException {
        try (ImageInputStream iis = ImageIO.createImageInputStream(path.toFile())) {
            if (iis == null) throw new IOException("无法打开图片流: " + path);
            // next() throws NoSuchElementException when no reader exists; callers catch it as an
            // ordinary Exception.
            ImageReader r = ImageIO.getImageReaders(iis).next();
            try {
                // Forward-only seeking is enough because exactly one image is read in one pass.
                r.setInput(iis, true, true);
                if (step > 1) {
                    ImageReadParam p = r.getDefaultReadParam();
                    // Keeps every step-th pixel in both axes, starting at offset 0.
                    p.setSourceSubsampling(step, step, 0, 0);
                    return r.read(0, p);
                }
                return r.read(0);
            } finally { r.dispose(); }
        }
    }

    /** stb_image 兜底：读完原图字节由 NativeImage 解码；超过 MAX_SIDE 时下采样后编码为 PNG。 */
    private static byte[] stbPng(Path path) throws IOException {
        byte[] raw = Files.readAllBytes(path);
        try (NativeImage img = NativeImage.read(raw)) {
            if (Math.max(img.getWidth(), img.getHeight()) <= MAX_SIDE) {
                // If re-encoding throws, the original file bytes are returned; NativeImage has
                // just decoded them, so registerFromCache can decode them too.
                try { return img.asByteArray(); } catch (IOException e) { return raw; } // 小图：直接再编码
            }
            raw = null; // 尽早释放原图字节
            return pngBytes(downsampleNative(img));
        }
    }

    /** 子采样步长：长边 ÷ MAX_SIDE 向上取整；≤MAX_SIDE 返回 1（不采样）。 */
    private static int stepFor(int longSide) {
        if (longSide <= MAX_SIDE) return 1;
        // Example: 4097 gives (4097 + 2047) / 2048 = 3, and 4096 gives 2. The long arithmetic
        // keeps the sum from overflowing near Integer.MAX_VALUE.
        return (int) ((longSide + MAX_SIDE - 1L) / MAX_SIDE);
    }

    /** 把 BufferedImage 等比缩到长边≤{@link #MAX_SIDE}：先逐次减半，再一次插值到目标。 */
    private static BufferedImage shrink(BufferedImage src) {
        if (Math.max(src.getWidth(), src.getHeight()) <= MAX_SIDE) return src; // 已达标：零缩放
        BufferedImage cur = src;
        // Example: 9000x6000 halves to 4500x3000 and then 2250x1500, and stops because 1125 <
        // 2048; the final pass scales by 2048/2250 to 2048x1365.
        while (Math.max(cur.getWidth(), cur.getHeight()) / 2 >= MAX_SIDE) {
            int w = Math.max(1, cur.getWidth() / 2);
            int h = Math.max(1, cur.getHeight() / 2);
            cur = scaleTo(cur, w, h);
        }
        long cl = Math.max(cur.getWidth(), cur.getHeight());
        // Halving can land exactly on MAX_SIDE, in which case no final pass is needed.
        if (cl <= MAX_SIDE) return cur;
        double k = (double) MAX_SIDE / cl; // 夹紧到目标
        return scaleTo(cur, Math.max(1, (int) Math.round(cur.getWidth() * k)),
                       Math.max(1, (int) Math.round(cur.getHeight() * k)));
    }

    private static BufferedImage scaleTo(BufferedImage src, int w, int h) {
        // ARGB output keeps the alpha channel through scaling and PNG encoding.
        BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = dst.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g.drawImage(src, 0, 0, w, h, null);
        } finally {
            g.dispose();
        }
        return dst;
    }

    /** stb_image 兜底路径的下采样：按步长取最近像素，并把 NativeImage 的 ABGR 转为 ARGB（R↔B 互换）。 */
    private static BufferedImage downsampleNative(NativeImage src) {
        int srcW = src.getWidth(), srcH = src.getHeight();
        // Example: 5000x3000 gives step 3 and a 1666x1000 output; the min() calls keep sample
        // coordinates inside the source.
        int step = stepFor(Math.max(srcW, srcH));
        int tw = Math.max(1, srcW / step);
        int th = Math.max(1, srcH / step);
        BufferedImage out = new BufferedImage(tw, th, BufferedImage.TYPE_INT_ARGB);
        int[] row = new int[tw];
        for (int oy = 0; oy < th; oy++) {
            int sy = Math.min(srcH - 1, oy * step);
            for (int ox = 0; ox < tw; ox++) {
                int p = src.getPixelRGBA(Math.min(srcW - 1, ox * step), sy);
                // Example: 0xFF0000FF becomes 0xFFFF0000; alpha and green stay in place while the
                // low and third bytes trade places.
                row[ox] = (p & 0xFF00FF00) | ((p & 0xFF) << 16) | ((p >>> 16) & 0xFF);
            }
            out.setRGB(0, oy, tw, 1, row, 0, tw);
        }
        return out;
    }

    /** 把 BufferedImage 编码为 PNG 字节。 */
    private static byte[] pngBytes(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO.write returns false when no PNG writer accepts the image; empty output is
        // treated the same way.
        if (!ImageIO.write(img, "png", out) || out.size() == 0) {
            throw new IOException("背景图片无法编码为 PNG");
        }
        return out.toByteArray();
    }

    /** 释放当前注册的纹理（PNG 缓存保留，下次绘制时重新注册）。 */
    public static void releaseIdle() {
        if (owned == null) return;
        // Ownership is dropped before the release call, so a throwing release still leaves nothing
        // owned. pngCache and loadedPath stay, and the next ensure is a cache hit.
        owned = null;
        try {
            Minecraft.getInstance().getTextureManager().release(ID);
        } catch (Exception | OutOfMemoryError ignored) {}
    }

    /** 用缓存的 PNG 字节解码并注册为动态纹理，替换旧纹理。 */
    private static void registerFromCache() {
        // Nothing is registered until ensure has stored bytes.
        if (pngCache == null) return;
        NativeImage decoded = null;
        try {
            decoded = NativeImage.read(pngCache);
        } catch (Exception | OutOfMemoryError unreadable) {
            decoded = null;
        }
        if (decoded == null) return;
        TextureManager textures = Minecraft.getInstance().getTextureManager();
        try {
            if (owned != null) {
                // The old texture is released before the new one is registered at the same id.
                textures.release(ID);
                owned = null;
            }
            owned = new DynamicTexture(decoded);
            textures.register(ID, owned);
        } catch (Exception | OutOfMemoryError e) {
            owned = null;
            // The decoded image is closed only on failure; on success the DynamicTexture holds it.
            decoded.close();
        }
    }

    /**
     * 打开选图对话框（默认截图文件夹）。选中后在游戏线程回调 onPicked；取消则不回调。
     * 全屏时先退出全屏，结束后恢复。
     */
    public static void choose(Minecraft mc, Consumer<String> onPicked) {
        // Guards against re-entry: a call made while a dialog is open is ignored.
        if (dialogPending) return;
        Path screenshots = mc.gameDirectory.toPath().resolve("screenshots");
        // A failure to create the folder is ignored; the dialog still starts from that path.
        try { Files.createDirectories(screenshots); } catch (IOException ignored) {}
        dialogPending = true;
        Window window = mc.getWindow();
        boolean wasFullscreen = window.isFullscreen();
        if (wasFullscreen) {
            // Leaves fullscreen for the dialog and syncs the option with the window's actual
            // state.
            window.toggleFullScreen();
            mc.options.fullscreen().set(window.isFullscreen());
        }
        File dir = screenshots.toFile();
        try {
            // The dialog runs on the AWT event thread, so the game thread is not blocked while it
            // is open.
            EventQueue.invokeLater(() -> {
                String picked = null;
                try {
                    // Waits 200 ms before showing the dialog; an interrupt cuts the wait short and
                    // restores the interrupt flag.
                    try { Thread.sleep(200L); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
                    try {
                        picked = askNativeDialog(dir);
                    } catch (Throwable nativeUnavailable) {
                        // Falls back to the Swing chooser when the native dialog throws; if both
                        // throw, picked stays null and no callback runs.
                        try { picked = askSwingDialog(dir); } catch (Throwable ignored) {}
                    }
                } finally {
                    String result = picked;
                    // Because this is in finally, the flag reset, the fullscreen restore and the
                    // callback always run, and mc.execute runs them on the game thread.
                    mc.execute(() -> {
                        dialogPending = false;
                        Window win = mc.getWindow();
                        // Restores fullscreen only if it was on before and the window is still
                        // windowed.
                        if (wasFullscreen && !win.isFullscreen()) {
                            win.toggleFullScreen();
                            mc.options.fullscreen().set(win.isFullscreen());
                        }
                        if (result != null) onPicked.accept(result);
                    });
                }
            });
        } catch (Throwable awtUnavailable) {
            // If scheduling on the event queue throws, the state is restored at once on the
            // calling thread.
            dialogPending = false;
            if (wasFullscreen && !window.isFullscreen()) {
                window.toggleFullScreen();
                mc.options.fullscreen().set(window.isFullscreen());
            }
        }
    }

    private static String askNativeDialog(File dir) {
        FileDialog dialog = new FileDialog((Frame) null, "选择背景图片（默认截图文件夹，不限大小/字节/格式）", FileDialog.LOAD);
        dialog.setDirectory(dir.getAbsolutePath());
        dialog.setFile("*.*");
        dialog.setVisible(true);
        String name = dialog.getFile();
        if (name == null) return null;
        String base = dialog.getDirectory();
        // When the dialog reports no directory, the name is resolved against the starting folder.
        return (base == null ? dir.toPath() : Path.of(base)).resolve(name).toAbsolutePath().normalize().toString();
    }

    private static String askSwingDialog(File dir) {
        JFileChooser chooser = new JFileChooser(dir);
        chooser.setDialogTitle("选择背景图片（默认截图文件夹，不限大小/字节/格式）");
        chooser.setAcceptAllFileFilterUsed(true);
        chooser.setFileHidingEnabled(false);
        if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
            File picked = chooser.getSelectedFile();
            if (picked != null) return picked.toPath().toAbsolutePath().normalize().toString();
        }
        return null;
    }

    /** 显示用的短文件名：过长时保留首尾，中间用省略号。 */
    public static String shortName(String file) {
        if (file == null || file.isBlank()) return "";
        String name;
        try {
            name = Path.of(file).getFileName().toString();
        } catch (Exception e) {
            name = file;
        }
        // Example: a 30-character name keeps its first 12 and last 11 characters around the
        // ellipsis, giving 24 characters.
        if (name.length() > 26) {
            name = name.substring(0, 12) + "…" + name.substring(name.length() - 11);
        }
        return name;
    }

    public static void tellBadImage(Minecraft mc, String file) {
        if (mc.player != null) {
            // false puts the message in chat rather than the action bar.
            mc.player.displayClientMessage(Component.translatable("msg.chainminer.bg_image_bad",
                    Component.literal(shortName(file))).withStyle(ChatFormatting.RED), false);
        }
    }

    public static void tellPicked(Minecraft mc, String file) {
        if (mc.player != null) {
            // true shows the message in the action bar.
            mc.player.displayClientMessage(Component.translatable("msg.chainminer.bg_image_picked",
                    Component.literal(shortName(file))).withStyle(ChatFormatting.GREEN), true);
        }
    }

    public static boolean existsIn(BgSettings s) {
        // Checks the disk on every call, without the throttling that ensure uses.
        return s != null && s.image != null && !s.image.isBlank() && Files.isRegularFile(Path.of(s.image));
    }
}
