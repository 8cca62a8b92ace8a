package cn.ixvemex.generated.emelectronicsmod;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;

public final class PhoneClient {
    public static final class PhoneScreen extends Screen {
        private static final List<ResourceLocation> ALL_WALLPAPERS = new ArrayList<>();
        private static final List<Integer> ALL_WALLPAPER_WIDTHS = new ArrayList<>();
        private static final List<Integer> ALL_WALLPAPER_HEIGHTS = new ArrayList<>();
        private static int wallpaperIndex = 0;
        // 动画偏好（无障碍 / 低电量）
        private static boolean reduceMotion = false;
        private static boolean lowPowerMode = false;

        // 对局态（仅客户端）
        private static String gameOpponent = "";
        private static String gameNotice = "本地双人对弈 · 可从在线玩家中发起邀请";
        private static final List<Integer> dizhuHand = new ArrayList<>();
        private static final List<Integer> dizhuSelected = new ArrayList<>();
        private static int dizhuRoomSize = 1;
        private static int dizhuLandlord = -1;
        private static int dizhuTurn = -1;
        private static int dizhuMySeat = -1;
        private static int dizhuLastPlayedCount = 0;
        private static final int[] dizhuPlayerCounts = new int[4];
        private static final List<Integer> dizhuLastCards = new ArrayList<>();
        private static final List<Integer> dizhuBottomCards = new ArrayList<>();
        private static boolean dizhuStarted = false;
        private static String dizhuNotice = "点击牌面选牌，出牌或不要";
        private long appTransitionStartedAt = 0L;
        private int appOriginX = 135;
        private int appOriginY = 220;
        private int appOriginSize = 38;

        private void drawChessLandscapePiece(GuiGraphics g, int cx, int cy, int piece, boolean selected) {
            // A positive piece value gets the lighter fill and red text, while a negative one gets
            // the darker fill and dark text.
            int side = Integer.signum(piece);
            int fill = side > 0 ? 0xFFF5D7A1 : 0xFFE5C486;
            roundedRect(g, cx - 20, cy - 17, cx + 22, cy + 24, 19, 0x55000000);
            roundedRect(g, cx - 21, cy - 21, cx + 21, cy + 21, 20, 0xFF6B4027);
            roundedRect(g, cx - 18, cy - 18, cx + 18, cy + 18, 17, selected ? 0xFFFFE79A : fill);
            roundedOutline(g, cx - 15, cy - 15, cx + 15, cy + 15, 14, 0x9A9B632E);
            drawCenteredScaled(g, chessPieceName(piece), cx, cy - 8, 1.55f, side > 0 ? 0xFFB51F36 : 0xFF222B34);
        }

        private void drawChessLandscapePanel(GuiGraphics g) {
            int left = 650, top = 88, right = 922, bottom = 450;
            softPanel(g, left, top, right, bottom, 0xC53D2415);
            drawScaled(g, "对局信息", left + 24, top + 22, 1.02f, 0xFFFFE5B6);
            drawScaled(g, isRemoteGame("chess") ? "联机对手  " + trim(gameOpponent, 16) : "本地双人对弈", left + 24, top + 54, 0.82f, 0xFFF0D2A0);

            int turn = currentTurn("chess");
            // The turn bar colour follows the sign of the turn: positive, negative, or 0 once the
            // game is over.
            roundedRect(g, left + 20, top + 86, right - 20, top + 124, 8, turn > 0 ? 0xC6A72B37 : turn < 0 ? 0xC33D4852 : 0xC27A5A2D);
            drawScaled(g, turn == 0 ? "本局已结束" : "当前回合  ·  " + chessSideName(turn), left + 34, top + 98, 0.90f, 0xFFFFFFFF);
            drawScaled(g, "红方先行，点击棋子再点击目标位置", left + 24, top + 142, 0.72f, 0xFFD8B98E);
            drawScaled(g, trim(gameNotice, 25), left + 24, top + 170, 0.76f, 0xFFFFE4B0);

            softPanel(g, left + 20, top + 216, right - 20, top + 261, 0xA65D3820);
            drawScaled(g, "房间", left + 34, top + 229, 0.78f, 0xFFFFDCA8);
            drawScaled(g, isRemoteGame("chess") ? "已连接" : "本机牌桌", left + 134, top + 229, 0.78f, 0xFFEAD4B0);
            drawScaled(g, "操作", left + 34, top + 274, 0.78f, 0xFFFFDCA8);
            drawScaled(g, "可邀请在线玩家加入象棋对局", left + 134, top + 274, 0.72f, 0xFFEAD4B0);

            roundedRect(g, left + 20, top + 318, left + 104, top + 363, 8, 0xFFB8792D);
            drawCenteredScaled(g, "重新开局", left + 62, top + 331, 0.78f, 0xFF2C170B);
            roundedRect(g, left + 112, top + 318, left + 196, top + 363, 8, 0xFF356EA8);
            drawCenteredScaled(g, "邀请好友", left + 154, top + 331, 0.78f, 0xFFFFFFFF);
            roundedRect(g, left + 204, top + 318, left + 248, top + 363, 8, 0xFF6B3E32);
            drawCenteredScaled(g, isRemoteGame("chess") ? "退出" : "返回", left + 226, top + 331, 0.70f, 0xFFFFE9D1);
        }

        private void renderDizhuLandscape(GuiGraphics graphics) {
            float scale = dizhuLandscapeScale();
            int left = dizhuLandscapeLeft();
            int top = dizhuLandscapeTop();
            // The table is laid out in a fixed 960x540 space, then translated and scaled to fit
            // the screen. The clear colour fills the letterbox area around it.
            graphics.fill(0, 0, width, height, 0xFF07110D);
            graphics.pose().pushPose();
            graphics.pose().translate(left, top, 0.0f);
            graphics.pose().scale(scale, scale, 1.0f);
            roundedRect(graphics, 0, 0, 960, 540, 0, 0xFF0C3828);
            roundedRect(graphics, 22, 22, 938, 518, 18, 0xFF176B4A);
            drawScaled(graphics, "斗地主 · 16:9 横屏牌桌", 46, 43, 1.45f, 0xFFE7F6D5);
            drawScaled(graphics, "连续按两次 Esc 返回手机", 710, 45, 0.92f, 0xFFBDE6C8);
            drawDizhuLandscapeRoom(graphics);
            // The table, hands and action buttons are drawn only after the game starts. Before
            // that only the room view is shown.
            if (dizhuStarted) drawDizhuLandscapeTable(graphics);
            graphics.pose().popPose();
        }

        private void drawDizhuLandscapeRoom(GuiGraphics g) {
            drawScaled(g, "房间 " + dizhuRoomSize + "/4", 46, 42, 0.92f, 0xFFD9F3E4);
            drawScaled(g, dizhuStarted ? "牌局进行中" : "等待好友加入", 185, 42, 0.82f, 0xFFA8D9BF);

            // Four fixed seats in one row. Seats at or beyond dizhuRoomSize are shown as empty.
            int[] px = {42, 270, 498, 726}, py = {86, 86, 86, 86};
            for (int i = 0; i < 4; i++) {
                int count = dizhuPlayerCounts[i];
                boolean active = i < dizhuRoomSize;
                softPanel(g, px[i], py[i], px[i] + 198, py[i] + 82, i == dizhuMySeat ? 0xD13A8668 : 0x9A0D4B37);
                roundedRect(g, px[i] + 12, py[i] + 14, px[i] + 54, py[i] + 56, 21,
                        active ? (i == dizhuMySeat ? 0xFF22B983 : 0xFF4D83B7) : 0xFF416052);
                drawCenteredScaled(g, active ? (i == dizhuMySeat ? "你" : "玩") : "·", px[i] + 33, py[i] + 23, 0.92f, 0xFFFFFFFF);
                drawScaled(g, active ? i == dizhuMySeat ? "我的座位" : "在线玩家" + (i + 1) : "等待玩家", px[i] + 68, py[i] + 16, 0.82f, 0xFFFFFFFF);
                drawScaled(g, active && dizhuStarted ? count + " 张牌" : active ? "已加入" : "空位", px[i] + 68, py[i] + 40, 0.70f, 0xFFC5E9D1);
                // The landlord tag appears only after the game starts, so a stale landlord index
                // stays hidden in the lobby.
                if (i == dizhuLandlord && dizhuStarted)
                    drawScaled(g, "地主", px[i] + 148, py[i] + 16, 0.70f, 0xFFFFD166);
            }
            if (!dizhuStarted) {
                drawScaled(g, trim(dizhuNotice, 58), 48, 192, 0.86f, 0xFFE7F6D5);
                roundedRect(g, 650, 175, 778, 218, 8, 0xFF356EA8);
                drawCenteredScaled(g, "邀请好友", 714, 187, 0.88f, 0xFFFFFFFF);
                roundedRect(g, 790, 175, 910, 218, 8, 0xFFD8A63A);
                drawCenteredScaled(g, "开始游戏", 850, 187, 0.88f, 0xFF241A0B);
            }
        }

        private void drawDizhuLandscapeTable(GuiGraphics g) {
            softPanel(g, 222, 170, 738, 350, 0x5A0A2E22);
            drawCenteredScaled(g, dizhuLastCards.isEmpty() ? "轮到谁，谁先出牌" : "中央出牌区", 480, 184, 0.92f, 0xFFE2F5E7);
            if (!dizhuLastCards.isEmpty()) {
                drawDizhuCards(g, 350, 218, dizhuLastCards, List.of(), 48, 64);
                drawScaled(g, "上家出牌  " + dizhuLastPlayedCount + " 张", 250, 316, 0.74f, 0xFFBDE6C8);
            }
            drawScaled(g, "底牌", 610, 218, 0.74f, 0xFFFFD166);
            drawDizhuCards(g, 610, 238, dizhuBottomCards, List.of(), 38, 52);
            drawScaled(g, dizhuTurn == dizhuMySeat ? "轮到你出牌" : "等待其他玩家", 250, 327, 0.82f,
                    dizhuTurn == dizhuMySeat ? 0xFFFFE3A5 : 0xFFBDE6C8);

            softPanel(g, 32, 365, 928, 518, 0x94104432);
            roundedRect(g, 48, 378, 178, 410, 8, 0xA52C6C52);
            drawScaled(g, "我的手牌  " + dizhuHand.size() + " 张", 62, 388, 0.78f, 0xFFFFFFFF);
            drawDizhuCards(g, 46, 438, dizhuHand, dizhuSelected, 34, 60);
            drawScaled(g, trim(dizhuNotice, 39), 238, 390, 0.76f, 0xFFD6EBDD);
            drawDizhuActionButton(g, 748, 420, 812, 468, "出牌", 0xFFD8A63A, 0xFF241A0B);
            drawDizhuActionButton(g, 820, 420, 884, 468, "提示", 0xFF4D83B7, 0xFFFFFFFF);
            drawDizhuActionButton(g, 892, 420, 944, 468, "不出", 0xFF315D78, 0xFFFFFFFF);
            drawScaled(g, "头像   聊天   表情   设置", 750, 486, 0.66f, 0xFFBDE6C8);
        }

        private void drawDizhuActionButton(GuiGraphics g, int left, int top, int right, int bottom,
                                           String text, int fill, int color) {
            roundedRect(g, left, top, right, bottom, 8, fill);
            // Text is placed a fixed 15 units below the top, not centred on the button height.
            drawCenteredScaled(g, text, (left + right) / 2, top + 15, 0.80f, color);
        }

        private void showDizhuHint() {
            if (!dizhuStarted) {
                dizhuNotice = "牌局开始后才能提示";
                return;
            }
            if (dizhuTurn != dizhuMySeat) {
                dizhuNotice = "请等待轮到你";
                return;
            }
            List<Integer> hint = new ArrayList<>();
            // When nothing is on the table you lead, so the hint is simply the first card in the
            // hand. An empty hand gives no hint.
            if (dizhuLastCards.isEmpty()) {
                if (!dizhuHand.isEmpty()) hint.add(dizhuHand.get(0));
            } else {
                // First tries combinations the same size as the last play, then any four-card
                // combination, then cards 52 and 53 together. Each step runs only if the earlier
                // ones found nothing, and each gets a fresh budget.
                findDizhuHint(dizhuLastCards.size(), 0, new ArrayList<>(), hint, new int[]{100000});
                if (hint.isEmpty()) findDizhuHint(4, 0, new ArrayList<>(), hint, new int[]{100000});
                if (hint.isEmpty() && dizhuHand.contains(52) && dizhuHand.contains(53)) {
                    hint.add(52);
                    hint.add(53);
                }
            }
            dizhuSelected.clear();
            dizhuSelected.addAll(hint);
            dizhuNotice = hint.isEmpty() ? "没有找到可以压过上家的牌" : "已为你选中提示牌";
        }

        /**
         * Depth-first search over combinations of exactly `size` cards, taken in hand order. It
         * stops at the first one that PhoneGameRules accepts against dizhuLastCards and copies it
         * into `found`. limit is a one-element array so every recursive call draws from the same
         * budget, which caps the work on large hands. When the budget runs out the search gives up
         * and reports no hint.
         */
        private boolean findDizhuHint(int size, int start, List<Integer> now, List<Integer> found, int[] limit) {
            if (now.size() == size) {
                if (PhoneGameRules.isLegalDizhuPlay(now, dizhuLastCards)) {
                    found.addAll(now);
                    return true;
                }
                return false;
            }
            // Cuts a branch when too few cards remain after `start` to fill the combination, or
            // when the shared budget is used up.
            if (limit[0]-- <= 0 || dizhuHand.size() - start < size - now.size()) return false;
            for (int i = start; i < dizhuHand.size(); i++) {
                now.add(dizhuHand.get(i));
                if (findDizhuHint(size, i + 1, now, found, limit)) return true;
                now.remove(now.size() - 1);
            }
            return false;
        }

        private void dizhuLandscapeClick(double mx, double my) {
            // Coordinates here are already in the 960x540 table space. Anything outside it is
            // ignored.
            if (mx < 0 || mx > 960 || my < 0 || my > 540) return;
            // The invite and start buttons are checked before the started test, because they exist
            // only before the game starts. An x of exactly 790 counts as invite.
            if (!dizhuStarted && my >= 170 && my <= 225) {
                if (mx >= 630 && mx <= 790) inviteSelected("dou_dizhu");
                else if (mx >= 790 && mx <= 910) sendAction("start", "dou_dizhu", "", 0, 0, 0, 0);
                return;
            }
            if (!dizhuStarted) return;
            if (my >= 425 && my <= 510 && mx >= 34 && mx <= 730 && !dizhuHand.isEmpty()) {
                int index = dizhuCardAt(mx, my, 46, 438, 34, 60);
                if (index >= 0) {
                    int card = dizhuHand.get(index);
                    // Removes by value, not by index, so a second click on a selected card
                    // deselects it.
                    if (!dizhuSelected.remove(Integer.valueOf(card))) dizhuSelected.add(card);
                    dizhuNotice = "已选 " + dizhuSelected.size() + " 张牌";
                }
                return;
            }
            if (my >= 414 && my <= 476 && mx >= 748 && mx <= 812) {
                // Playing requires that it is your turn and at least one card is selected.
                // Otherwise only the notice text changes.
                if (dizhuTurn != dizhuMySeat) dizhuNotice = "请等待轮到你";
                else if (dizhuSelected.isEmpty()) dizhuNotice = "请先选择要出的牌";
                else {
                    // Cards are sent comma-separated in the order they were selected.
                    String cards = dizhuSelected.stream().map(String::valueOf).collect(Collectors.joining(","));
                    sendAction("play", "dou_dizhu", "cards:" + cards, 0, 0, 0, 0);
                    dizhuSelected.clear();
                    dizhuNotice = "已出牌，等待其他玩家";
                }
            } else if (my >= 414 && my <= 476 && mx >= 820 && mx <= 884) showDizhuHint();
            else if (my >= 414 && my <= 476 && mx >= 892 && mx <= 944) {
                if (dizhuTurn != dizhuMySeat) dizhuNotice = "请等待轮到你";
                else {
                    // The selection is dropped before passing so no stale cards stay marked.
                    dizhuSelected.clear();
                    sendAction("pass", "dou_dizhu", "", 0, 0, 0, 0);
                    dizhuNotice = "你选择不要，等待其他玩家";
                }
            }
        }
        private float appTransitionProgress() {
            if (reduceMotion || lowPowerMode) return 1.0f;
            // 展开 230 ms，五次方缓出
            float app = (Util.getMillis() - appTransitionStartedAt) / 230.0f;
            // The clamp keeps the progress at 0 if the start time lies in the future and at 1 once
            // the 230 ms have passed.
            app = Math.max(0.0f, Math.min(1.0f, app));
            return 1.0f - (float) Math.pow(1.0f - app, 5.0);
        }

        private void renderOpeningApp(GuiGraphics g, int x, int y, int mouseX, int mouseY,
                                      int screenX, int screenY, float scale, float progress) {
            int originLeft = appOriginX - appOriginSize / 2;
            int originTop = appOriginY - appOriginSize / 2;
            int left = Math.round(lerp(originLeft, 7, progress));
            int top = Math.round(lerp(originTop, 7, progress));
            int right = Math.round(lerp(originLeft + appOriginSize, 263, progress));
            int bottom = Math.round(lerp(originTop + appOriginSize, 433, progress));
            // Rounds the left and top edges down and the right and bottom edges up, so the clip
            // box covers every partly covered pixel of the scaled frame.
            int clipLeft = screenX + (int) Math.floor((x + left) * scale);
            int clipTop = screenY + (int) Math.floor((y + top) * scale);
            int clipRight = screenX + (int) Math.ceil((x + right) * scale);
            int clipBottom = screenY + (int) Math.ceil((y + bottom) * scale);

            // Pops the caller's scaled pose so the scissor box below is set in raw screen
            // coordinates. The caller must have pushed exactly one pose before this call. The
            // method pushes a matching one again at the end, so the caller's later pop still
            // balances.
            g.pose().popPose();
            g.enableScissor(clipLeft, clipTop, clipRight, clipBottom);
            g.pose().pushPose();
            g.pose().translate(screenX, screenY, 0);
            g.pose().scale(scale, scale, 1);
            roundedRect(g, x + left, y + top, x + right, y + bottom,
                    Math.max(8, Math.round(12 * (1.0f - progress))), 0xFF101A29);

            // 页面被放进逐渐变大的临时屏幕框中，而不是线性拉伸位图。
            float contentScaleX = Math.max(0.01f, (right - left) / 256.0f);
            float contentScaleY = Math.max(0.01f, (bottom - top) / 426.0f);
            g.pose().pushPose();
            g.pose().translate(x + left, y + top, 0);
            g.pose().scale(contentScaleX, contentScaleY, 1);
            // Moves the page origin (x+7, y+7) to the box corner before the scale is applied.
            g.pose().translate(-(x + 7), -(y + 7), 0);
            if (isSettingsPage()) {
                g.fill(x + 7, y + 7, x + 263, y + 433, 0xFFF2F2F7);
            } else {
                g.fill(x + 7, y + 7, x + 263, y + 433, 0xFF0D1827);
            }
            // Page content is drawn only from 16% progress onward. Before that the box is too
            // small to show it.
            if (progress >= 0.16f) renderPage(g, x, y, mouseX, mouseY);
            g.pose().popPose();

            g.disableScissor();
            g.pose().pushPose();
            g.pose().translate(screenX, screenY, 0);
            g.pose().scale(scale, scale, 1);
            roundedOutline(g, x + left, y + top, x + right, y + bottom, 10, 0x80FFFFFF);
        }

        private float lerp(float start, float end, float progress) {
            return start + (end - start) * progress;
        }

        private static float clamp01(final float v) {
            return Math.max(0.0f, Math.min(1.0f, v));
        }

        /** 标准 cubic-bezier 缓动求值：按 x 反求参数再求 y。 */
        private static float cubicBezier(final float x1, final float y1, final float x2, final float y2, final float x) {
            double cx = 3.0 * x1;
            double bx = 3.0 * (x2 - x1) - cx;
            double ax = 1.0 - cx - bx;
            double cy = 3.0 * y1;
            double by = 3.0 * (y2 - y1) - cy;
            double ay = 1.0 - cy - by;
            double t = x;
            for (int i = 0; i < 7; i++) {
                double cur = ((ax * t + bx) * t + cx) * t;
                double der = (3.0 * ax * t + 2.0 * bx) * t + cx;
                if (Math.abs(der) < 1.0E-6) break;
                t -= (cur - x) / der;
            }
            t = Math.max(0.0, Math.min(1.0, t));
            return (float) (((ay * t + by) * t + cy) * t);
        }

        private static float fastOutSlowIn(final float t) {
            return cubicBezier(0.4f, 0.0f, 0.2f, 1.0f, clamp01(t));
        }

        /**
         * Overshoots above 1 before it settles. t = 0 gives 0 and t = 1 gives exactly 1, and input
         * outside [0,1] is clamped first.
         */
        private static float easeOutBack(final float t) {
            final float c1 = 1.70158f;
            final float c3 = c1 + 1.0f;
            final float p = clamp01(t) - 1.0f;
            return 1.0f + c3 * p * p * p + c1 * p * p;
        }

        /**
         * Scales the colour's existing alpha rather than replacing it. For example, alpha 0x80
         * with a factor of 0.5 gives 0x40, and the RGB is kept.
         */
        private static int withAlpha(final int color, final float alpha) {
            final int a = (int) ((color >>> 24 & 0xFF) * clamp01(alpha));
            return a << 24 | color & 0xFFFFFF;
        }

        private void renderWallpaper(GuiGraphics g, int x, int y) {
            ensureWallpapersLoaded();
            int left = x + 7, top = y + 7;
            int dw = 256, dh = 426;
            // floorMod wraps both negative and oversized indices. It throws if no wallpapers are
            // loaded.
            int slot = Math.floorMod(wallpaperIndex, ALL_WALLPAPERS.size());
            ResourceLocation wp = ALL_WALLPAPERS.get(slot);
            int tw = ALL_WALLPAPER_WIDTHS.get(slot);
            int th = ALL_WALLPAPER_HEIGHTS.get(slot);
            int sw, sh, sx, sy;
            float destRatio = dw / (float) dh, textureRatio = tw / (float) th;
            // Crops the texture to the 256:426 shape of the screen so it fills the screen without
            // stretching. For example, a 512x512 texture is wider than the target, so it keeps the
            // full height, sw = round(512*0.601) = 308 and sx = 102.
            if (textureRatio < destRatio) { sw = tw; sh = Math.max(1, Math.round(tw / destRatio)); sx = 0; sy = (th - sh) / 2; }
            else { sw = Math.max(1, Math.round(th * destRatio)); sh = th; sx = (tw - sw) / 2; sy = 0; }
            g.blit(wp, left, top, dw, dh, sx, sy, sw, sh, tw, th);
        }
    }
}
