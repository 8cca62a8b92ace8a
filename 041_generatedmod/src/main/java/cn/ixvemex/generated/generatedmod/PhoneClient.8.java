package cn.ixvemex.generated.generatedmod;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;

public final class PhoneClient {

    public static final class PhoneScreen extends Screen {
        private static final int[] DOCK_APPS = {0, 2, 3, 5};
        private static final List<ResourceLocation> ALL_WALLPAPERS = new ArrayList<>();
        private static int wallpaperPage;
        private static boolean chessInstalled;
        private static boolean gomokuInstalled;
        private static boolean wechatInstalled;
        private static boolean ludoInstalled;
        private static boolean edgeInstalled;
        private static boolean qqMusicInstalled;
        private static boolean douDizhuInstalled;
        private static String password = "1234";
        private enum Page { LOCK, PASSCODE, HOME, CAMERA, CALCULATOR, MUSIC, CHAT, WEATHER, SETTINGS, ACCOUNT, GENERAL, ACCESSIBILITY, STANDBY, BATTERY, PASSWORD, STORE, CHESS,
                GOMOKU, WECHAT_LOGIN, LUDO, EDGE, QQ_MUSIC, DOU_DIZHU }
        private static int wallpaperIndex;
        private static String virtualAccountName = "";
        private static String virtualAccountSalt = "";
        private static String virtualAccountPinHash = "";
        private static boolean virtualAccountSignedIn;
        private static boolean airplaneMode, wifiEnabled = true, bluetoothEnabled = true, cellularEnabled = true,
                hotspotEnabled, reduceMotion, lowPowerMode;
        private static int wechatConversation;
        private static String wechatDraft = "";
        private static String lastScreenshot = "";
        private static String gameNotice = "本地双人对弈 · 可从在线玩家中发起邀请";
        private static String incomingInviteGame = "";
        private boolean dizhuLandscape;
        private boolean chessLandscape;
        private static String dizhuNotice = "点击牌面选牌，出牌或不要";
        private int storeScroll; private double storeDragStartY; private int storeScrollStart, storePressedIndex = -1; private double storePressedY;
        private boolean storeDragging;
        private Page page = Page.LOCK; private String entered = ""; private EditBox accountNameBox, accountPinBox;
        private double dragStartY; private int draggingApp = -1, draggingSlot = -1, dragX, dragY, pressX, pressY, shakeTicks;
        private float swipeOffset; private int transitionTicks; private long appTransitionStartedAt;
        private boolean appTransitionActive; private int appOriginX = 135, appOriginY = 220, appOriginSize = 38;
        private int rippleTicks, rippleX, rippleY; private String settingsQuery = "", accountNotice = "虚拟账号只保存在本机，不连接任何现实服务";
        private boolean accountDeleteArmed; private static final SecureRandom ACCOUNT_RANDOM = new SecureRandom();
        private record SettingsSearchResult(String label, String detail, String action) {}
        /**
         * Accepts either a fully empty account (no account created) or a complete one: a name of 2
         * to 20 code points, a 32-character hex salt (16 bytes) and a 64-character hex hash (32
         * bytes, one SHA-256 digest). A partially filled account fails.
         */
        private static boolean validStoredVirtualAccount() {
            if (virtualAccountName.isBlank() && virtualAccountSalt.isBlank() && virtualAccountPinHash.isBlank()) return true;
            return virtualAccountName.codePointCount(0, virtualAccountName.length()) >= 2
                    && virtualAccountName.codePointCount(0, virtualAccountName.length()) <= 20
                    && virtualAccountSalt.matches("[0-9a-f]{32}") && virtualAccountPinHash.matches("[0-9a-f]{64}");
        }
        private String accountInitials() {
            String normalized = virtualAccountName.strip();
            if (normalized.isEmpty()) return "+";
            // Takes the first whole code point, so a surrogate pair is never split. The empty case
            // returns earlier because offsetByCodePoints would throw on an empty string.
            int end = normalized.offsetByCodePoints(0, 1);
            return normalized.substring(0, end).toUpperCase(java.util.Locale.ROOT);
        }
        private int accountColor() {
            int[] palette = {0xFF5E5CE6, 0xFF007AFF, 0xFF00A884, 0xFFFF7A00, 0xFFAF52DE, 0xFFFF375F};
            // floorMod keeps the index non-negative even when hashCode is negative. The same name
            // always maps to the same colour.
            return palette[Math.floorMod(virtualAccountName.hashCode(), palette.length)];
        }
        private void navigateBackFromPage() {
            page = isSettingsDetailPage() ? Page.SETTINGS : Page.HOME;
            accountDeleteArmed = false;
            transitionTicks = reduceMotion || lowPowerMode ? 0 : 8;
            rebuildInputs();
        }
        private boolean isSettingsDetailPage() {
            return page == Page.ACCOUNT || page == Page.GENERAL || page == Page.ACCESSIBILITY
                    || page == Page.STANDBY || page == Page.BATTERY || page == Page.PASSWORD;
        }
        @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // Widgets get the click first. In landscape game mode, every click is consumed even
            // off the phone, and only the left button is forwarded after being converted to board
            // coordinates.
            if (super.mouseClicked(mouseX, mouseY, button)) return true;
            if (chessLandscape) {
                if (button == 0) chessLandscapeClick(toChessX(mouseX), toChessY(mouseY));
                return true;
            }
            if (dizhuLandscape) {
                if (button == 0) dizhuLandscapeClick(toDizhuX(mouseX), toDizhuY(mouseY));
                return true;
            }
            // While the app-open animation runs, clicks are swallowed so no page receives input
            // meant for the previous one.
            if (appTransitionActive) return true;
            if (button != 0 || !inPhone(mouseX, mouseY)) return false;
            double mx = toPhoneX(mouseX), my = toPhoneY(mouseY); startRipple(mx, my);
            // 游戏邀请全屏模态
            if (!incomingInviteGame.isEmpty()) {
                if (my >= 235 && my <= 274) {
                    if (mx >= 35 && mx <= 132) { acceptInvite(); return true; }
                    if (mx >= 138 && mx <= 235) { declineInvite(); return true; }
                }
                return true; // 模态阻挡
            }
            dragStartY = my;
            if (page == Page.LOCK) { swipeOffset = 0; return true; }
            if (page == Page.PASSCODE) return keypadClick(mx, my);
            // Inside an open chat, the back area returns to the conversation list and discards the
            // draft. This check must come before the generic back handler, which would otherwise
            // leave the app.
            if (page == Page.WECHAT_LOGIN && wechatConversation >= 0 && mx <= 65 && my >= 34 && my <= 72) { wechatConversation = -1; wechatDraft = ""; rebuildInputs(); return true; }
            if (page != Page.HOME && mx <= 65 && my >= 34 && my <= 72) { navigateBackFromPage(); return true; }
            if (page == Page.HOME) return homeClick(mx, my);
            // The store only records the press here; the row index uses the same 87-pixel top and
            // 54-pixel row pitch as storeClick, and -1 marks a press outside the list. Installing
            // or dragging is decided when the press ends.
            if (page == Page.STORE) { storePressedY = my; storePressedIndex = my >= 82 && my <= 404 ? (int) ((my - 87 + storeScroll) / 54) : -1; storeDragStartY = my; storeScrollStart = storeScroll; storeDragging = false; return true; }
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
            if (page == Page.LUDO) gameClick("ludo", mx, my);
            if (page == Page.DOU_DIZHU) dizhuClick(mx, my);
            return true;
        }
        private void startRipple(double mx, double my) { rippleX = (int) mx; rippleY = (int) my; rippleTicks = 10; }
        private boolean keypadClick(double mouseX, double mouseY) {
            if (mouseY < 137 || mouseY > 341) return false;
            // The keypad is a 3×4 grid with cells 75 wide starting at x 27 and 51 tall starting at
            // y 137. For example, (110, 200) gives column 1, row 1, which is key "5".
            int col = (int) ((mouseX - 27) / 75), row = (int) ((mouseY - 137) / 51);
            if (col < 0 || col > 2 || row < 0 || row > 3) return false;
            String key = new String[]{"1","2","3","4","5","6","7","8","9","删除","0","确认"}[row*3+col];
            if (key.equals("删除")) entered = entered.isEmpty() ? "" : entered.substring(0, entered.length() - 1);
            else if (key.equals("确认")) verifyPassword();
            else if (entered.length() < 4) { entered += key; if (entered.length() == 4) verifyPassword(); }
            return true;
        }
        /**
         * An empty password unlocks on any attempt. A wrong entry is cleared and starts the shake
         * animation.
         */
        private void verifyPassword() { if (password.isEmpty() || entered.equals(password)) { entered = ""; page = Page.HOME; transitionTicks = 8; rebuildInputs(); } else { entered = ""; shakeTicks = 12; } }
        private boolean homeClick(double mx, double my) {
            // Dock icons are centred at odd eighths of the 234-pixel panel, so cx is 47, 105, 164
            // and 222, and each accepts clicks within 25 pixels horizontally.
            int dockY = 372; if (my >= dockY - 2 && my <= dockY + 53) { int panelLeft = 18, usable = 234; for (int slot = 0; slot < DOCK_APPS.length; slot++) { int cx = panelLeft + (slot * 2 + 1) * usable / 8; if (Math.abs(mx - cx) <= 25) { openApp(DOCK_APPS[slot], cx, dockY + 24, 34); return true; } } }
            List<Integer> apps = visibleHomeApps();
            // Pressing an icon only begins a possible drag; the press position is kept so that
            // releasing near it can still count as a tap.
            for (int slot = 0; slot < apps.size(); slot++) { int bx = homeIconX(slot), by = homeIconY(slot); if (mx >= bx-5 && mx <= bx+43 && my >= by-4 && my <= by+56) { draggingApp = apps.get(slot); draggingSlot = slot; dragX = (int) mx; dragY = (int) my; pressX = (int) mx; pressY = (int) my; return true; } }
            return true;
        }
        private void openApp(int app) { openApp(app, appOriginX, appOriginY, appOriginSize); }
        private void openApp(int app, int originX, int originY, int originSize) {
            page = switch (app) { case 0 -> Page.CAMERA; case 1 -> Page.CALCULATOR; case 2 -> Page.MUSIC; case 3 -> Page.CHAT; case 4 -> Page.WEATHER; case 5 -> Page.SETTINGS;
                case 6 -> Page.STORE; case 7 -> Page.CHESS; case 8 -> Page.GOMOKU; case 9 -> Page.WECHAT_LOGIN; case 10 -> Page.LUDO; case 11 -> Page.EDGE;
                case 12 -> Page.QQ_MUSIC; case 13 -> Page.DOU_DIZHU; default -> Page.HOME; };
            appOriginX = originX; appOriginY = originY; appOriginSize = originSize;
            // Chess and Dou Dizhu switch to landscape without the open animation, and Dou Dizhu
            // asks for a room right away.
            if (page == Page.CHESS) {
                // 象棋进入横屏对弈
                chessLandscape = true;
                appTransitionActive = false;
                transitionTicks = 0;
                clearWidgets();
                return;
            }
            if (page == Page.DOU_DIZHU) {
                // 斗地主同样进入横屏牌桌，并立即请求创建房间
                dizhuLandscape = true;
                appTransitionActive = false;
                transitionTicks = 0;
                clearWidgets();
                sendAction("create", "dou_dizhu", "", 0, 0, 0, 0);
                dizhuNotice = "正在创建斗地主房间…";
                return;
            }
            appTransitionActive = page != Page.HOME;
            appTransitionStartedAt = net.minecraft.Util.getMillis();
            transitionTicks = 0;
            clearWidgets();
        }
        /**
         * The index and row bounds are rechecked so that the gap between rows (rows are 51 tall on
         * a 54 pitch) and scrolled positions past the seven entries do nothing.
         */
        private boolean storeClick(double mx, double my) { if (my < 82 || my > 404) return true; int index = (int) ((my - 87 + storeScroll) / 54); int[] apps = {7,8,9,10,11,12,13}; if (index < 0 || index >= apps.length) return true; int rowY = 87 + index * 54 - storeScroll; if (my < rowY || my > rowY + 51) return true; installOrOpen(apps[index]); return true; }
        private void installOrOpen(int app) { if (isAppInstalled(app)) { openApp(app, 223, 348, 35); return; } if (app == 7) chessInstalled = true; else if (app == 8) gomokuInstalled = true; else if (app == 9) wechatInstalled = true; else if (app == 10) ludoInstalled = true; else if (app == 11) edgeInstalled = true; else if (app == 12) qqMusicInstalled = true; else if (app == 13) douDizhuInstalled = true; gameNotice = APPS[app] + "下载完成，已加入主屏幕"; saveLocalState(); transitionTicks = 7; rebuildInputs(); }
        private boolean settingsClick(double mx, double my) {
            if (!settingsQuery.isBlank() && my >= 135 && my < 382) {
                int row = (int) ((my - 137) / 34);
                List<SettingsSearchResult> results = settingsSearchResults();
                // At most seven search results are hit-tested, on a 34-pixel row pitch starting at
                // y 137.
                if (row >= 0 && row < Math.min(7, results.size())) activateSearchResult(results.get(row).action());
                return true;
            }
            if (my >= 73 && my <= 126) { page = Page.ACCOUNT; rebuildInputs(); return true; }
            // Each toggle band is about 27 pixels tall. Toggles fall through to save the state,
            // while navigation returns early without saving.
            if (my >= 135 && my < 162) airplaneMode = !airplaneMode;
            else if (my < 189) wifiEnabled = !wifiEnabled;
            else if (my < 216) bluetoothEnabled = !bluetoothEnabled;
            else if (my < 243) cellularEnabled = !cellularEnabled;
            else if (my < 271) hotspotEnabled = !hotspotEnabled;
            else if (my >= 282 && my < 307) {
                page = Page.GENERAL; rebuildInputs(); return true;
            } else if (my < 332 && my >= 307) {
                page = Page.ACCESSIBILITY; rebuildInputs(); return true;
            } else if (my < 357 && my >= 332) {
                page = Page.STANDBY; rebuildInputs(); return true;
            } else if (my < 382 && my >= 357) {
                page = Page.BATTERY; rebuildInputs(); return true;
            } else return true;
            saveLocalState(); return true;
        }
        private void activateSearchResult(String action) {
            switch (action) {
                case "account" -> page = Page.ACCOUNT; case "general" -> page = Page.GENERAL;
                case "accessibility" -> page = Page.ACCESSIBILITY; case "standby" -> page = Page.STANDBY;
                case "battery" -> page = Page.BATTERY; case "password" -> page = Page.PASSWORD;
                case "airplane" -> airplaneMode = !airplaneMode; case "wifi" -> wifiEnabled = !wifiEnabled;
                case "bluetooth" -> bluetoothEnabled = !bluetoothEnabled; case "cellular" -> cellularEnabled = !cellularEnabled;
                case "hotspot" -> hotspotEnabled = !hotspotEnabled; default -> {}
            }
            settingsQuery = "";
            saveLocalState();
            rebuildInputs();
        }
        private boolean accountClick(double my) {
            if (hasVirtualAccount() && virtualAccountSignedIn) {
                if (my >= 315 && my <= 357) {
                    virtualAccountSignedIn = false;
                    accountDeleteArmed = false;
                    accountNotice = "已退出虚拟账号";
                    saveLocalState();
                    rebuildInputs();
                } else if (my >= 358 && my <= 401) {
                    // Deleting takes two taps: the first only arms the deletion, and the second
                    // wipes the name, salt and hash together so the account stays in the all-empty
                    // state that counts as valid. Leaving the page through navigateBackFromPage
                    // disarms it.
                    if (!accountDeleteArmed) {
                        accountDeleteArmed = true;
                        accountNotice = "再次点按以永久删除本机虚拟账号";
                    } else {
                        virtualAccountName = "";
                        virtualAccountSalt = "";
                        virtualAccountPinHash = "";
                        virtualAccountSignedIn = false;
                        accountDeleteArmed = false;
                        accountNotice = "本机虚拟账号已删除";
                        saveLocalState();
                        rebuildInputs();
                    }
                }
                return true;
            }
            if (my >= 245 && my <= 289) submitVirtualAccount();
            return true;
        }
        private void submitVirtualAccount() {
            // Null input boxes count as empty input, which then fails the length check instead of
            // throwing.
            String name = accountNameBox == null ? "" : accountNameBox.getValue().strip();
            String pin = accountPinBox == null ? "" : accountPinBox.getValue();
            // Length is counted in code points, not chars, so a name made of characters outside
            // the BMP is not counted twice. For example, two such characters have a length of 4
            // chars but pass as 2.
            int nameLength = name.codePointCount(0, name.length());
            if (nameLength < 2 || nameLength > 20) {
                accountNotice = "错误：账号名称需要 2–20 个字符"; shakeTicks = 8; return;
            }
            if (!pin.matches("[0-9]{4,12}")) {
                accountNotice = "错误：PIN 需要 4–12 位数字"; shakeTicks = 8; return;
            }
            if (!hasVirtualAccount()) {
                // A fresh 16-byte random salt is made only when creating an account; signing in
                // reuses the stored salt so the same PIN hashes to the same value.
                byte[] salt = new byte[16]; ACCOUNT_RANDOM.nextBytes(salt);
                virtualAccountName = name; virtualAccountSalt = HexFormat.of().formatHex(salt);
                virtualAccountPinHash = hashAccountPin(pin, virtualAccountSalt); virtualAccountSignedIn = true;
                accountNotice = "虚拟账号已创建并登录";
            } else {
                // Name and PIN are checked together and share one error message, so a failed
                // attempt does not reveal which of the two was wrong.
                if (!name.equals(virtualAccountName) || !constantTimeEquals(hashAccountPin(pin, virtualAccountSalt), virtualAccountPinHash)) {
                    accountNotice = "错误：账号名称或 PIN 不正确"; shakeTicks = 10; return;
                }
                virtualAccountSignedIn = true; accountNotice = "虚拟账号登录成功";
            }
            // The PIN box is cleared only on success; every failure path returns earlier and
            // leaves the typed PIN in place.
            if (accountPinBox != null) accountPinBox.setValue("");
            saveLocalState(); rebuildInputs();
        }
        /**
         * Derives the stored PIN hash: SHA-256 over salt then the UTF-8 PIN, then 20,000 more
         * rounds each hashing salt plus the previous digest, hex-encoded to 64 lowercase
         * characters. The salt and round count must stay the same or existing accounts can no
         * longer sign in.
         */
        private static String hashAccountPin(String pin, String saltHex) {
            try {
                java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
                byte[] salt = HexFormat.of().parseHex(saltHex); digest.update(salt);
                byte[] value = digest.digest(pin.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                for (int round = 0; round < 20_000; round++) { digest.update(salt); value = digest.digest(value); }
                return HexFormat.of().formatHex(value);
            } catch (java.security.NoSuchAlgorithmException | IllegalArgumentException exception) {
                throw new IllegalStateException("无法保护虚拟账号 PIN", exception);
            }
        }
        /**
         * Compares the hex hashes through MessageDigest.isEqual so the time taken does not depend
         * on how many leading characters match. Both strings are lowercase hex, so US-ASCII
         * encodes them without loss.
         */
        private static boolean constantTimeEquals(String first, String second) {
            return java.security.MessageDigest.isEqual(first.getBytes(java.nio.charset.StandardCharsets.US_ASCII),
                    second.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        }
        private boolean generalClick(double mx, double my) {
            ensureWallpapersLoaded();
            // The number of wallpaper pages is rounded up at four per page, with at least 1. For
            // example, 9 wallpapers make 3 pages. The arrows wrap using floorMod.
            int pageCount = Math.max(1, (ALL_WALLPAPERS.size() + 3) / 4);
            if (my >= 110 && my <= 153) {
                page = Page.PASSWORD; rebuildInputs();
            } else if (my >= 180 && my <= 303 && mx >= 8 && mx <= 262) {
                if (pageCount > 1 && mx < 30) wallpaperPage = Math.floorMod(wallpaperPage - 1, pageCount);
                else if (pageCount > 1 && mx > 236) wallpaperPage = Math.floorMod(wallpaperPage + 1, pageCount);
                else {
                    // The slot is clamped to 0–3 so that the strip edges map to the first or last
                    // thumbnail. A slot past the end of the last page is ignored.
                    int slot = Math.max(0, Math.min(3, (int) ((mx - 14) / 60)));
                    int selected = wallpaperPage * 4 + slot;
                    if (selected < ALL_WALLPAPERS.size()) {
                        wallpaperIndex = selected; gameNotice = "已切换为“" + currentWallpaperName() + "”壁纸";
                        transitionTicks = reduceMotion || lowPowerMode ? 0 : 6; saveLocalState();
                    }
                }
            }
            return true;
        }
    }

}
