package cn.ixvemex.generated.emelectronicsmod;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

public final class PhoneClient {
    public static final class PhoneScreen extends Screen {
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

        private static final List<WorkshopApp> WORKSHOP_APPS = new ArrayList<>();
        private static final List<Integer> INSTALLED_WORKSHOP_APPS = new ArrayList<>();
        private static boolean chessInstalled;
        private static boolean gomokuInstalled;
        private static boolean wechatInstalled;
        private static boolean ludoInstalled;
        private static boolean edgeInstalled;
        private static boolean goInstalled;
        private static boolean douDizhuInstalled;
        private static int[] chessBoard = PhoneGameRules.newChessBoard();
        private static int[] goBoard = PhoneGameRules.newGoBoard();
        private static int selectedChessX = -1;
        private static int selectedChessY = -1;
        private static String gameOpponent = "";
        private static String gameNotice = "本地双人对弈 · 可从在线玩家中发起邀请";

        private int storeScroll;
        private static long chessMoveAnimationStartedAt;
        private static int chessAnimationFromX = -1;
        private static int chessAnimationFromY = -1;
        private static int chessAnimationToX = -1;
        private static int chessAnimationToY = -1;
        private static int chessAnimationPiece;
        private static int chessLastMoveX = -1;
        private static int chessLastMoveY = -1;
        private String workshopNotice = "为同一服务器的玩家发布一个手机软件";
        private int selectedWorkshopApp = -1;
        private int opponentIndex = -1;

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
            int left = 70;
            int top = 72;
            int cell = 24;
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

    }
}
