package cn.ixvemex.generated.emelectronicsmod;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

public final class PhoneClient {

    public static final class PhoneScreen extends Screen {
        private static int wechatTab = 0;
        private static int wechatConversation = -1;
        private static boolean wechatDataInitialized = false;
        private boolean dizhuLandscape = false;
        private static String lastScreenshot = "";
        private static final List<WechatConversation> WECHAT_CONVERSATIONS = new ArrayList<>();
        private static final List<String> WECHAT_CHANNELS = new ArrayList<>();
        private static final Queue<PhoneChatStatePayload> PENDING_WECHAT_MESSAGES = new ConcurrentLinkedQueue<>();
        private static int[] gomokuBoard = PhoneGameRules.newGomokuBoard();
        private static String gameNotice = "本地双人对弈 · 可从在线玩家中发起邀请";
        private static String incomingInviteGame = "";
        private static String incomingInvitePlayer = "";
        private static long incomingInviteAnimationStartedAt;
        private static long wechatTabAnimationStartedAt;
        private static int wechatTabPrevious;
        private static String cameraNotice = "将保存当前游戏画面";

        private void renderGomoku(GuiGraphics g, int ox, int oy) {
            renderHeader(g, ox, oy, "五子棋");
            renderOpponentBar(g, ox, oy, "gomoku");
            int cell = 14;
            int left = ox + 37;
            int top = oy + 124;
            roundedRect(g, left - 9, top - 9, left + cell * 14 + 9, top + cell * 14 + 9, 6, -2514595);
            // Fifteen lines each way, 14 px apart, make the 15×15 grid. The board array is
            // row-major, index row * 15 + col.
            for (int i = 0; i < 15; i++) {
                g.fill(left + i * cell, top, left + i * cell + 1, top + cell * 14 + 1, -10994649);
                g.fill(left, top + i * cell, left + cell * 14 + 1, top + i * cell + 1, -10994649);
            }
            // Star points sit at intersections 3, 7 and 11 on each axis.
            int[] stars = {3, 7, 11};
            for (int sx : stars) for (int sy : stars)
                roundedRect(g, left + sx * cell - 2, top + sy * cell - 2, left + sx * cell + 3, top + sy * cell + 3, 2, -11521249);
            for (int row = 0; row < 15; row++) for (int col = 0; col < 15; col++) {
                int stone = gomokuBoard[row * 15 + col];
                if (stone != 0) drawStone(g, left + col * cell, top + row * cell, stone);
            }
            int turn = currentTurn("gomoku");
            // A turn value of 0 means the game is over.
            drawScaled(g, turn == 0 ? "本局已结束" : "轮到" + gomokuSideName(turn), ox + 18, oy + 340, 0.95F, 0xFFFFFFFF);
            drawScaled(g, trim(gameNotice, 31), ox + 18, oy + 360, 0.72F, -3877141);
            renderGameControls(g, ox, oy, "gomoku");
        }

        private void drawStone(GuiGraphics g, int cx, int cy, int stone) {
            int shadow = 0x44000000;
            roundedRect(g, cx - 6, cy - 5, cx + 7, cy + 8, 6, shadow);
            // Stone 1 is drawn dark and any other non-zero stone light. The shadow is the same
            // shape, offset 2 px down.
            roundedRect(g, cx - 6, cy - 7, cx + 7, cy + 6, 6, stone == 1 ? -15263199 : -724504);
            g.fill(cx - 3, cy - 5, cx + 2, cy - 4, stone == 1 ? -10919828 : 0xFFFFFFFF);
        }

        private void renderGameControls(GuiGraphics g, int ox, int oy, String game) {
            softPanel(g, ox + 18, oy + 393, ox + 118, oy + 419, -1036297607);
            drawCenteredScaled(g, "重新开局", ox + 68, oy + 401, 0.82F, 0xFFFFFFFF);
            softPanel(g, ox + 126, oy + 393, ox + 270 - 18, oy + 419, -1269415588);
            drawCenteredScaled(g, isRemoteGame(game) ? "退出联机" : "返回主屏", ox + 189, oy + 401, 0.82F, -10018);
        }

        private void renderInviteModal(GuiGraphics g, int ox, int oy) {
            g.fill(ox + 7, oy + 7, ox + 263, oy + 433, -1710880240);
            // The invite pops in over 260 ms, scaling from 0.72 to 1 and fading in around the
            // modal centre.
            float pop = fastOutSlowIn(clamp01((Util.getMillis() - incomingInviteAnimationStartedAt) / 260.0F));
            float popScale = 0.72F + 0.28F * pop;
            float popAlpha = pop;
            float centerX = ox + 135.0F;
            float centerY = oy + 215.5F;
            g.pose().pushPose();
            // Translate, scale, then translate back, so the scaling is centred on the modal rather
            // than the screen origin.
            g.pose().translate(centerX, centerY, 0.0F);
            g.pose().scale(popScale, popScale, 1.0F);
            g.pose().translate(-centerX, -centerY, 0.0F);
            softPanelAlpha(g, ox + 28, oy + 139, ox + 270 - 28, oy + 292, -98094007, popAlpha);
            drawCenteredScaled(g, "联机邀请", ox + 135, oy + 159, 1.22F, 0xFFFFFFFF);
            drawCenteredScaled(g, trim(incomingInvitePlayer, 18), ox + 135, oy + 190, 1.0F, -8024);
            drawCenteredScaled(g, "邀请你游玩" + gameDisplayName(incomingInviteGame), ox + 135, oy + 213, 0.84F, -3548432);
            softPanelAlpha(g, ox + 42, oy + 239, ox + 126, oy + 269, -516130201, popAlpha);
            drawCenteredScaled(g, "接受", ox + 84, oy + 249, 0.92F, 0xFFFFFFFF);
            softPanelAlpha(g, ox + 144, oy + 239, ox + 228, oy + 269, -798342064, popAlpha);
            drawCenteredScaled(g, "拒绝", ox + 186, oy + 249, 0.92F, 0xFFFFFFFF);
            g.pose().popPose();
        }

        private void renderCamera(GuiGraphics g, int ox, int oy) {
            renderHeader(g, ox, oy, "相机");
            softPanel(g, ox + 17, oy + 78, ox + 270 - 17, oy + 316, -16314344);
            // The horizon line follows the player's pitch
            int horizon = oy + 197 + (minecraft.player == null ? 0 : Math.round(minecraft.player.getXRot() * .5F));
            g.fill(ox + 21, oy + 82, ox + 270 - 21, horizon, -10188379);
            g.fill(ox + 21, horizon, ox + 270 - 21, oy + 312, -14399949);
            g.fill(ox + 135, oy + 105, ox + 135 + 1, oy + 288, 1191182335);
            g.fill(ox + 43, oy + 197, ox + 270 - 43, oy + 198, 1191182335);
            if (minecraft.player != null) drawCenteredScaled(g, minecraft.player.blockPosition().toShortString(), ox + 135, oy + 287, 0.82F, 0xFFFFFFFF);
            drawCenteredScaled(g, cameraNotice, ox + 135, oy + 321, 0.86F, -2627590);
            roundedRect(g, ox + 108, oy + 344, ox + 162, oy + 398, 27, -1511689);
            roundedOutline(g, ox + 113, oy + 349, ox + 157, oy + 393, 21, -12167571);
            drawCenteredScaled(g, "快门", ox + 135, oy + 365, 0.9F, -15195337);
            // The forward button appears only after a screenshot path has been recorded.
            if (!lastScreenshot.isBlank()) {
                roundedRect(g, ox + 54, oy + 404, ox + 270 - 54, oy + 429, 8, -14501501);
                drawCenteredScaled(g, "转发最新截图到微信", ox + 135, oy + 411, 0.72F, 0xFFFFFFFF);
            }
        }

        private void renderEdgeSplash(GuiGraphics g, int ox, int oy) {
            g.fill(ox + 7, oy + 7, ox + 263, oy + 433, -16038298);
            roundedRect(g, ox + 91, oy + 128, ox + 179, oy + 216, 28, -722177);
            drawAppIcon(g, 11, ox + 135, oy + 172, 1.45F);
            drawCenteredScaled(g, "浏览器", ox + 135, oy + 241, 1.28F, 0xFFFFFFFF);
            drawCenteredScaled(g, "正在切换到 16:9 全屏浏览器", ox + 135, oy + 269, 0.84F, -2493441);
            drawCenteredScaled(g, "连续按两次 Esc 返回手机", ox + 135, oy + 291, 0.80F, -4397068);
        }

        private static final List<Integer> dizhuHand = new ArrayList<>();
        private static final List<Integer> dizhuSelected = new ArrayList<>();
        private static int dizhuRoomSize = 1;
        private static int dizhuLandlord = -1;
        private static int dizhuTurn = -1;
        private static int dizhuMySeat = -1;
        private static final int[] dizhuPlayerCounts = new int[4];
        private static final List<Integer> dizhuLastCards = new ArrayList<>();
        private static boolean dizhuStarted = false;
        private static String dizhuNotice = "点击牌面选牌，出牌或不要";

        private void renderDouDizhu(GuiGraphics g, int ox, int oy) {
            renderHeader(g, ox, oy, "斗地主 · 16:9");
            roundedRect(g, ox + 12, oy + 76, ox + 270 - 12, oy + 352, 8, -15242422);
            drawCenteredScaled(g, "房间 " + dizhuRoomSize + "/4" + (dizhuStarted ? " · 牌局进行中" : " · 等待开始"), ox + 135, oy + 91, 0.88F, -1575211);
            for (int seat = 0; seat < 4; seat++) {
                int count = dizhuPlayerCounts[seat];
                int px = ox + 25 + seat % 2 * 116;
                int py = oy + 108 + seat / 2 * 42;
                roundedRect(g, px, py, px + 101, py + 30, 5, seat == dizhuTurn && dizhuStarted ? -707289806 : -1710404809);
                drawScaled(g, (seat == dizhuMySeat ? "你" : "玩家" + (seat + 1)) + (seat == dizhuLandlord ? " · 地主" : ""), px + 8, py + 5,
                        0.72F, 0xFFFFFFFF);
                drawScaled(g, dizhuStarted ? count + " 张" : (seat < dizhuRoomSize ? "已加入" : "空位"), px + 66, py + 5, .64F, -2494504);
            }
            if (!dizhuLastCards.isEmpty()) {
                drawCenteredScaled(g, "上家出牌", ox + 135, oy + 192, 0.70F, -4331832);
                drawDizhuCards(g, ox + 25, oy + 200, dizhuLastCards, List.of(), 26, 32);
            } else
                drawCenteredScaled(g, dizhuStarted ? "轮到谁，谁先出牌" : "房主可邀请最多三位好友", ox + 135, oy + 210, 0.84F, -4331832);
            drawDizhuCards(g, ox + 18, oy + 244, dizhuHand, dizhuSelected, 24, 31);
            drawScaled(g, trim(dizhuNotice, 31), ox + 18, oy + 347, 0.78F, 0xFFFFFFFF);
            if (!dizhuStarted) {
                roundedRect(g, ox + 18, oy + 365, ox + 118, oy + 402, 7, -13275480);
                drawCenteredScaled(g, "邀请好友", ox + 68, oy + 377, 0.82F, 0xFFFFFFFF);
                roundedRect(g, ox + 126, oy + 365, ox + 252, oy + 402, 7, -2578886);
                drawCenteredScaled(g, "开始游戏", ox + 189, oy + 377, 0.88F, -14411253);
            } else {
                roundedRect(g, ox + 18, oy + 365, ox + 118, oy + 402, 7, -2578886);
                drawCenteredScaled(g, "出牌", ox + 68, oy + 377, 0.95F, -14411253);
                roundedRect(g, ox + 126, oy + 365, ox + 252, oy + 402, 7, -13542024);
                drawCenteredScaled(g, "不要", ox + 189, oy + 377, 0.95F, 0xFFFFFFFF);
            }
        }

        private void drawDizhuCards(GuiGraphics g, int sx, int sy, List<Integer> cards, List<Integer> selected, int w, int h) {
            if (cards.isEmpty()) return;
            // In portrait, hands wrap every 9 cards, so 17 cards take two rows of 9 and 8.
            int columns = dizhuLandscape ? cards.size() : Math.min(9, cards.size());
            // In landscape all cards share one row, and the step shrinks so the row ends before x
            // = 720, but it is never wider than w + 1 and never below 1. For example, 17 cards
            // from sx = 18 give (720 - 18) / 16 = 43, which is capped to w + 1. A single card
            // skips the division, which avoids dividing by zero.
            int spacing = dizhuLandscape ? (cards.size() <= 1 ? w : Math.max(1, Math.min(w + 1, (720 - sx) / (cards.size() - 1)))) : (cards.size() > 9 ? 22 : 25);
            for (int i = 0; i < cards.size(); i++) {
                int row = i / columns, col = i % columns;
                int c = cards.get(i);
                boolean picked = selected.contains(c);
                int x = sx + col * spacing;
                int y = sy + row * (h + 3) - (picked ? 8 : 0);
                roundedRect(g, x, y, x + w, y + h, 3, -461591);
                roundedOutline(g, x, y, x + w, y + h, 3, -4609651);
                // Suits 0 and 2 are drawn in the red colour, all others in the dark colour.
                drawScaled(g, dizhuCardRank(c), x + 4, y + 4, .72F, dizhuCardSuit(c) == 0 || dizhuCardSuit(c) == 2 ? -2084045 : -14341323);
                drawCenteredScaled(g, dizhuCardSuit(c) == 4 ? "王" : dizhuCardSuit(c) == 0 ? "♥" : dizhuCardSuit(c) == 1 ? "♠" : dizhuCardSuit(c) == 2 ? "♦" : "♣", x + w / 2, y + h - 13, .72F, dizhuCardSuit(c) == 0 || dizhuCardSuit(c) == 2 ? -2084045 : -14341323);
            }
        }

        private int dizhuCardAt(double mx, double my, int sx, int sy, int w, int h) {
            if (dizhuHand.isEmpty()) return -1;
            int columns = dizhuLandscape ? dizhuHand.size() : Math.min(9, dizhuHand.size());
            // Mirrors the column and spacing arithmetic of drawDizhuCards exactly; if the two
            // drift apart, clicks land on a different card than the one drawn under the cursor.
            int spacing = dizhuLandscape ? (dizhuHand.size() <= 1 ? w : Math.max(1, Math.min(w + 1, (720 - sx) / (dizhuHand.size() - 1)))) : (dizhuHand.size() > 9 ? 22 : 25);
            int rows = (dizhuHand.size() + columns - 1) / columns;
            // Cards overlap, so the topmost (last drawn) card is tested first
            for (int row = rows - 1; row >= 0; row--) {
                int start = row * columns;
                int end = Math.min(dizhuHand.size(), start + columns) - 1;
                for (int i = end; i >= start; i--) {
                    int col = i - start;
                    int x = sx + col * spacing;
                    // Selected cards are raised by 8 pixels when drawn, so the hit box is raised
                    // by the same amount.
                    int y = sy + row * (h + 3) - (dizhuSelected.contains(dizhuHand.get(i)) ? 8 : 0);
                    // Every card but the last in a row is overlapped by its right neighbour, so
                    // its clickable width ends where the next card starts; only the row's last
                    // card exposes its full width w.
                    int right = i == end ? x + w : sx + (col + 1) * spacing;
                    if (mx >= x && mx <= right && my >= y && my <= y + h) return i;
                }
            }
            return -1;
        }

        private String dizhuCardRank(int card) {
            if (card == 52) return "小";
            if (card == 53) return "大";
            // Cards 0 to 51 hold four cards per rank, so card / 4 picks the rank from 3 up to 2;
            // 52 and 53 are the two jokers and are handled above, because 52 / 4 = 13 would run
            // past the array.
            return new String[]{"3","4","5","6","7","8","9","10","J","Q","K","A","2"}[card / 4];
        }

        /**
         * Jokers get suit 4; every other card takes card % 4, and the renderer maps 0 to 3 onto
         * its four suit symbols.
         */
        private int dizhuCardSuit(int card) { return card >= 52 ? 4 : card % 4; }

        private void dizhuClick(double mx, double my) {
            // The button row spans y 360 to 410 and is split at x = 122. Before the game starts
            // the left half invites and the right half starts the game.
            if (!dizhuStarted && my >= 360 && my <= 410) {
                if (mx < 122.0) inviteSelected("dou_dizhu");
                else sendAction("start", "dou_dizhu", "", 0, 0, 0, 0);
                return;
            }
            // Card taps are checked before the button row, and each branch returns, so a single
            // click triggers at most one action.
            if (dizhuStarted && my >= 238 && my <= 350 && !dizhuHand.isEmpty()) {
                int index = dizhuCardAt(mx, my, 18, 244, 24, 31);
                if (index >= 0) {
                    int card = dizhuHand.get(index);
                    // Clicking a card toggles it: remove by value (boxed, so it is not taken as an
                    // index) and add it back only if it was not already selected.
                    if (!dizhuSelected.remove(Integer.valueOf(card))) dizhuSelected.add(card);
                    dizhuNotice = "已选 " + dizhuSelected.size() + " 张牌";
                }
                return;
            }
            if (dizhuStarted && my >= 360 && my <= 410 && mx < 122.0) {
                // Turn checks happen on the client so a play or pass is never sent out of turn;
                // the selection is cleared only after the play has been sent.
                if (dizhuTurn != dizhuMySeat) { dizhuNotice = "请等待轮到你"; return; }
                if (dizhuSelected.isEmpty()) { dizhuNotice = "请先选择要出的牌"; return; }
                String cards = dizhuSelected.stream().map(String::valueOf).collect(Collectors.joining(","));
                sendAction("play", "dou_dizhu", "cards:" + cards, 0, 0, 0, 0);
                dizhuSelected.clear();
                dizhuNotice = "已出牌，等待其他玩家";
                return;
            }
            // Reaching here means the click is in the right half of the button row during a game,
            // so it is treated as a pass.
            if (dizhuStarted && my >= 360 && my <= 410) {
                if (dizhuTurn != dizhuMySeat) { dizhuNotice = "请等待轮到你"; return; }
                dizhuSelected.clear();
                sendAction("pass", "dou_dizhu", "", 0, 0, 0, 0);
                dizhuNotice = "你选择不要，等待其他玩家";
            }
        }

        private void renderWechatLogin(GuiGraphics g, int ox, int oy) {
            ensureWechatData();
            g.fill(ox + 7, oy + 7, ox + 263, oy + 433, -1313296);
            // An index inside the list opens that conversation; -1 or any stale out-of-range index
            // falls back to the home page.
            if (wechatConversation >= 0 && wechatConversation < WECHAT_CONVERSATIONS.size()) {
                renderWechatConversation(g, ox, oy, WECHAT_CONVERSATIONS.get(wechatConversation));
            } else {
                float tabProgress = 1.0F;
                int tabDir = 0;
                // A start time of 0 means no tab switch is animating. Once 300 ms have passed it
                // is reset to 0, and the page is drawn without any transform.
                if (wechatTabAnimationStartedAt != 0L) {
                    tabProgress = clamp01((Util.getMillis() - wechatTabAnimationStartedAt) / 300.0F);
                    if (tabProgress >= 1.0F) wechatTabAnimationStartedAt = 0L;
                    else tabDir = (wechatTab > wechatTabPrevious) ? 1 : -1;
                }
                float tabEased = fastOutSlowIn(tabProgress);
                // The page slides in from up to 30% of the 270-pixel screen width (81 px) on the
                // side of the tab being left, easing to 0 as the animation ends.
                int slideX = Math.round((1.0F - tabEased) * 270.0F * 0.3F * tabDir);
                float tabScale = 0.94F + 0.06F * tabEased;
                // The pose is pushed only when a transform is applied, and popped under the same
                // condition, so the push and pop always pair up.
                if (slideX != 0 || tabScale < 0.999F) {
                    g.pose().pushPose();
                    float cx = ox + 7 + 128.0F;
                    float cy = oy + 7 + 213.0F;
                    g.pose().translate(cx, cy, 0.0F);
                    g.pose().scale(tabScale, tabScale, 1.0F);
                    g.pose().translate(-cx + slideX, -cy, 0.0F);
                }
                renderWechatHome(g, ox, oy);
                if (slideX != 0 || tabScale < 0.999F) g.pose().popPose();
            }
            renderWechatTabs(g, ox, oy);
        }

        private void ensureWechatData() {
            // Runs once per session. The public channel is added only if it is missing, and the
            // list is then re-sorted case-insensitively.
            if (wechatDataInitialized) return;
            wechatDataInitialized = true;
            if (WECHAT_CHANNELS.contains("公共频道")) return;
            WECHAT_CHANNELS.add("公共频道");
            WECHAT_CHANNELS.sort(String.CASE_INSENSITIVE_ORDER);
        }

        private static WechatConversation wechatFileHelper() {
            // Looks the helper up by name, so repeated calls return the same conversation instead
            // of adding duplicates.
            for (WechatConversation conversation : WECHAT_CONVERSATIONS) {
                if (conversation.name.equals("文件传输助手")) return conversation;
            }
            WechatConversation conversation = new WechatConversation("文件传输助手", "传", -10777105, "给自己转发截图、存一句备忘", "刚刚");
            WECHAT_CONVERSATIONS.add(conversation);
            return conversation;
        }

        private static void receiveWechatChat(PhoneChatStatePayload payload) {
            // Null or blank senders and messages are dropped before queuing. The queue is
            // concurrent, so payloads can be offered from another thread and drained later.
            if (payload == null || payload.sender() == null || payload.message() == null) return;
            if (payload.sender().isBlank() || payload.message().isBlank()) return;
            PENDING_WECHAT_MESSAGES.offer(payload);
            drainPendingWechatMessages();
        }
    }
}
