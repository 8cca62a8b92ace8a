/*
 * Runs the client side of a handheld phone. A key press or an installed hook opens PhoneScreen, a
 * scaled portrait phone with a lock screen, a home grid, settings, small local apps and board and
 * card games, plus full-window 16:9 layouts for chess and a card table. Each client tick,
 * onClientTick drains the game and display inboxes, advances a pending camera capture and opens
 * the phone on the key. Server game state arrives as PhoneGameStatePayload through
 * applyGamePayload, which rewrites static boards and turn fields, and the screen answers with
 * PhoneGameActionPayload through sendAction. Static fields outlive each PhoneScreen instance,
 * while page, inputs and drag state restart on every open; settings persist in a properties file.
 * Rendering uses phone-local units that uiScale maps to the window, so every layout number in a
 * render method must match the hit box in its click handler.
 */
package cn.ixvemex.generated.generatedmod;
import cn.ixvemex.generated.emelectronicsmod.PhoneGameActionPayload;
import cn.ixvemex.generated.emelectronicsmod.PhoneGameClientInbox;
import cn.ixvemex.generated.emelectronicsmod.PhoneGameRules;
import cn.ixvemex.generated.emelectronicsmod.PhoneGameStatePayload;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.NativeImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import net.minecraft.Util;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;


/**
 * Static entry points only; the private constructor keeps the class from being created. Key
 * handling, tick work and payload delivery all funnel into the nested PhoneScreen.
 */
public final class PhoneClient {
    /**
     * Key binding that opens the phone, defaulting to G in the UI category. registerKeyMappings
     * registers it, and onClientTick polls it with consumeClick.
     */
    private static final KeyMapping OPEN_KEY = new KeyMapping(
            "key.generated_mod.open_phone",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_G,
            "key.categories.ui"
    );

    /**
     * Playback flag and title for the web music page, read through isMusicPlaying and musicTitle.
     * Both are volatile, so a write on one thread becomes visible to reads on another without
     * locking.
     */
    private static volatile boolean qqMusicPlaying;
    private static volatile String qqMusicTitle = "QQ音乐网页";

    private PhoneClient() {
    }

    public static boolean isMusicPlaying() {
        return qqMusicPlaying;
    }

    public static String musicTitle() {
        return qqMusicTitle;
    }

    public static void setQqMusicPlaying(boolean playing) {
        qqMusicPlaying = playing;
    }

    /**
     * Runs during key-mapping registration. Besides registering OPEN_KEY, it first configures
     * browsing in PhoneChromiumBridge and hands the phone opener and the DisplayClient opener to
     * PhoneClientHooks, so code holding only the hooks can open either screen.
     */
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        PhoneChromiumBridge.configureSecureBrowsing();
        PhoneClientHooks.install(PhoneClient::open);
        PhoneClientHooks.installDisplay(DisplayClient::open);
        event.register(OPEN_KEY);
    }

    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        PhoneGameStatePayload payload;
        // Drains every queued payload in arrival order in one tick. When several states for the
        // same game are queued, the last one applied is what the board shows.
        while ((payload = PhoneGameClientInbox.poll()) != null) {
            receiveGamePayload(payload);
        }
        DisplayStatePayload displayPayload;
        while ((displayPayload = DisplayClientInbox.poll()) != null) {
            DisplayClient.handleState(displayPayload);
        }
        // The camera countdown runs whether or not a screen is open. It has to, because
        // capturePhoto closes the phone before the shot is taken.
        PhoneScreen.tickPendingCameraCapture();
        // consumeClick is evaluated first, so a press is used up even when the later checks fail.
        // The phone opens only when no other screen is showing, a player exists and the inventory
        // holds at least one phone item.
        if (OPEN_KEY.consumeClick()
                && minecraft.screen == null
                && minecraft.player != null
                && minecraft.player.getInventory().contains(new ItemStack(GeneratedMod.PHONE.get()))) {
            open();
        }
    }

    /**
     * Opens a fresh PhoneScreen. Static state such as boards and settings carries over, but the
     * page starts at LOCK again. When connected, it also sends a "sync" action so the server can
     * resend any running game; with no connection it only shows the screen.
     */
    public static void open() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return;
        }
        minecraft.setScreen(new PhoneScreen());
        if (minecraft.getConnection() != null) {
            PacketDistributor.sendToServer(
                    new PhoneGameActionPayload("sync", "", "", 0, 0, 0, 0));
        }
    }

    /**
     * Delegates to the static handler in PhoneScreen, which updates shared state and the open
     * phone screen, if any.
     */
    public static void receiveGamePayload(PhoneGameStatePayload payload) {
        PhoneScreen.applyGamePayload(payload);
    }

    /**
     * The phone screen. Static fields hold persistent and game state that all instances share, and
     * instance fields hold per-open UI state (page, text boxes, drags, landscape flags). render
     * and the mouse handlers both work in a 270x440 phone-local space, except the two landscape
     * modes, which use a 960x540 table space.
     */
    public static final class PhoneScreen extends Screen {
        /**
         * Phone body size in phone-local units. uiScale turns these into window pixels, and the
         * bezel, scissor and click math all assume these two values.
         */
        private static final int PHONE_W = 270;
        private static final int PHONE_H = 440;
        /**
         * Display inset inside the body. The render, transition and modal code repeat the same
         * numbers (7, 263, 433) as literals, so the visible area is 256 wide and 426 tall.
         */
        private static final int SCREEN_LEFT = 7;
        private static final int SCREEN_TOP = 7;
        private static final int SCREEN_RIGHT = 263;
        private static final int SCREEN_BOTTOM = 433;
        /**
         * App ids shown in the dock, indexing APPS. None of them is in DEFAULT_HOME_ORDER, so dock
         * apps never also appear in the grid, and homeClick maps dock slots back to these ids.
         */
        private static final int[] DOCK_APPS = {0, 2, 3, 5};
        private static final int QQ_MUSIC_APP = 12;
        private static final int DOU_DIZHU_APP = 13;
        private static final String DOU_DIZHU = "dou_dizhu";
        private static final int DIZHU_MAX_PLAYERS = 4;
        private static final int DIZHU_CARD_COUNT = 54;
        private static final int DIZHU_LANDSCAPE_W = 960;
        private static final int DIZHU_LANDSCAPE_H = 540;
        private static final int CHESS_LANDSCAPE_W = 960;
        private static final int CHESS_LANDSCAPE_H = 540;
        private static final int CHESS_LANDSCAPE_LEFT = 145;
        private static final int CHESS_LANDSCAPE_TOP = 70;
        private static final int CHESS_LANDSCAPE_CELL = 45;
        /**
         * Display names indexed by app id. The same ids drive openApp, appColor, drawAppIcon,
         * isAppInstalled and the store list, so an app's position here fixes its identity
         * everywhere.
         */
        private static final String[] APPS = {
                "相机", "计算器", "音乐", "聊天",
                "天气", "设置", "应用商店", "象棋", "五子棋", "微信", "飞行棋",
                "Edge", "QQ音乐", "斗地主"
        };
        private static final net.minecraft.resources.ResourceLocation PHONE_FONT =
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("generated_mod", "phone_ui");
        /**
         * Font choices for all phone text. phoneStyle wraps selectedFont with floorMod,
         * accessibilityClick cycles it, and FONT_NAMES gives the matching labels by the same
         * index.
         */
        private static final net.minecraft.resources.ResourceLocation[] FONT_OPTIONS = {
                PHONE_FONT,
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("minecraft", "default"),
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("minecraft", "uniform")
        };
        private static final String[] FONT_NAMES = {
                "Phone 字体", "Minecraft 默认", "Minecraft 等宽"
        };
        private static int selectedFont;
        /**
         * Durations for the app-open zoom and the icon-swap animation. appTransitionProgress and
         * tick repeat 230 as a literal, and animatedHomeIconPosition and tick repeat 210.
         */
        private static final long APP_TRANSITION_MILLIS = 230L;
        private static final long APP_SWAP_MILLIS = 210L;
        /**
         * Built once at class load: the 52 grid points of the outer ludo ring, indexed by track
         * position.
         */
        private static final int[][] LUDO_TRACK = buildLudoTrack();
        private static final String[] WALLPAPER_NAMES = {"晨曦", "海岸", "极光", "气泡"};
        private static final net.minecraft.resources.ResourceLocation[] WALLPAPERS = {
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("generated_mod", "textures/gui/wallpaper_sunrise.png"),
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("generated_mod", "textures/gui/wallpaper_coast.png"),
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("generated_mod", "textures/gui/wallpaper_aurora.png"),
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("generated_mod", "textures/gui/wallpaper_bubbles.png")
        };
        /**
         * ALL_WALLPAPERS and ALL_WALLPAPER_NAMES are kept parallel, so one index names one
         * wallpaper. Built-ins come first, then custom PNGs, and wallpaperIndex indexes these
         * combined lists.
         */
        private static final List<net.minecraft.resources.ResourceLocation> CUSTOM_WALLPAPERS = new ArrayList<>();
        private static final List<String> CUSTOM_WALLPAPER_NAMES = new ArrayList<>();
        private static final List<net.minecraft.resources.ResourceLocation> ALL_WALLPAPERS = new ArrayList<>();
        private static final List<String> ALL_WALLPAPER_NAMES = new ArrayList<>();
        /**
         * One-shot guard for ensureWallpapersLoaded, so the folder is scanned once per game
         * session rather than on every frame.
         */
        private static boolean customWallpapersLoaded;
        /**
         * Page shown in the General wallpaper picker, four wallpapers per page. It is wrapped
         * against the page count before use.
         */
        private static int wallpaperPage;
        /**
         * App ids that may appear on the home grid. HOME_ORDER is the mutable order that dragging
         * changes and saveLocalState persists. Uninstalled apps stay in HOME_ORDER but are hidden
         * by visibleHomeApps, so reinstalling restores their old place.
         */
        private static final List<Integer> DEFAULT_HOME_ORDER =
                List.of(1, 4, 6, 7, 8, 9, 10, 11, 12, 13);
        private static final List<Integer> HOME_ORDER = new ArrayList<>(DEFAULT_HOME_ORDER);
        /**
         * Guards loadLocalState so the file is read once per session. It is static, so a payload
         * handled before any screen opens also triggers the single load.
         */
        private static boolean settingsLoaded;
        /**
         * Store install flags, persisted in the settings file. Accepting an invite or receiving a
         * game state sets the matching flag even when the app was never installed from the store.
         */
        private static boolean chessInstalled;
        private static boolean gomokuInstalled;
        private static boolean wechatInstalled;
        private static boolean ludoInstalled;
        private static boolean edgeInstalled;
        private static boolean qqMusicInstalled;
        private static boolean douDizhuInstalled;
        /**
         * Lock-screen code: four digits, or empty for no passcode. With an empty value, swiping up
         * goes straight to HOME and verifyPassword accepts any entry.
         */
        private static String password = "1234";
        private static int wallpaperIndex;
        /**
         * Local account record. It counts as present only when all three parts are non-blank: the
         * name, a 32-hex-digit salt and a 64-hex-digit PIN hash, as validStoredVirtualAccount
         * checks on load.
         */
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
        /**
         * Private-chat target and unsent text for the CHAT page. tick copies the chat box into
         * rememberedMessage, so the draft survives rebuildInputs and reopening the phone.
         */
        private static String rememberedTarget = "";
        private static String rememberedMessage = "";
        /**
         * wechatTab picks one of four bottom tabs (0 to 3). wechatConversation indexes
         * WECHAT_CONVERSATIONS, and -1 shows the list instead of a conversation.
         */
        private static int wechatTab;
        private static int wechatConversation;
        private static String wechatDraft = "";
        private static String wechatNotice = "本地模拟微信 · 消息只保存在手机里";
        /**
         * File name of the most recent camera capture. While it is blank, the forward button and
         * its click area stay inactive.
         */
        private static String lastScreenshot = "";
        /**
         * Conversations in creation order; entries are only ever appended, so a stored index keeps
         * pointing at the same conversation. WECHAT_FRIENDS holds added player names, sorted
         * case-insensitively and persisted.
         */
        private static final List<WechatConversation> WECHAT_CONVERSATIONS = new ArrayList<>();
        private static final List<String> WECHAT_FRIENDS = new ArrayList<>();
        /**
         * Favourite track file names, kept in memory only; saveLocalState does not write them.
         */
        private static final List<String> favorites = new ArrayList<>();
        /**
         * At most one of these plays at a time, because playTheme and playTrack each call
         * stopTrack first.
         */
        private static javax.sound.sampled.Clip activeClip;
        private static SoundInstance activeMinecraftSound;
        /**
         * Game boards as flat int arrays. Chess uses 90 cells, 9 per row, where a positive value
         * is red and a negative value is black. Gomoku uses 225 cells indexed row*15+col. The ludo
         * array holds each piece's progress in slots 0 to 7 and the die in slot 8.
         */
        private static int[] chessBoard = PhoneGameRules.newChessBoard();
        private static int[] gomokuBoard = PhoneGameRules.newGomokuBoard();
        private static int[] ludoBoard = PhoneGameRules.newLudoBoard();
        /**
         * Turns for local play. Chess uses 1 or -1, matching piece signs; gomoku and ludo use 1 or
         * 2; 0 means the game is over and blocks further moves.
         */
        private static int localChessTurn = 1;
        private static int localGomokuTurn = 1;
        private static int localLudoTurn = 1;
        /**
         * Selected chess intersection; -1 means nothing is selected.
         */
        private static int selectedChessX = -1;
        private static int selectedChessY = -1;
        /**
         * Remote game context. isRemoteGame needs activeRemoteGame to match and gameOpponent to be
         * non-empty. remoteTurn and gameMySide come straight from the last payload, so the server
         * decides whose turn it is.
         */
        private static String activeRemoteGame = "";
        private static String gameOpponent = "";
        private static int remoteTurn;
        private static int gameMySide;
        private static String gameNotice = "本地双人对弈 · 可从在线玩家中发起邀请";
        /**
         * A non-empty game name shows the invite modal, which swallows phone clicks and suppresses
         * text inputs until the invite is accepted or declined.
         */
        private static String incomingInviteGame = "";
        private static String incomingInvitePlayer = "";
        /**
         * Time of the last Esc press in each landscape mode. A second press within 500 ms leaves
         * the mode.
         */
        private long lastDizhuEscapeMillis;
        private long lastChessEscapeMillis;
        /**
         * Instance flags that swap the whole render and click handling to the 960x540 table
         * layouts. applyGamePayload sets them on whatever PhoneScreen is open.
         */
        private boolean dizhuLandscape;
        private boolean chessLandscape;
        /**
         * Card ids 0 to 53. dizhuSelected stores ids rather than positions, so a selection
         * survives the hand being replaced; applyDizhuState drops any selected id no longer in the
         * hand.
         */
        private static final List<Integer> dizhuHand = new ArrayList<>();
        private static final List<Integer> dizhuSelected = new ArrayList<>();
        /**
         * Seat numbers 0 to 3, with -1 meaning unknown or none. dizhuRoomSize is clamped to 1 to 4
         * when state arrives.
         */
        private static int dizhuRoomSize = 1;
        private static int dizhuLandlord = -1;
        private static int dizhuTurn = -1;
        private static int dizhuMySeat = -1;
        private static int dizhuLastPlayer = -1;
        private static int dizhuLastPlayedCount;
        private static int dizhuLastRank = -1;
        /**
         * Cards left per seat, clamped to 0 to 54 when state arrives.
         */
        private static final int[] dizhuPlayerCounts = new int[4];
        private static final List<Integer> dizhuLastCards = new ArrayList<>();
        private static boolean dizhuStarted;
        private static String dizhuNotice = "点击牌面选牌，出牌或不要";
        /**
         * Store scroll offset and press tracking. A press records the row under the pointer, and
         * release installs or opens it only if the pointer moved less than 8 units and no drag
         * began.
         */
        private int storeScroll;
        private double storeDragStartY;
        private int storeScrollStart;
        private int storePressedIndex = -1;
        private double storePressedY;
        private boolean storeDragging;
        /**
         * Move animation: grid coordinates of the piece's start and end, the moving piece value
         * and its start time. Both board renderers draw the piece sliding for 420 ms and hide it
         * at its destination meanwhile. chessLastMove marks the square that gets the pulsing
         * outline.
         */
        private static long chessMoveAnimationStartedAt;
        private static int chessAnimationFromX = -1;
        private static int chessAnimationFromY = -1;
        private static int chessAnimationToX = -1;
        private static int chessAnimationToY = -1;
        private static int chessAnimationPiece;
        private static int chessLastMoveX = -1;
        private static int chessLastMoveY = -1;
        /**
         * Client ticks left before the screenshot is grabbed; 0 means no capture is pending.
         */
        private static int pendingCameraCaptureTicks;
        /**
         * Set after a malformed game state triggers a "sync" request, so repeated bad states send
         * only one request until a valid state clears it.
         */
        private static boolean invalidStateResyncPending;
        /**
         * Source of the random salt bytes for the account PIN hash.
         */
        private static final SecureRandom ACCOUNT_RANDOM = new SecureRandom();
        private static String cameraNotice = "将保存当前游戏画面";
        /**
         * Tap ripple: ticks left (starts at 10) and phone-local centre.
         */
        private int rippleTicks;
        private int rippleX;
        private int rippleY;
        /**
         * Index into onlineOpponents, wrapped with floorMod at each use because the player list
         * can shrink; -1 means nothing has been picked yet.
         */
        private int opponentIndex = -1;
        private String settingsQuery = "";
        private String accountNotice = "虚拟账号只保存在本机，不连接任何现实服务";
        /**
         * First tap on delete arms it and a second tap deletes, so a single tap never removes the
         * account.
         */
        private boolean accountDeleteArmed;

        /**
         * One chat thread with its avatar letter, colour and message log. updatedAt uses
         * System.nanoTime only to order threads newest first.
         */
        private static final class WechatConversation {
            private final String name;
            private final String avatar;
            private final int color;
            private final List<String> messages = new ArrayList<>();
            private String lastMessage;
            private String time;
            private long updatedAt;

            /**
             * Seeds the log with lastMessage, so a new thread already shows one bubble and a
             * preview.
             */
            private WechatConversation(String name, String avatar, int color, String lastMessage,
                    String time) {
                this.name = name;
                this.avatar = avatar;
                this.color = color;
                this.lastMessage = lastMessage;
                this.time = time;
                this.updatedAt = System.nanoTime();
                messages.add(lastMessage);
            }

            /**
             * Appends a message and refreshes the preview and HH:mm time. Bumping updatedAt moves
             * the thread to the top of sortedWechatConversations.
             */
            private void receive(String message) {
                messages.add(message);
                lastMessage = message;
                time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
                updatedAt = System.nanoTime();
            }
        }

        /**
         * Built-in theme as a Minecraft sound. It loops, has no attenuation and is positioned
         * relative to the listener, so it plays at a steady volume wherever the player stands.
         */
        private static final class PhoneThemeSound extends net.minecraft.client.resources.sounds.AbstractSoundInstance {
            private PhoneThemeSound() {
                super(GeneratedMod.PHONE_THEME.get(), net.minecraft.sounds.SoundSource.RECORDS, RandomSource.create());
                this.volume = 0.72F;
                this.pitch = 1.0F;
                this.looping = true;
                this.delay = 0;
                this.attenuation = net.minecraft.client.resources.sounds.SoundInstance.Attenuation.NONE;
                this.relative = true;
            }
        }

        /**
         * Every phone page. The render, click and input-building code each switch on this value,
         * so a new page needs a branch in each.
         */
        private enum Page {
            LOCK, PASSCODE, HOME, CAMERA, CALCULATOR, MUSIC, CHAT, WEATHER, SETTINGS, ACCOUNT,
            GENERAL, ACCESSIBILITY, STANDBY, BATTERY, PASSWORD, STORE, CHESS, GOMOKU,
            WECHAT_LOGIN, LUDO, EDGE, QQ_MUSIC, DOU_DIZHU
        }

        /**
         * Every new instance starts locked; reaching HOME goes through the swipe, and through the
         * passcode when one is set.
         */
        private Page page = Page.LOCK;
        /**
         * Digits typed on the passcode keypad, at most four; cleared on both success and failure.
         */
        private String entered = "";
        private String newPassword = "";
        private String calculator = "0";
        private String musicQuery = "";
        private String musicNotice = "点按“Phone Waves”即可立即试听内置曲目";
        /**
         * Audio files found in phone_music, filled lazily by scanTracks on the first MUSIC render.
         */
        private List<Path> tracks = new ArrayList<>();
        private boolean tracksScanned;
        /**
         * Page-specific text boxes. rebuildInputs sets all of them to null before creating only
         * the current page's, so handlers must null-check before reading them.
         */
        private EditBox musicSearchBox, chatBox, wechatBox, passwordBox, settingsSearchBox,
                accountNameBox, accountPinBox;
        /**
         * Phone-local Y where the last press began. Lock-screen swipe distance is measured from
         * it.
         */
        private double dragStartY;
        /**
         * App being dragged on the home grid (-1 for none) and the slot it started in.
         */
        private int draggingApp = -1, draggingSlot = -1;
        /**
         * Drag and press positions are phone-local; shakeTicks drives the passcode and
         * account-error shake.
         */
        private int dragX, dragY, pressX, pressY, shakeTicks;
        private float swipeOffset;
        /**
         * Ticks of the dark fade drawn over the display after page changes.
         */
        private int transitionTicks;
        private long appTransitionStartedAt;
        private boolean appTransitionActive;
        /**
         * Centre and size of the icon the zoom animation grows from, in phone-local units. The
         * defaults are used when no icon position is given.
         */
        private int appOriginX = 135, appOriginY = 220, appOriginSize = 38;
        /**
         * Swap animation: the two app ids and the slots they move between. All reset to -1 when it
         * ends.
         */
        private long swapAnimationStartedAt;
        private int swapAppA = -1, swapAppB = -1, swapFromSlot = -1, swapToSlot = -1;

        /**
         * Loads persisted settings on first construction only; later constructions reuse the
         * static fields.
         */
        public PhoneScreen() {
            super(Component.translatable("screen.generated_mod.phone"));
            loadLocalState();
        }

        @Override
        protected void init() {
            // Screen calls init on open and on every window resize, so inputs are recreated at the
            // new scale and position.
            rebuildInputs();
        }

        /**
         * Removes every widget and creates only the current page's text boxes, positioned from
         * phone-local rectangles at the current scale. Call it after changing page, or the
         * previous page's boxes stay on screen and keep taking input.
         */
        private void rebuildInputs() {
            clearWidgets();
            musicSearchBox = null;
            chatBox = null;
            wechatBox = null;
            passwordBox = null;
            settingsSearchBox = null;
            accountNameBox = null;
            accountPinBox = null;
            float scale = uiScale();
            int x = phoneX();
            int y = phoneY();
            // No text inputs while an invite dialog or an app transition covers the screen.
            if (!incomingInviteGame.isEmpty() || appTransitionActive) return;

            // The responder keeps musicQuery in step with the box, so filteredTracks and
            // musicClick see each keystroke. The chat box has no responder; tick copies its value
            // instead.
            if (page == Page.MUSIC) {
                musicSearchBox = phoneInput(x, y, scale, 18, 84, 234, 24, "搜索本地曲目");
                musicSearchBox.setMaxLength(80);
                musicSearchBox.setValue(musicQuery);
                musicSearchBox.setResponder(value -> musicQuery = value);
            } else if (page == Page.CHAT) {
                chatBox = phoneInput(x, y, scale, 18, 368, 234, 25, "输入消息");
                chatBox.setMaxLength(180);
                chatBox.setValue(rememberedMessage);
            } else if (page == Page.WECHAT_LOGIN && wechatConversation >= 0) {
                wechatBox = phoneInput(x, y, scale, 18, 342, 178, 27, "输入消息");
                wechatBox.setMaxLength(180);
                wechatBox.setValue(wechatDraft);
                wechatBox.setResponder(value -> wechatDraft = value);
            } else if (page == Page.PASSWORD) {
                // Digits only, at most four; passwordClick saves only when exactly four are
                // entered.
                passwordBox = phoneInput(x, y, scale, 24, 160, 222, 27, "新的 4 位屏幕密码");
                passwordBox.setMaxLength(4);
                passwordBox.setFilter(value -> value.matches("[0-9]*"));
                passwordBox.setValue(newPassword);
            } else if (page == Page.SETTINGS) {
                settingsSearchBox = phoneInput(x, y, scale, 28, 399, 214, 23, "搜索设置");
                settingsSearchBox.setMaxLength(32);
                settingsSearchBox.setValue(settingsQuery);
                settingsSearchBox.setResponder(value -> settingsQuery = value.strip());
            } else if (page == Page.ACCOUNT && (!hasVirtualAccount() || !virtualAccountSignedIn)) {
                accountNameBox = phoneInput(x, y, scale, 28, 172, 214, 27,
                        "虚拟账号名称");
                accountNameBox.setMaxLength(20);
                // Allows letters, digits, underscore, space and hyphen, at most 20 chars.
                // submitVirtualAccount then requires 2 to 20 code points after stripping.
                accountNameBox.setFilter(value -> value.matches("[\\p{L}\\p{N}_ -]*"));
                accountNameBox.setValue(virtualAccountName);
                accountPinBox = phoneInput(x, y, scale, 28, 208, 214, 27,
                        "本地 PIN（4–12 位数字）");
                accountPinBox.setMaxLength(12);
                accountPinBox.setFilter(value -> value.matches("[0-9]*"));
                // Draws one dot per digit, so the PIN never appears as text.
                accountPinBox.setFormatter((value, offset) ->
                        FormattedCharSequence.forward("●".repeat(value.length()), phoneStyle()));
            }
        }

        /**
         * Converts a phone-local rectangle into window pixels. At scale 0.5625, localX 18 becomes
         * round(10.125) = 10 pixels right of phoneX. Height is at least 17 so the text line still
         * fits at small scales.
         */
        private EditBox phoneInput(int x, int y, float scale,
                int localX, int localY, int localWidth, int localHeight, String hint) {
            EditBox box = new EditBox(font,
                    x + Math.round(localX * scale), y + Math.round(localY * scale),
                    Math.round(localWidth * scale), Math.max(17, Math.round(localHeight * scale)),
                    phoneText(hint));
            box.setHint(phoneText(hint));
            // Settings-style pages have a light background, so their boxes drop the border and
            // shadow and use dark text.
            boolean lightInput = page == Page.SETTINGS || page == Page.ACCOUNT
                    || page == Page.PASSWORD;
            box.setBordered(!lightInput);
            box.setTextColor(lightInput ? 0xFF111318 : 0xFFE8EEF7);
            box.setTextShadow(!lightInput);
            box.setFormatter((value, offset) ->
                    FormattedCharSequence.forward(value, phoneStyle()));
            addRenderableWidget(box);
            return box;
        }

        // Fits the phone into the window, snapping the scale down to sixteenths.
        private float uiScale() {
            // Largest scale that fits with 32 pixels of horizontal and 28 of vertical margin, held
            // between 0.28 and 1.
            float available = Math.min((width - 32.0F) / PHONE_W, (height - 28.0F) / PHONE_H);
            float capped = Math.max(0.28F, Math.min(1.0F, available));
            // Near-full scales snap to exactly 1 for crisp one-to-one drawing.
            if (capped >= 0.98F) {
                return 1.0F;
            }
            // Example: a 400x300 window gives min(368/270, 272/440) = 0.618, and
            // floor(0.618*16)/16 = 9/16 = 0.5625.
            return Math.max(0.28F, (float) Math.floor(capped * 16.0F) / 16.0F);
        }

        /**
         * Right-aligned with a 28-pixel margin but at least 12 from the left edge. At 400 wide and
         * scale 0.5625, the phone is round(151.875) = 152 wide, so x = 400 - 152 - 28 = 220.
         */
        private int phoneX() {
            int phoneWidth = Math.round(PHONE_W * uiScale());
            return Math.max(12, width - phoneWidth - 28);
        }

        /**
         * Vertically centred, at least 14 from the top. At 300 high and scale 0.5625, (300 - 248)
         * / 2 = 26.
         */
        private int phoneY() {
            return Math.max(14, (height - Math.round(PHONE_H * uiScale())) / 2);
        }

        /**
         * Hit test against the scaled phone body, bezel included. mouseClicked ignores clicks
         * outside it.
         */
        private boolean inPhone(double x, double y) {
            float scale = uiScale();
            return x >= phoneX() && x <= phoneX() + PHONE_W * scale
                    && y >= phoneY() && y <= phoneY() + PHONE_H * scale;
        }

        /**
         * Inverse of the render transform. Every phone click handler compares these phone-local
         * values with the layout numbers used in the matching render method.
         */
        private double toPhoneX(double mouseX) {
            return (mouseX - phoneX()) / uiScale();
        }

        private double toPhoneY(double mouseY) {
            return (mouseY - phoneY()) / uiScale();
        }

        @Override
        public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // The landscape modes take over the whole frame; no phone body, status bar or widgets
            // are drawn.
            if (chessLandscape) {
                renderChessLandscape(graphics);
                return;
            }
            if (dizhuLandscape) {
                renderDizhuLandscape(graphics);
                return;
            }
            graphics.fill(0, 0, width, height, -2063333879);
            int x = phoneX();
            int y = phoneY();
            float scale = uiScale();
            graphics.pose().pushPose();
            graphics.pose().translate(x, y, 0.0F);
            graphics.pose().scale(scale, scale, 1.0F);
            // While shakeTicks counts down, the phone shifts -3, 0, +3 units in a repeating cycle.
            int sx = shakeTicks > 0 ? (shakeTicks % 3 - 1) * 3 : 0;
            int sy = 0;
            // Outer device shadow and frame layers.
            roundedRect(graphics, sx - 13, sy - 13, sx + 283, sy + 453, 23, 0x22000000);
            roundedRect(graphics, sx - 10, sy - 10, sx + 280, sy + 450, 21, 0x30000000);
            roundedRect(graphics, sx - 7, sy - 7, sx + 277, sy + 447, 19, -16250354);
            roundedRect(graphics, sx - 4, sy - 4, sx + 274, sy + 444, 18, -9274490);
            roundedRect(graphics, sx - 2, sy - 2, sx + 272, sy + 442, 17, -14341324);
            roundedRect(graphics, sx, sy, sx + 270, sy + 440, 16, -16250354);

            // Clip drawing to the screen area.
            graphics.enableScissor(x + Math.round(7 * scale), y + Math.round(7 * scale), x + Math.round(263 * scale), y + Math.round(433 * scale));
            renderWallpaper(graphics, sx, sy);
            // Outside a transition, progress counts as finished (1), so the status bar and page
            // draw normally.
            float transition = appTransitionActive ? appTransitionProgress() : 1f;
            if (page == Page.LOCK || page == Page.PASSCODE) {
                renderLock(graphics, sx, sy);
            } else if (appTransitionActive && page != Page.HOME) {
                // During the zoom the page draws inside the growing rectangle instead of
                // full-size; HOME never zooms.
                renderOpeningApp(graphics, sx, sy, mouseX, mouseY, x, y, scale, transition);
            } else {
                if (page != Page.HOME) {
                    // Settings pages get a flat light background, other apps a dark gradient.
                    if (isSettingsPage()) graphics.fill(sx + 7, sy + 7, sx + 263, sy + 433, -855305);
                    else graphics.fillGradient(sx + 7, sy + 7, sx + 263, sy + 433, 2030506013, -1810884052);
                }
                renderPage(graphics, sx, sy, mouseX, mouseY);
            }
            // The status bar and home indicator reappear once the zoom passes 76 percent.
            if (!appTransitionActive || transition >= 0.76f) {
                renderStatusBar(graphics, sx, sy);
                renderHomeIndicator(graphics, sx, sy);
            }
            if (transitionTicks > 0 && !appTransitionActive) {
                // Fade strength: 9 alpha per tick up to 82, so 8 ticks give 72.
                int olight = Math.min(82, transitionTicks * 9);
                roundedRect(graphics, sx + 7, sy + 7, sx + 263, sy + 433, 16, olight << 24 | 0x142338);
            }
            if (!incomingInviteGame.isEmpty()) renderInviteModal(graphics, sx, sy);
            graphics.disableScissor();
            // Runs after the scissor is released, so bezel-coloured fills can round off the square
            // display corners drawn earlier.
            maskScreenCorners(graphics, sx + 7, sy + 7, sx + 263, sy + 433, 14, -16250354);
            graphics.pose().popPose();
            // Widgets draw after popPose because their positions are already in window pixels.
            // None are drawn during the zoom.
            if (!appTransitionActive) for (Renderable renderable : this.renderables) renderable.render(graphics, mouseX, mouseY, partialTick);
        }

        /**
         * Letterboxes the 960x540 table. An 800x600 window gives min(0.833, 1.111) = 0.833, so
         * left = 0 and top = round((600 - 450) / 2) = 75. toDizhuX and toDizhuY invert this for
         * clicks.
         */
        private float dizhuLandscapeScale() { return Math.min((float)this.width / 960f, (float)this.height / 540f); }
        private int dizhuLandscapeLeft() { return Math.round((this.width - 960f * dizhuLandscapeScale()) / 2f); }
        private int dizhuLandscapeTop() { return Math.round((this.height - 540f * dizhuLandscapeScale()) / 2f); }
        private double toDizhuX(double mouseX) { return (mouseX - dizhuLandscapeLeft()) / dizhuLandscapeScale(); }
        private double toDizhuY(double mouseY) { return (mouseY - dizhuLandscapeTop()) / dizhuLandscapeScale(); }
        /**
         * Same letterbox math for the chess table.
         */
        private float chessLandscapeScale() { return Math.min((float)this.width / 960f, (float)this.height / 540f); }
        private int chessLandscapeLeft() { return Math.round((this.width - 960f * chessLandscapeScale()) / 2f); }
        private int chessLandscapeTop() { return Math.round((this.height - 540f * chessLandscapeScale()) / 2f); }
        private double toChessX(double mouseX) { return (mouseX - chessLandscapeLeft()) / chessLandscapeScale(); }
        private double toChessY(double mouseY) { return (mouseY - chessLandscapeTop()) / chessLandscapeScale(); }

        private void renderChessLandscape(GuiGraphics graphics) {
            float scale = chessLandscapeScale();
            int left = chessLandscapeLeft();
            int top = chessLandscapeTop();
            graphics.fill(0, 0, this.width, this.height, -15265780);
            graphics.pose().pushPose();
            graphics.pose().translate(left, top, 0.0F); graphics.pose().scale(scale, scale, 1.0F);
            roundedRect(graphics, 0, 0, 960, 540, 0, -12967660);
            roundedRect(graphics, 18, 18, 942, 522, 18, -9420001);
            for (int grain = 0; grain < 18; grain++) {
                // Grain stripes: (grain*91) % 912 spreads 18 lines across the table; grain 11
                // gives 1001 % 912 = 89, so x = 113.
                int x = 24 + grain * 91 % 912; graphics.fill(x, 22, x + 2, 518, 405803016);
            }
            roundedRect(graphics, 34, 34, 926, 506, 14, -7974618);
            roundedOutline(graphics, 34, 34, 926, 506, 14, -1462592933);
            drawScaled(graphics, "中国象棋", 58, 47, 1.18f, -665695);
            drawScaled(graphics, "16:9 横屏牌桌", 188, 49, 0.78f, -2575492);
            drawScaled(graphics, "连续按两次 Esc 返回手机", 687, 49, 0.78f, -1916012);
            drawChessLandscapeBoard(graphics);
            drawChessLandscapePanel(graphics);
            graphics.pose().popPose();
        }

        private void drawChessLandscapeBoard(GuiGraphics g) {
            // Nine files by ten ranks of intersections, 45 units apart; pieces sit on line
            // crossings, not inside cells. chessLandscapeClick snaps to the same origin and
            // spacing.
            int x = CHESS_LANDSCAPE_LEFT, y = CHESS_LANDSCAPE_TOP, s = CHESS_LANDSCAPE_CELL;
            int right = x + s * 8, bottom = y + s * 9;
            roundedRect(g, x - 18, y - 18, right + 18, bottom + 18, 12, -13953268);
            roundedRect(g, x - 13, y - 13, right + 13, bottom + 13, 9, -2056102);
            roundedRect(g, x - 7, y - 7, right + 7, bottom + 7, 4, -2645926);
            for (int i = 0; i <= 9; i++) g.fill(x, y + i * s, right + 1, y + i * s + 2, -11719143);
            for (int i = 0; i <= 8; i++) g.fill(x + i * s, y, x + i * s + 2, bottom + 1, -11719143);
            // Lighter band covering the river between ranks 4 and 5.
            g.fill(x, y + s * 4 + 2, right + 1, y + s * 5 - 1, -2316443);
            // Palaces span ranks 0 to 2 and 7 to 9, files 3 to 5.
            drawChessPalace(g, x, y, s, 0); drawChessPalace(g, x, y, s, 7);
            drawCenteredScaled(g, "楚  河", x + s * 2, y + s * 4 + 14, 1.02f, -10407400);
            drawCenteredScaled(g, "汉  界", x + s * 6, y + s * 4 + 14, 1.02f, -10407400);
            // The piece being animated into its destination is drawn separately below.
            for (int row = 0; row < 10; row++) for (int col = 0; col < 9; col++) {
                int piece = PhoneGameRules.get(chessBoard, col, row); boolean destAnim = chessMoveAnimationStartedAt > 0L && chessAnimationToX == col && chessAnimationToY == row && Util.getMillis() - chessMoveAnimationStartedAt < 420L; if (piece != 0 && !destAnim) drawChessLandscapePiece(g, x + col * s, y + row * s, piece, col == selectedChessX && row == selectedChessY);
            }
            // The outline grows and shrinks by one unit every 180 ms to mark the latest move's
            // destination.
            if (chessLastMoveX >= 0 && chessLastMoveY >= 0) { int phase = (int)(Util.getMillis() / 180L) % 2; roundedOutline(g, x + chessLastMoveX * s - 19 - phase, y + chessLastMoveY * s - 19 - phase, x + chessLastMoveX * s + 20 + phase, y + chessLastMoveY * s + 20 + phase, 18, -253546946); }
            // Smoothstep easing over 420 ms; at 210 ms the linear 0.5 stays 0.5, while ends start
            // and stop gently.
            if (chessMoveAnimationStartedAt > 0L && chessAnimationToX >= 0 && Util.getMillis() - chessMoveAnimationStartedAt < 420L) { float progress = Math.min(1f, (Util.getMillis() - chessMoveAnimationStartedAt) / 420f); progress = progress * progress * (3f - 2f * progress); int ax = Math.round(lerp(x + chessAnimationFromX * s, x + chessAnimationToX * s, progress)); int ay = Math.round(lerp(y + chessAnimationFromY * s, y + chessAnimationToY * s, progress)); drawChessLandscapePiece(g, ax, ay, chessAnimationPiece, false); }
        }

        /**
         * Draws the two palace diagonals as 2x2 dots stepping one unit per row across a 2x2-cell
         * square starting at the given rank.
         */
        private void drawChessPalace(GuiGraphics g, int ox, int oy, int s, int side) {
            int px = ox + 3 * s, py = oy + side * s, c = -11719143;
            for (int i = 0; i <= s * 2; i++) { int a = py + i, b = py + s * 2 - i; g.fill(px + i, a, px + i + 2, a + 2, c); g.fill(px + i, b, px + i + 2, b + 2, c); }
        }

        /**
         * Piece value sign picks the side and face colour; a selected piece gets a highlight face
         * instead.
         */
        private void drawChessLandscapePiece(GuiGraphics g, int cx, int cy, int piece, boolean selected) {
            int side = Integer.signum(piece); int face = side > 0 ? -665695 : -1719162;
            roundedRect(g, cx - 20, cy - 17, cx + 22, cy + 24, 19, 0x55000000);
            roundedRect(g, cx - 21, cy - 21, cx + 21, cy + 21, 20, -9748441);
            roundedRect(g, cx - 18, cy - 18, cx + 18, cy + 18, 17, selected ? -6246 : face);
            roundedOutline(g, cx - 15, cy - 15, cx + 15, cy + 15, 14, -1701092562);
            drawCenteredScaled(g, chessPieceName(piece), cx, cy - 8, 1.55f, side > 0 ? -4907210 : -14537932);
        }

        /**
         * Right-hand info panel. Its two buttons span y 406 to 451, inside the 400 to 470 band
         * that chessLandscapeClick checks, split at x 790.
         */
        private void drawChessLandscapePanel(GuiGraphics g) {
            int x = 650, y = 88;
            softPanel(g, x, y, 922, 450, -985848811);
            drawScaled(g, "对局信息", x + 24, y + 22, 1.02f, -6730);
            drawScaled(g, isRemoteGame("chess") ? "联机对手  " + trim(gameOpponent, 16) : "本地双人对弈", x + 24, y + 54, 0.82f, -994656);
            int turn = currentTurn("chess");
            roundedRect(g, x + 20, y + 86, 902, y + 124, 8, turn > 0 ? -962122953 : turn < 0 ? -1019393966 : -1032168915);
            drawScaled(g, turn == 0 ? "本局已结束" : "当前回合  ·  " + chessSideName(turn), x + 34, y + 98, 0.90f, -1);
            drawScaled(g, "红方先行，点击棋子再点击目标位置", x + 24, y + 142, 0.72f, -2573938);
            drawScaled(g, trim(gameNotice, 25), x + 24, y + 170, 0.76f, -6992);
            softPanel(g, x + 20, y + 216, 902, y + 261, -1503840224);
            drawScaled(g, "房间", x + 34, y + 229, 0.78f, -9048);
            drawScaled(g, isRemoteGame("chess") ? "已连接" : "本机牌桌", x + 134, y + 229, 0.78f, -1387344);
            drawScaled(g, "操作", x + 34, y + 274, 0.78f, -9048);
            drawScaled(g, "点击右侧按钮开始新的棋局", x + 134, y + 274, 0.72f, -1387344);
            roundedRect(g, x + 20, y + 318, x + 128, y + 363, 8, -4687571);
            drawCenteredScaled(g, "重新开局", x + 74, y + 331, 0.90f, -13887733);
            roundedRect(g, x + 142, y + 318, x + 248, y + 363, 8, -9748942);
            drawCenteredScaled(g, isRemoteGame("chess") ? "退出联机" : "返回手机", x + 195, y + 331, 0.82f, -5679);
        }

        // Full-screen 16:9 Dou Dizhu table.
        private void renderDizhuLandscape(GuiGraphics graphics) {
            float scale = dizhuLandscapeScale();
            int left = dizhuLandscapeLeft();
            int top = dizhuLandscapeTop();
            graphics.fill(0, 0, this.width, this.height, -16314099);
            graphics.pose().pushPose();
            graphics.pose().translate(left, top, 0.0F);
            graphics.pose().scale(scale, scale, 1.0F);
            roundedRect(graphics, 0, 0, 960, 540, 0, -15976408);
            roundedRect(graphics, 22, 22, 938, 518, 18, -15242422);
            drawScaled(graphics, "斗地主 · 16:9 横屏牌桌", 46, 43, 1.45f, -1575211);
            drawScaled(graphics, "连续按两次 Esc 返回手机", 710, 45, 0.92f, -4331832);
            drawDizhuLandscapeRoom(graphics);
            if (dizhuStarted) drawDizhuLandscapeTable(graphics);
            graphics.pose().popPose();
        }

        /**
         * Room strip with four seat boxes 214 units apart. Your seat is tinted, the landlord is
         * labelled, and card counts appear once the game has started.
         */
        private void drawDizhuLandscapeRoom(GuiGraphics g) {
            softPanel(g, 44, 84, 916, 154, -1710404809);
            drawScaled(g, "房间 " + dizhuRoomSize + "/4" + (dizhuStarted ? "  ·  牌局进行中" : "  ·  等待玩家加入"), 66, 101, 1.10f, -1);
            for (int i = 0; i < 4; i++) {
                int sx = 66 + i * 214; int count = dizhuPlayerCounts[i];
                softPanel(g, sx, 123, sx + 190, 148, i == dizhuMySeat ? -1035371421 : -1978319054);
                drawScaled(g, i == dizhuMySeat ? "你" : "玩家" + (i + 1), sx + 14, 130, 0.90f, -1);
                drawScaled(g, i == dizhuLandlord ? "地主" : i < dizhuRoomSize ? "已加入" : "空位", sx + 102, 130, 0.78f, -2494504);
                if (dizhuStarted) drawScaled(g, count + " 张", sx + 145, 130, 0.72f, -7259);
            }
            // Before the deal, the invite and start buttons span x 650 to 782 and 796 to 894;
            // dizhuLandscapeClick splits the band at 790.
            if (!dizhuStarted) {
                drawScaled(g, trim(dizhuNotice, 58), 66, 184, 0.88f, -1575211);
                roundedRect(g, 650, 176, 782, 218, 8, -13275480);
                drawCenteredScaled(g, "邀请好友", 716, 188, 0.95f, -1);
                roundedRect(g, 796, 176, 894, 218, 8, -2578886);
                drawCenteredScaled(g, "开始游戏", 845, 188, 0.90f, -14411253);
            }
        }

        /**
         * The last played cards draw above your hand; your hand starts at y 365 with 29-wide
         * cards, and selected cards draw raised.
         */
        private void drawDizhuLandscapeTable(GuiGraphics g) {
            if (!dizhuLastCards.isEmpty()) {
                drawScaled(g, "上家出牌", 66, 251, 0.88f, -4331832);
                drawDizhuCards(g, 66, 270, dizhuLastCards, List.of(), 48, 62);
            } else {
                drawCenteredScaled(g, "牌局开始，轮到谁谁先出牌", 480, 275, 1.0f, -4331832);
            }
            int sy = 365; drawDizhuCards(g, 66, sy, dizhuHand, dizhuSelected, 29, 54);
            drawScaled(g, trim(dizhuNotice, 66), 66, 492, 0.86f, -1);
            roundedRect(g, 714, 458, 820, 505, 8, -2578886);
            drawCenteredScaled(g, "出牌", 767, 470, 0.98f, -14411253);
            roundedRect(g, 834, 458, 894, 505, 8, -13542024);
            drawCenteredScaled(g, "不要", 864, 470, 0.92f, -1);
            drawScaled(g, dizhuTurn == dizhuMySeat ? "轮到你出牌" : "等待其他玩家", 714, 430, 0.82f, dizhuTurn == dizhuMySeat ? -7259 : -4331832);
        }

        /**
         * Clicks arrive in 960x540 table units; clicks in the letterbox bars fall outside and are
         * ignored.
         */
        private void dizhuLandscapeClick(double x, double y) {
            if (x < 0 || x > 960 || y < 0 || y > 540) return;
            // Before the deal, the left part of the button band invites the selected online player
            // and the right part asks the server to start.
            if (!dizhuStarted && y >= 170 && y <= 225) { if (x >= 630 && x <= 790) inviteSelected("dou_dizhu"); else if (x >= 790 && x <= 910) sendAction("start", "dou_dizhu", "", 0, 0, 0, 0); return; }
            if (!dizhuStarted) return;
            // Map the click onto the overlapping hand cards to toggle selection.
            if (y >= 350 && y <= 450 && !dizhuHand.isEmpty()) { int gap = dizhuHand.size() <= 1 ? 29 : Math.max(1, Math.min(30, 828 / (dizhuHand.size() - 1))); int index = (int) Math.floor((x - 66) / gap); if (index >= dizhuHand.size() && x < 66 + (dizhuHand.size() - 1) * gap + 29) index = dizhuHand.size() - 1; if (index >= 0 && index < dizhuHand.size()) { int card = dizhuHand.get(index); if (!dizhuSelected.remove(Integer.valueOf(card))) dizhuSelected.add(card); dizhuNotice = "已选 " + dizhuSelected.size() + " 张牌"; } return; }
            // Sends the selected card ids as "cards:" plus a comma list, for example
            // "cards:4,5,47". Selection clears right away; the server's next state decides what
            // was actually played.
            if (y >= 450 && y <= 515 && x >= 700 && x <= 825) {
                if (dizhuTurn != dizhuMySeat) { dizhuNotice = "请等待轮到你"; return; }
                if (dizhuSelected.isEmpty()) { dizhuNotice = "请先选择要出的牌"; return; }
                String cards = dizhuSelected.stream().map(String::valueOf).collect(Collectors.joining(",")); sendAction("play", "dou_dizhu", "cards:" + cards, 0, 0, 0, 0); dizhuSelected.clear(); dizhuNotice = "已出牌，等待其他玩家";
            } else if (y >= 450 && y <= 515 && x >= 825) {
                if (dizhuTurn == dizhuMySeat) { dizhuSelected.clear(); sendAction("pass", "dou_dizhu", "", 0, 0, 0, 0); dizhuNotice = "你选择不要，等待其他玩家"; } else dizhuNotice = "请等待轮到你";
            }
        }

        /**
         * Ease-out over 230 ms: 1 - (1 - t)^5, so at 115 ms t = 0.5 gives 0.969. Reduced motion or
         * low power returns 1, making the app appear at once.
         */
        private float appTransitionProgress() {
            if (reduceMotion || lowPowerMode) return 1.0F;
            float t = (Util.getMillis() - appTransitionStartedAt) / 230.0F;
            t = Math.max(0.0F, Math.min(1.0F, t));
            return 1.0F - (float) Math.pow(1.0F - t, 5.0);
        }

        /**
         * Grows the app from its icon rectangle to the full display. p = 0 gives the icon box, p =
         * 1 gives 7..263 by 7..433. The scissor is converted to window pixels with the same origin
         * and scale as render.
         */
        private void renderOpeningApp(GuiGraphics g, int x, int y, int mouseX, int mouseY, int screenX, int screenY, float uiScale, float p) {
            int startX = appOriginX - appOriginSize / 2;
            int startY = appOriginY - appOriginSize / 2;
            int l = Math.round(lerp(startX, 7, p));
            int t = Math.round(lerp(startY, 7, p));
            int r = Math.round(lerp(startX + appOriginSize, 263, p));
            int b = Math.round(lerp(startY + appOriginSize, 433, p));
            int clipL = screenX + Math.round((x + l) * uiScale), clipT = screenY + Math.round((y + t) * uiScale);
            int clipR = screenX + Math.round((x + r) * uiScale), clipB = screenY + Math.round((y + b) * uiScale);
            g.enableScissor(clipL, clipT, clipR, clipB);
            roundedRect(g, x + l, y + t, x + r, y + b, Math.max(8, Math.round(12 * (1 - p))), 0xFF101A29);

            // Scales the full 256x426 page into the current rectangle, then shifts the page origin
            // (x+7, y+7) onto the rectangle's corner. The lower bound of 0.01 avoids a zero scale
            // on the first frame.
            float sx = Math.max(0.01F, (r - l) / 256.0F), sy = Math.max(0.01F, (b - t) / 426.0F);
            g.pose().pushPose();
            g.pose().translate(x + l, y + t, 0);
            g.pose().scale(sx, sy, 1);
            g.pose().translate(-(x + 7), -(y + 7), 0);
            if (isSettingsPage()) g.fill(x + 7, y + 7, x + 263, y + 433, 0xFFF2F2F7);
            else g.fillGradient(x + 7, y + 7, x + 263, y + 433, 0xFF07101D, 0xFF101A2C);
            // Page content is skipped for the first 16 percent, while the rectangle is still
            // icon-sized.
            if (p >= 0.16F) renderPage(g, x, y, mouseX, mouseY);
            g.pose().popPose();
            g.disableScissor();
            roundedOutline(g, x + l, y + t, x + r, y + b, 10, 0x80FFFFFF);
        }

        /**
         * Linear interpolation; t = 0 returns a and t = 1 returns b.
         */
        private float lerp(float a, float b, float t) { return a + (b - a) * t; }

        private void renderWallpaper(GuiGraphics g, int x, int y) {
            ensureWallpapersLoaded();
            int left = x + 7, top = y + 7, w = 256, h = 426;
            // floorMod keeps the index valid if the list is shorter than when the index was saved.
            ResourceLocation wallpaper = ALL_WALLPAPERS.get(
                    Math.floorMod(wallpaperIndex, ALL_WALLPAPERS.size()));
            // Crop square wallpapers to the phone's portrait display.
            g.blit(wallpaper, left, top, w, h, 25.0F, 0.0F, 78, 128, 128, 128);
            // Darken the wallpaper so text on top stays readable.
            g.fillGradient(left, top, left + w, top + h, 0x14000000, 0x4A06111D);
        }

        private static void ensureWallpapersLoaded() {
            if (customWallpapersLoaded) return;
            // The flag is set before any file access, so a failing folder is not retried every
            // frame.
            customWallpapersLoaded = true;

            // Rebuilds the lists from the built-ins first, so custom wallpapers always follow them
            // and built-in indices never shift.
            ALL_WALLPAPERS.clear();
            ALL_WALLPAPER_NAMES.clear();
            Collections.addAll(ALL_WALLPAPERS, WALLPAPERS);
            Collections.addAll(ALL_WALLPAPER_NAMES, WALLPAPER_NAMES);

            Path folder = net.minecraft.client.Minecraft.getInstance()
                    .gameDirectory.toPath().resolve("phone_wallpapers");
            try {
                // Creates the folder if absent, so players can find where to drop PNGs.
                Files.createDirectories(folder);
                try (Stream<Path> items = Files.list(folder)) {
                    // At most 24 PNGs, sorted by lower-case file name, so the order and indices
                    // are stable across restarts while the folder is unchanged.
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
            if (ALL_WALLPAPERS.isEmpty()) {
                ALL_WALLPAPERS.add(WALLPAPERS[0]);
                ALL_WALLPAPER_NAMES.add(WALLPAPER_NAMES[0]);
            }
            // Wraps the persisted index into the final list size.
            wallpaperIndex = Math.floorMod(wallpaperIndex, ALL_WALLPAPERS.size());
        }

        /**
         * Reads one PNG into a dynamic texture and registers it under a name derived from the hex
         * hash of its absolute path. The name is added to both list pairs only after registration
         * succeeds, so the lists stay parallel when a file fails.
         */
        private static void loadCustomWallpaper(Path path) {
            try (InputStream input = Files.newInputStream(path)) {
                NativeImage image = NativeImage.read(input);
                DynamicTexture texture = new DynamicTexture(image);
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

        /**
         * Drops a trailing ".png" in any case and keeps at most 8 chars; "Sunset Beach.PNG"
         * becomes "Sunset B". An empty result gets a default label.
         */
        private static String trimWallpaperName(String fileName) {
            String name = fileName.replaceFirst("(?i)\\.png$", "").strip();
            if (name.isEmpty()) return "自定义";
            return name.substring(0, Math.min(8, name.length()));
        }

        /**
         * Draws the status bar with time, carrier text, signal bars and battery. Light pages
         * switch to dark text on a pale bar.
         */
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

            // Dark pill with a small lens dot, drawn over the middle of the bar.
            roundedRect(g, x + 108, y + 10, x + 162, y + 22, 6, 0xFF05070B);
            g.fill(x + 137, y + 14, x + 142, y + 18, 0xFF21344A);
        }

        private void renderHomeIndicator(GuiGraphics g, int x, int y) {
            // Home bar 14 units above the body's bottom edge, with a faint shadow bar under it.
            int by = y + 440 - 14;
            int c = usesLightChrome() ? 0xD9111318 : 0xE8FFFFFF;
            roundedRect(g, x + 94, by, x + 270 - 94, by + 5, 3, 0x34000000);
            roundedRect(g, x + 98, by - 1, x + 270 - 98, by + 3, 2, c);
        }

        private void drawBattery(GuiGraphics g, int x, int y, int fg) {
            roundedOutline(g, x, y, x + 15, y + 8, 2, fg);
            g.fill(x + 15, y + 2, x + 17, y + 6, fg);
            // Charge fill turns yellow in low power mode, green otherwise.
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
                // fg & 0x55FFFFFF keeps the colour's RGB but limits alpha to 0x55, dimming the
                // bars in airplane mode or with cellular off.
                int c = (!airplaneMode && cellularEnabled) ? fg : (fg & 0x55FFFFFF);
                g.fill(x + i * 3, y + 9 - h, x + i * 3 + 2, y + 9, c);
            }
        }

        /**
         * PASSCODE shows a keypad and a dot row that turns red while shaking. LOCK shows the
         * clock, plus the weekday and weather when standby display is on. Everything on LOCK moves
         * up with swipeOffset.
         */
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

        /**
         * One filled circle per entered digit, empty circles for the rest of the four.
         */
        private String dots() {
            StringBuilder value = new StringBuilder();
            for (int i = 0; i < 4; i++) value.append(i < entered.length() ? "●  " : "○  ");
            return value.toString();
        }

        /**
         * 3x4 grid 75 wide by 51 high from (27, 137); keypadClick uses the same origin and steps.
         */
        private void drawKeypad(GuiGraphics g, int x, int y) {
            String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "删除", "0", "确认"};
            for (int i = 0; i < keys.length; i++) {
                int col = i % 3, row = i / 3;
                int bx = x + 27 + col * 75, by = y + 137 + row * 51;
                softPanel(g, bx, by, bx + 58, by + 38, 0x6638455E);
                drawCenteredScaled(g, keys[i], bx + 29, by + 13, 1.12F, 0xFFF8FAFF);
            }
        }

        /**
         * Dispatches to the page's renderer. The ripple draws last, so it appears over any page.
         */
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

        /**
         * Fills a rectangle with rounded corners, the radius capped at half the smaller side. Two
         * cross fills cover the middle, and each corner row is then inset along the circle. For
         * radius 4: row 0 uses dy = 3.5, sqrt(16 - 12.25) = 1.94, giving inset 3; rows 1 to 3 give
         * inset 1.
         */
        private void roundedRect(GuiGraphics g, int l, int t, int r, int b, int rad, int color) {
            int radius = Math.max(0, Math.min(rad, Math.min((r - l) / 2, (b - t) / 2)));
            if (radius == 0) { g.fill(l, t, r, b, color); return; }
            g.fill(l + radius, t, r - radius, b, color);
            g.fill(l, t + radius, r, b - radius, color);
            double rr = (double) radius * radius;
            for (int yy = 0; yy < radius; yy++) {
                double dy = radius - yy - 0.5D;
                int insetDouble = Math.max(0, radius - (int) Math.floor(Math.sqrt(Math.max(0.0D, rr - dy * dy))));
                g.fill(l + insetDouble, t + yy, r - insetDouble, t + yy + 1, color);
                g.fill(l + insetDouble, b - yy - 1, r - insetDouble, b - yy, color);
            }
        }

        /**
         * Paints the area outside a circular arc in each display corner with the bezel colour,
         * using the same row insets as roundedRect. Rows with no inset are skipped.
         */
        private void maskScreenCorners(GuiGraphics g, int l, int t, int r, int b, int radius, int bezelColor) {
            double rr = (double) radius * radius;
            for (int yy = 0; yy < radius; yy++) {
                double dy = radius - yy - 0.5D;
                int inset = Math.max(0, radius - (int) Math.floor(Math.sqrt(Math.max(0.0D, rr - dy * dy))));
                if (inset <= 0) continue;
                g.fill(l, t + yy, l + inset, t + yy + 1, bezelColor);
                g.fill(r - inset, t + yy, r, t + yy + 1, bezelColor);
                g.fill(l, b - yy - 1, l + inset, b - yy, bezelColor);
                g.fill(r - inset, b - yy - 1, r, b - yy, bezelColor);
            }
        }

        /**
         * Panel with a soft shadow below, a light line at the top and a dark line at the bottom.
         */
        private void softPanel(GuiGraphics g, int l, int t, int r, int b, int color) {
            roundedRect(g, l - 3, t + 2, r + 3, b + 5, 8, 0x26000000);
            roundedRect(g, l, t, r, b, 7, color);
            roundedRect(g, l + 5, t + 2, r - 5, t + 4, 2, 0x24FFFFFF);
            roundedRect(g, l + 6, b - 3, r - 6, b - 1, 1, 0x16000000);
        }

        /**
         * Ring size grows as ticks fall, from 8 at tick 10 to 62 at tick 1, while alpha fades from
         * 90 to a floor of 8.
         */
        private void drawRipple(GuiGraphics g, int cx, int cy) {
            int size = (10 - rippleTicks) * 6 + 8;
            int alpha = Math.max(8, rippleTicks * 9);
            int color = (alpha << 24) | 0xE7F1FF;
            roundedOutline(g, cx - size, cy - size, cx + size, cy + size, Math.min(12, size / 2), color);
        }

        /**
         * Draws a 2-unit frame. The top and bottom bars span the full width, and the side bars
         * stop rad units short of each end so they meet the rounded corners.
         */
        private void roundedOutline(GuiGraphics g, int l, int t, int r, int b, int rad, int color) {
            roundedRect(g, l, t, r, t + 2, Math.min(rad, 2), color);
            roundedRect(g, l, b - 2, r, b, Math.min(rad, 2), color);
            roundedRect(g, l, t + rad, l + 2, b - rad, 1, color);
            roundedRect(g, r - 2, t + rad, r, b - rad, 1, color);
        }

        /**
         * Style carrying the chosen font; the index is wrapped in case the saved value is out of
         * range.
         */
        private static Style phoneStyle() {
            return Style.EMPTY.withFont(FONT_OPTIONS[Math.floorMod(selectedFont, FONT_OPTIONS.length)]);
        }

        private static Component phoneText(String text) {
            return Component.literal(text).withStyle(phoneStyle());
        }

        /**
         * Never draws below 0.88 scale, and large text multiplies by 1.08, so a requested 0.64
         * becomes 0.88, or 0.95 with large text. highContrastText becomes the drop-shadow flag.
         */
        private void drawScaled(GuiGraphics g, String text, int x, int y, float scale, int color) {
            float fixedScale = Math.max(0.88F, scale);
            if (largeText) fixedScale *= 1.08F;
            g.pose().pushPose();
            g.pose().translate(x, y, 0);
            g.pose().scale(fixedScale, fixedScale, 1);
            g.drawString(font, phoneText(text), 0, 0, color, highContrastText);
            g.pose().popPose();
        }

        /**
         * Centred variant with the same scale floor; it draws without the contrast-controlled
         * shadow option.
         */
        private void drawCenteredScaled(GuiGraphics g, String text, int cx, int y, float scale, int color) {
            float fixedScale = Math.max(0.88F, scale);
            if (largeText) fixedScale *= 1.08F;
            g.pose().pushPose();
            g.pose().translate(cx, y, 0);
            g.pose().scale(fixedScale, fixedScale, 1);
            g.drawCenteredString(font, phoneText(text), 0, 0, color);
            g.pose().popPose();
        }

        /**
         * The back chevron sits inside the region mouseClicked treats as back (mx up to 65, my 34
         * to 72).
         */
        private void renderHeader(GuiGraphics g, int x, int y, String title) {
            roundedRect(g, x + 12, y + 37, x + 270 - 12, y + 67, 11, 0x5A101827);
            roundedRect(g, x + 19, y + 40, x + 34, y + 62, 7, 0x522E496C);
            drawScaled(g, "‹", x + 22, y + 41, 1.55F, 0xFFEAF3FF);
            drawScaled(g, title, x + 43, y + 46, 1.18F, 0xFFFFFFFF);
        }
        /**
         * Keeps HOME_ORDER's order but hides store apps that are not installed. Slot numbers used
         * by rendering, clicks and reordering all index this filtered list.
         */
        private List<Integer> visibleHomeApps() {
            List<Integer> out = new ArrayList<>();
            for (int app : HOME_ORDER)
                if ((app != 7 || chessInstalled) && (app != 8 || gomokuInstalled) && (app != 9 || wechatInstalled) && (app != 10 || ludoInstalled) && (app != 11 || edgeInstalled)&& (app != 13 || douDizhuInstalled)&& (app != 12 || qqMusicInstalled)&& (app != 13 || douDizhuInstalled)) out.add(app);
            return out;
        }
        /**
         * Four columns 60 apart from x 17, rows 68 apart from y 84; slot 5 sits at (77, 152).
         */
        private int homeIconX(int slot) { return 17 + (slot % 4) * 60; }
        private int homeIconY(int slot) { return 84 + (slot / 4) * 68; }
        private void renderHome(GuiGraphics g, int x, int y) {
            drawScaled(g, "我的手机", x + 18, y + 44, 1.25F, 0xFFFFFFFF);
            drawScaled(g, weekdayName(), x + 18, y + 63, 0.92F, 0xFFF8E5AA);
            List<Integer> apps = visibleHomeApps();
            for (int slot = 0; slot < apps.size(); slot++) {
                int app = apps.get(slot); int[] p = animatedHomeIconPosition(app, slot); int bx = x + p[0], by = y + p[1];
                // A dragged icon follows the pointer, offset by 19 (half the 38 tile) so the
                // pointer stays centred on it.
                if (app == draggingApp) { bx = x + dragX - 19; by = y + dragY - 19; }
                appTile(g, app, bx, by, 38);
                drawCenteredScaled(g, APPS[app], bx + 19, by + 43, 0.98F, 0xFFF5F7FB);
            }
            int dockY = y + 440 - 68;
            int dockLeft = x + 18, dockRight = x + 270 - 18;
            softPanel(g, dockLeft, dockY, dockRight, dockY + 49, 0x8B53607A);
            int usable = dockRight - dockLeft;
            for (int i = 0; i < DOCK_APPS.length; i++) {
                // Dock centres at odd eighths of the 234-unit width: integer math gives 47, 105,
                // 164 and 222. homeClick uses the same formula.
                int cx = dockLeft + ((i * 2 + 1) * usable / 8);
                int app = DOCK_APPS[i];
                appTile(g, app, cx - 17, dockY + 7, 34);
            }
        }

        /**
         * While a swap animation runs, the two swapped icons slide between their old and new
         * slots; every other icon, or any icon under reduced motion or low power, sits at its
         * slot.
         */
        private int[] animatedHomeIconPosition(int app, int currentSlot) {
            if (reduceMotion || lowPowerMode || swapAnimationStartedAt == 0L || (app != swapAppA && app != swapAppB)) {
                return new int[] { homeIconX(currentSlot), homeIconY(currentSlot) };
            }
            float linear = (Util.getMillis() - swapAnimationStartedAt) / 210.0F;
            if (linear >= 1.0F) { return new int[] { homeIconX(currentSlot), homeIconY(currentSlot) }; }
            linear = Math.max(0.0F, linear);
            // smoothstep easing, with the two swapped icons arcing in opposite directions
            float progress = linear * linear * (3.0F - 2.0F * linear);
            int startSlot = app == swapAppA ? swapFromSlot : swapToSlot;
            int endSlot = app == swapAppA ? swapToSlot : swapFromSlot;
            int bx = Math.round(lerp(homeIconX(startSlot), homeIconX(endSlot), progress));
            int by = Math.round(lerp(homeIconY(startSlot), homeIconY(endSlot), progress));
            // A sine arc adds up to 10 units sideways at mid-swap, upward for the dragged app and
            // downward for the other, so the two icons pass without overlapping.
            int arc = Math.round((app == swapAppA ? -1 : 1) * 10.0F * (float) Math.sin(Math.PI * progress));
            return new int[] { bx, by + arc };
        }

        /**
         * Tile with shadow, colour and a highlight strip. The glyph scales by size/50, so a 38
         * tile draws icons at 0.76.
         */
        private void appTile(GuiGraphics g, int app, int bx, int by, int size) {
            roundedRect(g, bx - 2, by + 2, bx + size + 3, by + size + 5, 10, 0x26000000);
            roundedRect(g, bx, by, bx + size, by + size, 9, appColor(app));
            roundedRect(g, bx + 4, by + 3, bx + size - 4, by + 6, 2, 0x28FFFFFF);
            drawAppIcon(g, app, bx + size / 2, by + size / 2, size / 50.0F);
        }

        /**
         * Thirteen colours indexed by floorMod, so id 13 wraps to colour 0.
         */
        private int appColor(int i) {
            return new int[] {
                    0xFF4D83D8, 0xFF7967D5, 0xFFD44872, 0xFF22A98F, 0xFF339CC7, 0xFF5B687B, 0xFF15999D, 0xFFB56B42,
                    0xFFB34D87, 0xFF24B764, 0xFF4C83D6, 0xFF1884D7, 0xFFE83E65
            }[Math.floorMod(i, 13)];
        }

        /**
         * Glyphs are drawn around (0,0) after translating to the centre and scaling, which is why
         * cx and cy are reset. Ids without a case draw only the tile.
         */
        private void drawAppIcon(GuiGraphics g, int app, int cx, int cy, float size) {
            g.pose().pushPose();
            g.pose().translate(cx, cy, 0);
            g.pose().scale(size, size, 1);
            cx = 0;
            cy = 0;
            int white = 0xFFF7FAFF;
            int dark = 0xFF182337;
            switch (app) {
                case 0 -> {
                    g.fill(cx - 17, cy - 10, cx + 17, cy + 12, white);
                    g.fill(cx - 10, cy - 14, cx - 1, cy - 10, white);
                    g.fill(cx - 8, cy - 5, cx + 8, cy + 11, dark);
                    g.fill(cx - 5, cy - 2, cx + 5, cy + 8, 0xFF5AB5FF);
                }
                case 1 -> {
                    g.fill(cx - 14, cy - 16, cx + 14, cy + 16, white);
                    g.fill(cx - 9, cy - 10, cx + 9, cy - 5, 0xFF8A6DFF);
                    for (int row = 0; row < 2; row++) for (int col = 0; col < 2; col++)
                        g.fill(cx - 9 + col * 10, cy + row * 8, cx - 3 + col * 10, cy + 5 + row * 8, 0xFF8A6DFF);
                }
                case 2 -> {
                    g.fill(cx - 15, cy - 15, cx + 15, cy + 15, 0xFF171B35);
                    g.fill(cx - 7, cy - 7, cx + 7, cy + 7, 0xFFE8B4FF);
                    g.fill(cx - 2, cy - 2, cx + 2, cy + 2, 0xFF6C4B9C);
                    g.fill(cx + 6, cy - 13, cx + 10, cy - 1, white);
                    g.fill(cx + 7, cy - 2, cx + 14, cy + 2, white);
                }
                case 3 -> {
                    g.fill(cx - 16, cy - 11, cx + 15, cy + 10, white);
                    g.fill(cx - 10, cy + 8, cx - 2, cy + 15, white);
                    for (int dot = -8; dot <= 8; dot += 8) g.fill(cx + dot - 2, cy - 2, cx + dot + 3, cy + 3, 0xFF22B983);
                }
                case 4 -> {
                    g.fill(cx - 5, cy - 13, cx + 5, cy - 3, 0xFFFFD166);
                    g.fill(cx - 15, cy - 4, cx - 10, cy + 6, 0xFFFFD166);
                    g.fill(cx - 9, cy + 2, cx + 15, cy + 12, white);
                    g.fill(cx - 5, cy - 3, cx + 8, cy + 9, white);
                }
                case 5 -> {
                    g.fill(cx - 13, cy - 13, cx + 13, cy + 13, white);
                    g.fill(cx - 6, cy - 6, cx + 6, cy + 6, 0xFF66758C);
                    g.fill(cx - 2, cy - 16, cx + 2, cy + 16, white);
                    g.fill(cx - 16, cy - 2, cx + 16, cy + 2, white);
                }
                case 6 -> {
                    g.fill(cx - 14, cy - 10, cx + 14, cy + 14, white);
                    g.fill(cx - 7, cy - 16, cx + 7, cy - 8, white);
                    g.fill(cx - 5, cy - 5, cx + 5, cy + 5, 0xFF18A7A2);
                }
                case 7 -> {
                    drawCenteredScaled(g, "楚河", cx, cy - 5, 0.92F, white);
                    drawCenteredScaled(g, "汉界", cx, cy + 7, 0.92F, 0xFFFFD166);
                }
                case 8 -> {
                    g.fill(cx - 14, cy - 14, cx + 14, cy + 14, 0xFFD9A35F);
                    for (int i = -8; i <= 8; i += 8) {
                        g.fill(cx + i, cy - 12, cx + i + 1, cy + 13, dark);
                        g.fill(cx - 12, cy + i, cx + 13, cy + i + 1, dark);
                    }
                    g.fill(cx - 3, cy - 3, cx + 3, cy + 3, 0xFF191B22);
                }
                case 9 -> {
                    roundedRect(g, cx - 16, cy - 12, cx + 7, cy + 7, 9, white);
                    roundedRect(g, cx - 4, cy - 3, cx + 16, cy + 13, 8, white);
                    g.fill(cx - 12, cy + 5, cx - 7, cy + 12, white);
                    g.fill(cx + 9, cy + 9, cx + 13, cy + 15, white);
                    g.fill(cx - 10, cy - 4, cx - 7, cy - 1, dark);
                    g.fill(cx - 2, cy - 4, cx + 1, cy - 1, dark);
                    g.fill(cx + 2, cy + 2, cx + 5, cy + 5, dark);
                    g.fill(cx + 9, cy + 2, cx + 12, cy + 5, dark);
                }
                case 10 -> {
                    g.fill(cx - 15, cy - 2, cx + 16, cy + 3, white);
                    g.fill(cx - 2, cy - 15, cx + 3, cy + 16, white);
                    g.fill(cx - 13, cy - 13, cx - 4, cy - 4, 0xFFFF6767);
                    g.fill(cx + 5, cy - 13, cx + 14, cy - 4, 0xFFFFD45E);
                    g.fill(cx - 13, cy + 5, cx - 4, cy + 14, 0xFF5DDC84);
                    g.fill(cx + 5, cy + 5, cx + 14, cy + 14, 0xFF75A8FF);
                }
                case 11 -> {
                    roundedRect(g, cx - 16, cy - 16, cx + 16, cy + 16, 16, 0xFFF4FAFF);
                    roundedRect(g, cx - 13, cy - 10, cx + 13, cy + 15, 12, 0xFF1BA4B8);
                    roundedRect(g, cx - 9, cy - 7, cx + 13, cy + 9, 9, 0xFF1A73D6);
                    roundedRect(g, cx - 5, cy - 4, cx + 9, cy + 5, 5, 0xFFF4FAFF);
                    g.fill(cx - 12, cy + 5, cx + 6, cy + 11, 0xFF1BA4B8);
                }
                case 12 -> {
                    roundedRect(g, cx - 16, cy - 16, cx + 16, cy + 16, 10, 0xFFE83E65);
                    roundedRect(g, cx - 11, cy - 11, cx + 11, cy + 11, 11, 0xFFFFD44A);
                    g.fill(cx - 3, cy - 13, cx + 3, cy + 13, 0xFFE83E65);
                    g.fill(cx - 13, cy - 3, cx + 13, cy + 3, 0xFFE83E65);
                    drawCenteredScaled(g, "Q", cx, cy - 7, 0.78F, white);
                }
            }
            g.pose().popPose();
        }

        /**
         * Store list in a clipped band from y 82 to 404. Rows are 54 apart and shifted up by
         * storeScroll, and rows wholly outside the band are skipped.
         */
        private void renderStore(GuiGraphics g, int x, int y) {
            renderHeader(g, x, y, "应用商店");
            drawScaled(g, "精选应用 · 下载后加入主屏幕", x + 18, y + 70, 0.90F, 0xFFD4E5FF);
            int viewportTop = y + 82; int viewportBottom = y + 404;
            int[] apps = { 7, 8, 9, 10, 11, 12, 13 };
            String[] details = {
                    "中国象棋 · 本地 / 联机", "五子棋 · 本地 / 联机", "腾讯官网 · 游戏内扫码登录",
                    "飞行棋 · 本地 / 联机", "Edge 风格网页、脚本与视频", "QQ 音乐官方网页 · 登录与播放",
                    "最多三位好友 · 16:9 牌桌"
            };
            for (int index = 0; index < apps.length; index++) {
                int rowY = y + 87 + index * 54 - storeScroll;
                if (rowY + 51 < viewportTop || rowY > viewportBottom) continue;
                int app = apps[index];
                storeRow(g, x, rowY, app, isAppInstalled(app), details[index]);
            }
            roundedRect(g, x + 270 - 14, viewportTop, x + 270 - 10, viewportBottom, 2, 0x553A4A62);
            int thumbHeight = 92; int thumbTravel = viewportBottom - viewportTop - thumbHeight;
            // Scroll thumb position: storeScroll/72 of the 230-unit travel (322 band minus 92
            // thumb), so scroll 61 puts it about 195 down.
            int thumbTop = viewportTop + Math.round(storeScroll / 72.0F * thumbTravel);
            roundedRect(g, x + 270 - 14, thumbTop, x + 270 - 10, thumbTop + thumbHeight, 2, 0xCCB7CBE5);
            drawCenteredScaled(g, "上下滑动浏览", x + 135, y + 420, 0.70F, 0xFFBED0E8);
        }

        /**
         * Maps store app ids to their install flags; ids that are not store apps report false.
         */
        private boolean isAppInstalled(int app) {
            return switch (app) {
                case 7 -> chessInstalled; case 8 -> gomokuInstalled; case 9 -> wechatInstalled; case 10 -> ludoInstalled; case 11 -> edgeInstalled; case 12 -> qqMusicInstalled; case 13 -> douDizhuInstalled; default -> false;
            };
        }

        /**
         * Store row with icon, name, detail and an open or download pill on the right.
         */
        private void storeRow(GuiGraphics g, int x, int y, int app, boolean installed, String detail) {
            softPanel(g, x + 16, y, x + 270 - 16, y + 51, 0xE12A374C);
            roundedRect(g, x + 23, y + 8, x + 58, y + 43, 9, appColor(app));
            drawAppIcon(g, app, x + 40, y + 25, 0.56F);
            drawScaled(g, APPS[app], x + 65, y + 7, 0.98F, 0xFFFFFFFF);
            drawScaled(g, detail, x + 65, y + 27, 0.67F, 0xFFC4D4E9);
            roundedRect(g, x + 270 - 70, y + 13, x + 270 - 23, y + 38, 11, installed ? 0xFF3B5B63 : 0xFF356EA8);
            drawCenteredScaled(g, installed ? "打开" : "下载", x + 270 - 47, y + 20, 0.82F, installed ? 0xFFA7F1CE : 0xFFFFFFFF);
        }

        /**
         * Shows the selected online player to invite, or the connected opponent during a remote
         * game. gameClick hit-tests the two buttons at y 78 to 110.
         */
        private void renderOpponentBar(GuiGraphics g, int x, int y, String game) {
            boolean remote = isRemoteGame(game); List<String> players = onlineOpponents();
            // The index is wrapped at draw time, because the player list can shrink between
            // clicks.
            String selected = players.isEmpty() ? "无其他在线玩家" : players.get(Math.floorMod(opponentIndex < 0 ? 0 : opponentIndex, players.size()));
            String mode = remote ? "联机对手：" + gameOpponent : "待邀请：" + selected;
            drawScaled(g, trim(mode, 20), x + 18, y + 67, 0.84F, players.isEmpty() && !remote ? 0xFFFFC7CB : 0xFFE5F0FF);
            softPanel(g, x + 18, y + 82, x + 112, y + 106, 0xC044536B);
            drawCenteredScaled(g, remote ? "对局中" : "换玩家", x + 65, y + 89, 0.82F, 0xFFF5F8FF);
            softPanel(g, x + 120, y + 82, x + 270 - 18, y + 106, remote ? 0xC13B6958 : 0xD03B6898);
            drawCenteredScaled(g, remote ? "已连接 ✓" : "发送邀请", x + 186, y + 89, 0.82F, remote ? 0xFFA6F0CC : 0xFFFFFFFF);
        }

        private void renderChess(GuiGraphics g, int x, int y) {
            renderHeader(g, x, y, "象棋");
            renderOpponentBar(g, x, y, "chess");
            // Portrait chess geometry (origin 43, 124 and 23-unit spacing) must match
            // chessBoardClick.
            int left = x + 43; int top = y + 124; int cell = 23;
            roundedRect(g, left - 10, top - 9, left + cell * 8 + 10, top + cell * 9 + 9, 6, 0xFFD89B55);
            g.fill(left - 5, top + cell * 4 + 3, left + cell * 8 + 5, top + cell * 5 - 2, 0xFFE6B46C);
            for (int col = 0; col < 9; col++) g.fill(left + col * cell, top, left + col * cell + 1, top + cell * 9 + 1, 0xFF6A3D24);
            for (int row = 0; row < 10; row++) g.fill(left, top + row * cell, left + cell * 8 + 1, top + row * cell + 1, 0xFF6A3D24);
            drawCenteredScaled(g, "楚河        汉界", left + cell * 4, top + cell * 4 + 7, 0.72F, 0xFF704127);
            for (int row = 0; row < 10; row++) for (int col = 0; col < 9; col++) {
                int piece = PhoneGameRules.get(chessBoard, col, row);
                // the moving piece is drawn separately below while its animation runs
                boolean animatingDestination = chessMoveAnimationStartedAt > 0L && chessAnimationToX == col && chessAnimationToY == row && Util.getMillis() - chessMoveAnimationStartedAt < 420L;
                if (piece != 0 && !animatingDestination) drawChessPiece(g, left + col * cell, top + row * cell, piece, col == selectedChessX && row == selectedChessY);
            }
            if (chessLastMoveX >= 0 && chessLastMoveY >= 0) {
                int pulse = (int) (Util.getMillis() / 180L) % 2;
                roundedOutline(g, left + chessLastMoveX * cell - 10 - pulse, top + chessLastMoveY * cell - 10 - pulse, left + chessLastMoveX * cell + 11 + pulse, top + chessLastMoveY * cell + 11 + pulse, 10, 0xF0E32E3E);
            }
            if (chessMoveAnimationStartedAt > 0L && chessAnimationToX >= 0 && Util.getMillis() - chessMoveAnimationStartedAt < 420L) {
                float progress = Math.min(1.0F, (Util.getMillis() - chessMoveAnimationStartedAt) / 420.0F); progress = progress * progress * (3.0F - 2.0F * progress);
                int animatedX = Math.round(lerp(left + chessAnimationFromX * cell, left + chessAnimationToX * cell, progress)); int animatedY = Math.round(lerp(top + chessAnimationFromY * cell, top + chessAnimationToY * cell, progress));
                drawChessPiece(g, animatedX, animatedY, chessAnimationPiece, false);
            }
            // currentTurn picks the remote or local turn; 0 shows the game-over label.
            int turn = currentTurn("chess"); drawScaled(g, turn == 0 ? "本局已结束" : "轮到" + chessSideName(turn), x + 18, y + 344, 0.95F, 0xFFFFFFFF);
            drawScaled(g, trim(gameNotice, 31), x + 18, y + 364, 0.72F, 0xFFC4D6EB); renderGameControls(g, x, y, "chess");
        }

        /**
         * Small portrait piece; a selected piece gets a pale ring instead of the dark one.
         */
        private void drawChessPiece(GuiGraphics g, int cx, int cy, int piece, boolean selected) {
            int side = Integer.signum(piece); int base = side > 0 ? 0xFFF5D7A1 : 0xFFE8C68C;
            roundedRect(g, cx - 9, cy - 9, cx + 10, cy + 10, 8, selected ? 0xFFFFF0A6 : 0xFF6B4027);
            roundedRect(g, cx - 7, cy - 7, cx + 8, cy + 8, 7, base); drawCenteredScaled(g, chessPieceName(piece), cx, cy - 4, 0.88F, side > 0 ? 0xFFB51F36 : 0xFF222B34);
        }

        /**
         * abs(piece) from 1 to 7 picks a character from the red or black string, chosen by sign,
         * so piece -5 takes index 4 of the black string. A 0 is never passed here.
         */
        private String chessPieceName(int piece) {
            String red = "車馬相仕帅炮兵"; String black = "車馬象士将砲卒"; int index = Math.abs(piece) - 1;
            return String.valueOf((piece > 0 ? red : black).charAt(index));
        }

        private void renderGomoku(GuiGraphics g, int x, int y) {
            renderHeader(g, x, y, "五子棋");
            renderOpponentBar(g, x, y, "gomoku");
            // Gomoku grid origin (37, 124) with 14-unit spacing, 15 lines each way;
            // gomokuBoardClick snaps to the same grid.
            int left = x + 37; int top = y + 124; int cell = 14;
            roundedRect(g, left - 9, top - 9, left + cell * 14 + 9, top + cell * 14 + 9, 6, 0xFFD9A15D);
            for (int i = 0; i < 15; i++) {
                g.fill(left + i * cell, top, left + i * cell + 1, top + cell * 14 + 1, 0xFF583C27);
                g.fill(left, top + i * cell, left + cell * 14 + 1, top + i * cell + 1, 0xFF583C27);
            }
            int[] stars = {3, 7, 11};
            for (int sx : stars) for (int sy : stars) roundedRect(g, left + sx * cell - 2, top + sy * cell - 2, left + sx * cell + 3, top + sy * cell + 3, 2, 0xFF50331F);
            for (int row = 0; row < 15; row++) for (int col = 0; col < 15; col++) {
                int stone = gomokuBoard[row * 15 + col]; if (stone != 0) drawStone(g, left + col * cell, top + row * cell, stone);
            }
            int turn = currentTurn("gomoku"); drawScaled(g, turn == 0 ? "本局已结束" : "轮到" + gomokuSideName(turn), x + 18, y + 340, 0.95F, 0xFFFFFFFF);
            drawScaled(g, trim(gameNotice, 31), x + 18, y + 360, 0.72F, 0xFFC4D6EB); renderGameControls(g, x, y, "gomoku");
        }

        /**
         * Value 1 draws a black stone and any other non-zero value a white one.
         */
        private void drawStone(GuiGraphics g, int cx, int cy, int stone) {
            int shadow = 0x44000000; roundedRect(g, cx - 6, cy - 5, cx + 7, cy + 8, 6, shadow);
            roundedRect(g, cx - 6, cy - 7, cx + 7, cy + 6, 6, stone == 1 ? 0xFF171A21 : 0xFFF4F1E8);
            g.fill(cx - 3, cy - 5, cx + 2, cy - 4, stone == 1 ? 0xFF59606C : 0xFFFFFFFF);
        }

        /**
         * Shared bottom buttons. The left one resets; the right one leaves a remote game or
         * returns home. gameClick hit-tests y 389 to 425, split at x 122.
         */
        private void renderGameControls(GuiGraphics g, int x, int y, String game) {
            softPanel(g, x + 18, y + 393, x + 118, y + 419, 0xC23B5A79); drawCenteredScaled(g, "重新开局", x + 68, y + 401, 0.82F, 0xFFFFFFFF);
            softPanel(g, x + 126, y + 393, x + 270 - 18, y + 419, 0xB445645C); drawCenteredScaled(g, isRemoteGame(game) ? "退出联机" : "返回主屏", x + 189, y + 401, 0.82F, 0xFFFFD8DE);
        }

        /**
         * Dims the whole display and shows accept and decline buttons. mouseClicked tests a
         * slightly larger band (y 235 to 274) and blocks every other click.
         */
        private void renderInviteModal(GuiGraphics g, int x, int y) {
            g.fill(x + 7, y + 7, x + 263, y + 433, 0x9A060A10);
            softPanel(g, x + 28, y + 139, x + 270 - 28, y + 292, 0xFA273449);
            drawCenteredScaled(g, "联机邀请", x + 135, y + 159, 1.22F, 0xFFFFFFFF);
            drawCenteredScaled(g, trim(incomingInvitePlayer, 18), x + 135, y + 190, 1.0F, 0xFFFFE0A8);
            drawCenteredScaled(g, "邀请你游玩" + gameDisplayName(incomingInviteGame), x + 135, y + 213, 0.84F, 0xFFC9DAF0);
            softPanel(g, x + 42, y + 239, x + 126, y + 269, 0xE13C7A67); drawCenteredScaled(g, "接受", x + 84, y + 249, 0.92F, 0xFFFFFFFF);
            softPanel(g, x + 144, y + 239, x + 228, y + 269, 0xD06A4450); drawCenteredScaled(g, "拒绝", x + 186, y + 249, 0.92F, 0xFFFFFFFF);
        }

        private void renderCamera(GuiGraphics g, int x, int y) {
            renderHeader(g, x, y, "相机");
            softPanel(g, x + 17, y + 78, x + 270 - 17, y + 316, 0xFF071018);
            // The horizon moves by half the player's pitch, so looking down raises the ground
            // line.
            int horizon = y + 197 + (this.minecraft.player == null ? 0 : Math.round(this.minecraft.player.getXRot() * 0.5F));
            g.fillGradient(x + 21, y + 82, x + 270 - 21, horizon, 0xFF315676, 0xFF8CB9D2);
            g.fillGradient(x + 21, horizon, x + 270 - 21, y + 312, 0xFF375B45, 0xFF15291F);
            g.fill(x + 135, y + 105, x + 136, y + 288, 0x46FFFFFF);
            g.fill(x + 43, y + 197, x + 270 - 43, y + 198, 0x46FFFFFF);
            if (this.minecraft.player != null) {
                drawCenteredScaled(g, this.minecraft.player.blockPosition().toShortString(), x + 135, y + 287, 0.82F, 0xFFFFFFFF);
            }
            drawCenteredScaled(g, cameraNotice, x + 135, y + 321, 0.86F, 0xFFD7E7FA);
            roundedRect(g, x + 108, y + 344, x + 162, y + 398, 27, 0xFFE8EEF7);
            roundedOutline(g, x + 113, y + 349, x + 157, y + 393, 21, 0xFF46566D);
            drawCenteredScaled(g, "快门", x + 135, y + 365, 0.9F, 0xFF182337);
            // The forward button appears only after a capture; its click band is y 404 to 431.
            if (!lastScreenshot.isBlank()) {
                roundedRect(g, x + 54, y + 404, x + 270 - 54, y + 429, 8, 0xFF22B983);
                drawCenteredScaled(g, "转发最新截图到微信", x + 135, y + 411, 0.72F, 0xFFFFFFFF);
            }
        }

        /**
         * Shown only during the app zoom. When the zoom ends, tick replaces the phone with the
         * browser screen.
         */
        private void renderEdgeSplash(GuiGraphics g, int x, int y) {
            g.fillGradient(x + 7, y + 7, x + 263, y + 433, 0xFF071B38, 0xFF0E6E91);
            roundedRect(g, x + 91, y + 128, x + 179, y + 216, 28, 0xFFF4FAFF);
            drawAppIcon(g, 11, x + 135, y + 172, 1.45F);
            drawCenteredScaled(g, "Edge", x + 135, y + 241, 1.28F, 0xFFFFFFFF);
            drawCenteredScaled(g, "正在切换到 16:9 全屏浏览器", x + 135, y + 269, 0.84F, 0xFFD9F3FF);
            drawCenteredScaled(g, "连续按两次 Esc 返回手机", x + 135, y + 291, 0.8F, 0xFFBCE7F4);
        }

        /**
         * Portrait card-table view. openApp switches straight to landscape for this app, so this
         * view shows only when the page is DOU_DIZHU without the landscape flag.
         */
        private void renderDouDizhu(GuiGraphics g, int x, int y) {
            renderHeader(g, x, y, "斗地主 · 16:9");
            roundedRect(g, x + 12, y + 76, x + 270 - 12, y + 352, 8, 0xFF176B4A);
            drawCenteredScaled(g, "房间 " + dizhuRoomSize + "/4" + (dizhuStarted ? " · 牌局进行中" : " · 等待开始"), x + 135, y + 91, 0.88F, 0xFFE7F6D5);
            for (int seat = 0; seat < 4; seat++) {
                int count = dizhuPlayerCounts[seat];
                // Four seat boxes in a 2x2 grid; the seat whose turn it is gets a gold tint once
                // the game has started.
                int px = x + 25 + (seat % 2) * 116;
                int py = y + 108 + (seat / 2) * 42;
                roundedRect(g, px, py, px + 101, py + 30, 5, seat == dizhuTurn && dizhuStarted ? 0xD5D79D32 : 0x9A0D4B37);
                drawScaled(g, (seat == dizhuMySeat ? "你" : "玩家" + (seat + 1)) + (seat == dizhuLandlord ? " · 地主" : ""), px + 8, py + 5, 0.72F, 0xFFFFFFFF);
                drawScaled(g, dizhuStarted ? count + " 张" : (seat < dizhuRoomSize ? "已加入" : "空位"), px + 66, py + 5, 0.64F, 0xFFD9EFD8);
            }
            if (!dizhuLastCards.isEmpty()) {
                drawCenteredScaled(g, "上家出牌", x + 135, y + 192, 0.7F, 0xFFBDE6C8);
                drawDizhuCards(g, x + 25, y + 200, dizhuLastCards, List.of(), 26, 32);
            } else {
                drawCenteredScaled(g, dizhuStarted ? "轮到谁，谁先出牌" : "房主可邀请最多三位好友", x + 135, y + 210, 0.84F, 0xFFBDE6C8);
            }
            drawDizhuCards(g, x + 18, y + 244, dizhuHand, dizhuSelected, 24, 31);
            drawScaled(g, trim(dizhuNotice, 31), x + 18, y + 347, 0.78F, 0xFFFFFFFF);
            if (!dizhuStarted) {
                roundedRect(g, x + 18, y + 365, x + 118, y + 402, 7, 0xFF356EA8);
                drawCenteredScaled(g, "邀请好友", x + 68, y + 377, 0.82F, 0xFFFFFFFF);
                roundedRect(g, x + 126, y + 365, x + 252, y + 402, 7, 0xFFD8A63A);
                drawCenteredScaled(g, "开始游戏", x + 189, y + 377, 0.88F, 0xFF241A0B);
            } else {
                roundedRect(g, x + 18, y + 365, x + 118, y + 402, 7, 0xFFD8A63A);
                drawCenteredScaled(g, "出牌", x + 68, y + 377, 0.95F, 0xFF241A0B);
                roundedRect(g, x + 126, y + 365, x + 252, y + 402, 7, 0xFF315D78);
                drawCenteredScaled(g, "不要", x + 189, y + 377, 0.95F, 0xFFFFFFFF);
            }
        }

        /**
         * Portrait wraps hands into rows of 9 with a 22 or 25 step. Landscape keeps one row,
         * spacing cards min(width+1, available/(n-1)) so any hand fits the 960 table.
         */
        private void drawDizhuCards(GuiGraphics g, int left, int top, List<Integer> cards, List<Integer> selected, int cardWidth, int cardHeight) {
            if (cards.isEmpty()) return;
            int columns = this.dizhuLandscape ? cards.size() : Math.min(9, cards.size());
            int gap = this.dizhuLandscape ? (cards.size() <= 1 ? cardWidth : Math.max(1, Math.min(cardWidth + 1, (960 - left - 66) / (cards.size() - 1))))
                    : (cards.size() > 9 ? 22 : 25);
            for (int i = 0; i < cards.size(); i++) {
                int row = i / columns;
                int col = i % columns;
                int card = cards.get(i);
                boolean raised = selected.contains(card);
                int cx = left + col * gap;
                // Selected cards draw 8 units higher; rows sit cardHeight + 3 apart.
                int cy = top + row * (cardHeight + 3) - (raised ? 8 : 0);
                roundedRect(g, cx, cy, cx + cardWidth, cy + cardHeight, 3, 0xFFF8F4E9);
                roundedOutline(g, cx, cy, cx + cardWidth, cy + cardHeight, 3, 0xFFB9A98D);
                drawScaled(g, dizhuCardRank(card), cx + 4, cy + 4, 0.72F, dizhuCardSuit(card) == 0 || dizhuCardSuit(card) == 2 ? 0xFFE03333 : 0xFF252B35);
                drawCenteredScaled(g, dizhuCardSuit(card) == 4 ? "王" : dizhuCardSuit(card) == 0 ? "♥" : dizhuCardSuit(card) == 1 ? "♠" : dizhuCardSuit(card) == 2 ? "♦" : "♣", cx + cardWidth / 2, cy + cardHeight - 13, 0.72F, dizhuCardSuit(card) == 0 || dizhuCardSuit(card) == 2 ? 0xFFE03333 : 0xFF252B35);
            }
        }

        /**
         * Ids 52 and 53 are the two jokers. Otherwise id/4 picks the rank from 3 up to 2, so id 29
         * gives index 7, which is "10".
         */
        private String dizhuCardRank(int card) {
            if (card == 52) return "小";
            if (card == 53) return "大";
            return new String[]{"3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A", "2"}[card / 4];
        }

        /**
         * id % 4 is the suit (0 and 2 draw red); jokers report 4. Id 29 gives suit 1.
         */
        private int dizhuCardSuit(int card) {
            return card >= 52 ? 4 : card % 4;
        }

        /**
         * Portrait table clicks, with the action buttons in y 360 to 410 split at x 122.
         */
        private void dizhuClick(double mx, double my) {
            if (!this.dizhuStarted && my >= 360.0 && my <= 410.0) {
                if (mx < 122.0) inviteSelected("dou_dizhu");
                else sendAction("start", "dou_dizhu", "", 0, 0, 0, 0);
                return;
            }
            if (this.dizhuStarted && my >= 238.0 && my <= 350.0 && !this.dizhuHand.isEmpty()) {
                int columns = Math.min(9, this.dizhuHand.size());
                int gap = this.dizhuHand.size() > 9 ? 22 : 25;
                // Half a step is added before dividing, to centre the hit area on each card's left
                // edge. With 17 cards (step 22), a click at (70, 290) gives col floorDiv(63, 22) =
                // 2 and row floorDiv(54, 34) = 1, so index 9 + 2 = 11.
                int col = Math.floorDiv((int) (mx - 18.0 + gap / 2), gap);
                int row = Math.floorDiv((int) (my - 244.0 + 8.0), 34);
                int index = row * columns + col;
                if (index >= 0 && index < this.dizhuHand.size()) {
                    int card = this.dizhuHand.get(index);
                    if (!this.dizhuSelected.remove(Integer.valueOf(card))) this.dizhuSelected.add(card);
                    this.dizhuNotice = "已选 " + this.dizhuSelected.size() + " 张牌";
                }
            } else if (this.dizhuStarted && my >= 360.0 && my <= 410.0 && mx < 122.0) {
                if (this.dizhuTurn != this.dizhuMySeat) {
                    this.dizhuNotice = "请等待轮到你";
                    return;
                }
                if (this.dizhuSelected.isEmpty()) {
                    this.dizhuNotice = "请先选择要出的牌";
                } else {
                    String cards = this.dizhuSelected.stream().map(String::valueOf).collect(Collectors.joining(","));
                    sendAction("play", "dou_dizhu", "cards:" + cards, 0, 0, 0, 0);
                    this.dizhuSelected.clear();
                    this.dizhuNotice = "已出牌，等待其他玩家";
                }
            } else if (this.dizhuStarted && my >= 360.0 && my <= 410.0) {
                if (this.dizhuTurn != this.dizhuMySeat) {
                    this.dizhuNotice = "请等待轮到你";
                    return;
                }
                this.dizhuSelected.clear();
                sendAction("pass", "dou_dizhu", "", 0, 0, 0, 0);
                this.dizhuNotice = "你选择不要，等待其他玩家";
            }
        }

        /**
         * Like the Edge splash, shown only during the zoom before tick opens the browser screen.
         */
        private void renderQqMusicSplash(GuiGraphics g, int x, int y) {
            g.fillGradient(x + 7, y + 7, x + 263, y + 433, 0xFF5E132C, 0xFFE83E65);
            roundedRect(g, x + 91, y + 128, x + 179, y + 216, 24, 0xFFFFD44A);
            drawAppIcon(g, 12, x + 135, y + 172, 1.45F);
            drawCenteredScaled(g, "QQ音乐", x + 135, y + 241, 1.28F, 0xFFFFFFFF);
            drawCenteredScaled(g, "正在打开 QQ 音乐官方网页", x + 135, y + 269, 0.84F, 0xFFFFE6D8);
            drawCenteredScaled(g, "登录与播放由腾讯网页服务处理", x + 135, y + 291, 0.76F, 0xFFFFD0C0);
        }

        /**
         * Light chat app. A valid wechatConversation shows that thread; otherwise the tab page
         * shows. The tab bar is always drawn.
         */
        private void renderWechatLogin(GuiGraphics g, int x, int y) {
            ensureWechatData();
            g.fillGradient(x + 7, y + 7, x + 263, y + 433, 0xFFF4FAF7, 0xFFE4F1EB);
            if (this.wechatConversation >= 0 && this.wechatConversation < WECHAT_CONVERSATIONS.size()) {
                renderWechatConversation(g, x, y, WECHAT_CONVERSATIONS.get(this.wechatConversation));
            } else {
                renderWechatHome(g, x, y);
            }
            renderWechatTabs(g, x, y);
        }

        /**
         * Seeds four threads only when the list is empty, so index 0 is always the first seeded
         * thread, which forwardScreenshotToWechat relies on.
         */
        private void ensureWechatData() {
            if (!WECHAT_CONVERSATIONS.isEmpty()) return;
            WECHAT_CONVERSATIONS.add(new WechatConversation("文件传输助手", "传", 0xFF5B8DEF, "欢迎使用本地模拟微信", "刚刚"));
            WECHAT_CONVERSATIONS.add(new WechatConversation("服务器通知", "服", 0xFF7C6CE0, "手机截图可以直接转发", "昨天"));
            WECHAT_CONVERSATIONS.add(new WechatConversation("Alex", "A", 0xFF22B983, "晚上一起玩斗地主？", "周二"));
            WECHAT_CONVERSATIONS.add(new WechatConversation("电子产品群", "群", 0xFFFF9F43, "已同步新的应用", "周一"));
        }

        /**
         * Sorts a copy, newest first by updatedAt, so indices in WECHAT_CONVERSATIONS stay stable;
         * wechatClick maps a clicked row back with indexOf.
         */
        private List<WechatConversation> sortedWechatConversations() {
            List<WechatConversation> conversations = new ArrayList<>(WECHAT_CONVERSATIONS);
            conversations.sort(Comparator.comparingLong(value -> -value.updatedAt));
            return conversations;
        }

        private void renderWechatHome(GuiGraphics g, int x, int y) {
            drawScaled(g, "微信", x + 18, y + 44, 1.35F, 0xFF142019);
            roundedRect(g, x + 18, y + 73, x + 270 - 18, y + 101, 9, 0xCFFFFFFF);
            drawScaled(g, "⌕  搜索", x + 28, y + 81, 0.78F, 0xFF82928A);
            if (this.wechatTab == 0) {
                int row = 0;
                for (WechatConversation conversation : sortedWechatConversations()) {
                    int by = y + 111 + row++ * 48;
                    // Rows 48 apart from y 111; a row starting below y 337 stops the loop, so at
                    // most five threads show (111, 159, 207, 255, 303).
                    if (by > y + 337) break;
                    roundedRect(g, x + 18, by, x + 57, by + 39, 12, conversation.color);
                    drawCenteredScaled(g, conversation.avatar, x + 37, by + 10, 0.92F, 0xFFFFFFFF);
                    drawScaled(g, trim(conversation.name, 13), x + 68, by + 4, 0.88F, 0xFF142019);
                    drawScaled(g, trim(conversation.lastMessage, 19), x + 68, by + 23, 0.68F, 0xFF68776F);
                    drawScaled(g, conversation.time, x + 270 - 51, by + 6, 0.62F, 0xFF8A9790);
                    g.fill(x + 68, by + 45, x + 270 - 18, by + 46, 0x227B8C83);
                }
            } else if (this.wechatTab == 1) {
                renderWechatContacts(g, x, y);
            } else if (this.wechatTab == 2) {
                drawScaled(g, "朋友圈", x + 22, y + 127, 0.96F, 0xFF142019);
                softPanel(g, x + 18, y + 151, x + 270 - 18, y + 222, 0xAFFFFFFF);
                drawScaled(g, "系统助手", x + 31, y + 165, 0.82F, 0xFF142019);
                drawScaled(g, "手机相机、游戏和应用动态会显示在这里", x + 31, y + 188, 0.68F, 0xFF68776F);
                drawScaled(g, "今天  12:30", x + 31, y + 207, 0.62F, 0xFF8A9790);
            } else {
                drawScaled(g, "我", x + 22, y + 126, 1.02F, 0xFF142019);
                softPanel(g, x + 18, y + 151, x + 270 - 18, y + 207, 0xAFFFFFFF);
                roundedRect(g, x + 30, y + 161, x + 66, y + 197, 12, 0xFF22B983);
                drawCenteredScaled(g, "你", x + 48, y + 171, 0.94F, 0xFFFFFFFF);
                drawScaled(g, hasVirtualAccount() ? virtualAccountName : "我的微信", x + 79, y + 166, 0.88F, 0xFF142019);
                drawScaled(g, "本地模拟账号", x + 79, y + 186, 0.65F, 0xFF68776F);
            }
            drawCenteredScaled(g, trim(wechatNotice, 34), x + 135, y + 330, 0.64F, 0xFF68776F);
        }

        /**
         * Lists up to four online players other than you, and whether each is already a friend;
         * wechatClick maps rows 43 apart from y 148.
         */
        private void renderWechatContacts(GuiGraphics g, int x, int y) {
            drawScaled(g, "新的朋友", x + 22, y + 113, 0.94F, 0xFF142019);
            drawScaled(g, "在线玩家 · 点击添加并开始聊天", x + 22, y + 132, 0.68F, 0xFF68776F);
            List<String> online = onlineWechatPlayers();
            if (online.isEmpty()) {
                softPanel(g, x + 18, y + 151, x + 270 - 18, y + 191, 0xAFFFFFFF);
                drawScaled(g, "当前没有其他在线玩家", x + 31, y + 164, 0.76F, 0xFF68776F);
            } else {
                for (int i = 0; i < Math.min(4, online.size()); i++) {
                    String name = online.get(i);
                    int by = y + 148 + i * 43;
                    boolean friend = WECHAT_FRIENDS.contains(name);
                    roundedRect(g, x + 20, by, x + 51, by + 31, 10, 0xFF22B983);
                    drawCenteredScaled(g, name.substring(0, 1).toUpperCase(Locale.ROOT), x + 35, by + 8, 0.78F, 0xFFFFFFFF);
                    drawScaled(g, trim(name, 12), x + 61, by + 7, 0.84F, 0xFF142019);
                    drawScaled(g, friend ? "已添加 · 点按聊天" : "在线 · 添加好友", x + 61, by + 24, 0.64F, friend ? 0xFF168B58 : 0xFF68776F);
                    g.fill(x + 61, by + 36, x + 270 - 18, by + 37, 0x227B8C83);
                }
            }
            int friendTop = y + 326;
            drawScaled(g, "我的好友  " + WECHAT_FRIENDS.size(), x + 22, friendTop, 0.7F, 0xFF7B8A82);
        }

        /**
         * Draws every message 42 units apart from y 94. Messages starting with the own-message
         * prefix go on the right in green, with the prefix stripped for display.
         */
        private void renderWechatConversation(GuiGraphics g, int x, int y, WechatConversation conversation) {
            roundedRect(g, x + 12, y + 37, x + 270 - 12, y + 68, 11, 0xDFFFFFFF);
            drawScaled(g, "‹", x + 21, y + 42, 1.38F, 0xFF168B58);
            drawScaled(g, trim(conversation.name, 14), x + 48, y + 47, 1.0F, 0xFF142019);
            drawScaled(g, "···", x + 270 - 39, y + 47, 0.92F, 0xFF65766D);
            int row = 0;
            for (String message : conversation.messages) {
                int by = y + 94 + row++ * 42;
                boolean mine = message.startsWith("我：");
                int left = mine ? x + 76 : x + 18;
                int right = mine ? x + 270 - 18 : x + 194;
                softPanel(g, left, by, right, by + 31, mine ? 0xFF9DE8BE : 0xDFFFFFFF);
                drawScaled(g, trim(message.replaceFirst("^我：", ""), 19), left + 10, by + 9, 0.76F, 0xFF142019);
            }
            if (!lastScreenshot.isBlank()) {
                drawScaled(g, "相机：" + trim(lastScreenshot, 19), x + 18, y + 300, 0.64F, 0xFF6B7B72);
            }
            roundedRect(g, x + 18, y + 338, x + 201, y + 371, 8, 0xDFFFFFFF);
            roundedRect(g, x + 205, y + 338, x + 252, y + 371, 8, 0xFF22B983);
            drawCenteredScaled(g, "发", x + 228, y + 347, 0.82F, 0xFFFFFFFF);
            drawScaled(g, "语音", x + 27, y + 347, 0.72F, 0xFF68776F);
            drawScaled(g, "☺", x + 177, y + 346, 0.82F, 0xFF68776F);
            drawScaled(g, trim(wechatNotice, 34), x + 18, y + 326, 0.64F, 0xFF68776F);
        }

        /**
         * Four tabs 63 units apart from x 41; wechatClick picks a tab with (mx - 10) / 63.
         */
        private void renderWechatTabs(GuiGraphics g, int x, int y) {
            roundedRect(g, x + 8, y + 376, x + 270 - 8, y + 426, 8, 0xE8FFFFFF);
            String[] labels = {"微信", "通讯录", "发现", "我"};
            for (int i = 0; i < labels.length; i++) {
                int tabX = x + 41 + i * 63;
                int color = wechatTab == i ? 0xFF168B58 : 0xFF7B8A82;
                drawCenteredScaled(g, i == 0 ? "●" : i == 1 ? "人" : i == 2 ? "◎" : "我", tabX, y + 385, 0.82F, color);
                drawCenteredScaled(g, labels[i], tabX, y + 404, 0.66F, color);
            }
        }

        /**
         * Ludo board on a 14x14 grid of 14-unit cells. Side 1's base is the top-left area and side
         * 2's the bottom-right, and home lanes run down column 6 and up column 7.
         */
        private void renderLudo(GuiGraphics g, int x, int y) {
            renderHeader(g, x, y, "飞行棋");
            renderOpponentBar(g, x, y, "ludo");
            int left = x + 37;
            int top = y + 116;
            int cell = 14;
            roundedRect(g, left - 7, top - 7, left + cell * 13 + 8, top + cell * 13 + 8, 8, 0xFFF0E6D1);
            roundedRect(g, left + cell * 2, top + cell * 2, left + cell * 6, top + cell * 6, 12, 0x55EF545E);
            roundedRect(g, left + cell * 8, top + cell * 8, left + cell * 12, top + cell * 12, 12, 0x555C91E5);
            for (int i = 0; i < LUDO_TRACK.length; i++) {
                int[] point = LUDO_TRACK[i];
                // Track colours: index 0 red, index 26 blue, every sixth index yellow, the rest
                // plain.
                int color = i == 0 ? 0xFFEF5C66 : i == 26 ? 0xFF5A91E8 : i % 6 == 0 ? 0xFFFFD667 : 0xFFF9F6EE;
                roundedRect(g, left + point[0] * cell - 5, top + point[1] * cell - 5, left + point[0] * cell + 6, top + point[1] * cell + 6, 3, color);
                roundedOutline(g, left + point[0] * cell - 5, top + point[1] * cell - 5, left + point[0] * cell + 6, top + point[1] * cell + 6, 3, 0x665B5060);
            }
            for (int i = 0; i < 6; i++) {
                roundedRect(g, left + 6 * cell - 5, top + (1 + i) * cell - 5, left + 6 * cell + 6, top + (1 + i) * cell + 6, 3, 0xFFEF7A80);
                roundedRect(g, left + 7 * cell - 5, top + (12 - i) * cell - 5, left + 7 * cell + 6, top + (12 - i) * cell + 6, 3, 0xFF78A7ED);
            }
            roundedRect(g, left + 6 * cell - 4, top + 6 * cell - 4, left + 7 * cell + 5, top + 7 * cell + 5, 4, 0xFFFFD266);
            int turn = currentTurn("ludo");
            // A non-zero die highlights each piece of the side to move that has a legal move with
            // that roll.
            int dice = ludoBoard[8];
            for (int piece = 0; piece < 8; piece++) {
                int[] point = ludoPiecePosition(piece);
                int side = piece < 4 ? 1 : 2;
                boolean movable = dice > 0 && side == turn && PhoneGameRules.isLegalLudoMove(ludoBoard, side, piece, dice);
                drawLudoPiece(g, x + point[0], y + point[1], piece, movable);
            }

            drawScaled(g, turn == 0 ? "本局已结束" : "轮到" + ludoSideName(turn), x + 18, y + 315, 0.96F, 0xFFFFFFFF);
            softPanel(g, x + 18, y + 337, x + 112, y + 372, dice > 0 ? 0xE4B76548 : 0xE446709D);
            drawCenteredScaled(g, dice > 0 ? "骰子  " + dice : "掷骰子", x + 65, y + 348, 1.0F, 0xFFFFFFFF);
            drawScaled(g, trim(gameNotice, 24), x + 121, y + 347, 0.76F, 0xFFC9D9EB);
            renderGameControls(g, x, y, "ludo");
        }

        private void drawLudoPiece(GuiGraphics g, int cx, int cy, int piece, boolean movable) {
            int color = piece < 4 ? 0xFFEA4E5A : 0xFF4D86DD;
            if (movable) roundedRect(g, cx - 8, cy - 8, cx + 9, cy + 9, 8, 0xFFFFD968);
            roundedRect(g, cx - 6, cy - 6, cx + 7, cy + 7, 6, 0x55000000);
            roundedRect(g, cx - 6, cy - 7, cx + 7, cy + 6, 6, color);
            drawCenteredScaled(g, Integer.toString(piece % 4 + 1), cx, cy - 4, 0.76F, 0xFFFFFFFF);
        }

        /**
         * Returns phone-local pixel coordinates without the screen origin, which is why renderLudo
         * adds x and y while ludoBoardClick compares them with mx and my directly.
         */
        private int[] ludoPiecePosition(int piece) {
            int left = 37;
            int top = 116;
            int cell = 14;
            int progress = ludoBoard[piece];
            int side = piece < 4 ? 1 : 2;
            int gx;
            int gy;
            // Negative progress: still in the base; 52 and above: in the home lane.
            if (progress < 0) {
                int local = piece % 4;
                if (side == 1) { gx = 3 + (local % 2) * 2; gy = 3 + (local / 2) * 2; }
                else { gx = 8 + (local % 2) * 2; gy = 8 + (local / 2) * 2; }
            } else if (progress < 52) {
                // On the ring, PhoneGameRules.ludoTrackIndex turns a side's own progress into a
                // LUDO_TRACK index.
                int[] point = LUDO_TRACK[PhoneGameRules.ludoTrackIndex(side, progress)];
                gx = point[0]; gy = point[1];
            } else if (side == 1) {
                // Home lane for side 1 runs down column 6 from row 1, capped at row 6; progress 54
                // sits at row 3. Side 2 runs up column 7 from row 12, stopping at row 7.
                gx = 6; gy = Math.min(6, 1 + progress - 52);
            } else {
                gx = 7; gy = Math.max(7, 12 - (progress - 52));
            }
            // A ±1-unit nudge per piece keeps pieces that share a cell from drawing exactly on top
            // of each other.
            int offsetX = (piece % 2) * 2 - 1;
            int offsetY = ((piece / 2) % 2) * 2 - 1;
            return new int[]{left + gx * cell + offsetX, top + gy * cell + offsetY};
        }

        /**
         * Walks the perimeter of a 14x14 grid clockwise from (0,0): 14 top, 13 right, 13 bottom
         * and 12 left points, 52 in all, with no corner repeated.
         */
        private static int[][] buildLudoTrack() {
            List<int[]> path = new ArrayList<>(52);
            for (int x = 0; x <= 13; x++) path.add(new int[]{x, 0});
            for (int y = 1; y <= 13; y++) path.add(new int[]{13, y});
            for (int x = 12; x >= 0; x--) path.add(new int[]{x, 13});
            for (int y = 12; y >= 1; y--) path.add(new int[]{0, y});
            return path.toArray(int[][]::new);
        }

        private void renderCalculator(GuiGraphics g, int x, int y) {
            renderHeader(g, x, y, "计算器");
            softPanel(g, x + 18, y + 78, x + 270 - 18, y + 128, 0xE10C1420);
            // Only the first 17 chars of the expression show, followed by an ellipsis.
            drawScaled(g, trim(calculator, 18), x + 30, y + 96, 1.15F, 0xFFFFFFFF);
            // Same key order as calculatorClick's map: four columns 62 apart from x 18, rows 56
            // apart from y 148.
            String[] keys = {"7", "8", "9", "÷", "4", "5", "6", "×", "1", "2", "3", "−", "C", "0", "=", "+"};
            for (int i = 0; i < keys.length; i++) {
                int bx = x + 18 + i % 4 * 62;
                int by = y + 148 + i / 4 * 56;
                softPanel(g, bx, by, bx + 50, by + 43, i % 4 == 3 ? 0xDD71518B : 0xDD35415A);
                drawCenteredScaled(g, keys[i], bx + 25, by + 14, 1.12F, 0xFFFFFFFF);
            }
        }

        private void renderMusic(GuiGraphics g, int x, int y) {
            renderHeader(g, x, y, "音乐");
            // The first render triggers the folder scan, so tracks are filled before
            // filteredTracks and musicClick read them.
            if (!tracksScanned) scanTracks();
            softPanel(g, x + 16, y + 116, x + 270 - 16, y + 151, 0xE04B315C);
            drawScaled(g, "♫  Phone Waves · 内置原创主题", x + 25, y + 126, 0.82F, 0xFFFFFFFF);
            drawScaled(g, activeMinecraftSound != null ? "■" : "▶", x + 270 - 43, y + 126, 0.9F, 0xFFFFD166);
            int row = 0;
            for (Path track : filteredTracks()) {
                String name = track.getFileName().toString();
                int by = y + 158 + row++ * 35;
                softPanel(g, x + 16, by, x + 270 - 16, by + 28, 0xD829354A);
                drawScaled(g, "♫  " + trim(name, 22), x + 25, by + 8, 0.78F, 0xFFFFFFFF);
                drawScaled(g, favorites.contains(name) ? "★" : "☆", x + 270 - 42, by + 8, 0.88F, 0xFFFFD166);
                // Only five track rows are drawn, even when more match the search.
                if (row >= 5) break;
            }
            if (tracks.isEmpty()) {
                drawCenteredScaled(g, "将 WAV / AIFF / AU 放入 phone_music/", x + 135, y + 190, 0.78F, 0xFFB9CDE4);
            }
            softPanel(g, x + 17, y + 440 - 83, x + 128, y + 440 - 55, 0xD63D5279);
            drawCenteredScaled(g, "重新扫描", x + 72, y + 440 - 74, 0.82F, 0xFFFFFFFF);
            softPanel(g, x + 139, y + 440 - 83, x + 270 - 17, y + 440 - 55, 0xD05F3D53);
            drawCenteredScaled(g, "停止播放", x + 196, y + 440 - 74, 0.82F, 0xFFFFE0E5);
            drawScaled(g, trim(musicNotice, 37), x + 18, y + 440 - 38, 0.67F, 0xFFB8CAE1);
        }

        /**
         * Case-insensitive substring match on file names; an empty query keeps every track.
         */
        private List<Path> filteredTracks() {
            String query = musicQuery.toLowerCase(Locale.ROOT);
            return tracks.stream()
                    .filter(track -> query.isEmpty() || track.getFileName().toString().toLowerCase(Locale.ROOT).contains(query))
                    .toList();
        }

        private void renderChat(GuiGraphics g, int x, int y) {
            renderHeader(g, x, y, "聊天");
            drawScaled(g, "在线玩家", x + 18, y + 72, 0.95F, 0xFFD6E6FC);
            int row = 0;
            // Without a connection the list stays empty; otherwise up to eight players draw in
            // server order, which chatClick indexes the same way.
            if (minecraft.getConnection() != null) {
                for (PlayerInfo info : minecraft.getConnection().getOnlinePlayers()) {
                    String name = info.getProfile().getName();
                    int by = y + 91 + row++ * 29;
                    softPanel(g, x + 16, by, x + 270 - 16, by + 23, name.equals(rememberedTarget) ? 0xE14F6E9D : 0xD829354A);
                    drawScaled(g, "●  " + trim(name, 18), x + 25, by + 6, 0.78F, 0xFFFFFFFF);
                    drawScaled(g, info.getLatency() + "ms", x + 270 - 60, by + 6, 0.68F, 0xFFB7C9DF);
                    if (row >= 8) break;
                }
            }
            drawScaled(g, "私聊：" + (rememberedTarget.isEmpty() ? "点击玩家名" : rememberedTarget), x + 18, y + 339, 0.8F, 0xFFE0E9F6);
            drawScaled(g, "回车发送", x + 18, y + 405, 0.7F, 0xFFACC0DB);
        }

        private void renderWeather(GuiGraphics g, int x, int y) {
            renderHeader(g, x, y, "天气");
            boolean thunder = minecraft.level != null && minecraft.level.isThundering();
            boolean rain = minecraft.level != null && minecraft.level.isRaining();
            String kind = thunder ? "雷暴" : rain ? "雨天" : "晴天";
            // Rain level 0 to 1 fills the 202-wide bar and the percent label; with no level
            // everything shows dry at 0.
            float strength = minecraft.level == null ? 0.0F : minecraft.level.getRainLevel(1.0F);
            float temp = minecraft.level != null && minecraft.player != null
                    ? minecraft.level.getBiome(minecraft.player.blockPosition()).value().getBaseTemperature()
                    : 0.8F;
            drawCenteredScaled(g, thunder ? "雷" : rain ? "☂" : "☀", x + 135, y + 92, 2.25F, thunder ? 0xFFFFD166 : 0xFFE8F5FF);
            drawCenteredScaled(g, kind, x + 135, y + 147, 1.45F, 0xFFFFFFFF);
            // The displayed degrees are base biome temperature times 25, so a base of 0.8 shows
            // 20.0.
            drawCenteredScaled(g, String.format(Locale.ROOT, "体感温度 %.1f°C", temp * 25.0F), x + 135, y + 181, 1.0F, 0xFFDCE8F7);
            softPanel(g, x + 22, y + 230, x + 270 - 22, y + 287, 0xA72D405C);
            drawScaled(g, "降雨强度", x + 34, y + 242, 0.88F, 0xFFD8E8FC);
            roundedRect(g, x + 34, y + 264, x + 270 - 34, y + 276, 6, 0xFF35415A);
            roundedRect(g, x + 34, y + 264, x + 34 + (int) (202.0F * strength), y + 276, 6, 0xFF70A9FA);
            drawCenteredScaled(g, (int) (strength * 100.0F) + "%", x + 135, y + 306, 0.92F, 0xFFFFFFFF);
        }

        /**
         * Row y positions here (135, 162, 189, 216, 243 and 282 to 382) are the boundaries
         * settingsClick uses. A non-blank search replaces the groups with results.
         */
        private void renderSettings(GuiGraphics g, int x, int y) {
            drawScaled(g, "设置", x + 18, y + 43, 1.42F, 0xFF111318);
            renderAccountCard(g, x, y);
            if (!settingsQuery.isBlank()) {
                renderSettingsSearchResults(g, x, y);
                return;
            }

            iosGroup(g, x + 16, y + 135, x + 270 - 16, y + 271);
            iosSettingsRow(g, x, y + 135, 27, "飞行模式", "", "飞", 0xFFFF9F0A, airplaneMode, false);
            iosSettingsRow(g, x, y + 162, 27, "无线局域网", currentWifiName(), "网", 0xFF007AFF, null, true);
            iosSettingsRow(g, x, y + 189, 27, "蓝牙", bluetoothEnabled ? "打开" : "关闭", "蓝", 0xFF1687FF, null, true);
            iosSettingsRow(g, x, y + 216, 27, "蜂窝网络", cellularEnabled && !airplaneMode ? "打开" : "关闭", "蜂", 0xFF34C759, null, true);
            iosSettingsRow(g, x, y + 243, 28, "个人热点", hotspotEnabled ? "打开" : "关闭", "热", 0xFF32D74B, null, true);

            iosGroup(g, x + 16, y + 282, x + 270 - 16, y + 382);
            iosSettingsRow(g, x, y + 282, 25, "通用", "", "通", 0xFF8E8E93, null, true);
            iosSettingsRow(g, x, y + 307, 25, "辅助功能", largeText ? "大号文字" : "", "辅", 0xFF0A84FF, null, true);
            iosSettingsRow(g, x, y + 332, 25, "待机显示", standbyDisplay ? "打开" : "关闭", "待", 0xFF202124, null, true);
            iosSettingsRow(g, x, y + 357, 25, "电池", lowPowerMode ? "低电量模式" : "", "电", 0xFF34C759, null, true);

            roundedRect(g, x + 17, y + 397, x + 270 - 17, y + 424, 11, 0xFFE3E3E8);
            drawScaled(g, "⌕", x + 23, y + 405, 0.9F, 0xFF7A7A80);
        }

        /**
         * Account summary card; settingsClick opens the ACCOUNT page for clicks in y 73 to 126.
         */
        private void renderAccountCard(GuiGraphics g, int x, int y) {
            iosGroup(g, x + 16, y + 73, x + 270 - 16, y + 125);
            int avatarColor = hasVirtualAccount() ? accountColor() : 0xFF8E8E93;
            roundedRect(g, x + 24, y + 81, x + 60, y + 117, 18, avatarColor);
            drawCenteredScaled(g, hasVirtualAccount() ? accountInitials() : "+", x + 42, y + 92, 1.18F, 0xFFFFFFFF);
            String accountTitle = hasVirtualAccount()
                    ? virtualAccountName + (virtualAccountSignedIn ? "  ✓" : "")
                    : "创建虚拟账号";
            drawScaled(g, trim(accountTitle, 17), x + 69, y + 84, 0.96F, 0xFF111318);
            drawScaled(g, hasVirtualAccount()
                    ? (virtualAccountSignedIn ? "Phone ID · 已在本机登录" : "点按登录 Phone ID")
                    : "玩家自行创建，仅保存在本机", x + 69, y + 103, 0.69F, 0xFF75757B);
            drawScaled(g, "›", x + 270 - 31, y + 91, 1.22F, 0xFFB2B2B7);
        }

        /**
         * Up to seven results, 34 units apart from y 137, matching the row math in settingsClick.
         */
        private void renderSettingsSearchResults(GuiGraphics g, int x, int y) {
            List<SettingsSearchResult> results = settingsSearchResults();
            iosGroup(g, x + 16, y + 135, x + 270 - 16, y + 382);
            if (results.isEmpty()) {
                drawCenteredScaled(g, "没有找到相关设置", x + 135, y + 231, 0.92F, 0xFF77777E);
            }
            for (int i = 0; i < Math.min(7, results.size()); i++) {
                SettingsSearchResult result = results.get(i);
                int rowY = y + 137 + i * 34;
                drawScaled(g, result.label(), x + 28, rowY + 5, 0.9F, 0xFF111318);
                drawScaled(g, trim(result.detail(), 19), x + 28, rowY + 19, 0.63F, 0xFF7A7A80);
                drawScaled(g, "›", x + 270 - 31, rowY + 9, 1.08F, 0xFFB2B2B7);
                if (i + 1 < Math.min(7, results.size())) g.fill(x + 28, rowY + 33, x + 270 - 25, rowY + 34, 0xFFE4E4E7);
            }
            roundedRect(g, x + 17, y + 397, x + 270 - 17, y + 424, 11, 0xFFE3E3E8);
            drawScaled(g, "⌕", x + 23, y + 405, 0.9F, 0xFF7A7A80);
        }

        private void iosGroup(GuiGraphics g, int left, int top, int right, int bottom) {
            roundedRect(g, left - 1, top + 2, right + 1, bottom + 3, 11, 0x12000000);
            roundedRect(g, left, top, right, bottom, 10, 0xFFFFFFFF);
        }

        /**
         * action is the key activateSearchResult switches on; several labels may share one action.
         */
        private record SettingsSearchResult(String label, String detail, String action) {}

        /**
         * Matches the lower-cased query against label plus detail, so searching a current value
         * such as a wallpaper name also finds its row. settingsQuery is already stripped by the
         * box's responder.
         */
        private List<SettingsSearchResult> settingsSearchResults() {
            List<SettingsSearchResult> all = List.of(
                    new SettingsSearchResult("虚拟账号", "创建、登录或退出 Phone ID", "account"),
                    new SettingsSearchResult("飞行模式", "停用所有无线连接", "airplane"),
                    new SettingsSearchResult("无线局域网", currentWifiName(), "wifi"),
                    new SettingsSearchResult("蓝牙", bluetoothEnabled ? "打开" : "关闭", "bluetooth"),
                    new SettingsSearchResult("蜂窝网络", cellularEnabled ? "打开" : "关闭", "cellular"),
                    new SettingsSearchResult("个人热点", hotspotEnabled ? "打开" : "关闭", "hotspot"),
                    new SettingsSearchResult("通用", "壁纸、屏幕密码与系统信息", "general"),
                    new SettingsSearchResult("辅助功能", "大号文字与减弱动态效果", "accessibility"),
                    new SettingsSearchResult("待机显示", "锁屏待机信息", "standby"),
                    new SettingsSearchResult("电池", "低电量模式与电池状态", "battery"),
                    new SettingsSearchResult("屏幕密码", password.isEmpty() ? "未设置" : "已设置", "password"),
                    new SettingsSearchResult("壁纸", currentWallpaperName(), "general"));
            String query = settingsQuery.toLowerCase(Locale.ROOT);
            return all.stream()
                    .filter(result -> (result.label() + result.detail()).toLowerCase(Locale.ROOT).contains(query))
                    .toList();
        }

        /**
         * A non-null toggle draws a switch; a null toggle shows the value text and optional
         * chevron instead.
         */
        private void iosSettingsRow(GuiGraphics g, int x, int y, int height, String name, String value, String icon, int iconColor, Boolean toggle, boolean arrow) {
            roundedRect(g, x + 23, y + 4, x + 43, y + 24, 5, iconColor);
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

        /**
         * Pill switch: green with the knob right when on, grey with the knob left when off.
         */
        private void drawIosToggle(GuiGraphics g, int left, int top, boolean enabled) {
            roundedRect(g, left, top, left + 36, top + 20, 10, enabled ? 0xFF34C759 : 0xFFD1D1D6);
            int knobLeft = enabled ? left + 18 : left + 2;
            roundedRect(g, knobLeft, top + 2, knobLeft + 16, top + 18, 8, 0xFFFFFFFF);
        }

        /**
         * Signed in, the page shows details plus sign-out and two-tap delete buttons, at y 319 to
         * 352 and 363 to 396 (accountClick uses 315 to 357 and 358 to 401). Otherwise it shows the
         * create or sign-in button at y 249 to 284, under the two text boxes.
         */
        private void renderAccount(GuiGraphics g, int x, int y) {
            renderLightHeader(g, x, y, "虚拟账号");
            int avatarColor = hasVirtualAccount() ? accountColor() : 0xFF8E8E93;
            roundedRect(g, x + 105, y + 82, x + 165, y + 142, 30, avatarColor);
            drawCenteredScaled(g, hasVirtualAccount() ? accountInitials() : "+", x + 135, y + 101, 1.72F, 0xFFFFFFFF);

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
                // Messages beginning with the error prefix set by submitVirtualAccount draw in
                // red.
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
            // Four wallpapers per page, rounded up: 6 wallpapers give (6 + 3) / 4 = 2 pages. The
            // page is re-wrapped in case wallpapers were removed.
            int pageCount = Math.max(1, (ALL_WALLPAPERS.size() + 3) / 4);
            wallpaperPage = Math.floorMod(wallpaperPage, pageCount);
            drawScaled(g, (wallpaperPage + 1) + "/" + pageCount, x + 270 - 53, y + 168, 0.65F, 0xFF77777E);
            if (pageCount > 1) {
                drawCenteredScaled(g, "‹", x + 13, y + 229, 1.25F, 0xFF007AFF);
                drawCenteredScaled(g, "›", x + 270 - 13, y + 229, 1.25F, 0xFF007AFF);
            }
            int first = wallpaperPage * 4;
            for (int slot = 0; slot < 4 && first + slot < ALL_WALLPAPERS.size(); slot++) {
                wallpaperCard(g, first + slot, x + 20 + slot * 60, y + 190);
            }
            iosGroup(g, x + 17, y + 318, x + 270 - 17, y + 386);
            lightSettingRow(g, x, y + 318, "自定义壁纸", "放入 phone_wallpapers", false);
            lightSettingRow(g, x, y + 351, "浏览器内核", PhoneChromiumBridge.isVulkanModPresent() ? "VulkanMod 兼容模式" : (PhoneChromiumBridge.isPresent() ? "Chromium 151" : "轻量模式"), false);
        }

        /**
         * Row y positions (94, 128, 199, 283) line up with the bands in accessibilityClick.
         */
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
            // Battery readout and bar are fixed at full; only the low power toggle changes
            // anything.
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

        /**
         * Name of the wallpaper at wallpaperIndex, wrapped against the list size.
         */
        private String currentWallpaperName() {
            ensureWallpapersLoaded();
            return ALL_WALLPAPER_NAMES.get(Math.floorMod(wallpaperIndex, ALL_WALLPAPER_NAMES.size()));
        }

        /**
         * Preview card: a 62x128 strip from u = 33 scaled to 46x95, with a blue border when
         * selected.
         */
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

        /**
         * Airplane mode or Wi-Fi off shows off; otherwise the text reflects whether there is a
         * connection and whether it is to an integrated server.
         */
        private String currentWifiName() {
            if (!wifiEnabled || airplaneMode) return "关闭";
            if (minecraft.getConnection() == null) return "未连接";
            return minecraft.hasSingleplayerServer() ? "本地世界" : "服务器网络";
        }

        /**
         * Light password page. passwordClick saves on y 226 to 272 and removes on 275 to 320.
         */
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

        /**
         * Marks the scan done before reading, so a failing folder is not rescanned every frame;
         * the notice shows the outcome instead. The folder is created if missing.
         */
        private void scanTracks() {
            Path folder = minecraft.gameDirectory.toPath().resolve("phone_music");
            tracksScanned = true;
            try {
                Files.createDirectories(folder);
                try (Stream<Path> stream = Files.list(folder)) {
                    tracks = stream.filter(Files::isRegularFile).filter(path -> isAudio(path.getFileName().toString()))
                            .sorted(Comparator.comparing(path -> path.getFileName().toString().toLowerCase(Locale.ROOT))).toList();
                }
                musicNotice = tracks.isEmpty() ? "已就绪：内置 Phone Waves" : tracks.size() + " 首本地音乐 + 内置主题曲";
            } catch (IOException exception) {
                musicNotice = "无法读取 phone_music 文件夹，内置主题曲仍可播放";
            }
        }

        /**
         * File-extension check only, for formats the Java Sound API commonly reads; playTrack
         * reports files it still cannot decode.
         */
        private boolean isAudio(String name) {
            String lower = name.toLowerCase(Locale.ROOT);
            return lower.endsWith(".wav") || lower.endsWith(".aif") || lower.endsWith(".aiff") || lower.endsWith(".au");
        }

        /**
         * Stops whatever is playing, then starts the looping theme through Minecraft's sound
         * manager.
         */
        private void playTheme() {
            stopTrack();
            activeMinecraftSound = new PhoneThemeSound();
            minecraft.getSoundManager().play(activeMinecraftSound);
            musicNotice = "正在循环播放：Phone Waves";
        }

        /**
         * Opens the file as a Java Sound clip that loops until stopped. On any failure stopTrack
         * releases a half-opened clip and the notice asks for an uncompressed format.
         */
        private void playTrack(Path track) {
            stopTrack();
            try (AudioInputStream input = AudioSystem.getAudioInputStream(track.toFile())) {
                activeClip = AudioSystem.getClip();
                activeClip.open(input);
                activeClip.loop(Clip.LOOP_CONTINUOUSLY);
                musicNotice = "正在循环播放：" + track.getFileName();
            } catch (Exception exception) {
                stopTrack();
                musicNotice = "无法解码：" + track.getFileName() + "（请使用 PCM WAV / AIFF / AU）";
            }
        }

        /**
         * Static, so it can run without a screen instance. It stops and closes the clip and stops
         * the Minecraft sound, leaving both fields null.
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
            if (minecraft.level == null) return "晴天";
            return minecraft.level.isThundering() ? "雷暴" : minecraft.level.isRaining() ? "雨天" : "晴天";
        }

        /**
         * Full weekday name in simplified Chinese, from the system clock.
         */
        private String weekdayName() {
            return LocalDate.now().getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.SIMPLIFIED_CHINESE);
        }

        /**
         * Keeps max-1 chars and adds an ellipsis, so trim("abcdef", 4) is "abc…"; shorter values
         * pass through unchanged.
         */
        private String trim(String value, int max) {
            return value.length() <= max ? value : value.substring(0, Math.max(0, max - 1)) + "…";
        }

        /**
         * Pages drawn on the flat light background; usesLightChrome adds the chat app for
         * status-bar colouring.
         */
        private boolean isSettingsPage() {
            return page == Page.SETTINGS || page == Page.ACCOUNT || page == Page.GENERAL || page == Page.ACCESSIBILITY
                    || page == Page.STANDBY || page == Page.BATTERY || page == Page.PASSWORD;
        }

        private boolean usesLightChrome() {
            return isSettingsPage() || page == Page.WECHAT_LOGIN;
        }

        /**
         * True only when name, salt and hash are all non-blank; every account screen branches on
         * this.
         */
        private static boolean hasVirtualAccount() {
            return !virtualAccountName.isBlank() && !virtualAccountSalt.isBlank() && !virtualAccountPinHash.isBlank();
        }
        /**
         * An all-blank record counts as valid (no account). Otherwise the name must be 2 to 20
         * code points, the salt 32 lower-case hex digits (16 bytes) and the hash 64 hex digits (a
         * SHA-256 value), matching what submitVirtualAccount writes.
         */
        private static boolean validStoredVirtualAccount() {
            if (virtualAccountName.isBlank() && virtualAccountSalt.isBlank() && virtualAccountPinHash.isBlank()) return true;
            return virtualAccountName.codePointCount(0, virtualAccountName.length()) >= 2
                    && virtualAccountName.codePointCount(0, virtualAccountName.length()) <= 20
                    && virtualAccountSalt.matches("[0-9a-f]{32}") && virtualAccountPinHash.matches("[0-9a-f]{64}");
        }
        /**
         * First code point, not first char, so a name starting with a surrogate pair keeps the
         * whole character.
         */
        private String accountInitials() {
            String normalized = virtualAccountName.strip();
            if (normalized.isEmpty()) return "+";
            int end = normalized.offsetByCodePoints(0, 1);
            return normalized.substring(0, end).toUpperCase(java.util.Locale.ROOT);
        }
        /**
         * The name's hash picks a stable palette colour, so the same name always gets the same
         * avatar colour.
         */
        private int accountColor() {
            int[] palette = {0xFF5E5CE6, 0xFF007AFF, 0xFF00A884, 0xFFFF7A00, 0xFFAF52DE, 0xFFFF375F};
            return palette[Math.floorMod(virtualAccountName.hashCode(), palette.length)];
        }
        /**
         * Settings sub-pages return to SETTINGS and every other page returns HOME. The fade is
         * skipped under reduced motion or low power.
         */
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
        /**
         * Widgets get the click first, so text boxes receive focus. Landscape modes consume every
         * click and handle only the left button. During the zoom, clicks are swallowed.
         */
        @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
            if (super.mouseClicked(mouseX, mouseY, button)) return true;
            if (chessLandscape) {
                if (button == 0) chessLandscapeClick(toChessX(mouseX), toChessY(mouseY));
                return true;
            }
            if (dizhuLandscape) {
                if (button == 0) dizhuLandscapeClick(toDizhuX(mouseX), toDizhuY(mouseY));
                return true;
            }
            if (appTransitionActive) return true;
            if (button != 0 || !inPhone(mouseX, mouseY)) return false;
            // From here on, every coordinate is phone-local, and the ripple starts at the click
            // even if nothing else reacts.
            double mx = toPhoneX(mouseX), my = toPhoneY(mouseY); startRipple(mx, my);
            // 游戏邀请全屏模态
            if (!incomingInviteGame.isEmpty()) {
                if (my >= 235 && my <= 274) {
                    if (mx >= 35 && mx <= 132) { acceptInvite(); return true; }
                    if (mx >= 138 && mx <= 235) { declineInvite(); return true; }
                }
                return true; // 模态阻挡
            }
            // Recorded for every page, but only the lock-screen swipe reads it.
            dragStartY = my;
            if (page == Page.LOCK) { swipeOffset = 0; return true; }
            if (page == Page.PASSCODE) return keypadClick(mx, my);
            // Inside an open conversation the back area returns to the conversation list instead
            // of leaving the app, so it is checked before the generic back handler.
            if (page == Page.WECHAT_LOGIN && wechatConversation >= 0 && mx <= 65 && my >= 34 && my <= 72) { wechatConversation = -1; wechatDraft = ""; rebuildInputs(); return true; }
            if (page != Page.HOME && mx <= 65 && my >= 34 && my <= 72) { navigateBackFromPage(); return true; }
            if (page == Page.HOME) return homeClick(mx, my);
            // The store only records the press here; mouseReleased installs or opens the row if
            // the pointer did not drag. Example: scroll 30 and my 200 give (200 - 87 + 30) / 54 =
            // row 2.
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
            // The shutter band (337 to 405) overlaps the forward band (404 to 431), so a click at
            // 404 or 405 triggers both.
            if (page == Page.CAMERA && my >= 337 && my <= 405) capturePhoto();
            if (page == Page.CAMERA && my >= 404 && my <= 431 && !lastScreenshot.isBlank()) forwardScreenshotToWechat();
            if (page == Page.CHESS) gameClick("chess", mx, my);
            if (page == Page.GOMOKU) gameClick("gomoku", mx, my);
            if (page == Page.LUDO) gameClick("ludo", mx, my);
            if (page == Page.DOU_DIZHU) dizhuClick(mx, my);
            return true;
        }
        private void startRipple(double mx, double my) { rippleX = (int) mx; rippleY = (int) my; rippleTicks = 10; }
        /**
         * Returns false outside the keypad so the click falls through. The gaps between keys still
         * map to a key by truncation: (120, 200) gives col 1 and row 1, which is index 4, key "5".
         */
        private boolean keypadClick(double mouseX, double mouseY) {
            if (mouseY < 137 || mouseY > 341) return false;
            int col = (int) ((mouseX - 27) / 75), row = (int) ((mouseY - 137) / 51);
            if (col < 0 || col > 2 || row < 0 || row > 3) return false;
            String key = new String[]{"1","2","3","4","5","6","7","8","9","删除","0","确认"}[row*3+col];
            if (key.equals("删除")) entered = entered.isEmpty() ? "" : entered.substring(0, entered.length() - 1);
            else if (key.equals("确认")) verifyPassword();
            else if (entered.length() < 4) { entered += key; if (entered.length() == 4) verifyPassword(); }
            return true;
        }
        /**
         * A match or an empty password opens HOME; a mismatch clears the entry and shakes for 12
         * ticks.
         */
        private void verifyPassword() { if (password.isEmpty() || entered.equals(password)) { entered = ""; page = Page.HOME; transitionTicks = 8; rebuildInputs(); } else { entered = ""; shakeTicks = 12; } }
        private boolean homeClick(double mx, double my) {
            // The dock is hit-tested first, within 25 units of each dock centre. A grid press only
            // starts a drag; mouseReleased decides between opening and reordering.
            int dockY = 372; if (my >= dockY - 2 && my <= dockY + 53) { int panelLeft = 18, usable = 234; for (int slot = 0; slot < DOCK_APPS.length; slot++) { int cx = panelLeft + (slot * 2 + 1) * usable / 8; if (Math.abs(mx - cx) <= 25) { openApp(DOCK_APPS[slot], cx, dockY + 24, 34); return true; } } }
            List<Integer> apps = visibleHomeApps();
            for (int slot = 0; slot < apps.size(); slot++) { int bx = homeIconX(slot), by = homeIconY(slot); if (mx >= bx-5 && mx <= bx+43 && my >= by-4 && my <= by+56) { draggingApp = apps.get(slot); draggingSlot = slot; dragX = (int) mx; dragY = (int) my; pressX = (int) mx; pressY = (int) my; return true; } }
            return true;
        }
        private void openApp(int app) { openApp(app, appOriginX, appOriginY, appOriginSize); }
        /**
         * Maps an app id to its page and records where the zoom starts. Chess and the card game
         * skip the zoom and switch to landscape; the card game also asks the server to create a
         * room. Other apps start the 230 ms zoom, and tick rebuilds inputs when it ends.
         */
        private void openApp(int app, int originX, int originY, int originSize) {
            page = switch (app) { case 0 -> Page.CAMERA; case 1 -> Page.CALCULATOR; case 2 -> Page.MUSIC; case 3 -> Page.CHAT; case 4 -> Page.WEATHER; case 5 -> Page.SETTINGS;
                case 6 -> Page.STORE; case 7 -> Page.CHESS; case 8 -> Page.GOMOKU; case 9 -> Page.WECHAT_LOGIN; case 10 -> Page.LUDO; case 11 -> Page.EDGE;
                case 12 -> Page.QQ_MUSIC; case 13 -> Page.DOU_DIZHU; default -> Page.HOME; };
            appOriginX = originX; appOriginY = originY; appOriginSize = originSize;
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
         * Same row math as the store press handling, but it installs or opens right away on any
         * click inside a row.
         */
        private boolean storeClick(double mx, double my) { if (my < 82 || my > 404) return true; int index = (int) ((my - 87 + storeScroll) / 54); int[] apps = {7,8,9,10,11,12,13}; if (index < 0 || index >= apps.length) return true; int rowY = 87 + index * 54 - storeScroll; if (my < rowY || my > rowY + 51) return true; installOrOpen(apps[index]); return true; }
        /**
         * An installed app opens; otherwise its flag is set, saved and a completion notice shown,
         * and the user taps again to open it.
         */
        private void installOrOpen(int app) { if (isAppInstalled(app)) { openApp(app, 223, 348, 35); return; } if (app == 7) chessInstalled = true; else if (app == 8) gomokuInstalled = true; else if (app == 9) wechatInstalled = true; else if (app == 10) ludoInstalled = true; else if (app == 11) edgeInstalled = true; else if (app == 12) qqMusicInstalled = true; else if (app == 13) douDizhuInstalled = true; gameNotice = APPS[app] + "下载完成，已加入主屏幕"; saveLocalState(); transitionTicks = 7; rebuildInputs(); }
        private boolean settingsClick(double mx, double my) {
            // With a search active, rows 34 units apart from y 137 map to results in the same
            // order they were drawn.
            if (!settingsQuery.isBlank() && my >= 135 && my < 382) {
                int row = (int) ((my - 137) / 34);
                List<SettingsSearchResult> results = settingsSearchResults();
                if (row >= 0 && row < Math.min(7, results.size())) activateSearchResult(results.get(row).action());
                return true;
            }
            if (my >= 73 && my <= 126) { page = Page.ACCOUNT; rebuildInputs(); return true; }
            // Toggles fall through to the save at the end, while the sub-page branches return
            // before it, since navigation changes nothing persistent.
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
        /**
         * Navigation actions switch the page and toggle actions flip a setting. Either way the
         * query is cleared so the normal settings list returns.
         */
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
            // Signed in, the two lower bands sign out or run the two-step delete. Deleting clears
            // the stored hash too, so the old PIN cannot sign back in.
            if (hasVirtualAccount() && virtualAccountSignedIn) {
                if (my >= 315 && my <= 357) {
                    virtualAccountSignedIn = false;
                    accountDeleteArmed = false;
                    accountNotice = "已退出虚拟账号";
                    saveLocalState();
                    rebuildInputs();
                } else if (my >= 358 && my <= 401) {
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
        /**
         * Validates the name (2 to 20 code points after stripping) and PIN (4 to 12 digits). With
         * no account it creates one with a fresh 16-byte salt and signs in; otherwise both name
         * and PIN hash must match. Failures set an error notice and shake without saving.
         */
        private void submitVirtualAccount() {
            String name = accountNameBox == null ? "" : accountNameBox.getValue().strip();
            String pin = accountPinBox == null ? "" : accountPinBox.getValue();
            int nameLength = name.codePointCount(0, name.length());
            if (nameLength < 2 || nameLength > 20) {
                accountNotice = "错误：账号名称需要 2–20 个字符"; shakeTicks = 8; return;
            }
            if (!pin.matches("[0-9]{4,12}")) {
                accountNotice = "错误：PIN 需要 4–12 位数字"; shakeTicks = 8; return;
            }
            if (!hasVirtualAccount()) {
                byte[] salt = new byte[16]; ACCOUNT_RANDOM.nextBytes(salt);
                virtualAccountName = name; virtualAccountSalt = HexFormat.of().formatHex(salt);
                virtualAccountPinHash = hashAccountPin(pin, virtualAccountSalt); virtualAccountSignedIn = true;
                accountNotice = "虚拟账号已创建并登录";
            } else {
                if (!name.equals(virtualAccountName) || !constantTimeEquals(hashAccountPin(pin, virtualAccountSalt), virtualAccountPinHash)) {
                    accountNotice = "错误：账号名称或 PIN 不正确"; shakeTicks = 10; return;
                }
                virtualAccountSignedIn = true; accountNotice = "虚拟账号登录成功";
            }
            if (accountPinBox != null) accountPinBox.setValue("");
            saveLocalState(); rebuildInputs();
        }
        /**
         * Hashes salt plus PIN with SHA-256, then hashes salt plus the previous digest 20,000 more
         * times, returning 64 hex digits. Malformed salt hex is rethrown as IllegalStateException.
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
         * Compares every byte through MessageDigest.isEqual, whose running time does not depend on
         * where the first difference is.
         */
        private static boolean constantTimeEquals(String first, String second) {
            return java.security.MessageDigest.isEqual(first.getBytes(java.nio.charset.StandardCharsets.US_ASCII),
                    second.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        }
        private boolean generalClick(double mx, double my) {
            ensureWallpapersLoaded();
            int pageCount = Math.max(1, (ALL_WALLPAPERS.size() + 3) / 4);
            // The password row opens the password page. In the preview band, the outer 30 units on
            // each side flip pages when more than one exists.
            if (my >= 110 && my <= 153) {
                page = Page.PASSWORD; rebuildInputs();
            } else if (my >= 180 && my <= 303 && mx >= 8 && mx <= 262) {
                if (pageCount > 1 && mx < 30) wallpaperPage = Math.floorMod(wallpaperPage - 1, pageCount);
                else if (pageCount > 1 && mx > 236) wallpaperPage = Math.floorMod(wallpaperPage + 1, pageCount);
                else {
                    // Slot from (mx - 14) / 60, clamped to 0 to 3: mx 140 gives slot 2, so on page
                    // 1 it picks wallpaper 6. Empty slots on the last page are ignored.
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

        private boolean accessibilityClick(double my) {
            // Bands follow the rows drawn by renderAccessibility; the font row cycles through the
            // three fonts. Clicks between bands return without saving.
            if (my >= 90.0D && my < 128.0D) {
                largeText = !largeText;
            } else if (my >= 128.0D && my < 166.0D) {
                highContrastText = !highContrastText;
            } else if (my >= 195.0D && my <= 237.0D) {
                reduceMotion = !reduceMotion;
            } else if (my >= 278.0D && my <= 322.0D) {
                selectedFont = Math.floorMod(selectedFont + 1, FONT_OPTIONS.length);
            } else {
                return true;
            }
            saveLocalState();
            return true;
        }

        private boolean standbyClick(double my) {
            // Only the toggle row reacts; the preview above it does nothing.
            if (my >= 220.0D && my <= 264.0D) {
                standbyDisplay = !standbyDisplay;
                saveLocalState();
            }
            return true;
        }

        private boolean batteryClick(double my) {
            if (my >= 202.0D && my <= 246.0D) {
                lowPowerMode = !lowPowerMode;
                saveLocalState();
            }
            return true;
        }

        /**
         * Save requires exactly four digits from the box and then returns to SETTINGS; remove
         * clears both the saved and draft password.
         */
        private boolean passwordClick(double my) {
            if (my >= 226.0D && my <= 272.0D) {
                newPassword = passwordBox == null ? "" : passwordBox.getValue();
                if (newPassword.length() == 4) {
                    password = newPassword;
                    saveLocalState();
                    page = Page.SETTINGS;
                    rebuildInputs();
                }
            } else if (my >= 275.0D && my <= 320.0D) {
                password = "";
                newPassword = "";
                saveLocalState();
                page = Page.SETTINGS;
                rebuildInputs();
            }
            return true;
        }

        /**
         * Closes the phone so the shot shows only the game view; tickPendingCameraCapture takes it
         * three client ticks later.
         */
        private void capturePhoto() {
            cameraNotice = "正在对焦并隐藏手机界面…";
            pendingCameraCaptureTicks = 3;
            minecraft.setScreen(null);
        }

        /**
         * Counts down once per client tick: set to 3, the first two ticks only decrement and the
         * third grabs. The callback is posted to the main thread with execute, where it records
         * the file name, reports it in chat and reopens the phone on the camera page.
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
            String filename = "phone_" + LocalDateTime.now()
                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss")) + ".png";
            Screenshot.grab(
                    minecraft.gameDirectory,
                    filename,
                    minecraft.getMainRenderTarget(),
                    result -> minecraft.execute(() -> {
                        cameraNotice = "已拍摄：" + filename;
                        lastScreenshot = filename;
                        if (minecraft.player != null) {
                            minecraft.player.displayClientMessage(
                                    Component.literal("手机相机：").append(result),
                                    false
                            );
                            PhoneScreen screen = new PhoneScreen();
                            screen.page = Page.CAMERA;
                            minecraft.setScreen(screen);
                        }
                    })
            );
        }

        private void wechatClick(double mx, double my) {
            ensureWechatData();
            // Tab bar first, so it works both in the list and inside a thread; switching tabs
            // always returns to the list.
            if (my >= 376.0D && my <= 432.0D) {
                int tab = Math.max(0, Math.min(3, (int) ((mx - 10.0D) / 63.0D)));
                wechatTab = tab;
                wechatConversation = -1;
                rebuildInputs();
                return;
            }
            if (wechatConversation >= 0) {
                if (my >= 37.0D && my <= 72.0D && mx <= 65) {
                    wechatConversation = -1;
                    wechatDraft = "";
                    rebuildInputs();
                    return;
                }
                // Input bar: the send button from x 202, the emoji area from x 152, and the voice
                // area left of x 70; clicks between 70 and 152 land on the text box.
                if (my >= 337.0D && my <= 374.0D) {
                    if (mx >= 202) {
                        sendWechatMessage();
                    } else if (mx >= 152) {
                        addWechatEmoji();
                    } else if (mx < 70) {
                        addWechatVoiceNote();
                    }
                }
                return;
            }
            if (wechatTab == 0 && my >= 105 && my <= 340) {
                // Rows 48 units apart from y 111 index the newest-first list, and indexOf maps the
                // clicked thread back to its stable index.
                int row = (int) ((my - 111.0D) / 48.0D);
                List<WechatConversation> conversations = sortedWechatConversations();
                if (row >= 0 && row < conversations.size()) {
                    wechatConversation = WECHAT_CONVERSATIONS.indexOf(conversations.get(row));
                    wechatNotice = "正在查看 " + conversations.get(row).name;
                    rebuildInputs();
                }
            } else if (wechatTab == 1 && my >= 145 && my < 325) {
                int row = (int) ((my - 148.0D) / 43.0D);
                List<String> online = onlineWechatPlayers();
                if (row >= 0 && row < Math.min(4, online.size())) {
                    addWechatFriend(online.get(row));
                }
            }
        }

        /**
         * Online player names except your own, sorted case-insensitively; empty without a
         * connection or a player. onlineOpponents builds the same list for games.
         */
        private List<String> onlineWechatPlayers() {
            if (minecraft.getConnection() == null || minecraft.player == null) {
                return List.of();
            }
            String self = minecraft.player.getGameProfile().getName();
            List<String> names = new ArrayList<>();
            for (PlayerInfo info : minecraft.getConnection().getOnlinePlayers()) {
                String name = info.getProfile().getName();
                if (!name.equals(self)) {
                    names.add(name);
                }
            }
            names.sort(String.CASE_INSENSITIVE_ORDER);
            return names;
        }

        /**
         * Adding a new friend saves the friend list; adding or opening either way finds or creates
         * the thread and opens it on the first tab.
         */
        private void addWechatFriend(String name) {
            ensureWechatData();
            if (!WECHAT_FRIENDS.contains(name)) {
                WECHAT_FRIENDS.add(name);
                WECHAT_FRIENDS.sort(String.CASE_INSENSITIVE_ORDER);
                saveLocalState();
                wechatNotice = "已添加 " + name + " 为好友";
            } else {
                wechatNotice = "正在打开好友 " + name;
            }
            WechatConversation conversation = findOrCreateWechatConversation(name);
            wechatConversation = WECHAT_CONVERSATIONS.indexOf(conversation);
            wechatTab = 0;
            rebuildInputs();
        }

        /**
         * Finds a thread by exact name, or appends a new one whose avatar is the name's first
         * letter in upper case.
         */
        private WechatConversation findOrCreateWechatConversation(String name) {
            for (WechatConversation conversation : WECHAT_CONVERSATIONS) {
                if (conversation.name.equals(name)) {
                    return conversation;
                }
            }
            WechatConversation conversation = new WechatConversation(
                    name,
                    name.isEmpty() ? "?" : name.substring(0, 1).toUpperCase(Locale.ROOT),
                    0xFF22B983,
                    "已成为好友，可以开始聊天",
                    "刚刚"
            );
            WECHAT_CONVERSATIONS.add(conversation);
            return conversation;
        }

        /**
         * Adds the stripped text as your own message. For a friend, with a connection, it also
         * sends it as a private message through the msg command (the command text has no slash).
         * Blank input does nothing.
         */
        private void sendWechatMessage() {
            if (wechatConversation < 0 || wechatBox == null) {
                return;
            }
            String value = wechatBox.getValue().strip();
            if (value.isEmpty()) {
                return;
            }
            WechatConversation conversation = WECHAT_CONVERSATIONS.get(wechatConversation);
            conversation.receive("我：" + value);
            if (isWechatFriend(conversation.name) && minecraft.getConnection() != null) {
                minecraft.getConnection().sendCommand("msg " + conversation.name + " " + value);
            }
            wechatDraft = "";
            wechatBox.setValue("");
            wechatNotice = isWechatFriend(conversation.name) ? "已发送给在线好友" : "已发送 · 本地模拟消息";
        }

        private boolean isWechatFriend(String name) {
            return WECHAT_FRIENDS.contains(name);
        }

        private void addWechatEmoji() {
            if (wechatConversation < 0) {
                return;
            }
            WECHAT_CONVERSATIONS.get(wechatConversation).receive("我：😊");
            wechatNotice = "已发送表情";
        }

        private void addWechatVoiceNote() {
            if (wechatConversation < 0) {
                return;
            }
            WECHAT_CONVERSATIONS.get(wechatConversation).receive("我：语音消息  3\" ");
            wechatNotice = "已发送语音消息（模拟）";
        }

        /**
         * Posts the screenshot name into the first seeded thread and opens it; no image data is
         * sent, only the file name.
         */
        private void forwardScreenshotToWechat() {
            ensureWechatData();
            wechatConversation = 0;
            WECHAT_CONVERSATIONS.get(0).receive("我：[图片] " + lastScreenshot);
            wechatNotice = "截图已转发到文件传输助手";
            page = Page.WECHAT_LOGIN;
            wechatTab = 0;
            rebuildInputs();
        }

        /**
         * Resets the phone to HOME before handing off, and passes this screen to the browser
         * screen as its parent.
         */
        private void openChromium(String url, String title) {
            page = Page.HOME;
            appTransitionActive = false;
            clearWidgets();
            minecraft.setScreen(new PhoneChromiumBrowserScreen(this, url, title));
        }

        private void gameClick(String game, double mx, double my) {
            // The opponent bar works only outside a remote game; during one both buttons do
            // nothing.
            if (my >= 78 && my <= 110) {
                if (mx >= 15 && mx <= 116 && !isRemoteGame(game)) {
                    cycleOpponent();
                } else if (mx >= 116 && mx <= 255 && !isRemoteGame(game)) {
                    inviteSelected(game);
                }
                return;
            }
            if (my >= 389 && my <= 425) {
                // Left control resets. The right one leaves a remote game, or returns home from a
                // local one.
                if (mx <= 122) {
                    resetGame(game);
                } else if (isRemoteGame(game)) {
                    sendAction("leave", game, "", 0, 0, 0, 0);
                } else {
                    page = Page.HOME;
                }
                return;
            }
            if ("chess".equals(game)) {
                chessBoardClick(mx, my);
            } else if ("gomoku".equals(game)) {
                gomokuBoardClick(mx, my);
            } else {
                ludoBoardClick(mx, my);
            }
        }

        /**
         * Roll button first, then piece selection. The nearest piece of the moving side within 15
         * units (225 squared) is chosen. Remote play sends roll and move actions; local play
         * applies the move, clears the die, checks for a winner and passes the turn unless the
         * roll was a 6.
         */
        private void ludoBoardClick(double mx, double my) {
            int turn = currentTurn("ludo");
            if (turn == 0) {
                gameNotice = "本局已结束，请重新开局";
                return;
            }

            if (my >= 330 && my <= 380 && mx >= 12 && mx <= 118) {
                if (isRemoteGame("ludo")) {
                    if (turn != gameMySide) {
                        gameNotice = "请等待对手掷骰子";
                    } else {
                        sendAction("roll", "ludo", "", 0, 0, 0, 0);
                    }
                } else {
                    rollLocalLudo();
                }
                return;
            }

            // Slot 8 of the ludo board holds the current die roll (0 = not rolled).
            int die = ludoBoard[8];
            if (die == 0) {
                return;
            }
            int side = turn;
            if (isRemoteGame("ludo") && side != gameMySide) {
                gameNotice = "请等待对手移动飞机";
                return;
            }
            int start = side == 1 ? 0 : 4;
            int selected = -1;
            double best = 225.0D;
            for (int piece = start; piece < start + 4; piece++) {
                int[] position = ludoPiecePosition(piece);
                double dx = mx - position[0];
                double dy = my - position[1];
                double distance = dx * dx + dy * dy;
                if (distance < best) {
                    best = distance;
                    selected = piece;
                }
            }
            if (selected < 0 || !PhoneGameRules.isLegalLudoMove(ludoBoard, side, selected, die)) {
                gameNotice = "请选择发光且可以移动的飞机";
                return;
            }
            if (isRemoteGame("ludo")) {
                sendAction("move", "ludo", "", selected, 0, 0, 0);
                return;
            }
            PhoneGameRules.moveLudo(ludoBoard, side, selected, die);
            ludoBoard[8] = 0;
            int winner = PhoneGameRules.ludoWinner(ludoBoard);
            if (winner != 0) {
                localLudoTurn = 0;
                gameNotice = ludoSideName(winner) + "全部抵达终点，获得胜利";
            } else {
                if (die != 6) {
                    localLudoTurn = side == 1 ? 2 : 1;
                }
                gameNotice = die == 6 ? "掷出六点，可继续行动" : "飞机移动完成";
            }
        }

        /**
         * A pending unused roll blocks re-rolling. The die is 1 to 6 from the player's random
         * source (1 without a player); with no legal move the roll is discarded and the turn
         * passes.
         */
        private void rollLocalLudo() {
            if (ludoBoard[8] != 0) {
                gameNotice = "请先移动一架飞机";
                return;
            }
            int die = minecraft.player == null ? 1 : minecraft.player.getRandom().nextInt(6) + 1;
            ludoBoard[8] = die;
            if (!PhoneGameRules.hasLegalLudoMove(ludoBoard, localLudoTurn, die)) {
                ludoBoard[8] = 0;
                localLudoTurn = localLudoTurn == 1 ? 2 : 1;
                gameNotice = "掷出 " + die + "，没有可移动的飞机，自动换方";
            } else {
                gameNotice = "掷出 " + die + "，请选择发光的飞机";
            }
        }

        /**
         * Steps to the next online player, wrapping around; with nobody online the choice resets
         * to -1.
         */
        private void cycleOpponent() {
            List<String> players = onlineOpponents();
            if (players.isEmpty()) {
                gameNotice = "当前没有其他在线玩家；双方需进入同一服务器";
                opponentIndex = -1;
                return;
            }
            opponentIndex = Math.floorMod(opponentIndex + 1, players.size());
            gameNotice = "已选择：" + players.get(opponentIndex);
        }

        /**
         * Falls back to the first player when none was picked yet, and wraps a stale index; the
         * server receives the target's name.
         */
        private void inviteSelected(String game) {
            List<String> players = onlineOpponents();
            if (players.isEmpty()) {
                gameNotice = "当前没有其他在线玩家";
                return;
            }
            opponentIndex = opponentIndex < 0 ? 0 : Math.floorMod(opponentIndex, players.size());
            String target = players.get(opponentIndex);
            sendAction("invite", game, target, 0, 0, 0, 0);
            gameNotice = "正在邀请 " + target;
        }

        private List<String> onlineOpponents() {
            if (minecraft.getConnection() == null || minecraft.player == null) {
                return List.of();
            }
            String self = minecraft.player.getGameProfile().getName();
            List<String> names = new ArrayList<>();
            for (PlayerInfo info : minecraft.getConnection().getOnlinePlayers()) {
                String name = info.getProfile().getName();
                if (!name.equals(self)) {
                    names.add(name);
                }
            }
            names.sort(String.CASE_INSENSITIVE_ORDER);
            return names;
        }

        /**
         * Buttons first, then snapping to the nearest intersection: a click must land within 22
         * units (about half the 45 spacing) of a crossing. mx 240 gives round(95/45) = col 2, and
         * |240 - 235| = 5 passes. Leaving sends "leave" only for a remote game.
         */
        private void chessLandscapeClick(double mx, double my) {
            int left = CHESS_LANDSCAPE_LEFT;
            int top = CHESS_LANDSCAPE_TOP;
            int cell = CHESS_LANDSCAPE_CELL;
            if (mx >= 670 && mx <= 790 && my >= 400 && my <= 470) {
                resetGame("chess");
                return;
            }
            if (mx >= 790 && mx <= 930 && my >= 400 && my <= 470) {
                if (isRemoteGame("chess")) {
                    sendAction("leave", "chess", "", 0, 0, 0, 0);
                }
                chessLandscape = false;
                page = Page.HOME;
                rebuildInputs();
                return;
            }
            int col = (int) Math.round((mx - left) / cell);
            int row = (int) Math.round((my - top) / cell);
            if (col < 0 || col >= 9 || row < 0 || row >= 10
                    || Math.abs(mx - (left + col * cell)) > 22.0D
                    || Math.abs(my - (top + row * cell)) > 22.0D) {
                return;
            }
            chessBoardClickAt(col, row);
        }

        /**
         * Portrait snapping with 23-unit spacing and an 11-unit tolerance: mx 90 gives
         * round(47/23) = col 2, and |90 - 89| = 1 passes.
         */
        private void chessBoardClick(double mx, double my) {
            int left = 43;
            int top = 124;
            int cell = 23;
            int col = (int) Math.round((mx - left) / cell);
            int row = (int) Math.round((my - top) / cell);
            if (col < 0 || col >= 9 || row < 0 || row >= 10
                    || Math.abs(mx - (left + col * cell)) > 11.0D
                    || Math.abs(my - (top + row * cell)) > 11.0D) {
                return;
            }
            chessBoardClickAt(col, row);
        }

        /**
         * First click picks one of the mover's own pieces; clicking another own piece re-selects.
         * Any other target must pass isLegalChessMove. Remote play only sends the move and waits
         * for the server's state. Local play animates, updates the board and flips the turn sign,
         * or ends the game when chessWinner reports a winner for the side now to move.
         */
        private void chessBoardClickAt(int col, int row) {
            int turn = currentTurn("chess");
            if (turn == 0) {
                gameNotice = "本局已结束，请重新开局";
                return;
            }
            if (isRemoteGame("chess") && turn != gameMySide) {
                gameNotice = "请等待对手走棋";
                return;
            }
            int piece = PhoneGameRules.get(chessBoard, col, row);
            if (selectedChessX < 0) {
                if (Integer.signum(piece) == turn) {
                    selectedChessX = col; selectedChessY = row;
                    gameNotice = "已选中棋子，请点击目标位置";
                }
                return;
            }
            if (Integer.signum(piece) == turn) {
                selectedChessX = col; selectedChessY = row;
                return;
            }
            if (!PhoneGameRules.isLegalChessMove(chessBoard, turn, selectedChessX, selectedChessY, col, row)) {
                gameNotice = "这一步不符合象棋规则";
                return;
            }
            if (isRemoteGame("chess")) {
                sendAction("move", "chess", "", selectedChessX, selectedChessY, col, row);
            } else {
                int moving = PhoneGameRules.get(chessBoard, selectedChessX, selectedChessY);
                chessAnimationFromX = selectedChessX;
                chessAnimationFromY = selectedChessY;
                chessAnimationToX = col;
                chessAnimationToY = row;
                chessAnimationPiece = moving;
                chessMoveAnimationStartedAt = Util.getMillis();
                chessLastMoveX = col;
                chessLastMoveY = row;
                PhoneGameRules.set(chessBoard, col, row, moving);
                PhoneGameRules.set(chessBoard, selectedChessX, selectedChessY, 0);
                int nextSide = -localChessTurn;
                int winner = PhoneGameRules.chessWinner(chessBoard, nextSide);
                if (winner != 0) {
                    localChessTurn = 0;
                    gameNotice = chessSideName(winner) + "将死对手，获得胜利";
                } else {
                    localChessTurn = nextSide;
                    gameNotice = "本地对弈进行中";
                }
            }
            selectedChessX = -1; selectedChessY = -1;
        }

        /**
         * Grid origin 37 by 124 with 14-unit spacing, accepted within 7 units. Remote play sends
         * column and row; local play places, then checks for a five-in-a-row winner, a full board
         * (a draw), or passes the turn between 1 and 2.
         */
        private void gomokuBoardClick(double mx, double my) {
            int left = 38 - 1;
            int top = 120 + 4;
            int cell = 14;
            int col = (int) Math.round((mx - left) / cell);
            int row = (int) Math.round((my - top) / cell);
            if (col < 0 || col >= 15 || row < 0 || row >= 15
                    || Math.abs(mx - (left + col * cell)) > 7
                    || Math.abs(my - (top + row * cell)) > 7) return;
            int turn = currentTurn("gomoku");
            if (turn == 0) {
                gameNotice = "本局已结束，请重新开局";
                return;
            }
            if (isRemoteGame("gomoku") && turn != gameMySide) {
                gameNotice = "请等待对手落子";
                return;
            }
            if (gomokuBoard[row * 15 + col] != 0) {
                gameNotice = "这里已经有棋子";
                return;
            }
            if (isRemoteGame("gomoku")) {
                sendAction("move", "gomoku", "", col, row, 0, 0);
            } else if (PhoneGameRules.placeGomoku(gomokuBoard, localGomokuTurn, col, row)) {
                int winner = PhoneGameRules.gomokuWinner(gomokuBoard, col, row);
                if (winner != 0) {
                    localGomokuTurn = 0;
                    gameNotice = gomokuSideName(winner) + "获胜";
                } else if (PhoneGameRules.isGomokuFull(gomokuBoard)) {
                    localGomokuTurn = 0;
                    gameNotice = "棋盘已满，本局和棋";
                } else {
                    localGomokuTurn = localGomokuTurn == 1 ? 2 : 1;
                    gameNotice = "本地对弈进行中";
                }
            }
        }

        /**
         * Clears any chess selection. A remote game sends "reset" and leaves the board to the
         * server; a local game gets a fresh board with side 1 to move.
         */
        private void resetGame(String game) {
            selectedChessX = -1; selectedChessY = -1;
            if (isRemoteGame(game)) {
                sendAction("reset", game, "", 0, 0, 0, 0);
                return;
            }
            if ("chess".equals(game)) { chessBoard = PhoneGameRules.newChessBoard(); localChessTurn = 1; }
            else if ("gomoku".equals(game)) { gomokuBoard = PhoneGameRules.newGomokuBoard(); localGomokuTurn = 1; }
            else { ludoBoard = PhoneGameRules.newLudoBoard(); localLudoTurn = 1; }
            gameNotice = "棋盘已重置";
        }
        /**
         * Marks the game installed so its page can open, clears the modal, switches to the game
         * page and accepts with the inviter's name. The board arrives in the server's next state.
         */
        private void acceptInvite() {
            String game = incomingInviteGame; String inviter = incomingInvitePlayer;
            if ("chess".equals(game)) chessInstalled = true;
            else if ("gomoku".equals(game)) gomokuInstalled = true;
            else if ("ludo".equals(game)) ludoInstalled = true;
            else if ("dou_dizhu".equals(game)) douDizhuInstalled = true;
            saveLocalState();
            incomingInviteGame = ""; incomingInvitePlayer = "";
            page = gamePage(game); sendAction("accept", game, inviter, 0, 0, 0, 0);
            gameNotice = "正在加入联机对局…"; transitionTicks = 8; rebuildInputs();
        }
        /**
         * Clears the modal before sending, so the decline goes out only once.
         */
        private void declineInvite() {
            String game = incomingInviteGame; incomingInviteGame = ""; incomingInvitePlayer = "";
            sendAction("decline", game, "", 0, 0, 0, 0); gameNotice = "已拒绝邀请";
        }
        /**
         * Every server request goes through here; unused coordinate fields are sent as 0.
         */
        private static void sendAction(String action, String game, String target, int a, int b, int c, int d) {
            PacketDistributor.sendToServer(new PhoneGameActionPayload(action, game, target, a, b, c, d));
        }
        /**
         * A remote game needs both a matching game name and a known opponent; otherwise the local
         * board and turn apply.
         */
        private boolean isRemoteGame(String game) { return activeRemoteGame.equals(game) && !gameOpponent.isEmpty(); }
        private int currentTurn(String game) {
            if (isRemoteGame(game)) return remoteTurn;
            if ("chess".equals(game)) return localChessTurn; if ("gomoku".equals(game)) return localGomokuTurn; return localLudoTurn;
        }
        private String chessSideName(int side) { return side > 0 ? "红方" : "黑方"; }
        private String gomokuSideName(int side) { return side == 1 ? "黑方" : "白方"; }
        private String ludoSideName(int side) { return side == 1 ? "红方" : "蓝方"; }
        private String gameDisplayName(String game) { return "chess".equals(game) ? "象棋" : ("gomoku".equals(game) ? "五子棋" : ("dou_dizhu".equals(game) ? "斗地主" : "飞行棋")); }
        /**
         * Unknown names fall through to ludo in both gamePage and gameDisplayName.
         */
        private static Page gamePage(String game) { return "chess".equals(game) ? Page.CHESS : ("gomoku".equals(game) ? Page.GOMOKU : ("dou_dizhu".equals(game) ? Page.DOU_DIZHU : Page.LUDO)); }
        private void musicClick(double mx, double my) {
            // The theme row toggles the built-in sound. Clicks right of x 208 on a track row star
            // it, and clicks elsewhere on the row play it.
            if (my >= 112 && my <= 154) { if (activeMinecraftSound != null) stopTrack(); else playTheme(); return; }
            int y = 158;
            for (Path track : filteredTracks()) {
                if (my >= y && my <= y + 28) {
                    String name = track.getFileName().toString();
                    if (mx > 208) {
                        if (favorites.contains(name)) favorites.remove(name); else favorites.add(name);
                    } else playTrack(track);
                    return;
                }
                y += 35; if (y > 333) break;
            }
            if (my >= 352 && my <= 390) {
                // Rescan clears the flag first, so scanTracks reads the folder again and refreshes
                // the notice.
                if (mx < 134) { tracksScanned = false; scanTracks(); } else { stopTrack(); musicNotice = "播放已停止"; }
            }
        }

        private void chatClick(double my) {
            if (minecraft.getConnection() == null) return;
            // Rows 29 units apart from y 91 index the server's player list in the order renderChat
            // drew it.
            int row = (int) ((my - 91) / 29.0D);
            List<PlayerInfo> players = new ArrayList<>(minecraft.getConnection().getOnlinePlayers());
            if (row >= 0 && row < Math.min(8, players.size())) rememberedTarget = players.get(row).getProfile().getName();
        }

        private void calculatorClick(double mx, double my) {
            // Grid of 62 by 56 from (18, 148); clicks in the gaps between keys still resolve to a
            // key by truncation.
            int col = (int) ((mx - 18) / 62.0D); int row = (int) ((my - 148) / 56.0D);
            if (col < 0 || col > 3 || row < 0 || row > 3) return;
            String[] map = {"7","8","9","÷","4","5","6","×","1","2","3","−","C","0","=","+"};
            String key = map[row * 4 + col];
            if (key.equals("C")) calculator = "0";
            else if (key.equals("=")) calculator = "计算结果已更新";
            else calculator = calculator.equals("0") ? key : calculator + key;
        }

        @Override
        public boolean mouseReleased(double mouseX, double mouseY, int button) {
            double mx = toPhoneX(mouseX); double my = toPhoneY(mouseY);
            // An upward drag of more than 42 units unlocks, going to HOME when no password is set;
            // any shorter drag snaps back.
            if (button == 0 && page == Page.LOCK) {
                if (dragStartY - my > 42) { page = password.isEmpty() ? Page.HOME : Page.PASSCODE; transitionTicks = 8; swipeOffset = 0; rebuildInputs(); }
                else swipeOffset = 0;
                return true;
            }
            if (button == 0 && draggingApp >= 0) {
                int app = draggingApp;
                // Moving 10 units or less counts as a tap and opens the app from where it was
                // pressed; a longer move reorders.
                boolean moved = Math.abs(mx - pressX) > 10 || Math.abs(my - pressY) > 10;
                if (moved) reorderHomeApp(app, mx, my); else openApp(app, pressX, pressY, 38);
                draggingApp = -1; draggingSlot = -1; return true;
            }
            if (button == 0 && page == Page.STORE) {
                // Installs only when no drag began, the pointer moved under 8 units, and the
                // release is still inside the pressed row.
                if (!storeDragging && storePressedIndex >= 0 && Math.abs(my - storePressedY) < 8) {
                    int[] apps = {7,8,9,10,11,12,13};
                    int index = storePressedIndex;
                    int rowY = 87 + index * 54 - storeScroll;
                    if (index < apps.length && my >= rowY && my <= rowY + 51) installOrOpen(apps[index]);
                }
                storePressedIndex = -1; storeDragging = false; return true;
            }
            return super.mouseReleased(mouseX, mouseY, button);
        }

        /**
         * Snaps the drop point to the nearest slot using icon centres (36, 103). Only the first
         * two rows can be targets, and the slot is capped at the last visible app. The swap is
         * done in the full HOME_ORDER, so hidden apps keep their places.
         */
        private void reorderHomeApp(int app, double mx, double my) {
            List<Integer> visible = visibleHomeApps();
            int col = Math.max(0, Math.min(3, (int) Math.round((mx - 36) / 60.0)));
            int row = Math.max(0, Math.min(1, (int) Math.round((my - 103) / 68.0)));
            int targetSlot = Math.min(visible.size() - 1, row * 4 + col);
            if (targetSlot < 0 || draggingSlot < 0 || targetSlot == draggingSlot) return;
            int target = visible.get(targetSlot);
            int fromIndex = HOME_ORDER.indexOf(app);
            int toIndex = HOME_ORDER.indexOf(target);
            if (fromIndex >= 0 && toIndex >= 0) {
                swapAppA = app; swapAppB = target;
                swapFromSlot = draggingSlot; swapToSlot = targetSlot;
                Collections.swap(HOME_ORDER, fromIndex, toIndex);
                swapAnimationStartedAt = Util.getMillis();
                saveLocalState();
            }
        }

        @Override
        public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
            if (button == 0 && page == Page.LOCK) {
                double delta = toPhoneY(mouseY) - dragStartY;
                // Clamps the swipe between 92 units up and 0, so the lock screen never moves down.
                swipeOffset = Math.max(-92, Math.min(0, (float) delta));
                return true;
            }
            if (button == 0 && draggingApp >= 0) {
                // Keeps the dragged icon within the grid area.
                this.dragX = Math.max(19, Math.min(251, (int) toPhoneX(mouseX)));
                this.dragY = Math.max(78, Math.min(350, (int) toPhoneY(mouseY)));
                return true;
            }
            if (button == 0 && page == Page.STORE && inPhone(mouseX, mouseY)) {
                double currentY = toPhoneY(mouseY);
                // Scrolling starts only after 4 units of movement, so small jitters during a tap
                // do not cancel it.
                if (Math.abs(currentY - storeDragStartY) > 4) storeDragging = true;
                if (storeDragging) setStoreScroll(storeScrollStart - (int) Math.round(currentY - storeDragStartY));
                return true;
            }
            return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        }

        @Override
        public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
            // The wheel scrolls 28 units per step, but only over the store's list band.
            if (page == Page.STORE && inPhone(mouseX, mouseY) && toPhoneY(mouseY) >= 82 && toPhoneY(mouseY) <= 404) {
                setStoreScroll(storeScroll - (int) Math.round(verticalAmount * 28));
                return true;
            }
            return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
        }

        /**
         * Clamps scroll to 0 to 61.
         */
        private void setStoreScroll(int value) {
            int maxScroll = Math.max(0, 61);
            storeScroll = Math.max(0, Math.min(maxScroll, value));
        }

        @Override
        public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
            // Escape (GLFW 256) in a landscape mode needs two presses within 500 ms. The second
            // press leaves the game on the server (chess only when remote), then returns home.
            // Otherwise Escape declines an open invite, closes the phone from HOME or LOCK, or
            // goes back one page.
            if (keyCode == 256) {
                if (chessLandscape) {
                    long now = Util.getMillis();
                    if (now - lastChessEscapeMillis <= 500) {
                        lastChessEscapeMillis = 0L;
                        if (isRemoteGame("chess")) sendAction("leave", "chess", "", 0, 0, 0, 0);
                        chessLandscape = false; page = Page.HOME; rebuildInputs();
                    } else { lastChessEscapeMillis = now; gameNotice = "再次按 Esc 返回手机界面"; }
                    return true;
                }
                if (page == Page.DOU_DIZHU) {
                    long now = Util.getMillis();
                    if (now - lastDizhuEscapeMillis <= 500) {
                        lastDizhuEscapeMillis = 0L;
                        sendAction("leave", "dou_dizhu", "", 0, 0, 0, 0);
                        dizhuLandscape = false; page = Page.HOME; rebuildInputs();
                    } else { lastDizhuEscapeMillis = now; dizhuNotice = "再次按 Esc 返回手机界面"; }
                    return true;
                }
                if (!incomingInviteGame.isEmpty()) declineInvite();
                else if (page == Page.HOME || page == Page.LOCK) onClose(); else navigateBackFromPage();
                return true;
            }
            // Digit keys 0 to 9 (codes 48 to 57) type on the passcode screen, and the fourth digit
            // verifies.
            if (page == Page.PASSCODE && keyCode >= 48 && keyCode <= 57 && entered.length() < 4) {
                entered = entered + Character.toString((char) keyCode);
                if (entered.length() == 4) verifyPassword();
                return true;
            }
            // Enter (257) sends the chat box as a private message to the chosen player, but only
            // when both are set and there is a connection.
            if (page == Page.CHAT && keyCode == 257 && chatBox != null && !chatBox.getValue().isBlank()
                    && !rememberedTarget.isBlank() && minecraft.getConnection() != null) {
                minecraft.getConnection().sendCommand("msg " + rememberedTarget + " " + chatBox.getValue());
                rememberedMessage = ""; chatBox.setValue(""); return true;
            }
            return super.keyPressed(keyCode, scanCode, modifiers);
        }

        @Override
        public void tick() {
            super.tick();
            if (shakeTicks > 0) shakeTicks--;
            if (transitionTicks > 0) transitionTicks--;
            // Ends the zoom after 230 ms. The two browser-backed pages hand off to the browser
            // screen; all others get their text boxes only now, since rebuildInputs creates none
            // mid-zoom.
            if (appTransitionActive && Util.getMillis() - appTransitionStartedAt >= 230) {
                appTransitionActive = false;
                if (page == Page.EDGE) { minecraft.setScreen(new PhoneChromiumBrowserScreen(this, "https://www.bing.com/", "Edge")); return; }
                if (page == Page.QQ_MUSIC) { minecraft.setScreen(new PhoneChromiumBrowserScreen(this, "https://y.qq.com/", "QQ 音乐")); return; }
                rebuildInputs();
            }
            // Clears the swap animation after 210 ms, so icons return to plain slot positions.
            if (swapAnimationStartedAt != 0 && Util.getMillis() - swapAnimationStartedAt >= 210) {
                swapAnimationStartedAt = 0L; swapAppA = -1; swapAppB = -1; swapFromSlot = -1; swapToSlot = -1;
            }
            if (rippleTicks > 0) rippleTicks--;
            // Copies the chat draft each tick so it survives page rebuilds and reopening.
            if (chatBox != null) rememberedMessage = chatBox.getValue();
        }

        /**
         * Returns to HOME with a short fade and no widgets; the next rebuildInputs restores inputs
         * for the current page.
         */
        void restoreAfterBrowser() {
            page = Page.HOME; appTransitionActive = false; transitionTicks = 5; clearWidgets();
        }

        @Override public void onClose() { super.onClose(); }
        /**
         * Keeps the game running while the phone is open.
         */
        @Override public boolean isPauseScreen() { return false; }

        /**
         * Reads the properties file once per session; a missing file keeps the defaults. Booleans
         * fall back to their default strings, and bad numbers fall back to 0. A password that is
         * neither empty nor four digits resets to the default, and an invalid account record is
         * wiped and signed out.
         */
        private static void loadLocalState() {
            if (settingsLoaded) {
                return;
            }
            settingsLoaded = true;
            Path path = settingsPath();
            if (!Files.isRegularFile(path)) {
                return;
            }
            Properties values = new Properties();
            try (BufferedReader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                values.load(reader);
                chessInstalled = Boolean.parseBoolean(values.getProperty("chessInstalled", "false"));
                gomokuInstalled = Boolean.parseBoolean(values.getProperty("gomokuInstalled", "false"));
                wechatInstalled = Boolean.parseBoolean(values.getProperty("wechatInstalled", "false"));
                ludoInstalled = Boolean.parseBoolean(values.getProperty("ludoInstalled", "false"));
                edgeInstalled = Boolean.parseBoolean(values.getProperty("edgeInstalled", "false"));
                qqMusicInstalled = Boolean.parseBoolean(values.getProperty("qqMusicInstalled", "false"));
                douDizhuInstalled = Boolean.parseBoolean(values.getProperty("douDizhuInstalled", "false"));
                try {
                    selectedFont = Math.floorMod(Integer.parseInt(values.getProperty("selectedFont", "0")), FONT_OPTIONS.length);
                } catch (NumberFormatException ignored) {
                    selectedFont = 0;
                }
                password = values.getProperty("password", "1234");
                virtualAccountName = values.getProperty("virtualAccountName", "").strip();
                virtualAccountSalt = values.getProperty("virtualAccountSalt", "");
                virtualAccountPinHash = values.getProperty("virtualAccountPinHash", "");
                virtualAccountSignedIn = Boolean.parseBoolean(values.getProperty("virtualAccountSignedIn", "false"));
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
                try {
                    wallpaperIndex = Math.max(0, Integer.parseInt(values.getProperty("wallpaper", "0")));
                } catch (NumberFormatException ignored) {
                    wallpaperIndex = 0;
                }
                if (!password.matches("[0-9]{4}") && !password.isEmpty()) {
                    password = "1234";
                }
                if (!validStoredVirtualAccount()) {
                    virtualAccountName = "";
                    virtualAccountSalt = "";
                    virtualAccountPinHash = "";
                    virtualAccountSignedIn = false;
                } else if (!hasVirtualAccount()) {
                    virtualAccountSignedIn = false;
                }
                loadHomeOrder(values.getProperty("homeOrder", ""));
                loadWechatFriends(values.getProperty("wechatFriends", ""));
            } catch (IOException ignored) {
                gameNotice = "本地手机设置读取失败，将使用默认值";
            }
        }

        /**
         * Comma-separated names; blanks, names over 32 chars and duplicates are dropped, then
         * sorted case-insensitively.
         */
        private static void loadWechatFriends(String encoded) {
            WECHAT_FRIENDS.clear();
            if (encoded.isBlank()) {
                return;
            }
            for (String name : encoded.split(",")) {
                String normalized = name.strip();
                if (!normalized.isEmpty()
                        && normalized.length() <= 32
                        && !WECHAT_FRIENDS.contains(normalized)) {
                    WECHAT_FRIENDS.add(normalized);
                }
            }
            WECHAT_FRIENDS.sort(String.CASE_INSENSITIVE_ORDER);
        }

        /**
         * Keeps known ids in saved order, drops unknown ids and duplicates, and appends any
         * missing defaults. "13,1,99,1" becomes 13, 1 followed by the other eight defaults. Any
         * non-numeric part aborts and keeps the current order.
         */
        private static void loadHomeOrder(final String encoded) {
            if (encoded.isBlank()) {
                return;
            }
            List<Integer> parsed = new ArrayList<>();
            try {
                for (String part : encoded.split(",")) {
                    int app = Integer.parseInt(part.strip());
                    if (DEFAULT_HOME_ORDER.contains(app) && !parsed.contains(app)) {
                        parsed.add(app);
                    }
                }
            } catch (NumberFormatException ignored) {
                return;
            }
            for (int app : DEFAULT_HOME_ORDER) {
                if (!parsed.contains(app)) {
                    parsed.add(app);
                }
            }
            if (parsed.size() == DEFAULT_HOME_ORDER.size()) {
                HOME_ORDER.clear();
                HOME_ORDER.addAll(parsed);
            }
        }

        /**
         * Writes every persistent field at once, so the file always matches the current static
         * state. A write failure sets gameNotice instead of throwing.
         */
        private static void saveLocalState() {
            Properties values = new Properties();
            values.setProperty("chessInstalled", Boolean.toString(chessInstalled));
            values.setProperty("gomokuInstalled", Boolean.toString(gomokuInstalled));
            values.setProperty("wechatInstalled", Boolean.toString(wechatInstalled));
            values.setProperty("ludoInstalled", Boolean.toString(ludoInstalled));
            values.setProperty("edgeInstalled", Boolean.toString(edgeInstalled));
            values.setProperty("qqMusicInstalled", Boolean.toString(qqMusicInstalled));
            values.setProperty("douDizhuInstalled", Boolean.toString(douDizhuInstalled));
            values.setProperty("selectedFont", Integer.toString(selectedFont));
            values.setProperty("password", password);
            values.setProperty("virtualAccountName", virtualAccountName);
            values.setProperty("virtualAccountSalt", virtualAccountSalt);
            values.setProperty("virtualAccountPinHash", virtualAccountPinHash);
            values.setProperty("virtualAccountSignedIn", Boolean.toString(virtualAccountSignedIn));
            values.setProperty("airplaneMode", Boolean.toString(airplaneMode));
            values.setProperty("wifiEnabled", Boolean.toString(wifiEnabled));
            values.setProperty("bluetoothEnabled", Boolean.toString(bluetoothEnabled));
            values.setProperty("cellularEnabled", Boolean.toString(cellularEnabled));
            values.setProperty("hotspotEnabled", Boolean.toString(hotspotEnabled));
            values.setProperty("largeText", Boolean.toString(largeText));
            values.setProperty("highContrastText", Boolean.toString(highContrastText));
            values.setProperty("reduceMotion", Boolean.toString(reduceMotion));
            values.setProperty("standbyDisplay", Boolean.toString(standbyDisplay));
            values.setProperty("lowPowerMode", Boolean.toString(lowPowerMode));
            values.setProperty("wallpaper", Integer.toString(wallpaperIndex));
            values.setProperty("homeOrder", HOME_ORDER.stream().map(String::valueOf).collect(Collectors.joining(",")));
            values.setProperty("wechatFriends", String.join(",", WECHAT_FRIENDS));
            Path path = settingsPath();
            try {
                Files.createDirectories(path.getParent());
                try (BufferedWriter writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                    values.store(writer, "Phone OS local settings");
                }
            } catch (IOException ignored) {
                gameNotice = "本地手机设置保存失败";
            }
        }

        /**
         * The settings file lives under the game directory's config folder.
         */
        private static Path settingsPath() {
            return Minecraft.getInstance().gameDirectory.toPath()
                    .resolve("config")
                    .resolve("generated_mod_phone.properties");
        }

        /**
         * Diffs the current board against the incoming one: a square that became empty is the
         * start, and any other changed square is the end. Both are converted to column (index % 9)
         * and row (index / 9). With no change, or only one side found, no animation starts.
         */
        private static void markRemoteChessAnimation(int[] nextBoard) {
            if (chessBoard == null
                    || nextBoard == null
                    || chessBoard.length != nextBoard.length) {
                return;
            }
            int from = -1;
            int to = -1;
            for (int index = 0; index < nextBoard.length; index++) {
                if (chessBoard[index] == nextBoard[index]) {
                    continue;
                }
                if (nextBoard[index] == 0) {
                    from = index;
                } else {
                    to = index;
                }
            }
            if (from >= 0 && to >= 0) {
                chessAnimationFromX = from % 9;
                chessAnimationFromY = from / 9;
                chessAnimationToX = to % 9;
                chessAnimationToY = to / 9;
                chessAnimationPiece = nextBoard[to];
                chessMoveAnimationStartedAt = Util.getMillis();
                chessLastMoveX = chessAnimationToX;
                chessLastMoveY = chessAnimationToY;
            }
        }

        // Board format: DDZ1;started;finished;roomSize;landlord;lastPlayer;lastCount;lastRank;hand|counts|lastCards
        private static void applyDizhuState(PhoneGameStatePayload payload) {
            String encoded = payload.board();
            if (encoded == null || !encoded.startsWith("DDZ1;")) {
                return;
            }
            try {
                // After dropping "DDZ1;", "|" splits the header, counts and last cards, keeping
                // empty trailing sections. "DDZ1;1;0;3;0;2;1;11;4,5,47|17,17,20|44" gives started,
                // not finished, room 3, landlord 0, hand 4, 5, 47, counts 17, 17, 20, 0 and last
                // cards 44.
                String[] sections = encoded.substring(5).split("\\|", -1);
                String[] header = sections[0].split(";", -1);
                if (header.length < 8 || sections.length < 3) {
                    return;
                }
                dizhuStarted = "1".equals(header[0]);
                boolean dizhuFinished = "1".equals(header[1]);
                dizhuRoomSize = Math.max(1, Math.min(4, Integer.parseInt(header[2])));
                dizhuLandlord = Integer.parseInt(header[3]);
                dizhuLastPlayer = Integer.parseInt(header[4]);
                dizhuLastPlayedCount = Integer.parseInt(header[5]);
                dizhuLastRank = Integer.parseInt(header[6]);
                // A finished game sets turn to -1, which never equals your seat, so play and pass
                // are refused.
                dizhuTurn = dizhuFinished ? -1 : payload.turn();
                dizhuMySeat = payload.side();
                dizhuHand.clear();
                if (!sections[0].isEmpty()) {
                    String handPart = header.length > 7 ? header[7] : "";
                    if (!handPart.isBlank()) {
                        for (String value : handPart.split(",")) {
                            int card = Integer.parseInt(value);
                            // Ignores ids outside 0 to 53 and repeats, so the hand holds each card
                            // at most once.
                            if (card >= 0 && card < 54 && !dizhuHand.contains(card)) {
                                dizhuHand.add(card);
                            }
                        }
                    }
                }
                Arrays.fill(dizhuPlayerCounts, 0);
                String[] counts = sections[1].split(",", -1);
                for (int i = 0; i < Math.min(counts.length, 4); i++) {
                    dizhuPlayerCounts[i] = Math.max(0, Math.min(54, Integer.parseInt(counts[i])));
                }
                dizhuLastCards.clear();
                if (!sections[2].isBlank()) {
                    for (String value : sections[2].split(",")) {
                        int card = Integer.parseInt(value);
                        if (card >= 0 && card < 54) {
                            dizhuLastCards.add(card);
                        }
                    }
                }
                // Keeps only selected cards still in the new hand, so a play the server accepted
                // clears itself.
                dizhuSelected.removeIf(card -> !dizhuHand.contains(card));
                dizhuNotice = payload.message();
            } catch (NumberFormatException ignored) {
                dizhuNotice = "斗地主状态同步失败，请重新打开手机";
            }
        }

        /**
         * Applies one server event to the static game state and to the open phone screen, if any.
         * Settings are loaded first so the saveLocalState calls below do not overwrite the file
         * with defaults when no screen has been opened yet. Every event ends by giving the open
         * screen a short fade and rebuilt inputs; a "state" event also switches it to that game's
         * page.
         */
        private static void applyGamePayload(PhoneGameStatePayload payload) {
            loadLocalState();
            Minecraft minecraft = Minecraft.getInstance();
            switch (payload.event()) {
                // An invite opens a phone when no other screen is showing, so the modal appears at
                // once; it is also echoed to chat.
                case "invite" -> {
                    incomingInviteGame = payload.game();
                    incomingInvitePlayer = payload.player();
                    gameNotice = payload.message();
                    if (minecraft.player != null) {
                        minecraft.player.displayClientMessage(Component.literal(payload.message()), false);
                    }
                    if (minecraft.screen == null) {
                        minecraft.setScreen(new PhoneScreen());
                    }
                }
                case "state" -> {
                    // Card-table states go through applyDizhuState and force the landscape table.
                    // The early return skips the shared screen update at the end.
                    if ("dou_dizhu".equals(payload.game())) {
                        applyDizhuState(payload);
                        activeRemoteGame = payload.game();
                        gameOpponent = payload.player();
                        remoteTurn = payload.turn();
                        gameMySide = payload.side();
                        incomingInviteGame = "";
                        incomingInvitePlayer = "";
                        douDizhuInstalled = true;
                        saveLocalState();
                        if (minecraft.screen == null) {
                            minecraft.setScreen(new PhoneScreen());
                        }
                        if (minecraft.screen instanceof PhoneScreen screen) {
                            screen.dizhuLandscape = true;
                            screen.page = Page.DOU_DIZHU;
                            screen.transitionTicks = 0;
                            screen.rebuildInputs();
                        }
                        return;
                    }
                    // Expected board sizes: 90 for chess (9x10), 225 for gomoku (15x15), 10 for
                    // ludo. Any other game name is also treated as ludo.
                    int expectedLength = "chess".equals(payload.game())
                            ? 90
                            : "gomoku".equals(payload.game()) ? 225 : 10;
                    int[] decoded = PhoneGameRules.decodeBoard(payload.board(), expectedLength);
                    // An invalid state keeps the current board and sends at most one "sync" until
                    // a valid state arrives.
                    if (!PhoneGameRules.isValidSynchronizedState(
                            payload.game(), decoded, payload.turn(), payload.side())) {
                        gameNotice = "收到异常棋局状态，已保留当前棋盘并请求重新同步";
                        if (minecraft.player != null) {
                            minecraft.player.displayClientMessage(phoneText(gameNotice), false);
                        }
                        if (!invalidStateResyncPending && minecraft.getConnection() != null) {
                            invalidStateResyncPending = true;
                            sendAction("sync", "", "", 0, 0, 0, 0);
                        }
                        return;
                    }
                    invalidStateResyncPending = false;
                    activeRemoteGame = payload.game();
                    gameOpponent = payload.player();
                    remoteTurn = payload.turn();
                    gameMySide = payload.side();
                    gameNotice = payload.message();
                    incomingInviteGame = "";
                    incomingInvitePlayer = "";
                    selectedChessX = -1;
                    selectedChessY = -1;
                    if ("chess".equals(payload.game())) {
                        chessInstalled = true;
                        // The animation is worked out before chessBoard is replaced, since the
                        // diff needs the old board.
                        markRemoteChessAnimation(decoded);
                        chessBoard = decoded;
                    } else if ("gomoku".equals(payload.game())) {
                        gomokuInstalled = true;
                        gomokuBoard = decoded;
                    } else {
                        ludoInstalled = true;
                        ludoBoard = decoded;
                    }
                    saveLocalState();
                    if (minecraft.screen == null) {
                        minecraft.setScreen(new PhoneScreen());
                    }
                    // Only chess states switch the screen into landscape; gomoku and ludo stay on
                    // the portrait page.
                    if (minecraft.screen instanceof PhoneScreen screen && "chess".equals(payload.game())) {
                        screen.chessLandscape = true;
                        screen.page = Page.CHESS;
                        screen.transitionTicks = 0;
                        screen.rebuildInputs();
                    }
                }
                case "ended" -> {
                    // Boards reset only when the ended game is the active remote one. The last
                    // branch clears the card table for any other game name.
                    if (activeRemoteGame.equals(payload.game())) {
                        if ("chess".equals(payload.game())) {
                            chessBoard = PhoneGameRules.newChessBoard();
                            localChessTurn = 1;
                        } else if ("gomoku".equals(payload.game())) {
                            gomokuBoard = PhoneGameRules.newGomokuBoard();
                            localGomokuTurn = 1;
                        } else if ("ludo".equals(payload.game())) {
                            ludoBoard = PhoneGameRules.newLudoBoard();
                            localLudoTurn = 1;
                        } else {
                            dizhuHand.clear();
                            dizhuSelected.clear();
                            dizhuLastCards.clear();
                            dizhuRoomSize = 1;
                            dizhuStarted = false;
                            Arrays.fill(dizhuPlayerCounts, 0);
                        }
                        activeRemoteGame = "";
                        gameOpponent = "";
                        remoteTurn = 0;
                        gameMySide = 0;
                    }
                    gameNotice = payload.message();
                    // Leaves landscape only for the game that ended, then returns to HOME.
                    if (minecraft.screen instanceof PhoneScreen screen) {
                        if ("dou_dizhu".equals(payload.game())) {
                            screen.dizhuLandscape = false;
                        }
                        if ("chess".equals(payload.game())) {
                            screen.chessLandscape = false;
                        }
                        screen.page = Page.HOME;
                    }
                }
                // Clears all remote context and the card table. A landscape flag is cleared only
                // when the payload names that game.
                case "idle" -> {
                    activeRemoteGame = "";
                    gameOpponent = "";
                    incomingInviteGame = "";
                    incomingInvitePlayer = "";
                    remoteTurn = 0;
                    gameMySide = 0;
                    dizhuHand.clear();
                    dizhuSelected.clear();
                    dizhuLastCards.clear();
                    dizhuRoomSize = 1;
                    dizhuLandlord = -1;
                    dizhuTurn = -1;
                    dizhuMySeat = -1;
                    dizhuStarted = false;
                    Arrays.fill(dizhuPlayerCounts, 0);
                    if (minecraft.screen instanceof PhoneScreen screen) {
                        if ("dou_dizhu".equals(payload.game())) {
                            screen.dizhuLandscape = false;
                        }
                        if ("chess".equals(payload.game())) {
                            screen.chessLandscape = false;
                        }
                        screen.page = Page.HOME;
                    }
                }
                // Updates the notice. For the card table it also clears the selection, so a
                // refused play can be chosen again.
                case "notice" -> {
                    gameNotice = payload.message();
                    if ("dou_dizhu".equals(payload.game())) {
                        dizhuNotice = payload.message();
                        dizhuSelected.clear();
                    }
                }
                default -> {
                }
            }
            if (minecraft.screen instanceof PhoneScreen screen) {
                if (payload.event().equals("state")) {
                    screen.page = gamePage(payload.game());
                }
                screen.transitionTicks = 6;
                screen.rebuildInputs();
            }
        }
    }
}
