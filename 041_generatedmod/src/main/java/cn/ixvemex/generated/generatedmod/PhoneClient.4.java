package cn.ixvemex.generated.generatedmod;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

public final class PhoneClient {

    public static final class PhoneScreen extends Screen {
        /**
         * These fields are static, so installed apps, board positions, invites and notices outlive
         * any single PhoneScreen. Instance fields such as storeScroll and the swap state start
         * fresh with each new screen.
         */
        private static boolean chessInstalled;
        private static boolean gomokuInstalled;
        private static boolean wechatInstalled;
        private static boolean ludoInstalled;
        private static boolean edgeInstalled;
        private static boolean qqMusicInstalled;
        private static boolean douDizhuInstalled;
        private static boolean reduceMotion;
        private static boolean lowPowerMode;
        private static int[] chessBoard = PhoneGameRules.newChessBoard();
        private static int[] gomokuBoard = PhoneGameRules.newGomokuBoard();
        private static int selectedChessX = -1;
        private static int selectedChessY = -1;
        private static String gameOpponent = "";
        private static String gameNotice = "本地双人对弈 · 可从在线玩家中发起邀请";
        private static String incomingInviteGame = "";
        private static String incomingInvitePlayer = "";
        private int storeScroll;
        private static long chessMoveAnimationStartedAt;
        private static int chessAnimationFromX = -1;
        private static int chessAnimationFromY = -1;
        private static int chessAnimationToX = -1;
        private static int chessAnimationToY = -1;
        private static int chessAnimationPiece;
        private static int chessLastMoveX = -1;
        private static int chessLastMoveY = -1;
        private long swapAnimationStartedAt;
        private int swapAppA = -1;
        private int swapAppB = -1;
        private int swapFromSlot = -1;
        private int swapToSlot = -1;
        private int opponentIndex = -1;

        private int[] animatedHomeIconPosition(int app, int currentSlot) {
            // Icons return their resting slot position when motion is reduced, low power mode is
            // on, no swap has started, or the app is not one of the two swapped apps.
            if (reduceMotion || lowPowerMode || swapAnimationStartedAt == 0L || (app != swapAppA && app != swapAppB)) {
                return new int[] { homeIconX(currentSlot), homeIconY(currentSlot) };
            }
            // The swap animation lasts 210 ms. For example, 105 ms after the swap starts, linear
            // is 0.5.
            float linear = (Util.getMillis() - swapAnimationStartedAt) / 210.0F;
            if (linear >= 1.0F) { return new int[] { homeIconX(currentSlot), homeIconY(currentSlot) }; }
            // If the clock reads earlier than the recorded start, elapsed time comes out negative.
            // Clamping to 0 keeps the smoothstep input in 0..1 so the icon never overshoots its
            // start slot.
            linear = Math.max(0.0F, linear);
            // smoothstep easing, with the two swapped icons arcing in opposite directions
            float progress = linear * linear * (3.0F - 2.0F * linear);
            // The first swapped app travels from swapFromSlot to swapToSlot and the second travels
            // the reverse way. Both therefore land in the slots they now occupy.
            int startSlot = app == swapAppA ? swapFromSlot : swapToSlot;
            int endSlot = app == swapAppA ? swapToSlot : swapFromSlot;
            int bx = Math.round(lerp(homeIconX(startSlot), homeIconX(endSlot), progress));
            int by = Math.round(lerp(homeIconY(startSlot), homeIconY(endSlot), progress));
            // The arc is zero at both ends and peaks at progress 0.5. There the first swapped app
            // sits 10 px higher and the other 10 px lower, so the two icons do not overlap
            // mid-flight.
            int arc = Math.round((app == swapAppA ? -1 : 1) * 10.0F * (float) Math.sin(Math.PI * progress));
            return new int[] { bx, by + arc };
        }

        private void appTile(GuiGraphics g, int app, int bx, int by, int size) {
            roundedRect(g, bx - 2, by + 2, bx + size + 3, by + size + 5, 10, 0x26000000);
            roundedRect(g, bx, by, bx + size, by + size, 9, appColor(app));
            roundedRect(g, bx + 4, by + 3, bx + size - 4, by + 6, 2, 0x28FFFFFF);
            // Icon shapes are laid out for a 50 px tile. For example, a 50 px tile draws at scale
            // 1.0 and a 25 px tile at scale 0.5.
            drawAppIcon(g, app, bx + size / 2, by + size / 2, size / 50.0F);
        }

        private int appColor(int i) {
            // floorMod keeps the index in 0..12 even for negative ids. App 13 wraps to the first
            // color, so it shares that color with app 0.
            return new int[] {
                    0xFF4D83D8, 0xFF7967D5, 0xFFD44872, 0xFF22A98F, 0xFF339CC7, 0xFF5B687B, 0xFF15999D, 0xFFB56B42,
                    0xFFB34D87, 0xFF24B764, 0xFF4C83D6, 0xFF1884D7, 0xFFE83E65
            }[Math.floorMod(i, 13)];
        }

        private void drawAppIcon(GuiGraphics g, int app, int cx, int cy, float size) {
            g.pose().pushPose();
            g.pose().translate(cx, cy, 0);
            g.pose().scale(size, size, 1);
            // After the translate and scale, shapes are drawn around the origin. Resetting cx and
            // cy makes every offset below relative to the icon center.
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
            // The pop must stay paired with the push above. Otherwise the transform leaks into
            // everything drawn afterwards.
            g.pose().popPose();
        }

        private void renderStore(GuiGraphics g, int x, int y) {
            renderHeader(g, x, y, "应用商店");
            drawScaled(g, "精选应用 · 下载后加入主屏幕", x + 18, y + 70, 0.90F, 0xFFD4E5FF);
            int viewportTop = y + 82; int viewportBottom = y + 404;
            // apps and details are read by the same index, so the two arrays must keep the same
            // order and length.
            int[] apps = { 7, 8, 9, 10, 11, 12, 13 };
            String[] details = {
                    "中国象棋 · 本地 / 联机", "五子棋 · 本地 / 联机", "腾讯官网 · 游戏内扫码登录",
                    "飞行棋 · 本地 / 联机", "Edge 风格网页、脚本与视频", "QQ 音乐官方网页 · 登录与播放",
                    "最多三位好友 · 16:9 牌桌"
            };
            for (int index = 0; index < apps.length; index++) {
                // Rows are spaced 54 px apart, giving a 3 px gap. The offset moves up as
                // storeScroll grows.
                int rowY = y + 87 + index * 54 - storeScroll;
                // Rows are 51 px tall. A row is skipped only when it lies entirely above or below
                // the 322 px viewport, so partly visible rows are still drawn.
                if (rowY + 51 < viewportTop || rowY > viewportBottom) continue;
                int app = apps[index];
                storeRow(g, x, rowY, app, isAppInstalled(app), details[index]);
            }
            roundedRect(g, x + 270 - 14, viewportTop, x + 270 - 10, viewportBottom, 2, 0x553A4A62);
            int thumbHeight = 92; int thumbTravel = viewportBottom - viewportTop - thumbHeight;
            // The thumb position scales storeScroll over 72 units of scroll. Travel is 322 - 92 =
            // 230 px, so a scroll of 36 puts the thumb 115 px below the viewport top, and a scroll
            // of 72 puts it at the bottom.
            int thumbTop = viewportTop + Math.round(storeScroll / 72.0F * thumbTravel);
            roundedRect(g, x + 270 - 14, thumbTop, x + 270 - 10, thumbTop + thumbHeight, 2, 0xCCB7CBE5);
            drawCenteredScaled(g, "上下滑动浏览", x + 135, y + 420, 0.70F, 0xFFBED0E8);
        }

        private boolean isAppInstalled(int app) {
            return switch (app) {
                // Any app id outside 7..13 reports as not installed.
                case 7 -> chessInstalled; case 8 -> gomokuInstalled; case 9 -> wechatInstalled; case 10 -> ludoInstalled; case 11 -> edgeInstalled; case 12 -> qqMusicInstalled; case 13 -> douDizhuInstalled; default -> false;
            };
        }

        private void storeRow(GuiGraphics g, int x, int y, int app, boolean installed, String detail) {
            softPanel(g, x + 16, y, x + 270 - 16, y + 51, 0xE12A374C);
            roundedRect(g, x + 23, y + 8, x + 58, y + 43, 9, appColor(app));
            drawAppIcon(g, app, x + 40, y + 25, 0.56F);
            drawScaled(g, APPS[app], x + 65, y + 7, 0.98F, 0xFFFFFFFF);
            drawScaled(g, detail, x + 65, y + 27, 0.67F, 0xFFC4D4E9);
            roundedRect(g, x + 270 - 70, y + 13, x + 270 - 23, y + 38, 11, installed ? 0xFF3B5B63 : 0xFF356EA8);
            drawCenteredScaled(g, installed ? "打开" : "下载", x + 270 - 47, y + 20, 0.82F, installed ? 0xFFA7F1CE : 0xFFFFFFFF);
        }

        private void renderOpponentBar(GuiGraphics g, int x, int y, String game) {
            boolean remote = isRemoteGame(game); List<String> players = onlineOpponents();
            // An unset opponentIndex of -1 selects the first player. floorMod wraps a stale index
            // when the online list has shrunk, so the lookup stays in range.
            String selected = players.isEmpty() ? "无其他在线玩家" : players.get(Math.floorMod(opponentIndex < 0 ? 0 : opponentIndex, players.size()));
            String mode = remote ? "联机对手：" + gameOpponent : "待邀请：" + selected;
            // The label turns red only when the game is local and no other player is online to
            // invite.
            drawScaled(g, trim(mode, 20), x + 18, y + 67, 0.84F, players.isEmpty() && !remote ? 0xFFFFC7CB : 0xFFE5F0FF);
            softPanel(g, x + 18, y + 82, x + 112, y + 106, 0xC044536B);
            drawCenteredScaled(g, remote ? "对局中" : "换玩家", x + 65, y + 89, 0.82F, 0xFFF5F8FF);
            softPanel(g, x + 120, y + 82, x + 270 - 18, y + 106, remote ? 0xC13B6958 : 0xD03B6898);
            drawCenteredScaled(g, remote ? "已连接 ✓" : "发送邀请", x + 186, y + 89, 0.82F, remote ? 0xFFA6F0CC : 0xFFFFFFFF);
        }

        private void renderChess(GuiGraphics g, int x, int y) {
            renderHeader(g, x, y, "象棋");
            renderOpponentBar(g, x, y, "chess");
            // The board has 9 columns and 10 rows of intersections spaced 23 px apart, and pieces
            // are centered on those intersections.
            int left = x + 43; int top = y + 124; int cell = 23;
            roundedRect(g, left - 10, top - 9, left + cell * 8 + 10, top + cell * 9 + 9, 6, 0xFFD89B55);
            // This lighter band fills the gap between rows 4 and 5.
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
                // pulse alternates between 0 and 1 every 180 ms, which grows and shrinks the
                // last-move outline by 1 px.
                int pulse = (int) (Util.getMillis() / 180L) % 2;
                roundedOutline(g, left + chessLastMoveX * cell - 10 - pulse, top + chessLastMoveY * cell - 10 - pulse, left + chessLastMoveX * cell + 11 + pulse, top + chessLastMoveY * cell + 11 + pulse, 10, 0xF0E32E3E);
            }
            // This uses the same 420 ms window as the destination check above. If the two windows
            // differ, the moving piece would be drawn twice or would briefly disappear.
            if (chessMoveAnimationStartedAt > 0L && chessAnimationToX >= 0 && Util.getMillis() - chessMoveAnimationStartedAt < 420L) {
                // Smoothstep easing is applied to the 0..1 fraction. For example, at 210 ms the
                // linear fraction is 0.5 and the eased value is also 0.5.
                float progress = Math.min(1.0F, (Util.getMillis() - chessMoveAnimationStartedAt) / 420.0F); progress = progress * progress * (3.0F - 2.0F * progress);
                int animatedX = Math.round(lerp(left + chessAnimationFromX * cell, left + chessAnimationToX * cell, progress)); int animatedY = Math.round(lerp(top + chessAnimationFromY * cell, top + chessAnimationToY * cell, progress));
                drawChessPiece(g, animatedX, animatedY, chessAnimationPiece, false);
            }
            // A turn value of 0 marks a finished game.
            int turn = currentTurn("chess"); drawScaled(g, turn == 0 ? "本局已结束" : "轮到" + chessSideName(turn), x + 18, y + 344, 0.95F, 0xFFFFFFFF);
            drawScaled(g, trim(gameNotice, 31), x + 18, y + 364, 0.72F, 0xFFC4D6EB); renderGameControls(g, x, y, "chess");
        }

        private void drawChessPiece(GuiGraphics g, int cx, int cy, int piece, boolean selected) {
            // Positive pieces draw on the lighter base with red text, and negative pieces draw
            // with dark text.
            int side = Integer.signum(piece); int base = side > 0 ? 0xFFF5D7A1 : 0xFFE8C68C;
            roundedRect(g, cx - 9, cy - 9, cx + 10, cy + 10, 8, selected ? 0xFFFFF0A6 : 0xFF6B4027);
            roundedRect(g, cx - 7, cy - 7, cx + 8, cy + 8, 7, base); drawCenteredScaled(g, chessPieceName(piece), cx, cy - 4, 0.88F, side > 0 ? 0xFFB51F36 : 0xFF222B34);
        }

        private String chessPieceName(int piece) {
            // The sign of piece picks the side and its magnitude 1..7 picks the character. A piece
            // of 0 or a magnitude above 7 would index out of range, which is why callers skip
            // empty cells.
            String red = "車馬相仕帅炮兵"; String black = "車馬象士将砲卒"; int index = Math.abs(piece) - 1;
            return String.valueOf((piece > 0 ? red : black).charAt(index));
        }

        private void renderGomoku(GuiGraphics g, int x, int y) {
            renderHeader(g, x, y, "五子棋");
            renderOpponentBar(g, x, y, "gomoku");
            int left = x + 37; int top = y + 124; int cell = 14;
            roundedRect(g, left - 9, top - 9, left + cell * 14 + 9, top + cell * 14 + 9, 6, 0xFFD9A15D);
            for (int i = 0; i < 15; i++) {
                g.fill(left + i * cell, top, left + i * cell + 1, top + cell * 14 + 1, 0xFF583C27);
                g.fill(left, top + i * cell, left + cell * 14 + 1, top + i * cell + 1, 0xFF583C27);
            }
            int[] stars = {3, 7, 11};
            // Star points sit at intersections 3, 7 and 11 on both axes, which gives 9 markers.
            for (int sx : stars) for (int sy : stars) roundedRect(g, left + sx * cell - 2, top + sy * cell - 2, left + sx * cell + 3, top + sy * cell + 3, 2, 0xFF50331F);
            for (int row = 0; row < 15; row++) for (int col = 0; col < 15; col++) {
                // The board is read row-major with 15 cells per row. For example, row 2, column 3
                // is index 33, and 0 marks an empty point.
                int stone = gomokuBoard[row * 15 + col]; if (stone != 0) drawStone(g, left + col * cell, top + row * cell, stone);
            }
            int turn = currentTurn("gomoku"); drawScaled(g, turn == 0 ? "本局已结束" : "轮到" + gomokuSideName(turn), x + 18, y + 340, 0.95F, 0xFFFFFFFF);
            drawScaled(g, trim(gameNotice, 31), x + 18, y + 360, 0.72F, 0xFFC4D6EB); renderGameControls(g, x, y, "gomoku");
        }

        private void drawStone(GuiGraphics g, int cx, int cy, int stone) {
            int shadow = 0x44000000; roundedRect(g, cx - 6, cy - 5, cx + 7, cy + 8, 6, shadow);
            // Stone 1 draws dark and any other nonzero value draws light.
            roundedRect(g, cx - 6, cy - 7, cx + 7, cy + 6, 6, stone == 1 ? 0xFF171A21 : 0xFFF4F1E8);
            g.fill(cx - 3, cy - 5, cx + 2, cy - 4, stone == 1 ? 0xFF59606C : 0xFFFFFFFF);
        }

        private void renderGameControls(GuiGraphics g, int x, int y, String game) {
            softPanel(g, x + 18, y + 393, x + 118, y + 419, 0xC23B5A79); drawCenteredScaled(g, "重新开局", x + 68, y + 401, 0.82F, 0xFFFFFFFF);
            // In an online game this button reads as leaving the match instead of returning to the
            // home screen.
            softPanel(g, x + 126, y + 393, x + 270 - 18, y + 419, 0xB445645C); drawCenteredScaled(g, isRemoteGame(game) ? "退出联机" : "返回主屏", x + 189, y + 401, 0.82F, 0xFFFFD8DE);
        }

        private void renderInviteModal(GuiGraphics g, int x, int y) {
            // The dimming layer covers the screen area behind the dialog before the dialog panel
            // is drawn.
            g.fill(x + 7, y + 7, x + 263, y + 433, 0x9A060A10);
            softPanel(g, x + 28, y + 139, x + 270 - 28, y + 292, 0xFA273449);
            drawCenteredScaled(g, "联机邀请", x + 135, y + 159, 1.22F, 0xFFFFFFFF);
            drawCenteredScaled(g, trim(incomingInvitePlayer, 18), x + 135, y + 190, 1.0F, 0xFFFFE0A8);
            drawCenteredScaled(g, "邀请你游玩" + gameDisplayName(incomingInviteGame), x + 135, y + 213, 0.84F, 0xFFC9DAF0);
            softPanel(g, x + 42, y + 239, x + 126, y + 269, 0xE13C7A67); drawCenteredScaled(g, "接受", x + 84, y + 249, 0.92F, 0xFFFFFFFF);
            softPanel(g, x + 144, y + 239, x + 228, y + 269, 0xD06A4450); drawCenteredScaled(g, "拒绝", x + 186, y + 249, 0.92F, 0xFFFFFFFF);
        }

    }
}
