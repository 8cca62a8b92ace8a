package cn.ixvemex.generated.generatedmod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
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
        private static final String[] FONT_NAMES = {"Phone 字体", "Minecraft 默认", "Minecraft 等宽"};

        private static int selectedFont = 0;

        private static final List<ResourceLocation> ALL_WALLPAPERS = new ArrayList<>();
        private static final List<String> ALL_WALLPAPER_NAMES = new ArrayList<>();
        private static int wallpaperPage = 0;
        private static String password = "1234";
        private static int wallpaperIndex = 0;
        private static String virtualAccountName = "";
        private static String virtualAccountSalt = "";
        private static String virtualAccountPinHash = "";
        private static boolean virtualAccountSignedIn;
        private static boolean airplaneMode;
        private static boolean wifiEnabled = true;
        private static boolean largeText;
        private static boolean reduceMotion;
        private static boolean standbyDisplay = true;
        private static boolean lowPowerMode;
        private static Clip activeClip;
        private static SoundInstance activeMinecraftSound;

        /**
         * Looping theme on the RECORDS channel with no attenuation and relative positioning, so it
         * plays at constant volume wherever the player stands.
         */
        private static final class PhoneThemeSound extends AbstractSoundInstance {
            private PhoneThemeSound() {
                super(GeneratedMod.PHONE_THEME.get(), SoundSource.RECORDS, RandomSource.create());
                this.volume = 0.72F;
                this.pitch = 1.0F;
                this.looping = true;
                this.delay = 0;
                this.attenuation = Attenuation.NONE;
                this.relative = true;
            }
        }

        private enum Page {
            LOCK, PASSCODE, HOME, CAMERA, CALCULATOR, MUSIC, CHAT, WEATHER, SETTINGS, ACCOUNT, GENERAL, ACCESSIBILITY, STANDBY, BATTERY, PASSWORD, STORE, CHESS, GOMOKU, WECHAT_LOGIN, LUDO, EDGE, QQ_MUSIC, DOU_DIZHU
        }

        private Page page = Page.LOCK;
        private String musicNotice = "点按“Phone Waves”即可立即试听内置曲目";
        private List<Path> tracks = new ArrayList<>();
        private boolean tracksScanned;
        private String accountNotice = "虚拟账号只保存在本机，不连接任何现实服务";
        private boolean accountDeleteArmed;

        /**
         * Row layout assumes a 270-pixel-wide phone body starting at x. A non-null toggle replaces
         * the value text and arrow; value is trimmed to 10 characters.
         */
        private void iosSettingsRow(GuiGraphics g, int x, int y, int height, String name, String value, String icon, int iconColor, Boolean toggle, boolean arrow) {
            roundedRect(g, x + 23, y + 4, x + 43, y + 24, 5, iconColor);
            // Multi-character icons are drawn smaller so they still fit the 20-pixel icon square.
            drawCenteredScaled(g, icon, x + 33, y + 9, icon.length() > 1 ? 0.67F : 0.78F, 0xFFFFFFFF);
            drawScaled(g, name, x + 50, y + 9, 0.83F, 0xFF111318);
            if (toggle != null) {
                drawIosToggle(g, x + 270 - 57, y + 5, toggle);
            } else {
                if (!value.isEmpty()) drawScaled(g, trim(value, 10), x + 270 - 108, y + 9, 0.68F, 0xFF8A8A90);
                if (arrow) drawScaled(g, "›", x + 270 - 31, y + 8, 1.03F, 0xFFB2B2B7);
            }
            g.fill(x + 50, y + height - 1, x + 270 - 24, y + height, 0xFFE8E8EB);
        }

        private void drawIosToggle(GuiGraphics g, int left, int top, boolean enabled) {
            roundedRect(g, left, top, left + 36, top + 20, 10, enabled ? 0xFF34C759 : 0xFFD1D1D6);
            // The 16-pixel knob sits at the right end of the 36-pixel track when on and at the
            // left when off, leaving a 2-pixel margin either side.
            int knobLeft = enabled ? left + 18 : left + 2;
            roundedRect(g, knobLeft, top + 2, knobLeft + 16, top + 18, 8, 0xFFFFFFFF);
        }

        private void renderAccount(GuiGraphics g, int x, int y) {
            renderLightHeader(g, x, y, "虚拟账号");
            int avatarColor = hasVirtualAccount() ? accountColor() : 0xFF8E8E93;
            roundedRect(g, x + 105, y + 82, x + 165, y + 142, 30, avatarColor);
            drawCenteredScaled(g, hasVirtualAccount() ? accountInitials() : "+", x + 135, y + 101, 1.72F, 0xFFFFFFFF);

            // Details are shown only when an account exists and is signed in; an existing but
            // signed-out account gets the login form instead of the creation form.
            if (hasVirtualAccount() && virtualAccountSignedIn) {
                drawCenteredScaled(g, virtualAccountName, x + 135, y + 151, 1.08F, 0xFF111318);
                drawCenteredScaled(g, "Phone ID · 本机虚拟账号", x + 135, y + 172, 0.72F, 0xFF77777E);
                iosGroup(g, x + 18, y + 201, x + 270 - 18, y + 295);
                accountInfoRow(g, x, y + 201, "账号名称", virtualAccountName);
                accountInfoRow(g, x, y + 232, "数据范围", "仅本机");
                accountInfoRow(g, x, y + 263, "密码保护", "SHA-256");
                roundedRect(g, x + 25, y + 319, x + 270 - 25, y + 352, 10, 0xFFFFFFFF);
                drawCenteredScaled(g, "退出登录", x + 135, y + 330, 0.92F, 0xFF007AFF);
                roundedRect(g, x + 25, y + 363, x + 270 - 25, y + 396, 10, 0xFFFFFFFF);
                drawCenteredScaled(g, accountDeleteArmed ? "再次点按，永久删除" : "删除本地账号", x + 135, y + 374, 0.84F, 0xFFFF3B30);
            } else {
                drawCenteredScaled(g, hasVirtualAccount() ? "登录 Phone ID" : "创建你的 Phone ID", x + 135, y + 149, 1.02F, 0xFF111318);
                roundedRect(g, x + 24, y + 164, x + 270 - 24, y + 240, 11, 0xFFFFFFFF);
                roundedRect(g, x + 25, y + 249, x + 270 - 25, y + 284, 10, 0xFF007AFF);
                drawCenteredScaled(g, hasVirtualAccount() ? "登录" : "创建并登录", x + 135, y + 261, 0.94F, 0xFFFFFFFF);
                // Notices that start with "错误" are drawn red; all others grey.
                drawCenteredScaled(g, trim(accountNotice, 31), x + 135, y + 299, 0.69F, accountNotice.startsWith("错误") ? 0xFFFF3B30 : 0xFF77777E);
                drawCenteredScaled(g, "账号名称与加密 PIN 只写入本机配置文件", x + 135, y + 322, 0.65F, 0xFF8A8A90);
                drawCenteredScaled(g, "它不连接 Apple、微软、微信或任何第三方", x + 135, y + 340, 0.65F, 0xFF8A8A90);
            }
        }

        private void accountInfoRow(GuiGraphics g, int x, int y, String name, String value) {
            drawScaled(g, name, x + 30, y + 10, 0.8F, 0xFF111318);
            drawScaled(g, trim(value, 14), x + 270 - 118, y + 10, 0.72F, 0xFF77777E);
            g.fill(x + 30, y + 30, x + 270 - 25, y + 31, 0xFFE8E8EB);
        }

        private void renderGeneral(GuiGraphics g, int x, int y) {
            renderLightHeader(g, x, y, "通用");
            iosGroup(g, x + 17, y + 82, x + 270 - 17, y + 149);
            lightSettingRow(g, x, y + 82, "关于本机", "Phone OS 1.3", false);
            lightSettingRow(g, x, y + 115, "屏幕密码", password.isEmpty() ? "未设置" : "已设置", true);
            drawScaled(g, "壁纸", x + 20, y + 166, 0.92F, 0xFF111318);
            drawScaled(g, "点按预览即可立即应用", x + 67, y + 168, 0.65F, 0xFF77777E);
            ensureWallpapersLoaded();
            // Four wallpaper cards fit per page; the +3 rounds up, so 9 wallpapers give 3 pages.
            // At least one page is kept so the modulo below never divides by zero when the list is
            // empty.
            int pageCount = Math.max(1, (ALL_WALLPAPERS.size() + 3) / 4);
            // floorMod wraps the page into range in both directions, so stepping back from page 0
            // lands on the last page and a shrinking list cannot leave a stale page index.
            wallpaperPage = Math.floorMod(wallpaperPage, pageCount);
            drawScaled(g, (wallpaperPage + 1) + "/" + pageCount, x + 270 - 53, y + 168, 0.65F, 0xFF77777E);
            if (pageCount > 1) {
                drawCenteredScaled(g, "‹", x + 13, y + 229, 1.25F, 0xFF007AFF);
                drawCenteredScaled(g, "›", x + 270 - 13, y + 229, 1.25F, 0xFF007AFF);
            }
            int first = wallpaperPage * 4;
            // Stops at four slots or at the end of the list, so the last page may show fewer
            // cards.
            for (int slot = 0; slot < 4 && first + slot < ALL_WALLPAPERS.size(); slot++) {
                wallpaperCard(g, first + slot, x + 20 + slot * 60, y + 190);
            }
            iosGroup(g, x + 17, y + 318, x + 270 - 17, y + 386);
            lightSettingRow(g, x, y + 318, "自定义壁纸", "放入 phone_wallpapers", false);
            lightSettingRow(g, x, y + 351, "浏览器内核", PhoneChromiumBridge.isVulkanModPresent() ? "VulkanMod 兼容模式" : (PhoneChromiumBridge.isPresent() ? "Chromium 151" : "轻量模式"), false);
        }

        private void renderAccessibility(GuiGraphics g, int x, int y) {
            renderLightHeader(g, x, y, "辅助功能");
            drawScaled(g, "视觉", x + 21, y + 79, 0.7F, 0xFF77777E);
            iosGroup(g, x + 17, y + 94, x + 270 - 17, y + 162);
            lightToggleRow(g, x, y + 94, "大号文字", largeText);
            lightToggleRow(g, x, y + 128, "增强文字对比度", true);
            drawScaled(g, "动态效果", x + 21, y + 184, 0.7F, 0xFF77777E);
            iosGroup(g, x + 17, y + 199, x + 270 - 17, y + 233);
            lightToggleRow(g, x, y + 199, "减弱动态效果", reduceMotion);
            drawScaled(g, "字体", x + 21, y + 268, 0.7F, 0xFF77777E);
            iosGroup(g, x + 17, y + 283, x + 270 - 17, y + 317);
            // floorMod keeps the font index within the name array even if selectedFont was cycled
            // past its end or became negative.
            lightSettingRow(g, x, y + 283, "界面字体", FONT_NAMES[Math.floorMod(selectedFont, FONT_NAMES.length)], false);
            drawScaled(g, "点按这一行循环选择字体。", x + 22, y + 331, 0.64F, 0xFF77777E);
            drawScaled(g, "开启后会停用应用放大和图标交换弧线动画。", x + 22, y + 351, 0.64F, 0xFF77777E);
        }

        private void renderStandby(GuiGraphics g, int x, int y) {
            renderLightHeader(g, x, y, "待机显示");
            roundedRect(g, x + 72, y + 82, x + 270 - 72, y + 199, 18, 0xFF111319);
            drawCenteredScaled(g, LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm")), x + 135, y + 111, 1.85F, 0xFFFFFFFF);
            drawCenteredScaled(g, weekdayName(), x + 135, y + 148, 0.75F, 0xFFF4E4AF);
            drawCenteredScaled(g, standbyDisplay ? weatherName() : "显示已关闭", x + 135, y + 171, 0.72F, 0xFFBFD8EE);
            iosGroup(g, x + 17, y + 225, x + 270 - 17, y + 259);
            lightToggleRow(g, x, y + 225, "显示待机信息", standbyDisplay);
            drawScaled(g, "关闭后锁屏仍显示时间，但隐藏日期与天气。", x + 22, y + 272, 0.64F, 0xFF77777E);
        }

        private void renderBatterySettings(GuiGraphics g, int x, int y) {
            renderLightHeader(g, x, y, "电池");
            drawCenteredScaled(g, "100%", x + 135, y + 91, 1.82F, 0xFF111318);
            roundedRect(g, x + 34, y + 132, x + 270 - 34, y + 149, 8, 0xFFD9D9DE);
            roundedRect(g, x + 34, y + 132, x + 270 - 34, y + 149, 8, 0xFF34C759);
            drawCenteredScaled(g, "电池状态良好", x + 135, y + 165, 0.78F, 0xFF77777E);
            iosGroup(g, x + 17, y + 207, x + 270 - 17, y + 241);
            lightToggleRow(g, x, y + 207, "低电量模式", lowPowerMode);
            drawScaled(g, "低电量模式会自动减弱界面动画。", x + 22, y + 254, 0.64F, 0xFF77777E);
        }

        private void renderLightHeader(GuiGraphics g, int x, int y, String title) {
            roundedRect(g, x + 12, y + 37, x + 270 - 12, y + 68, 11, 0xDFFFFFFF);
            drawScaled(g, "‹", x + 21, y + 42, 1.38F, 0xFF007AFF);
            drawScaled(g, title, x + 43, y + 47, 1.08F, 0xFF111318);
        }

        private void lightSettingRow(GuiGraphics g, int x, int y, String name, String value, boolean arrow) {
            drawScaled(g, name, x + 29, y + 11, 0.82F, 0xFF111318);
            drawScaled(g, trim(value, 13), x + 270 - 124, y + 11, 0.69F, 0xFF77777E);
            if (arrow) drawScaled(g, "›", x + 270 - 31, y + 10, 1.0F, 0xFFB2B2B7);
            g.fill(x + 29, y + 32, x + 270 - 24, y + 33, 0xFFE8E8EB);
        }

        private void lightToggleRow(GuiGraphics g, int x, int y, String name, boolean enabled) {
            drawScaled(g, name, x + 29, y + 11, 0.82F, 0xFF111318);
            drawIosToggle(g, x + 270 - 60, y + 7, enabled);
        }

        private String currentWallpaperName() {
            ensureWallpapersLoaded();
            // floorMod keeps a stored index valid even if the wallpaper list is shorter than when
            // it was chosen. The list must not be empty here, or the modulo by size throws.
            return ALL_WALLPAPER_NAMES.get(Math.floorMod(wallpaperIndex, ALL_WALLPAPER_NAMES.size()));
        }

        private void wallpaperCard(GuiGraphics g, int index, int left, int top) {
            ensureWallpapersLoaded();
            boolean selected = wallpaperIndex == index;
            roundedRect(g, left - 4, top - 4, left + 50, top + 105, 11, selected ? 0xFF007AFF : 0xFFD1D1D6);
            roundedRect(g, left - 2, top - 2, left + 48, top + 103, 9, 0xFF101720);
            g.blit(ALL_WALLPAPERS.get(index), left, top, 46, 95, 33.0F, 0.0F, 62, 128, 128, 128);
            roundedRect(g, left + 15, top + 4, left + 31, top + 8, 2, 0xE405080D);
            roundedRect(g, left, top + 76, left + 46, top + 95, 5, 0xB007101C);
            drawCenteredScaled(g, (selected ? "✓" : "") + ALL_WALLPAPER_NAMES.get(index), left + 23, top + 83, 0.72F, 0xFFFFFFFF);
        }

        private String currentWifiName() {
            // Airplane mode overrides the Wi-Fi toggle.
            if (!wifiEnabled || airplaneMode) return "关闭";
            // No connection means no world is joined, as on the title screen.
            if (minecraft.getConnection() == null) return "未连接";
            return minecraft.hasSingleplayerServer() ? "本地世界" : "服务器网络";
        }

        private void renderPassword(GuiGraphics g, int x, int y) {
            g.fill(x + 7, y + 7, x + 263, y + 433, 0xFFF2F2F7);
            renderLightHeader(g, x, y, "屏幕密码");
            drawCenteredScaled(g, "设置 4 位数字密码", x + 135, y + 122, 1.0F, 0xFF111318);
            roundedRect(g, x + 22, y + 152, x + 270 - 22, y + 193, 10, 0xFFFFFFFF);
            drawCenteredScaled(g, "保存后下次打开手机需要验证", x + 135, y + 205, 0.72F, 0xFF77777E);
            roundedRect(g, x + 24, y + 232, x + 270 - 24, y + 267, 10, 0xFF007AFF);
            drawCenteredScaled(g, "保存密码", x + 135, y + 244, 0.92F, 0xFFFFFFFF);
            roundedRect(g, x + 24, y + 279, x + 270 - 24, y + 314, 10, 0xFFFFFFFF);
            drawCenteredScaled(g, "移除密码", x + 135, y + 291, 0.92F, 0xFFFF3B30);
        }

        private void scanTracks() {
            Path folder = minecraft.gameDirectory.toPath().resolve("phone_music");
            // Marked scanned before the I/O so a failing folder is not retried every time the page
            // is opened.
            tracksScanned = true;
            try {
                Files.createDirectories(folder);
                try (Stream<Path> stream = Files.list(folder)) {
                    // Only regular files with a supported extension are kept, sorted
                    // case-insensitively by name so the order is stable across platforms. toList()
                    // returns an unmodifiable list.
                    tracks = stream.filter(Files::isRegularFile).filter(path -> isAudio(path.getFileName().toString()))
                            .sorted(Comparator.comparing(path -> path.getFileName().toString().toLowerCase(Locale.ROOT))).toList();
                }
                musicNotice = tracks.isEmpty() ? "已就绪：内置 Phone Waves" : tracks.size() + " 首本地音乐 + 内置主题曲";
            } catch (IOException exception) {
                musicNotice = "无法读取 phone_music 文件夹，内置主题曲仍可播放";
            }
        }

        private boolean isAudio(String name) {
            String lower = name.toLowerCase(Locale.ROOT);
            // Only the formats javax.sound.sampled can decode without extra providers are listed;
            // anything else would fail in playTrack.
            return lower.endsWith(".wav") || lower.endsWith(".aif") || lower.endsWith(".aiff") || lower.endsWith(".au");
        }

        private void playTheme() {
            // Stops any Clip or game sound first so at most one track plays at a time.
            stopTrack();
            activeMinecraftSound = new PhoneThemeSound();
            minecraft.getSoundManager().play(activeMinecraftSound);
            musicNotice = "正在循环播放：Phone Waves";
        }

        private void playTrack(Path track) {
            // Stopping first releases the previous Clip's audio line before another is opened.
            stopTrack();
            // The input stream is closed by try-with-resources once the Clip has loaded its data
            // in open(), so the loop keeps playing afterwards.
            try (AudioInputStream input = AudioSystem.getAudioInputStream(track.toFile())) {
                activeClip = AudioSystem.getClip();
                activeClip.open(input);
                activeClip.loop(Clip.LOOP_CONTINUOUSLY);
                musicNotice = "正在循环播放：" + track.getFileName();
            } catch (Exception exception) {
                // Called again so a Clip that was obtained but failed to open is closed and
                // cleared rather than left half-initialised.
                stopTrack();
                musicNotice = "无法解码：" + track.getFileName() + "（请使用 PCM WAV / AIFF / AU）";
            }
        }

        /**
         * Static so it can be called without a screen instance; it uses Minecraft.getInstance()
         * instead of the screen's minecraft field for that reason. Safe to call repeatedly: each
         * field is nulled after release.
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

        private String weatherName() {
            // Falls back to clear weather when no world is loaded. Thunder is checked first
            // because a thundering world also reports rain.
            if (minecraft.level == null) return "晴天";
            return minecraft.level.isThundering() ? "雷暴" : minecraft.level.isRaining() ? "雨天" : "晴天";
        }

        private String weekdayName() {
            // Weekday name is always in Simplified Chinese regardless of the game language.
            return LocalDate.now().getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.SIMPLIFIED_CHINESE);
        }

        private String trim(String value, int max) {
            // Returns value unchanged when it fits; otherwise keeps max-1 characters and appends
            // an ellipsis, so the result is exactly max characters. Example: trim("abcdefghijkl",
            // 10) gives "abcdefghi…". max of 0 or less yields just "…".
            return value.length() <= max ? value : value.substring(0, Math.max(0, max - 1)) + "…";
        }

        private boolean isSettingsPage() {
            // These pages share the settings style and back navigation.
            return page == Page.SETTINGS || page == Page.ACCOUNT || page == Page.GENERAL || page == Page.ACCESSIBILITY
                    || page == Page.STANDBY || page == Page.BATTERY || page == Page.PASSWORD;
        }

        private boolean usesLightChrome() {
            return isSettingsPage() || page == Page.WECHAT_LOGIN;
        }

        private static boolean hasVirtualAccount() {
            // An account counts as existing only when name, salt and PIN hash are all non-blank; a
            // partly filled record is treated as no account.
            return !virtualAccountName.isBlank() && !virtualAccountSalt.isBlank() && !virtualAccountPinHash.isBlank();
        }

    }
}
