package cn.ixvemex.generated.emelectronicsmod;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.NativeImage;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.imageio.ImageIO;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import net.minecraft.Util;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;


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
        private Page page = Page.LOCK;
        private String entered = "";
        private String newPassword = "";
        private String calculator = "0";
        private String musicQuery = "";
        private String musicNotice = "点按“Phone Waves”即可立即试听内置曲目";
        private List<Path> tracks = new ArrayList<>();
        private boolean tracksScanned;
        private EditBox musicSearchBox, chatBox, wechatBox, channelNameBox, wechatNickBox, passwordBox, settingsSearchBox, accountNameBox, accountPinBox;
        private EditBox workshopNameBox, workshopDescriptionBox;
        private String workshopNotice = "为同一服务器的玩家发布一个手机软件";
        private int selectedWorkshopApp = -1;
        private double dragStartY;
        private int draggingApp = -1;
        private int draggingSlot = -1;
        private int dragX, dragY;
        private int pressX, pressY;
        private int shakeTicks;
        private float swipeOffset;
        private int transitionTicks;
        private long appTransitionStartedAt;
        private boolean appTransitionActive;
        private int appOriginX = 135, appOriginY = 220, appOriginSize = 38;

        private long swapAnimationStartedAt;

        private int swapAppA = -1, swapAppB = -1;

        private int swapFromSlot = -1, swapToSlot = -1;

        private static String cameraNotice = "将保存当前游戏画面";
        private int rippleTicks;
        private int rippleX;
        private int rippleY;
        private int opponentIndex = -1;
        private int phoneClipLeft, phoneClipTop, phoneClipRight, phoneClipBottom;
        private WechatConversation wechatLayoutSource;
        private int wechatLayoutSignature = -1;
        private List<List<String>> wechatLayoutLines = List.of();
        private String settingsQuery = "";
        private String accountNotice = "虚拟账号只保存在本机，不连接任何现实服务";
        private boolean accountDeleteArmed;
        public PhoneScreen() {
            super(Component.translatable("screen.em_electronics_mod.phone"));
            loadLocalState();
        }
        private void lockForOpen() {
            page = Page.LOCK;
            entered = "";
            swipeOffset = 0;
            appTransitionActive = false;
            wechatCreatingChannel = false;
            wechatChannelName = "";
            clearWidgets();
        }
        @Override protected void init() { rebuildInputs(); }
        private void rebuildInputs() {
            // Every box field is reset first so a box left from an earlier page never stays
            // reachable after the page changes.
            clearWidgets();
            musicSearchBox = null;
            chatBox = null;
            wechatBox = null;
            channelNameBox = null;
            wechatNickBox = null;
            passwordBox = null;
            settingsSearchBox = null;
            accountNameBox = null;
            accountPinBox = null;
            workshopNameBox = null;
            workshopDescriptionBox = null;
            float scale = uiScale();
            int x = phoneX();
            int y = phoneY();
            // Widgets are cleared and the box fields nulled above before this return, so while an
            // invite modal or an app-opening animation is showing there are no text boxes at all.
            // Callers must rebuild again once those end.
            if (!incomingInviteGame.isEmpty() || appTransitionActive) return;
            if (page == Page.MUSIC) {
                musicSearchBox = phoneInput(x, y, scale, 18, 84, 234, 24, "搜索本地曲目");
                musicSearchBox.setMaxLength(80);
                musicSearchBox.setValue(musicQuery);
                // The responder writes every edit back to the field, so the query survives the
                // rebuild that runs when the window resizes.
                musicSearchBox.setResponder(value -> musicQuery = value);
            } else if (page == Page.CHAT) {
                chatBox = phoneInput(x, y, scale, 18, 368, 234, 25, "输入消息");
                chatBox.setMaxLength(180);
                // No responder here, unlike the other boxes, so typed chat text is not copied back
                // into rememberedMessage automatically.
                chatBox.setValue(rememberedMessage);
            } else if (page == Page.WECHAT_LOGIN && wechatConversation >= 0) {
                wechatBox = phoneInput(x, y, scale, 18, 330, 178, 27, "输入消息");
                wechatBox.setMaxLength(180);
                wechatBox.setValue(wechatDraft);
                wechatBox.setResponder(value -> wechatDraft = value);
            } else if (page == Page.WECHAT_LOGIN && wechatTab == 1 && wechatCreatingChannel) {
                channelNameBox = phoneInput(x, y, scale, 22, 264, 150, 27, "群聊频道名称");
                channelNameBox.setMaxLength(16);
                // The filter rejects any edit whose result has characters other than letters,
                // digits, underscore, space or hyphen; the 16-character limit applies on top.
                channelNameBox.setFilter(value -> value.matches("[\\p{L}\\p{N}_ -]*"));
                channelNameBox.setValue(wechatChannelName);
                channelNameBox.setResponder(value -> wechatChannelName = value);
            } else if (page == Page.WECHAT_LOGIN && wechatTab == 3 && wechatProfileEditing) {
                wechatNickBox = phoneInput(x, y, scale, 22, 218, 176, 26, "新的微信昵称");
                wechatNickBox.setMaxLength(16);
                wechatNickBox.setValue(wechatNickDraft);
                wechatNickBox.setResponder(value -> wechatNickDraft = value);
            } else if (page == Page.PASSWORD) {
                passwordBox = phoneInput(x, y, scale, 24, 160, 222, 27, "新的 4 位屏幕密码");
                passwordBox.setMaxLength(4);
                // Only digits are accepted, up to four of them.
                passwordBox.setFilter(value -> value.matches("[0-9]*"));
                passwordBox.setValue(newPassword);
            } else if (page == Page.SETTINGS) {
                settingsSearchBox = phoneInput(x, y, scale, 28, 399, 214, 23, text("搜索设置", "Search Settings"));
                settingsSearchBox.setMaxLength(32);
                settingsSearchBox.setValue(settingsQuery);
                // The stored query is stripped, while the box itself keeps any spaces the player
                // typed.
                settingsSearchBox.setResponder(value -> settingsQuery = value.strip());
            } else if (page == Page.ACCOUNT && (!hasVirtualAccount() || !virtualAccountSignedIn)) {
                accountNameBox = phoneInput(x, y, scale, 28, 172, 214, 27, "虚拟账号名称");
                accountNameBox.setMaxLength(20);
                accountNameBox.setFilter(value -> value.matches("[\\p{L}\\p{N}_ -]*"));
                accountNameBox.setValue(virtualAccountName);
                accountPinBox = phoneInput(x, y, scale, 28, 208, 214, 27, "本地 PIN（4–12 位数字）");
                accountPinBox.setMaxLength(12);
                accountPinBox.setFilter(value -> value.matches("[0-9]*"));
                // This formatter replaces the one set in phoneInput, so the PIN is shown as one
                // dot per digit and the digits are never drawn.
                accountPinBox.setFormatter((value, offset) -> FormattedCharSequence.forward("●".repeat(value.length()), phoneStyle()));
            } else if (page == Page.WORKSHOP) {
                workshopNameBox = phoneInput(x, y, scale, 24, 126, 222, 28, "软件名称（2–24 字）");
                workshopNameBox.setMaxLength(24);
                // Workshop boxes always start empty, so any half-typed name is lost on every
                // rebuild, including a resize.
                workshopNameBox.setValue("");
                workshopDescriptionBox = phoneInput(x, y, scale, 24, 169, 222, 42, "软件简介（2–90 字）");
                workshopDescriptionBox.setMaxLength(90);
                workshopDescriptionBox.setValue("");
            }
        }
        private EditBox phoneInput(int x, int y, float scale, int localX, int localY, int localWidth, int localHeight, String hint) {
            // Position and size go through the same scale as the phone body, and the height never
            // drops below 17px so the text still fits at small scales.
            EditBox box = new EditBox(font, x + Math.round(localX * scale), y + Math.round(localY * scale), Math.round(localWidth * scale), Math.max(17, Math.round(localHeight * scale)), phoneText(hint));
            box.setHint(phoneText(hint));
            boolean lightInput = usesLightChrome();
            // On light pages the box has no border or shadow and uses dark text.
            box.setBordered(!lightInput);
            box.setTextColor(lightInput ? 0xFF111318 : 0xFFE8EEF7);
            box.setTextShadow(!lightInput);
            // Plain formatter so typed text uses the phone style; boxes that need other display
            // set their own afterwards.
            box.setFormatter((value, offset) -> FormattedCharSequence.forward(value, phoneStyle()));
            addRenderableWidget(box);
            return box;
        }
        // Below full size the scale is rounded down to a multiple of 1/16, never below 0.28.
        private float uiScale() {
            // Available size is 32px narrower and 28px shorter than the window, so the 270x440
            // phone keeps a margin. E.g. width 700, height 400 gives min(2.47, 0.84) = 0.84, which
            // rounds down to 13/16 = 0.8125.
            float available = Math.min((width - 32F) / 270F, (height - 28F) / 440F);
            float capped = Math.max(0.28F, Math.min(1F, available));
            // Scales from 0.98 up snap to exactly 1 so a window slightly too small still draws the
            // phone unscaled instead of at 15/16.
            if (capped >= 0.98F) return 1F;
            // Flooring to sixteenths keeps the scale on a few fixed steps; the outer max keeps the
            // 0.28 minimum after rounding.
            return Math.max(0.28F, (float) Math.floor(capped * 16F) / 16F);
        }
        /**
         * The phone is anchored 28px from the right edge, but never closer than 12px to the left
         * edge when the window is narrow.
         */
        private int phoneX() { return Math.max(12, width - Math.round(270 * uiScale()) - 28); }
        /**
         * Vertically centred, with at least 14px above it.
         */
        private int phoneY() { return Math.max(14, (height - Math.round(440 * uiScale())) / 2); }
        /**
         * Hit test in screen pixels against the scaled 270x440 body; both edges count as inside.
         */
        private boolean inPhone(double x, double y) { float scale = uiScale(); return x >= phoneX() && x <= phoneX() + 270 * scale && y >= phoneY() && y <= phoneY() + 440 * scale; }
        /**
         * Maps a screen X into the phone's unscaled 270-wide layout space. The matching Y mapping
         * is below; both must use the same scale as render().
         */
        private double toPhoneX(double mouseX) { return (mouseX - phoneX()) / uiScale(); }
        private double toPhoneY(double mouseY) { return (mouseY - phoneY()) / uiScale(); }
        @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // Landscape game modes take over the whole window and skip the phone frame, the
            // scissor region and the widgets entirely.
            if (chessLandscape) {
                renderChessLandscape(graphics);
                return;
            }
            if (dizhuLandscape) {
                renderDizhuLandscape(graphics);
                return;
            }
            if (goLandscape) {
                renderGoLandscape(graphics);
                return;
            }
            graphics.fill(0, 0, width, height, 0x85040609);
            int screenX = phoneX(), screenY = phoneY();
            float scale = uiScale();
            graphics.pose().pushPose();
            graphics.pose().translate(screenX, screenY, 0);
            graphics.pose().scale(scale, scale, 1);
            // While shaking, the body moves along the cycle -3, 0, +3 pixels as shakeTicks counts
            // down.
            int x = shakeTicks > 0 ? ((shakeTicks % 3) - 1) * 3 : 0;
            int y = 0;
            // These nested rounded rectangles are drawn from the outside in, so each one covers
            // the centre of the one before and leaves a ring: two translucent shadows, then the
            // bezel and the rims, then the screen.
            roundedRect(graphics, x - 13, y - 13, x + 270 + 13, y + 440 + 13, 23, 0x22000000);
            roundedRect(graphics, x - 10, y - 10, x + 270 + 10, y + 440 + 10, 21, 0x30000000);
            roundedRect(graphics, x - 7, y - 7, x + 270 + 7, y + 440 + 7, 19, 0xFF3D454D);
            roundedRect(graphics, x - 4, y - 4, x + 270 + 4, y + 440 + 4, 18, 0xFFE1E5E8);
            roundedRect(graphics, x - 2, y - 2, x + 270 + 2, y + 440 + 2, 17, 0xFF929AA3);
            roundedRect(graphics, x, y, x + 270, y + 440, 16, 0xFF151B22);
            graphics.pose().popPose();
            // The clip area is the 7px-inset screen, converted to window pixels, and it follows
            // the shake offset.
            int clipLeft = screenX + Math.round((x + 7) * scale), clipTop = screenY + Math.round((y + 7) * scale);
            int clipRight = screenX + Math.round((x + 263) * scale), clipBottom = screenY + Math.round((y + 433) * scale);
            // Right and bottom are kept at least one pixel past left and top so the scissor region
            // is never empty or inverted.
            phoneClipLeft = clipLeft; phoneClipTop = clipTop; phoneClipRight = Math.max(clipLeft + 1, clipRight); phoneClipBottom = Math.max(clipTop + 1, clipBottom);
            graphics.enableScissor(phoneClipLeft, phoneClipTop, phoneClipRight, phoneClipBottom);
            graphics.pose().pushPose();
            graphics.pose().translate(screenX, screenY, 0);
            graphics.pose().scale(scale, scale, 1);
            renderWallpaper(graphics, x, y);
            // When no app is opening, progress is 1, so the status bar below is always drawn.
            float openingProgress = appTransitionActive ? appTransitionProgress() : 1F;
            if (page == Page.LOCK || page == Page.PASSCODE) renderLock(graphics, x, y);
            else if (appTransitionActive && page != Page.HOME) {
                renderOpeningApp(graphics, x, y, mouseX, mouseY, screenX, screenY, scale, openingProgress);
            } else {
                if (page != Page.HOME) {
                    if (isSettingsPage()) graphics.fill(x + 7, y + 7, x + 263, y + 433, 0xFFF2F2F7);
                    else graphics.fill(x + 7, y + 7, x + 263, y + 433, 0xC20D1827);
                }
                renderPage(graphics, x, y, mouseX, mouseY);
            }
            // During an opening animation the status bar and home indicator only reappear from 76%
            // progress onwards.
            if (!appTransitionActive || openingProgress >= 0.76F) {
                renderStatusBar(graphics, x, y);
                renderHomeIndicator(graphics, x, y);
            }
            if (transitionTicks > 0 && !appTransitionActive) {
                // Overlay alpha grows by 9 per tick and is capped at 82, so it fades out over the
                // last ten ticks.
                int alpha = Math.min(82, transitionTicks * 9);
                roundedRect(graphics, x + 7, y + 7, x + 263, y + 433, 16, (alpha << 24) | 0x142338);
            }
            if (!incomingInviteGame.isEmpty()) renderInviteModal(graphics, x, y);
            // Corner masking runs after everything else so the content and any modal are trimmed
            // to the rounded screen shape.
            maskScreenCorners(graphics, x + 7, y + 7, x + 263, y + 433, 14, 0xFF080A0E);
            graphics.pose().popPose();
            graphics.disableScissor();
            // Widgets draw after the scissor is disabled, unscaled and in window space, which is
            // why their positions were pre-scaled in phoneInput. They are hidden during the
            // opening animation.
            if (!appTransitionActive) for (Renderable renderable : renderables) renderable.render(graphics, mouseX, mouseY, partialTick);
        }
        /**
         * Fits a 960x540 (16:9) canvas inside the window, letterboxed and centred by the two
         * offsets below.
         */
        private float dizhuLandscapeScale() { return Math.min(width / 960.0F, height / 540.0F); }
        private int dizhuLandscapeLeft() { return Math.round((width - 960.0F * dizhuLandscapeScale()) / 2.0F); }
        private int dizhuLandscapeTop() { return Math.round((height - 540.0F * dizhuLandscapeScale()) / 2.0F); }
        private double toDizhuX(double mouseX) { return (mouseX - dizhuLandscapeLeft()) / dizhuLandscapeScale(); }
        private double toDizhuY(double mouseY) { return (mouseY - dizhuLandscapeTop()) / dizhuLandscapeScale(); }
        private float chessLandscapeScale() { return Math.min(width / 960.0F, height / 540.0F); }
        private int chessLandscapeLeft() { return Math.round((width - 960.0F * chessLandscapeScale()) / 2.0F); }
        private int chessLandscapeTop() { return Math.round((height - 540.0F * chessLandscapeScale()) / 2.0F); }
        private double toChessX(double mouseX) { return (mouseX - chessLandscapeLeft()) / chessLandscapeScale(); }
        private double toChessY(double mouseY) { return (mouseY - chessLandscapeTop()) / chessLandscapeScale(); }
        private void renderChessLandscape(GuiGraphics graphics) {
            float scale = chessLandscapeScale();
            graphics.fill(0, 0, width, height, 0xFF17100C);
            graphics.pose().pushPose();
            graphics.pose().translate(chessLandscapeLeft(), chessLandscapeTop(), 0);
            graphics.pose().scale(scale, scale, 1);
            roundedRect(graphics, 0, 0, 960, 540, 0, 0xFF3A2114);
            roundedRect(graphics, 18, 18, 942, 522, 18, 0xFF70431F);
            // Eighteen faint stripes, stepped 91px apart and wrapped modulo 912, give the wood
            // grain.
            for (int i = 0; i < 18; ++i) graphics.fill(24 + (i * 91) % 912, 22, 26 + (i * 91) % 912, 518, 0x18301008);
            roundedRect(graphics, 34, 34, 926, 506, 14, 0xFF865126);
            roundedOutline(graphics, 34, 34, 926, 506, 14, 0xA8D29A5B);
            drawScaled(graphics, "中国象棋", 58, 47, 1.18F, 0xFFF5D7A1);
            drawScaled(graphics, "16:9 横屏牌桌", 188, 49, 0.78F, 0xFFD8B37C);
            drawScaled(graphics, "连续按两次 Esc 返回手机", 687, 49, 0.78F, 0xFFE2C394);
            drawChessLandscapeBoard(graphics);
            drawChessLandscapePanel(graphics);
            graphics.pose().popPose();
        }
        private void drawChessLandscapeBoard(GuiGraphics g) {
            final int left = CHESS_LANDSCAPE_LEFT, top = CHESS_LANDSCAPE_TOP, cell = CHESS_LANDSCAPE_CELL;
            // A 9x10 point grid: 8 cells wide and 9 cells tall, with pieces placed on the line
            // crossings.
            final int right = left + cell * 8, bottom = top + cell * 9;
            roundedRect(g, left - 18, top - 18, right + 18, bottom + 18, 12, 0xFF2B170C);
            roundedRect(g, left - 13, top - 13, right + 13, bottom + 13, 9, 0xFFE0A05A);
            roundedRect(g, left - 7, top - 7, right + 7, bottom + 7, 4, 0xFFD7A05A);
            for (int row = 0; row <= 9; ++row) g.fill(left, top + row * cell, right + 1, top + row * cell + 2, 0xFF4D2E19);
            for (int col = 0; col <= 8; ++col) g.fill(left + col * cell, top, left + col * cell + 2, bottom + 1, 0xFF4D2E19);
            // This band covers the vertical lines between rows 4 and 5 to make the river, and
            // leaves the horizontal lines showing.
            g.fill(left, top + cell * 4 + 2, right + 1, top + cell * 5 - 1, 0xFFDCA765);
            drawChessPalace(g, left, top, cell, 0);
            drawChessPalace(g, left, top, cell, 7);
            drawCenteredScaled(g, "楚  河", left + cell * 2, top + cell * 4 + 14, 1.02F, 0xFF613218);
            drawCenteredScaled(g, "汉  界", left + cell * 6, top + cell * 4 + 14, 1.02F, 0xFF613218);
            for (int row = 0; row < 10; ++row) for (int col = 0; col < 9; ++col) {
                int piece = PhoneGameRules.get(chessBoard, col, row);
                // The piece still sliding to this square is drawn by the animation below instead.
                final boolean animatingDestination = chessMoveAnimationStartedAt > 0L && chessAnimationToX == col && chessAnimationToY == row && Util.getMillis() - chessMoveAnimationStartedAt < 420L;
                if (piece != 0 && !animatingDestination) drawChessLandscapePiece(g, left + col * cell, top + row * cell, piece, col == selectedChessX && row == selectedChessY);
            }
            if (chessLastMoveX >= 0 && chessLastMoveY >= 0) {
                // The outline grows by one pixel every other 180ms to show the pulse.
                int pulse = (int) (Util.getMillis() / 180L) % 2;
                roundedOutline(g, left + chessLastMoveX * cell - 19 - pulse, top + chessLastMoveY * cell - 19 - pulse,
                        left + chessLastMoveX * cell + 20 + pulse, top + chessLastMoveY * cell + 20 + pulse, 18, 0xF0E32E3E);
            }
            if (chessCaptureEffectStartedAt > 0L && chessCaptureEffectX >= 0 && Util.getMillis() - chessCaptureEffectStartedAt < 520L) {
                float progress = (Util.getMillis() - chessCaptureEffectStartedAt) / 520F;
                // Over 520ms the ring widens from radius 16 to 26 while its alpha falls from 190
                // to 0.
                int alpha = Math.max(0, Math.round(190F * (1F - progress)));
                int radius = 16 + Math.round(progress * 10F);
                roundedOutline(g, left + chessCaptureEffectX * cell - radius, top + chessCaptureEffectY * cell - radius,
                        left + chessCaptureEffectX * cell + radius, top + chessCaptureEffectY * cell + radius, radius,
                        (alpha << 24) | 0xD8A63A);
            }
            if (chessMoveAnimationStartedAt > 0L && chessAnimationToX >= 0 && Util.getMillis() - chessMoveAnimationStartedAt < 420L) {
                float progress = Math.min(1F, (Util.getMillis() - chessMoveAnimationStartedAt) / 420F);
                // Smoothstep easing, 3p² − 2p³, so the piece speeds up and slows down; for
                // example, p = 0.5 stays at 0.5 and p = 0.25 becomes about 0.156.
                progress = progress * progress * (3F - 2F * progress);
                int animatedX = Math.round(lerp(left + chessAnimationFromX * cell, left + chessAnimationToX * cell, progress));
                int animatedY = Math.round(lerp(top + chessAnimationFromY * cell, top + chessAnimationToY * cell, progress));
                drawChessLandscapePiece(g, animatedX, animatedY, chessAnimationPiece, false);
            }
        }
        private void drawChessPalace(GuiGraphics g, int left, int top, int cell, int offset) {
            // The palace sits in columns 3 to 5; offset 0 is the top palace and offset 7 the
            // bottom one, each two cells tall.
            int palaceLeft = left + 3 * cell, palaceTop = top + offset * cell;
            final int color = 0xFF4D2E19;
            // Each step draws a 2px dot on both diagonals, which together form the palace's X.
            for (int i = 0; i <= cell * 2; ++i) {
                int down = palaceTop + i, up = palaceTop + cell * 2 - i;
                g.fill(palaceLeft + i, down, palaceLeft + i + 2, down + 2, color);
                g.fill(palaceLeft + i, up, palaceLeft + i + 2, up + 2, color);
            }
        }

        private void drawChessLandscapePiece(GuiGraphics g, int cx, int cy, int piece, boolean selected) {
            // A positive piece value gets the lighter fill and red text, while a negative one gets
            // the darker fill and dark text.
            int side = Integer.signum(piece);
            int fill = side > 0 ? 0xFFF5D7A1 : 0xFFE5C486;
            roundedRect(g, cx - 20, cy - 17, cx + 22, cy + 24, 19, 0x55000000);
            roundedRect(g, cx - 21, cy - 21, cx + 21, cy + 21, 20, 0xFF6B4027);
            roundedRect(g, cx - 18, cy - 18, cx + 18, cy + 18, 17, selected ? 0xFFFFE79A : fill);
            roundedOutline(g, cx - 15, cy - 15, cx + 15, cy + 15, 14, 0x9A9B632E);
            drawCenteredScaled(g, chessPieceName(piece), cx, cy - 8, 1.55f, side > 0 ? 0xFFB51F36 : 0xFF222B34);
        }

        private void drawChessLandscapePanel(GuiGraphics g) {
            int left = 650, top = 88, right = 922, bottom = 450;
            softPanel(g, left, top, right, bottom, 0xC53D2415);
            drawScaled(g, "对局信息", left + 24, top + 22, 1.02f, 0xFFFFE5B6);
            drawScaled(g, isRemoteGame("chess") ? "联机对手  " + trim(gameOpponent, 16) : "本地双人对弈", left + 24, top + 54, 0.82f, 0xFFF0D2A0);

            int turn = currentTurn("chess");
            // The turn bar colour follows the sign of the turn: positive, negative, or 0 once the
            // game is over.
            roundedRect(g, left + 20, top + 86, right - 20, top + 124, 8, turn > 0 ? 0xC6A72B37 : turn < 0 ? 0xC33D4852 : 0xC27A5A2D);
            drawScaled(g, turn == 0 ? "本局已结束" : "当前回合  ·  " + chessSideName(turn), left + 34, top + 98, 0.90f, 0xFFFFFFFF);
            drawScaled(g, "红方先行，点击棋子再点击目标位置", left + 24, top + 142, 0.72f, 0xFFD8B98E);
            drawScaled(g, trim(gameNotice, 25), left + 24, top + 170, 0.76f, 0xFFFFE4B0);

            softPanel(g, left + 20, top + 216, right - 20, top + 261, 0xA65D3820);
            drawScaled(g, "房间", left + 34, top + 229, 0.78f, 0xFFFFDCA8);
            drawScaled(g, isRemoteGame("chess") ? "已连接" : "本机牌桌", left + 134, top + 229, 0.78f, 0xFFEAD4B0);
            drawScaled(g, "操作", left + 34, top + 274, 0.78f, 0xFFFFDCA8);
            drawScaled(g, "可邀请在线玩家加入象棋对局", left + 134, top + 274, 0.72f, 0xFFEAD4B0);

            roundedRect(g, left + 20, top + 318, left + 104, top + 363, 8, 0xFFB8792D);
            drawCenteredScaled(g, "重新开局", left + 62, top + 331, 0.78f, 0xFF2C170B);
            roundedRect(g, left + 112, top + 318, left + 196, top + 363, 8, 0xFF356EA8);
            drawCenteredScaled(g, "邀请好友", left + 154, top + 331, 0.78f, 0xFFFFFFFF);
            roundedRect(g, left + 204, top + 318, left + 248, top + 363, 8, 0xFF6B3E32);
            drawCenteredScaled(g, isRemoteGame("chess") ? "退出" : "返回", left + 226, top + 331, 0.70f, 0xFFFFE9D1);
        }

        private void renderDizhuLandscape(GuiGraphics graphics) {
            float scale = dizhuLandscapeScale();
            int left = dizhuLandscapeLeft();
            int top = dizhuLandscapeTop();
            // The table is laid out in a fixed 960x540 space, then translated and scaled to fit
            // the screen. The clear colour fills the letterbox area around it.
            graphics.fill(0, 0, width, height, 0xFF07110D);
            graphics.pose().pushPose();
            graphics.pose().translate(left, top, 0.0f);
            graphics.pose().scale(scale, scale, 1.0f);
            roundedRect(graphics, 0, 0, 960, 540, 0, 0xFF0C3828);
            roundedRect(graphics, 22, 22, 938, 518, 18, 0xFF176B4A);
            drawScaled(graphics, "斗地主 · 16:9 横屏牌桌", 46, 43, 1.45f, 0xFFE7F6D5);
            drawScaled(graphics, "连续按两次 Esc 返回手机", 710, 45, 0.92f, 0xFFBDE6C8);
            drawDizhuLandscapeRoom(graphics);
            // The table, hands and action buttons are drawn only after the game starts. Before
            // that only the room view is shown.
            if (dizhuStarted) drawDizhuLandscapeTable(graphics);
            graphics.pose().popPose();
        }

        private void drawDizhuLandscapeRoom(GuiGraphics g) {
            drawScaled(g, "房间 " + dizhuRoomSize + "/4", 46, 42, 0.92f, 0xFFD9F3E4);
            drawScaled(g, dizhuStarted ? "牌局进行中" : "等待好友加入", 185, 42, 0.82f, 0xFFA8D9BF);

            // Four fixed seats in one row. Seats at or beyond dizhuRoomSize are shown as empty.
            int[] px = {42, 270, 498, 726}, py = {86, 86, 86, 86};
            for (int i = 0; i < 4; i++) {
                int count = dizhuPlayerCounts[i];
                boolean active = i < dizhuRoomSize;
                softPanel(g, px[i], py[i], px[i] + 198, py[i] + 82, i == dizhuMySeat ? 0xD13A8668 : 0x9A0D4B37);
                roundedRect(g, px[i] + 12, py[i] + 14, px[i] + 54, py[i] + 56, 21,
                        active ? (i == dizhuMySeat ? 0xFF22B983 : 0xFF4D83B7) : 0xFF416052);
                drawCenteredScaled(g, active ? (i == dizhuMySeat ? "你" : "玩") : "·", px[i] + 33, py[i] + 23, 0.92f, 0xFFFFFFFF);
                drawScaled(g, active ? i == dizhuMySeat ? "我的座位" : "在线玩家" + (i + 1) : "等待玩家", px[i] + 68, py[i] + 16, 0.82f, 0xFFFFFFFF);
                drawScaled(g, active && dizhuStarted ? count + " 张牌" : active ? "已加入" : "空位", px[i] + 68, py[i] + 40, 0.70f, 0xFFC5E9D1);
                // The landlord tag appears only after the game starts, so a stale landlord index
                // stays hidden in the lobby.
                if (i == dizhuLandlord && dizhuStarted)
                    drawScaled(g, "地主", px[i] + 148, py[i] + 16, 0.70f, 0xFFFFD166);
            }
            if (!dizhuStarted) {
                drawScaled(g, trim(dizhuNotice, 58), 48, 192, 0.86f, 0xFFE7F6D5);
                roundedRect(g, 650, 175, 778, 218, 8, 0xFF356EA8);
                drawCenteredScaled(g, "邀请好友", 714, 187, 0.88f, 0xFFFFFFFF);
                roundedRect(g, 790, 175, 910, 218, 8, 0xFFD8A63A);
                drawCenteredScaled(g, "开始游戏", 850, 187, 0.88f, 0xFF241A0B);
            }
        }

        private void drawDizhuLandscapeTable(GuiGraphics g) {
            softPanel(g, 222, 170, 738, 350, 0x5A0A2E22);
            drawCenteredScaled(g, dizhuLastCards.isEmpty() ? "轮到谁，谁先出牌" : "中央出牌区", 480, 184, 0.92f, 0xFFE2F5E7);
            if (!dizhuLastCards.isEmpty()) {
                drawDizhuCards(g, 350, 218, dizhuLastCards, List.of(), 48, 64);
                drawScaled(g, "上家出牌  " + dizhuLastPlayedCount + " 张", 250, 316, 0.74f, 0xFFBDE6C8);
            }
            drawScaled(g, "底牌", 610, 218, 0.74f, 0xFFFFD166);
            drawDizhuCards(g, 610, 238, dizhuBottomCards, List.of(), 38, 52);
            drawScaled(g, dizhuTurn == dizhuMySeat ? "轮到你出牌" : "等待其他玩家", 250, 327, 0.82f,
                    dizhuTurn == dizhuMySeat ? 0xFFFFE3A5 : 0xFFBDE6C8);

            softPanel(g, 32, 365, 928, 518, 0x94104432);
            roundedRect(g, 48, 378, 178, 410, 8, 0xA52C6C52);
            drawScaled(g, "我的手牌  " + dizhuHand.size() + " 张", 62, 388, 0.78f, 0xFFFFFFFF);
            drawDizhuCards(g, 46, 438, dizhuHand, dizhuSelected, 34, 60);
            drawScaled(g, trim(dizhuNotice, 39), 238, 390, 0.76f, 0xFFD6EBDD);
            drawDizhuActionButton(g, 748, 420, 812, 468, "出牌", 0xFFD8A63A, 0xFF241A0B);
            drawDizhuActionButton(g, 820, 420, 884, 468, "提示", 0xFF4D83B7, 0xFFFFFFFF);
            drawDizhuActionButton(g, 892, 420, 944, 468, "不出", 0xFF315D78, 0xFFFFFFFF);
            drawScaled(g, "头像   聊天   表情   设置", 750, 486, 0.66f, 0xFFBDE6C8);
        }

        private void drawDizhuActionButton(GuiGraphics g, int left, int top, int right, int bottom,
                                           String text, int fill, int color) {
            roundedRect(g, left, top, right, bottom, 8, fill);
            // Text is placed a fixed 15 units below the top, not centred on the button height.
            drawCenteredScaled(g, text, (left + right) / 2, top + 15, 0.80f, color);
        }

        private void showDizhuHint() {
            if (!dizhuStarted) {
                dizhuNotice = "牌局开始后才能提示";
                return;
            }
            if (dizhuTurn != dizhuMySeat) {
                dizhuNotice = "请等待轮到你";
                return;
            }
            List<Integer> hint = new ArrayList<>();
            // When nothing is on the table you lead, so the hint is simply the first card in the
            // hand. An empty hand gives no hint.
            if (dizhuLastCards.isEmpty()) {
                if (!dizhuHand.isEmpty()) hint.add(dizhuHand.get(0));
            } else {
                // First tries combinations the same size as the last play, then any four-card
                // combination, then cards 52 and 53 together. Each step runs only if the earlier
                // ones found nothing, and each gets a fresh budget.
                findDizhuHint(dizhuLastCards.size(), 0, new ArrayList<>(), hint, new int[]{100000});
                if (hint.isEmpty()) findDizhuHint(4, 0, new ArrayList<>(), hint, new int[]{100000});
                if (hint.isEmpty() && dizhuHand.contains(52) && dizhuHand.contains(53)) {
                    hint.add(52);
                    hint.add(53);
                }
            }
            dizhuSelected.clear();
            dizhuSelected.addAll(hint);
            dizhuNotice = hint.isEmpty() ? "没有找到可以压过上家的牌" : "已为你选中提示牌";
        }

        /**
         * Depth-first search over combinations of exactly `size` cards, taken in hand order. It
         * stops at the first one that PhoneGameRules accepts against dizhuLastCards and copies it
         * into `found`. limit is a one-element array so every recursive call draws from the same
         * budget, which caps the work on large hands. When the budget runs out the search gives up
         * and reports no hint.
         */
        private boolean findDizhuHint(int size, int start, List<Integer> now, List<Integer> found, int[] limit) {
            if (now.size() == size) {
                if (PhoneGameRules.isLegalDizhuPlay(now, dizhuLastCards)) {
                    found.addAll(now);
                    return true;
                }
                return false;
            }
            // Cuts a branch when too few cards remain after `start` to fill the combination, or
            // when the shared budget is used up.
            if (limit[0]-- <= 0 || dizhuHand.size() - start < size - now.size()) return false;
            for (int i = start; i < dizhuHand.size(); i++) {
                now.add(dizhuHand.get(i));
                if (findDizhuHint(size, i + 1, now, found, limit)) return true;
                now.remove(now.size() - 1);
            }
            return false;
        }

        private void dizhuLandscapeClick(double mx, double my) {
            // Coordinates here are already in the 960x540 table space. Anything outside it is
            // ignored.
            if (mx < 0 || mx > 960 || my < 0 || my > 540) return;
            // The invite and start buttons are checked before the started test, because they exist
            // only before the game starts. An x of exactly 790 counts as invite.
            if (!dizhuStarted && my >= 170 && my <= 225) {
                if (mx >= 630 && mx <= 790) inviteSelected("dou_dizhu");
                else if (mx >= 790 && mx <= 910) sendAction("start", "dou_dizhu", "", 0, 0, 0, 0);
                return;
            }
            if (!dizhuStarted) return;
            if (my >= 425 && my <= 510 && mx >= 34 && mx <= 730 && !dizhuHand.isEmpty()) {
                int index = dizhuCardAt(mx, my, 46, 438, 34, 60);
                if (index >= 0) {
                    int card = dizhuHand.get(index);
                    // Removes by value, not by index, so a second click on a selected card
                    // deselects it.
                    if (!dizhuSelected.remove(Integer.valueOf(card))) dizhuSelected.add(card);
                    dizhuNotice = "已选 " + dizhuSelected.size() + " 张牌";
                }
                return;
            }
            if (my >= 414 && my <= 476 && mx >= 748 && mx <= 812) {
                // Playing requires that it is your turn and at least one card is selected.
                // Otherwise only the notice text changes.
                if (dizhuTurn != dizhuMySeat) dizhuNotice = "请等待轮到你";
                else if (dizhuSelected.isEmpty()) dizhuNotice = "请先选择要出的牌";
                else {
                    // Cards are sent comma-separated in the order they were selected.
                    String cards = dizhuSelected.stream().map(String::valueOf).collect(Collectors.joining(","));
                    sendAction("play", "dou_dizhu", "cards:" + cards, 0, 0, 0, 0);
                    dizhuSelected.clear();
                    dizhuNotice = "已出牌，等待其他玩家";
                }
            } else if (my >= 414 && my <= 476 && mx >= 820 && mx <= 884) showDizhuHint();
            else if (my >= 414 && my <= 476 && mx >= 892 && mx <= 944) {
                if (dizhuTurn != dizhuMySeat) dizhuNotice = "请等待轮到你";
                else {
                    // The selection is dropped before passing so no stale cards stay marked.
                    dizhuSelected.clear();
                    sendAction("pass", "dou_dizhu", "", 0, 0, 0, 0);
                    dizhuNotice = "你选择不要，等待其他玩家";
                }
            }
        }
        private float appTransitionProgress() {
            if (reduceMotion || lowPowerMode) return 1.0f;
            // 展开 230 ms，五次方缓出
            float app = (Util.getMillis() - appTransitionStartedAt) / 230.0f;
            // The clamp keeps the progress at 0 if the start time lies in the future and at 1 once
            // the 230 ms have passed.
            app = Math.max(0.0f, Math.min(1.0f, app));
            return 1.0f - (float) Math.pow(1.0f - app, 5.0);
        }

        private void renderOpeningApp(GuiGraphics g, int x, int y, int mouseX, int mouseY,
                                      int screenX, int screenY, float scale, float progress) {
            int originLeft = appOriginX - appOriginSize / 2;
            int originTop = appOriginY - appOriginSize / 2;
            int left = Math.round(lerp(originLeft, 7, progress));
            int top = Math.round(lerp(originTop, 7, progress));
            int right = Math.round(lerp(originLeft + appOriginSize, 263, progress));
            int bottom = Math.round(lerp(originTop + appOriginSize, 433, progress));
            // Rounds the left and top edges down and the right and bottom edges up, so the clip
            // box covers every partly covered pixel of the scaled frame.
            int clipLeft = screenX + (int) Math.floor((x + left) * scale);
            int clipTop = screenY + (int) Math.floor((y + top) * scale);
            int clipRight = screenX + (int) Math.ceil((x + right) * scale);
            int clipBottom = screenY + (int) Math.ceil((y + bottom) * scale);

            // Pops the caller's scaled pose so the scissor box below is set in raw screen
            // coordinates. The caller must have pushed exactly one pose before this call. The
            // method pushes a matching one again at the end, so the caller's later pop still
            // balances.
            g.pose().popPose();
            g.enableScissor(clipLeft, clipTop, clipRight, clipBottom);
            g.pose().pushPose();
            g.pose().translate(screenX, screenY, 0);
            g.pose().scale(scale, scale, 1);
            roundedRect(g, x + left, y + top, x + right, y + bottom,
                    Math.max(8, Math.round(12 * (1.0f - progress))), 0xFF101A29);

            // 页面被放进逐渐变大的临时屏幕框中，而不是线性拉伸位图。
            float contentScaleX = Math.max(0.01f, (right - left) / 256.0f);
            float contentScaleY = Math.max(0.01f, (bottom - top) / 426.0f);
            g.pose().pushPose();
            g.pose().translate(x + left, y + top, 0);
            g.pose().scale(contentScaleX, contentScaleY, 1);
            // Moves the page origin (x+7, y+7) to the box corner before the scale is applied.
            g.pose().translate(-(x + 7), -(y + 7), 0);
            if (isSettingsPage()) {
                g.fill(x + 7, y + 7, x + 263, y + 433, 0xFFF2F2F7);
            } else {
                g.fill(x + 7, y + 7, x + 263, y + 433, 0xFF0D1827);
            }
            // Page content is drawn only from 16% progress onward. Before that the box is too
            // small to show it.
            if (progress >= 0.16f) renderPage(g, x, y, mouseX, mouseY);
            g.pose().popPose();

            g.disableScissor();
            g.pose().pushPose();
            g.pose().translate(screenX, screenY, 0);
            g.pose().scale(scale, scale, 1);
            roundedOutline(g, x + left, y + top, x + right, y + bottom, 10, 0x80FFFFFF);
        }

        private float lerp(float start, float end, float progress) {
            return start + (end - start) * progress;
        }

        private static float clamp01(final float v) {
            return Math.max(0.0f, Math.min(1.0f, v));
        }

        /** 标准 cubic-bezier 缓动求值：按 x 反求参数再求 y。 */
        private static float cubicBezier(final float x1, final float y1, final float x2, final float y2, final float x) {
            double cx = 3.0 * x1;
            double bx = 3.0 * (x2 - x1) - cx;
            double ax = 1.0 - cx - bx;
            double cy = 3.0 * y1;
            double by = 3.0 * (y2 - y1) - cy;
            double ay = 1.0 - cy - by;
            double t = x;
            for (int i = 0; i < 7; i++) {
                double cur = ((ax * t + bx) * t + cx) * t;
                double der = (3.0 * ax * t + 2.0 * bx) * t + cx;
                if (Math.abs(der) < 1.0E-6) break;
                t -= (cur - x) / der;
            }
            t = Math.max(0.0, Math.min(1.0, t));
            return (float) (((ay * t + by) * t + cy) * t);
        }

        private static float fastOutSlowIn(final float t) {
            return cubicBezier(0.4f, 0.0f, 0.2f, 1.0f, clamp01(t));
        }

        /**
         * Overshoots above 1 before it settles. t = 0 gives 0 and t = 1 gives exactly 1, and input
         * outside [0,1] is clamped first.
         */
        private static float easeOutBack(final float t) {
            final float c1 = 1.70158f;
            final float c3 = c1 + 1.0f;
            final float p = clamp01(t) - 1.0f;
            return 1.0f + c3 * p * p * p + c1 * p * p;
        }

        /**
         * Scales the colour's existing alpha rather than replacing it. For example, alpha 0x80
         * with a factor of 0.5 gives 0x40, and the RGB is kept.
         */
        private static int withAlpha(final int color, final float alpha) {
            final int a = (int) ((color >>> 24 & 0xFF) * clamp01(alpha));
            return a << 24 | color & 0xFFFFFF;
        }

        private void renderWallpaper(GuiGraphics g, int x, int y) {
            ensureWallpapersLoaded();
            int left = x + 7, top = y + 7;
            int dw = 256, dh = 426;
            // floorMod wraps both negative and oversized indices. It throws if no wallpapers are
            // loaded.
            int slot = Math.floorMod(wallpaperIndex, ALL_WALLPAPERS.size());
            ResourceLocation wp = ALL_WALLPAPERS.get(slot);
            int tw = ALL_WALLPAPER_WIDTHS.get(slot);
            int th = ALL_WALLPAPER_HEIGHTS.get(slot);
            int sw, sh, sx, sy;
            float destRatio = dw / (float) dh, textureRatio = tw / (float) th;
            // Crops the texture to the 256:426 shape of the screen so it fills the screen without
            // stretching. For example, a 512x512 texture is wider than the target, so it keeps the
            // full height, sw = round(512*0.601) = 308 and sx = 102.
            if (textureRatio < destRatio) { sw = tw; sh = Math.max(1, Math.round(tw / destRatio)); sx = 0; sy = (th - sh) / 2; }
            else { sw = Math.max(1, Math.round(th * destRatio)); sh = th; sx = (tw - sw) / 2; sy = 0; }
            g.blit(wp, left, top, dw, dh, sx, sy, sw, sh, tw, th);
        }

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
        // Apps are separated by '|', each one encoded as name~description~author.
        private static void applyWorkshopPayload(PhoneWorkshopStatePayload payload) {
            // A null payload or null app string leaves the current workshop list and installs
            // untouched; an empty string instead clears the list.
            if (payload == null || payload.encodedApps() == null) {
                return;
            }
            WORKSHOP_APPS.clear();
            // The home grid depends on WORKSHOP_APPS through the 1000+index ids, so the cache must
            // be rebuilt after any change.
            visibleHomeAppsCacheDirty = true;
            // The -1 limit keeps trailing empty entries, which then fail the three-field check and
            // are skipped rather than shifting anything.
            for (String encoded : payload.encodedApps().split("\\|", -1)) {
                // A limit of 3 leaves any extra '~' inside the author field; that field is
                // normalized to a space by trimWorkshopText.
                String[] fields = encoded.split("~", 3);
                // Entries with fewer than three fields or any blank field are dropped silently, so
                // a malformed entry never aborts the rest of the payload.
                if (fields.length == 3 && !fields[0].isBlank() && !fields[1].isBlank() && !fields[2].isBlank()) {
                    WORKSHOP_APPS.add(new WorkshopApp(
                            trimWorkshopText(fields[0], 24),
                            trimWorkshopText(fields[1], 90),
                            trimWorkshopText(fields[2], 24)));
                    // At most 32 apps are kept; later well-formed entries are ignored, and
                    // malformed ones do not count toward the cap.
                    if (WORKSHOP_APPS.size() >= 32) {
                        break;
                    }
                }
            }
            // Workshop indices persist across payloads, so any installed index past the new list's
            // end is dropped; otherwise it would point at no app once the list shrinks.
            INSTALLED_WORKSHOP_APPS.removeIf(index -> index < 0 || index >= WORKSHOP_APPS.size());
            saveLocalState();
        }
        private static String trimWorkshopText(String value, int maxCodePoints) {
            // Separators are replaced with spaces so a trimmed value can be encoded back as
            // name~description~author without splitting wrongly.
            String normalized = value == null ? "" : value.replace('~', ' ').replace('|', ' ').strip();
            int count = normalized.codePointCount(0, normalized.length());
            if (count <= maxCodePoints) {
                return normalized;
            }
            // Truncation counts code points, not chars, so a surrogate pair is never cut in half;
            // a limit of 24 keeps the first 24 code points.
            return normalized.substring(0, normalized.offsetByCodePoints(0, maxCodePoints));
        }
        private static String languageName() {
            return englishLanguage ? "English" : "中文";
        }
        private float readableScale(float textScale) {
            // The scale never drops below 0.54 so text stays legible, and large text adds 8%; for
            // example 0.5 becomes 0.54, or about 0.583 with large text.
            return Math.max(0.54F, textScale) * (largeText ? 1.08F : 1.0F);
        }
        private String fitText(String value, float textScale, int maxWidth) {
            if (value == null || value.isEmpty()
                    || font.width(phoneText(value)) * readableScale(textScale) <= maxWidth) {
                return value == null ? "" : value;
            }
            String suffix = "…";
            int count = value.codePointCount(0, value.length());
            // The loop shrinks one code point at a time until the text plus ellipsis fits; if not
            // even one code point plus ellipsis fits, only the ellipsis is returned.
            for (int i = count; i > 1; i--) {
                String candidate = value.substring(0, value.offsetByCodePoints(0, i - 1)) + suffix;
                if (font.width(phoneText(candidate)) * readableScale(textScale) <= maxWidth) {
                    return candidate;
                }
            }
            return suffix;
        }
        private int textMaxWidth(int left) {
            if (chessLandscape || goLandscape || dizhuLandscape) {
                // Landscape game layouts allow a wider line; the minimum of 24 keeps the width
                // positive even for a far-right left edge.
                return Math.max(24, 960 - left - 18);
            }
            return Math.max(24, 270 - left - 16);
        }
        private void drawScaled(GuiGraphics g, String text, int left, int baselineY, float textScale, int color) {
            float scale = readableScale(textScale);
            String fitted = fitText(text, textScale, textMaxWidth(left));
            g.pose().pushPose();
            g.pose().translate(left, baselineY, 0.0F);
            g.pose().scale(scale, scale, 1F);
            g.drawString(font, phoneText(fitted), 0, 0, color, highContrastText);
            g.pose().popPose();
        }

        private void drawCenteredScaled(GuiGraphics g, String text, int centerX, int baselineY,
                float textScale, int color) {
            drawCenteredFitted(g, text, centerX, baselineY, textScale, color,
                    chessLandscape || goLandscape || dizhuLandscape ? 920 : 242);
        }

        private void drawCenteredFitted(GuiGraphics g, String text, int centerX, int baselineY,
                float textScale, int color, int maxWidth) {
            String fitted = fitText(text, textScale, maxWidth);
            float scale = readableScale(textScale);
            g.pose().pushPose();
            g.pose().translate(centerX, baselineY, 0.0F);
            g.pose().scale(scale, scale, 1F);
            g.drawCenteredString(font, phoneText(fitted), 0, 0, color);
            g.pose().popPose();
        }

        private void renderHeader(GuiGraphics g, int x, int y, String title) {
            roundedRect(g, x + 12, y + 37, x + 270 - 12, y + 67, 11, 1511004199);
            roundedRect(g, x + 19, y + 40, x + 34, y + 62, 7, 1378765164);
            drawScaled(g, "‹", x + 22, y + 41, 1.55F, -1379329);
            drawScaled(g, title, x + 43, y + 46, 1.18F, -1);
        }
        private static boolean isDockApp(int app) {
            for (int dockApp : DOCK_APPS) {
                if (dockApp == app) {
                    return true;
                }
            }
            return false;
        }
        private static List<Integer> visibleHomeApps() {
            // The list is rebuilt only when marked dirty, so every change to the order, install
            // flags or workshop apps must set the flag.
            if (!visibleHomeAppsCacheDirty) {
                return visibleHomeAppsCache;
            }
            List<Integer> result = new ArrayList<>(10);
            for (int app : HOME_ORDER) {
                // Dock apps, apps 4 and 10, and games that are not installed never appear in the
                // grid.
                if (!isDockApp(app) && app != 4 && app != 10 && !(app == 7 && !chessInstalled)
                        && !(app == 8 && !gomokuInstalled)
                        && !(app == 9 && !wechatInstalled)
                        && !(app == 11 && !edgeInstalled)
                        && !(app == 12 && !goInstalled)
                        && !(app == 13 && !douDizhuInstalled)) {
                    result.add(app);
                }
            }
            // Workshop apps use ids starting at 1000.
            for (int index : INSTALLED_WORKSHOP_APPS) {
                if (index >= 0 && index < WORKSHOP_APPS.size()) {
                    result.add(1000 + index);
                }
            }
            // The grid holds at most 10 icons, so workshop apps come after the built-in ones and
            // are the first to be cut off.
            visibleHomeAppsCache = List.copyOf(result.subList(0, Math.min(10, result.size())));
            visibleHomeAppsCacheDirty = false;
            return visibleHomeAppsCache;
        }
        private int homeIconX(int slot) {
            int column = slot % 4;
            int iconSize = 34;
            int gap = 26;
            // Four 34-pixel icons with three 26-pixel gaps give 214 pixels, which leaves a
            // 21-pixel margin on each side of the 256-pixel area after the 7-pixel offset.
            int gridWidth = iconSize * 4 + gap * 3;
            return 7 + (256 - gridWidth) / 2 + column * (iconSize + gap);
        }
        /**
         * Rows are 48 pixels apart, with four icons per row, starting at y 207.
         */
        private int homeIconY(int slot) { return 207 + (slot / 4) * 48; }
        private void renderHome(GuiGraphics g, int x, int y) {
            softPanel(g, x + 18, y + 42, x + 270 - 18, y + 73, -923667724);
            roundedRect(g, x + 25, y + 49, x + 42, y + 66, 5, -12158552);
            drawCenteredScaled(g, "›", x + 33, y + 51, 0.9F, -1);
            drawScaled(g, "Turn Your Visions Into Vibes", x + 49, y + 50, 0.62F, -11378579);
            for (int bar = 0; bar < 7; bar++) {
                // floorMod keeps the bar height between 4 and 13 even if the tick count wraps to a
                // negative int; the bars shift every 180 ms.
                int barHeight = 4 + java.lang.Math.floorMod(bar * 7 + (int) (Util.getMillis() / 180L), 10);
                g.fill(x + 187 + bar * 4, y + 64 - barHeight, x + 190 + bar * 4,
                        y + 64, -9604231);
            }
            drawScaled(g, "Scope", x + 21, y + 79, 0.72F, -854794);
            roundedRect(g, x + 23, y + 87, x + 126, y + 188, 12, -649615121);
            roundedRect(g, x + 23, y + 87, x + 126, y + 110, 12, 721420287);
            drawScaled(g, weatherTemperature(), x + 32, y + 111, 1.62F, -1);
            drawScaled(g, weatherName(), x + 33, y + 143, 0.7F, -721921);
            drawScaled(g, "☀  27°  28°  26°", x + 31, y + 166, 0.48F, -2231041);
            drawScaled(g, "· · · · ·", x + 34, y + 178, 0.58F, -1);
            roundedRect(g, x + 139, y + 87, x + 247, y + 188, 12, -1473563839);
            drawAnalogClock(g, x + 193, y + 123);
            drawCenteredScaled(g, "Time", x + 193, y + 157, 0.74F, -723208);
            drawCenteredScaled(g, currentClockText(), x + 193, y + 174, 0.54F, -2563864);
            drawScaled(g, "Personal Information", x + 22, y + 198, 0.62F, -723209);
            List<Integer> apps = visibleHomeApps();
            for (int slot = 0; slot < apps.size(); slot++) {
                int app = apps.get(slot);
                int[] animated = animatedHomeIconPosition(app, slot);
                int bx = x + animated[0];
                int by = y + animated[1];
                // The dragged icon follows the cursor, centered by half of its 34-pixel size,
                // instead of its slot or animated position.
                if (app == draggingApp) {
                    bx = x + dragX - 17;
                    by = y + dragY - 17;
                }
                appTile(g, app, bx, by, 34);
                drawCenteredScaled(g, appName(app), bx + 17, by + 37, 0.7F, -526086);
            }
            int dockY = y + 358;
            int dockLeft = x + 7 + 11;
            int dockRight = x + 263 - 11;
            softPanel(g, dockLeft, dockY, dockRight, dockY + 58, -1462643239);
            roundedRect(g, dockLeft + 5, dockY + 3, dockRight - 5, dockY + 6, 2, 1694498815);
            int usable = dockRight - dockLeft;
            for (int slot = 0; slot < DOCK_APPS.length; slot++) {
                // Each dock icon is centered in its own equal share of the width, at odd multiples
                // of usable/8 for four apps.
                int cx = dockLeft + ((slot * 2 + 1) * usable / (DOCK_APPS.length * 2));
                int app = DOCK_APPS[slot];
                int iconLeft = cx - 19;
                appTile(g, app, iconLeft, dockY + 9, 38);
            }
        }
        private void drawAnalogClock(GuiGraphics g, int cx, int cy) {
            roundedRect(g, cx - 23, cy - 23, cx + 23, cy + 23, 23, 1075849782);
            g.fill(cx - 1, cy - 18, cx + 1, cy - 14, -1446158);
            g.fill(cx + 14, cy - 1, cx + 18, cy + 1, -1446158);
            g.fill(cx - 1, cy + 14, cx + 1, cy + 18, -1446158);
            g.fill(cx - 18, cy - 1, cx - 14, cy + 1, -1446158);
            double minuteAngle = LocalDateTime.now().getMinute() / 60.0 * Math.PI * 2 - Math.PI / 2;
            // The hour hand also advances with the minutes, so 3:30 points halfway between 3 and
            // 4; both angles subtract pi/2 so zero points up.
            double hourAngle = ((LocalDateTime.now().getHour() % 12) + LocalDateTime.now().getMinute() / 60.0) / 12.0 * Math.PI * 2 - Math.PI / 2;
            g.fill(cx, cy, cx + (int) Math.round(Math.cos(hourAngle) * 11), cy + (int) Math.round(Math.sin(hourAngle) * 11) + 2, -1);
            g.fill(cx, cy, cx + (int) Math.round(Math.cos(minuteAngle) * 16), cy + (int) Math.round(Math.sin(minuteAngle) * 16) + 1, -4200449);
            g.fill(cx - 2, cy - 2, cx + 2, cy + 2, -14249);
        }
        private static String currentClockText() {
            // The formatted text is cached per wall-clock second, so the clock is formatted at
            // most once a second rather than every frame.
            long second = System.currentTimeMillis() / 1000L;
            if (second != cachedClockSecond) {
                cachedClockSecond = second;
                cachedClockText = LocalDateTime.now().format(CLOCK_FORMAT);
            }
            return cachedClockText;
        }

        private String weatherTemperature() {
            if (minecraft.level == null) {
                return "32°";
            }
            return minecraft.level.isThundering() ? "24°" : minecraft.level.isRaining() ? "27°" : "32°";
        }
        private int[] animatedHomeIconPosition(int app, int currentSlot) {
            // Animation applies only to the two swapped apps and is skipped entirely when reduced
            // motion or low power mode is on.
            if (reduceMotion || lowPowerMode || swapAnimationStartedAt == 0L || (app != swapAppA && app != swapAppB)) {
                return new int[]{homeIconX(currentSlot), homeIconY(currentSlot)};
            }
            // The swap lasts 210 ms; once it is done, the icon snaps to its current slot.
            float linear = (Util.getMillis() - swapAnimationStartedAt) / 210F;
            if (linear >= 1F) {
                return new int[]{homeIconX(currentSlot), homeIconY(currentSlot)};
            }
            // The clamp guards against a start time later than the current clock, which would give
            // negative progress.
            linear = Math.max(0F, linear);
            // Smoothstep easing; the two swapped icons arc in opposite directions.
            float progress = linear * linear * (3F - 2F * linear);
            int startSlot = app == swapAppA ? swapFromSlot : swapToSlot;
            int endSlot = app == swapAppA ? swapToSlot : swapFromSlot;
            int bx = Math.round(lerp(homeIconX(startSlot), homeIconX(endSlot), progress));
            int by = Math.round(lerp(homeIconY(startSlot), homeIconY(endSlot), progress));
            // The sine arc peaks at 10 pixels at the midpoint and is zero at both ends, so the
            // icons start and land exactly on their slots.
            int arc = Math.round((app == swapAppA ? -1 : 1) * 10F * (float) Math.sin(Math.PI * progress));
            return new int[]{bx, by + arc};
        }
        private void appTile(GuiGraphics g, int app, int bx, int by, int size) {
            ResourceLocation icon = appIcon(app);
            if (icon != null) {
                drawAppIcon(g, app, icon, bx, by, size);
                return;
            }
            roundedRect(g, bx, by, bx + size, by + size, 9, appColor(app));
            roundedRect(g, bx + 4, by + 3, bx + size - 4, by + 6, 2, 0x28FFFFFF);
            drawAppIcon(g, app, bx + size / 2, by + size / 2, size / 50.0F);
        }
        private ResourceLocation appIcon(int app) {
            // Only ids with a bundled texture get one; workshop ids of 1000 and up and ids out of
            // range fall back to the drawn tile.
            return app >= 0 && app < APP_ICONS.length ? APP_ICONS[app] : null;
        }
        private int appColor(int i) { return new int[]{-11697192, -8820779, -2865038, -14505585, -13394745,
                -10786693, -15361635, -4887742, -5026425, -14370972, -11762730, -15170345, -5141950, -1727185}
                // floorMod wraps any id, including negative ones and workshop ids, onto the 14
                // colors, so the lookup cannot go out of bounds.
                [java.lang.Math.floorMod(i, 14)]; }
        private void drawAppIcon(GuiGraphics g, int app, ResourceLocation icon, int bx, int by, int size) {
            // App 7's texture is 275 by 266; all others are square at 200.
            int sourceWidth = app == 7 ? 275 : 200;
            int sourceHeight = app == 7 ? 266 : 200;
            // The image is fitted inside the square tile while keeping its aspect ratio, then
            // centered; for app 7 at size 34 this gives 34 by 33.
            int drawSize = Math.min(size, Math.round(size * sourceWidth / (float) sourceHeight));
            int drawLeft = bx + (size - drawSize) / 2;
            int drawHeight = Math.round(drawSize * sourceHeight / (float) sourceWidth);
            int drawTop = by + (size - drawHeight) / 2;
            g.blit(icon, drawLeft, drawTop, drawSize, drawHeight,
                    0.0F, 0.0F, sourceWidth, sourceHeight, sourceWidth, sourceHeight);
        }
        private void drawAppIcon(GuiGraphics g, int app, int cx, int cy, float size) {
            // After the pose translate, drawing happens around the origin, so cx and cy are reset
            // and each glyph is drawn on a nominal 50-unit canvas.
            g.pose().pushPose(); g.pose().translate(cx, cy, 0.0F); g.pose().scale(size, size, 1F); cx = 0; cy = 0;
            int white = -525569, dark = -15195337;
            switch (app) {
                case 0 -> { g.fill(cx - 17, cy - 10, cx + 17, cy + 12, white); g.fill(cx - 10, cy - 14, cx - 1, cy - 10, white); g.fill(cx - 8, cy - 5, cx + 8, cy + 11, dark); g.fill(cx - 5, cy - 2, cx + 5, cy + 8, -10832385); }
                case 1 -> { g.fill(cx - 14, cy - 16, cx + 14, cy + 16, white); g.fill(cx - 9, cy - 10, cx + 9, cy - 5, -7705089); for (int row=0; row<2; row++) for (int col=0; col<2; col++) g.fill(cx - 9 + col * 10, cy + row * 8, cx - 3 + col * 10, cy + 5 + row * 8, -7705089); }
                case 2 -> { g.fill(cx - 15, cy - 15, cx + 15, cy + 15, -15262923); g.fill(cx - 7, cy - 7, cx + 7, cy + 7, -1526529); g.fill(cx - 2, cy - 2, cx + 2, cy + 2, -9679972); g.fill(cx + 6, cy - 13, cx + 10, cy - 1, white); g.fill(cx + 7, cy - 2, cx + 14, cy + 2, white); }
                case 3 -> { g.fill(cx - 16, cy - 11, cx + 15, cy + 10, white); g.fill(cx - 10, cy + 8, cx - 2, cy + 15, white); for (int px=-8; px<=8; px+=8) g.fill(cx + px - 2, cy - 2, cx + px + 3, cy + 3, -14501501); }
                case 4 -> { g.fill(cx - 5, cy - 13, cx + 5, cy - 3, -11930); g.fill(cx - 15, cy - 4, cx - 10, cy + 6, -11930); g.fill(cx - 9, cy + 2, cx + 15, cy + 12, white); g.fill(cx - 5, cy - 3, cx + 8, cy + 9, white); }
                case 5 -> { g.fill(cx - 13, cy - 13, cx + 13, cy + 13, white); g.fill(cx - 6, cy - 6, cx + 6, cy + 6, -10062452); g.fill(cx - 2, cy - 16, cx + 2, cy + 16, white); g.fill(cx - 16, cy - 2, cx + 16, cy + 2, white); }
                case 6 -> { g.fill(cx - 14, cy - 10, cx + 14, cy + 14, white); g.fill(cx - 7, cy - 16, cx + 7, cy - 8, white); g.fill(cx - 5, cy - 5, cx + 5, cy + 5, -15161438); }
                case 7 -> { drawCenteredScaled(g, "楚河", cx, cy - 5, 0.92F, white); drawCenteredScaled(g, "汉界", cx, cy + 7, 0.92F, -11930); }
                case 8 -> { g.fill(cx - 14, cy - 14, cx + 14, cy + 14, -2514081); for (int i=-8; i<=8; i+=8) { g.fill(cx + i, cy - 12, cx + i + 1, cy + 13, dark); g.fill(cx - 12, cy + i, cx + 13, cy + i + 1, dark); } g.fill(cx - 3, cy - 3, cx + 3, cy + 3, -15131870); }
                case 9 -> { roundedRect(g, cx - 16, cy - 12, cx + 7, cy + 7, 9, white); roundedRect(g, cx - 4, cy - 3, cx + 16, cy + 13, 8, white); g.fill(cx - 12, cy + 5, cx - 7, cy + 12, white); g.fill(cx + 9, cy + 9, cx + 13, cy + 15, white); g.fill(cx - 10, cy - 4, cx - 7, cy - 1, dark); g.fill(cx - 2, cy - 4, cx + 1, cy - 1, dark); g.fill(cx + 2, cy + 2, cx + 5, cy + 5, dark); g.fill(cx + 9, cy + 2, cx + 12, cy + 5, dark); }
                case 10 -> { g.fill(cx - 15, cy - 2, cx + 16, cy + 3, white); g.fill(cx - 2, cy - 15, cx + 3, cy + 16, white); g.fill(cx - 13, cy - 13, cx - 4, cy - 4, -39065); g.fill(cx + 5, cy - 13, cx + 14, cy - 4, -11170); g.fill(cx - 13, cy + 5, cx - 4, cy + 14, -10625916); g.fill(cx + 5, cy + 5, cx + 14, cy + 14, -9066241); }
                case 11 -> { roundedRect(g, cx - 16, cy - 16, cx + 16, cy + 16, 16, -722177); roundedRect(g, cx - 13, cy - 10, cx + 13, cy + 15, 12, -14965576); roundedRect(g, cx - 9, cy - 7, cx + 13, cy + 9, 9, -15043626); roundedRect(g, cx - 5, cy - 4, cx + 9, cy + 5, 5, -722177); g.fill(cx - 12, cy + 5, cx + 6, cy + 11, -14965576); }
                case 12 -> { roundedRect(g, cx - 16, cy - 16, cx + 16, cy + 16, 16, -15000805); roundedRect(g, cx - 12, cy - 12, cx + 12, cy + 12, 12, -1587335); drawCenteredScaled(g, "围", cx, cy - 7, 0.76F, -14673129); }
                default -> { roundedRect(g, cx - 13, cy - 13, cx + 13, cy + 13, 13, -1380097); drawCenteredScaled(g, "✦", cx, cy - 8, 0.92F, -10593050); }
            }
            g.pose().popPose();
        }

        private void renderStore(GuiGraphics g, int x, int y) {
            g.fill(x + 7, y + 7, x + 263, y + 433, 0xFFF7F7F9);
            drawScaled(g, "App Store", x + 18, y + 24, 1.42F, 0xFF15171B);
            drawScaled(g, "为你推荐", x + 18, y + 49, 0.72F, 0xFF777B83);
            drawScaled(g, "⌄", x + 78, y + 48, 0.72F, 0xFF777B83);
            roundedRect(g, x + 16, y + 67, x + 270 - 16, y + 68, 1, 0xFFE0E2E6);
            String[] tabs = {"Today", "游戏", "App", "搜索"};
            for (int i = 0; i < tabs.length; i++) {
                int tabX = x + 26 + i * 57;
                drawCenteredScaled(g, tabs[i], tabX + 24, y + 79, i == 0 ? 0.66F : 0.62F, i == 0 ? 0xFF1683D8 : 0xFF737780);
            }
            roundedRect(g, x + 20, y + 86, x + 76, y + 88, 1, 0xFF1683D8);
            drawScaled(g, "精选应用 · 玩家也能发布软件", x + 18, y + 70, 0.82F, 0xFF5F6368);

            int viewportTop = y + 89;
            int viewportBottom = y + 404;
            int entryCount = storeEntryCount();
            for (int index = 0; index < entryCount; index++) {
                // Rows are spaced 54 pixels apart, leaving a 3 pixel gap under each 51 pixel
                // panel.
                int rowY = y + 94 + index * 54 - storeScroll;
                // Rows entirely outside the viewport (each row is 51 pixels tall) are not drawn.
                // Rows that are only partly visible still draw in full.
                if (rowY + 51 < viewportTop || rowY > viewportBottom) continue;
                // The first store entry is always the workshop shortcut.
                if (index == 0) {
                    workshopStoreRow(g, x, rowY);
                } else {
                    int app = storeAppAt(index);
                    storeRow(g, x, rowY, app, isAppInstalled(app), appDetail(app));
                }
            }
            roundedRect(g, x + 270 - 14, viewportTop, x + 270 - 10, viewportBottom, 2, 0x553A4A62);
            int contentHeight = entryCount * 54;
            // Scrolling stops once the last row's bottom reaches the viewport bottom: rows start
            // at y + 94 and the viewport ends at y + 404, so the overflow is 94 + contentHeight -
            // 404 - 7. With 8 entries the content is 432 tall, giving a maxScroll of 115.
            int maxScroll = Math.max(0, 87 + contentHeight - 404);
            // The thumb is sized by the fraction of content that fits, with a floor of 42 pixels.
            // The viewport is 315 tall, so 432 pixels of content gives 315 * 315 / 432 = 229.
            // Math.max keeps the divisor at least the viewport height, so short lists get a
            // full-height thumb.
            int thumbHeight = Math.max(42, (viewportBottom - viewportTop) * (viewportBottom - viewportTop) / Math.max(viewportBottom - viewportTop, contentHeight));
            int thumbTravel = viewportBottom - viewportTop - thumbHeight;
            // When nothing scrolls, the thumb stays at the top; this guard also avoids dividing by
            // zero. Otherwise the thumb moves across the free track in proportion to storeScroll /
            // maxScroll.
            int thumbTop = viewportTop + (maxScroll == 0 ? 0 : Math.round((float) storeScroll / maxScroll * thumbTravel));
            roundedRect(g, x + 270 - 14, thumbTop, x + 270 - 10, thumbTop + thumbHeight, 2, 0xCCB7CBE5);
            drawCenteredScaled(g, "上下滑动浏览", x + 135, y + 420, 0.66F, 0xFF8B9CB5);
        }

        private void workshopStoreRow(GuiGraphics g, int x, int y) {
            softPanel(g, x + 16, y, x + 270 - 16, y + 51, 0xFFE7F1FF);
            roundedRect(g, x + 23, y + 8, x + 58, y + 43, 9, 0xFF5E5CE6);
            drawCenteredScaled(g, "+", x + 40, y + 14, 1.15F, 0xFFFFFFFF);
            drawScaled(g, "创意工坊", x + 65, y + 7, 0.92F, 0xFF111318);
            drawScaled(g, "创建软件并分享给同服玩家", x + 65, y + 27, 0.62F, 0xFF586B84);
            roundedRect(g, x + 270 - 70, y + 13, x + 270 - 23, y + 38, 11, 0xFF5E5CE6);
            drawCenteredScaled(g, "创建", x + 270 - 47, y + 20, 0.78F, 0xFFFFFFFF);
        }

        private boolean isAppInstalled(int app) {
            // Workshop apps use ids from 1000 upwards, offset by their list index.
            if (app >= 1000) return INSTALLED_WORKSHOP_APPS.contains(app - 1000);
            // Only the built-in ids 7 to 13 have install flags. Any other id below 1000 counts as
            // not installed.
            return switch (app) {
                case 7 -> chessInstalled;
                case 8 -> gomokuInstalled;
                case 9 -> wechatInstalled;
                case 10 -> ludoInstalled;
                case 11 -> edgeInstalled;
                case 12 -> goInstalled;
                case 13 -> douDizhuInstalled;
                default -> false;
            };
        }

        private void renderWorkshop(GuiGraphics g, int x, int y) {
            g.fill(x + 7, y + 7, x + 263, y + 433, 0xFFF2F5FB);
            renderLightHeader(g, x, y, "创意工坊");
            drawScaled(g, "发布给同一服务器的玩家", x + 22, y + 86, 0.82F, 0xFF2F405B);
            drawScaled(g, "软件名称", x + 24, y + 116, 0.7F, 0xFF66758C);
            drawScaled(g, "软件简介", x + 24, y + 159, 0.7F, 0xFF66758C);
            roundedRect(g, x + 24, y + 232, x + 270 - 24, y + 267, 10, 0xFF5E5CE6);
            drawCenteredScaled(g, "发布软件", x + 135, y + 243, 0.88F, 0xFFFFFFFF);
            drawCenteredScaled(g, trimWorkshopText(workshopNotice, 29), x + 135, y + 286, 0.66F, workshopNotice.startsWith("错误") ? 0xFFE5484D : 0xFF68778A);
            drawScaled(g, "发布后会出现在商店，并可安装到主屏幕", x + 24, y + 316, 0.64F, 0xFF7B8798);
            drawScaled(g, "软件内容仅显示名称和简介，不会执行代码", x + 24, y + 337, 0.64F, 0xFF7B8798);
        }

        private void renderCustomApp(GuiGraphics g, int x, int y) {
            // The index is bounds-checked before reading the list, because it can point past the
            // end of WORKSHOP_APPS or still be -1. In that case the header shows a generic title
            // and nothing else is drawn.
            renderLightHeader(g, x, y, selectedWorkshopApp >= 0 && selectedWorkshopApp < WORKSHOP_APPS.size() ? WORKSHOP_APPS.get(selectedWorkshopApp).name : "创意软件");
            if (selectedWorkshopApp < 0 || selectedWorkshopApp >= WORKSHOP_APPS.size()) return;
            WorkshopApp app = WORKSHOP_APPS.get(selectedWorkshopApp);
            roundedRect(g, x + 88, y + 89, x + 182, y + 183, 22, 0xFF5E5CE6);
            drawCenteredScaled(g, "✦", x + 135, y + 117, 1.65F, 0xFFFFFFFF);
            drawCenteredScaled(g, app.name, x + 135, y + 210, 1.15F, 0xFF111318);
            drawCenteredScaled(g, "作者 · " + app.author, x + 135, y + 235, 0.7F, 0xFF6F7885);
            softPanel(g, x + 22, y + 268, x + 270 - 22, y + 337, 0xFFFFFFFF);
            drawScaled(g, "软件简介", x + 34, y + 281, 0.72F, 0xFF66758C);
            drawScaled(g, trimWorkshopText(app.description, 31), x + 34, y + 306, 0.78F, 0xFF202A38);
            // Ids for workshop apps are their list index plus 1000, matching isAppInstalled.
            drawCenteredScaled(g, isAppInstalled(1000 + selectedWorkshopApp) ? "已安装到主屏幕" : "可从应用商店安装", x + 135, y + 367, 0.72F, 0xFF68778A);
        }

        private void storeRow(GuiGraphics g, int x, int y, int app, boolean installed, String detail) {
            softPanel(g, x + 16, y, x + 270 - 16, y + 51, 0xFFFFFFFF);
            roundedRect(g, x + 23, y + 8, x + 58, y + 43, 9, appColor(app));
            drawAppIcon(g, app, x + 40, y + 25, 0.56F);
            drawScaled(g, fitText(appName(app), 0.98F, 112), x + 65, y + 7, 0.98F, 0xFF111318);
            drawScaled(g, fitText(detail, 0.67F, 112), x + 65, y + 27, 0.67F, 0xFF6B6F76);
            roundedRect(g, x + 270 - 70, y + 13, x + 270 - 23, y + 38, 11, installed ? 0xFF3B5B63 : 0xFF356EA8);
            drawCenteredScaled(g, installed ? "打开" : "下载", x + 270 - 47, y + 20, 0.82F, installed ? 0xFFA7F1CE : 0xFFFFFFFF);
        }

        private void renderOpponentBar(GuiGraphics g, int x, int y, String game) {
            boolean remote = isRemoteGame(game);
            List<String> players = onlineOpponents();
            // A negative opponentIndex is treated as 0. floorMod wraps larger indexes onto the
            // current player list, so the value stays valid when the list shrinks. The empty list
            // is checked first, because floorMod by zero would throw.
            String selected = players.isEmpty() ? "无其他在线玩家" : players.get(Math.floorMod(opponentIndex < 0 ? 0 : opponentIndex, players.size()));
            String mode = remote ? "联机对手：" + gameOpponent : "待邀请：" + selected;
            // The label turns red only when no invitation target exists and no remote game is
            // running.
            drawScaled(g, trim(mode, 20), x + 18, y + 67, 0.84F, players.isEmpty() && !remote ? 0xFFFFC7CB : 0xFFE5F0FF);
            softPanel(g, x + 18, y + 82, x + 112, y + 106, 0xC044536B);
            drawCenteredScaled(g, remote ? "对局中" : "换玩家", x + 65, y + 89, 0.82F, 0xFFF5F8FF);
            softPanel(g, x + 120, y + 82, x + 270 - 18, y + 106, remote ? 0xC13B6958 : 0xD03B6898);
            drawCenteredScaled(g, remote ? "已连接 ✓" : "发送邀请", x + 186, y + 89, 0.82F, remote ? 0xFFA6F0CC : 0xFFFFFFFF);
        }

        private void renderChess(GuiGraphics g, int x, int y) {
            renderHeader(g, x, y, "象棋");
            renderOpponentBar(g, x, y, "chess");
            int left = x + 43;
            int top = y + 124;
            int cell = 23;
            roundedRect(g, left - 10, top - 9, left + cell * 8 + 10, top + cell * 9 + 9, 6, 0xFFD89B55);
            // This shaded band covers the river between rows 4 and 5.
            g.fill(left - 5, top + cell * 4 + 3, left + cell * 8 + 5, top + cell * 5 - 2, 0xFFE6B46C);
            // There are 9 files, 8 cells wide, and 10 ranks, 9 cells tall. Lines are drawn 1 pixel
            // wide on the intersections, and pieces sit on those intersections.
            for (int col = 0; col < 9; col++) g.fill(left + col * cell, top, left + col * cell + 1, top + cell * 9 + 1, 0xFF6A3D24);
            for (int row = 0; row < 10; row++) g.fill(left, top + row * cell, left + cell * 8 + 1, top + row * cell + 1, 0xFF6A3D24);
            drawCenteredScaled(g, "楚河        汉界", left + cell * 4, top + cell * 4 + 7, 0.72F, 0xFF704127);
            for (int row = 0; row < 10; row++) {
                for (int col = 0; col < 9; col++) {
                    int piece = PhoneGameRules.get(chessBoard, col, row);
                    // The moving piece is drawn separately while its slide animation runs.
                    boolean animatingDestination = chessMoveAnimationStartedAt > 0L && chessAnimationToX == col && chessAnimationToY == row
                            && Util.getMillis() - chessMoveAnimationStartedAt < 420L;
                    if (piece != 0 && !animatingDestination) {
                        drawChessPiece(g, left + col * cell, top + row * cell, piece, col == selectedChessX && row == selectedChessY);
                    }
                }
            }
            if (chessLastMoveX >= 0 && chessLastMoveY >= 0) {
                // This alternates between 0 and 1 every 180 ms, growing the last-move outline by
                // one pixel to make it pulse.
                int pulse = (int) (Util.getMillis() / 180L) % 2;
                roundedOutline(g, left + chessLastMoveX * cell - 10 - pulse, top + chessLastMoveY * cell - 10 - pulse, left + chessLastMoveX * cell + 11 + pulse, top + chessLastMoveY * cell + 11 + pulse, 10, 0xF0E32E3E);
            }
            // The animated piece is drawn after the board pieces, so it stays on top while
            // sliding.
            if (chessMoveAnimationStartedAt > 0L && chessAnimationToX >= 0 && Util.getMillis() - chessMoveAnimationStartedAt < 420L) {
                float progress = Math.min(1F, (Util.getMillis() - chessMoveAnimationStartedAt) / 420F);
                // The smoothstep curve 3p² - 2p³ eases the slide in and out. At p = 0.5 it still
                // gives 0.5, while the ends move slowly.
                progress = progress * progress * (3F - 2F * progress);
                int animatedX = Math.round(lerp(left + chessAnimationFromX * cell, left + chessAnimationToX * cell, progress));
                int animatedY = Math.round(lerp(top + chessAnimationFromY * cell, top + chessAnimationToY * cell, progress));
                drawChessPiece(g, animatedX, animatedY, chessAnimationPiece, false);
            }
            int turn = currentTurn("chess");
            // A turn value of 0 is treated as the game having ended.
            drawScaled(g, turn == 0 ? "本局已结束" : "轮到" + chessSideName(turn), x + 18, y + 344, 0.95F, 0xFFFFFFFF);
            drawScaled(g, trim(gameNotice, 31), x + 18, y + 364, 0.72F, 0xFFC4D6EB);
            renderGameControls(g, x, y, "chess");
        }

        private void drawChessPiece(GuiGraphics g, int cx, int cy, int piece, boolean selected) {
            // The sign of the piece value gives its side: positive is red, negative is black.
            int side = Integer.signum(piece);
            int base = side > 0 ? 0xFFF5D7A1 : 0xFFE8C68C;
            roundedRect(g, cx - 9, cy - 9, cx + 10, cy + 10, 8, selected ? 0xFFFFF0A6 : 0xFF6B4027);
            roundedRect(g, cx - 7, cy - 7, cx + 8, cy + 8, 7, base);
            drawCenteredScaled(g, chessPieceName(piece), cx, cy - 4, 0.88F, side > 0 ? 0xFFB51F36 : 0xFF222B34);
        }

        private String chessPieceName(int piece) {
            String red = "車馬相仕帅炮兵";
            String black = "車馬象士将砲卒";
            // Piece codes run from 1 to 7 in magnitude and select a character by position. A code
            // of 0, or one above 7, would throw here, which is why callers skip empty squares.
            int index = Math.abs(piece) - 1;
            return String.valueOf((piece > 0 ? red : black).charAt(index));
        }

        private void renderGo(GuiGraphics g, int x, int y) {
            renderHeader(g, x, y, "围棋");
            drawScaled(g, "独立 16:9 横屏牌桌", x + 18, y + 71, 0.82F, 0xFFD6E6FC);
            drawScaled(g, "打开后自动进入横屏棋桌", x + 18, y + 94, 0.7F, 0xFFB8CDE3);
            roundedRect(g, x + 45, y + 132, x + 225, y + 312, 8, 0xFFD8A05B);
            drawScaled(g, "19×19 棋盘", x + 18, y + 337, 0.88F, 0xFFFFFFFF);
            drawScaled(g, "点按开始进入牌桌", x + 18, y + 360, 0.7F, 0xFFC4D6EB);
            renderGameControls(g, x, y, "go");
        }

        private void renderGoLandscape(GuiGraphics graphics) {
            // Letterboxed 960x540 virtual canvas scaled to fit the screen.
            float scale = Math.min(width / 960.0F, height / 540.0F);
            int left = Math.round((width - 960.0F * scale) / 2.0F);
            int top = Math.round((height - 540.0F * scale) / 2.0F);
            graphics.fill(0, 0, width, height, 0xFF11100D);
            // Everything down to popPose is drawn in virtual canvas coordinates. Push and pop must
            // stay paired so that later rendering is not scaled.
            graphics.pose().pushPose();
            graphics.pose().translate(left, top, 0.0F);
            graphics.pose().scale(scale, scale, 1.0F);
            roundedRect(graphics, 0, 0, 960, 540, 0, 0xFF17130F);
            roundedRect(graphics, 22, 22, 938, 518, 18, 0xFF31513F);
            drawScaled(graphics, "围棋 · 19×19 16:9 横屏牌桌", 46, 42, 1.3F, 0xFFF5E4B5);
            drawScaled(graphics, "连续按两次 Esc 返回手机", 710, 44, 0.82F, 0xFFC7DDC2);

            drawGoLandscapeBoard(graphics);

            softPanel(graphics, 650, 88, 922, 480, 0xC61B2920);
            drawScaled(graphics, isRemoteGame("go") ? "联机对手  " + trim(gameOpponent, 14) : "本地双人对弈", 674, 112, 0.90F, 0xFFF4E4B5);
            int turn = currentTurn("go");
            // Turn 1 is black and any other value is shown as white, matching stone codes 1 and 2.
            roundedRect(graphics, 670, 148, 902, 190, 8, turn == 1 ? 0xC53A3024 : 0xC5545B61);
            drawScaled(graphics, "当前回合 · " + (turn == 1 ? "黑方" : "白方"), 686, 161, 0.88F, 0xFFFFFFFF);
            drawScaled(graphics, trim(gameNotice, 24), 674, 213, 0.76F, 0xFFD7E6D5);
            drawScaled(graphics, "黑方先行 · 提子与禁自杀已启用", 674, 248, 0.70F, 0xFFBFD2C2);
            drawScaled(graphics, "黑子  " + PhoneGameRules.countGoStones(goBoard, 1), 674, 292, 0.78F, 0xFFFFFFFF);
            drawScaled(graphics, "白子  " + PhoneGameRules.countGoStones(goBoard, 2), 790, 292, 0.78F, 0xFFFFFFFF);

            roundedRect(graphics, 670, 340, 780, 385, 8, 0xFFB8792D);
            drawCenteredScaled(graphics, "重新开局", 725, 352, 0.78F, 0xFF26170B);
            roundedRect(graphics, 788, 340, 902, 385, 8, 0xFF356EA8);
            drawCenteredScaled(graphics, "邀请好友", 845, 352, 0.78F, 0xFFFFFFFF);
            roundedRect(graphics, 670, 405, 902, 450, 8, 0xFF6B3E32);
            drawCenteredScaled(graphics, isRemoteGame("go") ? "退出联机" : "返回手机", 786, 418, 0.78F, 0xFFFFE9D1);
            graphics.pose().popPose();
        }

        private void drawGoLandscapeBoard(GuiGraphics g) {
            int left = GO_BOARD_LEFT;
            int top = GO_BOARD_TOP;
            int cell = GO_BOARD_CELL;
            // 19 lines span 18 cells, so the board is 432 pixels square starting at (70, 72).
            int boardRight = left + 18 * cell;
            int boardBottom = top + 18 * cell;
            roundedRect(g, left - 17, top - 17, boardRight + 17, boardBottom + 17, 12, 0xFF21170E);
            roundedRect(g, left - 10, top - 10, boardRight + 10, boardBottom + 10, 8, 0xFFD9A15C);
            for (int i = 0; i < 19; i++) {
                g.fill(left + i * cell, top, left + i * cell + 2, boardBottom + 2, 0xFF51351E);
                g.fill(left, top + i * cell, boardRight + 2, top + i * cell + 2, 0xFF51351E);
            }
            // Star points (hoshi) of a 19x19 board.
            int[] stars = {3, 9, 15};
            for (int sx : stars) for (int sy : stars) {
                roundedRect(g, left + sx * cell - 3, top + sy * cell - 3, left + sx * cell + 4, top + sy * cell + 4, 3, 0xFF4E321D);
            }
            for (int row = 0; row < 19; row++) for (int col = 0; col < 19; col++) {
                // The Go board is a flat row-major array, with each row 19 entries long.
                int stone = goBoard[row * 19 + col];
                if (stone != 0) drawGoStone(g, left + col * cell, top + row * cell, stone);
            }
        }

        private void drawGoStone(GuiGraphics g, int cx, int cy, int stone) {
            // The shadow is drawn first and shifted down 3 pixels, then the stone is drawn over
            // it, so this order matters.
            roundedRect(g, cx - 10, cy - 8, cx + 11, cy + 13, 10, 0x55000000);
            roundedRect(g, cx - 10, cy - 11, cx + 11, cy + 10, 10, stone == 1 ? 0xFF16191D : 0xFFF3EEE1);
            g.fill(cx - 5, cy - 8, cx - 1, cy - 7, stone == 1 ? 0xFF5D6570 : 0xFFFFFFFF);
        }

        private void renderGomoku(GuiGraphics g, int ox, int oy) {
            renderHeader(g, ox, oy, "五子棋");
            renderOpponentBar(g, ox, oy, "gomoku");
            int cell = 14;
            int left = ox + 37;
            int top = oy + 124;
            roundedRect(g, left - 9, top - 9, left + cell * 14 + 9, top + cell * 14 + 9, 6, -2514595);
            // Fifteen lines each way, 14 px apart, make the 15×15 grid. The board array is
            // row-major, index row * 15 + col.
            for (int i = 0; i < 15; i++) {
                g.fill(left + i * cell, top, left + i * cell + 1, top + cell * 14 + 1, -10994649);
                g.fill(left, top + i * cell, left + cell * 14 + 1, top + i * cell + 1, -10994649);
            }
            // Star points sit at intersections 3, 7 and 11 on each axis.
            int[] stars = {3, 7, 11};
            for (int sx : stars) for (int sy : stars)
                roundedRect(g, left + sx * cell - 2, top + sy * cell - 2, left + sx * cell + 3, top + sy * cell + 3, 2, -11521249);
            for (int row = 0; row < 15; row++) for (int col = 0; col < 15; col++) {
                int stone = gomokuBoard[row * 15 + col];
                if (stone != 0) drawStone(g, left + col * cell, top + row * cell, stone);
            }
            int turn = currentTurn("gomoku");
            // A turn value of 0 means the game is over.
            drawScaled(g, turn == 0 ? "本局已结束" : "轮到" + gomokuSideName(turn), ox + 18, oy + 340, 0.95F, 0xFFFFFFFF);
            drawScaled(g, trim(gameNotice, 31), ox + 18, oy + 360, 0.72F, -3877141);
            renderGameControls(g, ox, oy, "gomoku");
        }

        private void drawStone(GuiGraphics g, int cx, int cy, int stone) {
            int shadow = 0x44000000;
            roundedRect(g, cx - 6, cy - 5, cx + 7, cy + 8, 6, shadow);
            // Stone 1 is drawn dark and any other non-zero stone light. The shadow is the same
            // shape, offset 2 px down.
            roundedRect(g, cx - 6, cy - 7, cx + 7, cy + 6, 6, stone == 1 ? -15263199 : -724504);
            g.fill(cx - 3, cy - 5, cx + 2, cy - 4, stone == 1 ? -10919828 : 0xFFFFFFFF);
        }

        private void renderGameControls(GuiGraphics g, int ox, int oy, String game) {
            softPanel(g, ox + 18, oy + 393, ox + 118, oy + 419, -1036297607);
            drawCenteredScaled(g, "重新开局", ox + 68, oy + 401, 0.82F, 0xFFFFFFFF);
            softPanel(g, ox + 126, oy + 393, ox + 270 - 18, oy + 419, -1269415588);
            drawCenteredScaled(g, isRemoteGame(game) ? "退出联机" : "返回主屏", ox + 189, oy + 401, 0.82F, -10018);
        }

        private void renderInviteModal(GuiGraphics g, int ox, int oy) {
            g.fill(ox + 7, oy + 7, ox + 263, oy + 433, -1710880240);
            // The invite pops in over 260 ms, scaling from 0.72 to 1 and fading in around the
            // modal centre.
            float pop = fastOutSlowIn(clamp01((Util.getMillis() - incomingInviteAnimationStartedAt) / 260.0F));
            float popScale = 0.72F + 0.28F * pop;
            float popAlpha = pop;
            float centerX = ox + 135.0F;
            float centerY = oy + 215.5F;
            g.pose().pushPose();
            // Translate, scale, then translate back, so the scaling is centred on the modal rather
            // than the screen origin.
            g.pose().translate(centerX, centerY, 0.0F);
            g.pose().scale(popScale, popScale, 1.0F);
            g.pose().translate(-centerX, -centerY, 0.0F);
            softPanelAlpha(g, ox + 28, oy + 139, ox + 270 - 28, oy + 292, -98094007, popAlpha);
            drawCenteredScaled(g, "联机邀请", ox + 135, oy + 159, 1.22F, 0xFFFFFFFF);
            drawCenteredScaled(g, trim(incomingInvitePlayer, 18), ox + 135, oy + 190, 1.0F, -8024);
            drawCenteredScaled(g, "邀请你游玩" + gameDisplayName(incomingInviteGame), ox + 135, oy + 213, 0.84F, -3548432);
            softPanelAlpha(g, ox + 42, oy + 239, ox + 126, oy + 269, -516130201, popAlpha);
            drawCenteredScaled(g, "接受", ox + 84, oy + 249, 0.92F, 0xFFFFFFFF);
            softPanelAlpha(g, ox + 144, oy + 239, ox + 228, oy + 269, -798342064, popAlpha);
            drawCenteredScaled(g, "拒绝", ox + 186, oy + 249, 0.92F, 0xFFFFFFFF);
            g.pose().popPose();
        }

        private void renderCamera(GuiGraphics g, int ox, int oy) {
            renderHeader(g, ox, oy, "相机");
            softPanel(g, ox + 17, oy + 78, ox + 270 - 17, oy + 316, -16314344);
            // The horizon line follows the player's pitch
            int horizon = oy + 197 + (minecraft.player == null ? 0 : Math.round(minecraft.player.getXRot() * .5F));
            g.fill(ox + 21, oy + 82, ox + 270 - 21, horizon, -10188379);
            g.fill(ox + 21, horizon, ox + 270 - 21, oy + 312, -14399949);
            g.fill(ox + 135, oy + 105, ox + 135 + 1, oy + 288, 1191182335);
            g.fill(ox + 43, oy + 197, ox + 270 - 43, oy + 198, 1191182335);
            if (minecraft.player != null) drawCenteredScaled(g, minecraft.player.blockPosition().toShortString(), ox + 135, oy + 287, 0.82F, 0xFFFFFFFF);
            drawCenteredScaled(g, cameraNotice, ox + 135, oy + 321, 0.86F, -2627590);
            roundedRect(g, ox + 108, oy + 344, ox + 162, oy + 398, 27, -1511689);
            roundedOutline(g, ox + 113, oy + 349, ox + 157, oy + 393, 21, -12167571);
            drawCenteredScaled(g, "快门", ox + 135, oy + 365, 0.9F, -15195337);
            // The forward button appears only after a screenshot path has been recorded.
            if (!lastScreenshot.isBlank()) {
                roundedRect(g, ox + 54, oy + 404, ox + 270 - 54, oy + 429, 8, -14501501);
                drawCenteredScaled(g, "转发最新截图到微信", ox + 135, oy + 411, 0.72F, 0xFFFFFFFF);
            }
        }

        private void renderEdgeSplash(GuiGraphics g, int ox, int oy) {
            g.fill(ox + 7, oy + 7, ox + 263, oy + 433, -16038298);
            roundedRect(g, ox + 91, oy + 128, ox + 179, oy + 216, 28, -722177);
            drawAppIcon(g, 11, ox + 135, oy + 172, 1.45F);
            drawCenteredScaled(g, "浏览器", ox + 135, oy + 241, 1.28F, 0xFFFFFFFF);
            drawCenteredScaled(g, "正在切换到 16:9 全屏浏览器", ox + 135, oy + 269, 0.84F, -2493441);
            drawCenteredScaled(g, "连续按两次 Esc 返回手机", ox + 135, oy + 291, 0.80F, -4397068);
        }

        private void renderDouDizhu(GuiGraphics g, int ox, int oy) {
            renderHeader(g, ox, oy, "斗地主 · 16:9");
            roundedRect(g, ox + 12, oy + 76, ox + 270 - 12, oy + 352, 8, -15242422);
            drawCenteredScaled(g, "房间 " + dizhuRoomSize + "/4" + (dizhuStarted ? " · 牌局进行中" : " · 等待开始"), ox + 135, oy + 91, 0.88F, -1575211);
            for (int seat = 0; seat < 4; seat++) {
                int count = dizhuPlayerCounts[seat];
                int px = ox + 25 + seat % 2 * 116;
                int py = oy + 108 + seat / 2 * 42;
                roundedRect(g, px, py, px + 101, py + 30, 5, seat == dizhuTurn && dizhuStarted ? -707289806 : -1710404809);
                drawScaled(g, (seat == dizhuMySeat ? "你" : "玩家" + (seat + 1)) + (seat == dizhuLandlord ? " · 地主" : ""), px + 8, py + 5,
                        0.72F, 0xFFFFFFFF);
                drawScaled(g, dizhuStarted ? count + " 张" : (seat < dizhuRoomSize ? "已加入" : "空位"), px + 66, py + 5, .64F, -2494504);
            }
            if (!dizhuLastCards.isEmpty()) {
                drawCenteredScaled(g, "上家出牌", ox + 135, oy + 192, 0.70F, -4331832);
                drawDizhuCards(g, ox + 25, oy + 200, dizhuLastCards, List.of(), 26, 32);
            } else
                drawCenteredScaled(g, dizhuStarted ? "轮到谁，谁先出牌" : "房主可邀请最多三位好友", ox + 135, oy + 210, 0.84F, -4331832);
            drawDizhuCards(g, ox + 18, oy + 244, dizhuHand, dizhuSelected, 24, 31);
            drawScaled(g, trim(dizhuNotice, 31), ox + 18, oy + 347, 0.78F, 0xFFFFFFFF);
            if (!dizhuStarted) {
                roundedRect(g, ox + 18, oy + 365, ox + 118, oy + 402, 7, -13275480);
                drawCenteredScaled(g, "邀请好友", ox + 68, oy + 377, 0.82F, 0xFFFFFFFF);
                roundedRect(g, ox + 126, oy + 365, ox + 252, oy + 402, 7, -2578886);
                drawCenteredScaled(g, "开始游戏", ox + 189, oy + 377, 0.88F, -14411253);
            } else {
                roundedRect(g, ox + 18, oy + 365, ox + 118, oy + 402, 7, -2578886);
                drawCenteredScaled(g, "出牌", ox + 68, oy + 377, 0.95F, -14411253);
                roundedRect(g, ox + 126, oy + 365, ox + 252, oy + 402, 7, -13542024);
                drawCenteredScaled(g, "不要", ox + 189, oy + 377, 0.95F, 0xFFFFFFFF);
            }
        }

        private void drawDizhuCards(GuiGraphics g, int sx, int sy, List<Integer> cards, List<Integer> selected, int w, int h) {
            if (cards.isEmpty()) return;
            // In portrait, hands wrap every 9 cards, so 17 cards take two rows of 9 and 8.
            int columns = dizhuLandscape ? cards.size() : Math.min(9, cards.size());
            // In landscape all cards share one row, and the step shrinks so the row ends before x
            // = 720, but it is never wider than w + 1 and never below 1. For example, 17 cards
            // from sx = 18 give (720 - 18) / 16 = 43, which is capped to w + 1. A single card
            // skips the division, which avoids dividing by zero.
            int spacing = dizhuLandscape ? (cards.size() <= 1 ? w : Math.max(1, Math.min(w + 1, (720 - sx) / (cards.size() - 1)))) : (cards.size() > 9 ? 22 : 25);
            for (int i = 0; i < cards.size(); i++) {
                int row = i / columns, col = i % columns;
                int c = cards.get(i);
                boolean picked = selected.contains(c);
                int x = sx + col * spacing;
                int y = sy + row * (h + 3) - (picked ? 8 : 0);
                roundedRect(g, x, y, x + w, y + h, 3, -461591);
                roundedOutline(g, x, y, x + w, y + h, 3, -4609651);
                // Suits 0 and 2 are drawn in the red colour, all others in the dark colour.
                drawScaled(g, dizhuCardRank(c), x + 4, y + 4, .72F, dizhuCardSuit(c) == 0 || dizhuCardSuit(c) == 2 ? -2084045 : -14341323);
                drawCenteredScaled(g, dizhuCardSuit(c) == 4 ? "王" : dizhuCardSuit(c) == 0 ? "♥" : dizhuCardSuit(c) == 1 ? "♠" : dizhuCardSuit(c) == 2 ? "♦" : "♣", x + w / 2, y + h - 13, .72F, dizhuCardSuit(c) == 0 || dizhuCardSuit(c) == 2 ? -2084045 : -14341323);
            }
        }

        private int dizhuCardAt(double mx, double my, int sx, int sy, int w, int h) {
            if (dizhuHand.isEmpty()) return -1;
            int columns = dizhuLandscape ? dizhuHand.size() : Math.min(9, dizhuHand.size());
            // Mirrors the column and spacing arithmetic of drawDizhuCards exactly; if the two
            // drift apart, clicks land on a different card than the one drawn under the cursor.
            int spacing = dizhuLandscape ? (dizhuHand.size() <= 1 ? w : Math.max(1, Math.min(w + 1, (720 - sx) / (dizhuHand.size() - 1)))) : (dizhuHand.size() > 9 ? 22 : 25);
            int rows = (dizhuHand.size() + columns - 1) / columns;
            // Cards overlap, so the topmost (last drawn) card is tested first
            for (int row = rows - 1; row >= 0; row--) {
                int start = row * columns;
                int end = Math.min(dizhuHand.size(), start + columns) - 1;
                for (int i = end; i >= start; i--) {
                    int col = i - start;
                    int x = sx + col * spacing;
                    // Selected cards are raised by 8 pixels when drawn, so the hit box is raised
                    // by the same amount.
                    int y = sy + row * (h + 3) - (dizhuSelected.contains(dizhuHand.get(i)) ? 8 : 0);
                    // Every card but the last in a row is overlapped by its right neighbour, so
                    // its clickable width ends where the next card starts; only the row's last
                    // card exposes its full width w.
                    int right = i == end ? x + w : sx + (col + 1) * spacing;
                    if (mx >= x && mx <= right && my >= y && my <= y + h) return i;
                }
            }
            return -1;
        }

        private String dizhuCardRank(int card) {
            if (card == 52) return "小";
            if (card == 53) return "大";
            // Cards 0 to 51 hold four cards per rank, so card / 4 picks the rank from 3 up to 2;
            // 52 and 53 are the two jokers and are handled above, because 52 / 4 = 13 would run
            // past the array.
            return new String[]{"3","4","5","6","7","8","9","10","J","Q","K","A","2"}[card / 4];
        }

        /**
         * Jokers get suit 4; every other card takes card % 4, and the renderer maps 0 to 3 onto
         * its four suit symbols.
         */
        private int dizhuCardSuit(int card) { return card >= 52 ? 4 : card % 4; }

        private void dizhuClick(double mx, double my) {
            // The button row spans y 360 to 410 and is split at x = 122. Before the game starts
            // the left half invites and the right half starts the game.
            if (!dizhuStarted && my >= 360 && my <= 410) {
                if (mx < 122.0) inviteSelected("dou_dizhu");
                else sendAction("start", "dou_dizhu", "", 0, 0, 0, 0);
                return;
            }
            // Card taps are checked before the button row, and each branch returns, so a single
            // click triggers at most one action.
            if (dizhuStarted && my >= 238 && my <= 350 && !dizhuHand.isEmpty()) {
                int index = dizhuCardAt(mx, my, 18, 244, 24, 31);
                if (index >= 0) {
                    int card = dizhuHand.get(index);
                    // Clicking a card toggles it: remove by value (boxed, so it is not taken as an
                    // index) and add it back only if it was not already selected.
                    if (!dizhuSelected.remove(Integer.valueOf(card))) dizhuSelected.add(card);
                    dizhuNotice = "已选 " + dizhuSelected.size() + " 张牌";
                }
                return;
            }
            if (dizhuStarted && my >= 360 && my <= 410 && mx < 122.0) {
                // Turn checks happen on the client so a play or pass is never sent out of turn;
                // the selection is cleared only after the play has been sent.
                if (dizhuTurn != dizhuMySeat) { dizhuNotice = "请等待轮到你"; return; }
                if (dizhuSelected.isEmpty()) { dizhuNotice = "请先选择要出的牌"; return; }
                String cards = dizhuSelected.stream().map(String::valueOf).collect(Collectors.joining(","));
                sendAction("play", "dou_dizhu", "cards:" + cards, 0, 0, 0, 0);
                dizhuSelected.clear();
                dizhuNotice = "已出牌，等待其他玩家";
                return;
            }
            // Reaching here means the click is in the right half of the button row during a game,
            // so it is treated as a pass.
            if (dizhuStarted && my >= 360 && my <= 410) {
                if (dizhuTurn != dizhuMySeat) { dizhuNotice = "请等待轮到你"; return; }
                dizhuSelected.clear();
                sendAction("pass", "dou_dizhu", "", 0, 0, 0, 0);
                dizhuNotice = "你选择不要，等待其他玩家";
            }
        }

        private void renderWechatLogin(GuiGraphics g, int ox, int oy) {
            ensureWechatData();
            g.fill(ox + 7, oy + 7, ox + 263, oy + 433, -1313296);
            // An index inside the list opens that conversation; -1 or any stale out-of-range index
            // falls back to the home page.
            if (wechatConversation >= 0 && wechatConversation < WECHAT_CONVERSATIONS.size()) {
                renderWechatConversation(g, ox, oy, WECHAT_CONVERSATIONS.get(wechatConversation));
            } else {
                float tabProgress = 1.0F;
                int tabDir = 0;
                // A start time of 0 means no tab switch is animating. Once 300 ms have passed it
                // is reset to 0, and the page is drawn without any transform.
                if (wechatTabAnimationStartedAt != 0L) {
                    tabProgress = clamp01((Util.getMillis() - wechatTabAnimationStartedAt) / 300.0F);
                    if (tabProgress >= 1.0F) wechatTabAnimationStartedAt = 0L;
                    else tabDir = (wechatTab > wechatTabPrevious) ? 1 : -1;
                }
                float tabEased = fastOutSlowIn(tabProgress);
                // The page slides in from up to 30% of the 270-pixel screen width (81 px) on the
                // side of the tab being left, easing to 0 as the animation ends.
                int slideX = Math.round((1.0F - tabEased) * 270.0F * 0.3F * tabDir);
                float tabScale = 0.94F + 0.06F * tabEased;
                // The pose is pushed only when a transform is applied, and popped under the same
                // condition, so the push and pop always pair up.
                if (slideX != 0 || tabScale < 0.999F) {
                    g.pose().pushPose();
                    float cx = ox + 7 + 128.0F;
                    float cy = oy + 7 + 213.0F;
                    g.pose().translate(cx, cy, 0.0F);
                    g.pose().scale(tabScale, tabScale, 1.0F);
                    g.pose().translate(-cx + slideX, -cy, 0.0F);
                }
                renderWechatHome(g, ox, oy);
                if (slideX != 0 || tabScale < 0.999F) g.pose().popPose();
            }
            renderWechatTabs(g, ox, oy);
        }

        private void ensureWechatData() {
            // Runs once per session. The public channel is added only if it is missing, and the
            // list is then re-sorted case-insensitively.
            if (wechatDataInitialized) return;
            wechatDataInitialized = true;
            if (WECHAT_CHANNELS.contains("公共频道")) return;
            WECHAT_CHANNELS.add("公共频道");
            WECHAT_CHANNELS.sort(String.CASE_INSENSITIVE_ORDER);
        }

        private static WechatConversation wechatFileHelper() {
            // Looks the helper up by name, so repeated calls return the same conversation instead
            // of adding duplicates.
            for (WechatConversation conversation : WECHAT_CONVERSATIONS) {
                if (conversation.name.equals("文件传输助手")) return conversation;
            }
            WechatConversation conversation = new WechatConversation("文件传输助手", "传", -10777105, "给自己转发截图、存一句备忘", "刚刚");
            WECHAT_CONVERSATIONS.add(conversation);
            return conversation;
        }

        private static void receiveWechatChat(PhoneChatStatePayload payload) {
            // Null or blank senders and messages are dropped before queuing. The queue is
            // concurrent, so payloads can be offered from another thread and drained later.
            if (payload == null || payload.sender() == null || payload.message() == null) return;
            if (payload.sender().isBlank() || payload.message().isBlank()) return;
            PENDING_WECHAT_MESSAGES.offer(payload);
            drainPendingWechatMessages();
        }

        /**
         * Handles queued private messages only while the phone screen is open. If another screen
         * is showing, the polled payload goes back into the queue and draining stops, so nothing
         * is lost and it is retried on the next drain.
         */
        private static void drainPendingWechatMessages() {
            while (true) {
                PhoneChatStatePayload payload = PENDING_WECHAT_MESSAGES.poll();
                if (payload == null) return;
                loadLocalState();
                // The payload is re-offered before returning. Because the queue is FIFO it lands
                // at the tail, so with several pending messages their relative order can rotate by
                // one.
                if (!(Minecraft.getInstance().screen instanceof PhoneScreen screen)) {
                    PENDING_WECHAT_MESSAGES.offer(payload);
                    return;
                }
                screen.ensureWechatData();
                WechatConversation conversation = screen.findOrCreateWechatConversation(payload.sender());
                conversation.receive(payload.sender() + "：" + payload.message());
                wechatMessageScroll = -1;
                wechatNotice = payload.sender() + " 发来一条消息";
                // While the chat app is open, an incoming message switches to the sender's
                // conversation and marks it read. Otherwise the unread counter kept by receive is
                // left to show as a badge.
                if (screen.page == Page.WECHAT_LOGIN) {
                    wechatConversation = WECHAT_CONVERSATIONS.indexOf(conversation);
                    conversation.unread = 0;
                    wechatTab = 0;
                    screen.rebuildInputs();
                }
            }
        }

        private List<WechatConversation> sortedWechatConversations() {
            List<WechatConversation> conversations = new ArrayList<>(WECHAT_CONVERSATIONS);
            // Negating updatedAt sorts newest first. The copy leaves WECHAT_CONVERSATIONS in
            // insertion order, which matters because wechatConversation stores an index into that
            // list, not into this sorted view.
            conversations.sort(Comparator.comparingLong(value -> -value.updatedAt));
            return conversations;
        }

        /**
         * Drops malformed or blank channel messages before queueing, so the drain loop can call
         * sender() and channel() without null checks.
         */
        private static void receiveWechatChannel(PhoneChannelStatePayload payload) {
            if (payload == null || payload.channel() == null || payload.sender() == null
                    || payload.message() == null || payload.channel().isBlank()
                    || payload.sender().isBlank() || payload.message().isBlank()) {
                return;
            }
            PENDING_CHANNEL_MESSAGES.offer(payload);
            drainPendingChannelMessages();
        }

        private static void drainPendingChannelMessages() {
            while (true) {
                PhoneChannelStatePayload payload = PENDING_CHANNEL_MESSAGES.poll();
                if (payload == null) return;
                loadLocalState();
                if (!(Minecraft.getInstance().screen instanceof PhoneScreen screen)) {
                    PENDING_CHANNEL_MESSAGES.offer(payload);
                    return;
                }
                screen.ensureWechatData();
                String self = Minecraft.getInstance().player == null
                        ? "" : Minecraft.getInstance().player.getGameProfile().getName();
                // Skips the player's own messages coming back from the server, so a group message
                // is not shown twice. With no player the name is "", and a blank sender was
                // already rejected on receipt.
                if (payload.sender().equals(self)) continue;
                // An unknown channel joins the list, and the list is kept sorted
                // case-insensitively. It is persisted only when it actually changes.
                if (!WECHAT_CHANNELS.contains(payload.channel())) {
                    WECHAT_CHANNELS.add(payload.channel());
                    WECHAT_CHANNELS.sort(String.CASE_INSENSITIVE_ORDER);
                    saveLocalState();
                }
                WechatConversation conversation = screen.findOrCreateWechatGroupConversation(payload.channel());
                conversation.receive(payload.sender() + "：" + payload.message());
                wechatMessageScroll = -1;
                wechatNotice = payload.sender() + " 在「" + payload.channel() + "」发来消息";
                // Unlike private messages, a group message switches the open conversation only
                // when tab 0 is already selected. It never changes the tab.
                if (screen.page == Page.WECHAT_LOGIN && wechatTab == 0) {
                    wechatConversation = WECHAT_CONVERSATIONS.indexOf(conversation);
                    conversation.unread = 0;
                    screen.rebuildInputs();
                }
            }
        }

        /**
         * Blank channel names are rejected here, so the drain loop can add channel names without
         * checking them again.
         */
        private static void receiveWechatChannelCreated(PhoneChannelCreatedStatePayload payload) {
            if (payload == null || payload.channel() == null || payload.channel().isBlank()) return;
            PENDING_CHANNEL_CREATED.offer(payload);
            drainPendingChannelCreated();
        }

        private static void drainPendingChannelCreated() {
            while (true) {
                PhoneChannelCreatedStatePayload payload = PENDING_CHANNEL_CREATED.poll();
                if (payload == null) return;
                loadLocalState();
                if (!(Minecraft.getInstance().screen instanceof PhoneScreen screen)) {
                    PENDING_CHANNEL_CREATED.offer(payload);
                    return;
                }
                screen.ensureWechatData();
                String channel = payload.channel();
                if (!WECHAT_CHANNELS.contains(channel)) {
                    WECHAT_CHANNELS.add(channel);
                    WECHAT_CHANNELS.sort(String.CASE_INSENSITIVE_ORDER);
                    saveLocalState();
                }
                // The creation notice is set only while tab 1 is selected. The channel itself is
                // recorded whatever the tab.
                if (wechatTab == 1 && payload.creator() != null && !payload.creator().isBlank()) {
                    wechatNotice = payload.creator() + " 创建了群聊「" + channel + "」";
                }
            }
        }

        private static int wechatTotalUnread() {
            int total = 0;
            for (WechatConversation conversation : WECHAT_CONVERSATIONS) total += conversation.unread;
            return total;
        }

        private void drawUnreadBadge(GuiGraphics g, int rightX, int topY, int count) {
            if (count <= 0) return;
            // The label is capped at "99+" so the badge width stays bounded.
            String text = count > 99 ? "99+" : String.valueOf(count);

            float scale = 0.70F;
            int textWidth = Math.round(font.width(phoneText(text)) * scale);
            // The badge is at least 16 px wide. For example, a 6 px wide label gives max(16, 16) =
            // 16, which with height 15 and radius 7 draws a near-circle. Longer labels stretch it
            // into a pill.
            int width = Math.max(16, textWidth + 10);
            int height = 15;
            roundedRect(g, rightX - width, topY, rightX, topY + height, height / 2, 0xFFFA5151);
            // Centres the scaled text in the badge: left = rightX - width + (width - textWidth) /
            // 2.
            drawScaled(g, text, rightX - (width + textWidth) / 2, topY + 2, scale, 0xFFFFFFFF);
        }

        /**
         * Lookup order: own uploaded avatar, then a remote uploaded avatar. A null result makes
         * the caller fall back to the skin face.
         */
        private static ResourceLocation customAvatarFor(String name) {
            if (name == null || name.isEmpty()) return null;
            if (name.equals(wechatSelfName())) return ownAvatarLocation;
            return REMOTE_AVATAR_LOCATIONS.get(name);
        }

        private static PlayerSkin playerSkinFor(String name) {
            Minecraft minecraft = Minecraft.getInstance();
            ClientPacketListener listener = minecraft.getConnection();
            if (listener == null || name == null || name.isEmpty()) return null;
            GameProfile profile = null;
            PlayerInfo info = listener.getPlayerInfo(name);
            if (info != null) {
                profile = info.getProfile();
            } else if (name.equals(wechatSelfName()) && minecraft.player != null) {
                profile = minecraft.player.getGameProfile();
            }
            if (profile == null) return null;
            // A skin lookup failure is treated as "no skin", so the letter-tile fallback is drawn
            // instead.
            try {
                return minecraft.getSkinManager().getInsecureSkin(profile);
            } catch (RuntimeException exception) {
                return null;
            }
        }

        private static int avatarFallbackColor(String name) {
            int[] palette = {0xFF22B983, 0xFF4C8BD6, 0xFFFF9F43, 0xFFAF52DE, 0xFFFF6B81, 0xFF5B8DEF};
            // floorMod keeps the index non-negative for negative hash codes. The same name always
            // maps to the same colour.
            return palette[Math.floorMod(name == null ? 0 : name.hashCode(), palette.length)];
        }

        private static String avatarFallbackLetter(String name) {
            if (name == null || name.isEmpty()) return "?";
            return name.substring(0, 1).toUpperCase(Locale.ROOT);
        }

        private void drawChatAvatar(GuiGraphics g, int ax, int ay, int size, String name, int fallbackColor, String fallbackLetter) {
            drawChatAvatarAlpha(g, ax, ay, size, name, fallbackColor, fallbackLetter, 1F);
        }

        private void drawChatAvatarAlpha(GuiGraphics g, int ax, int ay, int size, String name, int fallbackColor, String fallbackLetter, float alpha) {
            ResourceLocation custom = customAvatarFor(name);
            if (custom != null) {
                // Custom avatars are drawn from a 128×128 source region scaled to size×size.
                g.blit(custom, ax, ay, size, size, 0.0F, 0.0F, 128, 128, 128, 128);
                return;
            }
            PlayerSkin skin = playerSkinFor(name);
            if (skin != null) {
                PlayerFaceRenderer.draw(g, skin, ax, ay, size);
                return;
            }
            roundedRect(g, ax, ay, ax + size, ay + size, Math.max(3, size / 5), withAlpha(fallbackColor, alpha));
            // The letter sits about a quarter of the way down the tile. Larger tiles of 32 px and
            // up use a bigger text scale.
            drawCenteredScaled(g, fallbackLetter, ax + size / 2, ay + Math.round(size * 0.26F), size >= 32 ? 0.92F : 0.68F, 0xFFFFFFFF);
        }

        private static java.nio.file.Path avatarsFolder() {
            return Minecraft.getInstance().gameDirectory
                    .toPath().resolve("phone_avatars");
        }

        /**
         * Runs at most once, because the flag is set before any early return. A missing file, a
         * bad file or an empty name is never retried until setOwnAvatar or clearOwnAvatar sets the
         * flag again.
         */
        static void ensureOwnProfileLoaded() {
            if (ownProfileLoaded) return;
            ownProfileLoaded = true;
            String name = wechatSelfName();
            if (name.isEmpty()) return;
            java.nio.file.Path file = avatarsFolder().resolve(name + ".png");
            if (!java.nio.file.Files.isRegularFile(file)) return;
            try {
                byte[] bytes = java.nio.file.Files.readAllBytes(file);
                // Accepts only files between 8 bytes and 96 KiB (98304). Anything else is ignored,
                // and the avatar stays as the skin face.
                if (bytes.length >= 8 && bytes.length <= 98304) {
                    ownAvatarPng = bytes;
                    registerOwnAvatarTexture(bytes);
                }
            } catch (IOException | RuntimeException ignored) {
            }
        }

        private static void registerOwnAvatarTexture(byte[] png) {
            try {
                NativeImage image = NativeImage.read(new ByteArrayInputStream(png));
                // The previous texture is closed before it is replaced. On a decode failure, the
                // catch below clears both fields, so no stale location is left pointing at a
                // released texture.
                if (ownAvatarTexture != null) ownAvatarTexture.close();
                ownAvatarTexture = new DynamicTexture(image);
                // The id is derived from the own name's hash, with max(1, …) mapping zero and all
                // negative hashes to 1. Re-registering under the same id replaces the earlier
                // entry.
                String id = "phone_own_avatar_" + Integer.toUnsignedString(Math.max(1, wechatSelfName().hashCode()), 16);
                ownAvatarLocation = Minecraft.getInstance().getTextureManager().register(id, ownAvatarTexture);
            } catch (IOException | RuntimeException ignored) {
                ownAvatarTexture = null;
                ownAvatarLocation = null;
            }
        }

        /**
         * The avatar is updated in memory and on screen first. Disk writes are skipped for an
         * empty name, and write failures are ignored, yet the profile is still pushed.
         */
        private static void setOwnAvatar(byte[] png) {
            ownAvatarPng = png;
            // Marking the profile as loaded stops ensureOwnProfileLoaded from later overwriting
            // this avatar with the file on disk.
            ownProfileLoaded = true;
            registerOwnAvatarTexture(png);
            String name = wechatSelfName();
            if (!name.isEmpty()) {
                try {
                    java.nio.file.Path folder = avatarsFolder();
                    java.nio.file.Files.createDirectories(folder);
                    java.nio.file.Files.write(folder.resolve(name + ".png"), png);
                } catch (IOException ignored) {
                }
            }
            pushOwnProfile();
        }

        private static void clearOwnAvatar() {
            ownAvatarPng = null;
            // Setting the flag keeps a later ensureOwnProfileLoaded from reloading the deleted
            // file, even if the delete fails.
            ownProfileLoaded = true;
            if (ownAvatarTexture != null) {
                ownAvatarTexture.close();
                ownAvatarTexture = null;
            }
            ownAvatarLocation = null;
            String name = wechatSelfName();
            if (!name.isEmpty()) {
                try {
                    java.nio.file.Files.deleteIfExists(avatarsFolder().resolve(name + ".png"));
                } catch (IOException ignored) {
                }
            }
            pushOwnProfile();
        }

        static void pushOwnProfile() {
            // Loads the stored avatar first, so the first push after a join carries it. A null
            // avatar is sent as is.
            ensureOwnProfileLoaded();
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.getConnection() == null) return;
            PacketDistributor.sendToServer(new PhoneProfileActionPayload(wechatNick, ownAvatarPng));
        }

        // Pushes the own profile once per connection, after a short delay following the join.
        static void tickProfileSync() {
            ClientPacketListener listener = Minecraft.getInstance().getConnection();
            if (listener == null) {
                // Forgetting the listener on disconnect lets a reconnect push again.
                profileSyncedListener = null;
                return;
            }
            if (listener == profileSyncedListener) return;
            // The first tick on a new connection arms an 80-tick countdown, about 4 seconds at 20
            // ticks per second. The push happens when it reaches zero, and the listener is then
            // remembered so the push runs only once per connection.
            if (profilePushCountdown <= 0) {
                profilePushCountdown = 80;
                return;
            }
            profilePushCountdown--;
            if (profilePushCountdown > 0) return;
            profileSyncedListener = listener;
            pushOwnProfile();
        }

        static void applyRemoteProfile(PhoneProfileStatePayload payload) {
            if (payload == null) return;
            String name = payload.name();
            // Ignores names that are blank or longer than 32 characters, so they never become map
            // keys or texture ids.
            if (name == null || name.isBlank() || name.length() > 32) return;
            if (payload.nickname() == null || payload.nickname().isBlank()) {
                REMOTE_NICKNAMES.remove(name);
            } else {
                REMOTE_NICKNAMES.put(name, payload.nickname());
            }
            byte[] png = payload.avatarPng();
            // An empty or missing avatar means the remote player reset to default. The stored
            // texture is released and the skin face is used again.
            if (png == null || png.length == 0) {
                DynamicTexture removed = REMOTE_AVATAR_TEXTURES.remove(name);
                REMOTE_AVATAR_LOCATIONS.remove(name);
                if (removed != null) removed.close();
                return;
            }
            try {
                // The image is decoded before the old texture is removed. A corrupt PNG therefore
                // leaves the previous avatar in place.
                NativeImage image = NativeImage.read(new ByteArrayInputStream(png));
                DynamicTexture old = REMOTE_AVATAR_TEXTURES.remove(name);
                if (old != null) old.close();
                DynamicTexture texture = new DynamicTexture(image);
                // Ids come from name hashes clamped by max(1, …), so all negative-hash names share
                // the id "phone_avatar_1".
                String id = "phone_avatar_" + Integer.toUnsignedString(Math.max(1, name.hashCode()), 16);
                ResourceLocation location = Minecraft.getInstance().getTextureManager().register(id, texture);
                REMOTE_AVATAR_TEXTURES.put(name, texture);
                REMOTE_AVATAR_LOCATIONS.put(name, location);
            } catch (IOException | RuntimeException ignored) {
            }
        }

        private void renderWechatProfile(GuiGraphics g, int x, int y) {
            ensureOwnProfileLoaded();
            drawScaled(g, "我", x + 22, y + 108, 1.02F, 0xFF142019);
            softPanel(g, x + 18, y + 126, x + 270 - 18, y + 210, 0xBFFFFFFF);
            drawChatAvatar(g, x + 28, y + 134, 64, wechatSelfName(), 0xFF22B983, "我");
            drawScaled(g, trim(wechatDisplayName(wechatSelfName()), 12), x + 102, y + 140, 0.94F, 0xFF142019);
            drawScaled(g, "微信号: " + trim(wechatSelfName(), 12), x + 102, y + 162, 58F / 100F, 0xFF68776F);
            drawScaled(g, minecraft.getConnection() == null ? "未联网 · 资料仅存本机" : "资料已同步给同服玩家", x + 102, y + 180,
                    58F / 100F, minecraft.getConnection() == null ? 0xFF8A9790 : 0xFF168B58);
            if (wechatProfileEditing) {
                roundedRect(g, x + 204, y + 218, x + 252, y + 244, 8, 0xFF22B983);
                drawCenteredScaled(g, "保存", x + 228, y + 226, 0.80F, 0xFFFFFFFF);
                drawScaled(g, "2–16 个字；留空则显示游戏名", x + 22, y + 252, 58F / 100F, 0xFF8A9790);
                return;
            }
            roundedRect(g, x + 18, y + 222, x + 128, y + 250, 8, 0xD9FFFFFF);
            drawCenteredScaled(g, "修改昵称", x + 73, y + 230, 0.76F, 0xFF142019);
            roundedRect(g, x + 142, y + 222, x + 252, y + 250, 8, 0xFF22B983);
            drawCenteredScaled(g, "上传头像", x + 197, y + 230, 0.76F, 0xFFFFFFFF);
            roundedRect(g, x + 18, y + 260, x + 128, y + 288, 8, 0xD9FFFFFF);
            drawCenteredScaled(g, "恢复默认", x + 73, y + 268, 0.76F, 0xFF142019);
            roundedRect(g, x + 142, y + 260, x + 252, y + 288, 8, 0xD9FFFFFF);
            drawCenteredScaled(g, "同步资料", x + 197, y + 268, 0.76F, 0xFF142019);
            drawScaled(g, "默认头像 = Minecraft 皮肤脸；上传任意图片后会自动裁成正方形", x + 18, y + 298, 54F / 100F, 0xFF8A9790);
        }

        private void wechatProfileClick(double mx, double my) {
            if (wechatProfileEditing) {
                // Click coordinates are compared against the same offsets used in
                // renderWechatProfile, so mx and my are expected relative to the phone origin. The
                // two sets of numbers must be changed together.
                if (my >= 218 && my <= 244 && mx >= 204) saveWechatNickname();
                return;
            }
            if (my >= 222 && my <= 250) {
                if (mx <= 128) {
                    wechatProfileEditing = true;
                    wechatNickDraft = wechatNick;
                    rebuildInputs();
                } else if (mx >= 142) {
                    openPhotoPicker("avatar");
                }
            } else if (my >= 260 && my <= 288) {
                if (mx <= 128) {
                    clearOwnAvatar();
                    wechatNotice = "已恢复默认头像（皮肤脸）";
                } else if (mx >= 142) {
                    if (minecraft.getConnection() == null) {
                        wechatNotice = "未连接服务器，资料只能保存在本机";
                    } else {
                        pushOwnProfile();
                        wechatNotice = "资料已推送，同服玩家会立刻看到";
                    }
                }
            }
        }

        private void saveWechatNickname() {
            String draft = wechatNickBox == null ? wechatNickDraft : wechatNickBox.getValue();
            draft = draft == null ? "" : draft.strip();
            // The nickname is cut to 16 code points, not chars, so a surrogate pair is never
            // split. For example, 20 emoji keep the first 16. Blank input clears the nickname, and
            // the game name is shown instead.
            if (draft.codePointCount(0, draft.length()) > 16) {
                int end = draft.offsetByCodePoints(0, 16);
                draft = draft.substring(0, end);
            }
            wechatNick = draft;
            wechatNickDraft = draft;
            wechatProfileEditing = false;
            saveLocalState();
            pushOwnProfile();
            wechatNotice = draft.isEmpty() ? "已改回显示游戏名" : "微信昵称已改为「" + draft + "」";
            rebuildInputs();
        }

        private static java.nio.file.Path photosFolder() {
            return Minecraft.getInstance().gameDirectory
                    .toPath().resolve("phone_photos");
        }

        private static boolean isSupportedImage(String fileName) {
            String lower = fileName.toLowerCase(Locale.ROOT);
            return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                    || lower.endsWith(".bmp") || lower.endsWith(".gif")
                    || lower.endsWith(".tif") || lower.endsWith(".tiff") || lower.endsWith(".jfif");
        }

        private static boolean isJunkFile(String fileName) {
            String lower = fileName.toLowerCase(Locale.ROOT);
            return lower.startsWith(".") || lower.equals("thumbs.db") || lower.equals("desktop.ini")
                    || lower.endsWith(".txt") || lower.endsWith(".log") || lower.endsWith(".json")
                    || lower.endsWith(".ini") || lower.endsWith(".tmp") || lower.endsWith(".pdf")
                    || lower.endsWith(".zip") || lower.endsWith(".jar") || lower.endsWith(".exe")
                    || lower.endsWith(".url") || lower.endsWith(".db") || lower.endsWith(".mp4")
                    || lower.endsWith(".mp3") || lower.endsWith(".html") || lower.endsWith(".md");
        }

        private static String photoBaseName(String fileName) {
            // Strips only the png, jpg, jpeg, bmp and gif extensions, case-insensitively. tif and
            // jfif names keep their suffix before the cut to 10 chars, and an empty result becomes
            // "图片".
            String name = fileName.replaceFirst("(?i)\\.(png|jpe?g|bmp|gif)$", "").strip();
            return name.isEmpty() ? "图片" : name.substring(0, Math.min(10, name.length()));
        }

        private void openPhotoPicker(String purpose) {
            photoPurpose = purpose;
            // Remembers the calling page and forces a folder rescan each time the picker opens.
            // purpose decides what a chosen photo is used for, such as "avatar" or the default
            // "wallpaper".
            photoReturnPage = page;
            photosLoaded = false;
            photoNotice = "";
            page = Page.PHOTO_PICKER;
            rebuildInputs();
        }

        /**
         * The album is loaded once until photosLoaded is cleared, which happens on a reselect.
         * Only the 120 newest regular, non-junk files are kept, newest first, with ties broken by
         * lower-case name. Unsupported, unreadable and overflow counts are added to photoNotice.
         */
        private static void ensurePhotosLoaded() {
            if (photosLoaded) return;
            photosLoaded = true;
            PHOTO_ENTRIES.clear();
            photoScrollRow = 0;
            Path folder = photosFolder();
            try {
                Files.createDirectories(folder);
            } catch (IOException ignored) {
                photoNotice = "无法创建相册文件夹";
            }
            int unsupportedCount = 0;
            int unreadableCount = 0;
            int overflowCount = 0;
            try (Stream<Path> stream = Files.list(folder)) {
                List<Path> all = stream.filter(Files::isRegularFile).filter(path -> !isJunkFile(path.getFileName().toString())).sorted(Comparator.comparingLong((Path path) -> safeModifiedTime(path)).reversed().thenComparing(path -> path.getFileName().toString().toLowerCase(Locale.ROOT))).toList();
                // The cap is applied before the format check, so unsupported files still use up
                // places among the 120.
                if (all.size() > 120) {
                    overflowCount = all.size() - 120;
                    all = all.subList(0, 120);
                }
                for (Path file : all) {
                    String name = file.getFileName().toString();
                    if (!isSupportedImage(name)) {
                        unsupportedCount++;
                        continue;
                    }
                    // The key pairs the normalized absolute path with the modification time, so an
                    // edited file gets a new key and a fresh thumbnail, while an unchanged file
                    // reuses its registered texture across reloads.
                    String key = file.toAbsolutePath().normalize() + "@" + safeModifiedTime(file);
                    ResourceLocation thumb = PHOTO_THUMB_CACHE.get(key);
                    if (thumb == null) {
                        thumb = buildPhotoThumb(file, key);
                    }
                    if (thumb != null) {
                        PHOTO_ENTRIES.add(new PhotoEntry(name, file, thumb));
                    } else {
                        unreadableCount++;
                    }
                }
            } catch (IOException | RuntimeException exception) {
                photoNotice = "相册文件夹读取失败";
            }
            List<String> problems = new ArrayList<>();
            if (unsupportedCount > 0) {
                problems.add("有" + unsupportedCount + "张是webp/heic等格式，转成png/jpg就能显示");
            }
            if (unreadableCount > 0) {
                problems.add("有" + unreadableCount + "张文件损坏或后缀与内容不符");
            }
            if (overflowCount > 0) {
                problems.add("图片太多，只显示最近120张");
            }
            if (!problems.isEmpty()) {
                String tail = String.join("；", problems);
                photoNotice = photoNotice.isEmpty() ? tail : photoNotice + "｜" + tail;
            }
        }

        /**
         * NativeImage.read handles the PNG path first. On any failure, ImageIO is tried so formats
         * such as JPEG, BMP and GIF still load. The method returns null when neither succeeds or
         * the image is under 4 pixels on a side.
         */
        private static NativeImage decodeImage(Path file) {
            try (InputStream input = Files.newInputStream(file)) {
                return NativeImage.read(input);
            } catch (IOException | RuntimeException e) {
                // fall back to ImageIO below
            }
            try {
                BufferedImage image = ImageIO.read(file.toFile());
                if (image == null) return null;
                int width = image.getWidth();
                int height = image.getHeight();
                if (width < 4 || height < 4) return null;
                // Large images are scaled so the longer side becomes 2048, keeping the aspect. For
                // example, 4000x3000 becomes 2048x1536. Each side is at least 4.
                if (width > 2048 || height > 2048) {
                    double shrink = 2048.0D / Math.max(width, height);
                    int newWidth = Math.max(4, (int) Math.round(width * shrink));
                    int newHeight = Math.max(4, (int) Math.round(height * shrink));
                    BufferedImage shrunk = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);
                    Graphics2D g2 = shrunk.createGraphics();
                    g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                    g2.drawImage(image, 0, 0, newWidth, newHeight, null);
                    g2.dispose();
                    image = shrunk;
                    width = newWidth;
                    height = newHeight;
                }
                // getRGB returns ARGB ints. Redrawing into TYPE_INT_ARGB gives every source format
                // one pixel layout before copying into the RGBA NativeImage.
                if (image.getType() != BufferedImage.TYPE_INT_ARGB) {
                    BufferedImage argb = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                    Graphics2D g2 = argb.createGraphics();
                    g2.drawImage(image, 0, 0, null);
                    g2.dispose();
                    image = argb;
                }
                int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
                NativeImage out = new NativeImage(NativeImage.Format.RGBA, width, height, false);
                for (int py = 0; py < height; py++) {
                    for (int px = 0; px < width; px++) {
                        out.setPixelRGBA(px, py, pixels[py * width + px]);
                    }
                }
                return out;
            } catch (IOException | RuntimeException exception) {
                return null;
            }
        }

        private static ResourceLocation buildPhotoThumb(Path file, String key) {
            NativeImage source = null;
            NativeImage thumb = null;
            try {
                source = decodeImage(file);
                if (source == null) return null;
                int width = source.getWidth();
                int height = source.getHeight();
                if (width < 4 || height < 4) return null;
                // The 148x180 thumbnail is drawn later at 74x90 in each picker cell, so the blit
                // call must keep these sizes in step.
                int thumbWidth = 148;
                int thumbHeight = 180;
                double cellAspect = (double) thumbWidth / (double) thumbHeight;
                int sourceLeft = 0;
                int sourceTop = 0;
                int sourceWidth;
                int sourceHeight;
                // This centre-crops the source to the cell aspect of 148/180 ≈ 0.822. For example,
                // 1000x1000 is wider, so it keeps a 822x1000 strip starting at x=89.
                if ((double) width / (double) height > cellAspect) {
                    sourceHeight = height;
                    sourceWidth = Math.max(1, (int) Math.round(height * cellAspect));
                    sourceLeft = (width - sourceWidth) / 2;
                } else {
                    sourceWidth = width;
                    sourceHeight = Math.max(1, (int) Math.round(width / cellAspect));
                    sourceTop = (height - sourceHeight) / 2;
                }
                thumb = new NativeImage(NativeImage.Format.RGBA, thumbWidth, thumbHeight, false);
                source.resizeSubRectTo(sourceLeft, sourceTop, sourceWidth, sourceHeight, thumb);
                // The hash makes the texture id deterministic per cache key. Math.abs of
                // Integer.MIN_VALUE stays negative, and toUnsignedString still yields a valid hex
                // id for it.
                String id = "phone_photo_" + Integer.toUnsignedString(Math.abs(key.hashCode()), 16);
                ResourceLocation location = Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(thumb));
                // Ownership of the pixels passed to the DynamicTexture on registration; clearing
                // the local stops the finally block from closing an image the texture now uses.
                thumb = null;
                PHOTO_THUMB_CACHE.put(key, location);
                return location;
            } catch (RuntimeException exception) {
                return null;
            } finally {
                if (source != null) source.close();
                if (thumb != null) thumb.close();
            }
        }

        /**
         * Each viewport is {left, top, width, height} relative to the phone origin: a 200x200
         * square for an avatar and 180x300 for a wallpaper. The click tests and the rendering both
         * read from here.
         */
        private static int[] cropViewport() {
            if ("avatar".equals(photoPurpose)) {
                return new int[] { 35, 84, 200, 200 };
            }
            return new int[] { 45, 64, 180, 300 };
        }

        /**
         * This is a cover fit: the larger ratio makes the image fill the whole viewport at zoom 1.
         * For example, 1000x500 into the 180x300 wallpaper viewport gives max(0.18, 0.6) = 0.6, or
         * 600x300.
         */
        private static double cropFitScale() {
            int[] viewport = cropViewport();
            if (cropSourceWidth <= 0 || cropSourceHeight <= 0) return 1.0D;
            return Math.max((double) viewport[2] / (double) cropSourceWidth, (double) viewport[3] / (double) cropSourceHeight);
        }

        /**
         * The pan is clamped to half the overflow on each axis, so the image edge never moves
         * inside the viewport. Drag deltas are taken from the pan at the start of the drag, not
         * added up each frame.
         */
        private static void clampCropPan(int dragDx, int dragDy) {
            int[] viewport = cropViewport();
            double scale = cropFitScale() * cropZoom;
            int drawWidth = (int) Math.round(cropSourceWidth * scale);
            int drawHeight = (int) Math.round(cropSourceHeight * scale);
            int maxPanX = Math.max(0, (drawWidth - viewport[2]) / 2);
            int maxPanY = Math.max(0, (drawHeight - viewport[3]) / 2);
            cropPanX = Math.max(-maxPanX, Math.min(maxPanX, cropStartPanX + dragDx));
            cropPanY = Math.max(-maxPanY, Math.min(maxPanY, cropStartPanY + dragDy));
        }

        /**
         * Zoom is limited to 1x–6x. The current pan becomes the drag start so the re-clamp keeps
         * it, only pulling it back when the image has shrunk.
         */
        private static void setCropZoom(double value) {
            cropZoom = Math.max(1.0D, Math.min(6.0D, value));
            cropStartPanX = cropPanX;
            cropStartPanY = cropPanY;
            clampCropPan(0, 0);
        }

        /**
         * When a DynamicTexture wraps cropSource, closing the texture also closes that image, so
         * only one of the two is closed. That avoids freeing the same native image twice.
         */
        private static void releaseCropSource() {
            if (cropDynamicTexture != null) {
                cropDynamicTexture.close();
                cropDynamicTexture = null;
            } else if (cropSource != null) {
                cropSource.close();
            }
            cropSource = null;
            cropSourceWidth = 0;
            cropSourceHeight = 0;
            cropTexture = null;
            cropPanning = false;
        }

        private void pickPhotoForCrop(PhotoEntry entry) {
            NativeImage image = decodeImage(entry.path);
            if (image == null) {
                photoNotice = "这张图片打不开，换一张 png/jpg 试试";
                return;
            }
            try {
                // The previous crop image and texture are released before the new fields are set.
                // The new image is held only in the local until then, so the release cannot close
                // it.
                releaseCropSource();
                cropSource = image;
                cropSourceWidth = image.getWidth();
                cropSourceHeight = image.getHeight();
                cropZoom = 1.0D;
                cropPanX = 0;
                cropPanY = 0;
                cropStartPanX = 0;
                cropStartPanY = 0;
                cropDynamicTexture = new DynamicTexture(image);
                // System.nanoTime makes the id change on each pick. Picking the same file again
                // then registers a new texture rather than reusing the last preview's id.
                String id = "phone_crop_preview_" + Integer.toUnsignedString(Math.abs((entry.fileName + System.nanoTime()).hashCode()), 16);
                cropTexture = Minecraft.getInstance().getTextureManager().register(id, cropDynamicTexture);
                page = Page.PHOTO_CROP;
                rebuildInputs();
            } catch (RuntimeException exception) {
                image.close();
                photoNotice = "这张图片打不开，换一张 png/jpg 试试";
            }
        }

        private void renderPhotoPicker(GuiGraphics g, int x, int y) {
            ensurePhotosLoaded();
            roundedRect(g, x + 12, y + 37, x + 270 - 12, y + 68, 11, 0xD818202E);
            drawScaled(g, "‹", x + 21, y + 42, 1.38F, 0xFFFFFFFF);
            drawScaled(g, "avatar".equals(photoPurpose) ? "选择头像图片" : "选择壁纸图片", x + 40, y + 46, 0.84F, 0xFFFFFFFF);
            drawScaled(g, "相册 · .minecraft/phone_photos", x + 18, y + 78, 0.60F, 0xFF9AA7B8);
            roundedRect(g, x + 186, y + 73, x + 252, y + 91, 7, 0xFF22B983);
            drawCenteredScaled(g, "打开文件夹", x + 219, y + 77, 0.56F, 0xFFFFFFFF);
            if (PHOTO_ENTRIES.isEmpty()) {
                roundedRect(g, x + 24, y + 130, x + 270 - 24, y + 232, 12, 0x33FFFFFF);
                drawCenteredScaled(g, "相册还是空的", x + 135, y + 148, 0.88F, 0xFFFFFFFF);
                drawCenteredScaled(g, "把 png / jpg / bmp / gif 图片", x + 135, y + 176, 0.62F, 0xFF9AA7B8);
                drawCenteredScaled(g, "放进 .minecraft/phone_photos 即可", x + 135, y + 194, 0.62F, 0xFF9AA7B8);
                drawCenteredScaled(g, "webp 请先转成 png/jpg · 重新进本页会刷新", x + 135, y + 214, 0.52F, 0xFF7C8899);
            } else {
                // This is the number of rows rounded up for three columns. The page hint shows
                // totalRows-2 positions because three rows are visible at once.
                int totalRows = (PHOTO_ENTRIES.size() + 2) / 3;
                for (int slot = 0; slot < 3; slot++) {
                    int row = photoScrollRow + slot;
                    if (row >= totalRows) break;
                    for (int column = 0; column < 3; column++) {
                        int index = row * 3 + column;
                        if (index >= PHOTO_ENTRIES.size()) break;
                        PhotoEntry entry = PHOTO_ENTRIES.get(index);
                        int cellLeft = x + 20 + column * 77;
                        int cellTop = y + 96 + slot * 96;
                        roundedRect(g, cellLeft - 2, cellTop - 2, cellLeft + 76, cellTop + 92, 7, 0xFF2A3547);
                        g.blit(entry.thumb, cellLeft, cellTop, 74, 90, 0.0F, 0.0F, 148, 180, 148, 180);
                        roundedRect(g, cellLeft, cellTop + 76, cellLeft + 74, cellTop + 90, 4, 0x8C05070B);
                        drawCenteredScaled(g, photoBaseName(entry.fileName), cellLeft + 37, cellTop + 80, 0.52F, 0xFFFFFFFF);
                    }
                }
            }
            if (!photoNotice.isEmpty()) {
                drawCenteredScaled(g, trim(photoNotice, 36), x + 135, y + 384, 0.52F, 0xFFFFD54F);
            }
            int totalRows = (PHOTO_ENTRIES.size() + 2) / 3;
            String hint = totalRows > 3 ? "点图裁切 · 滚轮翻页 " + (photoScrollRow + 1) + "/" + (totalRows - 2) : "点一张图片进入裁切";
            drawCenteredScaled(g, hint, x + 135, y + 400, 0.58F, 0xFF7C8899);
        }

        private boolean photoPickerClick(double mx, double my) {
            if (my >= 73 && my <= 91 && mx >= 186) {
                try {
                    Files.createDirectories(photosFolder());
                    Util.getPlatform().openFile(photosFolder().toFile());
                } catch (IOException | RuntimeException exception) {
                    photoNotice = "请手动打开 .minecraft/phone_photos";
                }
                return true;
            }
            // Every click on this page is taken as handled, even when it lands outside a cell.
            if (my < 96 || my >= 384 || mx < 18) return true;
            int column = (int) ((mx - 20) / 77);
            int slot = (int) ((my - 96) / 96);
            int localX = (int) ((mx - 20) - column * 77);
            int localY = (int) ((my - 96) - slot * 96);
            // Each cell is 74x90 plus its 2-pixel frame inside a 77x96 pitch. Clicks in the gap
            // between cells fall through without a pick.
            if (column < 0 || column >= 3 || slot < 0 || slot >= 3 || localX > 76 || localY > 92) return true;
            int index = (photoScrollRow + slot) * 3 + column;
            if (index < PHOTO_ENTRIES.size()) {
                pickPhotoForCrop(PHOTO_ENTRIES.get(index));
            }
            return true;
        }

        private void renderPhotoCrop(GuiGraphics g, int x, int y) {
            // If the crop state was released, this falls back to the picker instead of drawing a
            // missing texture.
            if (cropSource == null || cropTexture == null) {
                page = Page.PHOTO_PICKER;
                return;
            }
            roundedRect(g, x + 12, y + 37, x + 270 - 12, y + 68, 11, 0xD818202E);
            drawScaled(g, "‹", x + 21, y + 42, 1.38F, 0xFFFFFFFF);
            drawScaled(g, "avatar".equals(photoPurpose) ? "裁切头像" : "裁切壁纸", x + 40, y + 46, 0.84F, 0xFFFFFFFF);
            drawCenteredScaled(g, "缩放 " + Math.round(cropZoom * 100.0D) + "%", x + 270 - 46, y + 47, 0.60F, 0xFF9AA7B8);
            int[] viewport = cropViewport();
            int vx = x + viewport[0];
            int vy = y + viewport[1];
            int vw = viewport[2];
            int vh = viewport[3];
            double scale = cropFitScale() * cropZoom;
            int drawWidth = (int) Math.round(cropSourceWidth * scale);
            int drawHeight = (int) Math.round(cropSourceHeight * scale);
            int drawLeft = vx + (vw - drawWidth) / 2 + cropPanX;
            int drawTop = vy + (vh - drawHeight) / 2 + cropPanY;
            // Scissor clipping is skipped during an app transition.
            boolean clip = !appTransitionActive;
            if (clip) clipPhoneRegion(g, vx, vy, vx + vw, vy + vh);
            g.blit(cropTexture, drawLeft, drawTop, drawWidth, drawHeight, 0.0F, 0.0F, cropSourceWidth, cropSourceHeight, cropSourceWidth, cropSourceHeight);
            if (clip) restorePhoneScreenClip(g);
            // These are rule-of-thirds guide lines over the viewport.
            g.fill(vx + vw / 3, vy, vx + vw / 3 + 1, vy + vh, 0x40FFFFFF);
            g.fill(vx + vw * 2 / 3, vy, vx + vw * 2 / 3 + 1, vy + vh, 0x40FFFFFF);
            g.fill(vx, vy + vh / 3, vx + vw, vy + vh / 3 + 1, 0x40FFFFFF);
            g.fill(vx, vy + vh * 2 / 3, vx + vw, vy + vh * 2 / 3 + 1, 0x40FFFFFF);
            roundedOutline(g, vx, vy, vx + vw, vy + vh, 4, 0xFFFFFFFF);
            drawCenteredScaled(g, "拖动图片选区域 · 滚轮缩放 · 任意分辨率都兼容", x + 135, y + 374, 0.52F, 0xFF9AA7B8);
            roundedRect(g, x + 18, y + 392, x + 86, y + 418, 8, 0xFF3A4658);
            drawCenteredScaled(g, "重选", x + 52, y + 400, 0.76F, 0xFFFFFFFF);
            roundedRect(g, x + 96, y + 392, x + 164, y + 418, 8, 0xFF3A4658);
            drawCenteredScaled(g, "取消", x + 130, y + 400, 0.76F, 0xFFFFFFFF);
            roundedRect(g, x + 174, y + 392, x + 252, y + 418, 8, 0xFF168B58);
            drawCenteredScaled(g, "应用", x + 213, y + 400, 0.76F, 0xFFFFFFFF);
        }

        private boolean photoCropClick(double mx, double my) {
            if (my >= 392 && my <= 418) {
                if (mx >= 174) {
                    applyCrop();
                } else if (mx >= 96) {
                    releaseCropSource();
                    page = Page.PHOTO_PICKER;
                } else if (mx >= 18) {
                    releaseCropSource();
                    photosLoaded = false;
                    page = Page.PHOTO_PICKER;
                }
                return true;
            }
            int[] viewport = cropViewport();
            // A press inside the viewport starts a pan and records the pointer and pan origin that
            // clampCropPan uses for the drag deltas.
            if (mx >= viewport[0] && mx <= viewport[0] + viewport[2] && my >= viewport[1] && my <= viewport[1] + viewport[3]) {
                cropPanning = true;
                cropDragStartX = mx;
                cropDragStartY = my;
                cropStartPanX = cropPanX;
                cropStartPanY = cropPanY;
            }
            return true;
        }

        private void applyCrop() {
            // Without a loaded source there is nothing to crop, so the picker is shown again with
            // any leftover source released.
            if (cropSource == null || cropSourceWidth <= 0) {
                releaseCropSource();
                page = Page.PHOTO_PICKER;
                return;
            }
            int[] viewport = cropViewport();
            double fitScale = cropFitScale();
            double displayScale = fitScale * cropZoom;
            int drawW = (int) Math.round(cropSourceWidth * displayScale);
            int drawH = (int) Math.round(cropSourceHeight * displayScale);
            int drawX = viewport[0] + (viewport[2] - drawW) / 2 + cropPanX;
            int drawY = viewport[1] + (viewport[3] - drawH) / 2 + cropPanY;
            // Source rectangle is the viewport mapped back into image pixels. Example: a 1000 px
            // wide image fitted at scale 0.2 with zoom 2 gives displayScale 0.4, so a 200 px
            // viewport covers 500 source pixels.
            int sourceX = (int) Math.round((viewport[0] - drawX) / displayScale);
            int sourceY = (int) Math.round((viewport[1] - drawY) / displayScale);
            int sourceW = (int) Math.round(viewport[2] / displayScale);
            int sourceH = (int) Math.round(viewport[3] / displayScale);
            // Clamping keeps the origin inside the image; width and height are then held to at
            // least 16 and to what remains to the right or below, so a pan past an edge still
            // crops a valid region.
            sourceX = Math.max(0, Math.min(cropSourceWidth - 1, sourceX));
            sourceY = Math.max(0, Math.min(cropSourceHeight - 1, sourceY));
            // The floor of 16 wins over the remaining space, so on images narrower than 16 px past
            // sourceX the rectangle can exceed the image.
            sourceW = Math.max(16, Math.min(cropSourceWidth - sourceX, sourceW));
            sourceH = Math.max(16, Math.min(cropSourceHeight - sourceY, sourceH));

            try {
                if ("avatar".equals(photoPurpose)) {
                    // Avatars are always resized to a fixed 128 by 128, whatever the aspect of the
                    // chosen rectangle.
                    NativeImage output = new NativeImage(NativeImage.Format.RGBA, 128, 128, false);
                    try {
                        cropSource.resizeSubRectTo(sourceX, sourceY, sourceW, sourceH, output);
                        setOwnAvatar(output.asByteArray());
                    } finally {
                        output.close();
                    }
                    releaseCropSource();
                    page = photoReturnPage == Page.WECHAT_LOGIN ? Page.WECHAT_LOGIN : photoReturnPage;
                    wechatTab = 3;
                    wechatConversation = -1;
                    wechatNotice = "头像已更新，同服玩家会同步收到";
                    rebuildInputs();
                    return;
                }
                // Wallpapers are only ever scaled down, to fit within 1024 by 1440; for example a
                // 2048 by 1440 crop becomes 1024 by 720. Each side is kept at least 32.
                double scale = Math.min(1.0, Math.min(1024.0 / sourceW, 1440.0 / sourceH));
                int widthValue = Math.max(32, (int) Math.round(sourceW * scale));
                int heightValue = Math.max(32, (int) Math.round(sourceH * scale));
                NativeImage output = new NativeImage(NativeImage.Format.RGBA, widthValue, heightValue, false);
                byte[] pngBytes;
                try {
                    cropSource.resizeSubRectTo(sourceX, sourceY, sourceW, sourceH, output);
                    pngBytes = output.asByteArray();
                } finally {
                    output.close();
                }
                // File names carry the time to the second, so two crops saved within the same
                // second write to the same file.
                String fileName = "photo_" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss")) + ".png";
                Path folder = Minecraft.getInstance().gameDirectory.toPath().resolve("phone_wallpapers");
                Files.createDirectories(folder);
                Files.write(folder.resolve(fileName), pngBytes);
                releaseCropSource();
                // Clearing the flag forces the wallpaper list to be re-read so the new file
                // appears in it.
                customWallpapersLoaded = false;
                ensureWallpapersLoaded();
                String displayName = trimWallpaperName(fileName);
                int importedIndex = -1;
                // Searches from the end so the newest match is picked when names repeat.
                for (int index = ALL_WALLPAPER_NAMES.size() - 1; index >= 0; index--)
                    if (ALL_WALLPAPER_NAMES.get(index).equals(displayName)) {
                        importedIndex = index;
                        break;
                    }
                if (importedIndex >= 0) {
                    // The imported entry is renamed to a numbered label counted from the first
                    // entry after the built-in WALLPAPERS; the page index assumes four wallpapers
                    // per page.
                    ALL_WALLPAPER_NAMES.set(importedIndex, "照片" + (importedIndex - WALLPAPERS.length + 1));
                    wallpaperIndex = importedIndex;
                    wallpaperPage = Math.max(0, importedIndex / 4);
                }
                saveLocalState();
                page = photoReturnPage;
                // Page transitions are skipped when reduced motion or low power mode is on.
                transitionTicks = reduceMotion || lowPowerMode ? 0 : 8;
                gameNotice = "裁切好的壁纸已应用";
                rebuildInputs();
            } catch (IOException | RuntimeException exception) {
                photoNotice = "裁切失败，换一张图片试试";
                releaseCropSource();
                page = Page.PHOTO_PICKER;
            }
        }

        private void renderWechatHome(GuiGraphics g, int x, int y) {
            drawScaled(g, "微信", x + 18, y + 44, 1.35f, 0xFF142019);
            roundedRect(g, x + 18, y + 73, x + 270 - 18, y + 101, 9, 0xCFFFFFFF);
            drawScaled(g, "⌕  搜索", x + 28, y + 81, .78f, 0xFF82928A);
            if (wechatTab == 0) {
                List<WechatConversation> conversations = sortedWechatConversations();
                if (conversations.isEmpty()) {
                    softPanel(g, x + 18, y + 118, x + 270 - 18, y + 208, 0xBFFFFFFF);
                    drawCenteredScaled(g, "还没有会话", x + 135, y + 146, .96f, 0xFF142019);
                    drawCenteredScaled(g, "去「通讯录」加好友，或点一个群聊频道", x + 135, y + 176, .66f, 0xFF68776F);
                } else {
                    long listNow = Util.getMillis();
                    int listRow = 0;
                    for (WechatConversation chat : conversations) {
                        int chatY = y + 111 + listRow * 48;
                        // Rows below the list area are not drawn; at 48 px per row this stops
                        // after about five rows.
                        if (chatY > y + 337)
                            break;
                        // Rows fade and grow in one after another, 40 ms apart.
                        long delay = listRow * WECHAT_LIST_ROW_STAGGER_MILLIS;
                        // Each row animates over 320 ms after its delay; progress is clamped to
                        // 0..1, so rows before their delay stay fully transparent and small.
                        float progress = clamp01((listNow - wechatListAnimationStartedAt - delay) / 320f);
                        float eased = fastOutSlowIn(progress);
                        float alpha = eased;
                        float scale = 0.86f + 0.14f * eased;
                        // Fully faded-in rows use the plain renderer and skip the pose transform.
                        if (alpha >= 0.999f) {
                            renderWechatHomeRow(g, x, chatY, chat);
                        } else {
                            // Scaling is done about the row centre, so rows grow in place rather
                            // than from the corner.
                            float centerX = x + 135.0f;
                            float centerY = chatY + 19.5f;
                            g.pose().pushPose();
                            g.pose().translate(centerX, centerY, 0f);
                            g.pose().scale(scale, scale, 1f);
                            g.pose().translate(-centerX, -centerY, 0f);
                            renderWechatHomeRowAlpha(g, x, chatY, chat, alpha);
                            g.pose().popPose();
                        }
                        listRow++;
                    }
                }
            } else if (wechatTab == 1) {
                renderWechatContacts(g, x, y);
            } else if (wechatTab == 2) {
                drawScaled(g, "朋友圈", x + 22, y + 127, .96f, 0xFF142019);
                softPanel(g, x + 18, y + 151, x + 270 - 18, y + 222, 0xAFFFFFFF);
                drawScaled(g, "系统助手", x + 31, y + 165, .82f, 0xFF142019);
                drawScaled(g, "手机相机、游戏和应用动态会显示在这里", x + 31, y + 188, .68f, 0xFF68776F);
                drawScaled(g, "今天  12:30", x + 31, y + 207, .62f, 0xFF8A9790);
            } else {
                renderWechatProfile(g, x, y);
            }
            // The notice line is hidden on the contacts tab, whose content reaches further down.
            if (wechatTab != 1) drawCenteredScaled(g, trim(wechatNotice, 34), x + 135, y + 330, .64f, 0xFF68776F);
        }

        private void renderWechatHomeRow(GuiGraphics g, int x, int chatY, WechatConversation conversation) {
            if (conversation.group) {
                roundedRect(g, x + 18, chatY, x + 57, chatY + 39, 12, conversation.color);
                drawCenteredScaled(g, conversation.avatar, x + 37, chatY + 10, .92f, 0xFFFFFFFF);
                roundedRect(g, x + 46, chatY + 27, x + 60, chatY + 41, 6, 0xFF168B58);
                drawCenteredScaled(g, "群", x + 53, chatY + 30, .56f, 0xFFFFFFFF);
            } else {
                drawChatAvatar(g, x + 18, chatY, 39, conversation.name, conversation.color, conversation.avatar);
            }
            drawScaled(g, trim(wechatDisplayName(conversation.name), 12), x + 68, chatY + 4, .88f, 0xFF142019);
            String preview = conversation.lastMessage.isBlank() ? (conversation.group ? "说点什么，开始群聊" : "开始聊天吧") : trim(wechatMessageBody(conversation.lastMessage), 19);
            drawScaled(g, preview, x + 68, chatY + 23, .68f, 0xFF68776F);
            drawScaled(g, conversation.time, x + 270 - 51, chatY + 6, .62f, 0xFF8A9790);
            drawUnreadBadge(g, x + 270 - 18, chatY + 24, conversation.unread);
            g.fill(x + 68, chatY + 45, x + 270 - 18, chatY + 46, 0x227B8C83);
        }

        private void renderWechatHomeRowAlpha(GuiGraphics g, int x, int chatY, WechatConversation conversation, float alpha) {
            if (conversation.group) {
                roundedRect(g, x + 18, chatY, x + 57, chatY + 39, 12, withAlpha(conversation.color, alpha));
                drawCenteredScaled(g, conversation.avatar, x + 37, chatY + 10, .92f, 0xFFFFFFFF);
                roundedRect(g, x + 46, chatY + 27, x + 60, chatY + 41, 6, withAlpha(0xFF168B58, alpha));
                drawCenteredScaled(g, "群", x + 53, chatY + 30, .56f, 0xFFFFFFFF);
            } else {
                drawChatAvatarAlpha(g, x + 18, chatY, 39, conversation.name, conversation.color, conversation.avatar, alpha);
            }
            drawScaled(g, trim(wechatDisplayName(conversation.name), 12), x + 68, chatY + 4,
                    .88f, withAlpha(0xFF142019, alpha));
            String preview = conversation.lastMessage.isBlank() ? (conversation.group ? "说点什么，开始群聊" : "开始聊天吧")
                    : trim(wechatMessageBody(conversation.lastMessage), 19);
            drawScaled(g, preview, x + 68, chatY + 23, .68f, withAlpha(0xFF68776F, alpha));
            drawScaled(g, conversation.time, x + 270 - 51, chatY + 6,
                    .62f, withAlpha(0xFF8A9790, alpha));
            // The unread badge is drawn at full opacity even while the row fades in.
            drawUnreadBadge(g, x + 270 - 18, chatY + 24, conversation.unread);
            g.fill(x + 68, chatY + 45, x + 270 - 18, chatY + 46, withAlpha(0x227B8C83, alpha));
        }

        private void renderWechatContacts(GuiGraphics g, int x, int y) {
            ensureWechatData();
            int left = x + 18;
            int right = x + 270 - 18;
            drawScaled(g, "在线玩家", left + 4, y + 104, .94f, 0xFF142019);
            drawScaled(g, "点击加好友，开始真实私聊", left + 4, y + 120, .66f, 0xFF68776F);
            List<String> online = onlineWechatPlayers();
            if (online.isEmpty()) {
                softPanel(g, left, y + 134, right, y + 170, 0xAFFFFFFF);
                drawScaled(g, "当前没有其他在线玩家", left + 13, y + 146, .72f, 0xFF68776F);
            } else {
                // Only the first three online players and the first three channels are listed.
                for (int index = 0; index < Math.min(3, online.size()); index++) {
                    String player = online.get(index);
                    int rowY = y + 134 + index * 36;
                    boolean friend = WECHAT_FRIENDS.contains(player);
                    // The avatar letter is the first UTF-16 unit of the name, upper-cased with the
                    // root locale so results do not vary by system language.
                    drawChatAvatar(g, left + 2, rowY, 31, player, 0xFF22B983, player.substring(0, 1).toUpperCase(Locale.ROOT));
                    drawScaled(g, trim(wechatDisplayName(player), 11), left + 43, rowY + 6, .84f, 0xFF142019);
                    drawScaled(g, friend ? "已添加 · 点按聊天" : "在线 · 加好友", left + 43, rowY + 23, .62f, friend ? 0xFF168B58 : 0xFF68776F);
                    g.fill(left + 43, rowY + 33, right, rowY + 34, 0x227B8C83);
                }
            }
            drawScaled(g, "群聊频道", left + 4, y + 250, .94f, 0xFF142019);
            if (wechatCreatingChannel) {
                roundedRect(g, right - 40, y + 252, right - 2, y + 276, 7, 0xE6FFFFFF);
                drawCenteredScaled(g, "取消", right - 21, y + 256, .74f, 0xFF68776F);
                drawScaled(g, "输入频道名，所有在线玩家都可加入", left + 4, y + 244, .62f, 0xFF68776F);
                roundedRect(g, x + 120, y + 298, x + 210, y + 330, 8, 0xFF22B983);
                drawCenteredScaled(g, "创建", x + 165, y + 308, .84f, 0xFFFFFFFF);
                drawScaled(g, "可含中英文、数字、下划线", left + 4, y + 338, .58f, 0xFF8A9790);
            } else {
                roundedRect(g, right - 28, y + 252, right - 2, y + 276, 7, 0xFF22B983);
                drawCenteredScaled(g, "＋", right - 15, y + 255, .9f, 0xFFFFFFFF);
                List<String> channels = knownWechatChannels();
                if (channels.isEmpty()) {
                    softPanel(g, left, y + 268, right, y + 302, 0xAFFFFFFF);
                    drawScaled(g, "点右上角 ＋ 新建一个群聊频道", left + 13, y + 280, .68f, 0xFF68776F);
                } else {
                    for (int index = 0; index < Math.min(3, channels.size()); index++) {
                        String channel = channels.get(index);
                        int rowY = y + 268 + index * 34;
                        roundedRect(g, left + 2, rowY, left + 33, rowY + 29, 10, 0xFF4C8BD6);
                        drawCenteredScaled(g, channelInitial(channel), left + 17, rowY + 5, .78f, 0xFFFFFFFF);
                        drawScaled(g, trim(channel, 11), left + 43, rowY + 6, .84f, 0xFF142019);
                        drawScaled(g, "点按进入 · 人人可发言", left + 43, rowY + 24, .62f, 0xFF68776F);
                        g.fill(left + 43, rowY + 31, right, rowY + 32, 0x227B8C83);
                    }
                }
            }
            drawScaled(g, "我的好友  " + WECHAT_FRIENDS.size(), left + 4, y + 356, .66f, 0xFF7B8A82);
            drawScaled(g, "好友私聊走「会话列表」，群聊在此进入", left + 4, y + 372, .58f, 0xFF8A9790);
        }

        /**
         * A message of the form "name：text" has its prefix stripped only when the full-width colon
         * sits at positions 1 to 16; a colon later on is treated as part of the text, and "我："
         * marks the player's own messages.
         */
        private static String wechatMessageBody(String message) {
            if (message.startsWith("我：")) return message.substring(2);
            int separator = message.indexOf('：');
            return separator > 0 && separator <= 16 ? message.substring(separator + 1) : message;
        }

        /**
         * Falls back to the conversation name when no sender prefix is found or the prefix is
         * blank.
         */
        private String wechatMessageSender(String message, WechatConversation conversation) {
            if (message.startsWith("我：")) return wechatSelfName();
            int separator = message.indexOf('：');
            if (separator > 0 && separator <= 16) {
                String sender = message.substring(0, separator);
                if (!sender.isBlank()) return sender;
            }
            return conversation.name;
        }

        private static String wechatSelfName() {
            Minecraft minecraft = Minecraft.getInstance();
            // Returns an empty name when no player is loaded, which wechatDisplayName then shows
            // as "我".
            return minecraft.player == null ? "" : minecraft.player.getGameProfile().getName();
        }

        private static String wechatDisplayName(String userName) {
            if (userName == null || userName.isEmpty()) return "我";
            // The local player is shown with their own nickname when one is set.
            if (userName.equals(wechatSelfName()) && !wechatNick.isBlank()) return wechatNick;
            String nick = REMOTE_NICKNAMES.get(userName);
            return nick == null || nick.isBlank() ? userName : nick;
        }

        /**
         * Wraps by code point so surrogate pairs are never split; a line breaks once adding the
         * next character would pass 186 units at the current readable scale. A single character
         * wider than the limit still gets its own line.
         */
        private List<String> wrapWechatText(String text) {
            List<String> lines = new ArrayList<>();
            int maxWidth = 186;
            float s = readableScale(.78f);
            StringBuilder line = new StringBuilder();
            float lineWidth = 0f;
            for (int index = 0; index < text.length(); ) {
                int code = text.codePointAt(index);
                int width = Character.charCount(code);
                String character = text.substring(index, index + width);
                float cw = font.width(phoneText(character)) * s;
                if (line.length() > 0 && lineWidth + cw > maxWidth) {
                    lines.add(line.toString());
                    line.setLength(0);
                    lineWidth = 0f;
                }
                line.append(character);
                lineWidth += cw;
                index += width;
            }
            if (line.length() > 0) lines.add(line.toString());
            // Empty text still yields one empty line, so every message takes at least one row.
            if (lines.isEmpty()) lines.add("");
            return lines;
        }

        private List<List<String>> wechatMessageLines(WechatConversation conv) {
            // Re-wrap only when the conversation, its message count or the text settings change.
            int signature = conv.messages.size() * 41 + Math.floorMod(selectedFont, 8) * 3
                    + (largeText ? 1 : 0) + (englishLanguage ? 2 : 0);
            if (wechatLayoutSource != conv || wechatLayoutSignature != signature) {
                List<List<String>> wrapped = new ArrayList<>();
                for (String message : conv.messages) wrapped.add(wrapWechatText(wechatMessageBody(message)));
                wechatLayoutSource = conv;
                wechatLayoutSignature = signature;
                wechatLayoutLines = wrapped;
            }
            return wechatLayoutLines;
        }

        private static int wechatRowHeight(int lines, boolean group) {
            // Example: a two-line group message from another sender is 14 + 24 + 8 + 11 = 57 px;
            // the extra 11 holds the sender name.
            return 14 + lines * 12 + 8 + (group ? 11 : 0);
        }

        private int wechatContentHeight(WechatConversation conv, List<List<String>> wrapped) {
            int height = 0;
            for (int index = 0; index < conv.messages.size(); index++) {
                // The player's own messages in a group get no sender line.
                boolean group = conv.group && !conv.messages.get(index).startsWith("我：");
                // Messages past the wrapped list, such as ones added since the last wrap, count as
                // one line.
                int lines = index < wrapped.size() ? wrapped.get(index).size() : 1;
                height += wechatRowHeight(lines, group);
            }
            return height;
        }

        private void clipPhoneRegion(GuiGraphics g, int localX, int localY, int localRight, int localBottom) {
            float s = uiScale();
            int baseX = phoneX();
            int baseY = phoneY();
            int left = baseX + Math.round(localX * s);
            int top = baseY + Math.round(localY * s);
            // Right and bottom are kept at least one pixel past left and top, so a zero or
            // inverted local rectangle still yields a non-empty scissor box.
            int right = Math.max(left + 1, baseX + Math.round(localRight * s));
            int bottom = Math.max(top + 1, baseY + Math.round(localBottom * s));
            // The caller has already pushed a pose translated to the phone origin and scaled by
            // uiScale; popping it first lets the scissor rectangle be given in screen pixels, then
            // the same transform is pushed again so later drawing stays in phone-local units.
            g.pose().popPose();
            g.enableScissor(left, top, right, bottom);
            g.pose().pushPose();
            g.pose().translate(baseX, baseY, 0);
            g.pose().scale(s, s, 1);
        }

        private void restorePhoneScreenClip(GuiGraphics g) {
            float s = uiScale();
            // Pops the phone transform so the scissor can be disabled outside it, then rebuilds
            // the same translate and scale; this must pair with an earlier clipPhoneRegion or the
            // pose stack loses a level.
            g.pose().popPose();
            g.disableScissor();
            g.pose().pushPose();
            g.pose().translate(phoneX(), phoneY(), 0);
            g.pose().scale(s, s, 1);
        }

        /**
         * Each line is drawn 12 pixels below the previous one, starting 7 pixels below the bubble
         * top. This has to agree with the bubble height of lines × 12 + 14 used by the caller.
         */
        private void drawWechatBubbleText(GuiGraphics g, int x, int textY, List<String> lines) {
            int y = textY + 7;
            for (String line : lines) {
                drawScaled(g, line, x + 10, y, 0.78f, -15458279);
                y += 12;
            }
        }

        private void renderWechatConversation(GuiGraphics g, int x, int y, WechatConversation conversation) {
            roundedRect(g, x + 12, y + 37, x + 270 - 12, y + 68, 11, 0xDFFFFFFF);
            drawScaled(g, "‹", x + 21, y + 42, 1.38f, -15299752);
            drawScaled(g, trim(wechatDisplayName(conversation.name), 14), x + 48, y + 47, 1.0f, -15458279);
            if (conversation.group) {
                drawScaled(g, "群聊", x + 270 - 49, y + 51, 0.70f, -15299752);
            } else {
                drawScaled(g, "···", x + 270 - 39, y + 47, 0.92f, -10127763);
            }

            int top = y + 77;
            int bottom = y + 306;
            List<List<String>> wrapped = wechatMessageLines(conversation);
            int contentHeight = wechatContentHeight(conversation, wrapped);
            int viewportHeight = bottom - top;
            int scrollMax = Math.max(0, contentHeight - viewportHeight);
            // A negative scroll value means nothing has been chosen yet, so the view opens at the
            // bottom. The next line then clamps any stored value into 0..scrollMax. This keeps an
            // offset saved in another conversation from pointing past this one's content.
            if (wechatMessageScroll < 0) wechatMessageScroll = scrollMax; // Entering opens at newest content.
            wechatMessageScroll = Math.max(0, Math.min(scrollMax, wechatMessageScroll));
            boolean clipMessages = !appTransitionActive;
            if (clipMessages) clipPhoneRegion(g, x + 12, top, x + 270 - 12, bottom);
            int newestIndex = conversation.messages.size() - 1;
            int yMessage = top - wechatMessageScroll;
            int avatarColumn = 28;
            for (int index = 0; index <= newestIndex; index++) {
                String messageText = conversation.messages.get(index);
                // If the wrapped list is shorter than the message list, the raw message body is
                // used as a single unwrapped line. Without this, get(index) would throw.
                List<String> lines = index < wrapped.size() ? wrapped.get(index) : List.of(wechatMessageBody(messageText));
                boolean mine = messageText.startsWith("我：");
                String sender = wechatMessageSender(messageText, conversation);
                boolean showSender = conversation.group && !mine;
                int senderHeight = showSender ? 11 : 0;
                int bubbleHeight = lines.size() * 12 + 14;
                int wrappedWidth = 0;
                // Bubble width is taken from the widest wrapped line at the same readable scale
                // the text is drawn with. It is then padded by 20 and kept between 48 and 206.
                for (String line : lines) wrappedWidth = Math.max(wrappedWidth, Math.round(font.width(phoneText(line)) * readableScale(0.78f)));
                int bubbleWidth = Math.min(WECHAT_BUBBLE_MAX_WIDTH, Math.max(48, wrappedWidth + 20));
                int avatarSize = WECHAT_AVATAR_SIZE;
                // Own messages are right-aligned against the avatar column, and others are
                // left-aligned after it. Both sides keep an 18 pixel margin from the 270-wide
                // screen.
                int textX = mine ? x + 270 - 18 - avatarColumn - bubbleWidth : x + 18 + avatarColumn;
                int avatarX = mine ? x + 270 - 18 - avatarSize : x + 18;
                float reveal = 1.0f;
                // Only the newest message animates, over 320 ms from
                // wechatMessageAnimationStartedAt. With reduceMotion set, reveal stays at 1 and
                // the bubble is drawn at full size at once.
                if (index == newestIndex && !reduceMotion) {
                    reveal = clamp01((Util.getMillis() - wechatMessageAnimationStartedAt) / 320.0f);
                }
                float eased = easeOutBack(reveal);
                // Scale runs from 0.5 to 1 as the eased value rises. An overshooting ease can push
                // it briefly above 1, while alpha is clamped to 0..1.
                float scale = 0.50f + 0.50f * eased;
                float alpha = clamp01(eased);
                int rowTop = yMessage;
                int bubbleTop = rowTop + senderHeight;
                int rowHeight = wechatRowHeight(lines.size(), showSender);
                // The running y is advanced before the skip check, so rows after a skipped row
                // still land in their proper places.
                yMessage += rowHeight;
                // Without a clip region, skip rows that would spill outside the viewport.
                if (!clipMessages && (rowTop < top || rowTop + senderHeight + bubbleHeight > bottom)) continue;
                int avatarY = bubbleTop;
                drawChatAvatar(g, avatarX, avatarY, avatarSize, sender,
                        avatarFallbackColor(sender), avatarFallbackLetter(sender));
                if (showSender) {
                    drawScaled(g, trim(wechatDisplayName(sender), 14), textX + 2, rowTop - 1, 0.60f, -9930897);
                }
                // Fully revealed bubbles skip the pose push and alpha blending. Any other bubble
                // goes through the scaled path below.
                if (scale >= 0.999f && alpha >= 0.999f) {
                    softPanel(g, textX, bubbleTop, textX + bubbleWidth, bubbleTop + bubbleHeight, mine ? -6951831 : -1);
                    drawWechatBubbleText(g, textX, bubbleTop, lines);
                } else {
                    // Scale the newest bubble in around its centre.
                    float centerX = textX + bubbleWidth * 0.5f;
                    float centerY = bubbleTop + bubbleHeight * 0.5f;
                    g.pose().pushPose();
                    g.pose().translate(centerX, centerY, 0.0f);
                    g.pose().scale(scale, scale, 1.0f);
                    g.pose().translate(-centerX, -centerY, 0.0f);
                    softPanelAlpha(g, textX, bubbleTop, textX + bubbleWidth, bubbleTop + bubbleHeight, mine ? -6951831 : -1, alpha);
                    drawWechatBubbleText(g, textX, bubbleTop, lines);
                    g.pose().popPose();
                }
            }
            // The clip is restored only if one was set above, so pushes and pops stay paired.
            if (clipMessages) restorePhoneScreenClip(g);
            if (scrollMax > 0) {
                // The thumb is proportional to the share of content that is visible, but never
                // shorter than 24 pixels. contentHeight is nonzero here because scrollMax > 0
                // means it exceeds viewportHeight. Example: a viewport of 229 and content of 458
                // give a thumb of 114.
                int barHeight = Math.max(24, viewportHeight * viewportHeight / contentHeight);
                // The thumb top moves linearly from top, at scroll 0, to top + viewportHeight −
                // barHeight, at scrollMax.
                int thumbTop = top + (viewportHeight - barHeight) * wechatMessageScroll / scrollMax;
                roundedRect(g, x + 270 - 13, thumbTop, x + 270 - 9, thumbTop + barHeight, 2, -2003781464);
            }
            drawScaled(g, trim(wechatNotice, 30), x + 18, y + 315, 0.64f, -9930897);
            roundedRect(g, x + 18, y + 326, x + 201, y + 359, 8, 0xDFFFFFFF);
            roundedRect(g, x + 205, y + 326, x + 252, y + 359, 8, -14501501);
            drawCenteredScaled(g, "发", x + 228, y + 335, 0.82f, 0xFFFFFFFF);
            drawScaled(g, "☺", x + 177, y + 334, 0.82f, -9930897);
        }

        private void renderWechatTabs(GuiGraphics g, int x, int y) {
            roundedRect(g, x + 8, y + 376, x + 270 - 8, y + 426, 8, 0xE8FFFFFF);
            String[] labels = {"微信", "通讯录", "发现", "我"};
            for (int i = 0; i < labels.length; i++) {
                // Four tab centres are spaced 63 pixels apart starting at x + 41, which places
                // them at 41, 104, 167 and 230.
                int cx = x + 41 + i * 63;
                int live = wechatTab == i ? -15299752 : -8680830;
                drawCenteredScaled(g, i == 0 ? "●" : i == 1 ? "人" : i == 2 ? "◎" : "我", cx, y + 385, 0.82f, live);
                drawCenteredScaled(g, labels[i], cx, y + 404, 0.66f, live);
            }
            // Total unread count, shown on the chats tab.
            drawUnreadBadge(g, x + 62, y + 378, wechatTotalUnread());
        }

        private void renderLudo(GuiGraphics g, int x, int y) {
            renderHeader(g, x, y, "飞行棋");
            renderOpponentBar(g, x, y, "ludo");
            int boardX = x + 37, boardY = y + 116, cell = 14;
            roundedRect(g, boardX - 7, boardY - 7, boardX + cell * 13 + 8, boardY + cell * 13 + 8, 8, -989487);
            roundedRect(g, boardX + cell * 2, boardY + cell * 2, boardX + cell * 6, boardY + cell * 6, 12, 1441748062);
            roundedRect(g, boardX + cell * 8, boardY + cell * 8, boardX + cell * 12, boardY + cell * 12, 12, 1432130021);
            for (int i = 0; i < LUDO_TRACK.length; i++) {
                int[] p = LUDO_TRACK[i];
                // Track index 0 and index 26, the point halfway round the 52 cells, get their own
                // colours. Every sixth cell after that is marked.
                int color = i == 0 ? -1090458 : i == 26 ? -10841624 : i % 6 == 0 ? -10649 : -395538;
                roundedRect(g, boardX + p[0] * cell - 5, boardY + p[1] * cell - 5, boardX + p[0] * cell + 6, boardY + p[1] * cell + 6, 3, color);
                roundedOutline(g, boardX + p[0] * cell - 5, boardY + p[1] * cell - 5, boardX + p[0] * cell + 6, boardY + p[1] * cell + 6, 3, 1717260384);
            }
            // These are the two six-cell home columns. Side 1 runs down column 6 from row 1, and
            // side 2 runs up column 7 from row 12. They match the positions ludoPiecePosition
            // gives for values of 52 and above.
            for (int step = 0; step < 6; step++) {
                roundedRect(g, boardX + 6 * cell - 5, boardY + (1 + step) * cell - 5, boardX + 6 * cell + 6, boardY + (1 + step) * cell + 6, 3, -1082752);
                roundedRect(g, boardX + 7 * cell - 5, boardY + (12 - step) * cell - 5, boardX + 7 * cell + 6, boardY + (12 - step) * cell + 6, 3, -8869907);
            }
            roundedRect(g, boardX + 6 * cell - 4, boardY + 6 * cell - 4, boardX + 7 * cell + 5, boardY + 7 * cell + 5, 4, -11674);
            int currentSide = currentTurn("ludo");
            // Slot 8 of the board holds the current die value. A value of 0 or less means the die
            // has not been rolled, so no piece is highlighted as movable.
            int die = ludoBoard[8];
            for (int piece = 0; piece < 8; piece++) {
                int[] position = ludoPiecePosition(piece);
                // Pieces 0–3 belong to side 1 and pieces 4–7 to side 2. currentTurn returns 0 once
                // the game is over.
                int side = piece < 4 ? 1 : 2;
                boolean movable = die > 0 && side == currentSide && PhoneGameRules.isLegalLudoMove(ludoBoard, side, piece, die);
                drawLudoPiece(g, x + position[0], y + position[1], piece, movable);
            }

            drawScaled(g, currentSide == 0 ? "本局已结束" : "轮到" + ludoSideName(currentSide), x + 18, y + 315, 0.96f, 0xFFFFFFFF);
            softPanel(g, x + 18, y + 337, x + 112, y + 372, die > 0 ? -457743032 : -465145699);
            drawCenteredScaled(g, die > 0 ? "骰子  " + die : "掷骰子", x + 65, y + 348, 1.0f, 0xFFFFFFFF);
            drawScaled(g, trim(gameNotice, 24), x + 121, y + 347, 0.76f, -3548693);
            renderGameControls(g, x, y, "ludo");
        }

        private void drawLudoPiece(GuiGraphics g, int cx, int cy, int piece, boolean movable) {
            int color = piece < 4 ? -1421734 : -11696419;
            if (movable) roundedRect(g, cx - 8, cy - 8, cx + 9, cy + 9, 8, -9880);
            roundedRect(g, cx - 6, cy - 6, cx + 7, cy + 7, 6, 0x55000000);
            roundedRect(g, cx - 6, cy - 7, cx + 7, cy + 6, 6, color);
            drawCenteredScaled(g, Integer.toString(piece % 4 + 1), cx, cy - 4, 0.76f, 0xFFFFFFFF);
        }

        private int[] ludoPiecePosition(int piece) {
            int boardX = 37, boardY = 116, cell = 14;
            int value = ludoBoard[piece];
            int side = piece < 4 ? 1 : 2;
            int gx;
            int gy;
            // A negative value means the piece is still in its yard. Values 0–51 are track
            // progress, which ludoTrackIndex maps to a track cell for the side. Values of 52 and
            // above are steps along the home column, capped at the centre cell.
            if (value < 0) {
                int index = piece % 4;
                // Yard pieces fill a 2×2 grid with two cells between them. Example: piece index 3
                // of side 1 sits at (5, 5).
                if (side == 1) { gx = 3 + index % 2 * 2; gy = 3 + index / 2 * 2; }
                else { gx = 8 + index % 2 * 2; gy = 8 + index / 2 * 2; }
            } else if (value < 52) {
                int[] p = LUDO_TRACK[PhoneGameRules.ludoTrackIndex(side, value)];
                gx = p[0]; gy = p[1];
            } else if (side == 1) { gx = 6; gy = Math.min(6, 1 + value - 52); }
            else { gx = 7; gy = Math.max(7, 12 - (value - 52)); }
            // Each piece is nudged by ±1 pixel in x and y, based on its index, so pieces stacked
            // on one cell stay slightly apart.
            int offsetX = piece % 2 * 2 - 1;
            int offsetY = piece / 2 % 2 * 2 - 1;
            return new int[]{boardX + gx * cell + offsetX, boardY + gy * cell + offsetY};
        }

        /**
         * This walks the border of a 14×14 grid clockwise starting at (0,0). The sides add 14 + 13
         * + 13 + 12 = 52 cells, with each corner counted once. ludoPiecePosition and the tile loop
         * both rely on this length of 52.
         */
        private static int[][] buildLudoTrack() {
            List<int[]> values = new ArrayList<>(52);
            for (int x = 0; x <= 13; x++) values.add(new int[]{x, 0});
            for (int y = 1; y <= 13; y++) values.add(new int[]{13, y});
            for (int x = 12; x >= 0; x--) values.add(new int[]{x, 13});
            for (int y = 12; y >= 1; y--) values.add(new int[]{0, y});
            return values.toArray(int[][]::new);
        }

        private void renderCalculator(GuiGraphics g, int x, int y) {
            renderHeader(g, x, y, "计算器");
            softPanel(g, x + 18, y + 78, x + 270 - 18, y + 128, -519302112);
            // Long results are cut to fit the display.
            drawScaled(g, trim(calculator, 18), x + 30, y + 96, 1.15f, 0xFFFFFFFF);
            String[] buttons = {"7", "8", "9", "÷", "4", "5", "6", "×", "1", "2", "3", "−", "C", "0", "=", "+"};
            for (int index = 0; index < buttons.length; index++) {
                // The 16 buttons form a 4×4 grid with a 62 pixel column pitch and a 56 pixel row
                // pitch. The fourth column holds the operators and gets the accent colour.
                int bx = x + 18 + index % 4 * 62;
                int by = y + 148 + index / 4 * 56;
                softPanel(g, bx, by, bx + 50, by + 43, index % 4 == 3 ? -579776117 : -583712422);
                drawCenteredScaled(g, buttons[index], bx + 25, by + 14, 1.12f, 0xFFFFFFFF);
            }
        }

        private void renderMusic(GuiGraphics g, int x, int y) {
            renderHeader(g, x, y, "音乐");
            // The music folder is scanned lazily on the first render only. After that, only the
            // rescan button refreshes the list.
            if (!tracksScanned) scanTracks();
            softPanel(g, x + 16, y + 116, x + 270 - 16, y + 151, -531943076);
            drawScaled(g, "♫  Phone Waves · 内置原创主题", x + 25, y + 126, 0.82f, 0xFFFFFFFF);
            drawScaled(g, activeMinecraftSound != null ? "■" : "▶", x + 270 - 43, y + 126, 0.90f, -11930);
            int entryY = y + 158;
            int shown = 0;
            for (Path track : filteredTracks()) {
                String name = track.getFileName().toString();
                // Rows are spaced 35 pixels apart, and at most five matching tracks are listed.
                int rowY = entryY + shown++ * 35;
                softPanel(g, x + 16, rowY, x + 270 - 16, rowY + 28, -668388022);
                drawScaled(g, "♫  " + trim(name, 22), x + 25, rowY + 8, 0.78f, 0xFFFFFFFF);
                drawScaled(g, favorites.contains(name) ? "★" : "☆", x + 270 - 42, rowY + 8, 0.88f, -11930);
                if (shown >= 5) break;
            }
            // This hint checks the unfiltered list, so a query with no matches shows an empty area
            // rather than the hint.
            if (tracks.isEmpty()) {
                drawCenteredScaled(g, "将 WAV / AIFF / AU 放入 phone_music/", x + 135, y + 190, 0.78f, -4600348);
            }
            softPanel(g, x + 17, y + 440 - 83, x + 128, y + 440 - 55, -700624263);
            drawCenteredScaled(g, "重新扫描", x + 72, y + 440 - 74, 0.82f, 0xFFFFFFFF);
            softPanel(g, x + 139, y + 440 - 83, x + 270 - 17, y + 440 - 55, -799064749);
            drawCenteredScaled(g, "停止播放", x + 196, y + 440 - 74, 0.82f, -7963);
            drawScaled(g, trim(musicNotice, 37), x + 18, y + 440 - 38, 0.67f, -4666655);
        }

        private List<Path> filteredTracks() {
            // Matching is a case-insensitive substring test on the file name. An empty query keeps
            // every track.
            String query = musicQuery.toLowerCase(Locale.ROOT);
            return tracks.stream().filter(track -> query.isEmpty() || track.getFileName().toString().toLowerCase(Locale.ROOT).contains(query)).toList();
        }

        private void renderChat(GuiGraphics g, int x, int y) {
            renderHeader(g, x, y, "短信");
            drawScaled(g, "在线玩家", x + 18, y + 72, 0.95f, -2693380);
            int y2 = y + 91;
            int shown = 0;
            // A connection is only present while connected to a world. Without one, no players are
            // listed. At most eight players are drawn, 29 pixels apart.
            if (minecraft.getConnection() != null) for (PlayerInfo player : minecraft.getConnection().getOnlinePlayers()) {
                String name = player.getProfile().getName();
                softPanel(g, x + 16, y2, x + 270 - 16, y2 + 23, name.equals(rememberedTarget) ? -514888035 : -668388022);
                drawScaled(g, "●  " + trim(name, 18), x + 25, y2 + 6, 0.78f, 0xFFFFFFFF);
                drawScaled(g, player.getLatency() + "ms", x + 270 - 60, y2 + 6, 0.68f, -4732449);
                y2 += 29;
                if (++shown >= 8) break;
            }
            drawScaled(g, "私聊：" + (rememberedTarget.isEmpty() ? "点击玩家名" : rememberedTarget), x + 18, y + 339, 0.80f, -2037258);
            drawScaled(g, "回车发送", x + 18, y + 405, 0.70f, -5455653);
        }

        private void renderWeather(GuiGraphics g, int x, int y) {
            renderHeader(g, x, y, "天气");
            boolean thunder = minecraft.level != null && minecraft.level.isThundering();
            boolean rain = minecraft.level != null && minecraft.level.isRaining();
            String label = thunder ? "雷暴" : rain ? "雨天" : "晴天";
            // Rain level is read with a partial tick of 1.0. Its 0..1 value scales the 202 pixel
            // bar and is shown as a whole percent.
            float rainStrength = minecraft.level == null ? 0.0f : minecraft.level.getRainLevel(1.0f);
            float temperature = minecraft.level == null || minecraft.player == null ? 0.8f : minecraft.level.getBiome(minecraft.player.blockPosition()).value().getBaseTemperature();
            drawCenteredScaled(g, thunder ? "雷" : rain ? "☂" : "☀", x + 135, y + 92, 2.25f, thunder ? -11930 : -1509889);
            drawCenteredScaled(g, label, x + 135, y + 147, 1.45f, 0xFFFFFFFF);
            // Base biome temperature is shown multiplied by 25. Example: 0.8 is shown as 20.0°C,
            // which is also the value used when there is no level or player.
            drawCenteredScaled(g, String.format(Locale.ROOT, "体感温度 %.1f°C", temperature * 25.0f), x + 135, y + 181, 1.0f, -2299657);
            softPanel(g, x + 22, y + 230, x + 270 - 22, y + 287, -1490206628);
            drawScaled(g, "降雨强度", x + 34, y + 242, 0.88f, -2561796);
            roundedRect(g, x + 34, y + 264, x + 270 - 34, y + 276, 6, -13287078);
            roundedRect(g, x + 34, y + 264, x + 34 + (int) (202.0f * rainStrength), y + 276, 6, -9393670);
            drawCenteredScaled(g, (int) (rainStrength * 100.0f) + "%", x + 135, y + 306, 0.92f, 0xFFFFFFFF);
        }

        private void renderSettings(GuiGraphics g, int x, int y) {
            drawScaled(g, text("设置", "Settings"), x + 18, y + 43, 1.42f, -15658216);
            renderAccountCard(g, x, y);

            // A non-blank search query replaces the grouped rows with results and returns early.
            // The search field at the bottom is then not drawn.
            if (!settingsQuery.isBlank()) {
                renderSettingsSearchResults(g, x, y);
                return;
            }

            iosGroup(g, x + 16, y + 135, x + 270 - 16, y + 271);
            iosSettingsRow(g, x, y + 135, 27, text("飞行模式", "Airplane Mode"), "", "飞", -24822, airplaneMode, false);
            iosSettingsRow(g, x, y + 162, 27, text("无线局域网", "Wi-Fi"), currentWifiName(), "网", -16745729, null, true);
            iosSettingsRow(g, x, y + 189, 27, "Bluetooth", text("打开", "On"), "蓝", -15300609, null, true);
            // Cellular shows as on only when it is enabled and airplane mode is off.
            iosSettingsRow(g, x, y + 216, 27, text("蜂窝网络", "Cellular"), cellularEnabled && !airplaneMode ? text("打开", "On") : text("关闭", "Off"), "蜂", -13318311, null, true);
            iosSettingsRow(g, x, y + 243, 28, text("个人热点", "Personal Hotspot"), hotspotEnabled ? text("打开", "On") : text("关闭", "Off"), "热", -13445301, null, true);

            iosGroup(g, x + 16, y + 282, x + 270 - 16, y + 382);
            iosSettingsRow(g, x, y + 282, 25, text("通用", "General"), "", "通", -7434605, null, true);
            iosSettingsRow(g, x, y + 307, 25, text("辅助功能", "Accessibility"), largeText ? text("大号文字", "Large Text") : "", "辅", -16087809, null, true);
            iosSettingsRow(g, x, y + 332, 25, text("待机显示", "Standby Display"), standbyDisplay ? text("打开", "On") : text("关闭", "Off"), "待", -14671580, null, true);
            iosSettingsRow(g, x, y + 357, 25, text("电池", "Battery"), lowPowerMode ? text("低电量模式", "Low Power") : "", "电", -13318311, null, true);
            roundedRect(g, x + 17, y + 397, x + 270 - 17, y + 424, 11, -1842200);
            drawScaled(g, "⌕", x + 23, y + 405, 0.9f, -8750464);
        }
    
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
            visibleHomeAppsCacheDirty = true;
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

        private void wechatClick(double mx, double my) {
            ensureWechatData();
            if (my >= 376 && my <= 432) {
                // The bottom tab bar is split into four 63-pixel columns starting at x=10, clamped
                // to tabs 0-3. For example, mx=140 gives (130/63)=2.
                int tab = Math.max(0, Math.min(3, (int) ((mx - 10) / 63)));
                // The previous tab and start time are recorded only on a real change, so tapping
                // the active tab does not restart the switch animation.
                if (tab != wechatTab) { wechatTabPrevious = wechatTab; wechatTabAnimationStartedAt = Util.getMillis(); }
                if (tab == 0) { wechatListAnimationStartedAt = Util.getMillis(); }
                wechatTab = tab;
                wechatConversation = -1;
                wechatCreatingChannel = false;
                wechatProfileEditing = false;
                wechatChannelName = "";
                rebuildInputs();
                return;
            }
            // While a conversation is open, every tap outside the tab bar is handled here and
            // never reaches the list pages below.
            if (wechatConversation >= 0) {
                if (my >= 37 && my <= 72 && mx <= 65) {
                    wechatConversation = -1; wechatDraft = ""; wechatMessageScroll = -1; if (wechatTab == 0) { wechatListAnimationStartedAt = Util.getMillis(); } rebuildInputs();
                } else if (my >= 326 && my <= 361) {
                    if (mx >= 202) sendWechatMessage();
                    else if (mx >= 152) addWechatEmoji();
                }
                return;
            }
            if (wechatTab == 0 && my >= 105 && my <= 340) {
                // Chat list rows are 48 pixels tall starting at y=111. A tap in the 105-110 band
                // gives a negative fraction that truncates to row 0.
                int row = (int) ((my - 111) / 48);
                List<WechatConversation> conversations = sortedWechatConversations();
                if (row >= 0 && row < conversations.size()) {
                    // The row index refers to the sorted view, so it is mapped back to the index
                    // in the unsorted backing list that wechatConversation stores.
                    wechatConversation = WECHAT_CONVERSATIONS.indexOf(conversations.get(row));
                    conversations.get(row).unread = 0;
                    wechatMessageScroll = -1;
                    wechatProfileEditing = false;
                    wechatNotice = "正在查看 " + conversations.get(row).name;
                    rebuildInputs();
                }
            } else if (wechatTab == 3 && my >= 105 && my <= 340) {
                wechatProfileClick(mx, my);
            } else if (wechatTab == 1 && my >= 134 && my < 388) {
                if (wechatCreatingChannel) {
                    if (my >= 250 && my <= 278 && mx >= 212 && mx <= 250) { wechatCreatingChannel = false; wechatChannelName = ""; rebuildInputs(); }
                    else if (my >= 298 && my <= 330 && mx >= 120 && mx <= 210) { createWechatChannel(wechatChannelName); }
                    return;
                }
                if (my >= 252 && my <= 278 && mx >= 224 && mx <= 250) {
                    wechatCreatingChannel = true; wechatChannelName = ""; rebuildInputs(); return;
                }
                if (my >= 134 && my < 242) {
                    // Only the first three online players (36-pixel rows) and the first three
                    // channels (34-pixel rows) are tappable. The row bound uses the same limit of
                    // 3.
                    int row = (int) ((my - 134) / 36);
                    List<String> online = onlineWechatPlayers();
                    if (row >= 0 && row < Math.min(3, online.size())) addWechatFriend(online.get(row));
                } else if (my >= 268 && my < 372) {
                    int row = (int) ((my - 268) / 34);
                    List<String> channels = knownWechatChannels();
                    if (row >= 0 && row < Math.min(3, channels.size())) openWechatChannel(channels.get(row));
                }
            }
        }

        private List<String> onlineWechatPlayers() {
            if (minecraft.getConnection() == null || minecraft.player == null) return List.of();
            String self = minecraft.player.getGameProfile().getName();
            List<String> names = new ArrayList<>();
            for (PlayerInfo info : minecraft.getConnection().getOnlinePlayers()) {
                String name = info.getProfile().getName();
                if (!name.equals(self)) names.add(name);
            }
            names.sort(String.CASE_INSENSITIVE_ORDER);
            return names;
        }

        private void addWechatFriend(String name) {
            ensureWechatData();
            if (!WECHAT_FRIENDS.contains(name)) {
                WECHAT_FRIENDS.add(name);
                WECHAT_FRIENDS.sort(String.CASE_INSENSITIVE_ORDER);
                saveLocalState();
                wechatNotice = "已添加 " + name + " 为好友";
            } else wechatNotice = "正在打开好友 " + name;
            WechatConversation conversation = findOrCreateWechatConversation(name);
            wechatConversation = WECHAT_CONVERSATIONS.indexOf(conversation);
            conversation.unread = 0; wechatTab = 0; rebuildInputs();
        }

        private WechatConversation findOrCreateWechatConversation(String name) {
            for (WechatConversation conversation : WECHAT_CONVERSATIONS) {
                // Direct chats and group chats are matched separately, so a player and a channel
                // with the same name keep distinct conversations.
                if (!conversation.group && conversation.name.equals(name)) return conversation;
            }
            // An empty name gets "?" as its avatar initial so that substring never fails.
            WechatConversation conversation = new WechatConversation(name, name.isEmpty() ? "?" : name.substring(0, 1).toUpperCase(Locale.ROOT), 0xFF22B983);
            WECHAT_CONVERSATIONS.add(conversation);
            return conversation;
        }

        private static String channelInitial(String channel) { return channel == null || channel.isEmpty() ? "群" : channel.substring(0, 1).toUpperCase(Locale.ROOT); }
        /**
         * A sorted copy with blank names dropped is returned, and WECHAT_CHANNELS is left
         * unchanged.
         */
        private static List<String> knownWechatChannels() { List<String> channels = new ArrayList<>(WECHAT_CHANNELS); channels.removeIf(value -> value == null || value.isBlank()); channels.sort(String.CASE_INSENSITIVE_ORDER); return channels; }

        private WechatConversation findOrCreateWechatGroupConversation(String channel) {
            for (WechatConversation conversation : WECHAT_CONVERSATIONS) {
                if (conversation.group && conversation.name.equals(channel)) return conversation;
            }
            WechatConversation conversation = new WechatConversation(channel, channelInitial(channel), 0xFF4C8BD6, true);
            WECHAT_CONVERSATIONS.add(conversation);
            return conversation;
        }

        private void openWechatChannel(String channel) {
            ensureWechatData();
            // Blank channel names are rejected before they can be stored or saved.
            if (channel == null || channel.isBlank()) return;
            if (!WECHAT_CHANNELS.contains(channel)) { WECHAT_CHANNELS.add(channel); WECHAT_CHANNELS.sort(String.CASE_INSENSITIVE_ORDER); saveLocalState(); }
            WechatConversation conversation = findOrCreateWechatGroupConversation(channel);
            wechatConversation = WECHAT_CONVERSATIONS.indexOf(conversation);
            conversation.unread = 0;
            wechatTab = 0;
            wechatNotice = "正在查看群聊「" + channel + "」";
            rebuildInputs();
        }

        private void createWechatChannel(String name) {
            String channel = name == null ? "" : name.strip();
            if (channel.isEmpty()) { wechatNotice = "请输入频道名称"; return; }
            // Length is measured in code points, so an emoji or other supplementary character
            // counts as one character, not two chars.
            if (channel.codePointCount(0, channel.length()) < 2) { wechatNotice = "频道名至少 2 个字"; return; }
            if (channel.codePointCount(0, channel.length()) > 16) { wechatNotice = "频道名别超过 16 个字"; return; }
            // The shared public channel is only opened and never sent to the server as a new
            // channel.
            if (channel.equals("公共频道")) { wechatNotice = "公共频道已存在，直接加入即可"; wechatCreatingChannel = false; wechatChannelName = ""; openWechatChannel(channel); return; }
            if (!WECHAT_CHANNELS.contains(channel)) { WECHAT_CHANNELS.add(channel); WECHAT_CHANNELS.sort(String.CASE_INSENSITIVE_ORDER); saveLocalState(); }
            // The channel is kept locally even when offline; only the server notification depends
            // on a connection.
            if (minecraft.getConnection() != null) PacketDistributor.sendToServer(new PhoneChannelCreateActionPayload(channel));
            wechatCreatingChannel = false; wechatChannelName = ""; wechatNotice = "已创建群聊「" + channel + "」";
            openWechatChannel(channel);
        }

        private void sendWechatMessage() {
            if (wechatConversation < 0 || wechatBox == null) return;
            String value = wechatBox.getValue().strip();
            if (value.isEmpty()) return;
            deliverWechatMessage(value);
            // The input box and the stored draft are cleared even if delivery failed, since the
            // text is already kept in the history.
            wechatDraft = ""; wechatBox.setValue("");
        }

        private boolean deliverWechatMessage(String value) {
            // Callers must first ensure wechatConversation is a valid index; sendWechatMessage and
            // addWechatEmoji check for a negative value.
            WechatConversation conversation = WECHAT_CONVERSATIONS.get(wechatConversation);
            if (conversation.group) {
                String channel = conversation.name;
                // The message is echoed into the local history before sending, so it stays visible
                // even when delivery fails.
                conversation.receive("我：" + value);
                wechatMessageScroll = -1;
                if (minecraft.getConnection() != null) {
                    PacketDistributor.sendToServer(new PhoneChannelActionPayload(channel, value));
                    wechatNotice = "已发送到「" + channel + "」";
                    return true;
                }
                wechatNotice = "未连接服务器，消息未发送";
                return false;
            }
            String target = conversation.name;
            // The file-transfer helper is local only; its messages never go to the server.
            boolean selfChat = target.equals("文件传输助手");
            conversation.receive("我：" + value);
            wechatMessageScroll = -1;
            if (selfChat) wechatNotice = "已存入文件传输助手";
            else if (minecraft.getConnection() != null && isPlayerOnline(target)) {
                PacketDistributor.sendToServer(new PhoneChatActionPayload(target, value));
                wechatNotice = "已发送给 " + target;
            } else { wechatNotice = target + " 不在线，消息未送达"; return false; }
            return true;
        }

        private static boolean isPlayerOnline(String name) {
            if (name == null || name.isBlank()) return false;
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.getConnection() == null || minecraft.player == null) return false;
            for (PlayerInfo info : minecraft.getConnection().getOnlinePlayers()) {
                if (info.getProfile().getName().equals(name)) return true;
            }
            return false;
        }

        private void addWechatEmoji() {
            if (wechatConversation < 0) return;
            if (deliverWechatMessage("😊")) wechatNotice = "已发送表情";
        }

        private void forwardScreenshotToWechat() {
            ensureWechatData();
            WechatConversation fileHelper = wechatFileHelper();
            fileHelper.receive("我：[图片] " + lastScreenshot);
            wechatConversation = WECHAT_CONVERSATIONS.indexOf(fileHelper);
            wechatMessageScroll = -1;
            wechatNotice = "截图已转发到文件传输助手";
            page = Page.WECHAT_LOGIN;
            wechatTab = 0;
            rebuildInputs();
        }

        private void openChromium(String url, String title) {
            page = Page.HOME;
            appTransitionActive = false;
            // Widgets are cleared before handing over the screen, and the page is set to HOME, so
            // returning from the browser shows the home page.
            clearWidgets();
            minecraft.setScreen(new PhoneChromiumBrowserScreen(this, url, title));
        }

        private void gameClick(String game, double mx, double my) {
            if (my >= 78 && my <= 110) {
                // Choosing an opponent and sending an invite are disabled once a remote game is
                // running.
                if (mx >= 15 && mx <= 116 && !isRemoteGame(game)) {
                    cycleOpponent();
                } else if (mx >= 116 && mx <= 255 && !isRemoteGame(game)) {
                    inviteSelected(game);
                }
                return;
            }
            if (my >= 389 && my <= 425) {
                // Left bottom button resets the game. The right one leaves a remote match through
                // the server, or returns home for a local game.
                if (mx <= 122) resetGame(game);
                else if (isRemoteGame(game)) sendAction("leave", game, "", 0, 0, 0, 0);
                else page = Page.HOME;
                return;
            }
            if ("chess".equals(game)) {
                chessBoardClick(mx, my);
            } else if ("gomoku".equals(game)) {
                gomokuBoardClick(mx, my);
            } else if ("go".equals(game)) {
                goBoardClick(mx, my);
            } else {
                ludoBoardClick(mx, my);
            }
        }

        private void ludoBoardClick(double mx, double my) {
            int turn = currentTurn("ludo");
            if (turn == 0) { gameNotice = "本局已结束，请重新开局"; return; }
            if (my >= 330 && my <= 380 && mx >= 12 && mx <= 118) {
                if (isRemoteGame("ludo")) {
                    if (turn != gameMySide) gameNotice = "请等待对手掷骰子";
                    else sendAction("roll", "ludo", "", 0, 0, 0, 0);
                } else rollLocalLudo();
                return;
            }
            // Slot 8 of the board array holds the pending die value; 0 means nothing has been
            // rolled yet, so a tap on a piece is ignored.
            int die = ludoBoard[8];
            if (die == 0) return;
            int side = turn;
            if (isRemoteGame("ludo") && side != gameMySide) { gameNotice = "请等待对手移动飞机"; return; }
            // Side 1 owns pieces 0-3 and side 2 owns pieces 4-7 in the board array.
            int start = side == 1 ? 0 : 4;
            int selected = -1;
            // Squared distance: a piece must be within 15 pixels of the tap
            double best = 225;
            for (int piece = start; piece < start + 4; piece++) {
                int[] position = ludoPiecePosition(piece);
                // Squared distance from the tap to this piece's drawn position; the closest piece
                // under the 15-pixel limit wins.
                double dx = mx - position[0], dy = my - position[1];
                double distance = dx * dx + dy * dy;
                if (distance < best) { best = distance; selected = piece; }
            }
            if (selected >= 0 && PhoneGameRules.isLegalLudoMove(ludoBoard, side, selected, die)) {
                // Remote games send only the piece index; the board is not changed here, so the
                // server decides the result.
                if (isRemoteGame("ludo")) {
                    sendAction("move", "ludo", "", selected, 0, 0, 0);
                } else {
                    PhoneGameRules.moveLudo(ludoBoard, side, selected, die);
                    // The die is consumed after every local move, so a roll of 6 still needs a
                    // fresh roll before the same side moves again.
                    ludoBoard[8] = 0;
                    int winner = PhoneGameRules.ludoWinner(ludoBoard);
                    // A turn of 0 marks a finished game; ludoBoardClick refuses every tap until
                    // the game is reset.
                    if (winner != 0) { localLudoTurn = 0; gameNotice = ludoSideName(winner) + "全部抵达终点，获得胜利"; }
                    else { if (die != 6) localLudoTurn = side == 1 ? 2 : 1; gameNotice = die == 6 ? "掷出六点，可继续行动" : "飞机移动完成"; }
                }
            } else gameNotice = "请选择发光且可以移动的飞机";
        }

        private void rollLocalLudo() {
            if (ludoBoard[8] != 0) { gameNotice = "请先移动一架飞机"; return; }
            // Without a player entity the die always shows 1, which keeps the local game from
            // failing outside a world.
            int die = minecraft.player == null ? 1 : minecraft.player.getRandom().nextInt(6) + 1;
            ludoBoard[8] = die;
            // With no legal move the die is cleared and the turn passes at once, so the same side
            // can never get stuck holding an unusable roll.
            if (!PhoneGameRules.hasLegalLudoMove(ludoBoard, localLudoTurn, die)) {
                ludoBoard[8] = 0;
                localLudoTurn = localLudoTurn == 1 ? 2 : 1;
                gameNotice = "掷出 " + die + "，没有可移动的飞机，自动换方";
            } else gameNotice = "掷出 " + die + "，请选择发光的飞机";
        }

        private void cycleOpponent() {
            List<String> players = onlineOpponents();
            if (players.isEmpty()) { gameNotice = "当前没有其他在线玩家；双方需进入同一服务器"; opponentIndex = -1; return; }
            // floorMod wraps past the last player back to the first and turns the starting -1 into
            // 0.
            opponentIndex = Math.floorMod(opponentIndex + 1, players.size());
            gameNotice = "已选择：" + players.get(opponentIndex);
        }

        private void inviteSelected(String game) {
            List<String> players = onlineOpponents();
            if (players.isEmpty()) { gameNotice = "当前没有其他在线玩家"; return; }
            // The stored index is wrapped again because the online list may have shrunk since it
            // was chosen.
            opponentIndex = opponentIndex < 0 ? 0 : Math.floorMod(opponentIndex, players.size());
            String target = players.get(opponentIndex);
            sendAction("invite", game, target, 0, 0, 0, 0);
            gameNotice = "正在邀请 " + target;
        }

        private List<String> onlineOpponents() {
            if (minecraft.getConnection() == null || minecraft.player == null) return List.of();
            String self = minecraft.player.getGameProfile().getName();
            List<String> names = new ArrayList<>();
            for (PlayerInfo info : minecraft.getConnection().getOnlinePlayers()) {
                String name = info.getProfile().getName();
                if (!name.equals(self)) names.add(name);
            }
            names.sort(String.CASE_INSENSITIVE_ORDER);
            return names;
        }

        private void chessLandscapeClick(double mx, double my) {
            int left = CHESS_LANDSCAPE_LEFT;
            int top = CHESS_LANDSCAPE_TOP;
            int cell = CHESS_LANDSCAPE_CELL;
            if (mx >= 670 && mx <= 754 && my >= 400 && my <= 470) {
                resetGame("chess");
                return;
            }
            if (mx >= 762 && mx <= 846 && my >= 400 && my <= 470) {
                if (!isRemoteGame("chess")) inviteSelected("chess");
                return;
            }
            if (mx >= 854 && mx <= 930 && my >= 400 && my <= 470) {
                if (isRemoteGame("chess")) sendAction("leave", "chess", "", 0, 0, 0, 0);
                chessLandscape = false;
                page = Page.HOME;
                rebuildInputs();
                return;
            }
            // Landscape chess snaps the tap to the nearest grid point on a 9x10 board with
            // 45-pixel cells starting at (145, 70). A tap more than 22 pixels from that point on
            // either axis is dropped. For example, mx=236 gives col round(91/45)=2, and 236 is 1
            // pixel from 235, so it counts.
            int col = (int) Math.round((mx - left) / (double) cell);
            int row = (int) Math.round((my - top) / (double) cell);
            if (col < 0 || col >= 9 || row < 0 || row >= 10
                    || Math.abs(mx - (left + col * cell)) > 22.0
                    || Math.abs(my - (top + row * cell)) > 22.0) return;
            chessBoardClickAt(col, row);
        }

        private void chessBoardClick(double mx, double my) {
            int left = 43;
            int top = 124;
            int cell = 23;
            // Integer subtraction gives a double here because mx is a double, so rounding snaps to
            // the nearest point. Cells are 23 pixels and the tolerance is 11, so the accepted
            // zones of neighbouring points never overlap.
            int col = (int) Math.round((mx - left) / cell);
            int row = (int) Math.round((my - top) / cell);
            if (col < 0 || col >= 9 || row < 0 || row >= 10
                    || Math.abs(mx - (left + col * cell)) > 11.0
                    || Math.abs(my - (top + row * cell)) > 11.0) return;
            chessBoardClickAt(col, row);
        }

        /**
         * The first click selects one of the side's own pieces. Clicking another own piece moves
         * the selection, and a legal target moves the piece. Turn 0 means the game is over. In a
         * remote game the move is only sent, and the board changes when the server answers.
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
                // Piece sign encodes the side (positive is red), so only the side to move can
                // select.
                if (Integer.signum(piece) == turn) {
                    selectedChessX = col;
                    selectedChessY = row;
                    gameNotice = "已选中棋子，请点击目标位置";
                }
                return;
            }
            if (Integer.signum(piece) == turn) {
                selectedChessX = col;
                selectedChessY = row;
                return;
            }
            if (!PhoneGameRules.isLegalChessMove(chessBoard, turn, selectedChessX, selectedChessY, col, row)) {
                gameNotice = "这一步不符合象棋规则";
                return;
            }
            if (isRemoteGame("chess")) {
                // The capture effect plays at once for remote moves too, using the board state
                // before the move is sent.
                if (PhoneGameRules.get(chessBoard, col, row) != 0) playChessCaptureEffect(col, row);
                sendAction("move", "chess", "", selectedChessX, selectedChessY, col, row);
            } else {
                int moving = PhoneGameRules.get(chessBoard, selectedChessX, selectedChessY);
                if (PhoneGameRules.get(chessBoard, col, row) != 0) playChessCaptureEffect(col, row);
                chessAnimationFromX = selectedChessX;
                chessAnimationFromY = selectedChessY;
                chessAnimationToX = col;
                chessAnimationToY = row;
                chessAnimationPiece = moving;
                chessMoveAnimationStartedAt = Util.getMillis();
                chessLastMoveX = col;
                chessLastMoveY = row;
                // The destination is written before the origin is cleared, so the moving piece is
                // read before it is overwritten.
                PhoneGameRules.set(chessBoard, col, row, moving);
                PhoneGameRules.set(chessBoard, selectedChessX, selectedChessY, 0);
                // Chess sides are +1 and −1, so negating the turn switches sides. The winner check
                // is made against the side that is about to move.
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
            // The selection is cleared after any accepted move, local or sent, so the next click
            // starts a new selection.
            selectedChessX = -1;
            selectedChessY = -1;
        }

        private void playChessCaptureEffect(int col, int row) {
            chessCaptureEffectX = col;
            chessCaptureEffectY = row;
            chessCaptureEffectStartedAt = Util.getMillis();
            if (minecraft.player != null) minecraft.player.playSound(SoundEvents.ANVIL_LAND, 0.18F, 1.8F);
        }
        private void goBoardClick(double mx, double my) {
            // The 19×19 grid has intersections every 24 units from (70, 72). Rounding snaps to the
            // nearest one, and the half-cell check drops clicks that fall outside the board edge.
            int left = GO_BOARD_LEFT, top = GO_BOARD_TOP, cell = GO_BOARD_CELL;
            int col = (int) Math.round((mx - left) / cell);
            int row = (int) Math.round((my - top) / cell);
            if (col < 0 || col >= 19 || row < 0 || row >= 19
                    || Math.abs(mx - (left + col * cell)) > cell / 2.0
                    || Math.abs(my - (top + row * cell)) > cell / 2.0) return;
            int turn = currentTurn("go");
            if (isRemoteGame("go")) {
                // Remote moves are only sent when it is this player's side; legality is not
                // checked locally.
                if (turn == gameMySide) sendAction("move", "go", "", col, row, 0, 0); else gameNotice = "请等待对手落子";
                return;
            }
            if (PhoneGameRules.placeGo(goBoard, localGoTurn, col, row)) {
                // Go and gomoku sides are 1 and 2, unlike chess's ±1.
                localGoTurn = localGoTurn == 1 ? 2 : 1;
                gameNotice = "落子完成，已处理提子规则";
            } else gameNotice = "这里不能落子（已有棋子或形成禁自杀）";
        }

        private void goLandscapeClick(double mx, double my) {
            // Hit boxes for the landscape Go layout's reset, invite and leave buttons; any other
            // click goes to the board.
            if (mx >= 670 && mx <= 780 && my >= 340 && my <= 395) resetGame("go");
            else if (mx >= 788 && mx <= 910 && my >= 340 && my <= 395) { if (!isRemoteGame("go")) inviteSelected("go"); }
            else if (mx >= 670 && mx <= 902 && my >= 405 && my <= 460) {
                if (isRemoteGame("go")) sendAction("leave", "go", "", 0, 0, 0, 0);
                goLandscape = false; page = Page.HOME; rebuildInputs();
            }
            else goBoardClick(mx, my);
        }

        private void gomokuBoardClick(double mx, double my) {
            int left = 37, top = 124, cell = 14;
            int col = (int) Math.round((mx - left) / cell);
            int row = (int) Math.round((my - top) / cell);
            // 15×15 grid with 14-unit spacing from (37, 124); 7.0 is half a cell.
            if (col < 0 || col >= 15 || row < 0 || row >= 15
                    || Math.abs(mx - (left + col * cell)) > 7.0
                    || Math.abs(my - (top + row * cell)) > 7.0) return;
            int turn = currentTurn("gomoku");
            if (turn == 0) {
                gameNotice = "本局已结束，请重新开局";
                return;
            }
            if (isRemoteGame("gomoku") && turn != gameMySide) {
                gameNotice = "请等待对手落子";
                return;
            }
            // Occupancy is checked before sending, so a remote request is never made for a filled
            // point.
            if (gomokuBoard[row * 15 + col] != 0) {
                gameNotice = "这里已经有棋子";
                return;
            }
            if (isRemoteGame("gomoku")) sendAction("move", "gomoku", "", col, row, 0, 0);
            else if (PhoneGameRules.placeGomoku(gomokuBoard, localGomokuTurn, col, row)) {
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

        private void resetGame(String game) {
            selectedChessX = -1; selectedChessY = -1;
            // Remote resets are requested from the server; the local board stays as it is until
            // the server replies.
            if (isRemoteGame(game)) {
                sendAction("reset", game, "", 0, 0, 0, 0);
                return;
            }
            if ("chess".equals(game)) { chessBoard = PhoneGameRules.newChessBoard(); localChessTurn = 1; }
            else if ("gomoku".equals(game)) { gomokuBoard = PhoneGameRules.newGomokuBoard(); localGomokuTurn = 1; }
            else if ("go".equals(game)) { goBoard = PhoneGameRules.newGoBoard(); localGoTurn = 1; }
            else { ludoBoard = PhoneGameRules.newLudoBoard(); localLudoTurn = 1; }
            gameNotice = "棋盘已重置";
        }

        private void acceptInvite() {
            // Copies are taken first because the invite fields are cleared before the accept is
            // sent.
            String game = incomingInviteGame, inviter = incomingInvitePlayer;
            // Accepting an invite installs the game if needed and saves that state before the page
            // switches.
            if ("chess".equals(game)) chessInstalled = true;
            else if ("gomoku".equals(game)) gomokuInstalled = true;
            else if ("ludo".equals(game)) ludoInstalled = true;
            else if ("go".equals(game)) goInstalled = true;
            else if ("dou_dizhu".equals(game)) douDizhuInstalled = true;
            saveLocalState();
            incomingInviteGame = "";
            incomingInvitePlayer = "";
            page = gamePage(game);
            sendAction("accept", game, inviter, 0, 0, 0, 0);
            gameNotice = "正在加入联机对局…";
            transitionTicks = 8;
            rebuildInputs();
        }

        private void declineInvite() {
            String game = incomingInviteGame;
            incomingInviteGame = "";
            incomingInvitePlayer = "";
            sendAction("decline", game, "", 0, 0, 0, 0);
            gameNotice = "已拒绝邀请";
        }

        private static void sendAction(String action, String game, String target, int a, int b, int c, int d) {
            PacketDistributor.sendToServer(new PhoneGameActionPayload(action, game, target, a, b, c, d));
        }

        private boolean isRemoteGame(String game) {
            // A game counts as remote only while its name matches and an opponent is set;
            // otherwise the local turn counters are used.
            return activeRemoteGame.equals(game) && !gameOpponent.isEmpty();
        }

        private int currentTurn(String game) {
            if (isRemoteGame(game)) return remoteTurn;
            if ("chess".equals(game)) return localChessTurn;
            if ("gomoku".equals(game)) return localGomokuTurn;
            if ("go".equals(game)) return localGoTurn;
            return localLudoTurn;
        }

        private String chessSideName(int side) {
            return side > 0 ? "红方" : "黑方";
        }

        private String gomokuSideName(int side) {
            return side == 1 ? "黑方" : "白方";
        }

        private String ludoSideName(int side) {
            return side == 1 ? "红方" : "蓝方";
        }

        private String gameDisplayName(String game) {
            if ("chess".equals(game)) return "象棋";
            if ("gomoku".equals(game)) return "五子棋";
            if ("go".equals(game)) return "围棋";
            if ("dou_dizhu".equals(game)) return "斗地主";
            return "已移除的游戏";
        }

        private static Page gamePage(String game) {
            if ("chess".equals(game)) return Page.CHESS;
            if ("gomoku".equals(game)) return Page.GOMOKU;
            if ("go".equals(game)) return Page.GO;
            if ("dou_dizhu".equals(game)) return Page.DOU_DIZHU;
            // Unknown game names fall back to the ludo page.
            return Page.LUDO;
        }
        private void musicClick(double mx, double my) {
            if (my >= 112 && my <= 154) {
                if (activeMinecraftSound != null) stopTrack(); else playTheme();
                return;
            }
            int y = 158;
            for (Path track : filteredTracks()) {
                if (my >= y && my <= y + 28) {
                    String name = track.getFileName().toString();
                    // The right-hand area of a track row toggles that track as a favourite, keyed
                    // by file name; the rest of the row plays the track.
                    if (mx > 208) { if (favorites.contains(name)) favorites.remove(name); else favorites.add(name); }
                    else playTrack(track);
                    return;
                }
                // Rows are 35 apart starting at 158; listing stops once a row would start below
                // 333.
                y += 35; if (y > 333) break;
            }
            if (my >= 352 && my <= 390) {
                if (mx < 134) { tracksScanned = false; scanTracks(); } else { stopTrack(); musicNotice = "播放已停止"; }
            }
        }

        private void chatClick(double my) {
            if (minecraft.getConnection() == null) return;
            // Player rows are 29 tall from y=91, and at most eight are clickable.
            int row = (int) ((my - 91) / 29);
            List<PlayerInfo> players = new ArrayList<>(minecraft.getConnection().getOnlinePlayers());
            if (row >= 0 && row < Math.min(8, players.size())) rememberedTarget = players.get(row).getProfile().getName();
        }

        private void calculatorClick(double mx, double my) {
            // Keys are 62 wide and 56 tall from (18, 148). Integer division truncates toward zero,
            // so a click slightly left of or above the pad still maps to column or row 0.
            int col = (int) ((mx - 18) / 62), row = (int) ((my - 148) / 56);
            if (col < 0 || col > 3 || row < 0 || row > 3) return;
            // Keypad layout in row-major order, 4×4: index = row * 4 + col, so the bottom-left key
            // (row 3, col 0) is "C".
            String key = new String[]{"7","8","9","÷","4","5","6","×","1","2","3","−","C","0","=","+"}[row * 4 + col];
            if (key.equals("C")) calculator = "0";
            else if (key.equals("=")) calculator = evaluateCalculator(calculator);
            else if ("÷×−+".contains(key)) calculator = calculator.endsWith("+") || calculator.endsWith("−") || calculator.endsWith("×") || calculator.endsWith("÷") ? calculator : calculator + key;
            else calculator = calculator.equals("0") ? key : calculator + key;
        }

        /**
         * Parses infix with two stacks so × and ÷ bind tighter than + and −: "2+3×4" gives 14, not
         * 20. Any parse or arithmetic failure returns "错误" rather than throwing into the screen.
         */
        private String evaluateCalculator(String expression) {
            try {
                String normalized = expression.replace('×', '*').replace('÷', '/').replace('−', '-');
                if (normalized.isBlank() || !normalized.matches("[0-9+*/.\\- ]+")) return "错误";
                List<Double> values = new ArrayList<>();
                List<Character> operators = new ArrayList<>();
                StringBuilder number = new StringBuilder();
                for (int i = 0; i <= normalized.length(); i++) {
                    // One extra pass with a fake '+' past the end flushes the last number and
                    // reduces every pending operator of equal or higher precedence, so no special
                    // end-of-input branch is needed.
                    char current = i == normalized.length() ? '+' : normalized.charAt(i);
                    if (Character.isDigit(current) || current == '.') number.append(current);
                    else if (current != ' ') {
                        // An operator with no number before it, such as a leading "−" or "3++",
                        // yields "错误" because there is no unary minus.
                        if (number.isEmpty()) return "错误";
                        values.add(Double.parseDouble(number.toString()));
                        number.setLength(0);
                        // Using ">=" makes equal-precedence operators left-associative: "8−3−2"
                        // reduces 8−3 first and gives 3, not 7.
                        while (!operators.isEmpty() && precedence(operators.get(operators.size() - 1)) >= precedence(current))
                            applyCalculatorOperator(values, operators.remove(operators.size() - 1));
                        // The fake trailing '+' is used only to trigger reduction and is never
                        // pushed.
                        if (i < normalized.length()) operators.add(current);
                    }
                }
                while (!operators.isEmpty()) applyCalculatorOperator(values, operators.remove(operators.size() - 1));
                // Division by zero becomes NaN in applyCalculatorOperator, so it fails this
                // finiteness check and shows "错误"; overflow to infinity is caught the same way.
                if (values.size() != 1 || !Double.isFinite(values.get(0))) return "错误";
                double result = values.get(0);
                // Results within 1e-6 of an integer print with no decimal point, e.g. 0.1+0.2
                // shows "0.3" and 6÷3 shows "2". Other results are rounded to six places and
                // trailing zeros and a bare dot are removed. Locale.ROOT keeps '.' as the
                // separator so the result can be parsed again on the next "=".
                return Math.abs(result - Math.rint(result)) < 1e-6
                        ? Long.toString(Math.round(result))
                        : String.format(Locale.ROOT, "%.6f", result).replaceAll("0+$", "").replaceAll("\\.$", "");
            } catch (RuntimeException ignored) { return "错误"; }
        }

        private int precedence(char operator) { return operator == '*' || operator == '/' ? 2 : 1; }

        private void applyCalculatorOperator(List<Double> values, char operator) {
            // Too few operands means a malformed expression; the exception is caught by
            // evaluateCalculator and becomes "错误".
            if (values.size() < 2) throw new IllegalArgumentException();
            double right = values.remove(values.size() - 1), left = values.remove(values.size() - 1);
            values.add(switch (operator) {
                case '+' -> left + right;
                case '-' -> left - right;
                case '*' -> left * right;
                case '/' -> right == 0 ? Double.NaN : left / right;
                default -> throw new IllegalArgumentException();
            });
        }
        @Override public boolean mouseReleased(double mouseX, double mouseY, int button) {
            double mx = toPhoneX(mouseX), my = toPhoneY(mouseY);
            int app;
            boolean moved;
            // Crop panning ends on any left release, even when another handler then takes the
            // event.
            if (button == 0) cropPanning = false;
            if (button == 0 && page == Page.WECHAT_LOGIN && wechatConversation >= 0) {
                boolean wasDragging = wechatDragging;
                wechatDragging = false;
                // A release that ends a chat drag is consumed so it is not read as a tap.
                if (wasDragging) return true;
            }
            if (button == 0 && page == Page.LOCK) {
                // An upward swipe of more than 42 units unlocks. An empty password skips the
                // passcode page.
                if (dragStartY - my > 42) {
                    page = password.isEmpty() ? Page.HOME : Page.PASSCODE;
                    transitionTicks = 8;
                    swipeOffset = 0;
                    rebuildInputs();
                } else swipeOffset = 0;
                return true;
            }
            if (button == 0 && draggingApp >= 0) {
                app = draggingApp;
                // Movement within 10 units counts as a tap and opens the app; anything larger
                // reorders it.
                moved = Math.abs(mx - pressX) > 10 || Math.abs(my - pressY) > 10;
                if (moved) reorderHomeApp(app, mx, my); else openApp(app, pressX, pressY, 38);
                draggingApp = -1; draggingSlot = -1;
                return true;
            }
            if (button == 0 && page == Page.STORE) {
                // A press counts as a tap only if it is not a scroll drag and moved less than 8
                // units. The row is then hit-tested again after scrolling, so the release must
                // land on the same entry. Entry 0 opens the workshop.
                if (!storeDragging && storePressedIndex >= 0 && Math.abs(my - storePressedY) < 8) {
                    int index = storePressedIndex, rowY = 87 + index * 54 - storeScroll;
                    if (index >= 0 && index < storeEntryCount() && my >= rowY && my <= rowY + 51) {
                        if (index == 0) {
                            page = Page.WORKSHOP;
                            workshopNotice = "为同一服务器的玩家发布一个手机软件";
                            rebuildInputs();
                        } else installOrOpen(storeAppAt(index));
                    }
                }
                storePressedIndex = -1;
                storeDragging = false;
                return true;
            }
            return super.mouseReleased(mouseX, mouseY, button);
        }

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
            visibleHomeAppsCacheDirty = true;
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
            if (appTransitionActive && Util.getMillis() - appTransitionStartedAt >= APP_TRANSITION_MILLIS) {
                appTransitionActive = false;
                if (page == Page.EDGE) {
                    minecraft.setScreen(new PhoneChromiumBrowserScreen(this, "https://www.bing.com/", "浏览器"));
                    return;
                }
                rebuildInputs();
            }
            if (swapAnimationStartedAt != 0L && Util.getMillis() - swapAnimationStartedAt >= APP_SWAP_MILLIS) {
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

        /**
         * Writes every persisted setting into one properties file. Lists are stored as
         * comma-joined strings.
         */
        private static void saveLocalState() {
            Properties values = new Properties();
            values.setProperty("chessInstalled", Boolean.toString(chessInstalled));
            values.setProperty("gomokuInstalled", Boolean.toString(gomokuInstalled));
            values.setProperty("wechatInstalled", Boolean.toString(wechatInstalled));
            values.setProperty("ludoInstalled", Boolean.toString(ludoInstalled));
            values.setProperty("edgeInstalled", Boolean.toString(edgeInstalled));
            values.setProperty("goInstalled", Boolean.toString(goInstalled));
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
            values.setProperty("englishLanguage", Boolean.toString(englishLanguage));
            values.setProperty("wechatNick", wechatNick);
            values.setProperty("wallpaper", Integer.toString(wallpaperIndex));
            values.setProperty("homeOrder", HOME_ORDER.stream().map(String::valueOf).collect(Collectors.joining(",")));
            values.setProperty("wechatFriends", String.join(",", WECHAT_FRIENDS));
            values.setProperty("wechatChannels", String.join(",", WECHAT_CHANNELS));
            values.setProperty("workshopApps", encodeLocalWorkshopApps());
            values.setProperty(
                    "installedWorkshopApps",
                    INSTALLED_WORKSHOP_APPS.stream().map(String::valueOf).collect(java.util.stream.Collectors.joining(","))
            );
            // Parent directories are created first so that the first save works even when the
            // config folder is missing.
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
         * The file sits under the game directory's config folder, so each game directory keeps its
         * own phone settings.
         */
        private static Path settingsPath() {
            return Minecraft.getInstance().gameDirectory.toPath()
                    .resolve("config")
                    .resolve("generated_mod_phone.properties");
        }

        // Infers the moved piece from the difference between the current and the incoming board.
        private static void markRemoteChessAnimation(int[] nextBoard) {
            // Nothing is animated on a length mismatch, which also covers the first sync after a
            // board of another size.
            if (chessBoard == null || nextBoard == null || chessBoard.length != nextBoard.length) {
                return;
            }
            int from = -1;
            int to = -1;
            // A cell that became non-empty is taken as the destination, and a cell that became
            // empty as the origin. A capture still counts as the destination because the cell
            // stays non-zero. If several cells changed, the last one of each kind wins.
            for (int index = 0; index < nextBoard.length; index++) {
                if (chessBoard[index] == nextBoard[index]) {
                    continue;
                }
                if (nextBoard[index] != 0) {
                    to = index;
                } else {
                    from = index;
                }
            }
            // A move needs both an emptied and a filled cell. Resets and other changes without
            // that pair leave the previous animation and last-move marker untouched.
            if (from < 0 || to < 0) {
                return;
            }
            chessAnimationFromX = from % 9;
            chessAnimationFromY = from / 9;
            chessAnimationToX = to % 9;
            chessAnimationToY = to / 9;
            // The piece code comes from the new board, so it shows what now stands on the target
            // square, not what was captured.
            chessAnimationPiece = nextBoard[to];
            chessMoveAnimationStartedAt = Util.getMillis();
            chessLastMoveX = chessAnimationToX;
            chessLastMoveY = chessAnimationToY;
        }

        /**
         * Expected layout: "DDZ1;" + header fields separated by ';', then '|' sections holding
         * seat counts, last played cards, and optionally bottom cards. The substring(5) below
         * strips exactly that five-character prefix.
         */
        private static void applyDizhuState(PhoneGameStatePayload payload) {
            String encoded = payload.board();
            if (encoded == null || !encoded.startsWith("DDZ1;")) {
                return;
            }
            try {
                // The -1 limit keeps trailing empty sections, so an empty last-cards or bottom
                // section still counts toward sections.length.
                String[] sections = encoded.substring(5).split("\\|", -1);
                String[] header = sections[0].split(";", -1);
                // At least 8 header fields and 3 sections are required. The fourth section (bottom
                // cards) is optional and checked separately below.
                if (header.length < 8 || sections.length < 3) {
                    return;
                }
                dizhuStarted = "1".equals(header[0]);
                boolean dizhuFinished = "1".equals(header[1]);
                // Room size is clamped to 1..4 to match the four-slot dizhuPlayerCounts array. A
                // value of 7 becomes 4, and 0 becomes 1.
                dizhuRoomSize = Math.max(1, Math.min(4, Integer.parseInt(header[2])));
                dizhuLandlord = Integer.parseInt(header[3]);
                dizhuLastPlayer = Integer.parseInt(header[4]);
                dizhuLastPlayedCount = Integer.parseInt(header[5]);
                dizhuLastRank = Integer.parseInt(header[6]);
                // A finished game forces the turn to -1, so no seat is treated as active.
                dizhuTurn = dizhuFinished ? -1 : payload.turn();
                dizhuMySeat = payload.side();

                dizhuHand.clear();
                if (!sections[0].isEmpty()) {
                    String handPart = header.length > 7 ? header[7] : "";
                    if (!handPart.isBlank()) {
                        for (String value : handPart.split(",")) {
                            int card = Integer.parseInt(value);
                            // Only card ids 0..53 are kept, and duplicates are dropped from the
                            // hand only. Last-played and bottom cards keep repeats.
                            if (card >= 0 && card < 54 && !dizhuHand.contains(card)) {
                                dizhuHand.add(card);
                            }
                        }
                    }
                }

                Arrays.fill(dizhuPlayerCounts, 0);
                String[] counts = sections[1].split(",", -1);
                // At most four counts are read, each clamped to 0..54. Seats beyond the supplied
                // counts stay 0 from the fill above.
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

                dizhuBottomCards.clear();
                if (sections.length >= 4 && !sections[3].isBlank()) {
                    for (String value : sections[3].split(",")) {
                        int card = Integer.parseInt(value);
                        if (card >= 0 && card < 54) {
                            dizhuBottomCards.add(card);
                        }
                    }
                }
                // Selections are pruned so no card that has left the hand stays selected after a
                // play.
                dizhuSelected.removeIf(card -> !dizhuHand.contains(card));
                dizhuNotice = payload.message();
            } catch (NumberFormatException ignored) {
                dizhuNotice = "斗地主状态同步失败，请重新打开手机";
            }
        }

        /**
         * Handles every game packet from the server. Shared static state is updated first; the
         * open PhoneScreen, if any, is then repointed and its inputs rebuilt.
         */
        private static void applyGamePayload(PhoneGameStatePayload payload) {
            // Local state is reloaded first so that the saveLocalState calls below write back
            // current settings rather than in-memory defaults.
            loadLocalState();
            Minecraft minecraft = Minecraft.getInstance();
            // Remote ludo is refused: leave the room and close the ludo page.
            if ("ludo".equals(payload.game())) {
                if ("invite".equals(payload.event()) || "state".equals(payload.event())) {
                    sendAction("leave", "ludo", "", 0, 0, 0, 0);
                }
                if (minecraft.screen instanceof PhoneScreen phoneScreen && phoneScreen.page == Page.LUDO) {
                    phoneScreen.page = Page.HOME;
                    phoneScreen.rebuildInputs();
                }
                return;
            }
            switch (payload.event()) {
                case "invite" -> {
                    incomingInviteGame = payload.game();
                    incomingInvitePlayer = payload.player();
                    incomingInviteAnimationStartedAt = Util.getMillis();
                    gameNotice = payload.message();
                    if (minecraft.player != null) {
                        minecraft.player.displayClientMessage(Component.literal(payload.message()), false);
                    }
                    // The phone opens by itself only when no other screen is showing, and it opens
                    // locked.
                    if (minecraft.screen == null) {
                        PhoneScreen opened = new PhoneScreen();
                        opened.lockForOpen();
                        minecraft.setScreen(opened);
                    }
                }
                case "state" -> {
                    if (DOU_DIZHU.equals(payload.game())) {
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
                            PhoneScreen opened = new PhoneScreen();
                            opened.lockForOpen();
                            minecraft.setScreen(opened);
                        }
                        // Lock and passcode pages are never replaced, so an incoming game cannot
                        // skip the unlock step.
                        if (minecraft.screen instanceof PhoneScreen phoneScreen && phoneScreen.page != Page.LOCK && phoneScreen.page != Page.PASSCODE) {
                            phoneScreen.dizhuLandscape = true;
                            phoneScreen.page = Page.DOU_DIZHU;
                            phoneScreen.transitionTicks = 0;
                            phoneScreen.rebuildInputs();
                        }
                        // The early return skips the common tail, so transitionTicks stays 0 for
                        // dou_dizhu.
                        return;
                    }
                    // Board sizes: chess 9x10 = 90, gomoku 15x15 = 225, go 19x19 = 361. Any other
                    // game uses 10.
                    int expectedLength = "chess".equals(payload.game())
                            ? 90
                            : "gomoku".equals(payload.game())
                            ? 225
                            : "go".equals(payload.game())
                            ? 361
                            : 10;
                    int[] decoded = PhoneGameRules.decodeBoard(payload.board(), expectedLength);
                    // The current board is kept when a state fails validation.
                    if (!PhoneGameRules.isValidSynchronizedState(payload.game(), decoded, payload.turn(), payload.side())) {
                        gameNotice = "收到异常棋局状态，已保留当前棋盘并请求重新同步";
                        if (minecraft.player != null) {
                            minecraft.player.displayClientMessage(phoneText(gameNotice), false);
                        }
                        // The flag allows one "sync" request until a valid state arrives and
                        // clears it, which avoids a request for every bad packet.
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
                    // A remote update may invalidate a local piece selection, so it is cleared.
                    selectedChessX = -1;
                    selectedChessY = -1;
                    if ("chess".equals(payload.game())) {
                        chessInstalled = true;
                        // Must come before the assignment below, because it compares the stored
                        // board with the decoded one.
                        markRemoteChessAnimation(decoded);
                        chessBoard = decoded;
                    } else if ("gomoku".equals(payload.game())) {
                        gomokuInstalled = true;
                        gomokuBoard = decoded;
                    } else if ("go".equals(payload.game())) {
                        goInstalled = true;
                        goBoard = decoded;
                    } else {
                        ludoInstalled = true;
                        ludoBoard = decoded;
                    }
                    saveLocalState();
                    if (minecraft.screen == null) {
                        PhoneScreen opened = new PhoneScreen();
                        opened.lockForOpen();
                        minecraft.setScreen(opened);
                    }
                    if (minecraft.screen instanceof PhoneScreen phoneScreen && phoneScreen.page != Page.LOCK && phoneScreen.page != Page.PASSCODE) {
                        if ("chess".equals(payload.game())) {
                            phoneScreen.chessLandscape = true;
                            phoneScreen.goLandscape = false;
                            phoneScreen.page = Page.CHESS;
                        } else if ("go".equals(payload.game())) {
                            phoneScreen.goLandscape = true;
                            phoneScreen.chessLandscape = false;
                            phoneScreen.page = Page.GO;
                        } else {
                            // Pages for games other than chess and go come from gamePage. The
                            // landscape flags are left as they are.
                            phoneScreen.page = gamePage(payload.game());
                        }
                        // This 0 is overwritten by the 6 set in the common tail at the end of the
                        // method.
                        phoneScreen.transitionTicks = 0;
                        phoneScreen.rebuildInputs();
                    }
                }
                case "ended" -> {
                    // Boards are reset only when the ended game is the active one. The notice and
                    // page change below apply either way.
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
                    if (minecraft.screen instanceof PhoneScreen phoneScreen) {
                        if (DOU_DIZHU.equals(payload.game())) {
                            phoneScreen.dizhuLandscape = false;
                        }
                        if ("chess".equals(payload.game())) {
                            phoneScreen.chessLandscape = false;
                        }
                        if ("go".equals(payload.game())) {
                            phoneScreen.goLandscape = false;
                        }
                        if (phoneScreen.page != Page.LOCK && phoneScreen.page != Page.PASSCODE) {
                            phoneScreen.page = Page.HOME;
                        }
                    }
                }
                // "idle" clears all remote session and dou_dizhu state whatever payload.game()
                // names. Chess, gomoku and go boards are left in place.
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
                    // Unlike "ended", this branch also resets landlord, turn and seat to -1.
                    dizhuLandlord = -1;
                    dizhuTurn = -1;
                    dizhuMySeat = -1;
                    dizhuStarted = false;
                    Arrays.fill(dizhuPlayerCounts, 0);
                    if (minecraft.screen instanceof PhoneScreen phoneScreen) {
                        if (DOU_DIZHU.equals(payload.game())) {
                            phoneScreen.dizhuLandscape = false;
                        }
                        if ("chess".equals(payload.game())) {
                            phoneScreen.chessLandscape = false;
                        }
                        if ("go".equals(payload.game())) {
                            phoneScreen.goLandscape = false;
                        }
                        if (phoneScreen.page != Page.LOCK && phoneScreen.page != Page.PASSCODE) {
                            phoneScreen.page = Page.HOME;
                        }
                    }
                }
                // A dou_dizhu notice also clears the card selection.
                case "notice" -> {
                    gameNotice = payload.message();
                    if (DOU_DIZHU.equals(payload.game())) {
                        dizhuNotice = payload.message();
                        dizhuSelected.clear();
                    }
                }
                default -> {
                }
            }
            // Shared tail for invite, ended, idle, notice and non-dizhu state events. It starts a
            // 6-tick transition and rebuilds inputs on the open phone screen.
            if (minecraft.screen instanceof PhoneScreen phoneScreen) {
                phoneScreen.transitionTicks = 6;
                phoneScreen.rebuildInputs();
            }
        }
    }
}
