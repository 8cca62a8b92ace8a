package cn.ixvemex.generated.emelectronicsmod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public final class PhoneClient {

    public static final class PhoneScreen extends Screen {
        private static final int[] DOCK_APPS = {0, 2, 3, 5};
        private static final List<ResourceLocation> ALL_WALLPAPERS = new ArrayList<>();
        private static final List<String> ALL_WALLPAPER_NAMES = new ArrayList<>();
        private static final List<Integer> ALL_WALLPAPER_WIDTHS = new ArrayList<>();
        private static final List<Integer> ALL_WALLPAPER_HEIGHTS = new ArrayList<>();
        private static String password = "1234";
        private static int wallpaperIndex;
        private static String virtualAccountName = "";
        private static String virtualAccountSalt = "";
        private static String virtualAccountPinHash = "";
        private static boolean airplaneMode;
        private static boolean wifiEnabled = true;
        private static boolean reduceMotion;
        private static boolean lowPowerMode;
        private static int wechatConversation = -1;
        private static String wechatDraft = "";
        private static String lastScreenshot = "";
        private static Clip activeClip;
        private static SoundInstance activeMinecraftSound;
        private static String incomingInviteGame = "";
        private boolean dizhuLandscape;
        private boolean chessLandscape;
        private boolean goLandscape;
        private static int wechatMessageScroll = -1;
        private double wechatDragStartY;
        private int wechatScrollStart;
        private boolean wechatDragging;
        private static long wechatListAnimationStartedAt;
        private static Page photoReturnPage = Page.HOME;
        private int storeScroll;
        private double storeDragStartY;
        private int storeScrollStart;
        private int storePressedIndex = -1;
        private double storePressedY;
        private boolean storeDragging;

        private static final class PhoneThemeSound extends AbstractSoundInstance {
            private PhoneThemeSound() {
                super(GeneratedMod.PHONE_THEME.get(), SoundSource.RECORDS, RandomSource.create());
                this.volume = 0.72F;
                this.pitch = 1.0F;
                this.looping = true;
                this.delay = 0;
                // With no attenuation and a relative position, the theme plays at the same volume
                // wherever the player stands.
                this.attenuation = Attenuation.NONE;
                this.relative = true;
            }
        }
        private enum Page { LOCK, PASSCODE, HOME, CAMERA, CALCULATOR, MUSIC, CHAT, WEATHER, SETTINGS, ACCOUNT, GENERAL, ACCESSIBILITY, STANDBY, BATTERY, PASSWORD, STORE, WORKSHOP, CUSTOM_APP, CHESS, GOMOKU, WECHAT_LOGIN, LUDO, EDGE, GO, DOU_DIZHU, PHOTO_PICKER, PHOTO_CROP }
        private Page page = Page.LOCK;
        private String entered = "";
        private String musicNotice = "点按“Phone Waves”即可立即试听内置曲目";
        private List<Path> tracks = new ArrayList<>();
        private boolean tracksScanned;
        private double dragStartY;
        private int draggingApp = -1;
        private int draggingSlot = -1;
        private int dragX;
        private int dragY;
        private int pressX;
        private int pressY;
        private int shakeTicks;
        private float swipeOffset;
        private int transitionTicks;
        private boolean appTransitionActive;
        private int appOriginX = 135;
        private int appOriginY = 220;
        private int appOriginSize = 38;
        private int rippleTicks;
        private int rippleX;
        private int rippleY;
        private boolean accountDeleteArmed;

        private void wallpaperCard(GuiGraphics g, int index, int left, int top) {
            ensureWallpapersLoaded();
            boolean selected = wallpaperIndex == index;
            roundedRect(g, left - 4, top - 4, left + 50, top + 105, 11, selected ? 0xFF007AFF : 0xFFD1D1D6);
            roundedRect(g, left - 2, top - 2, left + 48, top + 103, 9, 0xFF101720);
            int textureWidth = ALL_WALLPAPER_WIDTHS.get(index);
            int textureHeight = ALL_WALLPAPER_HEIGHTS.get(index);
            float cardAspect = 46.0F / 95.0F;
            float textureAspect = textureWidth / (float) textureHeight;
            int sourceWidth;
            int sourceHeight;
            int sourceLeft;
            int sourceTop;
            // Wallpapers are center-cropped to the card's 46:95 aspect, never stretched. A texture
            // narrower than the card keeps its full width and trims top and bottom. A wider one
            // keeps full height and trims the sides. For example, a 1920x1080 texture gives
            // sourceWidth = round(1080 * 46/95) = 523 and sourceLeft = (1920 - 523) / 2 = 698.
            if (textureAspect < cardAspect) {
                sourceWidth = textureWidth;
                // Math.max(1, ...) keeps the source region at least one pixel, even for a
                // degenerate texture size.
                sourceHeight = Math.max(1, Math.round(textureWidth / cardAspect));
                sourceLeft = 0;
                sourceTop = (textureHeight - sourceHeight) / 2;
            } else {
                sourceWidth = Math.max(1, Math.round(textureHeight * cardAspect));
                sourceHeight = textureHeight;
                sourceLeft = (textureWidth - sourceWidth) / 2;
                sourceTop = 0;
            }
            g.blit(ALL_WALLPAPERS.get(index), left, top, 46, 95,
                    sourceLeft, sourceTop, sourceWidth, sourceHeight,
                    textureWidth, textureHeight);
            roundedRect(g, left + 15, top + 4, left + 31, top + 8, 2, 0xE405080D);
            roundedRect(g, left, top + 76, left + 46, top + 95, 5, 0xB007101C);
            drawCenteredScaled(g, (selected ? "✓" : "") + ALL_WALLPAPER_NAMES.get(index),
                    left + 23, top + 83, 0.72F, 0xFFFFFFFF);
        }

        private String currentWifiName() {
            if (!wifiEnabled || airplaneMode) {
                return "关闭";
            }
            // With no connection the player is in no world, which reads as not connected.
            if (minecraft.getConnection() == null) {
                return "未连接";
            }
            return minecraft.hasSingleplayerServer() ? "本地世界" : "服务器网络";
        }

        private void renderPassword(GuiGraphics g, int x, int y) {
            g.fill(x + 7, y + 7, x + 263, y + 433, 0xFFF2F2F7);
            renderLightHeader(g, x, y, "屏幕密码");
            drawCenteredScaled(g, "设置 4 位数字密码", x + 135, y + 122, 1.0F, 0xFF111318);
            roundedRect(g, x + 22, y + 152, x + 270 - 22, y + 193, 10, 0xFFFFFFFF);
            drawCenteredScaled(g, "保存后下次打开手机需要验证", x + 135, y + 205,
                    0.72F, 0xFF77777E);
            roundedRect(g, x + 24, y + 232, x + 270 - 24, y + 267, 10, 0xFF007AFF);
            drawCenteredScaled(g, "保存密码", x + 135, y + 244, 0.92F, 0xFFFFFFFF);
            roundedRect(g, x + 24, y + 279, x + 270 - 24, y + 314, 10, 0xFFFFFFFF);
            drawCenteredScaled(g, "移除密码", x + 135, y + 291, 0.92F, 0xFFFF3B30);
        }

        private void scanTracks() {
            Path folder = minecraft.gameDirectory.toPath().resolve("phone_music");
            // The scan is marked done before any I/O. A failed scan is therefore not retried on
            // every render.
            tracksScanned = true;
            try {
                Files.createDirectories(folder);
                try (Stream<Path> stream = Files.list(folder)) {
                    // Only formats that javax.sound can usually decode are listed, sorted
                    // case-insensitively by file name.
                    tracks = stream.filter(Files::isRegularFile).filter(path -> isAudio(path.getFileName().toString()))
                        .sorted(Comparator.comparing(path -> path.getFileName().toString().toLowerCase(Locale.ROOT))).toList();
                }
                musicNotice = tracks.isEmpty() ? "已就绪：内置 Phone Waves" : tracks.size() + " 首本地音乐 + 内置主题曲";
            } catch (IOException exception) { musicNotice = "无法读取 phone_music 文件夹，内置主题曲仍可播放"; }
        }

        private boolean isAudio(String name) { String lower = name.toLowerCase(Locale.ROOT); return lower.endsWith(".wav") || lower.endsWith(".aif") || lower.endsWith(".aiff") || lower.endsWith(".au"); }
        private void playTheme() {
            // Only one track plays at a time. The theme and local clips share this stop, so
            // starting either silences the other.
            stopTrack();
            activeMinecraftSound = new PhoneThemeSound();
            minecraft.getSoundManager().play(activeMinecraftSound);
            musicNotice = "正在循环播放：Phone Waves";
        }

        private void playTrack(Path track) {
            stopTrack();
            try (AudioInputStream input = AudioSystem.getAudioInputStream(track.toFile())) {
                activeClip = AudioSystem.getClip();
                activeClip.open(input);
                activeClip.loop(Clip.LOOP_CONTINUOUSLY);
                musicNotice = "正在循环播放：" + track.getFileName();
            } catch (Exception exception)
            { stopTrack(); musicNotice = "无法解码：" + track.getFileName() + "（请使用 PCM WAV / AIFF / AU）"; }
        }

        /**
         * This is static because the playing clip and sound are static. They outlive a single
         * screen instance until stopped.
         */
        private static void stopTrack() {
            if (activeClip != null) {
                activeClip.stop();
                activeClip.close();
                activeClip = null;
            }
            if (activeMinecraftSound != null) {
                Minecraft.getInstance().getSoundManager().stop(activeMinecraftSound);
                activeMinecraftSound = null;
            }
        }

        private String weatherName() { if (minecraft.level == null) return "晴天"; return minecraft.level.isThundering() ? "雷暴" : minecraft.level.isRaining() ? "雨天" : "晴天"; }
        private String weekdayName() { return LocalDate.now().getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.SIMPLIFIED_CHINESE); }
        /**
         * A cut string keeps max - 1 characters plus an ellipsis, so it stays max characters long.
         * For example, "abcdef" with max 4 gives "abc…".
         */
        private String trim(String value, int max) { return value.length() <= max ? value : value.substring(0, Math.max(0, max - 1)) + "…"; }
        private boolean isSettingsPage() {
            return page == Page.SETTINGS || page == Page.ACCOUNT || page == Page.GENERAL
                    || page == Page.ACCESSIBILITY || page == Page.STANDBY || page == Page.BATTERY
                    || page == Page.PASSWORD || page == Page.WORKSHOP || page == Page.CUSTOM_APP;
        }
        private boolean usesLightChrome() {
            return isSettingsPage() || page == Page.HOME || page == Page.WECHAT_LOGIN;
        }

        /**
         * An account exists only when all three fields are non-blank. A partly filled state reads
         * as no account.
         */
        private static boolean hasVirtualAccount() {
            return !virtualAccountName.isBlank() && !virtualAccountSalt.isBlank()
                    && !virtualAccountPinHash.isBlank();
        }

        /* An all-empty account counts as valid ("no account"); otherwise the name
           must be 2-20 code points and salt and hash must be lowercase hex. */
        private static boolean validStoredVirtualAccount() {
            if (virtualAccountName.isBlank() && virtualAccountSalt.isBlank()
                    && virtualAccountPinHash.isBlank()) {
                return true;
            }
            return virtualAccountName.codePointCount(0, virtualAccountName.length()) >= 2
                    && virtualAccountName.codePointCount(0, virtualAccountName.length()) <= 20
                    && virtualAccountSalt.matches("[0-9a-f]{32}")
                    && virtualAccountPinHash.matches("[0-9a-f]{64}");
        }

        private String accountInitials() {
            String normalized = virtualAccountName.strip();
            if (normalized.isEmpty()) return "+";
            // Only the first code point is taken, so a surrogate-pair initial is never split in
            // half.
            int end = normalized.offsetByCodePoints(0, 1);
            return normalized.substring(0, end).toUpperCase(Locale.ROOT);
        }

        private int accountColor() {
            int[] palette = {0xFF5E5CE6, 0xFF007AFF, 0xFF00A884, 0xFFFF7A00, 0xFFAF52DE, 0xFFFF375F};
            // floorMod keeps the index non-negative even when hashCode is negative. The same name
            // always maps to the same color.
            return palette[Math.floorMod(virtualAccountName.hashCode(), palette.length)];
        }

        private void navigateBackFromPage() {
            // Back from cropping returns to the picker. Back from the picker returns to whichever
            // page opened it. Both release the crop source first.
            if (page == Page.PHOTO_CROP) {
                releaseCropSource();
                page = Page.PHOTO_PICKER;
                transitionTicks = reduceMotion || lowPowerMode ? 0 : 6;
                return;
            }
            if (page == Page.PHOTO_PICKER) {
                releaseCropSource();
                page = photoReturnPage;
                if (page == Page.WECHAT_LOGIN) wechatConversation = -1;
                transitionTicks = reduceMotion || lowPowerMode ? 0 : 6;
                rebuildInputs();
                return;
            }
            // Settings detail pages return to Settings, Workshop and custom apps return to the
            // Store, and everything else returns home. Any armed account deletion is disarmed.
            page = isSettingsDetailPage() ? Page.SETTINGS
                    : page == Page.WORKSHOP || page == Page.CUSTOM_APP ? Page.STORE : Page.HOME;
            accountDeleteArmed = false;
            transitionTicks = reduceMotion || lowPowerMode ? 0 : 8;
            rebuildInputs();
        }

        private boolean isSettingsDetailPage() {
            return page == Page.ACCOUNT || page == Page.GENERAL || page == Page.ACCESSIBILITY
                    || page == Page.STANDBY || page == Page.BATTERY || page == Page.PASSWORD;
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // Open WeChat conversations are handled before super.mouseClicked. This way the send
            // area and the message list take the press before any widget or the generic
            // back-button zone can claim it.
            if (button == 0 && page == Page.WECHAT_LOGIN && wechatConversation >= 0
                    && inPhone(mouseX, mouseY)) {
                double mx = toPhoneX(mouseX); double my = toPhoneY(mouseY);
                // This is the right half of the input row at the bottom of an open conversation,
                // sent straight to wechatClick.
                if (my >= 326 && my <= 361 && mx >= 152) {
                    startRipple(mx, my);
                    wechatClick(mx, my);
                    return true;
                }
                // A press inside the message list only records where a drag starts. No click
                // action fires here, and wechatDragging stays false until movement decides it.
                if (my >= 77 && my <= 306 && mx >= 12 && mx <= 258) {
                    wechatDragStartY = my;
                    /* A negative scroll means the list sits at its bottom. */
                    wechatScrollStart = wechatMessageScroll < 0
                            ? wechatMaxScroll() : wechatMessageScroll;
                    wechatDragging = false;
                    return true;
                }
            }
            // Landscape games and an app-open animation swallow every press after widgets have had
            // their turn. This keeps clicks from reaching the portrait phone layout underneath.
            if (super.mouseClicked(mouseX, mouseY, button)) return true;
            if (chessLandscape) { if (button == 0) chessLandscapeClick(toChessX(mouseX), toChessY(mouseY)); return true; }
            // Go landscape maps the mouse into a 960x540 virtual canvas. It uses the smaller of
            // the two axis scales and centers it with letterbox offsets. On an 1920x1200 window
            // the scale is min(2.0, 2.22) = 2.0, the canvas is 1080 tall, and the top offset is
            // (1200 - 1080) / 2 = 60.
            if (goLandscape) { if (button == 0) goLandscapeClick((mouseX - Math.round((width - 960.0F * Math.min(width / 960.0F, height / 540.0F)) / 2.0F)) / Math.min(width / 960.0F, height / 540.0F), (mouseY - Math.round((height - 540.0F * Math.min(width / 960.0F, height / 540.0F)) / 2.0F)) / Math.min(width / 960.0F, height / 540.0F)); return true; }
            if (dizhuLandscape) { if (button == 0) dizhuLandscapeClick(toDizhuX(mouseX), toDizhuY(mouseY)); return true; }
            if (appTransitionActive) return true;
            if (button == 0 && inPhone(mouseX, mouseY)) {
                double mx = toPhoneX(mouseX), my = toPhoneY(mouseY);
                startRipple(mx, my);
                // While a game invite banner is shown, only its accept and decline buttons
                // respond. Every other press inside the phone is consumed.
                if (!incomingInviteGame.isEmpty()) {
                    if (my >= 235 && my <= 274 && mx >= 35 && mx <= 132) acceptInvite();
                    else if (my >= 235 && my <= 274 && mx >= 138 && mx <= 235) declineInvite();
                    return true;
                }
                dragStartY = my;
                if (page == Page.PHOTO_PICKER) return photoPickerClick(mx, my);
                if (page == Page.PHOTO_CROP) return photoCropClick(mx, my);
                if (page == Page.LOCK) { swipeOffset = 0; return true; }
                if (page == Page.PASSCODE) return keypadClick(mx, my);
                // In an open conversation, the back zone returns to the chat list instead of
                // leaving the page. It drops the draft and restarts the list animation.
                if (page == Page.WECHAT_LOGIN && wechatConversation >= 0 && mx <= 65 && my >= 34 && my <= 72) { wechatConversation = -1; wechatDraft = ""; wechatListAnimationStartedAt = Util.getMillis(); rebuildInputs(); return true; }
                if (page != Page.HOME && mx <= 65 && my >= 34 && my <= 72) {
                    navigateBackFromPage();
                    return true;
                }
                if (page == Page.HOME) return homeClick(mx, my);
                if (page == Page.STORE) {
                    storePressedY = my;
                    // Store rows are 54 units tall, starting at y 87 and offset by the scroll. The
                    // pressed index is only a candidate: storeDragging lets a later drag cancel
                    // it. A press above row 0's top (82-86) gives (int) of a small negative value,
                    // which truncates to 0.
                    storePressedIndex = my >= 82 && my <= 404 ? (int) ((my - 87 + storeScroll) / 54) : -1;
                    storeDragStartY = my;
                    storeScrollStart = storeScroll;
                    storeDragging = false;
                    return true;
                }
                if (page == Page.WORKSHOP) return workshopClick(mx, my);
                if (page == Page.CUSTOM_APP) return true;
                if (page == Page.SETTINGS) return settingsClick(mx, my);
                if (page == Page.ACCOUNT) return accountClick(my);
                if (page == Page.GENERAL) return generalClick(mx, my);
                if (page == Page.ACCESSIBILITY) return accessibilityClick(my);
                if (page == Page.STANDBY) return standbyClick(my);
                if (page == Page.BATTERY) return batteryClick(my);
                if (page == Page.PASSWORD) return passwordClick(my);
                if (page == Page.MUSIC) musicClick(mx, my);
                if (page == Page.CHAT) chatClick(my);
                if (page == Page.WECHAT_LOGIN) wechatClick(mx, my);
                if (page == Page.CALCULATOR) calculatorClick(mx, my);
                if (page == Page.CAMERA && my >= 337 && my <= 405) capturePhoto();
                if (page == Page.CAMERA && my >= 404 && my <= 431 && !lastScreenshot.isBlank()) forwardScreenshotToWechat();
                if (page == Page.CHESS) gameClick("chess", mx, my);
                if (page == Page.GOMOKU) gameClick("gomoku", mx, my);
                if (page == Page.GO) gameClick("go", mx, my);
                if (page == Page.LUDO) gameClick("ludo", mx, my);
                if (page == Page.DOU_DIZHU) dizhuClick(mx, my);
                return true;
            }
            return false;
        }

        private void startRipple(double mx, double my) { rippleX = (int) mx; rippleY = (int) my; rippleTicks = 10; }

        private boolean keypadClick(double mouseX, double mouseY) {
            if (mouseY < 137 || mouseY > 341) return false;
            // The keypad is a 3x4 grid of 75-wide by 51-tall cells starting at (27, 137). Indices
            // follow the label array row by row: row 3 is delete, 0 and confirm.
            int col = (int) ((mouseX - 27) / 75), row = (int) ((mouseY - 137) / 51);
            if (col < 0 || col > 2 || row < 0 || row > 3) return false;
            String key = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "删除", "0", "确认"}[row * 3 + col];
            if (key.equals("删除")) entered = entered.isEmpty() ? "" : entered.substring(0, entered.length() - 1);
            else if (key.equals("确认")) verifyPassword();
            else if (entered.length() < 4) { entered += key; if (entered.length() == 4) verifyPassword(); }
            return true;
        }

        private void verifyPassword() {
            // An empty password unlocks with any entry, including an empty confirm. A wrong entry
            // clears the input and starts a 12-tick shake.
            if (!password.isEmpty() && !entered.equals(password)) { entered = ""; shakeTicks = 12; return; }
            // Unlocking always uses an 8-tick transition, even when reduceMotion or lowPowerMode
            // is on.
            entered = ""; page = Page.HOME; transitionTicks = 8; rebuildInputs();
        }

        private boolean homeClick(double mx, double my) {
            // The large widget in the top-left opens app 4, animating from its own center and
            // size.
            if (mx >= 18 && mx <= 132 && my >= 82 && my <= 193) { openApp(4, 74, 137, 103); return true; }
            int dockY = 358;
            // Dock hit band: the dock sits at y 358, with 2 units of slack above and the 58-tall
            // dock plus 4 below.
            if (my >= dockY - 2 && my <= dockY + 58 + 4) {
                int panelLeft = 18, usable = 234;
                for (int slot = 0; slot < DOCK_APPS.length; slot++) {
                    // Dock slots are centered at odd eighths of the 234-wide panel. With four
                    // apps, slot 0 is at 18 + 234/8 = 47 and slot 3 is at 18 + 7*234/8 = 222. Each
                    // takes presses within 25 units of its center.
                    int cx = panelLeft + (slot * 2 + 1) * usable / 8;
                    if (Math.abs(mx - cx) <= 25) { openApp(DOCK_APPS[slot], cx, dockY + 9 + 19, 38); return true; }
                }
            }
            List<Integer> apps = visibleHomeApps();
            for (int slot = 0; slot < apps.size(); slot++) {
                int bx = homeIconX(slot), by = homeIconY(slot);
                // Pressing a home icon only arms a drag, with the press point kept for later
                // comparison. Opening the app is left to the release, so a press alone never
                // launches it.
                if (mx >= bx - 5 && mx <= bx + 43 && my >= by - 4 && my <= by + 56) {
                    draggingApp = apps.get(slot);
                    draggingSlot = slot;
                    dragX = (int) mx; dragY = (int) my; pressX = (int) mx; pressY = (int) my;
                    return true;
                }
            }
            // Presses on empty home space are still consumed.
            return true;
        }

        private void openApp(int app) { openApp(app, appOriginX, appOriginY, appOriginSize); }
    }
}
