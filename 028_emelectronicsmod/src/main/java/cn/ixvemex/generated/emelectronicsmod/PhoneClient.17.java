package cn.ixvemex.generated.emelectronicsmod;
import com.mojang.blaze3d.platform.NativeImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import net.minecraft.Util;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public final class PhoneClient {

    public static final class PhoneScreen extends Screen {
        private static int selectedFont;

        private static final List<Integer> DEFAULT_HOME_ORDER = List.of(1, 6, 7, 8, 9, 11);

        private static final List<Integer> HOME_ORDER = new ArrayList<>(DEFAULT_HOME_ORDER);

        private static final List<WorkshopApp> WORKSHOP_APPS = new ArrayList<>();

        private static final List<Integer> INSTALLED_WORKSHOP_APPS = new ArrayList<>();

        private static boolean settingsLoaded;

        private static boolean englishLanguage;

        private static boolean chessInstalled;

        private static boolean gomokuInstalled;

        private static boolean wechatInstalled;

        private static boolean ludoInstalled;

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

        private static String rememberedTarget = "";

        private static String rememberedMessage = "";

        private static int wechatTab;

        private static int wechatConversation = -1;

        private static boolean wechatCreatingChannel;

        private static String wechatChannelName = "";

        private static final List<String> WECHAT_FRIENDS = new ArrayList<>();

        private static final List<String> WECHAT_CHANNELS = new ArrayList<>();

        private static String gameNotice = "本地双人对弈 · 可从在线玩家中发起邀请";

        private static String incomingInviteGame = "";

        private long lastDizhuEscapeMillis;

        private long lastChessEscapeMillis;

        private boolean dizhuLandscape;

        private boolean chessLandscape;

        private boolean goLandscape;

        private static String dizhuNotice = "点击牌面选牌，出牌或不要";

        private static int wechatMessageScroll = -1;

        private double wechatDragStartY;

        private int wechatScrollStart;

        private boolean wechatDragging;

        private static String wechatNick = "";

        private static final List<PhotoEntry> PHOTO_ENTRIES = new ArrayList<>();

        private static int photoScrollRow;

        private static NativeImage cropSource;

        private static double cropZoom = 1.0;

        private static double cropDragStartX;

        private static double cropDragStartY;

        private static boolean cropPanning;

        private int storeScroll;

        private double storeDragStartY;

        private int storeScrollStart;

        private boolean storeDragging;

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

        private String entered = "";

        private EditBox chatBox;

        private EditBox wechatBox;

        private EditBox channelNameBox;

        private double dragStartY;

        private int draggingApp = -1;

        private int draggingSlot = -1;

        private int dragX;

        private int dragY;

        private int shakeTicks;

        private float swipeOffset;

        private int transitionTicks;

        private long appTransitionStartedAt;

        private boolean appTransitionActive;

        private long swapAnimationStartedAt;

        private int swapAppA = -1;

        private int swapAppB = -1;

        private int swapFromSlot = -1;

        private int swapToSlot = -1;

        private int rippleTicks;

        private void reorderHomeApp(int app, double mx, double my) {
            List<Integer> visible = visibleHomeApps();
            int firstIconCenter = homeIconX(0) + 17;
            // Snaps the pointer to the nearest icon column on a 60-pixel pitch and clamps it to
            // 0..3, so a drop past either edge lands in the first or last column.
            int col = Math.max(0, Math.min(3, (int)Math.round((mx - firstIconCenter) / 60.0)));
            // Rows sit 68 pixels apart starting at y 103 and are clamped to 0..1, so only the
            // first two rows can be targets.
            int row = Math.max(0, Math.min(1, (int)Math.round((my - 103.0) / 68.0)));
            // Clamps to the last visible slot so a drop in an empty cell swaps with the last app.
            // With no visible apps this is -1 and the guard below returns.
            int targetSlot = Math.min(visible.size() - 1, row * 4 + col);
            // Nothing happens for a drop on the icon's own slot or when no drag started from a
            // slot.
            if (targetSlot < 0 || draggingSlot < 0 || targetSlot == draggingSlot) return;
            int target = visible.get(targetSlot);
            // Slots index the visible list but the swap happens in HOME_ORDER, so both apps are
            // looked up there. Hidden apps in between keep their positions.
            int fromIndex = HOME_ORDER.indexOf(app);
            int toIndex = HOME_ORDER.indexOf(target);
            if (fromIndex < 0 || toIndex < 0) return;
            // The slot and app pairs feed the swap animation; tick clears them to -1 after 210 ms.
            swapAppA = app;
            swapAppB = target;
            swapFromSlot = draggingSlot;
            swapToSlot = targetSlot;
            Collections.swap(HOME_ORDER, fromIndex, toIndex);
            swapAnimationStartedAt = Util.getMillis();
            // Saves every reorder at once so the new layout survives a restart.
            saveLocalState();
        }

        @Override
        public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
            // Crop panning is measured from the press point, so each drag event sets an absolute
            // offset rather than adding a delta.
            if (button == 0 && page == Page.PHOTO_CROP && cropPanning && inPhone(mouseX, mouseY)) {
                double mx = toPhoneX(mouseX);
                double my = toPhoneY(mouseY);
                clampCropPan((int)(mx - cropDragStartX), (int)(my - cropDragStartY));
                return true;
            }
            if (button == 0 && page == Page.LOCK) {
                double delta = toPhoneY(mouseY) - dragStartY;
                // The lock-screen swipe only follows upward drags, capped at 92 pixels; downward
                // drags pin it at 0.
                swipeOffset = Math.max(-92.0F, Math.min(0.0F, (float)delta));
                return true;
            }
            if (button == 0 && draggingApp >= 0) {
                // Keeps the dragged icon inside the phone's home area, 19..251 by 78..350 in phone
                // coordinates.
                this.dragX = Math.max(19, Math.min(251, (int)toPhoneX(mouseX)));
                this.dragY = Math.max(78, Math.min(350, (int)toPhoneY(mouseY)));
                return true;
            }
            // A conversation drag that is already scrolling keeps following the pointer with no
            // threshold.
            if (button == 0 && page == Page.WECHAT_LOGIN && wechatConversation >= 0 && wechatDragging
                    && inPhone(mouseX, mouseY)) {
                double currentY = toPhoneY(mouseY);
                setWechatMessageScroll(wechatScrollStart - (int)Math.round(currentY - wechatDragStartY));
                return true;
            }
            // A conversation drag only starts scrolling after 4 pixels of movement, so small
            // jitter during a click does not scroll.
            if (button == 0 && page == Page.WECHAT_LOGIN && wechatConversation >= 0 && inPhone(mouseX, mouseY)) {
                double currentY = toPhoneY(mouseY);
                if (Math.abs(currentY - wechatDragStartY) > 4.0) {
                    wechatDragging = true;
                    setWechatMessageScroll(wechatScrollStart - (int)Math.round(currentY - wechatDragStartY));
                    return true;
                }
            }
            // Store drags are always consumed, even under the 4-pixel threshold, so the press does
            // not fall through to the default handling.
            if (button == 0 && page == Page.STORE && inPhone(mouseX, mouseY)) {
                double currentY = toPhoneY(mouseY);
                if (Math.abs(currentY - storeDragStartY) > 4.0) storeDragging = true;
                if (storeDragging) {
                    setStoreScroll(storeScrollStart - (int)Math.round(currentY - storeDragStartY));
                }
                return true;
            }
            return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        }

        @Override
        public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
            if (page == Page.PHOTO_CROP && cropSource != null && inPhone(mouseX, mouseY)) {
                // Each wheel notch zooms by a factor of 1.12, in or out; the amount of the scroll
                // is ignored, only its sign.
                setCropZoom(cropZoom * (verticalAmount > 0 ? 1.12 : 1.0 / 1.12));
                return true;
            }
            if (page == Page.PHOTO_PICKER && inPhone(mouseX, mouseY)) {
                // Three photos per row and three rows visible. For example, 10 photos make 4 rows,
                // so the maximum scroll row is 1; with 9 or fewer it is 0.
                int maxScrollRow = Math.max(0, (PHOTO_ENTRIES.size() + 2) / 3 - 3);
                if (verticalAmount > 0) photoScrollRow = Math.max(0, photoScrollRow - 1);
                else if (verticalAmount < 0) photoScrollRow = Math.min(maxScrollRow, photoScrollRow + 1);
                return true;
            }
            if (page == Page.WECHAT_LOGIN && wechatConversation >= 0 && inPhone(mouseX, mouseY)
                    && toPhoneY(mouseY) >= 77.0 && toPhoneY(mouseY) <= 306.0) {
                // A negative scroll means the conversation is pinned to the newest message, so
                // scrolling starts from the maximum.
                int current = wechatMessageScroll < 0 ? wechatMaxScroll() : wechatMessageScroll;
                // One wheel unit scrolls 28 pixels.
                setWechatMessageScroll(current - (int)Math.round(verticalAmount * 28.0));
                return true;
            }
            // Only wheel events over the list band, y 82..404, scroll the store.
            if (page == Page.STORE && inPhone(mouseX, mouseY) && toPhoneY(mouseY) >= 82.0 && toPhoneY(mouseY) <= 404.0) {
                setStoreScroll(storeScroll - (int)Math.round(verticalAmount * 28.0));
                return true;
            }
            return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
        }

        private void setStoreScroll(int value) {
            // The content height is a fixed 87 plus 54 per entry, compared against a 404-pixel
            // viewport. For example, 8 entries give 87 + 432 - 404 = 115.
            int maxScroll = Math.max(0, 87 + storeEntryCount() * 54 - 404);
            storeScroll = Math.max(0, Math.min(maxScroll, value));
        }

        @Override
        public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                // Landscape games need two Esc presses within 500 ms to leave, so a single press
                // cannot drop a running game. The first press only shows a hint.
                if (goLandscape) {
                    long now = Util.getMillis();
                    if (now - lastChessEscapeMillis <= 500L) {
                        // The timestamp resets so a third quick press starts a new double-press.
                        lastChessEscapeMillis = 0L;
                        // The leave message is sent only for a remote game; a local game is just
                        // closed.
                        if (isRemoteGame("go")) sendAction("leave", "go", "", 0, 0, 0, 0);
                        goLandscape = false;
                        page = Page.HOME;
                        rebuildInputs();
                    } else {
                        lastChessEscapeMillis = now;
                        gameNotice = "再次按 Esc 返回手机界面";
                    }
                    return true;
                }
                if (chessLandscape) {
                    long now = Util.getMillis();
                    if (now - lastChessEscapeMillis <= 500L) {
                        lastChessEscapeMillis = 0L;
                        if (isRemoteGame("chess")) sendAction("leave", "chess", "", 0, 0, 0, 0);
                        chessLandscape = false;
                        page = Page.HOME;
                        rebuildInputs();
                    } else {
                        lastChessEscapeMillis = now;
                        gameNotice = "再次按 Esc 返回手机界面";
                    }
                    return true;
                }
                if (page == Page.DOU_DIZHU) {
                    long now = Util.getMillis();
                    if (now - lastDizhuEscapeMillis <= 500L) {
                        lastDizhuEscapeMillis = 0L;
                        // Dou Dizhu always sends leave on exit, unlike chess and go, which check
                        // for a remote game.
                        sendAction("leave", "dou_dizhu", "", 0, 0, 0, 0);
                        dizhuLandscape = false;
                        page = Page.HOME;
                        rebuildInputs();
                    } else {
                        lastDizhuEscapeMillis = now;
                        dizhuNotice = "再次按 Esc 返回手机界面";
                    }
                    return true;
                }
                // A pending invite takes Esc before page navigation, so the first press declines
                // the invite.
                if (!incomingInviteGame.isEmpty()) {
                    declineInvite();
                    return true;
                }
                if (page == Page.HOME || page == Page.LOCK) {
                    onClose();
                } else {
                    navigateBackFromPage();
                }
                return true;
            }
            // GLFW digit key codes equal their ASCII characters, so the cast below appends
            // '0'..'9'. Entry stops at four digits, and the fourth digit triggers the check.
            if (page == Page.PASSCODE && keyCode >= GLFW.GLFW_KEY_0 && keyCode <= GLFW.GLFW_KEY_9
                    && entered.length() < 4) {
                entered = entered + (char)keyCode;
                if (entered.length() == 4) verifyPassword();
                return true;
            }
            if (page == Page.CHAT && keyCode == GLFW.GLFW_KEY_ENTER && chatBox != null
                    && !chatBox.getValue().isBlank() && !rememberedTarget.isBlank()
                    && minecraft.getConnection() != null) {
                // Needs a live server connection and a chosen target. The box is cleared only
                // after sending.
                PacketDistributor.sendToServer(new PhoneChatActionPayload(rememberedTarget, chatBox.getValue()));
                rememberedMessage = "";
                chatBox.setValue("");
                return true;
            }
            if (page == Page.WECHAT_LOGIN && wechatConversation >= 0 && wechatBox != null
                    && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)
                    && !wechatBox.getValue().isBlank()) {
                sendWechatMessage();
                return true;
            }
            if (page == Page.WECHAT_LOGIN && wechatTab == 1 && wechatCreatingChannel && channelNameBox != null
                    && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)
                    && !channelNameBox.getValue().isBlank()) {
                createWechatChannel(wechatChannelName);
                return true;
            }
            return super.keyPressed(keyCode, scanCode, modifiers);
        }

        @Override
        public void tick() {
            super.tick();
            if (shakeTicks > 0) shakeTicks--;
            if (transitionTicks > 0) transitionTicks--;
            // Inputs are rebuilt only once the 230 ms app opening animation ends. The browser page
            // instead swaps to its own screen and returns early.
            if (appTransitionActive && Util.getMillis() - appTransitionStartedAt >= 230L) {
                appTransitionActive = false;
                if (page == Page.EDGE) {
                    minecraft.setScreen(new PhoneChromiumBrowserScreen(this, "https://www.bing.com/", "浏览器"));
                    return;
                }
                rebuildInputs();
            }
            if (swapAnimationStartedAt != 0L && Util.getMillis() - swapAnimationStartedAt >= 210L) {
                swapAnimationStartedAt = 0L;
                swapAppA = -1;
                swapAppB = -1;
                swapFromSlot = -1;
                swapToSlot = -1;
            }
            if (rippleTicks > 0) rippleTicks--;
            // Mirrors the chat draft every tick so it survives widget rebuilds.
            if (chatBox != null) rememberedMessage = chatBox.getValue();
        }

        /**
         * Returns to the home page after the browser screen closes, with a short 5-tick transition
         * and no widgets until they are rebuilt.
         */
        void restoreAfterBrowser() {
            page = Page.HOME;
            appTransitionActive = false;
            transitionTicks = 5;
            clearWidgets();
        }

        @Override
        public void onClose() {
            super.onClose();
        }

        @Override
        public boolean isPauseScreen() {
            return false;
        }

        /**
         * Reads the settings file once per session; the flag is set first, so a missing or
         * unreadable file is not retried. Missing keys fall back to the field defaults.
         */
        private static void loadLocalState() {
            if (settingsLoaded) return;
            settingsLoaded = true;
            Path path = settingsPath();
            if (!Files.isRegularFile(path)) return;
            Properties values = new Properties();
            try (BufferedReader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                values.load(reader);
                chessInstalled = Boolean.parseBoolean(values.getProperty("chessInstalled", "false"));
                gomokuInstalled = Boolean.parseBoolean(values.getProperty("gomokuInstalled", "false"));
                wechatInstalled = Boolean.parseBoolean(values.getProperty("wechatInstalled", "false"));
                ludoInstalled = Boolean.parseBoolean(values.getProperty("ludoInstalled", "false"));
                edgeInstalled = Boolean.parseBoolean(values.getProperty("edgeInstalled", "false"));
                goInstalled = Boolean.parseBoolean(values.getProperty("goInstalled", "false"));
                douDizhuInstalled = Boolean.parseBoolean(values.getProperty("douDizhuInstalled", "false"));
                try {
                    // floorMod keeps any stored number, even a negative one, within the valid font
                    // range.
                    selectedFont = Math.floorMod(Integer.parseInt(values.getProperty("selectedFont", "0")),
                            FONT_OPTIONS.length);
                } catch (NumberFormatException ignored) {
                    selectedFont = 0;
                }
                password = values.getProperty("password", "1234");
                virtualAccountName = values.getProperty("virtualAccountName", "").strip();
                virtualAccountSalt = values.getProperty("virtualAccountSalt", "");
                virtualAccountPinHash = values.getProperty("virtualAccountPinHash", "");
                virtualAccountSignedIn = Boolean.parseBoolean(
                        values.getProperty("virtualAccountSignedIn", "false"));
                airplaneMode = Boolean.parseBoolean(values.getProperty("airplaneMode", "false"));
                wifiEnabled = Boolean.parseBoolean(values.getProperty("wifiEnabled", "true"));
                bluetoothEnabled = Boolean.parseBoolean(values.getProperty("bluetoothEnabled", "true"));
                cellularEnabled = Boolean.parseBoolean(values.getProperty("cellularEnabled", "true"));
                hotspotEnabled = Boolean.parseBoolean(values.getProperty("hotspotEnabled", "false"));
                largeText = Boolean.parseBoolean(values.getProperty("largeText", "false"));
                highContrastText = Boolean.parseBoolean(values.getProperty("highContrastText", "true"));
                reduceMotion = Boolean.parseBoolean(values.getProperty("reduceMotion", "false"));
                standbyDisplay = Boolean.parseBoolean(values.getProperty("standbyDisplay", "true"));
                lowPowerMode = Boolean.parseBoolean(values.getProperty("lowPowerMode", "false"));
                englishLanguage = Boolean.parseBoolean(values.getProperty("englishLanguage", "false"));
                wechatNick = values.getProperty("wechatNick", "").strip();
                try {
                    wallpaperIndex = Math.max(0, Integer.parseInt(values.getProperty("wallpaper", "0")));
                } catch (NumberFormatException ignored) {
                    wallpaperIndex = 0;
                }
                // Anything other than four digits resets to the default passcode; an empty value
                // is kept as it is.
                if (!password.matches("[0-9]{4}") && !password.isEmpty()) {
                    password = "1234";
                }
                // Invalid account data is wiped as a whole. A valid record without an account only
                // clears the signed-in flag.
                if (!validStoredVirtualAccount()) {
                    virtualAccountName = "";
                    virtualAccountSalt = "";
                    virtualAccountPinHash = "";
                    virtualAccountSignedIn = false;
                } else if (!hasVirtualAccount()) {
                    virtualAccountSignedIn = false;
                }
                // These lists load after the scalar values, and each parser ignores malformed
                // entries on its own.
                loadHomeOrder(values.getProperty("homeOrder", ""));
                loadWechatFriends(values.getProperty("wechatFriends", ""));
                loadWechatChannels(values.getProperty("wechatChannels", ""));
                loadLocalWorkshopApps(values.getProperty("workshopApps", ""));
                loadInstalledWorkshopApps(values.getProperty("installedWorkshopApps", ""));
            } catch (IOException ignored) {
                gameNotice = "本地手机设置读取失败，将使用默认值";
            }
        }

        /**
         * Encodes apps as name~description~author separated by '|'. Delimiter characters inside
         * the fields become spaces, so the loader can split the text unambiguously.
         */
        private static String encodeLocalWorkshopApps() {
            StringBuilder encoded = new StringBuilder();
            for (WorkshopApp app : WORKSHOP_APPS) {
                if (encoded.length() > 0) encoded.append('|');
                encoded.append(trimWorkshopText(app.name, 24).replace('|', ' ').replace('~', ' '))
                        .append('~')
                        .append(trimWorkshopText(app.description, 90).replace('|', ' ').replace('~', ' '))
                        .append('~')
                        .append(trimWorkshopText(app.author, 24).replace('|', ' ').replace('~', ' '));
            }
            return encoded.toString();
        }

        private static void loadLocalWorkshopApps(String encoded) {
            // A blank value keeps the current list instead of clearing it, unlike the
            // installed-app loader below.
            if (encoded == null || encoded.isBlank()) return;
            WORKSHOP_APPS.clear();
            // The -1 limit keeps empty entries, which are then skipped by the blank checks. At
            // most 32 apps are kept.
            for (String entry : encoded.split("\\|", -1)) {
                // The limit of 3 keeps any further '~' inside the author field.
                String[] fields = entry.split("~", 3);
                if (fields.length != 3
                        || fields[0].isBlank()
                        || fields[1].isBlank()
                        || fields[2].isBlank()) {
                    continue;
                }
                WORKSHOP_APPS.add(new WorkshopApp(
                        trimWorkshopText(fields[0], 24),
                        trimWorkshopText(fields[1], 90),
                        trimWorkshopText(fields[2], 24)));
                if (WORKSHOP_APPS.size() >= 32) break;
            }
        }

        private static void loadInstalledWorkshopApps(String encoded) {
            INSTALLED_WORKSHOP_APPS.clear();
            if (encoded == null || encoded.isBlank()) return;
            for (String value : encoded.split(",")) {
                try {
                    int index = Integer.parseInt(value.strip());
                    // Indexes must fall in 0..31, matching the app cap, and duplicates are
                    // dropped. Bad numbers are skipped one by one.
                    if (index >= 0 && index < 32 && !INSTALLED_WORKSHOP_APPS.contains(index)) {
                        INSTALLED_WORKSHOP_APPS.add(index);
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }

        private static void loadWechatFriends(String encoded) {
            WECHAT_FRIENDS.clear();
            if (encoded.isBlank()) return;
            for (String name : encoded.split(",")) {
                String normalized = name.strip();
                // Names are trimmed, limited to 32 characters and de-duplicated case-sensitively,
                // then sorted case-insensitively.
                if (normalized.isEmpty() || normalized.length() > 32 || WECHAT_FRIENDS.contains(normalized))
                    continue;
                WECHAT_FRIENDS.add(normalized);
            }
            WECHAT_FRIENDS.sort(String.CASE_INSENSITIVE_ORDER);
        }

        private static void loadWechatChannels(String encoded) {
            WECHAT_CHANNELS.clear();
            if (!encoded.isBlank()) {
                for (String name : encoded.split(",")) {
                    String normalized = name.strip();
                    if (normalized.isEmpty() || normalized.length() > 32 || WECHAT_CHANNELS.contains(normalized))
                        continue;
                    WECHAT_CHANNELS.add(normalized);
                }
            }
            // The public channel always exists, even when the saved list is empty.
            if (!WECHAT_CHANNELS.contains("公共频道")) WECHAT_CHANNELS.add("公共频道");
            WECHAT_CHANNELS.sort(String.CASE_INSENSITIVE_ORDER);
        }

        private static void loadHomeOrder(String encoded) {
            if (encoded.isBlank()) return;
            List<Integer> parsed = new ArrayList<>();
            try {
                for (String part : encoded.split(",")) {
                    // One non-numeric part rejects the whole saved order and keeps the current
                    // one. Unknown ids and repeated ids are dropped.
                    int app = Integer.parseInt(part.strip());
                    if (DEFAULT_HOME_ORDER.contains(app) && !parsed.contains(app)) parsed.add(app);
                }
            } catch (NumberFormatException ignored) {
                return;
            }
            // Apps missing from the saved order are appended in their default order, so every
            // known app stays on the home screen.
            for (int app : DEFAULT_HOME_ORDER) if (!parsed.contains(app)) parsed.add(app);
            if (parsed.size() == DEFAULT_HOME_ORDER.size()) {
                HOME_ORDER.clear();
                HOME_ORDER.addAll(parsed);
            }
        }

    }
}
