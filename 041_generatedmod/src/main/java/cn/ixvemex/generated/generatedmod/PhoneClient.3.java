package cn.ixvemex.generated.generatedmod;

import com.mojang.blaze3d.platform.NativeImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;

public final class PhoneClient {

    public static final class PhoneScreen extends Screen {
        private static final int[] DOCK_APPS = {0, 2, 3, 5};
        private static final String DOU_DIZHU = "dou_dizhu";

        private static final ResourceLocation[] FONT_OPTIONS = {
                PHONE_FONT,
                ResourceLocation.fromNamespaceAndPath("minecraft", "default"),
                ResourceLocation.fromNamespaceAndPath("minecraft", "uniform")
        };
        private static int selectedFont;

        private enum Page {
            LOCK, PASSCODE, HOME, CAMERA, CALCULATOR, MUSIC, CHAT, WEATHER, SETTINGS, ACCOUNT,
            GENERAL, ACCESSIBILITY, STANDBY, BATTERY, PASSWORD, STORE,CHESS,GOMOKU, WECHAT_LOGIN, LUDO, EDGE, QQ_MUSIC, DOU_DIZHU
        }

        private static final String[] WALLPAPER_NAMES = {"晨曦", "海岸", "极光", "气泡"};
        private static final List<ResourceLocation> CUSTOM_WALLPAPERS = new ArrayList<>();
        private static final List<String> CUSTOM_WALLPAPER_NAMES = new ArrayList<>();
        private static final List<ResourceLocation> ALL_WALLPAPERS = new ArrayList<>();
        private static final List<String> ALL_WALLPAPER_NAMES = new ArrayList<>();
        private static boolean customWallpapersLoaded;
        private static final List<Integer> HOME_ORDER = new ArrayList<>(DEFAULT_HOME_ORDER);
        private static boolean chessInstalled, gomokuInstalled, wechatInstalled, ludoInstalled, edgeInstalled, qqMusicInstalled, douDizhuInstalled;

        private static int wallpaperIndex;

        private static boolean airplaneMode;
        private static boolean cellularEnabled = true;
        private static boolean largeText;
        private static boolean highContrastText = true;
        private static boolean reduceMotion;
        private static boolean standbyDisplay = true;
        private static boolean lowPowerMode;

        private Page page = Page.LOCK;
        private String entered = "";
        private int draggingApp = -1;
        private int dragX, dragY;
        private int shakeTicks;
        private float swipeOffset;
        private long appTransitionStartedAt;
        private int appOriginX = 135, appOriginY = 220, appOriginSize = 38;
        private int rippleTicks;
        private int rippleX;
        private int rippleY;

        private float appTransitionProgress() {
            // With reduced motion or low power mode, the transition is treated as already
            // finished, so apps open instantly.
            if (reduceMotion || lowPowerMode) return 1.0F;
            // The transition lasts 230 ms. The ease-out 1-(1-t)^5 makes the opening move fast at
            // first; at t=0.5 the progress is already about 0.97.
            float t = (Util.getMillis() - appTransitionStartedAt) / 230.0F;
            t = Math.max(0.0F, Math.min(1.0F, t));
            return 1.0F - (float) Math.pow(1.0F - t, 5.0);
        }

        private void renderOpeningApp(GuiGraphics g, int x, int y, int mouseX, int mouseY, int screenX, int screenY, float uiScale, float p) {
            // The opening app grows from the tapped icon's square, centered on appOrigin, to the
            // full screen area 7..263 by 7..433, which is 256x426.
            int startX = appOriginX - appOriginSize / 2;
            int startY = appOriginY - appOriginSize / 2;
            int l = Math.round(lerp(startX, 7, p));
            int t = Math.round(lerp(startY, 7, p));
            int r = Math.round(lerp(startX + appOriginSize, 263, p));
            int b = Math.round(lerp(startY + appOriginSize, 433, p));
            int clipL = screenX + Math.round((x + l) * uiScale), clipT = screenY + Math.round((y + t) * uiScale);
            int clipR = screenX + Math.round((x + r) * uiScale), clipB = screenY + Math.round((y + b) * uiScale);
            // The scissor takes screen pixels, so the phone-space corners are converted with
            // uiScale and the screen offset. The pose transform does not apply to the scissor.
            g.enableScissor(clipL, clipT, clipR, clipB);
            roundedRect(g, x + l, y + t, x + r, y + b, Math.max(8, Math.round(12 * (1 - p))), 0xFF101A29);

            // The page is drawn at full screen size and then scaled down to the current rectangle.
            // Scale is kept at least 0.01 so the pose never collapses to zero.
            float sx = Math.max(0.01F, (r - l) / 256.0F), sy = Math.max(0.01F, (b - t) / 426.0F);
            g.pose().pushPose();
            g.pose().translate(x + l, y + t, 0);
            g.pose().scale(sx, sy, 1);
            // This moves the page's top-left corner (x+7, y+7) to the origin before scaling, so
            // the page scales around its own corner.
            g.pose().translate(-(x + 7), -(y + 7), 0);
            if (isSettingsPage()) g.fill(x + 7, y + 7, x + 263, y + 433, 0xFFF2F2F7);
            else g.fillGradient(x + 7, y + 7, x + 263, y + 433, 0xFF07101D, 0xFF101A2C);
            // Page content is only drawn after 16% of the transition. Before that, only the
            // background fill is visible in the small rectangle.
            if (p >= 0.16F) renderPage(g, x, y, mouseX, mouseY);
            g.pose().popPose();
            g.disableScissor();
            roundedOutline(g, x + l, y + t, x + r, y + b, 10, 0x80FFFFFF);
        }

        private float lerp(float a, float b, float t) { return a + (b - a) * t; }

        private void renderWallpaper(GuiGraphics g, int x, int y) {
            ensureWallpapersLoaded();
            int left = x + 7, top = y + 7, w = 256, h = 426;
            // floorMod keeps the index valid even if it is negative or the list has changed size.
            ResourceLocation wallpaper = ALL_WALLPAPERS.get(
                    Math.floorMod(wallpaperIndex, ALL_WALLPAPERS.size()));
            // Crop square wallpapers to the phone's portrait display.
            g.blit(wallpaper, left, top, w, h, 25.0F, 0.0F, 78, 128, 128, 128);
            // Darken the wallpaper so text on top stays readable.
            g.fillGradient(left, top, left + w, top + h, 0x14000000, 0x4A06111D);
        }

        private static void ensureWallpapersLoaded() {
            // The flag is set before any loading, so a failed folder listing is not retried each
            // frame. Loading happens once per game session, and files added later are not picked
            // up.
            if (customWallpapersLoaded) return;
            customWallpapersLoaded = true;

            ALL_WALLPAPERS.clear();
            ALL_WALLPAPER_NAMES.clear();
            Collections.addAll(ALL_WALLPAPERS, WALLPAPERS);
            Collections.addAll(ALL_WALLPAPER_NAMES, WALLPAPER_NAMES);

            // Custom wallpapers come from the "phone_wallpapers" folder under the game directory.
            // The folder is created on first use, so there is always an obvious place to drop PNG
            // files.
            Path folder = net.minecraft.client.Minecraft.getInstance()
                    .gameDirectory.toPath().resolve("phone_wallpapers");
            try {
                Files.createDirectories(folder);
                try (Stream<Path> items = Files.list(folder)) {
                    // Only regular files ending in ".png" are taken, in any letter case. They are
                    // sorted by lower-cased file name, so the order is stable between runs, and at
                    // most 24 are loaded.
                    items.filter(Files::isRegularFile)
                            .filter(path -> path.getFileName().toString().toLowerCase(Locale.ROOT)
                                    .endsWith(".png"))
                            .sorted(Comparator.comparing(path -> path.getFileName().toString()
                                    .toLowerCase(Locale.ROOT)))
                            .limit(24)
                            .forEach(PhoneScreen::loadCustomWallpaper);
                }
            } catch (IOException ignored) {
                // Custom wallpapers are optional.
            }
            // If the built-in list was empty and no custom image loaded, the first built-in
            // wallpaper is added. This keeps the floorMod below from dividing by zero.
            if (ALL_WALLPAPERS.isEmpty()) {
                ALL_WALLPAPERS.add(WALLPAPERS[0]);
                ALL_WALLPAPER_NAMES.add(WALLPAPER_NAMES[0]);
            }
            // The saved index is wrapped into range because the list size can differ from a
            // previous load. For example, index 5 with 4 wallpapers becomes 1.
            wallpaperIndex = Math.floorMod(wallpaperIndex, ALL_WALLPAPERS.size());
        }

        private static void loadCustomWallpaper(Path path) {
            try (InputStream input = Files.newInputStream(path)) {
                NativeImage image = NativeImage.read(input);
                DynamicTexture texture = new DynamicTexture(image);
                // The texture name comes from the hash of the normalized absolute path, written as
                // unsigned hex. The same file therefore gets the same name, while two different
                // paths with equal hashes would share a name.
                String name = "phone_custom_wallpaper_"
                        + Integer.toUnsignedString(path.toAbsolutePath().normalize().toString().hashCode(), 16);
                ResourceLocation location = net.minecraft.client.Minecraft.getInstance()
                        .getTextureManager().register(name, texture);
                CUSTOM_WALLPAPERS.add(location);
                CUSTOM_WALLPAPER_NAMES.add(trimWallpaperName(path.getFileName().toString()));
                ALL_WALLPAPERS.add(location);
                ALL_WALLPAPER_NAMES.add(trimWallpaperName(path.getFileName().toString()));
            } catch (IOException | RuntimeException ignored) {
                // Skip a broken PNG; other wallpapers should still load.
            }
        }

        private static String trimWallpaperName(String fileName) {
            // The ".png" suffix is removed in any letter case before the name is stripped. An
            // empty result becomes "自定义", and longer names are cut to 8 characters, so
            // "sunset_beach.png" shows as "sunset_b".
            String name = fileName.replaceFirst("(?i)\\.png$", "").strip();
            if (name.isEmpty()) return "自定义";
            return name.substring(0, Math.min(8, name.length()));
        }

        private void renderStatusBar(GuiGraphics g, int x, int y) {
            String time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
            boolean light = usesLightChrome();
            int fg = light ? 0xFF111318 : 0xFFFFFFFF;
            int bg = light ? 0xCFF2F2F7 : 0x76040A12;
            roundedRect(g, x + 11, y + 10, x + 270 - 11, y + 33, 9, bg);
            drawSignal(g, x + 15, y + 15, fg);
            drawSunflower(g, x + 33, y + 22);
            drawScaled(g, airplaneMode ? "飞行模式" : "太阳花电信", x + 42, y + 17, 0.92F, fg);
            drawScaled(g, time, x + 270 - 48, y + 17, 0.94F, fg);
            drawBattery(g, x + 270 - 75, y + 17, fg);

            roundedRect(g, x + 108, y + 10, x + 162, y + 22, 6, 0xFF05070B);
            g.fill(x + 137, y + 14, x + 142, y + 18, 0xFF21344A);
        }

        private void renderHomeIndicator(GuiGraphics g, int x, int y) {
            int by = y + 440 - 14;
            int c = usesLightChrome() ? 0xD9111318 : 0xE8FFFFFF;
            roundedRect(g, x + 94, by, x + 270 - 94, by + 5, 3, 0x34000000);
            roundedRect(g, x + 98, by - 1, x + 270 - 98, by + 3, 2, c);
        }

        private void drawBattery(GuiGraphics g, int x, int y, int fg) {
            roundedOutline(g, x, y, x + 15, y + 8, 2, fg);
            g.fill(x + 15, y + 2, x + 17, y + 6, fg);
            roundedRect(g, x + 3, y + 2, x + 12, y + 6, 1, lowPowerMode ? 0xFFFFCC00 : 0xFF34C759);
        }

        private void drawSunflower(GuiGraphics g, int x, int y) {
            int yellow = 0xFFFFD166, seed = 0xFF78461F;
            g.fill(x - 2, y - 2, x + 2, y + 2, yellow);
            g.fill(x - 1, y - 4, x + 1, y - 2, yellow);
            g.fill(x - 1, y + 2, x + 1, y + 4, yellow);
            g.fill(x - 4, y - 1, x - 2, y + 1, yellow);
            g.fill(x + 2, y - 1, x + 4, y + 1, yellow);
            g.fill(x - 1, y - 1, x + 1, y + 1, seed);
        }

        private void drawSignal(GuiGraphics g, int x, int y, int fg) {
            for (int i = 0; i < 4; i++) {
                int h = 3 + i * 2;
                // When airplane mode is on or cellular is off, the bars keep their color but their
                // alpha is cut to 0x55.
                int c = (!airplaneMode && cellularEnabled) ? fg : (fg & 0x55FFFFFF);
                g.fill(x + i * 3, y + 9 - h, x + i * 3 + 2, y + 9, c);
            }
        }

        private void renderLock(GuiGraphics g, int x, int y) {
            if (page == Page.PASSCODE) {
                g.fillGradient(x + 7, y + 34, x + 270 - 7, y + 440 - 7, 0x56081725, 0x92102032);
                drawCenteredScaled(g, "输入屏幕密码", x + 135, y + 73, 1.22F, 0xFFFFFFFF);
                drawCenteredScaled(g, dots(), x + 135, y + 108, 1.18F, shakeTicks > 0 ? 0xFFFF7887 : 0xFFFFFFFF);
                drawKeypad(g, x, y);
                return;
            }
            int offset = Math.round(swipeOffset);
            g.fillGradient(x + 7, y + 34 + offset, x + 270 - 7, y + 440 - 7 + offset, 0x22040B16, 0x5A07101D);
            g.fillGradient(x + 20, y + 180 + offset, x + 270 - 20, y + 440 - 7 + offset, 0x00FFFFFF, 0x4210182A);
            if (standbyDisplay) {
                drawCenteredScaled(g, weekdayName(), x + 135, y + 72 + offset, 1.18F, 0xFFF4E4AF);
            }
            drawCenteredScaled(g, LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm")), x + 135, y + 101 + offset, 3.05F, 0xFFFFFFFF);
            if (standbyDisplay) {
                drawCenteredScaled(g, weatherName(), x + 135, y + 159 + offset, 1.08F, 0xFFE8F7FF);
            }
        }

        private String dots() {
            StringBuilder value = new StringBuilder();
            // There are always exactly four dots, one filled for each entered digit. Entries
            // longer than four still show four filled dots.
            for (int i = 0; i < 4; i++) value.append(i < entered.length() ? "●  " : "○  ");
            return value.toString();
        }

        private void drawKeypad(GuiGraphics g, int x, int y) {
            String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "删除", "0", "确认"};
            for (int i = 0; i < keys.length; i++) {
                // The keys are laid out in a 3-column grid. Index 9 is delete, 10 is zero and 11
                // is confirm.
                int col = i % 3, row = i / 3;
                int bx = x + 27 + col * 75, by = y + 137 + row * 51;
                softPanel(g, bx, by, bx + 58, by + 38, 0x6638455E);
                drawCenteredScaled(g, keys[i], bx + 29, by + 13, 1.12F, 0xFFF8FAFF);
            }
        }

        private void renderPage(GuiGraphics g, int x, int y, int mouseX, int mouseY) {
            switch (page) {
                case HOME -> renderHome(g, x, y); case CAMERA -> renderCamera(g, x, y); case CALCULATOR -> renderCalculator(g, x, y);
                case MUSIC -> renderMusic(g, x, y); case CHAT -> renderChat(g, x, y); case WEATHER -> renderWeather(g, x, y);
                case SETTINGS -> renderSettings(g, x, y); case ACCOUNT -> renderAccount(g, x, y); case GENERAL -> renderGeneral(g, x, y); case ACCESSIBILITY -> renderAccessibility(g, x, y); case STANDBY -> renderStandby(g, x, y);
                case BATTERY -> renderBatterySettings(g, x, y); case PASSWORD -> renderPassword(g, x, y); case STORE -> renderStore(g, x, y); case CHESS -> renderChess(g, x, y); case GOMOKU -> renderGomoku(g, x, y);  case WECHAT_LOGIN -> renderWechatLogin(g, x, y); case LUDO -> renderLudo(g, x, y); case EDGE -> renderEdgeSplash(g, x, y);
                case QQ_MUSIC -> renderQqMusicSplash(g, x, y);
                case DOU_DIZHU -> renderDouDizhu(g, x, y);
            }
            if (rippleTicks > 0) drawRipple(g, rippleX, rippleY);
        }

        private void roundedRect(GuiGraphics g, int l, int t, int r, int b, int rad, int color) {
            // The radius is clamped to half the smaller side, so small or inverted rectangles
            // never overlap their own corners. A radius of zero falls back to a plain fill.
            int radius = Math.max(0, Math.min(rad, Math.min((r - l) / 2, (b - t) / 2)));
            if (radius == 0) { g.fill(l, t, r, b, color); return; }
            g.fill(l + radius, t, r - radius, b, color);
            g.fill(l, t + radius, r, b - radius, color);
            // Each corner row is inset by radius minus the circle's half-width, measured at the
            // row's center (dy uses -0.5). For example, with radius 4, the top row has dy=3.5,
            // giving sqrt(16-12.25)=1.9, floored to 1, so the inset is 3.
            double rr = (double) radius * radius;
            for (int yy = 0; yy < radius; yy++) {
                double dy = radius - yy - 0.5D;
                int insetDouble = Math.max(0, radius - (int) Math.floor(Math.sqrt(Math.max(0.0D, rr - dy * dy))));
                g.fill(l + insetDouble, t + yy, r - insetDouble, t + yy + 1, color);
                g.fill(l + insetDouble, b - yy - 1, r - insetDouble, b - yy, color);
            }
        }

        private void maskScreenCorners(GuiGraphics g, int l, int t, int r, int b, int radius, int bezelColor) {
            double rr = (double) radius * radius;
            for (int yy = 0; yy < radius; yy++) {
                double dy = radius - yy - 0.5D;
                // The same circle inset is used here, but the bezel color fills the area outside
                // the arc, rounding off corners of content that was already drawn.
                int inset = Math.max(0, radius - (int) Math.floor(Math.sqrt(Math.max(0.0D, rr - dy * dy))));
                if (inset <= 0) continue;
                g.fill(l, t + yy, l + inset, t + yy + 1, bezelColor);
                g.fill(r - inset, t + yy, r, t + yy + 1, bezelColor);
                g.fill(l, b - yy - 1, l + inset, b - yy, bezelColor);
                g.fill(r - inset, b - yy - 1, r, b - yy, bezelColor);
            }
        }

        private void softPanel(GuiGraphics g, int l, int t, int r, int b, int color) {
            roundedRect(g, l - 3, t + 2, r + 3, b + 5, 8, 0x26000000);
            roundedRect(g, l, t, r, b, 7, color);
            roundedRect(g, l + 5, t + 2, r - 5, t + 4, 2, 0x24FFFFFF);
            roundedRect(g, l + 6, b - 3, r - 6, b - 1, 1, 0x16000000);
        }

        private void drawRipple(GuiGraphics g, int cx, int cy) {
            // The ripple grows 6 pixels per tick as rippleTicks counts down from 10. Alpha fades
            // with rippleTicks but never drops below 8.
            int size = (10 - rippleTicks) * 6 + 8;
            int alpha = Math.max(8, rippleTicks * 9);
            int color = (alpha << 24) | 0xE7F1FF;
            roundedOutline(g, cx - size, cy - size, cx + size, cy + size, Math.min(12, size / 2), color);
        }

        private void roundedOutline(GuiGraphics g, int l, int t, int r, int b, int rad, int color) {
            roundedRect(g, l, t, r, t + 2, Math.min(rad, 2), color);
            roundedRect(g, l, b - 2, r, b, Math.min(rad, 2), color);
            // The side strips start and end rad pixels from the top and bottom, so they do not
            // overlap the rounded corners of the edge strips.
            roundedRect(g, l, t + rad, l + 2, b - rad, 1, color);
            roundedRect(g, r - 2, t + rad, r, b - rad, 1, color);
        }

        private static Style phoneStyle() {
            // floorMod keeps any stored font choice within the three options.
            return Style.EMPTY.withFont(FONT_OPTIONS[Math.floorMod(selectedFont, FONT_OPTIONS.length)]);
        }

        private static Component phoneText(String text) {
            return Component.literal(text).withStyle(phoneStyle());
        }

        private void drawScaled(GuiGraphics g, String text, int x, int y, float scale, int color) {
            // Text is never drawn smaller than 0.88 scale. Large text adds 8% on top of that.
            float fixedScale = Math.max(0.88F, scale);
            if (largeText) fixedScale *= 1.08F;
            g.pose().pushPose();
            g.pose().translate(x, y, 0);
            g.pose().scale(fixedScale, fixedScale, 1);
            g.drawString(font, phoneText(text), 0, 0, color, highContrastText);
            g.pose().popPose();
        }

        private void drawCenteredScaled(GuiGraphics g, String text, int cx, int y, float scale, int color) {
            float fixedScale = Math.max(0.88F, scale);
            if (largeText) fixedScale *= 1.08F;
            g.pose().pushPose();
            g.pose().translate(cx, y, 0);
            g.pose().scale(fixedScale, fixedScale, 1);
            g.drawCenteredString(font, phoneText(text), 0, 0, color);
            g.pose().popPose();
        }

        private void renderHeader(GuiGraphics g, int x, int y, String title) {
            roundedRect(g, x + 12, y + 37, x + 270 - 12, y + 67, 11, 0x5A101827);
            roundedRect(g, x + 19, y + 40, x + 34, y + 62, 7, 0x522E496C);
            drawScaled(g, "‹", x + 22, y + 41, 1.55F, 0xFFEAF3FF);
            drawScaled(g, title, x + 43, y + 46, 1.18F, 0xFFFFFFFF);
        }
        private List<Integer> visibleHomeApps() {
            List<Integer> out = new ArrayList<>();
            // App ids 7 to 13 are only shown once their install flag is set. All other ids in
            // HOME_ORDER always appear.
            for (int app : HOME_ORDER)
                if ((app != 7 || chessInstalled) && (app != 8 || gomokuInstalled) && (app != 9 || wechatInstalled) && (app != 10 || ludoInstalled) && (app != 11 || edgeInstalled)&& (app != 13 || douDizhuInstalled)&& (app != 12 || qqMusicInstalled)&& (app != 13 || douDizhuInstalled)) out.add(app);
            return out;
        }
        /**
         * The home grid has 4 columns, spaced 60 pixels apart horizontally and 68 pixels apart
         * vertically.
         */
        private int homeIconX(int slot) { return 17 + (slot % 4) * 60; }
        private int homeIconY(int slot) { return 84 + (slot / 4) * 68; }
        private void renderHome(GuiGraphics g, int x, int y) {
            drawScaled(g, "我的手机", x + 18, y + 44, 1.25F, 0xFFFFFFFF);
            drawScaled(g, weekdayName(), x + 18, y + 63, 0.92F, 0xFFF8E5AA);
            List<Integer> apps = visibleHomeApps();
            for (int slot = 0; slot < apps.size(); slot++) {
                // The slot is the position among visible apps, not among all apps, so hidden apps
                // leave no gaps in the grid.
                int app = apps.get(slot); int[] p = animatedHomeIconPosition(app, slot); int bx = x + p[0], by = y + p[1];
                // The dragged app follows the pointer, centered on its 38-pixel tile.
                if (app == draggingApp) { bx = x + dragX - 19; by = y + dragY - 19; }
                appTile(g, app, bx, by, 38);
                drawCenteredScaled(g, APPS[app], bx + 19, by + 43, 0.98F, 0xFFF5F7FB);
            }
            int dockY = y + 440 - 68;
            int dockLeft = x + 18, dockRight = x + 270 - 18;
            softPanel(g, dockLeft, dockY, dockRight, dockY + 49, 0x8B53607A);
            int usable = dockRight - dockLeft;
            for (int i = 0; i < DOCK_APPS.length; i++) {
                // The four dock icons are centered in quarters of the dock width, at 1/8, 3/8, 5/8
                // and 7/8.
                int cx = dockLeft + ((i * 2 + 1) * usable / 8);
                int app = DOCK_APPS[i];
                appTile(g, app, cx - 17, dockY + 7, 34);
            }
        }

    }

}
