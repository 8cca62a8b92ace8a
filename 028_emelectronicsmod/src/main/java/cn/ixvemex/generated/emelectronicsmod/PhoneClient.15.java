package cn.ixvemex.generated.emelectronicsmod;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.neoforged.neoforge.network.PacketDistributor;

public final class PhoneClient {

    public static final class PhoneScreen extends Screen {
        private static int wechatTab;
        private static int wechatConversation = -1;
        private static String wechatDraft = "";
        private static String wechatNotice = "添加在线玩家，开始真实聊天";
        private static boolean wechatCreatingChannel;
        private static String wechatChannelName = "";
        private static String lastScreenshot = "";
        private static final List<WechatConversation> WECHAT_CONVERSATIONS = new ArrayList<>();
        private static final List<String> WECHAT_FRIENDS = new ArrayList<>();
        private static final List<String> WECHAT_CHANNELS = new ArrayList<>();
        private static int[] ludoBoard = PhoneGameRules.newLudoBoard();
        private static int localLudoTurn = 1;
        private static int gameMySide;
        private static String gameNotice = "本地双人对弈 · 可从在线玩家中发起邀请";
        private boolean chessLandscape;
        private static int wechatMessageScroll = -1;
        private static long wechatTabAnimationStartedAt;
        private static int wechatTabPrevious;
        private static long wechatListAnimationStartedAt;
        private static boolean wechatProfileEditing;

        private enum Page {
            LOCK, PASSCODE, HOME, CAMERA, CALCULATOR, MUSIC, CHAT, WEATHER, SETTINGS, ACCOUNT, GENERAL, ACCESSIBILITY,
            STANDBY, BATTERY, PASSWORD, STORE, WORKSHOP, CUSTOM_APP, CHESS, GOMOKU, WECHAT_LOGIN, LUDO, EDGE, GO, DOU_DIZHU, PHOTO_PICKER, PHOTO_CROP
        }

        private Page page = Page.LOCK;
        private EditBox wechatBox;
        private boolean appTransitionActive;
        private int opponentIndex = -1;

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
            int left = 145;
            int top = 70;
            int cell = 45;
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

    }
}
