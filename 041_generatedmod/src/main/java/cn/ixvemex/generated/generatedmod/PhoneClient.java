package cn.ixvemex.generated.generatedmod;

import com.mojang.blaze3d.platform.InputConstants;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class PhoneClient {
    private static final KeyMapping OPEN_KEY = new KeyMapping(
            "key.generated_mod.open_phone",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_G,
            "key.categories.ui"
    );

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
     * The browsing setup and the open hooks are installed at key-registration time, before the key
     * itself is registered.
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
        // Inbound payload queues are drained fully on every tick before anything else, so the
        // screen sees the latest game and display state before camera capture and key handling
        // run.
        while ((payload = PhoneGameClientInbox.poll()) != null) {
            receiveGamePayload(payload);
        }
        DisplayStatePayload displayPayload;
        while ((displayPayload = DisplayClientInbox.poll()) != null) {
            DisplayClient.handleState(displayPayload);
        }
        PhoneScreen.tickPendingCameraCapture();
        // The open key only works with no other screen shown, an existing player, and a phone item
        // in the inventory. consumeClick still consumes the press even when the later conditions
        // fail.
        if (OPEN_KEY.consumeClick()
                && minecraft.screen == null
                && minecraft.player != null
                && minecraft.player.getInventory().contains(new ItemStack(GeneratedMod.PHONE.get()))) {
            open();
        }
    }

    public static void open() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return;
        }
        minecraft.setScreen(new PhoneScreen());
        // A "sync" action with empty and zero arguments asks the server for the current game
        // state. It is skipped when there is no connection, so the screen can still open without a
        // server link.
        if (minecraft.getConnection() != null) {
            PacketDistributor.sendToServer(
                    new PhoneGameActionPayload("sync", "", "", 0, 0, 0, 0));
        }
    }

    public static void receiveGamePayload(PhoneGameStatePayload payload) {
        PhoneScreen.applyGamePayload(payload);
    }

    public static final class PhoneScreen extends Screen {
        private static final int PHONE_W = 270;
        private static final int PHONE_H = 440;
        private static final int SCREEN_LEFT = 7;
        private static final int SCREEN_TOP = 7;
        private static final int SCREEN_RIGHT = 263;
        private static final int SCREEN_BOTTOM = 433;
        /**
         * Indices into APPS pinned to the dock: camera, music, chat and settings. They are not
         * part of the reorderable HOME_ORDER.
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
        private static final String[] APPS = {
                "相机", "计算器", "音乐", "聊天",
                "天气", "设置", "应用商店", "象棋", "五子棋", "微信", "飞行棋",
                "Edge", "QQ音乐", "斗地主"
        };
        private static final net.minecraft.resources.ResourceLocation PHONE_FONT =
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("generated_mod", "phone_ui");
        private static final net.minecraft.resources.ResourceLocation[] FONT_OPTIONS = {
                PHONE_FONT,
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("minecraft", "default"),
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("minecraft", "uniform")
        };
        private static final String[] FONT_NAMES = {
                "Phone 字体", "Minecraft 默认", "Minecraft 等宽"
        };
        private static int selectedFont;
        private static final long APP_TRANSITION_MILLIS = 230L;
        private static final long APP_SWAP_MILLIS = 210L;
        /**
         * The track is built once when the class is initialised and shared by every screen
         * instance.
         */
        private static final int[][] LUDO_TRACK = buildLudoTrack();
        private static final String[] WALLPAPER_NAMES = {"晨曦", "海岸", "极光", "气泡"};
        private static final net.minecraft.resources.ResourceLocation[] WALLPAPERS = {
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("generated_mod", "textures/gui/wallpaper_sunrise.png"),
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("generated_mod", "textures/gui/wallpaper_coast.png"),
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("generated_mod", "textures/gui/wallpaper_aurora.png"),
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("generated_mod", "textures/gui/wallpaper_bubbles.png")
        };
        private static final List<net.minecraft.resources.ResourceLocation> CUSTOM_WALLPAPERS = new ArrayList<>();
        private static final List<String> CUSTOM_WALLPAPER_NAMES = new ArrayList<>();
        private static final List<net.minecraft.resources.ResourceLocation> ALL_WALLPAPERS = new ArrayList<>();
        private static final List<String> ALL_WALLPAPER_NAMES = new ArrayList<>();
        private static boolean customWallpapersLoaded;
        private static int wallpaperPage;
        /**
         * Home-grid order as APPS indices. It excludes the dock apps 0, 2, 3 and 5, so each app
         * appears in exactly one place.
         */
        private static final List<Integer> DEFAULT_HOME_ORDER =
                List.of(1, 4, 6, 7, 8, 9, 10, 11, 12, 13);
        /**
         * This is a mutable copy, so reordering on the home screen never alters the default list.
         */
        private static final List<Integer> HOME_ORDER = new ArrayList<>(DEFAULT_HOME_ORDER);
        private static boolean settingsLoaded;
        private static boolean chessInstalled;
        private static boolean gomokuInstalled;
        private static boolean wechatInstalled;
        private static boolean ludoInstalled;
        private static boolean edgeInstalled;
        private static boolean qqMusicInstalled;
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
        private static int wechatConversation;
        private static String wechatDraft = "";
        private static String wechatNotice = "本地模拟微信 · 消息只保存在手机里";
        private static String lastScreenshot = "";
        private static final List<WechatConversation> WECHAT_CONVERSATIONS = new ArrayList<>();
        private static final List<String> WECHAT_FRIENDS = new ArrayList<>();
        private static final List<String> favorites = new ArrayList<>();
        private static javax.sound.sampled.Clip activeClip;
        private static SoundInstance activeMinecraftSound;
        private static int[] chessBoard = PhoneGameRules.newChessBoard();
        private static int[] gomokuBoard = PhoneGameRules.newGomokuBoard();
        private static int[] ludoBoard = PhoneGameRules.newLudoBoard();
        private static int localChessTurn = 1;
        private static int localGomokuTurn = 1;
        private static int localLudoTurn = 1;
        private static int selectedChessX = -1;
        private static int selectedChessY = -1;
        private static String activeRemoteGame = "";
        private static String gameOpponent = "";
        private static int remoteTurn;
        private static int gameMySide;
        private static String gameNotice = "本地双人对弈 · 可从在线玩家中发起邀请";
        private static String incomingInviteGame = "";
        private static String incomingInvitePlayer = "";
        /**
         * The escape timestamps and landscape flags are per-instance, so they reset every time a
         * new PhoneScreen opens. Most game state is static and persists across openings.
         */
        private long lastDizhuEscapeMillis;
        private long lastChessEscapeMillis;
        private boolean dizhuLandscape;
        private boolean chessLandscape;
        private static final List<Integer> dizhuHand = new ArrayList<>();
        private static final List<Integer> dizhuSelected = new ArrayList<>();
        private static int dizhuRoomSize = 1;
        private static int dizhuLandlord = -1;
        private static int dizhuTurn = -1;
        private static int dizhuMySeat = -1;
        private static int dizhuLastPlayer = -1;
        private static int dizhuLastPlayedCount;
        private static int dizhuLastRank = -1;
        private static final int[] dizhuPlayerCounts = new int[4];
        private static final List<Integer> dizhuLastCards = new ArrayList<>();
        private static boolean dizhuStarted;
        private static String dizhuNotice = "点击牌面选牌，出牌或不要";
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
        private static int pendingCameraCaptureTicks;
        private static boolean invalidStateResyncPending;
        private static final SecureRandom ACCOUNT_RANDOM = new SecureRandom();
        private static String cameraNotice = "将保存当前游戏画面";
        private int rippleTicks;
        private int rippleX;
        private int rippleY;
        private int opponentIndex = -1;
        private String settingsQuery = "";
        private String accountNotice = "虚拟账号只保存在本机，不连接任何现实服务";
        private boolean accountDeleteArmed;

        private static final class WechatConversation {
            private final String name;
            private final String avatar;
            private final int color;
            private final List<String> messages = new ArrayList<>();
            private String lastMessage;
            private String time;
            private long updatedAt;

            private WechatConversation(String name, String avatar, int color, String lastMessage,
                    String time) {
                this.name = name;
                this.avatar = avatar;
                this.color = color;
                this.lastMessage = lastMessage;
                this.time = time;
                // nanoTime gives an ordering value for sorting conversations, not wall-clock time.
                // The display time is kept separately as HH:mm.
                this.updatedAt = System.nanoTime();
                // A conversation always starts with its preview message as the first entry in its
                // history.
                messages.add(lastMessage);
            }

            private void receive(String message) {
                messages.add(message);
                lastMessage = message;
                time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
                updatedAt = System.nanoTime();
            }
        }

        private static final class PhoneThemeSound extends net.minecraft.client.resources.sounds.AbstractSoundInstance {
            private PhoneThemeSound() {
                super(GeneratedMod.PHONE_THEME.get(), net.minecraft.sounds.SoundSource.RECORDS, RandomSource.create());
                this.volume = 0.72F;
                this.pitch = 1.0F;
                this.looping = true;
                this.delay = 0;
                // No attenuation, and relative positioning means the theme plays at the same
                // volume regardless of where the player stands, and loops until stopped.
                this.attenuation = net.minecraft.client.resources.sounds.SoundInstance.Attenuation.NONE;
                this.relative = true;
            }
        }

        private enum Page {
            LOCK, PASSCODE, HOME, CAMERA, CALCULATOR, MUSIC, CHAT, WEATHER, SETTINGS, ACCOUNT,
            GENERAL, ACCESSIBILITY, STANDBY, BATTERY, PASSWORD, STORE, CHESS, GOMOKU,
            WECHAT_LOGIN, LUDO, EDGE, QQ_MUSIC, DOU_DIZHU
        }

        private Page page = Page.LOCK;
        private String entered = "";
        private String newPassword = "";
        private String calculator = "0";
        private String musicQuery = "";
        private String musicNotice = "点按“Phone Waves”即可立即试听内置曲目";
        private List<Path> tracks = new ArrayList<>();
        private boolean tracksScanned;
        private EditBox musicSearchBox, chatBox, wechatBox, passwordBox, settingsSearchBox,
                accountNameBox, accountPinBox;
        private double dragStartY;
        private int draggingApp = -1, draggingSlot = -1;
        private int dragX, dragY, pressX, pressY, shakeTicks;
        private float swipeOffset;
        private int transitionTicks;
        private long appTransitionStartedAt;
        private boolean appTransitionActive;
        private int appOriginX = 135, appOriginY = 220, appOriginSize = 38;
        private long swapAnimationStartedAt;
        private int swapAppA = -1, swapAppB = -1, swapFromSlot = -1, swapToSlot = -1;

        public PhoneScreen() {
            super(Component.translatable("screen.generated_mod.phone"));
            loadLocalState();
        }

        @Override
        protected void init() {
            rebuildInputs();
        }

        /**
         * Called from init, which runs again on every resize. All boxes are dropped and recreated
         * at the new scale, and their contents are restored from the fields that store input
         * state.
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

            if (page == Page.MUSIC) {
                musicSearchBox = phoneInput(x, y, scale, 18, 84, 234, 24, "搜索本地曲目");
                musicSearchBox.setMaxLength(80);
                musicSearchBox.setValue(musicQuery);
                // The responder mirrors every edit into musicQuery, so the query survives the box
                // being rebuilt. The chat and password boxes have no responder, so their text is
                // only restored from rememberedMessage and newPassword, which must be updated
                // elsewhere.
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
                passwordBox = phoneInput(x, y, scale, 24, 160, 222, 27, "新的 4 位屏幕密码");
                passwordBox.setMaxLength(4);
                // The filter rejects any edit that would leave a non-digit character, and the
                // maximum length caps the passcode at 4.
                passwordBox.setFilter(value -> value.matches("[0-9]*"));
                passwordBox.setValue(newPassword);
            } else if (page == Page.SETTINGS) {
                settingsSearchBox = phoneInput(x, y, scale, 28, 399, 214, 23, "搜索设置");
                settingsSearchBox.setMaxLength(32);
                settingsSearchBox.setValue(settingsQuery);
                // The query is stored stripped of leading and trailing whitespace, but the box
                // itself keeps whatever the user typed.
                settingsSearchBox.setResponder(value -> settingsQuery = value.strip());
            } else if (page == Page.ACCOUNT && (!hasVirtualAccount() || !virtualAccountSignedIn)) {
                accountNameBox = phoneInput(x, y, scale, 28, 172, 214, 27,
                        "虚拟账号名称");
                accountNameBox.setMaxLength(20);
                // Allows only letters, digits, underscore, space and hyphen in any script, up to
                // 20 characters.
                accountNameBox.setFilter(value -> value.matches("[\\p{L}\\p{N}_ -]*"));
                accountNameBox.setValue(virtualAccountName);
                accountPinBox = phoneInput(x, y, scale, 28, 208, 214, 27,
                        "本地 PIN（4–12 位数字）");
                accountPinBox.setMaxLength(12);
                accountPinBox.setFilter(value -> value.matches("[0-9]*"));
                // The PIN is drawn as one mask dot per digit. Its real value stays in the box and
                // is never written back to a field here.
                accountPinBox.setFormatter((value, offset) ->
                        FormattedCharSequence.forward("●".repeat(value.length()), phoneStyle()));
            }
        }

        /**
         * Local coordinates are in unscaled phone space and are scaled here. The height is kept at
         * least 17px so the text stays legible at small scales.
         */
        private EditBox phoneInput(int x, int y, float scale,
                int localX, int localY, int localWidth, int localHeight, String hint) {
            EditBox box = new EditBox(font,
                    x + Math.round(localX * scale), y + Math.round(localY * scale),
                    Math.round(localWidth * scale), Math.max(17, Math.round(localHeight * scale)),
                    phoneText(hint));
            box.setHint(phoneText(hint));
            // Settings, account and password pages draw light backgrounds, so their inputs are
            // borderless with dark, unshadowed text. Every other page gets bordered light text
            // with a shadow.
            boolean lightInput = page == Page.SETTINGS || page == Page.ACCOUNT
                    || page == Page.PASSWORD;
            box.setBordered(!lightInput);
            box.setTextColor(lightInput ? 0xFF111318 : 0xFFE8EEF7);
            box.setTextShadow(!lightInput);
            // Every box renders in the phone's selected font style. A caller that needs masking,
            // such as the PIN box, replaces this formatter after the call.
            box.setFormatter((value, offset) ->
                    FormattedCharSequence.forward(value, phoneStyle()));
            addRenderableWidget(box);
            return box;
        }

        // Fits the phone into the window, snapping the scale down to sixteenths.
        private float uiScale() {
            // Usable scale is the tighter of the two axes after reserving a 32px horizontal and
            // 28px vertical margin. Example: a 400x300 window gives min(368/270, 272/440) =
            // min(1.36, 0.618) = 0.618.
            float available = Math.min((width - 32.0F) / PHONE_W, (height - 28.0F) / PHONE_H);
            // Clamped to [0.28, 1.0] so the phone never draws larger than its native 270x440 size
            // and never shrinks below 28%.
            float capped = Math.max(0.28F, Math.min(1.0F, available));
            // Anything within 2% of full size snaps straight to 1.0, so nearly-large windows
            // render pixel-exact instead of at 15/16.
            if (capped >= 0.98F) {
                return 1.0F;
            }
            // Flooring to a multiple of 1/16 keeps the scale on a coarse grid, so small window
            // resizes do not shift layout by fractions of a pixel. Example: 0.618 * 16 = 9.89,
            // floored to 9, giving 0.5625. The outer max re-applies the 0.28 floor, because
            // flooring 0.28 itself would give 0.25.
            return Math.max(0.28F, (float) Math.floor(capped * 16.0F) / 16.0F);
        }

        private int phoneX() {
            // The phone is right-aligned with a 28px gap to the window edge. The max keeps at
            // least 12px on the left when the window is narrower than the scaled phone.
            int phoneWidth = Math.round(PHONE_W * uiScale());
            return Math.max(12, width - phoneWidth - 28);
        }

        private int phoneY() {
            // The phone is centred vertically but never placed closer than 14px to the top, even
            // when the scaled height exceeds the window.
            return Math.max(14, (height - Math.round(PHONE_H * uiScale())) / 2);
        }

        /**
         * The hit test uses the same scaled bounds as drawing, so it must stay in step with
         * phoneX, phoneY and uiScale.
         */
        private boolean inPhone(double x, double y) {
            float scale = uiScale();
            return x >= phoneX() && x <= phoneX() + PHONE_W * scale
                    && y >= phoneY() && y <= phoneY() + PHONE_H * scale;
        }

        /**
         * Converts window coordinates back into the unscaled 270x440 phone space that all layout
         * constants use. Example: at scale 0.5 with phoneX 100, mouse x 150 maps to 100.
         */
        private double toPhoneX(double mouseX) {
            return (mouseX - phoneX()) / uiScale();
        }

        private double toPhoneY(double mouseY) {
            return (mouseY - phoneY()) / uiScale();
        }

    }
}
