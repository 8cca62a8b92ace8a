package cn.ixvemex.generated.generatedmod;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;

public final class PhoneClient {
    public static final class PhoneScreen extends Screen {
        private static int chessBoard[] = PhoneGameRules.newChessBoard();
        private static int selectedChessX = -1;
        private static int selectedChessY = -1;
        private static String gameOpponent = "";
        private static String gameNotice = "本地双人对弈 · 可从在线玩家中发起邀请";
        private static String incomingInviteGame = "";
        private boolean dizhuLandscape;
        private boolean chessLandscape;
        private static final List<Integer> dizhuHand = new ArrayList<>();
        private static final List<Integer> dizhuSelected = new ArrayList<>();
        private static int dizhuRoomSize = 1;
        private static int dizhuLandlord = -1;
        private static int dizhuTurn = -1;
        private static int dizhuMySeat = -1;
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

        private enum Page {
            LOCK, PASSCODE, HOME, CAMERA, CALCULATOR, MUSIC, CHAT, WEATHER, SETTINGS, ACCOUNT, GENERAL, ACCESSIBILITY, STANDBY, BATTERY, PASSWORD, STORE, CHESS, GOMOKU, WECHAT_LOGIN, LUDO, EDGE, QQ_MUSIC, DOU_DIZHU
        }

        private Page page = Page.LOCK;
        private int shakeTicks;
        private int transitionTicks;
        private boolean appTransitionActive;

        @Override
        public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // The landscape tables replace the whole phone frame and draw nothing of it. Chess
            // takes priority if both flags are set.
            if (chessLandscape) {
                renderChessLandscape(graphics);
                return;
            }
            if (dizhuLandscape) {
                renderDizhuLandscape(graphics);
                return;
            }
            graphics.fill(0, 0, width, height, -2063333879);
            int x = phoneX();
            int y = phoneY();
            float scale = uiScale();
            graphics.pose().pushPose();
            graphics.pose().translate(x, y, 0.0F);
            graphics.pose().scale(scale, scale, 1.0F);
            // While shaking, the x offset cycles -3, 0, 3 with shakeTicks, and every frame layer
            // moves with it.
            int sx = shakeTicks > 0 ? (shakeTicks % 3 - 1) * 3 : 0;
            int sy = 0;
            // Outer device shadow and frame layers.
            roundedRect(graphics, sx - 13, sy - 13, sx + 283, sy + 453, 23, 0x22000000);
            roundedRect(graphics, sx - 10, sy - 10, sx + 280, sy + 450, 21, 0x30000000);
            roundedRect(graphics, sx - 7, sy - 7, sx + 277, sy + 447, 19, -16250354);
            roundedRect(graphics, sx - 4, sy - 4, sx + 274, sy + 444, 18, -9274490);
            roundedRect(graphics, sx - 2, sy - 2, sx + 272, sy + 442, 17, -14341324);
            roundedRect(graphics, sx, sy, sx + 270, sy + 440, 16, -16250354);

            // Clip drawing to the screen area.
            graphics.enableScissor(x + Math.round(7 * scale), y + Math.round(7 * scale), x + Math.round(263 * scale), y + Math.round(433 * scale));
            renderWallpaper(graphics, sx, sy);
            float transition = appTransitionActive ? appTransitionProgress() : 1f;
            if (page == Page.LOCK || page == Page.PASSCODE) {
                renderLock(graphics, sx, sy);
            } else if (appTransitionActive && page != Page.HOME) {
                renderOpeningApp(graphics, sx, sy, mouseX, mouseY, x, y, scale, transition);
            } else {
                if (page != Page.HOME) {
                    // Settings pages get a flat light background, other apps a dark gradient.
                    if (isSettingsPage()) graphics.fill(sx + 7, sy + 7, sx + 263, sy + 433, -855305);
                    else graphics.fillGradient(sx + 7, sy + 7, sx + 263, sy + 433, 2030506013, -1810884052);
                }
                renderPage(graphics, sx, sy, mouseX, mouseY);
            }
            // During an app-opening animation the status bar and home indicator only reappear once
            // the transition passes 76%.
            if (!appTransitionActive || transition >= 0.76f) {
                renderStatusBar(graphics, sx, sy);
                renderHomeIndicator(graphics, sx, sy);
            }
            if (transitionTicks > 0 && !appTransitionActive) {
                // The dim overlay's alpha grows with transitionTicks, 9 per tick, capped at 82. At
                // 5 ticks it is 45, or 0x2D.
                int olight = Math.min(82, transitionTicks * 9);
                roundedRect(graphics, sx + 7, sy + 7, sx + 263, sy + 433, 16, olight << 24 | 0x142338);
            }
            // The invite modal is drawn inside the scissor and under the corner mask, so it is
            // clipped to the screen like the apps.
            if (!incomingInviteGame.isEmpty()) renderInviteModal(graphics, sx, sy);
            graphics.disableScissor();
            // The corner mask is painted after the scissor is released, in frame color, to round
            // off the rectangular clip.
            maskScreenCorners(graphics, sx + 7, sy + 7, sx + 263, sy + 433, 14, -16250354);
            graphics.pose().popPose();
            // Widgets are skipped during an app transition so they do not appear over the
            // animation. They also sit outside the pose transform and use raw screen coordinates.
            if (!appTransitionActive) for (Renderable renderable : this.renderables) renderable.render(graphics, mouseX, mouseY, partialTick);
        }

        /**
         * Both landscape tables fit a 960x540 design into the window, keeping its aspect ratio,
         * and center the leftover space. For a 1920x1200 window the scale is min(2.0, 2.22) = 2.0,
         * so the left edge is 0 and the top edge is (1200 - 1080)/2 = 60.
         */
        private float dizhuLandscapeScale() { return Math.min((float)this.width / 960f, (float)this.height / 540f); }
        private int dizhuLandscapeLeft() { return Math.round((this.width - 960f * dizhuLandscapeScale()) / 2f); }
        private int dizhuLandscapeTop() { return Math.round((this.height - 540f * dizhuLandscapeScale()) / 2f); }
        /**
         * This is the inverse of the translate-then-scale used when drawing, so click tests can
         * use the same 960x540 coordinates as the render code.
         */
        private double toDizhuX(double mouseX) { return (mouseX - dizhuLandscapeLeft()) / dizhuLandscapeScale(); }
        private double toDizhuY(double mouseY) { return (mouseY - dizhuLandscapeTop()) / dizhuLandscapeScale(); }
        private float chessLandscapeScale() { return Math.min((float)this.width / 960f, (float)this.height / 540f); }
        private int chessLandscapeLeft() { return Math.round((this.width - 960f * chessLandscapeScale()) / 2f); }
        private int chessLandscapeTop() { return Math.round((this.height - 540f * chessLandscapeScale()) / 2f); }
        private double toChessX(double mouseX) { return (mouseX - chessLandscapeLeft()) / chessLandscapeScale(); }
        private double toChessY(double mouseY) { return (mouseY - chessLandscapeTop()) / chessLandscapeScale(); }

        private void renderChessLandscape(GuiGraphics graphics) {
            float scale = chessLandscapeScale();
            int left = chessLandscapeLeft();
            int top = chessLandscapeTop();
            graphics.fill(0, 0, this.width, this.height, -15265780);
            graphics.pose().pushPose();
            graphics.pose().translate(left, top, 0.0F); graphics.pose().scale(scale, scale, 1.0F);
            roundedRect(graphics, 0, 0, 960, 540, 0, -12967660);
            roundedRect(graphics, 18, 18, 942, 522, 18, -9420001);
            for (int grain = 0; grain < 18; grain++) {
                // Grain lines are spaced 91 units apart and wrap modulo 912, so all 18 stay within
                // the felt: grain 10 lands at 24 + 910 % 912 = 934.
                int x = 24 + grain * 91 % 912; graphics.fill(x, 22, x + 2, 518, 405803016);
            }
            roundedRect(graphics, 34, 34, 926, 506, 14, -7974618);
            roundedOutline(graphics, 34, 34, 926, 506, 14, -1462592933);
            drawScaled(graphics, "中国象棋", 58, 47, 1.18f, -665695);
            drawScaled(graphics, "16:9 横屏牌桌", 188, 49, 0.78f, -2575492);
            drawScaled(graphics, "连续按两次 Esc 返回手机", 687, 49, 0.78f, -1916012);
            drawChessLandscapeBoard(graphics);
            drawChessLandscapePanel(graphics);
            graphics.pose().popPose();
        }

        private void drawChessLandscapeBoard(GuiGraphics g) {
            int x = 145, y = 70, s = 45;
            int right = x + s * 8, bottom = y + s * 9;
            roundedRect(g, x - 18, y - 18, right + 18, bottom + 18, 12, -13953268);
            roundedRect(g, x - 13, y - 13, right + 13, bottom + 13, 9, -2056102);
            roundedRect(g, x - 7, y - 7, right + 7, bottom + 7, 4, -2645926);
            for (int i = 0; i <= 9; i++) g.fill(x, y + i * s, right + 1, y + i * s + 2, -11719143);
            for (int i = 0; i <= 8; i++) g.fill(x + i * s, y, x + i * s + 2, bottom + 1, -11719143);
            // Light fill between rows 4 and 5 covers the grid lines across the river.
            g.fill(x, y + s * 4 + 2, right + 1, y + s * 5 - 1, -2316443);
            drawChessPalace(g, x, y, s, 0); drawChessPalace(g, x, y, s, 7);
            drawCenteredScaled(g, "楚  河", x + s * 2, y + s * 4 + 14, 1.02f, -10407400);
            drawCenteredScaled(g, "汉  界", x + s * 6, y + s * 4 + 14, 1.02f, -10407400);
            // The piece being animated into its destination is drawn separately below.
            for (int row = 0; row < 10; row++) for (int col = 0; col < 9; col++) {
                // While a move animation is running (under 420 ms since it started), the
                // destination square is skipped so the piece is not drawn twice. The moving copy
                // is drawn at the end of the method, on top of the grid and the last-move outline.
                int piece = PhoneGameRules.get(chessBoard, col, row); boolean destAnim = chessMoveAnimationStartedAt > 0L && chessAnimationToX == col && chessAnimationToY == row && Util.getMillis() - chessMoveAnimationStartedAt < 420L; if (piece != 0 && !destAnim) drawChessLandscapePiece(g, x + col * s, y + row * s, piece, col == selectedChessX && row == selectedChessY);
            }
            // The phase flips between 0 and 1 every 180 ms, so the outline around the last move
            // grows and shrinks by one unit as a pulse.
            if (chessLastMoveX >= 0 && chessLastMoveY >= 0) { int phase = (int)(Util.getMillis() / 180L) % 2; roundedOutline(g, x + chessLastMoveX * s - 19 - phase, y + chessLastMoveY * s - 19 - phase, x + chessLastMoveX * s + 20 + phase, y + chessLastMoveY * s + 20 + phase, 18, -253546946); }
            // Progress goes from 0 to 1 over 420 ms and is then eased with smoothstep, p*p*(3-2p).
            // At half time p=0.5 gives 0.5, but at p=0.25 it gives 0.156, so the piece starts
            // slowly and settles gently.
            if (chessMoveAnimationStartedAt > 0L && chessAnimationToX >= 0 && Util.getMillis() - chessMoveAnimationStartedAt < 420L) { float progress = Math.min(1f, (Util.getMillis() - chessMoveAnimationStartedAt) / 420f); progress = progress * progress * (3f - 2f * progress); int ax = Math.round(lerp(x + chessAnimationFromX * s, x + chessAnimationToX * s, progress)); int ay = Math.round(lerp(y + chessAnimationFromY * s, y + chessAnimationToY * s, progress)); drawChessLandscapePiece(g, ax, ay, chessAnimationPiece, false); }
        }

        private void drawChessPalace(GuiGraphics g, int ox, int oy, int s, int side) {
            int px = ox + 3 * s, py = oy + side * s, c = -11719143;
            // Each palace is drawn as two diagonals of 2x2 dots across the 2x2-cell square
            // starting at column 3. side 0 gives the top palace and side 7 the bottom one.
            for (int i = 0; i <= s * 2; i++) { int a = py + i, b = py + s * 2 - i; g.fill(px + i, a, px + i + 2, a + 2, c); g.fill(px + i, b, px + i + 2, b + 2, c); }
        }

        private void drawChessLandscapePiece(GuiGraphics g, int cx, int cy, int piece, boolean selected) {
            // The sign of the piece value picks the side: positive pieces get the red-style face
            // and text.
            int side = Integer.signum(piece); int face = side > 0 ? -665695 : -1719162;
            roundedRect(g, cx - 20, cy - 17, cx + 22, cy + 24, 19, 0x55000000);
            roundedRect(g, cx - 21, cy - 21, cx + 21, cy + 21, 20, -9748441);
            roundedRect(g, cx - 18, cy - 18, cx + 18, cy + 18, 17, selected ? -6246 : face);
            roundedOutline(g, cx - 15, cy - 15, cx + 15, cy + 15, 14, -1701092562);
            drawCenteredScaled(g, chessPieceName(piece), cx, cy - 8, 1.55f, side > 0 ? -4907210 : -14537932);
        }

        private void drawChessLandscapePanel(GuiGraphics g) {
            int x = 650, y = 88;
            softPanel(g, x, y, 922, 450, -985848811);
            drawScaled(g, "对局信息", x + 24, y + 22, 1.02f, -6730);
            drawScaled(g, isRemoteGame("chess") ? "联机对手  " + trim(gameOpponent, 16) : "本地双人对弈", x + 24, y + 54, 0.82f, -994656);
            int turn = currentTurn("chess");
            // The turn is 0 when the game is over, which selects the neutral banner color and the
            // finished text.
            roundedRect(g, x + 20, y + 86, 902, y + 124, 8, turn > 0 ? -962122953 : turn < 0 ? -1019393966 : -1032168915);
            drawScaled(g, turn == 0 ? "本局已结束" : "当前回合  ·  " + chessSideName(turn), x + 34, y + 98, 0.90f, -1);
            drawScaled(g, "红方先行，点击棋子再点击目标位置", x + 24, y + 142, 0.72f, -2573938);
            drawScaled(g, trim(gameNotice, 25), x + 24, y + 170, 0.76f, -6992);
            softPanel(g, x + 20, y + 216, 902, y + 261, -1503840224);
            drawScaled(g, "房间", x + 34, y + 229, 0.78f, -9048);
            drawScaled(g, isRemoteGame("chess") ? "已连接" : "本机牌桌", x + 134, y + 229, 0.78f, -1387344);
            drawScaled(g, "操作", x + 34, y + 274, 0.78f, -9048);
            drawScaled(g, "点击右侧按钮开始新的棋局", x + 134, y + 274, 0.72f, -1387344);
            roundedRect(g, x + 20, y + 318, x + 128, y + 363, 8, -4687571);
            drawCenteredScaled(g, "重新开局", x + 74, y + 331, 0.90f, -13887733);
            roundedRect(g, x + 142, y + 318, x + 248, y + 363, 8, -9748942);
            drawCenteredScaled(g, isRemoteGame("chess") ? "退出联机" : "返回手机", x + 195, y + 331, 0.82f, -5679);
        }

        // Full-screen 16:9 Dou Dizhu table.
        private void renderDizhuLandscape(GuiGraphics graphics) {
            float scale = dizhuLandscapeScale();
            int left = dizhuLandscapeLeft();
            int top = dizhuLandscapeTop();
            graphics.fill(0, 0, this.width, this.height, -16314099);
            graphics.pose().pushPose();
            graphics.pose().translate(left, top, 0.0F);
            graphics.pose().scale(scale, scale, 1.0F);
            roundedRect(graphics, 0, 0, 960, 540, 0, -15976408);
            roundedRect(graphics, 22, 22, 938, 518, 18, -15242422);
            drawScaled(graphics, "斗地主 · 16:9 横屏牌桌", 46, 43, 1.45f, -1575211);
            drawScaled(graphics, "连续按两次 Esc 返回手机", 710, 45, 0.92f, -4331832);
            drawDizhuLandscapeRoom(graphics);
            if (dizhuStarted) drawDizhuLandscapeTable(graphics);
            graphics.pose().popPose();
        }

        private void drawDizhuLandscapeRoom(GuiGraphics g) {
            softPanel(g, 44, 84, 916, 154, -1710404809);
            drawScaled(g, "房间 " + dizhuRoomSize + "/4" + (dizhuStarted ? "  ·  牌局进行中" : "  ·  等待玩家加入"), 66, 101, 1.10f, -1);
            for (int i = 0; i < 4; i++) {
                int sx = 66 + i * 214; int count = dizhuPlayerCounts[i];
                softPanel(g, sx, 123, sx + 190, 148, i == dizhuMySeat ? -1035371421 : -1978319054);
                drawScaled(g, i == dizhuMySeat ? "你" : "玩家" + (i + 1), sx + 14, 130, 0.90f, -1);
                // The landlord label takes precedence over the joined or empty state of the seat.
                drawScaled(g, i == dizhuLandlord ? "地主" : i < dizhuRoomSize ? "已加入" : "空位", sx + 102, 130, 0.78f, -2494504);
                if (dizhuStarted) drawScaled(g, count + " 张", sx + 145, 130, 0.72f, -7259);
            }
            if (!dizhuStarted) {
                drawScaled(g, trim(dizhuNotice, 58), 66, 184, 0.88f, -1575211);
                roundedRect(g, 650, 176, 782, 218, 8, -13275480);
                drawCenteredScaled(g, "邀请好友", 716, 188, 0.95f, -1);
                roundedRect(g, 796, 176, 894, 218, 8, -2578886);
                drawCenteredScaled(g, "开始游戏", 845, 188, 0.90f, -14411253);
            }
        }

        private void drawDizhuLandscapeTable(GuiGraphics g) {
            if (!dizhuLastCards.isEmpty()) {
                drawScaled(g, "上家出牌", 66, 251, 0.88f, -4331832);
                drawDizhuCards(g, 66, 270, dizhuLastCards, List.of(), 48, 62);
            } else {
                drawCenteredScaled(g, "牌局开始，轮到谁谁先出牌", 480, 275, 1.0f, -4331832);
            }
            int sy = 365; drawDizhuCards(g, 66, sy, dizhuHand, dizhuSelected, 29, 54);
            drawScaled(g, trim(dizhuNotice, 66), 66, 492, 0.86f, -1);
            roundedRect(g, 714, 458, 820, 505, 8, -2578886);
            drawCenteredScaled(g, "出牌", 767, 470, 0.98f, -14411253);
            roundedRect(g, 834, 458, 894, 505, 8, -13542024);
            drawCenteredScaled(g, "不要", 864, 470, 0.92f, -1);
            drawScaled(g, dizhuTurn == dizhuMySeat ? "轮到你出牌" : "等待其他玩家", 714, 430, 0.82f, dizhuTurn == dizhuMySeat ? -7259 : -4331832);
        }

        private void dizhuLandscapeClick(double x, double y) {
            // Clicks arrive already converted to table units by toDizhuX/toDizhuY. Anything in the
            // letterbox outside the 960x540 table is ignored.
            if (x < 0 || x > 960 || y < 0 || y > 540) return;
            // Before the game starts, the strip y 170..225 holds the invite and start buttons.
            // Their hit areas, x 630..790 and 790..910, are wider than the drawn buttons at
            // 650..782 and 796..894. At x=790 the invite check wins.
            if (!dizhuStarted && y >= 170 && y <= 225) { if (x >= 630 && x <= 790) inviteSelected("dou_dizhu"); else if (x >= 790 && x <= 910) sendAction("start", "dou_dizhu", "", 0, 0, 0, 0); return; }
            if (!dizhuStarted) return;
            // Map the click onto the overlapping hand cards to toggle selection.
            if (y >= 350 && y <= 450 && !dizhuHand.isEmpty()) { int gap = dizhuHand.size() <= 1 ? 29 : Math.max(1, Math.min(30, 828 / (dizhuHand.size() - 1))); int index = (int)((x - 66 + gap / 2) / gap); if (index >= 0 && index < dizhuHand.size()) { int card = dizhuHand.get(index); if (!dizhuSelected.remove(Integer.valueOf(card))) dizhuSelected.add(card); dizhuNotice = "已选 " + dizhuSelected.size() + " 张牌"; } return; }
            if (y >= 450 && y <= 515 && x >= 700 && x <= 825) {
                // Turn and selection are checked locally before sending, so an empty or
                // out-of-turn play never reaches sendAction.
                if (dizhuTurn != dizhuMySeat) { dizhuNotice = "请等待轮到你"; return; }
                if (dizhuSelected.isEmpty()) { dizhuNotice = "请先选择要出的牌"; return; }
                // Cards go out as one comma-joined list in selection order, for example
                // "cards:12,13,14". The selection is cleared at once, without waiting for a reply.
                String cards = dizhuSelected.stream().map(String::valueOf).collect(Collectors.joining(",")); sendAction("play", "dou_dizhu", "cards:" + cards, 0, 0, 0, 0); dizhuSelected.clear(); dizhuNotice = "已出牌，等待其他玩家";
            } else if (y >= 450 && y <= 515 && x >= 825) {
                // Passing clears any selection so stale choices do not carry into the next turn.
                // The clear happens only on your own turn; otherwise only the notice changes.
                if (dizhuTurn == dizhuMySeat) { dizhuSelected.clear(); sendAction("pass", "dou_dizhu", "", 0, 0, 0, 0); dizhuNotice = "你选择不要，等待其他玩家"; } else dizhuNotice = "请等待轮到你";
            }
        }

    }
}
