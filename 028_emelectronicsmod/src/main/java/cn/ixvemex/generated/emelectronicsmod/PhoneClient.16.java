package cn.ixvemex.generated.emelectronicsmod;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.Util;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.neoforge.network.PacketDistributor;

// This file shows one section of the PhoneClient class: the phone screen's touch handling,
// the board games, the calculator, and the music and chat pages. The members below are
// declared elsewhere in the class and are used by this code:
// private void rebuildInputs()
// private double toPhoneX(double mouseX)
// private double toPhoneY(double mouseY)
// private static int storeAppAt(int index)
// private static int storeEntryCount()
// private List<Path> filteredTracks()
// private void scanTracks()
// private void playTheme()
// private void playTrack(Path track)
// private static void stopTrack()
// private void openApp(int app)
// private void openApp(int app, int originX, int originY, int originSize)
// private void installOrOpen(int app)
// private void inviteSelected(String game)
// private void reorderHomeApp(int app, double mx, double my)
// private static void saveLocalState()
public final class PhoneClient {
    public static final class PhoneScreen extends Screen {
        private static boolean chessInstalled;
        private static boolean gomokuInstalled;
        private static boolean ludoInstalled;
        private static boolean goInstalled;
        private static boolean douDizhuInstalled;
        private static String password = "1234";
        private static String rememberedTarget = "";
        private static int wechatConversation = -1;
        private static final List<String> favorites = new ArrayList<>();
        private static SoundInstance activeMinecraftSound;
        private static int[] chessBoard = PhoneGameRules.newChessBoard();
        private static int[] gomokuBoard = PhoneGameRules.newGomokuBoard();
        private static int[] goBoard = PhoneGameRules.newGoBoard();
        private static int[] ludoBoard = PhoneGameRules.newLudoBoard();
        private static int localChessTurn = 1;
        private static int localGomokuTurn = 1;
        private static int localGoTurn = 1;
        private static int localLudoTurn = 1;
        private static int selectedChessX = -1, selectedChessY = -1;
        private static String activeRemoteGame = "";
        private static String gameOpponent = "";
        private static int remoteTurn;
        private static int gameMySide;
        private static String gameNotice = "本地双人对弈 · 可从在线玩家中发起邀请";
        private static String incomingInviteGame = "";
        private static String incomingInvitePlayer = "";
        private boolean goLandscape;
        private boolean wechatDragging;
        private static boolean cropPanning;
        private int storeScroll;
        private int storePressedIndex = -1;
        private double storePressedY;
        private boolean storeDragging;
        private static long chessMoveAnimationStartedAt;
        private static int chessAnimationFromX = -1, chessAnimationFromY = -1, chessAnimationToX = -1, chessAnimationToY = -1, chessAnimationPiece;
        private static int chessLastMoveX = -1, chessLastMoveY = -1;
        private static long chessCaptureEffectStartedAt;
        private static int chessCaptureEffectX = -1, chessCaptureEffectY = -1;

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
        private String calculator = "0";
        private String musicNotice = "点按“Phone Waves”即可立即试听内置曲目";
        private boolean tracksScanned;
        private String workshopNotice = "为同一服务器的玩家发布一个手机软件";
        private double dragStartY;
        private int draggingApp = -1;
        private int draggingSlot = -1;
        private int pressX;
        private int pressY;
        private float swipeOffset;
        private int transitionTicks;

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
            int left = 70, top = 72, cell = 24;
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
    }
}
