package cn.ixvemex.generated.emelectronicsmod;
import com.mojang.blaze3d.platform.NativeImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;

public final class PhoneClient {

    public static final class PhoneScreen extends Screen {
        private static final String DOU_DIZHU = "dou_dizhu";
        private static int selectedFont;
        private static final String[] WALLPAPER_NAMES = {"曜夜", "碧浪", "蓝纱", "晨曦", "海岸", "极光", "气泡", "雪山", "霓虹城"};
        private static final int[][] WALLPAPER_SIZES = {{640, 1385}, {640, 1138}, {640, 1385}, {1024, 1024},
                {1024, 1024}, {1024, 1024}, {1024, 1024}, {1024, 1024}, {1024, 1024}};
        private static final List<ResourceLocation> CUSTOM_WALLPAPERS = new ArrayList<>();
        private static final List<String> CUSTOM_WALLPAPER_NAMES = new ArrayList<>();
        private static final List<ResourceLocation> ALL_WALLPAPERS = new ArrayList<>();
        private static final List<String> ALL_WALLPAPER_NAMES = new ArrayList<>();
        private static final List<Integer> ALL_WALLPAPER_WIDTHS = new ArrayList<>();
        private static final List<Integer> ALL_WALLPAPER_HEIGHTS = new ArrayList<>();
        private static boolean customWallpapersLoaded;
        private static final List<WorkshopApp> WORKSHOP_APPS = new ArrayList<>();
        private static int wallpaperIndex;
        private static boolean airplaneMode;
        private static boolean cellularEnabled = true;
        private static boolean standbyDisplay = true;
        private static boolean lowPowerMode;

        private static final class WorkshopApp {
            private final String name;
            private final String description;
            private final String author;

            private WorkshopApp(String name, String description, String author) {
                this.name = name;
                this.description = description;
                this.author = author;
            }
        }

        private enum Page {LOCK, PASSCODE, HOME, CAMERA, CALCULATOR, MUSIC, CHAT, WEATHER, SETTINGS,
            ACCOUNT, GENERAL, ACCESSIBILITY, STANDBY, BATTERY, PASSWORD, STORE, WORKSHOP, CUSTOM_APP, CHESS,
            GOMOKU, WECHAT_LOGIN, LUDO, EDGE, GO, DOU_DIZHU, PHOTO_PICKER, PHOTO_CROP}

        private Page page = Page.LOCK;
        private String entered = "";
        private int shakeTicks;
        private float swipeOffset;
        private int rippleTicks;
        private int rippleX;
        private int rippleY;

        private static void ensureWallpapersLoaded() {
            if (customWallpapersLoaded) {
                return;
            }
            // The flag is set before any loading, so a failure part-way still counts as loaded and
            // the lists are not rebuilt until the flag is cleared.
            customWallpapersLoaded = true;
            ALL_WALLPAPERS.clear();
            ALL_WALLPAPER_NAMES.clear();
            ALL_WALLPAPER_WIDTHS.clear();
            ALL_WALLPAPER_HEIGHTS.clear();
            CUSTOM_WALLPAPERS.clear();
            CUSTOM_WALLPAPER_NAMES.clear();
            // Built-in wallpapers always come first, so indices 0 to 8 stay stable and custom
            // files follow in name order.
            Collections.addAll(ALL_WALLPAPERS, WALLPAPERS);
            Collections.addAll(ALL_WALLPAPER_NAMES, WALLPAPER_NAMES);
            // Widths and heights are kept in lists parallel to ALL_WALLPAPERS; every add to one
            // list must be matched by an add to the others, in the same order.
            for (int[] size : WALLPAPER_SIZES) {
                ALL_WALLPAPER_WIDTHS.add(size[0]);
                ALL_WALLPAPER_HEIGHTS.add(size[1]);
            }

            Path folder = Minecraft.getInstance().gameDirectory.toPath().resolve("phone_wallpapers");
            try {
                Files.createDirectories(folder);
                try (Stream<Path> stream = Files.list(folder)) {
                    // Only regular files ending in ".png", in any letter case, are taken. They are
                    // sorted by lower-cased file name so the order does not depend on the file
                    // system, and at most 24 are loaded.
                    stream.filter(Files::isRegularFile)
                            .filter(path -> path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".png"))
                            .sorted(Comparator.comparing(path -> path.getFileName().toString().toLowerCase(Locale.ROOT)))
                            .limit(24)
                            .forEach(PhoneScreen::loadCustomWallpaper);
                }
            } catch (IOException exception) {
                // Custom wallpapers are optional; the built-in ones stay available.
            }
            // Fallback so the list is never empty, which keeps the floorMod below from dividing by
            // zero.
            if (ALL_WALLPAPERS.isEmpty()) {
                ALL_WALLPAPERS.add(WALLPAPERS[0]);
                ALL_WALLPAPER_NAMES.add(WALLPAPER_NAMES[0]);
                ALL_WALLPAPER_WIDTHS.add(WALLPAPER_SIZES[0][0]);
                ALL_WALLPAPER_HEIGHTS.add(WALLPAPER_SIZES[0][1]);
            }
            // Brings a saved index back into range after the list shrinks, and wraps negative
            // values, e.g. -1 with 10 wallpapers becomes 9.
            wallpaperIndex = Math.floorMod(wallpaperIndex, ALL_WALLPAPERS.size());
        }

        private static final Map<String, ResourceLocation> CUSTOM_WALLPAPER_CACHE = new HashMap<>();
        private static final Map<String, int[]> CUSTOM_WALLPAPER_SIZES = new HashMap<>();
        private static final int WECHAT_LINE_HEIGHT = 12;
        private static final int WECHAT_BUBBLE_MAX_WIDTH = 206;
        private static final int WECHAT_AVATAR_SIZE = 24;
        private static final int WECHAT_AVATAR_GAP = 4;
        private static final int WECHAT_LABEL_HEIGHT = 11;
        private static final int WECHAT_BUBBLE_PADDING_X = 10;
        private static final int WECHAT_BUBBLE_PADDING_Y = 7;
        private static final int WECHAT_ROW_GAP = 8;
        private static final int WECHAT_VIEWPORT_TOP = 77;
        private static final int WECHAT_VIEWPORT_BOTTOM = 306;
        private static final float WECHAT_TEXT_SCALE = 0.78F;
        private static final long WECHAT_BUBBLE_POP_MILLIS = 320L;
        private static final long WECHAT_TAB_SWAP_MILLIS = 300L;
        private static final long WECHAT_LIST_ANIM_MILLIS = 320L;
        private static final long WECHAT_LIST_ROW_STAGGER_MILLIS = 40L;

        private static void loadCustomWallpaper(Path path) {
            // The key holds both the normalized absolute path and the modification time, so an
            // edited file gets a new key and is read again, while an unchanged file reuses its
            // registered texture.
            String cacheKey = path.toAbsolutePath().normalize() + "@" + safeModifiedTime(path);
            ResourceLocation cached = CUSTOM_WALLPAPER_CACHE.get(cacheKey);
            if (cached != null) {
                // The 256x256 default applies only if a cached location has no recorded size; both
                // maps are filled together below.
                int[] size = CUSTOM_WALLPAPER_SIZES.getOrDefault(cacheKey, new int[]{256, 256});
                CUSTOM_WALLPAPERS.add(cached);
                CUSTOM_WALLPAPER_NAMES.add(trimWallpaperName(path.getFileName().toString()));
                ALL_WALLPAPERS.add(cached);
                ALL_WALLPAPER_NAMES.add(trimWallpaperName(path.getFileName().toString()));
                ALL_WALLPAPER_WIDTHS.add(size[0]);
                ALL_WALLPAPER_HEIGHTS.add(size[1]);
                return;
            }
            try (InputStream input = Files.newInputStream(path)) {
                NativeImage image = NativeImage.read(input);
                DynamicTexture texture = new DynamicTexture(image);
                // The texture id comes from the key's hash as unsigned hex, so the same path and
                // time always map to the same id. Two different keys with equal hashes would share
                // one id.
                String id = "phone_custom_wallpaper_" + Integer.toUnsignedString(cacheKey.hashCode(), 16);
                ResourceLocation location = Minecraft.getInstance().getTextureManager().register(id, texture);
                CUSTOM_WALLPAPER_CACHE.put(cacheKey, location);
                // Sizes are read from the image after the texture is created, and the parallel
                // lists are only appended once registration has succeeded, so a failure leaves no
                // partial row.
                CUSTOM_WALLPAPER_SIZES.put(cacheKey, new int[]{image.getWidth(), image.getHeight()});
                CUSTOM_WALLPAPERS.add(location);
                CUSTOM_WALLPAPER_NAMES.add(trimWallpaperName(path.getFileName().toString()));
                ALL_WALLPAPERS.add(location);
                ALL_WALLPAPER_NAMES.add(trimWallpaperName(path.getFileName().toString()));
                ALL_WALLPAPER_WIDTHS.add(image.getWidth());
                ALL_WALLPAPER_HEIGHTS.add(image.getHeight());
            } catch (IOException | RuntimeException ignored) {
                // A broken image should not hide other wallpapers.
            }
        }

        private static long safeModifiedTime(Path path) {
            try {
                return Files.getLastModifiedTime(path).toMillis();
            } catch (IOException exception) {
                // 0 is used when the time cannot be read, so the key is still formed and the file
                // can still load.
                return 0L;
            }
        }

        private static String trimWallpaperName(String fileName) {
            // Removes one trailing ".png" in any case and then trims whitespace.
            String name = fileName.replaceFirst("(?i)\\.png$", "").strip();
            // Names are cut to 8 characters to fit the picker; a name that ends up empty gets a
            // fixed placeholder.
            return name.isEmpty() ? "自定义" : name.substring(0, Math.min(8, name.length()));
        }

        private void renderStatusBar(GuiGraphics g, int x, int y) {
            String time = currentClockText();
            boolean light = usesLightChrome();
            int foreground = light ? 0xff111318 : 0xffffffff;
            int background = light ? 0xcff2f2f7 : 0x76040a12;
            roundedRect(g, x + 11, y + 10, x + 270 - 11, y + 33, 9, background);
            drawSignal(g, x + 15, y + 15, foreground);
            drawSunflower(g, x + 33, y + 22);
            drawScaled(g, airplaneMode ? "飞行模式" : "太阳花电信", x + 42, y + 17, 0.92F, foreground);

            drawScaled(g, time, x + 270 - 48, y + 17, 0.94F, foreground);
            drawBattery(g, x + 270 - 75, y + 17, foreground);
            roundedRect(g, x + 108, y + 10, x + 162, y + 22, 6, 0xff05070b);
            g.fill(x + 137, y + 14, x + 142, y + 18, 0xff21344a);
        }

        private void renderHomeIndicator(GuiGraphics g, int x, int y) {
            int top = y + 440 - 14;
            int foreground = usesLightChrome() ? 0xd9111318 : 0xe8ffffff;
            roundedRect(g, x + 98, top - 1, x + 270 - 98, top + 3, 2, foreground);
        }

        private void drawBattery(GuiGraphics g, int x, int y, int foreground) {
            roundedOutline(g, x, y, x + 15, y + 8, 2, foreground);
            g.fill(x + 15, y + 2, x + 17, y + 6, foreground);
            roundedRect(g, x + 3, y + 2, x + 12, y + 6, 1, lowPowerMode ? 0xffffcc00 : 0xff34c759);
        }

        private void drawSunflower(GuiGraphics g, int x, int y) {
            int yellow = 0xffffd166;
            g.fill(x - 2, y - 2, x + 2, y + 2, yellow);
            g.fill(x - 1, y - 4, x + 1, y - 2, yellow);
            g.fill(x - 1, y + 2, x + 1, y + 4, yellow);
            g.fill(x - 4, y - 1, x - 2, y + 1, yellow);
            g.fill(x + 2, y - 1, x + 4, y + 1, yellow);
            g.fill(x - 1, y - 1, x + 1, y + 1, 0xff78461f);
        }

        private void drawSignal(GuiGraphics g, int x, int y, int color) {
            for (int i = 0; i < 4; i++) {
                // Bars grow 3, 5, 7, 9 px tall and are bottom-aligned on y + 9.
                int barHeight = 3 + i * 2;
                // The alpha mask 0x55 dims the bars when there is no cellular link, e.g.
                // 0xffffffff becomes 0x55ffffff.
                int barColor = airplaneMode || !cellularEnabled ? (color & 0x55ffffff) : color;
                g.fill(x + i * 3, y + 9 - barHeight, x + i * 3 + 2, y + 9, barColor);
            }
        }

        private void renderLock(GuiGraphics g, int x, int y) {
            if (page == Page.PASSCODE) {
                g.fill(x + 7, y + 34, x + 270 - 7, y + 440 - 7, 0x280c1624);
                drawCenteredScaled(g, "输入屏幕密码", x + 135, y + 73, 1.22F, 0xffffffff);
                drawCenteredScaled(g, dots(), x + 135, y + 108, 1.18F, shakeTicks > 0 ? 0xffff7887 : 0xffffffff);
                drawKeypad(g, x, y);
                return;
            }
            // The swipe offset moves every lock-screen line together, so they slide up as one
            // group.
            int offset = Math.round(swipeOffset);
            if (standbyDisplay) {
                drawCenteredScaled(g, weekdayName(), x + 135, y + 72 + offset, 1.18F, 0xfff4e4af);
            }
            drawCenteredScaled(g, currentClockText(), x + 135, y + 101 + offset, 3.05F, 0xffffffff);
            if (standbyDisplay) {
                drawCenteredScaled(g, weatherName(), x + 135, y + 159 + offset, 1.08F, 0xffe8f7ff);
            }
            drawCenteredScaled(g, "上滑解锁", x + 135, y + 291 + offset, 0.78F, 0xffe8eef7);
        }

        private String dots() {
            StringBuilder value = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                // Shows one filled mark per entered character, up to 4; anything past 4 does not
                // show.
                value.append(i < entered.length() ? "●  " : "○  ");
            }
            return value.toString();
        }

        private void drawKeypad(GuiGraphics g, int x, int y) {
            // The order sets the grid: index i goes to column i % 3 and row i / 3, so delete and
            // confirm sit on either side of 0 in the fourth row.
            String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "删除", "0", "确认"};
            for (int i = 0; i < keys.length; i++) {
                int col = i % 3;
                int row = i / 3;
                int bx = x + 27 + col * 75;
                int by = y + 137 + row * 51;
                softPanel(g, bx, by, bx + 58, by + 38, 0x6638455e);
                drawCenteredScaled(g, keys[i], bx + 29, by + 13, 1.12F, 0xfff8faff);
            }
        }

        private void renderPage(GuiGraphics g, int x, int y, int mouseX, int mouseY) {
            switch (page) {
                case HOME -> renderHome(g, x, y);
                case CAMERA -> renderCamera(g, x, y);
                case CALCULATOR -> renderCalculator(g, x, y);
                case MUSIC -> renderMusic(g, x, y);
                case CHAT -> renderChat(g, x, y);
                case WEATHER -> renderWeather(g, x, y);
                case SETTINGS -> renderSettings(g, x, y);
                case ACCOUNT -> renderAccount(g, x, y);
                case GENERAL -> renderGeneral(g, x, y);
                case ACCESSIBILITY -> renderAccessibility(g, x, y);
                case STANDBY -> renderStandby(g, x, y);
                case BATTERY -> renderBatterySettings(g, x, y);
                case PASSWORD -> renderPassword(g, x, y);
                case STORE -> renderStore(g, x, y);
                case WORKSHOP -> renderWorkshop(g, x, y);
                case CUSTOM_APP -> renderCustomApp(g, x, y);
                case CHESS -> renderChess(g, x, y);
                case GOMOKU -> renderGomoku(g, x, y);
                case WECHAT_LOGIN -> renderWechatLogin(g, x, y);
                case LUDO -> renderLudo(g, x, y);
                case EDGE -> renderEdgeSplash(g, x, y);
                case GO -> renderGo(g, x, y);
                case DOU_DIZHU -> renderDouDizhu(g, x, y);
                case PHOTO_PICKER -> renderPhotoPicker(g, x, y);
                case PHOTO_CROP -> renderPhotoCrop(g, x, y);
                default -> {
                }
            }
            // The ripple is drawn after the page so it stays on top of the page content.
            if (rippleTicks > 0) {
                drawRipple(g, rippleX, rippleY);
            }
        }

        private void roundedRect(GuiGraphics g, int left, int top, int right, int bottom, int radius, int color) {
            int width = right - left;
            int height = bottom - top;
            // Empty or inverted rectangles draw nothing.
            if (width <= 0 || height <= 0) {
                return;
            }
            // The radius is clamped to half the shorter side, e.g. radius 9 on a 12 px tall bar
            // becomes 6.
            int r = Math.max(0, Math.min(radius, Math.min(width / 2, height / 2)));
            if (r == 0) {
                g.fill(left, top, right, bottom, color);
                return;
            }
            // When the shape is exactly 2r wide or tall there is no straight middle band, so only
            // the row-by-row corner pass fills it.
            boolean hasCenter = width > r * 2;
            boolean hasMiddle = height > r * 2;
            if (hasMiddle) {
                if (hasCenter) {
                    g.fill(left + r, top + r, right - r, bottom - r, color);
                    g.fill(left, top + r, left + r, bottom - r, color);
                    g.fill(right - r, top + r, right, bottom - r, color);
                } else {
                    g.fill(left, top + r, right, bottom - r, color);
                }
            }
            int rr = r * r;
            for (int row = 0; row < r; row++) {
                int dx = r - row;
                // Each corner row is inset by r minus the circle chord at distance dx from the
                // centre; for r = 2, row 0 gives dx = 2 and an inset of 2.
                int inset = r - (int) Math.sqrt(Math.max(0, rr - dx * dx));
                inset = Math.max(0, Math.min(r, inset));
                int leftPos = left + inset;
                int rightPos = right - inset;
                // If the insets meet or cross, the full width is drawn so the row never comes out
                // empty or reversed.
                if (leftPos >= rightPos) {
                    leftPos = left;
                    rightPos = right;
                }
                g.fill(leftPos, top + row, rightPos, top + row + 1, color);
                g.fill(leftPos, bottom - row - 1, rightPos, bottom - row, color);
            }
        }

        private void maskScreenCorners(GuiGraphics g, int left, int top, int right, int bottom, int radius, int bezelColor) {
            double rr = (double) radius * radius;
            for (int row = 0; row < radius; row++) {
                // Sampling at the pixel centre (the 0.5 offset) gives a smoother arc than the row
                // edge does.
                double dy = radius - row - 0.5;
                int inset = Math.max(0, radius - (int) Math.floor(Math.sqrt(Math.max(0, rr - dy * dy))));
                if (inset <= 0) {
                    continue;
                }
                g.fill(left, top + row, left + inset, top + row + 1, bezelColor);
                g.fill(right - inset, top + row, right, top + row + 1, bezelColor);
                g.fill(left, bottom - row - 1, left + inset, bottom - row, bezelColor);
                g.fill(right - inset, bottom - row - 1, right, bottom - row, bezelColor);
            }
        }

        private void softPanel(GuiGraphics g, int left, int top, int right, int bottom, int color) {
            roundedRect(g, left - 3, top + 2, right + 3, bottom + 5, 8, 0x26000000);
            roundedRect(g, left, top, right, bottom, 7, color);
            roundedRect(g, left + 5, top + 2, right - 5, top + 4, 2, 0x24ffffff);
            roundedRect(g, left + 6, bottom - 3, right - 6, bottom - 1, 1, 0x16000000);
        }

        private void softPanelAlpha(GuiGraphics g, int left, int top, int right, int bottom, int color, float alpha) {
            roundedRect(g, left - 3, top + 2, right + 3, bottom + 5, 8, withAlpha(0x26000000, alpha));
            roundedRect(g, left, top, right, bottom, 7, withAlpha(color, alpha));
            roundedRect(g, left + 5, top + 2, right - 5, top + 4, 2, withAlpha(0x24ffffff, alpha));
            roundedRect(g, left + 6, bottom - 3, right - 6, bottom - 1, 1, withAlpha(0x16000000, alpha));
        }

        private void drawRipple(GuiGraphics g, int cx, int cy) {
            // The radius grows from 14 at tick 9 to 68 at tick 1 while the alpha falls from 81 to
            // a floor of 8, so the ring expands and fades as the ticks count down.
            int radius = (10 - rippleTicks) * 6 + 8;
            int alpha = Math.max(8, rippleTicks * 9);
            int color = (alpha << 24) | 0xE7F1FF;
            roundedOutline(g, cx - radius, cy - radius, cx + radius, cy + radius, Math.min(12, radius / 2), color);
        }

        private void roundedOutline(GuiGraphics g, int left, int top, int right, int bottom, int radius, int color) {
            roundedRect(g, left, top, right, top + 2, Math.min(radius, 2), color);
            roundedRect(g, left, bottom - 2, right, bottom, Math.min(radius, 2), color);
            // The side strips start and stop at the radius so they do not overlap the corner
            // rounding of the top and bottom strips.
            roundedRect(g, left, top + radius, left + 2, bottom - radius, 1, color);
            roundedRect(g, right - 2, top + radius, right, bottom - radius, 1, color);
        }

        private static Style phoneStyle() {
            // floorMod keeps any stored font index, even a negative one, inside FONT_OPTIONS.
            return Style.EMPTY.withFont(FONT_OPTIONS[Math.floorMod(selectedFont, FONT_OPTIONS.length)]);
        }

        private static Component phoneText(String text) {
            return Component.literal(text).withStyle(phoneStyle());
        }

        private static final String[] APPS_EN = {"Camera", "Calculator", "Music", "SMS", "Weather", "Settings", "AppStore", "Chess", "Gomoku", "WeChat", "Removed", "Browser", "Go", "Dou Dizhu"};
        private static boolean englishLanguage;
        private static String text(String chinese, String english) {
            return englishLanguage ? english : chinese;
        }

        private static String appName(int app) {
            // Ids from 1000 upwards refer to workshop apps.
            if (app >= 1000) {
                int index = app - 1000;
                // An id with no matching workshop app falls back to a generic label instead of
                // throwing.
                return index >= 0 && index < WORKSHOP_APPS.size() ? WORKSHOP_APPS.get(index).name : "创意软件";
            }
            return englishLanguage ? APPS_EN[app] : APPS[app];
        }

        private static String appDetail(int app) {
            if (app >= 1000) {
                int index = app - 1000;
                if (index >= 0 && index < WORKSHOP_APPS.size()) {
                    WorkshopApp appData = WORKSHOP_APPS.get(index);
                    return appData.description + " · " + appData.author;
                }
                return "玩家创作的软件";
            }
            return switch (app) {
                case 7 -> "中国象棋 · 本地 / 联机";
                case 8 -> "五子棋 · 本地 / 联机";
                case 9 -> "微信 · 玩家联机聊天";
                case 11 -> "浏览器网页、脚本与视频";
                case 12 -> "19×19 棋盘 · 提子与联机";
                case 13 -> "最多三位好友 · 16:9 牌桌";
                default -> "手机应用";
            };
        }

        private static int storeAppAt(int index) {
            // Store entry 0 is not an app and returns -1.
            if (index == 0) {
                return -1;
            }
            if (index <= 6) {
                // Entries 1 to 6 map to the fixed built-in ids; id 10 is skipped.
                return new int[]{7, 8, 9, 11, 12, 13}[index - 1];
            }
            // Entries from 7 on map to workshop ids starting at 1000, e.g. entry 7 becomes 1000.
            return 1000 + index - 6 - 1;
        }

        private static int storeEntryCount() {
            // One non-app entry plus six built-ins plus the workshop apps; this must stay in step
            // with storeAppAt.
            return 7 + WORKSHOP_APPS.size();
        }

    }
}
