package cn.ixvemex.generated.emelectronicsmod;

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

public final class PhoneClient {
    public static final class PhoneScreen extends Screen {
        private static final String DOU_DIZHU = "dou_dizhu";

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
        private static int selectedFont;
        private static final List<Integer> HOME_ORDER = new ArrayList<>(DEFAULT_HOME_ORDER);
        private static final List<Integer> INSTALLED_WORKSHOP_APPS = new ArrayList<>();
        private static boolean englishLanguage;
        private static boolean chessInstalled;
        private static boolean gomokuInstalled;
        private static boolean wechatInstalled;
        private static boolean ludoInstalled;
        private static boolean edgeInstalled;
        private static boolean goInstalled;
        private static boolean douDizhuInstalled;
        private int transitionTicks;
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
        private static final List<String> WECHAT_CHANNELS = new ArrayList<>();
        private static int[] chessBoard = PhoneGameRules.newChessBoard();
        private static int[] gomokuBoard = PhoneGameRules.newGomokuBoard();
        private static int[] goBoard = PhoneGameRules.newGoBoard();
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
        private static long incomingInviteAnimationStartedAt;
        private boolean dizhuLandscape;
        private boolean chessLandscape;
        private boolean goLandscape;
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
        private static final List<Integer> dizhuBottomCards = new ArrayList<>();
        private static boolean dizhuStarted;
        private static String dizhuNotice = "点击牌面选牌，出牌或不要";
        private static String wechatNick = "";
        private static long chessMoveAnimationStartedAt;
        private static int chessAnimationFromX = -1;
        private static int chessAnimationFromY = -1;
        private static int chessAnimationToX = -1;
        private static int chessAnimationToY = -1;
        private static int chessAnimationPiece;
        private static int chessLastMoveX = -1;
        private static int chessLastMoveY = -1;
        private static boolean invalidStateResyncPending;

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
