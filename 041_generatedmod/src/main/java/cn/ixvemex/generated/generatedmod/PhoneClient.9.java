package cn.ixvemex.generated.generatedmod;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class PhoneClient {

    public static final class PhoneScreen extends Screen {
        private static final ResourceLocation[] FONT_OPTIONS = {
                PhoneScreen.PHONE_FONT,
                ResourceLocation.fromNamespaceAndPath("minecraft", "default"),
                ResourceLocation.fromNamespaceAndPath("minecraft", "uniform")
        };
        private static int selectedFont;
        private static String password = "1234";
        private static boolean largeText;
        private static boolean highContrastText = true;
        private static boolean reduceMotion;
        private static boolean standbyDisplay = true;
        private static boolean lowPowerMode;
        private static int wechatTab;
        private static int wechatConversation;
        private static String wechatDraft = "";
        private static String wechatNotice = "本地模拟微信 · 消息只保存在手机里";
        private static String lastScreenshot = "";
        private static final List<WechatConversation> WECHAT_CONVERSATIONS = new ArrayList<>();
        private static final List<String> WECHAT_FRIENDS = new ArrayList<>();
        private static int[] ludoBoard = PhoneGameRules.newLudoBoard();
        private static int localLudoTurn = 1;
        private static int gameMySide;
        private static String gameNotice = "本地双人对弈 · 可从在线玩家中发起邀请";
        private boolean chessLandscape;
        private static int pendingCameraCaptureTicks;

        private Page page = Page.LOCK;
        private String newPassword = "";
        private EditBox wechatBox;
        private EditBox passwordBox;
        private boolean appTransitionActive;
        private static String cameraNotice = "将保存当前游戏画面";
        private int opponentIndex = -1;

        /**
         * Toggles the setting whose row band contains my. Clicks in the gaps change nothing, but
         * they still count as handled.
         */
        private boolean accessibilityClick(double my) {
            if (my >= 90.0D && my < 128.0D) {
                largeText = !largeText;
            } else if (my >= 128.0D && my < 166.0D) {
                highContrastText = !highContrastText;
            } else if (my >= 195.0D && my <= 237.0D) {
                reduceMotion = !reduceMotion;
            } else if (my >= 278.0D && my <= 322.0D) {
                // Moves through FONT_OPTIONS cyclically: with 3 options, 0→1→2→0.
                selectedFont = Math.floorMod(selectedFont + 1, FONT_OPTIONS.length);
            } else {
                return true;
            }
            saveLocalState();
            return true;
        }

        private boolean standbyClick(double my) {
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

        private boolean passwordClick(double my) {
            if (my >= 226.0D && my <= 272.0D) {
                newPassword = passwordBox == null ? "" : passwordBox.getValue();
                // Only a new code of exactly 4 characters is accepted. Any other length keeps the
                // old password and stays on this page.
                if (newPassword.length() == 4) {
                    password = newPassword;
                    saveLocalState();
                    page = Page.SETTINGS;
                    rebuildInputs();
                }
            } else if (my >= 275.0D && my <= 320.0D) {
                // An empty password stands for "no passcode" and is saved like any other value.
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
            // This static countdown is advanced by tickPendingCameraCapture. It must outlive this
            // screen, which is discarded by the setScreen(null) that follows.
            pendingCameraCaptureTicks = 3;
            minecraft.setScreen(null);
        }

        private static void tickPendingCameraCapture() {
            if (pendingCameraCaptureTicks <= 0) {
                return;
            }
            // The countdown is set to 3 while the phone screen closes, so the capture happens only
            // on the tick that brings it to 0. That leaves two ticks first, so the frame grabbed
            // shows the game without the phone interface. Values at or below 0 mean nothing is
            // pending.
            pendingCameraCaptureTicks--;
            if (pendingCameraCaptureTicks > 0) {
                return;
            }
            Minecraft minecraft = Minecraft.getInstance();
            // The name has second precision, so two captures within the same second get the same
            // filename.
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
            if (my >= 376.0D && my <= 432.0D) {
                // Four tab buttons, each 63 px wide, start at x=10. A click at mx=140 gives
                // (140-10)/63 = 2, the third tab. Clicks outside that width are clamped to tabs
                // 0..3.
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
                // Conversation rows are 48 px tall from y=111. A click at y=160 selects row 1.
                // Clicks between 105 and 111 give a negative fraction that truncates to 0, so they
                // also select row 0.
                int row = (int) ((my - 111.0D) / 48.0D);
                List<WechatConversation> conversations = sortedWechatConversations();
                if (row >= 0 && row < conversations.size()) {
                    // The row indexes the sorted view, but wechatConversation stores an index into
                    // WECHAT_CONVERSATIONS. That means the row has to be mapped back to that list.
                    wechatConversation = WECHAT_CONVERSATIONS.indexOf(conversations.get(row));
                    wechatNotice = "正在查看 " + conversations.get(row).name;
                    rebuildInputs();
                }
            } else if (wechatTab == 1 && my >= 145 && my < 325) {
                // Friend rows are 43 px tall from y=148. Only the first four online players are
                // shown, so row is capped at min(4, size).
                int row = (int) ((my - 148.0D) / 43.0D);
                List<String> online = onlineWechatPlayers();
                if (row >= 0 && row < Math.min(4, online.size())) {
                    addWechatFriend(online.get(row));
                }
            }
        }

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

        private WechatConversation findOrCreateWechatConversation(String name) {
            for (WechatConversation conversation : WECHAT_CONVERSATIONS) {
                if (conversation.name.equals(name)) {
                    return conversation;
                }
            }
            // A conversation created here keeps the name it was given as its identity. The avatar
            // is the name's first character in upper case, or "?" when the name is empty.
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

        private void sendWechatMessage() {
            if (wechatConversation < 0 || wechatBox == null) {
                return;
            }
            String value = wechatBox.getValue().strip();
            if (value.isEmpty()) {
                return;
            }
            // wechatConversation must be a valid index into WECHAT_CONVERSATIONS whenever it is 0
            // or above. Every path that sets it uses indexOf or 0 after ensureWechatData.
            WechatConversation conversation = WECHAT_CONVERSATIONS.get(wechatConversation);
            conversation.receive("我：" + value);
            if (isWechatFriend(conversation.name) && minecraft.getConnection() != null) {
                // The chat command is sent only for names in the friend list. Other conversations
                // stay local only. The text is sent exactly as typed, after stripping.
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

        private void forwardScreenshotToWechat() {
            ensureWechatData();
            // This assumes ensureWechatData leaves at least one conversation at index 0, the
            // file-transfer one that receives the screenshot line.
            wechatConversation = 0;
            WECHAT_CONVERSATIONS.get(0).receive("我：[图片] " + lastScreenshot);
            wechatNotice = "截图已转发到文件传输助手";
            page = Page.WECHAT_LOGIN;
            wechatTab = 0;
            rebuildInputs();
        }

        private void openChromium(String url, String title) {
            page = Page.HOME;
            appTransitionActive = false;
            clearWidgets();
            // Widgets are cleared before the browser screen is opened with this screen passed in.
            // The page is reset to HOME first.
            minecraft.setScreen(new PhoneChromiumBrowserScreen(this, url, title));
        }

        private void gameClick(String game, double mx, double my) {
            if (my >= 78 && my <= 110) {
                // Choosing and inviting an opponent is disabled during a remote game. In that case
                // a click in this bar does nothing.
                if (mx >= 15 && mx <= 116 && !isRemoteGame(game)) {
                    cycleOpponent();
                } else if (mx >= 116 && mx <= 255 && !isRemoteGame(game)) {
                    inviteSelected(game);
                }
                return;
            }
            if (my >= 389 && my <= 425) {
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

        private void ludoBoardClick(double mx, double my) {
            int turn = currentTurn("ludo");
            if (turn == 0) {
                gameNotice = "本局已结束，请重新开局";
                return;
            }

            if (my >= 330 && my <= 380 && mx >= 12 && mx <= 118) {
                if (isRemoteGame("ludo")) {
                    // In a remote game only the side stored in gameMySide may roll or move. The
                    // rule check and board update happen on the server after the action is sent.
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
            // Side 1 owns pieces 0-3 and side 2 owns pieces 4-7. These indexes also match the
            // first eight board slots.
            int start = side == 1 ? 0 : 4;
            int selected = -1;
            // The cutoff 225 is a squared distance, so only a click within 15 px of a piece's
            // centre picks it. If several pieces are in range, the nearest one wins.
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
            // Clearing the die slot means the next action must be a new roll.
            ludoBoard[8] = 0;
            int winner = PhoneGameRules.ludoWinner(ludoBoard);
            if (winner != 0) {
                // A turn of 0 marks the game as finished. ludoBoardClick rejects any further input
                // until the game is reset.
                localLudoTurn = 0;
                gameNotice = ludoSideName(winner) + "全部抵达终点，获得胜利";
            } else {
                // Rolling a 6 gives the same side another turn. Any other roll passes the turn to
                // the other side.
                if (die != 6) {
                    localLudoTurn = side == 1 ? 2 : 1;
                }
                gameNotice = die == 6 ? "掷出六点，可继续行动" : "飞机移动完成";
            }
        }

        private void rollLocalLudo() {
            if (ludoBoard[8] != 0) {
                gameNotice = "请先移动一架飞机";
                return;
            }
            // When no player exists the die falls back to 1. Otherwise it is uniform in 1..6.
            int die = minecraft.player == null ? 1 : minecraft.player.getRandom().nextInt(6) + 1;
            ludoBoard[8] = die;
            // If no piece can move, the roll is thrown away and the turn passes at once. Otherwise
            // the side would be stuck waiting on a die it cannot use.
            if (!PhoneGameRules.hasLegalLudoMove(ludoBoard, localLudoTurn, die)) {
                ludoBoard[8] = 0;
                localLudoTurn = localLudoTurn == 1 ? 2 : 1;
                gameNotice = "掷出 " + die + "，没有可移动的飞机，自动换方";
            } else {
                gameNotice = "掷出 " + die + "，请选择发光的飞机";
            }
        }

        private void cycleOpponent() {
            List<String> players = onlineOpponents();
            if (players.isEmpty()) {
                gameNotice = "当前没有其他在线玩家；双方需进入同一服务器";
                opponentIndex = -1;
                return;
            }
            // Advances the opponent cyclically. From -1 the first pick is index 0.
            opponentIndex = Math.floorMod(opponentIndex + 1, players.size());
            gameNotice = "已选择：" + players.get(opponentIndex);
        }

        private void inviteSelected(String game) {
            List<String> players = onlineOpponents();
            if (players.isEmpty()) {
                gameNotice = "当前没有其他在线玩家";
                return;
            }
            // The list may have shrunk since the opponent was chosen, so the saved index is
            // wrapped into range before use.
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

        private void chessLandscapeClick(double mx, double my) {
            int left = 145;
            int top = 70;
            int cell = 45;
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
            // The board uses 45 px cells with its origin at (145,70). Each click is rounded to the
            // nearest intersection and must fall within 22 px of it on each axis. For example,
            // mx=240 gives col round(95/45)=2, and |240-235|=5 is inside that range.
            int col = (int) Math.round((mx - left) / cell);
            int row = (int) Math.round((my - top) / cell);
            if (col < 0 || col >= 9 || row < 0 || row >= 10
                    || Math.abs(mx - (left + col * cell)) > 22.0D
                    || Math.abs(my - (top + row * cell)) > 22.0D) {
                return;
            }
            chessBoardClickAt(col, row);
        }

        private void chessBoardClick(double mx, double my) {
            int left = 43;
            int top = 124;
            int cell = 23;
            // This is the portrait board: 23 px cells with origin (43,124) and an 11 px tolerance.
            // There are 9 columns by 10 rows of intersections.
            int col = (int) Math.round((mx - left) / cell);
            int row = (int) Math.round((my - top) / cell);
            if (col < 0 || col >= 9 || row < 0 || row >= 10
                    || Math.abs(mx - (left + col * cell)) > 11.0D
                    || Math.abs(my - (top + row * cell)) > 11.0D) {
                return;
            }
            chessBoardClickAt(col, row);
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
            CHESS,
            GOMOKU,
            WECHAT_LOGIN,
            LUDO,
            EDGE,
            QQ_MUSIC,
            DOU_DIZHU
        }

        private static final class WechatConversation {
            private final String name;
            private final String avatar;
            private final int color;
            private final List<String> messages = new ArrayList<>();
            private String lastMessage;
            private String time;
            private long updatedAt;

            private WechatConversation(
                    String name,
                    String avatar,
                    int color,
                    String lastMessage,
                    String time
            ) {
                this.name = name;
                this.avatar = avatar;
                this.color = color;
                this.lastMessage = lastMessage;
                this.time = time;
                // updatedAt uses nanoTime, so it is only useful for ordering within this session
                // and not as a wall-clock time.
                this.updatedAt = System.nanoTime();
                // Every conversation starts with its opening line as the first message, so
                // messages is never empty.
                this.messages.add(lastMessage);
            }

            private void receive(String message) {
                messages.add(message);
                lastMessage = message;
                // time holds only hours and minutes, for display. Ordering relies on updatedAt.
                time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
                updatedAt = System.nanoTime();
            }
        }
    }
}
