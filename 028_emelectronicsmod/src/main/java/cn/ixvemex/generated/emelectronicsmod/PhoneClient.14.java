package cn.ixvemex.generated.emelectronicsmod;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

public final class PhoneClient {

    public static final class PhoneScreen extends Screen {
        private static int selectedFont;
        private static final DateTimeFormatter CAPTURE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss");

        private static final List<ResourceLocation> ALL_WALLPAPERS = new ArrayList<>();
        private static int wallpaperPage;

        private static final List<WorkshopApp> WORKSHOP_APPS = new ArrayList<>();
        private static final List<Integer> INSTALLED_WORKSHOP_APPS = new ArrayList<>();
        private static boolean englishLanguage;
        private static boolean chessInstalled;
        private static boolean gomokuInstalled;
        private static boolean wechatInstalled;
        private static boolean edgeInstalled;
        private static boolean goInstalled;
        private static boolean douDizhuInstalled;

        private static String password = "1234";
        private static int wallpaperIndex;
        private static String virtualAccountName = "";
        private static String virtualAccountSalt = "";
        private static String virtualAccountPinHash = "";
        private static boolean virtualAccountSignedIn;
        private static boolean airplaneMode;
        private static boolean wifiEnabled = true;
        private static boolean bluetoothEnabled = true;
        private static boolean cellularEnabled = true;
        private static boolean hotspotEnabled;
        private static boolean largeText;
        private static boolean highContrastText = true;
        private static boolean reduceMotion;
        private static boolean standbyDisplay = true;
        private static boolean lowPowerMode;
        private static int wechatConversation = -1;
        private static String lastScreenshot = "";
        private static final List<WechatConversation> WECHAT_CONVERSATIONS = new ArrayList<>();
        private static String gameNotice = "本地双人对弈 · 可从在线玩家中发起邀请";
        private boolean dizhuLandscape;
        private boolean chessLandscape;
        private boolean goLandscape;
        private static String dizhuNotice = "点击牌面选牌，出牌或不要";
	    private static int wechatMessageScroll = -1;
	    private static long wechatListAnimationStartedAt;
    private int storeScroll;
        private static int pendingCameraCaptureTicks;
        private static final SecureRandom ACCOUNT_RANDOM = new SecureRandom();

        private enum Page {
		        LOCK,
		        PASSCODE,
		        HOME,
                        CAMERA,
                        CALCULATOR,
                        MUSIC,
                        CHAT,
                        WEATHER,
                        SETTINGS,
                        ACCOUNT,
		        GENERAL,
		        ACCESSIBILITY,
		        STANDBY,
		        BATTERY,
        PASSWORD,
	        STORE,
	        WORKSHOP,
            CUSTOM_APP,
	        CHESS,
	        GOMOKU,
	        WECHAT_LOGIN,
	        LUDO,
	        EDGE,
	        GO,
	        DOU_DIZHU,
            PHOTO_PICKER,
            PHOTO_CROP
        }

        private Page page = Page.LOCK;
        private String newPassword = "";
        private EditBox passwordBox;
        private EditBox accountNameBox;
        private EditBox accountPinBox;
        private EditBox workshopNameBox;
        private EditBox workshopDescriptionBox;
        private String workshopNotice = "为同一服务器的玩家发布一个手机软件";
        private int selectedWorkshopApp = -1;
        private int shakeTicks;
        private int transitionTicks;
        private long appTransitionStartedAt;
        private boolean appTransitionActive;
        private int appOriginX = 135;
        private int appOriginY = 220;
        private int appOriginSize = 38;
        private static String cameraNotice = "将保存当前游戏画面";
        private String settingsQuery = "";
        private String accountNotice = "虚拟账号只保存在本机，不连接任何现实服务";
	        private boolean accountDeleteArmed;

	        private record SettingsSearchResult(String label, String detail, String action) {
	        }

        /**
         * Ids 1000 and above map to workshop entries at index id minus 1000. An out-of-range
         * workshop id is ignored and leaves the page unchanged, while an unknown built-in id falls
         * back to HOME.
         */
        private void openApp(int app, int originX, int originY, int originSize) {
            // Workshop apps use ids from 1000 upward
            if (app >= 1000) {
                int index = app - 1000;
                if (index < 0 || index >= WORKSHOP_APPS.size()) {
                    return;
                }
                selectedWorkshopApp = index;
                page = Page.CUSTOM_APP;
            } else {
                page = switch (app) {
                    case 0 -> Page.CAMERA;
                    case 1 -> Page.CALCULATOR;
                    case 2 -> Page.MUSIC;
                    case 3 -> Page.CHAT;
                    case 4 -> Page.WEATHER;
                    case 5 -> Page.SETTINGS;
                    case 6 -> Page.STORE;
                    case 7 -> Page.CHESS;
                    case 8 -> Page.GOMOKU;
                    case 9 -> Page.WECHAT_LOGIN;
                    case 10 -> Page.HOME;
                    case 11 -> Page.EDGE;
                    case 12 -> Page.GO;
                    case 13 -> Page.DOU_DIZHU;
                    default -> Page.HOME;
                };
            }
            appOriginX = originX;
            appOriginY = originY;
            appOriginSize = originSize;
            if (page == Page.WECHAT_LOGIN) {
                wechatConversation = -1;
                wechatMessageScroll = -1;
                wechatListAnimationStartedAt = Util.getMillis();
                drainPendingWechatMessages();
            }
            // The board games open in landscape and skip the zoom-from-icon animation, so each of
            // them returns before the transition fields are set.
            if (page == Page.CHESS) {
                chessLandscape = true;
                appTransitionActive = false;
                transitionTicks = 0;
                clearWidgets();
                return;
            }
            if (page == Page.GO) {
                goLandscape = true;
                appTransitionActive = false;
                transitionTicks = 0;
                clearWidgets();
                return;
            }
            if (page == Page.DOU_DIZHU) {
                dizhuLandscape = true;
                appTransitionActive = false;
                transitionTicks = 0;
                clearWidgets();
                // Opening Dou Dizhu always asks the server to create a room, on every open.
                sendAction("create", "dou_dizhu", "", 0, 0, 0, 0);
                dizhuNotice = "正在创建斗地主房间…";
                return;
            }
            // HOME is not animated, and every other app zooms out from the icon origin recorded
            // above.
            appTransitionActive = page != Page.HOME;
            appTransitionStartedAt = Util.getMillis();
            transitionTicks = 0;
            clearWidgets();
        }

        private boolean storeClick(double mx, double my) {
            if (my < 82 || my > 404) {
                return true;
            }
            // Rows are 54 px tall, start at y 87, and shift with storeScroll. For example, with
            // storeScroll at 0, a click at y 200 gives index (200 - 87) / 54 = 2, which is row 2.
            int index = (int) ((my - 87 + storeScroll) / 54);
            if (index < 0 || index >= storeEntryCount()) {
                return true;
            }
            int rowY = 87 + index * 54 - storeScroll;
            // Rejects clicks on the 3 px gap below each 51 px row, so a tap between rows does
            // nothing.
            if (my < rowY || my > rowY + 51) {
                return true;
            }
            // The first row opens the creative workshop
            if (index == 0) {
                page = Page.WORKSHOP;
                workshopNotice = "为同一服务器的玩家发布一个手机软件";
                rebuildInputs();
            } else {
                installOrOpen(storeAppAt(index));
            }
            return true;
        }

        private boolean workshopClick(double mx, double my) {
            if (my < 232 || my > 267) {
                return true;
            }
            if (workshopNameBox == null || workshopDescriptionBox == null) {
                return true;
            }
            String name = workshopNameBox.getValue().strip();
            String description = workshopDescriptionBox.getValue().strip();
            int nameLength = name.codePointCount(0, name.length());
            int descriptionLength = description.codePointCount(0, description.length());
            // Lengths are counted in code points after stripping, so whitespace-only input fails
            // the minimum of two.
            if (nameLength < 2 || descriptionLength < 2) {
                workshopNotice = "错误：名称和简介至少需要 2 个字";
                return true;
            }
            if (minecraft.getConnection() == null) {
                workshopNotice = "错误：创意工坊需要加入一个服务器";
                return true;
            }
            workshopNotice = "正在发布，等待服务器同步…";
            PacketDistributor.sendToServer(new PhoneWorkshopActionPayload("publish", name, description));
            return true;
        }

        private void installOrOpen(int app) {
            if (isAppInstalled(app)) {
                openApp(app, 223, 348, 35);
                return;
            }
            if (app >= 1000) {
                int index = app - 1000;
                // The contains check keeps the same workshop index from being added twice to the
                // installed list.
                if (index >= 0 && index < WORKSHOP_APPS.size() && !INSTALLED_WORKSHOP_APPS.contains(index)) {
                    INSTALLED_WORKSHOP_APPS.add(index);
                }
            } else if (app == 7) {
                chessInstalled = true;
            } else if (app == 8) {
                gomokuInstalled = true;
            } else if (app == 9) {
                wechatInstalled = true;
            } else if (app == 10) {
                return;
            } else if (app == 11) {
                edgeInstalled = true;
            } else if (app == 12) {
                goInstalled = true;
            } else if (app == 13) {
                douDizhuInstalled = true;
            }
            gameNotice = appName(app) + text("下载完成，已加入主屏幕", " downloaded and added to Home Screen");
            saveLocalState();
            transitionTicks = 7;
            rebuildInputs();
        }

        private boolean settingsClick(double mx, double my) {
            // While a search query is active, the search results take over the same click band,
            // with 34 px rows starting at y 137 and at most 7 rows.
            if (!settingsQuery.isBlank() && my >= 135 && my < 382) {
                int row = (int) ((my - 137) / 34);
                List<SettingsSearchResult> results = settingsSearchResults();
                if (row >= 0 && row < Math.min(7, results.size())) {
                    activateSearchResult(results.get(row).action());
                }
                return true;
            }
	        if (my >= 73 && my <= 126) {
	            page = Page.ACCOUNT;
	            rebuildInputs();
	            return true;
	        }
            // The bands are tested in order, so each later `<` bound relies on the earlier checks
            // having excluded the smaller y values. The toggles fall through to a single save,
            // while navigation returns without saving.
            if (my >= 135 && my < 162) airplaneMode = !airplaneMode;
            else if (my < 189) wifiEnabled = !wifiEnabled;
            else if (my < 216) bluetoothEnabled = !bluetoothEnabled;
            else if (my < 243) cellularEnabled = !cellularEnabled;
            else if (my < 271) hotspotEnabled = !hotspotEnabled;
            else if (my >= 282 && my < 307) { page = Page.GENERAL; rebuildInputs(); return true; }
            else if (my < 332 && my >= 307) { page = Page.ACCESSIBILITY; rebuildInputs(); return true; }
            else if (my < 357 && my >= 332) { page = Page.STANDBY; rebuildInputs(); return true; }
            else if (my < 382 && my >= 357) { page = Page.BATTERY; rebuildInputs(); return true; }
            else return true;
            saveLocalState();
            return true;
        }

        private void activateSearchResult(String action) {
            switch (action) {
                case "account" -> page = Page.ACCOUNT;
                case "general" -> page = Page.GENERAL;
                case "accessibility" -> page = Page.ACCESSIBILITY;
                case "standby" -> page = Page.STANDBY;
                case "battery" -> page = Page.BATTERY;
                case "password" -> page = Page.PASSWORD;
                case "airplane" -> airplaneMode = !airplaneMode;
                case "wifi" -> wifiEnabled = !wifiEnabled;
                case "bluetooth" -> bluetoothEnabled = !bluetoothEnabled;
                case "cellular" -> cellularEnabled = !cellularEnabled;
                case "hotspot" -> hotspotEnabled = !hotspotEnabled;
                case "language" -> englishLanguage = !englishLanguage;
                default -> {
                }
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
	                // Deleting takes two taps. The first tap only arms the delete, and signing out
	                // clears the armed flag, so a later single tap cannot delete the account.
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
	        if (my >= 245 && my <= 289) {
	            submitVirtualAccount();
	        }
	        return true;
	    }

	    private void submitVirtualAccount() {
	        String name = accountNameBox == null ? "" : accountNameBox.getValue().strip();
	        String pin = accountPinBox == null ? "" : accountPinBox.getValue();
	        // Length is counted in code points, so a name of two CJK characters or two emoji
	        // passes the 2 to 20 limit, even though an emoji takes two chars.
	        int nameLength = name.codePointCount(0, name.length());
	        if (nameLength < 2 || nameLength > 20) {
	            accountNotice = "错误：账号名称需要 2–20 个字符";
	            shakeTicks = 8;
	            return;
	        }
	        // The PIN is not stripped, unlike the name, so surrounding spaces make it fail this
	        // check. It must be 4 to 12 ASCII digits.
	        if (!pin.matches("[0-9]{4,12}")) {
	            accountNotice = "错误：PIN 需要 4–12 位数字";
	            shakeTicks = 8;
	            return;
	        }
	        // Only the first successful submit creates an account. The salt is 16 random bytes
	        // from SecureRandom, stored as 32 hex characters, and after that every submit is
	        // treated as a sign-in against the stored name and hash.
	        if (!hasVirtualAccount()) {
	            byte[] salt = new byte[16];
	            ACCOUNT_RANDOM.nextBytes(salt);
	            virtualAccountName = name;
	            virtualAccountSalt = HexFormat.of().formatHex(salt);
	            virtualAccountPinHash = hashAccountPin(pin, virtualAccountSalt);
	            virtualAccountSignedIn = true;
	            accountNotice = "虚拟账号已创建并登录";
	        } else {
	            // The name check uses plain equals and the PIN check uses the constant-time
	            // compare. Either mismatch gives the same notice, so the message does not tell
	            // which part was wrong.
	            if (!name.equals(virtualAccountName)
	                    || !constantTimeEquals(hashAccountPin(pin, virtualAccountSalt), virtualAccountPinHash)) {
	                accountNotice = "错误：账号名称或 PIN 不正确";
	                shakeTicks = 10;
	                return;
	            }
	            virtualAccountSignedIn = true;
	            accountNotice = "虚拟账号登录成功";
	        }
	        // The PIN field is cleared only on success. On failure it keeps its text so the user
	        // can correct it.
	        if (accountPinBox != null) {
	            accountPinBox.setValue("");
	        }
	        saveLocalState();
	        rebuildInputs();
	    }

	    // Salted SHA-256, stretched over many rounds
	    private static String hashAccountPin(String pin, String saltHex) {
	        try {
	            MessageDigest digest = MessageDigest.getInstance("SHA-256");
	            // A salt that is not valid hex makes parseHex throw IllegalArgumentException,
	            // which is rethrown as IllegalStateException, so a corrupted saved salt surfaces
	            // as a crash on sign-in rather than a silent mismatch.
	            byte[] salt = HexFormat.of().parseHex(saltHex);
	            digest.update(salt);
            byte[] value = digest.digest(pin.getBytes(StandardCharsets.UTF_8));
            // The stretch adds 20,000 more rounds after the first digest, and each one re-feeds
            // the salt before hashing the previous 32-byte result. Changing the round count, the
            // order of salt and value, or the charset makes every stored PIN hash stop matching.
            for (int round = 0; round < 20_000; round++) {
                digest.update(salt);
                value = digest.digest(value);
            }
	            return HexFormat.of().formatHex(value);
	        } catch (NoSuchAlgorithmException | IllegalArgumentException exception) {
	            throw new IllegalStateException("无法保护虚拟账号 PIN", exception);
	        }
	    }

	    /**
	     * Both strings are lowercase hex from HexFormat, so US-ASCII encoding is lossless here.
	     * MessageDigest.isEqual does not stop at the first differing byte, so the comparison time
	     * does not reveal how much of the hash matched.
	     */
	    private static boolean constantTimeEquals(String first, String second) {
	        return MessageDigest.isEqual(
	                first.getBytes(StandardCharsets.US_ASCII),
	                second.getBytes(StandardCharsets.US_ASCII));
	    }

	    private boolean generalClick(double mx, double my) {
		        ensureWallpapersLoaded();
		        // Wallpapers are shown four per page, using ceiling division with at least one
		        // page. For example, 9 wallpapers give (9 + 3) / 4 = 3 pages.
		        int pageCount = Math.max(1, (ALL_WALLPAPERS.size() + 3) / 4);
		        if (my >= 110 && my <= 153) {
		            page = Page.PASSWORD;
			            rebuildInputs();
			        } else if (my >= 384 && my <= 427) {
			            englishLanguage = !englishLanguage;
			            saveLocalState();
			            rebuildInputs();
        } else if (my >= 318 && my <= 351) {
            openPhotoPicker("wallpaper");
            return true;
		        } else if (my >= 180 && my <= 303 && mx >= 8 && mx <= 262) {
			            // Taps near the left or right edge flip pages, wrapping with floorMod, and
			            // only when there is more than one page. Other taps choose one of four 60
			            // px slots, clamped to the range 0 to 3.
			            if (pageCount > 1 && mx < 30) {
			                wallpaperPage = Math.floorMod(wallpaperPage - 1, pageCount);
			            } else if (pageCount > 1 && mx > 236) {
			                wallpaperPage = Math.floorMod(wallpaperPage + 1, pageCount);
			            } else {
		                int slot = Math.max(0, Math.min(3, (int) ((mx - 14) / 60)));
			                int selected = wallpaperPage * 4 + slot;
			                // The last page can be partly empty, so a slot past the end of the
			                // list is ignored.
			                if (selected < ALL_WALLPAPERS.size()) {
			                    wallpaperIndex = selected;
			                    gameNotice = "已切换为“" + currentWallpaperName() + "”壁纸";
			                    transitionTicks = reduceMotion || lowPowerMode ? 0 : 6;
				                    saveLocalState();
			                }
		            }
		        }
		        return true;
	    }

		    private boolean accessibilityClick(double my) {
		        if (my >= 90 && my < 128) largeText = !largeText;
		        else if (my < 166 && my >= 128) highContrastText = !highContrastText;
		        else if (my >= 195 && my <= 237) reduceMotion = !reduceMotion;
		        else if (my >= 278 && my <= 322) selectedFont = Math.floorMod(
			                selectedFont + 1, FONT_OPTIONS.length);
		        else return true;
		        saveLocalState();
		        return true;
		    }

		    private boolean standbyClick(double my) {
		        if (my >= 220 && my <= 264) {
		            standbyDisplay = !standbyDisplay;
		            saveLocalState();
		        }
		        return true;
		    }

		    private boolean batteryClick(double my) {
		        if (my >= 202 && my <= 246) {
		            lowPowerMode = !lowPowerMode;
		            saveLocalState();
		        }
		        return true;
		    }

	    private boolean passwordClick(double my) {
	        if (my >= 226 && my <= 272) {
	            newPassword = passwordBox == null ? "" : passwordBox.getValue();
	            // Only a four-character passcode is accepted, and any other length leaves the page
	            // unchanged. The second button clears the passcode to empty.
	            if (newPassword.length() == 4) {
	                password = newPassword;
			                saveLocalState();
			                page = Page.SETTINGS;
	                rebuildInputs();
	            }
	        } else if (my >= 275 && my <= 320) {
	            password = "";
	            newPassword = "";
		            saveLocalState();
		            page = Page.SETTINGS;
	            rebuildInputs();
	        }
	        return true;
	    }

	    private void capturePhoto() {
	        cameraNotice = "正在对焦并隐藏手机界面…";
	        // The phone screen is closed before the capture so the shot shows the game view
	        // without the phone UI. tickPendingCameraCapture finishes the capture a few ticks
	        // later.
	        pendingCameraCaptureTicks = 3;
	        minecraft.setScreen(null);
	    }

	    /**
	     * Counts down the ticks set by capturePhoto. The screenshot is grabbed only on the tick
	     * that reaches zero, which gives the closed screen time to disappear from the frame. With
	     * a value of 3, the grab happens on the third call.
	     */
	    private static void tickPendingCameraCapture() {
	        if (pendingCameraCaptureTicks <= 0) {
	            return;
	        }
	        pendingCameraCaptureTicks--;
	        if (pendingCameraCaptureTicks > 0) {
	            return;
	        }
	        Minecraft minecraft = Minecraft.getInstance();
	        String filename = "phone_" + LocalDateTime.now().format(CAPTURE_FORMAT) + ".png";
	        // The callback may run off the render thread, so the notice update and reopening the
	        // screen are queued onto the client thread with execute.
	        Screenshot.grab(minecraft.gameDirectory, filename, minecraft.getMainRenderTarget(), result ->
            minecraft.execute(() -> {
                cameraNotice = "已拍摄：" + filename;
                lastScreenshot = filename;
                // Reopen the phone on the camera page once the screenshot is saved
                if (minecraft.player != null) {
                    minecraft.player.displayClientMessage(Component.literal("手机相机：").append(result), false);
                    PhoneScreen screen = new PhoneScreen();
                    screen.page = Page.CAMERA;
                    minecraft.setScreen(screen);
                }
            })
        );
	    }

	    private int wechatMaxScroll() {
	        if (wechatConversation < 0 || wechatConversation >= WECHAT_CONVERSATIONS.size()) {
	            return 0;
	        }
	        WechatConversation conversation = WECHAT_CONVERSATIONS.get(wechatConversation);
	        int viewportHeight = 229;
	        int contentHeight = wechatContentHeight(conversation, wechatMessageLines(conversation));
	        // The scroll limit is the overflow beyond the 229 px viewport, or 0 when there is no
	        // valid open conversation.
	        return Math.max(0, contentHeight - viewportHeight);
	    }

	    private void setWechatMessageScroll(int value) {
	        int maxScroll = wechatMaxScroll();
	        // Clamps the scroll to the range 0 to the maximum. This also replaces the -1 that
	        // openApp stores in wechatMessageScroll.
	        wechatMessageScroll = Math.max(0, Math.min(maxScroll, value));
	    }
    }
}
