package cn.ixvemex.generated.emelectronicsmod;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.NativeImage;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import javax.sound.sampled.Clip;

import net.minecraft.Util;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Holds the static helpers that feed server updates into the phone screen each client tick and
 * open it from the key binding or from hooks.
 */
public final class PhoneClient {
    // 默认按键 71 = G
    private static final KeyMapping OPEN_KEY = new KeyMapping(
            "key.em_electronics_mod.open_phone",
            InputConstants.Type.KEYSYM,
            71,
            "key.categories.ui"
    );

    private PhoneClient() {
    }

    /**
     * Runs once while key mappings are registered, so the browser setup and the open hook are in
     * place before any tick can try to open the phone.
     */
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        PhoneChromiumBridge.configureSecureBrowsing();
        PhoneClientHooks.install(PhoneClient::open);
        event.register(OPEN_KEY);
    }

    /**
     * Runs on the client thread after every tick. Updates received from the network are applied
     * here rather than when they arrive, so the static screen state is only changed from this
     * thread.
     */
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        PhoneGameStatePayload payload;
        // Each inbox is drained until poll returns null, so any number of payloads that arrived
        // since the last tick are all applied in this same tick.
        while ((payload = PhoneGameClientInbox.poll()) != null) {
            receiveGamePayload(payload);
        }
        PhoneChatStatePayload chatPayload;
        while ((chatPayload = PhoneChatClientInbox.poll()) != null) {
            PhoneScreen.receiveWechatChat(chatPayload);
        }
        PhoneChannelStatePayload channelPayload;
        while ((channelPayload = PhoneChannelClientInbox.pollMessage()) != null) {
            PhoneScreen.receiveWechatChannel(channelPayload);
        }
        PhoneChannelCreatedStatePayload channelCreatedPayload;
        while ((channelCreatedPayload = PhoneChannelClientInbox.pollCreated()) != null) {
            PhoneScreen.receiveWechatChannelCreated(channelCreatedPayload);
        }
        PhoneWorkshopStatePayload workshopPayload;
        while ((workshopPayload = PhoneWorkshopClientInbox.poll()) != null) {
            PhoneScreen.applyWorkshopPayload(workshopPayload);
        }
        PhoneProfileStatePayload profilePayload;
        while ((profilePayload = PhoneProfileClientInbox.poll()) != null) {
            PhoneScreen.applyRemoteProfile(profilePayload);
        }
        // These run after the inboxes are drained, so anything queued above is handled within the
        // same tick.
        PhoneScreen.tickProfileSync();
        PhoneScreen.drainPendingWechatMessages();
        PhoneScreen.drainPendingChannelMessages();
        PhoneScreen.drainPendingChannelCreated();
        PhoneScreen.tickPendingCameraCapture();
        // consumeClick comes first in the chain, so a press is used up even when the phone cannot
        // open. A click made while another screen is up or without a phone item is therefore
        // dropped rather than replayed later.
        if (OPEN_KEY.consumeClick()
                && minecraft.screen == null
                && minecraft.player != null
                && minecraft.player.getInventory().contains(new ItemStack(GeneratedMod.PHONE.get()))) {
            open();
        }
    }

    /**
     * Does nothing without a player. Sync requests are sent only while a server connection exists,
     * so opening the phone offline shows only local state.
     */
    public static void open() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) {
            PhoneScreen screen = new PhoneScreen();
            // The screen is locked before it is shown, so the first frame is drawn with the lock
            // already applied.
            screen.lockForOpen();
            minecraft.setScreen(screen);
            if (minecraft.getConnection() != null) {
                // "sync" with empty strings and zero numbers asks the server for the current game
                // state; the reply comes back through the game inbox on a later tick.
                PacketDistributor.sendToServer(new PhoneGameActionPayload("sync", "", "", 0, 0, 0, 0));
                PacketDistributor.sendToServer(new PhoneWorkshopActionPayload("sync", "", ""));
                PhoneScreen.ensureOwnProfileLoaded();
                PhoneScreen.pushOwnProfile();
            }
        }
    }

    public static void receiveGamePayload(PhoneGameStatePayload payload) {
        PhoneScreen.applyGamePayload(payload);
    }

    /**
     * Static fields keep their values after the screen closes and are shared by every PhoneScreen.
     * Instance fields such as the landscape flags, drag state and escape timestamps start fresh
     * each time a new screen is opened.
     */
    public static final class PhoneScreen extends Screen {
        /**
         * The display area sits 7 pixels inside the phone frame on every side: 270 - 7 = 263 and
         * 440 - 7 = 433.
         */
        private static final int PHONE_W = 270;
        private static final int PHONE_H = 440;
        private static final int SCREEN_LEFT = 7;
        private static final int SCREEN_TOP = 7;
        private static final int SCREEN_RIGHT = 263;
        private static final int SCREEN_BOTTOM = 433;
        /**
         * These are indices into APPS: camera, music, SMS and settings.
         */
        private static final int[] DOCK_APPS = {0, 2, 3, 5};
        private static final int DOCK_TOP = 358;
        private static final int DOCK_HEIGHT = 58;
        private static final int DOCK_ICON_SIZE = 38;
        /**
         * GO_APP and DOU_DIZHU_APP must keep matching the positions of "围棋" and "斗地主" in APPS,
         * APPS_EN and APP_ICONS.
         */
        private static final int GO_APP = 12;
        private static final int DOU_DIZHU_APP = 13;
        private static final String DOU_DIZHU = "dou_dizhu";
        private static final int DIZHU_MAX_PLAYERS = 4;
        /**
         * 54 is a full deck: 52 cards plus two jokers.
         */
        private static final int DIZHU_CARD_COUNT = 54;
        private static final int DIZHU_LANDSCAPE_W = 960;
        private static final int DIZHU_LANDSCAPE_H = 540;
        private static final int GO_BOARD_LEFT = 70;
        private static final int GO_BOARD_TOP = 72;
        private static final int GO_BOARD_CELL = 24;
        /**
         * 432 / 24 = 18 cells, which gives 19 lines, and the board ends at 70 + 432 = 502.
         */
        private static final int GO_BOARD_EDGE = 432;
        private static final int CHESS_LANDSCAPE_W = 960;
        private static final int CHESS_LANDSCAPE_H = 540;
        private static final int CHESS_LANDSCAPE_LEFT = 145;
        private static final int CHESS_LANDSCAPE_TOP = 70;
        private static final int CHESS_LANDSCAPE_CELL = 45;
        /**
         * APPS, APPS_EN and APP_ICONS are parallel arrays indexed by app id. Adding an app means
         * adding it at the same index in all three.
         */
        private static final String[] APPS = {"相机", "计算器", "音乐", "短信", "天气", "设置", "AppStore", "象棋", "五子棋", "微信", "已移除", "浏览器", "围棋", "斗地主"};
        private static final String[] APPS_EN = {"Camera", "Calculator", "Music", "SMS", "Weather", "Settings", "AppStore", "Chess", "Gomoku", "WeChat", "Removed", "Browser", "Go", "Dou Dizhu"};
        private static final ResourceLocation PHONE_FONT = ResourceLocation.fromNamespaceAndPath("em_electronics_mod", "phone_ui");
        /**
         * FONT_OPTIONS and FONT_NAMES are parallel, and selectedFont indexes both.
         */
        private static final ResourceLocation[] FONT_OPTIONS = {
                PHONE_FONT,
                ResourceLocation.fromNamespaceAndPath("minecraft", "default"),
                ResourceLocation.fromNamespaceAndPath("minecraft", "uniform"),
                ResourceLocation.fromNamespaceAndPath("em_electronics_mod", "lxgw_wenkai"),
                ResourceLocation.fromNamespaceAndPath("em_electronics_mod", "lxgw_wenkai_light")
        };
        private static final String[] FONT_NAMES = {"Phone 字体", "Minecraft 默认", "Minecraft 等宽", "霞鹜文楷", "霞鹜文楷·细"};
        /**
         * Workshop app ids start at 1000 so they cannot collide with built-in ids 0 to 13.
         */
        private static final int WORKSHOP_APP_BASE = 1000;
        private static final int STORE_BUILTIN_COUNT = 6;
        private static int selectedFont;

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

        private static final class WechatConversation {
            private final String name;
            private final String avatar;
            private final int color;
            private final boolean group;
            private final List<String> messages = new ArrayList<>();
            private String lastMessage;
            private String time;
            private int unread;
            // 最近更新时间（System.nanoTime），用于比较先后
            private long updatedAt;

            private WechatConversation(String name, String avatar, int color, String lastMessage, String time, boolean group) {
                this.name = name;
                this.avatar = avatar;
                this.color = color;
                this.group = group;
                this.lastMessage = lastMessage;
                this.time = time;
                this.unread = 0;
                this.updatedAt = System.nanoTime();
                // With an empty opening message the history starts empty, so no blank bubble is
                // shown.
                if (!lastMessage.isEmpty()) {
                    messages.add(lastMessage);
                }
            }

            private WechatConversation(String name, String avatar, int color, String lastMessage, String time) {
                this(name, avatar, color, lastMessage, time, false);
            }

            private WechatConversation(String name, String avatar, int color) {
                this(name, avatar, color, "", "刚刚", false);
            }

            private WechatConversation(String name, String avatar, int color, boolean group) {
                this(name, avatar, color, "", "刚刚", group);
            }

            /**
             * Lines that start with "我：" are the player's own messages and do not add to unread.
             * Every receive restarts the shared message animation and refreshes the clock text.
             */
            private void receive(String message) {
                messages.add(message);
                lastMessage = message;
                if (!message.startsWith("我：")) {
                    unread++;
                }
                wechatMessageAnimationStartedAt = Util.getMillis();
                time = currentClockText();
                updatedAt = System.nanoTime();
            }
        }

        /**
         * Relative with no attenuation, so the looping theme plays at the same volume wherever the
         * player stands.
         */
        private static final class PhoneThemeSound extends AbstractSoundInstance {
            private PhoneThemeSound() {
                super(GeneratedMod.PHONE_THEME.get(), SoundSource.RECORDS, RandomSource.create());
                volume = 0.72F;
                pitch = 1.0F;
                looping = true;
                delay = 0;
                attenuation = SoundInstance.Attenuation.NONE;
                relative = true;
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

        /**
         * Durations in milliseconds.
         */
        private static final long APP_TRANSITION_MILLIS = 230L;
        private static final long APP_SWAP_MILLIS = 210L;

        private static final DateTimeFormatter CLOCK_FORMAT = DateTimeFormatter.ofPattern("HH:mm");
        /**
         * Dots instead of colons keep the capture name usable as a file name on Windows.
         */
        private static final DateTimeFormatter CAPTURE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss");
        /**
         * Long.MIN_VALUE can never match a real second, so the first clock request always rebuilds
         * cachedClockText.
         */
        private static long cachedClockSecond = Long.MIN_VALUE;
        private static String cachedClockText = "00:00";
        /**
         * Built once when the class loads.
         */
        private static final int[][] LUDO_TRACK = buildLudoTrack();
        /**
         * WALLPAPER_NAMES, WALLPAPERS and WALLPAPER_SIZES are parallel. Each size is the image's
         * pixel width and height, {width, height}.
         */
        private static final String[] WALLPAPER_NAMES = {"曜夜", "碧浪", "蓝纱", "晨曦", "海岸", "极光", "气泡", "雪山", "霓虹城"};
        private static final ResourceLocation[] WALLPAPERS = {
                ResourceLocation.fromNamespaceAndPath("em_electronics_mod", "textures/gui/wallpaper_eclipse.png"),
                ResourceLocation.fromNamespaceAndPath("em_electronics_mod", "textures/gui/wallpaper_beach.png"),
                ResourceLocation.fromNamespaceAndPath("em_electronics_mod", "textures/gui/wallpaper_silk.png"),
                ResourceLocation.fromNamespaceAndPath("em_electronics_mod", "textures/gui/wallpaper_sunrise.png"),
                ResourceLocation.fromNamespaceAndPath("em_electronics_mod", "textures/gui/wallpaper_coast.png"),
                ResourceLocation.fromNamespaceAndPath("em_electronics_mod", "textures/gui/wallpaper_aurora.png"),
                ResourceLocation.fromNamespaceAndPath("em_electronics_mod", "textures/gui/wallpaper_bubbles.png"),
                ResourceLocation.fromNamespaceAndPath("em_electronics_mod", "textures/gui/wallpaper_alpine.png"),
                ResourceLocation.fromNamespaceAndPath("em_electronics_mod", "textures/gui/wallpaper_neon_city.png")
        };
        private static final int[][] WALLPAPER_SIZES = {
                {640, 1385}, {640, 1138}, {640, 1385},
                {1024, 1024}, {1024, 1024}, {1024, 1024},
                {1024, 1024}, {1024, 1024}, {1024, 1024}
        };
        // App 图标；天气与已移除两项为 null。
        private static final ResourceLocation[] APP_ICONS = {
                ResourceLocation.fromNamespaceAndPath("em_electronics_mod", "textures/gui/app_icons/camera.png"),
                ResourceLocation.fromNamespaceAndPath("em_electronics_mod", "textures/gui/app_icons/calculator.png"),
                ResourceLocation.fromNamespaceAndPath("em_electronics_mod", "textures/gui/app_icons/music.png"),
                ResourceLocation.fromNamespaceAndPath("em_electronics_mod", "textures/gui/app_icons/sms.png"),
                null,
                ResourceLocation.fromNamespaceAndPath("em_electronics_mod", "textures/gui/app_icons/settings.png"),
                ResourceLocation.fromNamespaceAndPath("em_electronics_mod", "textures/gui/app_icons/app_store.png"),
                ResourceLocation.fromNamespaceAndPath("em_electronics_mod", "textures/gui/app_icons/chess.png"),
                ResourceLocation.fromNamespaceAndPath("em_electronics_mod", "textures/gui/app_icons/gomoku.png"),
                ResourceLocation.fromNamespaceAndPath("em_electronics_mod", "textures/gui/app_icons/wechat.png"),
                null,
                ResourceLocation.fromNamespaceAndPath("em_electronics_mod", "textures/gui/app_icons/browser.png"),
                ResourceLocation.fromNamespaceAndPath("em_electronics_mod", "textures/gui/app_icons/go.png"),
                ResourceLocation.fromNamespaceAndPath("em_electronics_mod", "textures/gui/app_icons/dou_dizhu.png")
        };

        private static boolean customWallpapersLoaded;
        private static final List<ResourceLocation> CUSTOM_WALLPAPERS = new ArrayList<>();
        private static final List<String> CUSTOM_WALLPAPER_NAMES = new ArrayList<>();

        /**
         * The four ALL_WALLPAPER_* lists are parallel and must be grown and cleared together.
         */
        private static final List<ResourceLocation> ALL_WALLPAPERS = new ArrayList<>();
        private static final List<String> ALL_WALLPAPER_NAMES = new ArrayList<>();
        private static final List<Integer> ALL_WALLPAPER_WIDTHS = new ArrayList<>();
        private static final List<Integer> ALL_WALLPAPER_HEIGHTS = new ArrayList<>();

        private static int wallpaperPage;
        /**
         * Default app order on the home screen: calculator, AppStore, chess, gomoku, WeChat and
         * browser. HOME_ORDER starts as a mutable copy of it.
         */
        private static final List<Integer> DEFAULT_HOME_ORDER = List.of(1, 6, 7, 8, 9, 11);
        private static final List<Integer> HOME_ORDER = new ArrayList<>(DEFAULT_HOME_ORDER);

        private static final List<WorkshopApp> WORKSHOP_APPS = new ArrayList<>();
        private static final List<Integer> INSTALLED_WORKSHOP_APPS = new ArrayList<>();

        /**
         * Cached home app list. After changing HOME_ORDER or any install flag, set the dirty flag,
         * or the old list keeps being shown.
         */
        private static List<Integer> visibleHomeAppsCache = List.of();
        private static boolean visibleHomeAppsCacheDirty = true;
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
        /**
         * -1 means no conversation is open.
         */
        private static int wechatConversation = -1;
        private static String wechatDraft = "";
        private static String wechatNotice = "添加在线玩家，开始真实聊天";
        private static boolean wechatDataInitialized;
        private static final String WECHAT_DEFAULT_CHANNEL = "公共频道";
        private static boolean wechatCreatingChannel;
        private static String wechatChannelName = "";

        private static String lastScreenshot = "";

        private static final List<WechatConversation> WECHAT_CONVERSATIONS = new ArrayList<>();
        private static final List<String> WECHAT_FRIENDS = new ArrayList<>();
        private static final List<String> WECHAT_CHANNELS = new ArrayList<>();
        /**
         * Concurrent queues, so updates can be added from another thread while the tick drains
         * them.
         */
        private static final Queue<PhoneChatStatePayload> PENDING_WECHAT_MESSAGES = new ConcurrentLinkedQueue<>();
        private static final Queue<PhoneChannelStatePayload> PENDING_CHANNEL_MESSAGES = new ConcurrentLinkedQueue<>();
        private static final Queue<PhoneChannelCreatedStatePayload> PENDING_CHANNEL_CREATED = new ConcurrentLinkedQueue<>();
        private static final List<String> favorites = new ArrayList<>();

        private static Clip activeClip;
        private static SoundInstance activeMinecraftSound;

        private static int[] chessBoard = PhoneGameRules.newChessBoard();
        private static int[] gomokuBoard = PhoneGameRules.newGomokuBoard();
        private static int[] goBoard = PhoneGameRules.newGoBoard();
        private static int[] ludoBoard = PhoneGameRules.newLudoBoard();
        private static int localChessTurn = 1;
        private static int localGomokuTurn = 1;
        private static int localGoTurn = 1;
        private static int localLudoTurn = 1;
        /**
         * -1 means no chess piece is selected.
         */
        private static int selectedChessX = -1;
        private static int selectedChessY = -1;

        private static String activeRemoteGame = "";
        private static String gameOpponent = "";
        private static int remoteTurn;
        private static int gameMySide;
        private static String gameNotice = "本地双人对弈 · 可从在线玩家中发起邀请";
        private static String incomingInviteGame = "";
        private static String incomingInvitePlayer = "";
        private static long incomingInviteAnimationStartedAt;
        /**
         * Last Escape press time in each landscape view.
         */
        private long lastDizhuEscapeMillis;
        private long lastChessEscapeMillis;
        private boolean dizhuLandscape;
        private boolean chessLandscape;
        private boolean goLandscape;

        // 斗地主牌局状态。
        private static final List<Integer> dizhuHand = new ArrayList<>();
        private static final List<Integer> dizhuSelected = new ArrayList<>();
        private static int dizhuRoomSize = 1;
        private static int dizhuLandlord = -1;
        private static int dizhuTurn = -1;
        private static int dizhuMySeat = -1;
        private static int dizhuLastPlayer = -1;
        private static int dizhuLastPlayedCount;
        private static int dizhuLastRank = -1;
        /**
         * Holds card counts for seats 0 to DIZHU_MAX_PLAYERS - 1, but dizhuRoomSize decides how
         * many of them are in use.
         */
        private static final int[] dizhuPlayerCounts = new int[DIZHU_MAX_PLAYERS];
        private static final List<Integer> dizhuLastCards = new ArrayList<>();
        private static final List<Integer> dizhuBottomCards = new ArrayList<>();
        private static boolean dizhuStarted;
        // 斗地主操作提示
        private static String dizhuNotice = "点击牌面选牌，出牌或不要";

        /**
         * -1 means no scroll position has been set for the message list yet.
         */
        private static int wechatMessageScroll = -1;
        private double wechatDragStartY;
        private int wechatScrollStart;
        private boolean wechatDragging;
        private static long wechatMessageAnimationStartedAt;
        private static long wechatTabAnimationStartedAt;
        private static int wechatTabPrevious;
        private static long wechatListAnimationStartedAt;

        private static final Map<String, DynamicTexture> REMOTE_AVATAR_TEXTURES = new HashMap<>();
        private static final Map<String, ResourceLocation> REMOTE_AVATAR_LOCATIONS = new HashMap<>();
        private static final Map<String, String> REMOTE_NICKNAMES = new HashMap<>();
        private static String wechatNick = "";
        private static byte[] ownAvatarPng;
        private static ResourceLocation ownAvatarLocation;
        private static DynamicTexture ownAvatarTexture;
        private static boolean ownProfileLoaded;
        private static ClientPacketListener profileSyncedListener;
        private static int profilePushCountdown;
        private static boolean wechatProfileEditing;
        private static String wechatNickDraft = "";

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
        private static Page photoReturnPage = Page.HOME;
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

        private int suppressChatTicks;
        private int storeScroll;
        private double storeDragStartY;
        private int storeScrollStart;
        private int storePressedIndex = -1;
        private double storePressedY;
        private boolean storeDragging;
        private static long chessMoveAnimationStartedAt;
        private static int chessAnimationFromX = -1;
        private static int chessAnimationFromY = -1;
        private static int chessAnimationToX = -1;
        private static int chessAnimationToY = -1;
        private static int chessAnimationPiece;
        private static int chessLastMoveX = -1;
        private static int chessLastMoveY = -1;
        private static long chessCaptureEffectStartedAt;
        private static int chessCaptureEffectX = -1;
        private static int chessCaptureEffectY = -1;
        /**
         * Ticks left until the pending camera capture; it counts down in tickPendingCameraCapture.
         */
        private static int pendingCameraCaptureTicks;
        // 对局数据异常时是否已在等待重同步
        private static boolean invalidStateResyncPending;

        /**
         * Cryptographic random source for the virtual account salt.
         */
        private static final SecureRandom ACCOUNT_RANDOM = new SecureRandom();

    }

}
