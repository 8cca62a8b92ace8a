package cn.ixvemex.generated.emelectronicsmod;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;

public final class PhoneClient {
    /**
     * Settings values are static, so they outlive a single screen instance and are shared by all
     * of them. The query, notice and delete-confirmation flag are per instance and reset whenever
     * a new screen opens.
     */
    public static final class PhoneScreen extends Screen {
        private static final String[] FONT_NAMES = {
            "Phone 字体", "Minecraft 默认", "Minecraft 等宽", "霞鹜文楷", "霞鹜文楷·细"
        };
        private static int selectedFont = 0;
        private static final List<ResourceLocation> ALL_WALLPAPERS = new ArrayList<>();
        private static final List<String> ALL_WALLPAPER_NAMES = new ArrayList<>();
        private static int wallpaperPage = 0;
        private static String password = "1234";
        private static int wallpaperIndex;
        private static String virtualAccountName = "";
        private static boolean virtualAccountSignedIn = false;
        private static boolean bluetoothEnabled = true;
        private static boolean cellularEnabled = true;
        private static boolean hotspotEnabled = false;
        private static boolean largeText = false;
        private static boolean reduceMotion = false;
        private static boolean standbyDisplay = true;
        private static boolean lowPowerMode = false;

        private String settingsQuery = "";
        private String accountNotice = "虚拟账号只保存在本机，不连接任何现实服务";
        /**
         * Delete needs two taps: while this is set the button asks for a second tap before the
         * account is removed.
         */
        private boolean accountDeleteArmed;
    
        private void renderAccountCard(GuiGraphics g, int x, int y) {
            iosGroup(g, x + 16, y + 73, x + 270 - 16, y + 125);
            int avatarColor = hasVirtualAccount() ? accountColor() : 0xFF8E8E93;
            roundedRect(g, x + 24, y + 81, x + 60, y + 117, 18, avatarColor);
            drawCenteredScaled(g, hasVirtualAccount() ? accountInitials() : "+",
                x + 42, y + 92, 1.18F, 0xFFFFFFFF);
            // A checkmark is added to the name only while signed in; with no account the card
            // offers creation instead.
            String accountTitle = hasVirtualAccount()
                ? virtualAccountName + (virtualAccountSignedIn ? "  ✓" : "")
                : "创建虚拟账号";
            drawScaled(g, trim(accountTitle, 17), x + 69, y + 84, 0.96F, 0xFF111318);
            drawScaled(g, hasVirtualAccount()
                    ? virtualAccountSignedIn ? "Phone ID · 已在本机登录" : "点按登录 Phone ID"
                    : "玩家自行创建，仅保存在本机",
                x + 69, y + 103, 0.69F, 0xFF75757B);
            drawScaled(g, "›", x + 270 - 31, y + 91, 1.22F, 0xFFB2B2B7);
        }

        private void renderSettingsSearchResults(GuiGraphics g, int x, int y) {
            List<SettingsSearchResult> results = settingsSearchResults();
            iosGroup(g, x + 16, y + 135, x + 270 - 16, y + 382);
            // With no matches only the message is drawn; the loop below then runs zero times.
            if (results.isEmpty()) {
                drawCenteredScaled(g, text("没有找到相关设置", "No settings found"),
                    x + 135, y + 231, 0.92F, 0xFF77777E);
            }
            // At most seven rows fit inside the group box, 34 px apart from y + 137; extra matches
            // are not drawn.
            for (int index = 0; index < Math.min(7, results.size()); index++) {
                SettingsSearchResult result = results.get(index);
                int rowY = y + 137 + index * 34;
                drawScaled(g, result.label(), x + 28, rowY + 5, 0.90F, 0xFF111318);
                drawScaled(g, trim(result.detail(), 19), x + 28, rowY + 19, 0.63F, 0xFF7A7A80);
                drawScaled(g, "›", x + 270 - 31, rowY + 9, 1.08F, 0xFFB2B2B7);
                // Draws a divider only between rows, never under the last visible one.
                if (index + 1 < Math.min(7, results.size())) {
                    g.fill(x + 28, rowY + 33, x + 270 - 25, rowY + 34, 0xFFE4E4E7);
                }
            }
            roundedRect(g, x + 17, y + 397, x + 270 - 17, y + 424, 11, 0xFFE3E3E8);
            drawScaled(g, "⌕", x + 23, y + 405, 0.9F, 0xFF7A7A80);
        }

        private record SettingsSearchResult(String label, String detail, String action) {
        }
    
        private List<SettingsSearchResult> settingsSearchResults() {
            // Rebuilt on every call so the detail texts (Wi-Fi name, toggle states, passcode
            // state, wallpaper, language) show current values. "Wallpaper" reuses the "general"
            // action, so two results lead to one target.
            List<SettingsSearchResult> all = List.of(
                new SettingsSearchResult(text("虚拟账号", "Virtual Account"), text("创建、登录或退出 Phone ID", "Create, sign in or sign out of Phone ID"), "account"),
                new SettingsSearchResult(text("飞行模式", "Airplane Mode"), text("停用所有无线连接", "Disable all wireless connections"), "airplane"),
                new SettingsSearchResult(text("无线局域网", "Wi-Fi"), currentWifiName(), "wifi"),
                new SettingsSearchResult("Bluetooth", bluetoothEnabled ? text("打开", "On") : text("关闭", "Off"), "bluetooth"),
                new SettingsSearchResult(text("蜂窝网络", "Cellular"), cellularEnabled ? text("打开", "On") : text("关闭", "Off"), "cellular"),
                new SettingsSearchResult(text("个人热点", "Personal Hotspot"), hotspotEnabled ? text("打开", "On") : text("关闭", "Off"), "hotspot"),
                new SettingsSearchResult(text("通用", "General"), text("壁纸、屏幕密码与系统信息", "Wallpaper, passcode and system information"), "general"),
                new SettingsSearchResult(text("辅助功能", "Accessibility"), text("大号文字与减弱动态效果", "Large text and reduced motion"), "accessibility"),
                new SettingsSearchResult(text("待机显示", "Standby Display"), text("锁屏待机信息", "Lock screen information"), "standby"),
                new SettingsSearchResult(text("电池", "Battery"), text("低电量模式与电池状态", "Low power mode and battery status"), "battery"),
                new SettingsSearchResult(text("屏幕密码", "Passcode"), password.isEmpty() ? text("未设置", "Not set") : text("已设置", "Set"), "password"),
                new SettingsSearchResult(text("壁纸", "Wallpaper"), currentWallpaperName(), "general"),
                new SettingsSearchResult(text("语言", "Language"), languageName(), "language")
            );
            // Locale.ROOT keeps case folding the same on every system locale; a locale-sensitive
            // lowercase could map letters differently and miss matches.
            String query = settingsQuery.toLowerCase(java.util.Locale.ROOT);
            // Matches a lowercased query against label and detail joined with no separator, so a
            // query can match across the join. An empty query is contained in every string and
            // returns all thirteen entries, in list order.
            return all.stream().filter(result -> (result.label() + result.detail()).toLowerCase(java.util.Locale.ROOT).contains(query)).toList();
        }

        private void iosGroup(GuiGraphics g, int left, int top, int right, int bottom) {
            // A faint, slightly larger rounded rect drawn first, offset downward, acts as a drop
            // shadow behind the white card.
            roundedRect(g, left - 1, top + 2, right + 1, bottom + 3, 11, 0x12000000);
            roundedRect(g, left, top, right, bottom, 10, 0xFFFFFFFF);
        }

        private void iosSettingsRow(GuiGraphics g, int x, int y, int height, String name,
                                    String value, String icon, int iconColor, Boolean toggle, boolean arrow) {
            roundedRect(g, x + 23, y + 4, x + 43, y + 24, 5, iconColor);
            // Multi-character icons are drawn smaller so they still fit the 20 px icon square.
            drawCenteredScaled(g, icon, x + 33, y + 9, icon.length() > 1 ? 0.67F : 0.78F, 0xFFFFFFFF);
            drawScaled(g, name, x + 50, y + 9, 0.83F, 0xFF111318);
            // A non-null toggle replaces the value text and the arrow; a null toggle means a plain
            // row.
            if (toggle != null) {
                drawIosToggle(g, x + 270 - 57, y + 5, toggle);
            } else {
                if (!value.isEmpty()) {
                    drawScaled(g, trim(value, 10), x + 270 - 108, y + 9, 0.68F, 0xFF8A8A90);
                }
                if (arrow) drawScaled(g, "›", x + 270 - 31, y + 8, 1.03F, 0xFFB2B2B7);
            }
            g.fill(x + 50, y + height - 1, x + 270 - 24, y + height, 0xFFE8E8EB);
        }

        private void drawIosToggle(GuiGraphics g, int left, int top, boolean enabled) {
            roundedRect(g, left, top, left + 36, top + 20, 10, enabled ? 0xFF34C759 : 0xFFD1D1D6);
            // The knob slides between a 2 px inset (off) and 18 px (on) inside the 36 px track,
            // keeping the 16 px knob inside the edge.
            int knobLeft = enabled ? left + 18 : left + 2;
            roundedRect(g, knobLeft, top + 2, knobLeft + 16, top + 18, 8, 0xFFFFFFFF);
        }

        private void renderAccount(GuiGraphics g, int x, int y) {
            renderLightHeader(g, x, y, "虚拟账号");
            int avatarColor = hasVirtualAccount() ? accountColor() : 0xFF8E8E93;
            roundedRect(g, x + 105, y + 82, x + 165, y + 142, 30, avatarColor);
            drawCenteredScaled(g, hasVirtualAccount() ? accountInitials() : "+",
                x + 135, y + 101, 1.72F, 0xFFFFFFFF);

            // The full account page appears only when an account exists and is signed in;
            // otherwise the same layout offers sign-in or creation.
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
                drawCenteredScaled(g, accountDeleteArmed ? "再次点按，永久删除" : "删除本地账号",
                    x + 135, y + 374, 0.84F, 0xFFFF3B30);
            } else {
                drawCenteredScaled(g, hasVirtualAccount() ? "登录 Phone ID" : "创建你的 Phone ID",
                    x + 135, y + 149, 1.02F, 0xFF111318);
                roundedRect(g, x + 24, y + 164, x + 270 - 24, y + 240, 11, 0xFFFFFFFF);
                roundedRect(g, x + 25, y + 249, x + 270 - 25, y + 284, 10, 0xFF007AFF);
                drawCenteredScaled(g, hasVirtualAccount() ? "登录" : "创建并登录",
                    x + 135, y + 261, 0.94F, 0xFFFFFFFF);
                drawCenteredScaled(g, trim(accountNotice, 31), x + 135, y + 299, 0.69F,
                    accountNotice.startsWith("错误") ? 0xFFFF3B30 : 0xFF77777E);
                drawCenteredScaled(g, "账号名称与加密 PIN 只写入本机配置文件",
                    x + 135, y + 322, 0.65F, 0xFF8A8A90);
                drawCenteredScaled(g, "它不连接 Apple、微软、微信或任何第三方",
                    x + 135, y + 340, 0.65F, 0xFF8A8A90);
            }
        }

        private void accountInfoRow(GuiGraphics g, int x, int y, String name, String value) {
            drawScaled(g, name, x + 30, y + 10, 0.80F, 0xFF111318);
            drawScaled(g, trim(value, 14), x + 270 - 118, y + 10, 0.72F, 0xFF77777E);
            g.fill(x + 30, y + 30, x + 270 - 25, y + 31, 0xFFE8E8EB);
        }

        private void renderGeneral(GuiGraphics g, int x, int y) {
            renderLightHeader(g, x, y, text("通用", "General"));
            iosGroup(g, x + 17, y + 82, x + 270 - 17, y + 149);
            lightSettingRow(g, x, y + 82, text("关于本机", "About"), "Phone OS 1.4.0", false);
            lightSettingRow(g, x, y + 115, text("屏幕密码", "Passcode"),
                password.isEmpty() ? text("未设置", "Not set") : text("已设置", "Set"), true);

            drawScaled(g, text("壁纸", "Wallpaper"), x + 20, y + 166, 0.92F, 0xFF111318);
            drawScaled(g, text("点按预览即可立即应用", "Tap a preview to apply"), x + 67, y + 168, 0.65F, 0xFF77777E);
            ensureWallpapersLoaded();
            // Ceiling division into pages of four, e.g. 9 wallpapers give (9 + 3) / 4 = 3 pages.
            // The max keeps at least one page when the list is empty, so the floorMod below never
            // divides by zero.
            int pageCount = Math.max(1, (ALL_WALLPAPERS.size() + 3) / 4);
            // Wraps the stored page into range, so stepping back from page 0 lands on the last
            // page and a page left over after the list shrank is pulled back in.
            wallpaperPage = Math.floorMod(wallpaperPage, pageCount);
            drawScaled(g, (wallpaperPage + 1) + "/" + pageCount, x + 270 - 53, y + 168, 0.65F, 0xFF77777E);
            if (pageCount > 1) {
                drawCenteredScaled(g, "‹", x + 13, y + 229, 1.25F, 0xFF007AFF);
                drawCenteredScaled(g, "›", x + 270 - 13, y + 229, 1.25F, 0xFF007AFF);
            }
            // Global index of the first card on this page; the card gets first + slot so a tap can
            // apply that exact wallpaper.
            int first = wallpaperPage * 4;
            // The last page may hold fewer than four cards; the size check stops before reading
            // past the end of the list.
            for (int slot = 0; slot < 4 && first + slot < ALL_WALLPAPERS.size(); slot++) {
                wallpaperCard(g, first + slot, x + 20 + slot * 60, y + 190);
            }

            iosGroup(g, x + 17, y + 318, x + 270 - 17, y + 419);
            lightSettingRow(g, x, y + 318, text("自定义壁纸", "Custom Wallpaper"), text("选图并裁切", "Pick & Crop"), true);
            lightSettingRow(g, x, y + 351, text("浏览器内核", "Browser Engine"),
                PhoneChromiumBridge.isVulkanModPresent() ? "VulkanMod"
                    : PhoneChromiumBridge.isPresent() ? "MCEF Chromium" : text("轻量模式", "Lite Mode"), false);
            lightSettingRow(g, x, y + 384, text("语言", "Language"), languageName(), false);
        }

        private void renderAccessibility(GuiGraphics g, int x, int y) {
            renderLightHeader(g, x, y, "辅助功能");
            drawScaled(g, "视觉", x + 21, y + 79, 0.70F, 0xFF77777E);
            iosGroup(g, x + 17, y + 94, x + 270 - 17, y + 162);
            lightToggleRow(g, x, y + 94, "大号文字", largeText);
            lightToggleRow(g, x, y + 128, "增强文字对比度", true);
            drawScaled(g, "动态效果", x + 21, y + 184, 0.70F, 0xFF77777E);
            iosGroup(g, x + 17, y + 199, x + 270 - 17, y + 233);
            lightToggleRow(g, x, y + 199, "减弱动态效果", reduceMotion);
            drawScaled(g, "字体", x + 21, y + 268, 0.70F, 0xFF77777E);
            iosGroup(g, x + 17, y + 283, x + 270 - 17, y + 317);
            // floorMod keeps any stored font value in range, including negatives, e.g. -1 shows
            // the last of the five names.
            lightSettingRow(g, x, y + 283, "界面字体", FONT_NAMES[Math.floorMod(selectedFont, FONT_NAMES.length)], false);
            drawScaled(g, "点按这一行循环选择字体。", x + 22, y + 331, 0.64F, 0xFF77777E);
            drawScaled(g, "开启后会停用应用放大和图标交换弧线动画。", x + 22, y + 351, 0.64F, 0xFF77777E);
        }

        private void renderStandby(GuiGraphics g, int x, int y) {
            renderLightHeader(g, x, y, "待机显示");
            roundedRect(g, x + 72, y + 82, x + 270 - 72, y + 199, 18, 0xFF111319);
            drawCenteredScaled(g, currentClockText(), x + 135, y + 111, 1.85F, 0xFFFFFFFF);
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
            // The green bar is drawn at full width over the grey track, so it always reads as
            // full, matching the fixed "100%".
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

        /**
         * Loads the wallpaper lists first so the lookup below never runs against lists that have
         * not been filled yet.
         */
        private String currentWallpaperName() {
            ensureWallpapersLoaded();
            // floorMod keeps the index in range even if wallpaperIndex is negative or past the
            // end, e.g. index -1 with 5 names picks the last one. This relies on
            // ensureWallpapersLoaded leaving the list non-empty; with zero names the modulus
            // throws.
            return ALL_WALLPAPER_NAMES.get(Math.floorMod(wallpaperIndex, ALL_WALLPAPER_NAMES.size()));
        }
    }
}
