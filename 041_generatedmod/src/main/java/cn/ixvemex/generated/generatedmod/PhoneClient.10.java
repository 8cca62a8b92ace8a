package cn.ixvemex.generated.generatedmod;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.neoforged.neoforge.network.PacketDistributor;

// This file shows one section of the PhoneClient class: the phone screen's
// handling of games, music, the app store, chat, dragging and key input.
// Members from other sections that this code uses:
//   private static final List<Integer> DEFAULT_HOME_ORDER
//   private void rebuildInputs()
//   private boolean inPhone(double x, double y)
//   private double toPhoneX(double mouseX)
//   private double toPhoneY(double mouseY)
//   private List<Integer> visibleHomeApps()
//   private List<Path> filteredTracks()
//   private void scanTracks()
//   private void playTheme()
//   private void playTrack(Path track)
//   private static void stopTrack()
//   private void navigateBackFromPage()
//   private void verifyPassword()
//   private void openApp(int app)
//   private void openApp(int app, int originX, int originY, int originSize)
//   private void installOrOpen(int app)
//   private static void saveLocalState()
public final class PhoneClient {

    public static final class PhoneScreen extends Screen {
        private static final List<Integer> HOME_ORDER = new ArrayList<>(PhoneScreen.DEFAULT_HOME_ORDER);
        private static boolean chessInstalled;
        private static boolean gomokuInstalled;
        private static boolean ludoInstalled;
        private static boolean douDizhuInstalled;
        private static String password = "1234";
        private static String rememberedTarget = "";
        private static String rememberedMessage = "";
        private static final List<String> favorites = new ArrayList<>();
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
        private long lastDizhuEscapeMillis;
        private long lastChessEscapeMillis;
        private boolean dizhuLandscape;
        private boolean chessLandscape;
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

        private enum Page {
            LOCK, PASSCODE, HOME, CAMERA, CALCULATOR, MUSIC, CHAT, WEATHER,
            SETTINGS, ACCOUNT, GENERAL, ACCESSIBILITY, STANDBY, BATTERY,
            PASSWORD, STORE, CHESS, GOMOKU, WECHAT_LOGIN, LUDO, EDGE, QQ_MUSIC, DOU_DIZHU
        }

        private Page page = Page.LOCK;
        private String entered = "";
        private String calculator = "0";
        private String musicNotice = "点按“Phone Waves”即可立即试听内置曲目";
        private boolean tracksScanned;
        private EditBox chatBox;
        private double dragStartY;
        private int draggingApp = -1;
        private int draggingSlot = -1;
        private int dragX;
        private int dragY;
        private int pressX;
        private int pressY;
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

        private void chessBoardClickAt(int col, int row) {
            int turn = currentTurn("chess");
            if (turn == 0) {
                gameNotice = "本局已结束，请重新开局";
                return;
            }
            // In a remote game the click is ignored unless the server-reported turn matches this
            // player's side.
            if (isRemoteGame("chess") && turn != gameMySide) {
                gameNotice = "请等待对手走棋";
                return;
            }
            int piece = PhoneGameRules.get(chessBoard, col, row);
            // The first click must land on a piece of the side to move; a click on an empty square
            // or an enemy piece does nothing.
            if (selectedChessX < 0) {
                if (Integer.signum(piece) == turn) {
                    selectedChessX = col; selectedChessY = row;
                    gameNotice = "已选中棋子，请点击目标位置";
                }
                return;
            }
            // Clicking another own piece moves the selection instead of trying a move.
            if (Integer.signum(piece) == turn) {
                selectedChessX = col; selectedChessY = row;
                return;
            }
            if (!PhoneGameRules.isLegalChessMove(chessBoard, turn, selectedChessX, selectedChessY, col, row)) {
                gameNotice = "这一步不符合象棋规则";
                return;
            }
            // A remote move is only sent to the server; the board changes when the server state
            // arrives, so no local animation is started here.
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
                // The destination is written before the source is cleared, so a captured piece is
                // simply overwritten.
                PhoneGameRules.set(chessBoard, col, row, moving);
                PhoneGameRules.set(chessBoard, selectedChessX, selectedChessY, 0);
                int nextSide = -localChessTurn;
                // The winner is checked from the point of view of the side that moves next; turn 0
                // marks a finished game.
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

        private void gomokuBoardClick(double mx, double my) {
            // The board's top-left intersection is at 37,124 with 14-unit spacing; a click counts
            // only within 7 units of an intersection on the 15 by 15 grid.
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
            // The board is stored row-major, so index is row times 15 plus col.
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
                    // Gomoku sides are 1 and 2, unlike chess, whose sides are 1 and -1.
                    localGomokuTurn = localGomokuTurn == 1 ? 2 : 1;
                    gameNotice = "本地对弈进行中";
                }
            }
        }

        /**
         * The selection is always cleared; a remote game is reset only through the server request.
         * Any game name other than chess or gomoku resets the ludo board.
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
        private void acceptInvite() {
            String game = incomingInviteGame; String inviter = incomingInvitePlayer;
            // Accepting an invite installs the game, so an uninstalled game can still be joined.
            if ("chess".equals(game)) chessInstalled = true;
            else if ("gomoku".equals(game)) gomokuInstalled = true;
            else if ("ludo".equals(game)) ludoInstalled = true;
            else if ("dou_dizhu".equals(game)) douDizhuInstalled = true;
            saveLocalState();
            // The invite is cleared before sending so the dialog closes even while the join is
            // pending.
            incomingInviteGame = ""; incomingInvitePlayer = "";
            page = gamePage(game); sendAction("accept", game, inviter, 0, 0, 0, 0);
            gameNotice = "正在加入联机对局…"; transitionTicks = 8; rebuildInputs();
        }
        private void declineInvite() {
            String game = incomingInviteGame; incomingInviteGame = ""; incomingInvitePlayer = "";
            sendAction("decline", game, "", 0, 0, 0, 0); gameNotice = "已拒绝邀请";
        }
        private static void sendAction(String action, String game, String target, int a, int b, int c, int d) {
            PacketDistributor.sendToServer(new PhoneGameActionPayload(action, game, target, a, b, c, d));
        }
        /**
         * A game counts as remote only while it is the active remote game and an opponent is
         * known.
         */
        private boolean isRemoteGame(String game) { return activeRemoteGame.equals(game) && !gameOpponent.isEmpty(); }
        private int currentTurn(String game) {
            if (isRemoteGame(game)) return remoteTurn;
            if ("chess".equals(game)) return localChessTurn; if ("gomoku".equals(game)) return localGomokuTurn; return localLudoTurn;
        }
        private String chessSideName(int side) { return side > 0 ? "红方" : "黑方"; }
        private String gomokuSideName(int side) { return side == 1 ? "黑方" : "白方"; }
        private String ludoSideName(int side) { return side == 1 ? "红方" : "蓝方"; }
        /**
         * Any game name not matched falls back to ludo.
         */
        private String gameDisplayName(String game) { return "chess".equals(game) ? "象棋" : ("gomoku".equals(game) ? "五子棋" : ("dou_dizhu".equals(game) ? "斗地主" : "飞行棋")); }
        private static Page gamePage(String game) { return "chess".equals(game) ? Page.CHESS : ("gomoku".equals(game) ? Page.GOMOKU : ("dou_dizhu".equals(game) ? Page.DOU_DIZHU : Page.LUDO)); }
        private void musicClick(double mx, double my) {
            // The top band toggles the built-in theme. Rows start at 158 and are 35 units apart,
            // and the list stops once y passes 333; a click right of 208 toggles favorite instead
            // of playing.
            if (my >= 112 && my <= 154) { if (activeMinecraftSound != null) stopTrack(); else playTheme(); return; }
            int y = 158;
            for (Path track : filteredTracks()) {
                if (my >= y && my <= y + 28) {
                    String name = track.getFileName().toString();
                    if (mx > 208) {
                        // Favorites are keyed by file name only, so tracks with the same name in
                        // different folders share one entry.
                        if (favorites.contains(name)) favorites.remove(name); else favorites.add(name);
                    } else playTrack(track);
                    return;
                }
                y += 35; if (y > 333) break;
            }
            if (my >= 352 && my <= 390) {
                if (mx < 134) { tracksScanned = false; scanTracks(); } else { stopTrack(); musicNotice = "播放已停止"; }
            }
        }

        private void chatClick(double my) {
            if (minecraft.getConnection() == null) return;
            // Player rows are 29 units tall from y 91, and only the first 8 online players can be
            // picked.
            int row = (int) ((my - 91) / 29.0D);
            List<PlayerInfo> players = new ArrayList<>(minecraft.getConnection().getOnlinePlayers());
            if (row >= 0 && row < Math.min(8, players.size())) rememberedTarget = players.get(row).getProfile().getName();
        }

        private void calculatorClick(double mx, double my) {
            // The keypad is 4 by 4 with 62-unit columns from x 18 and 56-unit rows from y 148.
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
            if (button == 0 && page == Page.LOCK) {
                // An upward swipe of more than 42 units unlocks; an empty password skips the
                // passcode page. Any shorter swipe snaps the lock screen back.
                if (dragStartY - my > 42) { page = password.isEmpty() ? Page.HOME : Page.PASSCODE; transitionTicks = 8; swipeOffset = 0; rebuildInputs(); }
                else swipeOffset = 0;
                return true;
            }
            if (button == 0 && draggingApp >= 0) {
                // A press that moves more than 10 units on either axis is treated as a reorder;
                // anything smaller opens the app, animated from the press point with size 38.
                int app = draggingApp;
                boolean moved = Math.abs(mx - pressX) > 10 || Math.abs(my - pressY) > 10;
                if (moved) reorderHomeApp(app, mx, my); else openApp(app, pressX, pressY, 38);
                draggingApp = -1; draggingSlot = -1; return true;
            }
            // On the store page a release counts as a tap only if no drag started and the pointer
            // moved under 8 units vertically since the press; the row is recomputed from the
            // current scroll, so a release outside the pressed row does nothing.
            if (button == 0 && page == Page.STORE) {
                // Index 0 maps to app 7, index 6 to app 13; rows are 54 units apart starting at
                // 87, so with storeScroll 20 row 2 spans 131 to 182.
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

        private void reorderHomeApp(int app, double mx, double my) {
            List<Integer> visible = visibleHomeApps();
            // Columns are 60 units apart from x 36 and rows 68 apart from y 103, rounded to the
            // nearest slot, so x 100 and y 160 give col 1, row 1 and slot 5.
            int col = Math.max(0, Math.min(3, (int) Math.round((mx - 36) / 60.0)));
            int row = Math.max(0, Math.min(1, (int) Math.round((my - 103) / 68.0)));
            // The slot is clamped to the last visible app, so dropping past the end of a short
            // home row swaps with the final icon; with no visible apps the slot is -1 and nothing
            // happens.
            int targetSlot = Math.min(visible.size() - 1, row * 4 + col);
            if (targetSlot < 0 || draggingSlot < 0 || targetSlot == draggingSlot) return;
            int target = visible.get(targetSlot);
            int fromIndex = HOME_ORDER.indexOf(app);
            int toIndex = HOME_ORDER.indexOf(target);
            // HOME_ORDER may hold apps that are not visible, so the swap works on positions in the
            // full order rather than on the visible slots.
            if (fromIndex >= 0 && toIndex >= 0) {
                swapAppA = app; swapAppB = target;
                swapFromSlot = draggingSlot; swapToSlot = targetSlot;
                Collections.swap(HOME_ORDER, fromIndex, toIndex);
                swapAnimationStartedAt = Util.getMillis();
                // The new order is saved right away so it persists; the swap fields only drive the
                // 210 ms animation that tick clears.
                saveLocalState();
            }
        }

        @Override
        public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
            if (button == 0 && page == Page.LOCK) {
                double delta = toPhoneY(mouseY) - dragStartY;
                // The lock screen follows the finger upward only, up to 92 units, and never moves
                // down.
                swipeOffset = Math.max(-92, Math.min(0, (float) delta));
                return true;
            }
            if (button == 0 && draggingApp >= 0) {
                this.dragX = Math.max(19, Math.min(251, (int) toPhoneX(mouseX)));
                this.dragY = Math.max(78, Math.min(350, (int) toPhoneY(mouseY)));
                return true;
            }
            if (button == 0 && page == Page.STORE && inPhone(mouseX, mouseY)) {
                double currentY = toPhoneY(mouseY);
                // Movement under 4 units is still a possible tap; once dragging starts it stays on
                // until release, so the tap check in mouseReleased fails.
                if (Math.abs(currentY - storeDragStartY) > 4) storeDragging = true;
                // Dragging down scrolls up: the offset from the press point is subtracted from the
                // scroll value held at the press.
                if (storeDragging) setStoreScroll(storeScrollStart - (int) Math.round(currentY - storeDragStartY));
                return true;
            }
            return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        }

        @Override
        public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
            if (page == Page.STORE && inPhone(mouseX, mouseY) && toPhoneY(mouseY) >= 82 && toPhoneY(mouseY) <= 404) {
                // One wheel notch moves 28 units; a positive amount scrolls toward the top.
                setStoreScroll(storeScroll - (int) Math.round(verticalAmount * 28));
                return true;
            }
            return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
        }

        private void setStoreScroll(int value) {
            // The store scroll range is fixed at 0 to 61.
            int maxScroll = Math.max(0, 61);
            storeScroll = Math.max(0, Math.min(maxScroll, value));
        }

        @Override
        public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
            // Key 256 is Escape. On the landscape chess and Dou Dizhu pages a single press only
            // shows a hint; a second press within 500 ms leaves the page, and for a remote chess
            // game or any Dou Dizhu game tells the server the player left.
            if (keyCode == 256) {
                if (chessLandscape) {
                    long now = Util.getMillis();
                    if (now - lastChessEscapeMillis <= 500) {
                        // Resetting to 0 means a third quick press is treated as a new first
                        // press.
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
                // An open invite takes priority: Escape declines it before any page navigation.
                if (!incomingInviteGame.isEmpty()) declineInvite();
                else if (page == Page.HOME || page == Page.LOCK) onClose(); else navigateBackFromPage();
                return true;
            }
            // Keys 48 to 57 are the digit keys, so the cast yields '0' to '9'. The fourth digit
            // triggers the check, and entry beyond four digits is ignored.
            if (page == Page.PASSCODE && keyCode >= 48 && keyCode <= 57 && entered.length() < 4) {
                entered = entered + Character.toString((char) keyCode);
                if (entered.length() == 4) verifyPassword();
                return true;
            }
            // Key 257 is Enter. A message is sent as a private msg command only when text, a
            // chosen recipient and a server connection all exist.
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
            // After the 230 ms app transition, the browser-backed pages swap to a browser screen
            // with this screen as parent instead of rebuilding the phone inputs.
            if (appTransitionActive && Util.getMillis() - appTransitionStartedAt >= 230) {
                appTransitionActive = false;
                if (page == Page.EDGE) { minecraft.setScreen(new PhoneChromiumBrowserScreen(this, "https://www.bing.com/", "Edge")); return; }
                if (page == Page.QQ_MUSIC) { minecraft.setScreen(new PhoneChromiumBrowserScreen(this, "https://y.qq.com/", "QQ 音乐")); return; }
                rebuildInputs();
            }
            if (swapAnimationStartedAt != 0 && Util.getMillis() - swapAnimationStartedAt >= 210) {
                swapAnimationStartedAt = 0L; swapAppA = -1; swapAppB = -1; swapFromSlot = -1; swapToSlot = -1;
            }
            if (rippleTicks > 0) rippleTicks--;
            // The chat draft is copied every tick so it can be restored when the inputs are
            // rebuilt.
            if (chatBox != null) rememberedMessage = chatBox.getValue();
        }

        void restoreAfterBrowser() {
            // Returns to home without the app transition; the widgets are cleared here.
            page = Page.HOME; appTransitionActive = false; transitionTicks = 5; clearWidgets();
        }

        @Override public void onClose() { super.onClose(); }
        @Override public boolean isPauseScreen() { return false; }
    }

}
