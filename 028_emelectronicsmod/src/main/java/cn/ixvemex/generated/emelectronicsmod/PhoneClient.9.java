package cn.ixvemex.generated.emelectronicsmod;
import com.mojang.blaze3d.platform.NativeImage;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

public final class PhoneClient {

    public static final class PhoneScreen extends Screen {

        private static final class PhotoEntry {

            private final String fileName;

            private final Path path;

            private final ResourceLocation thumb;

            private PhotoEntry(String fileName, Path path, ResourceLocation thumb) {
                this.fileName = fileName;
                this.path = path;
                this.thumb = thumb;
            }
        }

        private static final List<PhotoEntry> PHOTO_ENTRIES = new ArrayList<>();

        private static final Map<String, ResourceLocation> PHOTO_THUMB_CACHE = new HashMap<>();

        private static boolean photosLoaded;

        private static String photoNotice = "";

        private static int photoScrollRow;

        private static String photoPurpose = "wallpaper";

        private static NativeImage cropSource;

        private static int cropSourceWidth;

        private static int cropSourceHeight;

        private static ResourceLocation cropTexture;

        private static DynamicTexture cropDynamicTexture;

        private static double cropZoom = 1.0D;

        private static int cropPanX;

        private static int cropPanY;

        private static double cropDragStartX;

        private static double cropDragStartY;

        private static int cropStartPanX;

        private static int cropStartPanY;

        private static boolean cropPanning;

        private enum Page {
            LOCK, PASSCODE, HOME, CAMERA, CALCULATOR, MUSIC, CHAT, WEATHER, SETTINGS, ACCOUNT, GENERAL, ACCESSIBILITY, STANDBY, BATTERY, PASSWORD, STORE, WORKSHOP, CUSTOM_APP, CHESS, GOMOKU, WECHAT_LOGIN, LUDO, EDGE, GO, DOU_DIZHU, PHOTO_PICKER, PHOTO_CROP
        }

        private Page page = Page.LOCK;

        private boolean appTransitionActive;

        /**
         * The album is loaded once until photosLoaded is cleared, which happens on a reselect.
         * Only the 120 newest regular, non-junk files are kept, newest first, with ties broken by
         * lower-case name. Unsupported, unreadable and overflow counts are added to photoNotice.
         */
        private static void ensurePhotosLoaded() {
            if (photosLoaded) return;
            photosLoaded = true;
            PHOTO_ENTRIES.clear();
            photoScrollRow = 0;
            Path folder = photosFolder();
            try {
                Files.createDirectories(folder);
            } catch (IOException ignored) {
                photoNotice = "无法创建相册文件夹";
            }
            int unsupportedCount = 0;
            int unreadableCount = 0;
            int overflowCount = 0;
            try (Stream<Path> stream = Files.list(folder)) {
                List<Path> all = stream.filter(Files::isRegularFile).filter(path -> !isJunkFile(path.getFileName().toString())).sorted(Comparator.comparingLong((Path path) -> safeModifiedTime(path)).reversed().thenComparing(path -> path.getFileName().toString().toLowerCase(Locale.ROOT))).toList();
                // The cap is applied before the format check, so unsupported files still use up
                // places among the 120.
                if (all.size() > 120) {
                    overflowCount = all.size() - 120;
                    all = all.subList(0, 120);
                }
                for (Path file : all) {
                    String name = file.getFileName().toString();
                    if (!isSupportedImage(name)) {
                        unsupportedCount++;
                        continue;
                    }
                    // The key pairs the normalized absolute path with the modification time, so an
                    // edited file gets a new key and a fresh thumbnail, while an unchanged file
                    // reuses its registered texture across reloads.
                    String key = file.toAbsolutePath().normalize() + "@" + safeModifiedTime(file);
                    ResourceLocation thumb = PHOTO_THUMB_CACHE.get(key);
                    if (thumb == null) {
                        thumb = buildPhotoThumb(file, key);
                    }
                    if (thumb != null) {
                        PHOTO_ENTRIES.add(new PhotoEntry(name, file, thumb));
                    } else {
                        unreadableCount++;
                    }
                }
            } catch (IOException | RuntimeException exception) {
                photoNotice = "相册文件夹读取失败";
            }
            List<String> problems = new ArrayList<>();
            if (unsupportedCount > 0) {
                problems.add("有" + unsupportedCount + "张是webp/heic等格式，转成png/jpg就能显示");
            }
            if (unreadableCount > 0) {
                problems.add("有" + unreadableCount + "张文件损坏或后缀与内容不符");
            }
            if (overflowCount > 0) {
                problems.add("图片太多，只显示最近120张");
            }
            if (!problems.isEmpty()) {
                String tail = String.join("；", problems);
                photoNotice = photoNotice.isEmpty() ? tail : photoNotice + "｜" + tail;
            }
        }

        /**
         * NativeImage.read handles the PNG path first. On any failure, ImageIO is tried so formats
         * such as JPEG, BMP and GIF still load. The method returns null when neither succeeds or
         * the image is under 4 pixels on a side.
         */
        private static NativeImage decodeImage(Path file) {
            try (InputStream input = Files.newInputStream(file)) {
                return NativeImage.read(input);
            } catch (IOException | RuntimeException e) {
                // fall back to ImageIO below
            }
            try {
                BufferedImage image = ImageIO.read(file.toFile());
                if (image == null) return null;
                int width = image.getWidth();
                int height = image.getHeight();
                if (width < 4 || height < 4) return null;
                // Large images are scaled so the longer side becomes 2048, keeping the aspect. For
                // example, 4000x3000 becomes 2048x1536. Each side is at least 4.
                if (width > 2048 || height > 2048) {
                    double shrink = 2048.0D / Math.max(width, height);
                    int newWidth = Math.max(4, (int) Math.round(width * shrink));
                    int newHeight = Math.max(4, (int) Math.round(height * shrink));
                    BufferedImage shrunk = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);
                    Graphics2D g2 = shrunk.createGraphics();
                    g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                    g2.drawImage(image, 0, 0, newWidth, newHeight, null);
                    g2.dispose();
                    image = shrunk;
                    width = newWidth;
                    height = newHeight;
                }
                // getRGB returns ARGB ints. Redrawing into TYPE_INT_ARGB gives every source format
                // one pixel layout before copying into the RGBA NativeImage.
                if (image.getType() != BufferedImage.TYPE_INT_ARGB) {
                    BufferedImage argb = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                    Graphics2D g2 = argb.createGraphics();
                    g2.drawImage(image, 0, 0, null);
                    g2.dispose();
                    image = argb;
                }
                int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
                NativeImage out = new NativeImage(NativeImage.Format.RGBA, width, height, false);
                for (int py = 0; py < height; py++) {
                    for (int px = 0; px < width; px++) {
                        out.setPixelRGBA(px, py, pixels[py * width + px]);
                    }
                }
                return out;
            } catch (IOException | RuntimeException exception) {
                return null;
            }
        }

        private static ResourceLocation buildPhotoThumb(Path file, String key) {
            NativeImage source = null;
            NativeImage thumb = null;
            try {
                source = decodeImage(file);
                if (source == null) return null;
                int width = source.getWidth();
                int height = source.getHeight();
                if (width < 4 || height < 4) return null;
                // The 148x180 thumbnail is drawn later at 74x90 in each picker cell, so the blit
                // call must keep these sizes in step.
                int thumbWidth = 148;
                int thumbHeight = 180;
                double cellAspect = (double) thumbWidth / (double) thumbHeight;
                int sourceLeft = 0;
                int sourceTop = 0;
                int sourceWidth;
                int sourceHeight;
                // This centre-crops the source to the cell aspect of 148/180 ≈ 0.822. For example,
                // 1000x1000 is wider, so it keeps a 822x1000 strip starting at x=89.
                if ((double) width / (double) height > cellAspect) {
                    sourceHeight = height;
                    sourceWidth = Math.max(1, (int) Math.round(height * cellAspect));
                    sourceLeft = (width - sourceWidth) / 2;
                } else {
                    sourceWidth = width;
                    sourceHeight = Math.max(1, (int) Math.round(width / cellAspect));
                    sourceTop = (height - sourceHeight) / 2;
                }
                thumb = new NativeImage(NativeImage.Format.RGBA, thumbWidth, thumbHeight, false);
                source.resizeSubRectTo(sourceLeft, sourceTop, sourceWidth, sourceHeight, thumb);
                // The hash makes the texture id deterministic per cache key. Math.abs of
                // Integer.MIN_VALUE stays negative, and toUnsignedString still yields a valid hex
                // id for it.
                String id = "phone_photo_" + Integer.toUnsignedString(Math.abs(key.hashCode()), 16);
                ResourceLocation location = Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(thumb));
                // Ownership of the pixels passed to the DynamicTexture on registration; clearing
                // the local stops the finally block from closing an image the texture now uses.
                thumb = null;
                PHOTO_THUMB_CACHE.put(key, location);
                return location;
            } catch (RuntimeException exception) {
                return null;
            } finally {
                if (source != null) source.close();
                if (thumb != null) thumb.close();
            }
        }

        /**
         * Each viewport is {left, top, width, height} relative to the phone origin: a 200x200
         * square for an avatar and 180x300 for a wallpaper. The click tests and the rendering both
         * read from here.
         */
        private static int[] cropViewport() {
            if ("avatar".equals(photoPurpose)) {
                return new int[] { 35, 84, 200, 200 };
            }
            return new int[] { 45, 64, 180, 300 };
        }

        /**
         * This is a cover fit: the larger ratio makes the image fill the whole viewport at zoom 1.
         * For example, 1000x500 into the 180x300 wallpaper viewport gives max(0.18, 0.6) = 0.6, or
         * 600x300.
         */
        private static double cropFitScale() {
            int[] viewport = cropViewport();
            if (cropSourceWidth <= 0 || cropSourceHeight <= 0) return 1.0D;
            return Math.max((double) viewport[2] / (double) cropSourceWidth, (double) viewport[3] / (double) cropSourceHeight);
        }

        /**
         * The pan is clamped to half the overflow on each axis, so the image edge never moves
         * inside the viewport. Drag deltas are taken from the pan at the start of the drag, not
         * added up each frame.
         */
        private static void clampCropPan(int dragDx, int dragDy) {
            int[] viewport = cropViewport();
            double scale = cropFitScale() * cropZoom;
            int drawWidth = (int) Math.round(cropSourceWidth * scale);
            int drawHeight = (int) Math.round(cropSourceHeight * scale);
            int maxPanX = Math.max(0, (drawWidth - viewport[2]) / 2);
            int maxPanY = Math.max(0, (drawHeight - viewport[3]) / 2);
            cropPanX = Math.max(-maxPanX, Math.min(maxPanX, cropStartPanX + dragDx));
            cropPanY = Math.max(-maxPanY, Math.min(maxPanY, cropStartPanY + dragDy));
        }

        /**
         * Zoom is limited to 1x–6x. The current pan becomes the drag start so the re-clamp keeps
         * it, only pulling it back when the image has shrunk.
         */
        private static void setCropZoom(double value) {
            cropZoom = Math.max(1.0D, Math.min(6.0D, value));
            cropStartPanX = cropPanX;
            cropStartPanY = cropPanY;
            clampCropPan(0, 0);
        }

        /**
         * When a DynamicTexture wraps cropSource, closing the texture also closes that image, so
         * only one of the two is closed. That avoids freeing the same native image twice.
         */
        private static void releaseCropSource() {
            if (cropDynamicTexture != null) {
                cropDynamicTexture.close();
                cropDynamicTexture = null;
            } else if (cropSource != null) {
                cropSource.close();
            }
            cropSource = null;
            cropSourceWidth = 0;
            cropSourceHeight = 0;
            cropTexture = null;
            cropPanning = false;
        }

        private void pickPhotoForCrop(PhotoEntry entry) {
            NativeImage image = decodeImage(entry.path);
            if (image == null) {
                photoNotice = "这张图片打不开，换一张 png/jpg 试试";
                return;
            }
            try {
                // The previous crop image and texture are released before the new fields are set.
                // The new image is held only in the local until then, so the release cannot close
                // it.
                releaseCropSource();
                cropSource = image;
                cropSourceWidth = image.getWidth();
                cropSourceHeight = image.getHeight();
                cropZoom = 1.0D;
                cropPanX = 0;
                cropPanY = 0;
                cropStartPanX = 0;
                cropStartPanY = 0;
                cropDynamicTexture = new DynamicTexture(image);
                // System.nanoTime makes the id change on each pick. Picking the same file again
                // then registers a new texture rather than reusing the last preview's id.
                String id = "phone_crop_preview_" + Integer.toUnsignedString(Math.abs((entry.fileName + System.nanoTime()).hashCode()), 16);
                cropTexture = Minecraft.getInstance().getTextureManager().register(id, cropDynamicTexture);
                page = Page.PHOTO_CROP;
                rebuildInputs();
            } catch (RuntimeException exception) {
                image.close();
                photoNotice = "这张图片打不开，换一张 png/jpg 试试";
            }
        }

        private void renderPhotoPicker(GuiGraphics g, int x, int y) {
            ensurePhotosLoaded();
            roundedRect(g, x + 12, y + 37, x + 270 - 12, y + 68, 11, 0xD818202E);
            drawScaled(g, "‹", x + 21, y + 42, 1.38F, 0xFFFFFFFF);
            drawScaled(g, "avatar".equals(photoPurpose) ? "选择头像图片" : "选择壁纸图片", x + 40, y + 46, 0.84F, 0xFFFFFFFF);
            drawScaled(g, "相册 · .minecraft/phone_photos", x + 18, y + 78, 0.60F, 0xFF9AA7B8);
            roundedRect(g, x + 186, y + 73, x + 252, y + 91, 7, 0xFF22B983);
            drawCenteredScaled(g, "打开文件夹", x + 219, y + 77, 0.56F, 0xFFFFFFFF);
            if (PHOTO_ENTRIES.isEmpty()) {
                roundedRect(g, x + 24, y + 130, x + 270 - 24, y + 232, 12, 0x33FFFFFF);
                drawCenteredScaled(g, "相册还是空的", x + 135, y + 148, 0.88F, 0xFFFFFFFF);
                drawCenteredScaled(g, "把 png / jpg / bmp / gif 图片", x + 135, y + 176, 0.62F, 0xFF9AA7B8);
                drawCenteredScaled(g, "放进 .minecraft/phone_photos 即可", x + 135, y + 194, 0.62F, 0xFF9AA7B8);
                drawCenteredScaled(g, "webp 请先转成 png/jpg · 重新进本页会刷新", x + 135, y + 214, 0.52F, 0xFF7C8899);
            } else {
                // This is the number of rows rounded up for three columns. The page hint shows
                // totalRows-2 positions because three rows are visible at once.
                int totalRows = (PHOTO_ENTRIES.size() + 2) / 3;
                for (int slot = 0; slot < 3; slot++) {
                    int row = photoScrollRow + slot;
                    if (row >= totalRows) break;
                    for (int column = 0; column < 3; column++) {
                        int index = row * 3 + column;
                        if (index >= PHOTO_ENTRIES.size()) break;
                        PhotoEntry entry = PHOTO_ENTRIES.get(index);
                        int cellLeft = x + 20 + column * 77;
                        int cellTop = y + 96 + slot * 96;
                        roundedRect(g, cellLeft - 2, cellTop - 2, cellLeft + 76, cellTop + 92, 7, 0xFF2A3547);
                        g.blit(entry.thumb, cellLeft, cellTop, 74, 90, 0.0F, 0.0F, 148, 180, 148, 180);
                        roundedRect(g, cellLeft, cellTop + 76, cellLeft + 74, cellTop + 90, 4, 0x8C05070B);
                        drawCenteredScaled(g, photoBaseName(entry.fileName), cellLeft + 37, cellTop + 80, 0.52F, 0xFFFFFFFF);
                    }
                }
            }
            if (!photoNotice.isEmpty()) {
                drawCenteredScaled(g, trim(photoNotice, 36), x + 135, y + 384, 0.52F, 0xFFFFD54F);
            }
            int totalRows = (PHOTO_ENTRIES.size() + 2) / 3;
            String hint = totalRows > 3 ? "点图裁切 · 滚轮翻页 " + (photoScrollRow + 1) + "/" + (totalRows - 2) : "点一张图片进入裁切";
            drawCenteredScaled(g, hint, x + 135, y + 400, 0.58F, 0xFF7C8899);
        }

        private boolean photoPickerClick(double mx, double my) {
            if (my >= 73 && my <= 91 && mx >= 186) {
                try {
                    Files.createDirectories(photosFolder());
                    Util.getPlatform().openFile(photosFolder().toFile());
                } catch (IOException | RuntimeException exception) {
                    photoNotice = "请手动打开 .minecraft/phone_photos";
                }
                return true;
            }
            // Every click on this page is taken as handled, even when it lands outside a cell.
            if (my < 96 || my >= 384 || mx < 18) return true;
            int column = (int) ((mx - 20) / 77);
            int slot = (int) ((my - 96) / 96);
            int localX = (int) ((mx - 20) - column * 77);
            int localY = (int) ((my - 96) - slot * 96);
            // Each cell is 74x90 plus its 2-pixel frame inside a 77x96 pitch. Clicks in the gap
            // between cells fall through without a pick.
            if (column < 0 || column >= 3 || slot < 0 || slot >= 3 || localX > 76 || localY > 92) return true;
            int index = (photoScrollRow + slot) * 3 + column;
            if (index < PHOTO_ENTRIES.size()) {
                pickPhotoForCrop(PHOTO_ENTRIES.get(index));
            }
            return true;
        }

        private void renderPhotoCrop(GuiGraphics g, int x, int y) {
            // If the crop state was released, this falls back to the picker instead of drawing a
            // missing texture.
            if (cropSource == null || cropTexture == null) {
                page = Page.PHOTO_PICKER;
                return;
            }
            roundedRect(g, x + 12, y + 37, x + 270 - 12, y + 68, 11, 0xD818202E);
            drawScaled(g, "‹", x + 21, y + 42, 1.38F, 0xFFFFFFFF);
            drawScaled(g, "avatar".equals(photoPurpose) ? "裁切头像" : "裁切壁纸", x + 40, y + 46, 0.84F, 0xFFFFFFFF);
            drawCenteredScaled(g, "缩放 " + Math.round(cropZoom * 100.0D) + "%", x + 270 - 46, y + 47, 0.60F, 0xFF9AA7B8);
            int[] viewport = cropViewport();
            int vx = x + viewport[0];
            int vy = y + viewport[1];
            int vw = viewport[2];
            int vh = viewport[3];
            double scale = cropFitScale() * cropZoom;
            int drawWidth = (int) Math.round(cropSourceWidth * scale);
            int drawHeight = (int) Math.round(cropSourceHeight * scale);
            int drawLeft = vx + (vw - drawWidth) / 2 + cropPanX;
            int drawTop = vy + (vh - drawHeight) / 2 + cropPanY;
            // Scissor clipping is skipped during an app transition.
            boolean clip = !appTransitionActive;
            if (clip) clipPhoneRegion(g, vx, vy, vx + vw, vy + vh);
            g.blit(cropTexture, drawLeft, drawTop, drawWidth, drawHeight, 0.0F, 0.0F, cropSourceWidth, cropSourceHeight, cropSourceWidth, cropSourceHeight);
            if (clip) restorePhoneScreenClip(g);
            // These are rule-of-thirds guide lines over the viewport.
            g.fill(vx + vw / 3, vy, vx + vw / 3 + 1, vy + vh, 0x40FFFFFF);
            g.fill(vx + vw * 2 / 3, vy, vx + vw * 2 / 3 + 1, vy + vh, 0x40FFFFFF);
            g.fill(vx, vy + vh / 3, vx + vw, vy + vh / 3 + 1, 0x40FFFFFF);
            g.fill(vx, vy + vh * 2 / 3, vx + vw, vy + vh * 2 / 3 + 1, 0x40FFFFFF);
            roundedOutline(g, vx, vy, vx + vw, vy + vh, 4, 0xFFFFFFFF);
            drawCenteredScaled(g, "拖动图片选区域 · 滚轮缩放 · 任意分辨率都兼容", x + 135, y + 374, 0.52F, 0xFF9AA7B8);
            roundedRect(g, x + 18, y + 392, x + 86, y + 418, 8, 0xFF3A4658);
            drawCenteredScaled(g, "重选", x + 52, y + 400, 0.76F, 0xFFFFFFFF);
            roundedRect(g, x + 96, y + 392, x + 164, y + 418, 8, 0xFF3A4658);
            drawCenteredScaled(g, "取消", x + 130, y + 400, 0.76F, 0xFFFFFFFF);
            roundedRect(g, x + 174, y + 392, x + 252, y + 418, 8, 0xFF168B58);
            drawCenteredScaled(g, "应用", x + 213, y + 400, 0.76F, 0xFFFFFFFF);
        }

        private boolean photoCropClick(double mx, double my) {
            if (my >= 392 && my <= 418) {
                if (mx >= 174) {
                    applyCrop();
                } else if (mx >= 96) {
                    releaseCropSource();
                    page = Page.PHOTO_PICKER;
                } else if (mx >= 18) {
                    releaseCropSource();
                    photosLoaded = false;
                    page = Page.PHOTO_PICKER;
                }
                return true;
            }
            int[] viewport = cropViewport();
            // A press inside the viewport starts a pan and records the pointer and pan origin that
            // clampCropPan uses for the drag deltas.
            if (mx >= viewport[0] && mx <= viewport[0] + viewport[2] && my >= viewport[1] && my <= viewport[1] + viewport[3]) {
                cropPanning = true;
                cropDragStartX = mx;
                cropDragStartY = my;
                cropStartPanX = cropPanX;
                cropStartPanY = cropPanY;
            }
            return true;
        }
    }
}
