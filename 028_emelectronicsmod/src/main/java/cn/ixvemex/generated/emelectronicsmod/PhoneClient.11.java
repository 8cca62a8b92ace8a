package cn.ixvemex.generated.emelectronicsmod;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.sounds.SoundInstance;

public final class PhoneClient {
    public static final class PhoneScreen extends Screen {
        private static final int[][] LUDO_TRACK = buildLudoTrack();
        private static boolean airplaneMode;
        private static boolean cellularEnabled = true;
        private static boolean hotspotEnabled;
        private static boolean largeText;
        private static boolean reduceMotion;
        private static boolean standbyDisplay = true;
        private static boolean lowPowerMode;
        private static String rememberedTarget = "";
        // WeChat tabs: 0 = chats, 1 = contacts, 2 = discover, 3 = me.
        private static int wechatTab;
        private static String wechatNotice = "添加在线玩家，开始真实聊天";
        private static final List<String> favorites = new ArrayList<>();
        private static SoundInstance activeMinecraftSound;
        private static int[] ludoBoard = PhoneGameRules.newLudoBoard();
        private static String gameNotice = "本地双人对弈 · 可从在线玩家中发起邀请";
        private static int wechatMessageScroll = -1;
        private static long wechatMessageAnimationStartedAt;
        private String calculator = "0";
        private String musicQuery = "";
        private String musicNotice = "点按“Phone Waves”即可立即试听内置曲目";
        private List<Path> tracks = new ArrayList<>();
        private boolean tracksScanned;
        // While an app transition runs, the message viewport is drawn without a clip region.
        private boolean appTransitionActive;
        private String settingsQuery = "";

        /**
         * Each line is drawn 12 pixels below the previous one, starting 7 pixels below the bubble
         * top. This has to agree with the bubble height of lines × 12 + 14 used by the caller.
         */
        private void drawWechatBubbleText(GuiGraphics g, int x, int textY, List<String> lines) {
            int y = textY + 7;
            for (String line : lines) {
                drawScaled(g, line, x + 10, y, 0.78f, -15458279);
                y += 12;
            }
        }

        private void renderWechatConversation(GuiGraphics g, int x, int y, WechatConversation conversation) {
            roundedRect(g, x + 12, y + 37, x + 270 - 12, y + 68, 11, 0xDFFFFFFF);
            drawScaled(g, "‹", x + 21, y + 42, 1.38f, -15299752);
            drawScaled(g, trim(wechatDisplayName(conversation.name), 14), x + 48, y + 47, 1.0f, -15458279);
            if (conversation.group) {
                drawScaled(g, "群聊", x + 270 - 49, y + 51, 0.70f, -15299752);
            } else {
                drawScaled(g, "···", x + 270 - 39, y + 47, 0.92f, -10127763);
            }

            int top = y + 77;
            int bottom = y + 306;
            List<List<String>> wrapped = wechatMessageLines(conversation);
            int contentHeight = wechatContentHeight(conversation, wrapped);
            int viewportHeight = bottom - top;
            int scrollMax = Math.max(0, contentHeight - viewportHeight);
            // A negative scroll value means nothing has been chosen yet, so the view opens at the
            // bottom. The next line then clamps any stored value into 0..scrollMax. This keeps an
            // offset saved in another conversation from pointing past this one's content.
            if (wechatMessageScroll < 0) wechatMessageScroll = scrollMax; // Entering opens at newest content.
            wechatMessageScroll = Math.max(0, Math.min(scrollMax, wechatMessageScroll));
            boolean clipMessages = !appTransitionActive;
            if (clipMessages) clipPhoneRegion(g, x + 12, top, x + 270 - 12, bottom);
            int newestIndex = conversation.messages.size() - 1;
            int yMessage = top - wechatMessageScroll;
            int avatarColumn = 28;
            for (int index = 0; index <= newestIndex; index++) {
                String messageText = conversation.messages.get(index);
                // If the wrapped list is shorter than the message list, the raw message body is
                // used as a single unwrapped line. Without this, get(index) would throw.
                List<String> lines = index < wrapped.size() ? wrapped.get(index) : List.of(wechatMessageBody(messageText));
                boolean mine = messageText.startsWith("我：");
                String sender = wechatMessageSender(messageText, conversation);
                boolean showSender = conversation.group && !mine;
                int senderHeight = showSender ? 11 : 0;
                int bubbleHeight = lines.size() * 12 + 14;
                int wrappedWidth = 0;
                // Bubble width is taken from the widest wrapped line at the same readable scale
                // the text is drawn with. It is then padded by 20 and kept between 48 and 206.
                for (String line : lines) wrappedWidth = Math.max(wrappedWidth, Math.round(font.width(phoneText(line)) * readableScale(0.78f)));
                int bubbleWidth = Math.min(206, Math.max(48, wrappedWidth + 20));
                int avatarSize = 24;
                // Own messages are right-aligned against the avatar column, and others are
                // left-aligned after it. Both sides keep an 18 pixel margin from the 270-wide
                // screen.
                int textX = mine ? x + 270 - 18 - avatarColumn - bubbleWidth : x + 18 + avatarColumn;
                int avatarX = mine ? x + 270 - 18 - avatarSize : x + 18;
                float reveal = 1.0f;
                // Only the newest message animates, over 320 ms from
                // wechatMessageAnimationStartedAt. With reduceMotion set, reveal stays at 1 and
                // the bubble is drawn at full size at once.
                if (index == newestIndex && !reduceMotion) {
                    reveal = clamp01((Util.getMillis() - wechatMessageAnimationStartedAt) / 320.0f);
                }
                float eased = easeOutBack(reveal);
                // Scale runs from 0.5 to 1 as the eased value rises. An overshooting ease can push
                // it briefly above 1, while alpha is clamped to 0..1.
                float scale = 0.50f + 0.50f * eased;
                float alpha = clamp01(eased);
                int rowTop = yMessage;
                int bubbleTop = rowTop + senderHeight;
                int rowHeight = wechatRowHeight(lines.size(), showSender);
                // The running y is advanced before the skip check, so rows after a skipped row
                // still land in their proper places.
                yMessage += rowHeight;
                // Without a clip region, skip rows that would spill outside the viewport.
                if (!clipMessages && (rowTop < top || rowTop + senderHeight + bubbleHeight > bottom)) continue;
                int avatarY = bubbleTop;
                drawChatAvatar(g, avatarX, avatarY, avatarSize, sender,
                        avatarFallbackColor(sender), avatarFallbackLetter(sender));
                if (showSender) {
                    drawScaled(g, trim(wechatDisplayName(sender), 14), textX + 2, rowTop - 1, 0.60f, -9930897);
                }
                // Fully revealed bubbles skip the pose push and alpha blending. Any other bubble
                // goes through the scaled path below.
                if (scale >= 0.999f && alpha >= 0.999f) {
                    softPanel(g, textX, bubbleTop, textX + bubbleWidth, bubbleTop + bubbleHeight, mine ? -6951831 : -1);
                    drawWechatBubbleText(g, textX, bubbleTop, lines);
                } else {
                    // Scale the newest bubble in around its centre.
                    float centerX = textX + bubbleWidth * 0.5f;
                    float centerY = bubbleTop + bubbleHeight * 0.5f;
                    g.pose().pushPose();
                    g.pose().translate(centerX, centerY, 0.0f);
                    g.pose().scale(scale, scale, 1.0f);
                    g.pose().translate(-centerX, -centerY, 0.0f);
                    softPanelAlpha(g, textX, bubbleTop, textX + bubbleWidth, bubbleTop + bubbleHeight, mine ? -6951831 : -1, alpha);
                    drawWechatBubbleText(g, textX, bubbleTop, lines);
                    g.pose().popPose();
                }
            }
            // The clip is restored only if one was set above, so pushes and pops stay paired.
            if (clipMessages) restorePhoneScreenClip(g);
            if (scrollMax > 0) {
                // The thumb is proportional to the share of content that is visible, but never
                // shorter than 24 pixels. contentHeight is nonzero here because scrollMax > 0
                // means it exceeds viewportHeight. Example: a viewport of 229 and content of 458
                // give a thumb of 114.
                int barHeight = Math.max(24, viewportHeight * viewportHeight / contentHeight);
                // The thumb top moves linearly from top, at scroll 0, to top + viewportHeight −
                // barHeight, at scrollMax.
                int thumbTop = top + (viewportHeight - barHeight) * wechatMessageScroll / scrollMax;
                roundedRect(g, x + 270 - 13, thumbTop, x + 270 - 9, thumbTop + barHeight, 2, -2003781464);
            }
            drawScaled(g, trim(wechatNotice, 30), x + 18, y + 315, 0.64f, -9930897);
            roundedRect(g, x + 18, y + 326, x + 201, y + 359, 8, 0xDFFFFFFF);
            roundedRect(g, x + 205, y + 326, x + 252, y + 359, 8, -14501501);
            drawCenteredScaled(g, "发", x + 228, y + 335, 0.82f, 0xFFFFFFFF);
            drawScaled(g, "☺", x + 177, y + 334, 0.82f, -9930897);
        }

        private void renderWechatTabs(GuiGraphics g, int x, int y) {
            roundedRect(g, x + 8, y + 376, x + 270 - 8, y + 426, 8, 0xE8FFFFFF);
            String[] labels = {"微信", "通讯录", "发现", "我"};
            for (int i = 0; i < labels.length; i++) {
                // Four tab centres are spaced 63 pixels apart starting at x + 41, which places
                // them at 41, 104, 167 and 230.
                int cx = x + 41 + i * 63;
                int live = wechatTab == i ? -15299752 : -8680830;
                drawCenteredScaled(g, i == 0 ? "●" : i == 1 ? "人" : i == 2 ? "◎" : "我", cx, y + 385, 0.82f, live);
                drawCenteredScaled(g, labels[i], cx, y + 404, 0.66f, live);
            }
            // Total unread count, shown on the chats tab.
            drawUnreadBadge(g, x + 62, y + 378, wechatTotalUnread());
        }

        private void renderLudo(GuiGraphics g, int x, int y) {
            renderHeader(g, x, y, "飞行棋");
            renderOpponentBar(g, x, y, "ludo");
            int boardX = x + 37, boardY = y + 116, cell = 14;
            roundedRect(g, boardX - 7, boardY - 7, boardX + cell * 13 + 8, boardY + cell * 13 + 8, 8, -989487);
            roundedRect(g, boardX + cell * 2, boardY + cell * 2, boardX + cell * 6, boardY + cell * 6, 12, 1441748062);
            roundedRect(g, boardX + cell * 8, boardY + cell * 8, boardX + cell * 12, boardY + cell * 12, 12, 1432130021);
            for (int i = 0; i < LUDO_TRACK.length; i++) {
                int[] p = LUDO_TRACK[i];
                // Track index 0 and index 26, the point halfway round the 52 cells, get their own
                // colours. Every sixth cell after that is marked.
                int color = i == 0 ? -1090458 : i == 26 ? -10841624 : i % 6 == 0 ? -10649 : -395538;
                roundedRect(g, boardX + p[0] * cell - 5, boardY + p[1] * cell - 5, boardX + p[0] * cell + 6, boardY + p[1] * cell + 6, 3, color);
                roundedOutline(g, boardX + p[0] * cell - 5, boardY + p[1] * cell - 5, boardX + p[0] * cell + 6, boardY + p[1] * cell + 6, 3, 1717260384);
            }
            // These are the two six-cell home columns. Side 1 runs down column 6 from row 1, and
            // side 2 runs up column 7 from row 12. They match the positions ludoPiecePosition
            // gives for values of 52 and above.
            for (int step = 0; step < 6; step++) {
                roundedRect(g, boardX + 6 * cell - 5, boardY + (1 + step) * cell - 5, boardX + 6 * cell + 6, boardY + (1 + step) * cell + 6, 3, -1082752);
                roundedRect(g, boardX + 7 * cell - 5, boardY + (12 - step) * cell - 5, boardX + 7 * cell + 6, boardY + (12 - step) * cell + 6, 3, -8869907);
            }
            roundedRect(g, boardX + 6 * cell - 4, boardY + 6 * cell - 4, boardX + 7 * cell + 5, boardY + 7 * cell + 5, 4, -11674);
            int currentSide = currentTurn("ludo");
            // Slot 8 of the board holds the current die value. A value of 0 or less means the die
            // has not been rolled, so no piece is highlighted as movable.
            int die = ludoBoard[8];
            for (int piece = 0; piece < 8; piece++) {
                int[] position = ludoPiecePosition(piece);
                // Pieces 0–3 belong to side 1 and pieces 4–7 to side 2. currentTurn returns 0 once
                // the game is over.
                int side = piece < 4 ? 1 : 2;
                boolean movable = die > 0 && side == currentSide && PhoneGameRules.isLegalLudoMove(ludoBoard, side, piece, die);
                drawLudoPiece(g, x + position[0], y + position[1], piece, movable);
            }

            drawScaled(g, currentSide == 0 ? "本局已结束" : "轮到" + ludoSideName(currentSide), x + 18, y + 315, 0.96f, 0xFFFFFFFF);
            softPanel(g, x + 18, y + 337, x + 112, y + 372, die > 0 ? -457743032 : -465145699);
            drawCenteredScaled(g, die > 0 ? "骰子  " + die : "掷骰子", x + 65, y + 348, 1.0f, 0xFFFFFFFF);
            drawScaled(g, trim(gameNotice, 24), x + 121, y + 347, 0.76f, -3548693);
            renderGameControls(g, x, y, "ludo");
        }

        private void drawLudoPiece(GuiGraphics g, int cx, int cy, int piece, boolean movable) {
            int color = piece < 4 ? -1421734 : -11696419;
            if (movable) roundedRect(g, cx - 8, cy - 8, cx + 9, cy + 9, 8, -9880);
            roundedRect(g, cx - 6, cy - 6, cx + 7, cy + 7, 6, 0x55000000);
            roundedRect(g, cx - 6, cy - 7, cx + 7, cy + 6, 6, color);
            drawCenteredScaled(g, Integer.toString(piece % 4 + 1), cx, cy - 4, 0.76f, 0xFFFFFFFF);
        }

        private int[] ludoPiecePosition(int piece) {
            int boardX = 37, boardY = 116, cell = 14;
            int value = ludoBoard[piece];
            int side = piece < 4 ? 1 : 2;
            int gx;
            int gy;
            // A negative value means the piece is still in its yard. Values 0–51 are track
            // progress, which ludoTrackIndex maps to a track cell for the side. Values of 52 and
            // above are steps along the home column, capped at the centre cell.
            if (value < 0) {
                int index = piece % 4;
                // Yard pieces fill a 2×2 grid with two cells between them. Example: piece index 3
                // of side 1 sits at (5, 5).
                if (side == 1) { gx = 3 + index % 2 * 2; gy = 3 + index / 2 * 2; }
                else { gx = 8 + index % 2 * 2; gy = 8 + index / 2 * 2; }
            } else if (value < 52) {
                int[] p = LUDO_TRACK[PhoneGameRules.ludoTrackIndex(side, value)];
                gx = p[0]; gy = p[1];
            } else if (side == 1) { gx = 6; gy = Math.min(6, 1 + value - 52); }
            else { gx = 7; gy = Math.max(7, 12 - (value - 52)); }
            // Each piece is nudged by ±1 pixel in x and y, based on its index, so pieces stacked
            // on one cell stay slightly apart.
            int offsetX = piece % 2 * 2 - 1;
            int offsetY = piece / 2 % 2 * 2 - 1;
            return new int[]{boardX + gx * cell + offsetX, boardY + gy * cell + offsetY};
        }

        /**
         * This walks the border of a 14×14 grid clockwise starting at (0,0). The sides add 14 + 13
         * + 13 + 12 = 52 cells, with each corner counted once. ludoPiecePosition and the tile loop
         * both rely on this length of 52.
         */
        private static int[][] buildLudoTrack() {
            List<int[]> values = new ArrayList<>(52);
            for (int x = 0; x <= 13; x++) values.add(new int[]{x, 0});
            for (int y = 1; y <= 13; y++) values.add(new int[]{13, y});
            for (int x = 12; x >= 0; x--) values.add(new int[]{x, 13});
            for (int y = 12; y >= 1; y--) values.add(new int[]{0, y});
            return values.toArray(int[][]::new);
        }

        private void renderCalculator(GuiGraphics g, int x, int y) {
            renderHeader(g, x, y, "计算器");
            softPanel(g, x + 18, y + 78, x + 270 - 18, y + 128, -519302112);
            // Long results are cut to fit the display.
            drawScaled(g, trim(calculator, 18), x + 30, y + 96, 1.15f, 0xFFFFFFFF);
            String[] buttons = {"7", "8", "9", "÷", "4", "5", "6", "×", "1", "2", "3", "−", "C", "0", "=", "+"};
            for (int index = 0; index < buttons.length; index++) {
                // The 16 buttons form a 4×4 grid with a 62 pixel column pitch and a 56 pixel row
                // pitch. The fourth column holds the operators and gets the accent colour.
                int bx = x + 18 + index % 4 * 62;
                int by = y + 148 + index / 4 * 56;
                softPanel(g, bx, by, bx + 50, by + 43, index % 4 == 3 ? -579776117 : -583712422);
                drawCenteredScaled(g, buttons[index], bx + 25, by + 14, 1.12f, 0xFFFFFFFF);
            }
        }

        private void renderMusic(GuiGraphics g, int x, int y) {
            renderHeader(g, x, y, "音乐");
            // The music folder is scanned lazily on the first render only. After that, only the
            // rescan button refreshes the list.
            if (!tracksScanned) scanTracks();
            softPanel(g, x + 16, y + 116, x + 270 - 16, y + 151, -531943076);
            drawScaled(g, "♫  Phone Waves · 内置原创主题", x + 25, y + 126, 0.82f, 0xFFFFFFFF);
            drawScaled(g, activeMinecraftSound != null ? "■" : "▶", x + 270 - 43, y + 126, 0.90f, -11930);
            int entryY = y + 158;
            int shown = 0;
            for (Path track : filteredTracks()) {
                String name = track.getFileName().toString();
                // Rows are spaced 35 pixels apart, and at most five matching tracks are listed.
                int rowY = entryY + shown++ * 35;
                softPanel(g, x + 16, rowY, x + 270 - 16, rowY + 28, -668388022);
                drawScaled(g, "♫  " + trim(name, 22), x + 25, rowY + 8, 0.78f, 0xFFFFFFFF);
                drawScaled(g, favorites.contains(name) ? "★" : "☆", x + 270 - 42, rowY + 8, 0.88f, -11930);
                if (shown >= 5) break;
            }
            // This hint checks the unfiltered list, so a query with no matches shows an empty area
            // rather than the hint.
            if (tracks.isEmpty()) {
                drawCenteredScaled(g, "将 WAV / AIFF / AU 放入 phone_music/", x + 135, y + 190, 0.78f, -4600348);
            }
            softPanel(g, x + 17, y + 440 - 83, x + 128, y + 440 - 55, -700624263);
            drawCenteredScaled(g, "重新扫描", x + 72, y + 440 - 74, 0.82f, 0xFFFFFFFF);
            softPanel(g, x + 139, y + 440 - 83, x + 270 - 17, y + 440 - 55, -799064749);
            drawCenteredScaled(g, "停止播放", x + 196, y + 440 - 74, 0.82f, -7963);
            drawScaled(g, trim(musicNotice, 37), x + 18, y + 440 - 38, 0.67f, -4666655);
        }

        private List<Path> filteredTracks() {
            // Matching is a case-insensitive substring test on the file name. An empty query keeps
            // every track.
            String query = musicQuery.toLowerCase(Locale.ROOT);
            return tracks.stream().filter(track -> query.isEmpty() || track.getFileName().toString().toLowerCase(Locale.ROOT).contains(query)).toList();
        }

        private void renderChat(GuiGraphics g, int x, int y) {
            renderHeader(g, x, y, "短信");
            drawScaled(g, "在线玩家", x + 18, y + 72, 0.95f, -2693380);
            int y2 = y + 91;
            int shown = 0;
            // A connection is only present while connected to a world. Without one, no players are
            // listed. At most eight players are drawn, 29 pixels apart.
            if (minecraft.getConnection() != null) for (PlayerInfo player : minecraft.getConnection().getOnlinePlayers()) {
                String name = player.getProfile().getName();
                softPanel(g, x + 16, y2, x + 270 - 16, y2 + 23, name.equals(rememberedTarget) ? -514888035 : -668388022);
                drawScaled(g, "●  " + trim(name, 18), x + 25, y2 + 6, 0.78f, 0xFFFFFFFF);
                drawScaled(g, player.getLatency() + "ms", x + 270 - 60, y2 + 6, 0.68f, -4732449);
                y2 += 29;
                if (++shown >= 8) break;
            }
            drawScaled(g, "私聊：" + (rememberedTarget.isEmpty() ? "点击玩家名" : rememberedTarget), x + 18, y + 339, 0.80f, -2037258);
            drawScaled(g, "回车发送", x + 18, y + 405, 0.70f, -5455653);
        }

        private void renderWeather(GuiGraphics g, int x, int y) {
            renderHeader(g, x, y, "天气");
            boolean thunder = minecraft.level != null && minecraft.level.isThundering();
            boolean rain = minecraft.level != null && minecraft.level.isRaining();
            String label = thunder ? "雷暴" : rain ? "雨天" : "晴天";
            // Rain level is read with a partial tick of 1.0. Its 0..1 value scales the 202 pixel
            // bar and is shown as a whole percent.
            float rainStrength = minecraft.level == null ? 0.0f : minecraft.level.getRainLevel(1.0f);
            float temperature = minecraft.level == null || minecraft.player == null ? 0.8f : minecraft.level.getBiome(minecraft.player.blockPosition()).value().getBaseTemperature();
            drawCenteredScaled(g, thunder ? "雷" : rain ? "☂" : "☀", x + 135, y + 92, 2.25f, thunder ? -11930 : -1509889);
            drawCenteredScaled(g, label, x + 135, y + 147, 1.45f, 0xFFFFFFFF);
            // Base biome temperature is shown multiplied by 25. Example: 0.8 is shown as 20.0°C,
            // which is also the value used when there is no level or player.
            drawCenteredScaled(g, String.format(Locale.ROOT, "体感温度 %.1f°C", temperature * 25.0f), x + 135, y + 181, 1.0f, -2299657);
            softPanel(g, x + 22, y + 230, x + 270 - 22, y + 287, -1490206628);
            drawScaled(g, "降雨强度", x + 34, y + 242, 0.88f, -2561796);
            roundedRect(g, x + 34, y + 264, x + 270 - 34, y + 276, 6, -13287078);
            roundedRect(g, x + 34, y + 264, x + 34 + (int) (202.0f * rainStrength), y + 276, 6, -9393670);
            drawCenteredScaled(g, (int) (rainStrength * 100.0f) + "%", x + 135, y + 306, 0.92f, 0xFFFFFFFF);
        }

        private void renderSettings(GuiGraphics g, int x, int y) {
            drawScaled(g, text("设置", "Settings"), x + 18, y + 43, 1.42f, -15658216);
            renderAccountCard(g, x, y);

            // A non-blank search query replaces the grouped rows with results and returns early.
            // The search field at the bottom is then not drawn.
            if (!settingsQuery.isBlank()) {
                renderSettingsSearchResults(g, x, y);
                return;
            }

            iosGroup(g, x + 16, y + 135, x + 270 - 16, y + 271);
            iosSettingsRow(g, x, y + 135, 27, text("飞行模式", "Airplane Mode"), "", "飞", -24822, airplaneMode, false);
            iosSettingsRow(g, x, y + 162, 27, text("无线局域网", "Wi-Fi"), currentWifiName(), "网", -16745729, null, true);
            iosSettingsRow(g, x, y + 189, 27, "Bluetooth", text("打开", "On"), "蓝", -15300609, null, true);
            // Cellular shows as on only when it is enabled and airplane mode is off.
            iosSettingsRow(g, x, y + 216, 27, text("蜂窝网络", "Cellular"), cellularEnabled && !airplaneMode ? text("打开", "On") : text("关闭", "Off"), "蜂", -13318311, null, true);
            iosSettingsRow(g, x, y + 243, 28, text("个人热点", "Personal Hotspot"), hotspotEnabled ? text("打开", "On") : text("关闭", "Off"), "热", -13445301, null, true);

            iosGroup(g, x + 16, y + 282, x + 270 - 16, y + 382);
            iosSettingsRow(g, x, y + 282, 25, text("通用", "General"), "", "通", -7434605, null, true);
            iosSettingsRow(g, x, y + 307, 25, text("辅助功能", "Accessibility"), largeText ? text("大号文字", "Large Text") : "", "辅", -16087809, null, true);
            iosSettingsRow(g, x, y + 332, 25, text("待机显示", "Standby Display"), standbyDisplay ? text("打开", "On") : text("关闭", "Off"), "待", -14671580, null, true);
            iosSettingsRow(g, x, y + 357, 25, text("电池", "Battery"), lowPowerMode ? text("低电量模式", "Low Power") : "", "电", -13318311, null, true);
            roundedRect(g, x + 17, y + 397, x + 270 - 17, y + 424, 11, -1842200);
            drawScaled(g, "⌕", x + 23, y + 405, 0.9f, -8750464);
        }

    }
}
