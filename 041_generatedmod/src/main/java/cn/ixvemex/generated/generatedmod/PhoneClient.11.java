package cn.ixvemex.generated.generatedmod;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class PhoneClient {

    public static final class PhoneScreen extends Screen {
        private static final String DOU_DIZHU = "dou_dizhu";
        private static final ResourceLocation[] FONT_OPTIONS = {
                PhoneScreen.PHONE_FONT,
                ResourceLocation.fromNamespaceAndPath("minecraft", "default"),
                ResourceLocation.fromNamespaceAndPath("minecraft", "uniform")
        };
        private static int selectedFont;
        private static final List<Integer> DEFAULT_HOME_ORDER = List.of(
                1,
                4,
                6,
                7,
                8,
                9,
                10,
                11,
                12,
                13
        );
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
        private static final List<String> WECHAT_FRIENDS = new ArrayList<>();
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
        private static long chessMoveAnimationStartedAt;
        private static int chessAnimationFromX = -1;
        private static int chessAnimationFromY = -1;
        private static int chessAnimationToX = -1;
        private static int chessAnimationToY = -1;
        private static int chessAnimationPiece;
        private static int chessLastMoveX = -1;
        private static int chessLastMoveY = -1;
        private static boolean invalidStateResyncPending;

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
            CHESS,
            GOMOKU,
            WECHAT_LOGIN,
            LUDO,
            EDGE,
            QQ_MUSIC,
            DOU_DIZHU
        }

        private Page page = Page.LOCK;
        private int transitionTicks;

        /**
         * Reads the settings file once per session; settingsLoaded is set first, so a missing or
         * unreadable file is never retried. Values not present in the file keep their defaults.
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
                    // floorMod keeps the index within FONT_OPTIONS, so with three options -1
                    // becomes 2 and 5 becomes 2.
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
                // Only an empty password or exactly four digits is kept; anything else falls back
                // to "1234".
                if (!password.matches("[0-9]{4}") && !password.isEmpty()) {
                    password = "1234";
                }
                // An account that fails validation is wiped entirely. A valid one that hasn't been
                // set up can't stay signed in.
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
         * Names are trimmed, must be 1..32 characters and are stored once each. The list is then
         * sorted without regard to case, so the order in the file is not kept.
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
         * Keeps the stored order of known app ids, drops unknown and repeated ones, and appends
         * any missing ids in default order. A single non-numeric entry discards the whole stored
         * order. Example: "9,4,9,99" gives 9,4,1,6,7,8,10,11,12,13.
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
         * Writes every setting, replacing the whole file. Write failures are only reported through
         * gameNotice.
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

        private static Path settingsPath() {
            return Minecraft.getInstance().gameDirectory.toPath()
                    .resolve("config")
                    .resolve("generated_mod_phone.properties");
        }

        /**
         * Diffs the current chess board against the incoming one to find the moved piece and start
         * its animation. It has to run before chessBoard is replaced, because it reads the old
         * board.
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
                // A square that becomes empty is taken as the move's origin and one that becomes
                // non-empty as its target; with captures the target only changes occupant. If
                // several squares differ, the last of each kind in index order wins, and nothing
                // is marked unless both are found.
                if (nextBoard[index] == 0) {
                    from = index;
                } else {
                    to = index;
                }
            }
            if (from >= 0 && to >= 0) {
                // Boards are 9 columns wide in row-major order, so index 40 maps to x = 4, y = 4
                // and index 85 to x = 4, y = 9.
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
                // The five-character "DDZ1;" prefix is dropped. Splitting with limit -1 keeps
                // trailing empty sections, so an empty last-cards section still counts toward the
                // three required.
                String[] sections = encoded.substring(5).split("\\|", -1);
                String[] header = sections[0].split(";", -1);
                if (header.length < 8 || sections.length < 3) {
                    return;
                }
                dizhuStarted = "1".equals(header[0]);
                boolean dizhuFinished = "1".equals(header[1]);
                // Room size is clamped to 1..4, so "0" becomes 1 and "7" becomes 4.
                dizhuRoomSize = Math.max(1, Math.min(4, Integer.parseInt(header[2])));
                dizhuLandlord = Integer.parseInt(header[3]);
                dizhuLastPlayer = Integer.parseInt(header[4]);
                dizhuLastPlayedCount = Integer.parseInt(header[5]);
                dizhuLastRank = Integer.parseInt(header[6]);
                // A finished round has no player to act, so the turn is set to -1 whatever the
                // payload says.
                dizhuTurn = dizhuFinished ? -1 : payload.turn();
                dizhuMySeat = payload.side();
                dizhuHand.clear();
                if (!sections[0].isEmpty()) {
                    // The hand sits in the eighth header field, since it is joined to the header
                    // by ';' before the first '|'. header.length is already known to be at least
                    // 8, so this check always passes here.
                    String handPart = header.length > 7 ? header[7] : "";
                    if (!handPart.isBlank()) {
                        for (String value : handPart.split(",")) {
                            int card = Integer.parseInt(value);
                            // Cards are kept only in 0..53, and a repeated card is dropped so the
                            // hand stays a set. Last-played cards below only get the range check
                            // and keep their duplicates.
                            if (card >= 0 && card < 54 && !dizhuHand.contains(card)) {
                                dizhuHand.add(card);
                            }
                        }
                    }
                }
                Arrays.fill(dizhuPlayerCounts, 0);
                String[] counts = sections[1].split(",", -1);
                // Only the first four counts are read, since there are at most four seats. Each is
                // clamped to 0..54, and seats with no value stay 0 after the fill.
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
                // Selection is trimmed to cards still in hand, so a card played or taken away by
                // the server cannot stay selected.
                dizhuSelected.removeIf(card -> !dizhuHand.contains(card));
                dizhuNotice = payload.message();
            } catch (NumberFormatException ignored) {
                dizhuNotice = "斗地主状态同步失败，请重新打开手机";
            }
        }

        /**
         * Applies one server game event to the static phone state. Local settings are loaded first
         * so that the save below cannot overwrite the stored file with defaults.
         */
        private static void applyGamePayload(PhoneGameStatePayload payload) {
            loadLocalState();
            Minecraft minecraft = Minecraft.getInstance();
            switch (payload.event()) {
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
                    // Dou dizhu states skip board decoding and validation, and always force the
                    // landscape dizhu page.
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
                    // Any game other than chess or gomoku is decoded as a 10-cell ludo board.
                    int expectedLength = "chess".equals(payload.game())
                            ? 90
                            : "gomoku".equals(payload.game()) ? 225 : 10;
                    int[] decoded = PhoneGameRules.decodeBoard(payload.board(), expectedLength);
                    // An invalid state keeps the current board. Only one resync request is sent
                    // until a valid state clears the pending flag, which stops a bad stream from
                    // flooding sync actions.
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
                        // The animation diff needs the old board, so it runs before the assignment
                        // below.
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
                    if (minecraft.screen instanceof PhoneScreen screen && "chess".equals(payload.game())) {
                        screen.chessLandscape = true;
                        screen.page = Page.CHESS;
                        screen.transitionTicks = 0;
                        screen.rebuildInputs();
                    }
                }
                case "ended" -> {
                    // Boards and turns are reset only when the ended game is the active one. The
                    // notice and the return to the home page happen for any game.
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
            // A "state" payload always ends on that game's page, even after the branches above
            // chose a page, and every event restarts the six-tick transition.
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
