package cn.ixvemex.generated.generatedmod;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

public final class PhoneClient {
    public static final class PhoneScreen extends Screen {
        private static String virtualAccountName = "";
        private static int wechatTab;
        private static int wechatConversation;
        private static String wechatNotice = "本地模拟微信 · 消息只保存在手机里";
        private static String lastScreenshot = "";
        private static final List<WechatConversation> WECHAT_CONVERSATIONS = new ArrayList<>();
        private static final List<String> WECHAT_FRIENDS = new ArrayList<>();
        private boolean dizhuLandscape;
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

        private static final class WechatConversation {
            private final String name;
            private final String avatar;
            private final int color;
            private final List<String> messages = new ArrayList<>();
            private String lastMessage;
            private String time;
            private long updatedAt;

            /**
             * The opening line becomes both the first message and the list preview. updatedAt is
             * taken at construction, so seed order decides the order until a message arrives.
             */
            private WechatConversation(String name, String avatar, int color, String lastMessage, String time) {
                this.name = name;
                this.avatar = avatar;
                this.color = color;
                this.lastMessage = lastMessage;
                this.time = time;
                this.updatedAt = System.nanoTime();
                this.messages.add(lastMessage);
            }

            /**
             * nanoTime is used only for ordering conversations, while time holds the shown HH:mm
             * label. The messages list grows without limit, and rendering draws every entry.
             */
            private void receive(String message) {
                this.messages.add(message);
                this.lastMessage = message;
                this.time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
                this.updatedAt = System.nanoTime();
            }
        }
        private static String cameraNotice = "将保存当前游戏画面";

        private void renderCamera(GuiGraphics g, int x, int y) {
            renderHeader(g, x, y, "相机");
            softPanel(g, x + 17, y + 78, x + 270 - 17, y + 316, 0xFF071018);
            // The horizon follows the player's pitch at half scale. For example, an X rotation of
            // 40 moves it down by 20px. With no player, it stays at y + 197.
            int horizon = y + 197 + (this.minecraft.player == null ? 0 : Math.round(this.minecraft.player.getXRot() * 0.5F));
            g.fillGradient(x + 21, y + 82, x + 270 - 21, horizon, 0xFF315676, 0xFF8CB9D2);
            g.fillGradient(x + 21, horizon, x + 270 - 21, y + 312, 0xFF375B45, 0xFF15291F);
            g.fill(x + 135, y + 105, x + 136, y + 288, 0x46FFFFFF);
            g.fill(x + 43, y + 197, x + 270 - 43, y + 198, 0x46FFFFFF);
            if (this.minecraft.player != null) {
                drawCenteredScaled(g, this.minecraft.player.blockPosition().toShortString(), x + 135, y + 287, 0.82F, 0xFFFFFFFF);
            }
            drawCenteredScaled(g, cameraNotice, x + 135, y + 321, 0.86F, 0xFFD7E7FA);
            roundedRect(g, x + 108, y + 344, x + 162, y + 398, 27, 0xFFE8EEF7);
            roundedOutline(g, x + 113, y + 349, x + 157, y + 393, 21, 0xFF46566D);
            drawCenteredScaled(g, "快门", x + 135, y + 365, 0.9F, 0xFF182337);
            // The forward button appears only after a screenshot path has been recorded.
            if (!lastScreenshot.isBlank()) {
                roundedRect(g, x + 54, y + 404, x + 270 - 54, y + 429, 8, 0xFF22B983);
                drawCenteredScaled(g, "转发最新截图到微信", x + 135, y + 411, 0.72F, 0xFFFFFFFF);
            }
        }

        private void renderEdgeSplash(GuiGraphics g, int x, int y) {
            g.fillGradient(x + 7, y + 7, x + 263, y + 433, 0xFF071B38, 0xFF0E6E91);
            roundedRect(g, x + 91, y + 128, x + 179, y + 216, 28, 0xFFF4FAFF);
            drawAppIcon(g, 11, x + 135, y + 172, 1.45F);
            drawCenteredScaled(g, "Edge", x + 135, y + 241, 1.28F, 0xFFFFFFFF);
            drawCenteredScaled(g, "正在切换到 16:9 全屏浏览器", x + 135, y + 269, 0.84F, 0xFFD9F3FF);
            drawCenteredScaled(g, "连续按两次 Esc 返回手机", x + 135, y + 291, 0.8F, 0xFFBCE7F4);
        }

        private void renderDouDizhu(GuiGraphics g, int x, int y) {
            renderHeader(g, x, y, "斗地主 · 16:9");
            roundedRect(g, x + 12, y + 76, x + 270 - 12, y + 352, 8, 0xFF176B4A);
            drawCenteredScaled(g, "房间 " + dizhuRoomSize + "/4" + (dizhuStarted ? " · 牌局进行中" : " · 等待开始"), x + 135, y + 91, 0.88F, 0xFFE7F6D5);
            // Seats fill a 2×2 grid. Seat 1 sits to the right of seat 0, and seats 2 and 3 are on
            // the next row. A seat is highlighted only while the game is running and it is that
            // seat's turn.
            for (int seat = 0; seat < 4; seat++) {
                int count = dizhuPlayerCounts[seat];
                int px = x + 25 + (seat % 2) * 116;
                int py = y + 108 + (seat / 2) * 42;
                roundedRect(g, px, py, px + 101, py + 30, 5, seat == dizhuTurn && dizhuStarted ? 0xD5D79D32 : 0x9A0D4B37);
                drawScaled(g, (seat == dizhuMySeat ? "你" : "玩家" + (seat + 1)) + (seat == dizhuLandlord ? " · 地主" : ""), px + 8, py + 5, 0.72F, 0xFFFFFFFF);
                // Before the game starts, occupancy is read from the room size: seats below
                // dizhuRoomSize count as joined. Once it starts, the per-seat card counts are
                // shown.
                drawScaled(g, dizhuStarted ? count + " 张" : (seat < dizhuRoomSize ? "已加入" : "空位"), px + 66, py + 5, 0.64F, 0xFFD9EFD8);
            }
            if (!dizhuLastCards.isEmpty()) {
                drawCenteredScaled(g, "上家出牌", x + 135, y + 192, 0.7F, 0xFFBDE6C8);
                drawDizhuCards(g, x + 25, y + 200, dizhuLastCards, List.of(), 26, 32);
            } else {
                drawCenteredScaled(g, dizhuStarted ? "轮到谁，谁先出牌" : "房主可邀请最多三位好友", x + 135, y + 210, 0.84F, 0xFFBDE6C8);
            }
            drawDizhuCards(g, x + 18, y + 244, dizhuHand, dizhuSelected, 24, 31);
            drawScaled(g, trim(dizhuNotice, 31), x + 18, y + 347, 0.78F, 0xFFFFFFFF);
            if (!dizhuStarted) {
                roundedRect(g, x + 18, y + 365, x + 118, y + 402, 7, 0xFF356EA8);
                drawCenteredScaled(g, "邀请好友", x + 68, y + 377, 0.82F, 0xFFFFFFFF);
                roundedRect(g, x + 126, y + 365, x + 252, y + 402, 7, 0xFFD8A63A);
                drawCenteredScaled(g, "开始游戏", x + 189, y + 377, 0.88F, 0xFF241A0B);
            } else {
                roundedRect(g, x + 18, y + 365, x + 118, y + 402, 7, 0xFFD8A63A);
                drawCenteredScaled(g, "出牌", x + 68, y + 377, 0.95F, 0xFF241A0B);
                roundedRect(g, x + 126, y + 365, x + 252, y + 402, 7, 0xFF315D78);
                drawCenteredScaled(g, "不要", x + 189, y + 377, 0.95F, 0xFFFFFFFF);
            }
        }

        /**
         * Lays out cards left to right at a fixed pitch. Selected cards are drawn 8px higher. In
         * portrait, cards wrap into rows of at most 9, and the pitch shrinks from 25 to 22 once
         * there are more than 9 cards. In landscape, all cards sit in one row with the pitch
         * fitted to the width: (960 - left - 66) / (n - 1), clamped to 1..cardWidth+1. For
         * example, 20 cards at left 18 give 876 / 19 = 46, clamped to 25 when cardWidth is 24.
         */
        private void drawDizhuCards(GuiGraphics g, int left, int top, List<Integer> cards, List<Integer> selected, int cardWidth, int cardHeight) {
            if (cards.isEmpty()) return;
            int columns = this.dizhuLandscape ? cards.size() : Math.min(9, cards.size());
            int gap = this.dizhuLandscape ? (cards.size() <= 1 ? cardWidth : Math.max(1, Math.min(cardWidth + 1, (960 - left - 66) / (cards.size() - 1))))
                    : (cards.size() > 9 ? 22 : 25);
            for (int i = 0; i < cards.size(); i++) {
                int row = i / columns;
                int col = i % columns;
                int card = cards.get(i);
                boolean raised = selected.contains(card);
                int cx = left + col * gap;
                int cy = top + row * (cardHeight + 3) - (raised ? 8 : 0);
                roundedRect(g, cx, cy, cx + cardWidth, cy + cardHeight, 3, 0xFFF8F4E9);
                roundedOutline(g, cx, cy, cx + cardWidth, cy + cardHeight, 3, 0xFFB9A98D);
                drawScaled(g, dizhuCardRank(card), cx + 4, cy + 4, 0.72F, dizhuCardSuit(card) == 0 || dizhuCardSuit(card) == 2 ? 0xFFE03333 : 0xFF252B35);
                drawCenteredScaled(g, dizhuCardSuit(card) == 4 ? "王" : dizhuCardSuit(card) == 0 ? "♥" : dizhuCardSuit(card) == 1 ? "♠" : dizhuCardSuit(card) == 2 ? "♦" : "♣", cx + cardWidth / 2, cy + cardHeight - 13, 0.72F, dizhuCardSuit(card) == 0 || dizhuCardSuit(card) == 2 ? 0xFFE03333 : 0xFF252B35);
            }
        }

        /**
         * Cards 0..51 hold four suits per rank, so card / 4 indexes ranks 3 through 2. For
         * example, card 45 gives 45 / 4 = 11, which is "A". Cards 52 and 53 are the two jokers and
         * have to be handled before the array lookup, or the index would go out of range.
         */
        private String dizhuCardRank(int card) {
            if (card == 52) return "小";
            if (card == 53) return "大";
            return new String[]{"3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A", "2"}[card / 4];
        }

        /**
         * For cards 0..51, suit is card % 4. Suits 0 and 2 are drawn in red. Both jokers get suit
         * 4, which is drawn as "王".
         */
        private int dizhuCardSuit(int card) {
            return card >= 52 ? 4 : card % 4;
        }

        /**
         * Hit testing repeats the portrait layout of drawDizhuCards: left 18, top 244, up to 9
         * columns, pitch 22 or 25. It does not follow the landscape layout, so the two must be
         * kept in step by hand.
         */
        private void dizhuClick(double mx, double my) {
            if (!this.dizhuStarted && my >= 360.0 && my <= 410.0) {
                if (mx < 122.0) inviteSelected("dou_dizhu");
                else sendAction("start", "dou_dizhu", "", 0, 0, 0, 0);
                return;
            }
            if (this.dizhuStarted && my >= 238.0 && my <= 350.0 && !this.dizhuHand.isEmpty()) {
                int columns = Math.min(9, this.dizhuHand.size());
                int gap = this.dizhuHand.size() > 9 ? 22 : 25;
                // Adding half a pitch moves each hit band half a card to the left. With gap 25, mx
                // 18..30 maps to column 0 and mx 31..55 to column 1. floorDiv keeps clicks left of
                // the hand negative, so the range check rejects them.
                int col = Math.floorDiv((int) (mx - 18.0 + gap / 2), gap);
                // The +8 offset lets the raised part of a selected card still count as its row.
                // The row pitch is 34, which is the card height 31 plus the 3px spacing.
                int row = Math.floorDiv((int) (my - 244.0 + 8.0), 34);
                int index = row * columns + col;
                // A column can run past the last card in a short final row. This bound check
                // ignores such clicks instead of selecting a card from another row.
                if (index >= 0 && index < this.dizhuHand.size()) {
                    int card = this.dizhuHand.get(index);
                    // Toggles by card value, not by position. remove(Integer) has to be boxed so
                    // it removes the value rather than an index. Card numbers are unique within a
                    // hand, so a second click deselects the card.
                    if (!this.dizhuSelected.remove(Integer.valueOf(card))) this.dizhuSelected.add(card);
                    this.dizhuNotice = "已选 " + this.dizhuSelected.size() + " 张牌";
                }
            } else if (this.dizhuStarted && my >= 360.0 && my <= 410.0 && mx < 122.0) {
                // This is only a local turn check. dizhuTurn stays at -1 until a turn is assigned,
                // which blocks play.
                if (this.dizhuTurn != this.dizhuMySeat) {
                    this.dizhuNotice = "请等待轮到你";
                    return;
                }
                if (this.dizhuSelected.isEmpty()) {
                    this.dizhuNotice = "请先选择要出的牌";
                } else {
                    // Sends the cards in the order they were selected, joined as "cards:a,b,c".
                    // The selection is cleared straight away, and the hand itself is only changed
                    // by later state updates.
                    String cards = this.dizhuSelected.stream().map(String::valueOf).collect(Collectors.joining(","));
                    sendAction("play", "dou_dizhu", "cards:" + cards, 0, 0, 0, 0);
                    this.dizhuSelected.clear();
                    this.dizhuNotice = "已出牌，等待其他玩家";
                }
            } else if (this.dizhuStarted && my >= 360.0 && my <= 410.0) {
                if (this.dizhuTurn != this.dizhuMySeat) {
                    this.dizhuNotice = "请等待轮到你";
                    return;
                }
                this.dizhuSelected.clear();
                sendAction("pass", "dou_dizhu", "", 0, 0, 0, 0);
                this.dizhuNotice = "你选择不要，等待其他玩家";
            }
        }

        private void renderQqMusicSplash(GuiGraphics g, int x, int y) {
            g.fillGradient(x + 7, y + 7, x + 263, y + 433, 0xFF5E132C, 0xFFE83E65);
            roundedRect(g, x + 91, y + 128, x + 179, y + 216, 24, 0xFFFFD44A);
            drawAppIcon(g, 12, x + 135, y + 172, 1.45F);
            drawCenteredScaled(g, "QQ音乐", x + 135, y + 241, 1.28F, 0xFFFFFFFF);
            drawCenteredScaled(g, "正在打开 QQ 音乐官方网页", x + 135, y + 269, 0.84F, 0xFFFFE6D8);
            drawCenteredScaled(g, "登录与播放由腾讯网页服务处理", x + 135, y + 291, 0.76F, 0xFFFFD0C0);
        }

        private void renderWechatLogin(GuiGraphics g, int x, int y) {
            ensureWechatData();
            g.fillGradient(x + 7, y + 7, x + 263, y + 433, 0xFFF4FAF7, 0xFFE4F1EB);
            // An out-of-range index, such as a negative value, shows the home list instead of a
            // conversation.
            if (this.wechatConversation >= 0 && this.wechatConversation < WECHAT_CONVERSATIONS.size()) {
                renderWechatConversation(g, x, y, WECHAT_CONVERSATIONS.get(this.wechatConversation));
            } else {
                renderWechatHome(g, x, y);
            }
            renderWechatTabs(g, x, y);
        }

        /**
         * Seeds the conversations only while the list is empty. The data is static, so it is
         * shared across screen instances and survives reopening the phone.
         */
        private void ensureWechatData() {
            if (!WECHAT_CONVERSATIONS.isEmpty()) return;
            WECHAT_CONVERSATIONS.add(new WechatConversation("文件传输助手", "传", 0xFF5B8DEF, "欢迎使用本地模拟微信", "刚刚"));
            WECHAT_CONVERSATIONS.add(new WechatConversation("服务器通知", "服", 0xFF7C6CE0, "手机截图可以直接转发", "昨天"));
            WECHAT_CONVERSATIONS.add(new WechatConversation("Alex", "A", 0xFF22B983, "晚上一起玩斗地主？", "周二"));
            WECHAT_CONVERSATIONS.add(new WechatConversation("电子产品群", "群", 0xFFFF9F43, "已同步新的应用", "周一"));
        }

        /**
         * Most recently updated conversations come first. The key is the negated nanoTime, which
         * reverses the order. The shared list is copied so that sorting never reorders
         * WECHAT_CONVERSATIONS, and wechatConversation indexes that unsorted list.
         */
        private List<WechatConversation> sortedWechatConversations() {
            List<WechatConversation> conversations = new ArrayList<>(WECHAT_CONVERSATIONS);
            conversations.sort(Comparator.comparingLong(value -> -value.updatedAt));
            return conversations;
        }

        private void renderWechatHome(GuiGraphics g, int x, int y) {
            drawScaled(g, "微信", x + 18, y + 44, 1.35F, 0xFF142019);
            roundedRect(g, x + 18, y + 73, x + 270 - 18, y + 101, 9, 0xCFFFFFFF);
            drawScaled(g, "⌕  搜索", x + 28, y + 81, 0.78F, 0xFF82928A);
            if (this.wechatTab == 0) {
                int row = 0;
                for (WechatConversation conversation : sortedWechatConversations()) {
                    int by = y + 111 + row++ * 48;
                    // Stops once a row would start below y + 337, so at most five conversations
                    // are shown.
                    if (by > y + 337) break;
                    roundedRect(g, x + 18, by, x + 57, by + 39, 12, conversation.color);
                    drawCenteredScaled(g, conversation.avatar, x + 37, by + 10, 0.92F, 0xFFFFFFFF);
                    drawScaled(g, trim(conversation.name, 13), x + 68, by + 4, 0.88F, 0xFF142019);
                    drawScaled(g, trim(conversation.lastMessage, 19), x + 68, by + 23, 0.68F, 0xFF68776F);
                    drawScaled(g, conversation.time, x + 270 - 51, by + 6, 0.62F, 0xFF8A9790);
                    g.fill(x + 68, by + 45, x + 270 - 18, by + 46, 0x227B8C83);
                }
            } else if (this.wechatTab == 1) {
                renderWechatContacts(g, x, y);
            } else if (this.wechatTab == 2) {
                drawScaled(g, "朋友圈", x + 22, y + 127, 0.96F, 0xFF142019);
                softPanel(g, x + 18, y + 151, x + 270 - 18, y + 222, 0xAFFFFFFF);
                drawScaled(g, "系统助手", x + 31, y + 165, 0.82F, 0xFF142019);
                drawScaled(g, "手机相机、游戏和应用动态会显示在这里", x + 31, y + 188, 0.68F, 0xFF68776F);
                drawScaled(g, "今天  12:30", x + 31, y + 207, 0.62F, 0xFF8A9790);
            } else {
                drawScaled(g, "我", x + 22, y + 126, 1.02F, 0xFF142019);
                softPanel(g, x + 18, y + 151, x + 270 - 18, y + 207, 0xAFFFFFFF);
                roundedRect(g, x + 30, y + 161, x + 66, y + 197, 12, 0xFF22B983);
                drawCenteredScaled(g, "你", x + 48, y + 171, 0.94F, 0xFFFFFFFF);
                drawScaled(g, hasVirtualAccount() ? virtualAccountName : "我的微信", x + 79, y + 166, 0.88F, 0xFF142019);
                drawScaled(g, "本地模拟账号", x + 79, y + 186, 0.65F, 0xFF68776F);
            }
            drawCenteredScaled(g, trim(wechatNotice, 34), x + 135, y + 330, 0.64F, 0xFF68776F);
        }

        private void renderWechatContacts(GuiGraphics g, int x, int y) {
            drawScaled(g, "新的朋友", x + 22, y + 113, 0.94F, 0xFF142019);
            drawScaled(g, "在线玩家 · 点击添加并开始聊天", x + 22, y + 132, 0.68F, 0xFF68776F);
            List<String> online = onlineWechatPlayers();
            if (online.isEmpty()) {
                softPanel(g, x + 18, y + 151, x + 270 - 18, y + 191, 0xAFFFFFFF);
                drawScaled(g, "当前没有其他在线玩家", x + 31, y + 164, 0.76F, 0xFF68776F);
            } else {
                // Shows at most four online players. name.substring(0, 1) expects each name to be
                // non-empty.
                for (int i = 0; i < Math.min(4, online.size()); i++) {
                    String name = online.get(i);
                    int by = y + 148 + i * 43;
                    boolean friend = WECHAT_FRIENDS.contains(name);
                    roundedRect(g, x + 20, by, x + 51, by + 31, 10, 0xFF22B983);
                    drawCenteredScaled(g, name.substring(0, 1).toUpperCase(Locale.ROOT), x + 35, by + 8, 0.78F, 0xFFFFFFFF);
                    drawScaled(g, trim(name, 12), x + 61, by + 7, 0.84F, 0xFF142019);
                    drawScaled(g, friend ? "已添加 · 点按聊天" : "在线 · 添加好友", x + 61, by + 24, 0.64F, friend ? 0xFF168B58 : 0xFF68776F);
                    g.fill(x + 61, by + 36, x + 270 - 18, by + 37, 0x227B8C83);
                }
            }
            int friendTop = y + 326;
            drawScaled(g, "我的好友  " + WECHAT_FRIENDS.size(), x + 22, friendTop, 0.7F, 0xFF7B8A82);
        }

        private void renderWechatConversation(GuiGraphics g, int x, int y, WechatConversation conversation) {
            roundedRect(g, x + 12, y + 37, x + 270 - 12, y + 68, 11, 0xDFFFFFFF);
            drawScaled(g, "‹", x + 21, y + 42, 1.38F, 0xFF168B58);
            drawScaled(g, trim(conversation.name, 14), x + 48, y + 47, 1.0F, 0xFF142019);
            drawScaled(g, "···", x + 270 - 39, y + 47, 0.92F, 0xFF65766D);
            int row = 0;
            // Messages starting with "我：" are drawn right-aligned in green as the player's own,
            // and the prefix is stripped for display. There is no scrolling or limit, so a long
            // history is drawn past the input bar.
            for (String message : conversation.messages) {
                int by = y + 94 + row++ * 42;
                boolean mine = message.startsWith("我：");
                int left = mine ? x + 76 : x + 18;
                int right = mine ? x + 270 - 18 : x + 194;
                softPanel(g, left, by, right, by + 31, mine ? 0xFF9DE8BE : 0xDFFFFFFF);
                drawScaled(g, trim(message.replaceFirst("^我：", ""), 19), left + 10, by + 9, 0.76F, 0xFF142019);
            }
            if (!lastScreenshot.isBlank()) {
                drawScaled(g, "相机：" + trim(lastScreenshot, 19), x + 18, y + 300, 0.64F, 0xFF6B7B72);
            }
            roundedRect(g, x + 18, y + 338, x + 201, y + 371, 8, 0xDFFFFFFF);
            roundedRect(g, x + 205, y + 338, x + 252, y + 371, 8, 0xFF22B983);
            drawCenteredScaled(g, "发", x + 228, y + 347, 0.82F, 0xFFFFFFFF);
            drawScaled(g, "语音", x + 27, y + 347, 0.72F, 0xFF68776F);
            drawScaled(g, "☺", x + 177, y + 346, 0.82F, 0xFF68776F);
            drawScaled(g, trim(wechatNotice, 34), x + 18, y + 326, 0.64F, 0xFF68776F);
        }

    }
}
