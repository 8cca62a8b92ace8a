package cn.ixvemex.generated.generatedmod;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.sounds.SoundInstance;

public final class PhoneClient {
    public static final class PhoneScreen extends Screen {
        /**
         * Built once and shared by all screens. Its length must stay 52 to match the progress
         * range ludoPiecePosition maps through PhoneGameRules.ludoTrackIndex.
         */
        private static final int[][] LUDO_TRACK = buildLudoTrack();

        private static String password = "1234";
        private static String virtualAccountName = "";
        private static boolean virtualAccountSignedIn;
        private static boolean airplaneMode;
        private static boolean bluetoothEnabled = true;
        private static boolean cellularEnabled = true;
        private static boolean hotspotEnabled;
        private static boolean largeText;
        private static boolean standbyDisplay = true;
        private static boolean lowPowerMode;
        private static String rememberedTarget = "";
        private static int wechatTab;
        /**
         * Static, so favourites persist across screen instances for the client session, as do the
         * settings flags above.
         */
        private static final List<String> favorites = new ArrayList<>();
        private static SoundInstance activeMinecraftSound;
        // Slots 0-7 hold the piece progress, slot 8 the current die roll.
        private static int[] ludoBoard = PhoneGameRules.newLudoBoard();
        private static String gameNotice = "本地双人对弈 · 可从在线玩家中发起邀请";

        private String calculator = "0";
        private String musicQuery = "";
        private String musicNotice = "点按“Phone Waves”即可立即试听内置曲目";
        private List<Path> tracks = new ArrayList<>();
        private boolean tracksScanned;
        private String settingsQuery = "";

        private void renderWechatTabs(GuiGraphics g, int x, int y) {
            roundedRect(g, x + 8, y + 376, x + 270 - 8, y + 426, 8, 0xE8FFFFFF);
            String[] labels = {"微信", "通讯录", "发现", "我"};
            for (int i = 0; i < labels.length; i++) {
                // Tab centres are 63 px apart, starting 41 px in, so four tabs span the 270 px
                // screen.
                int tabX = x + 41 + i * 63;
                int color = wechatTab == i ? 0xFF168B58 : 0xFF7B8A82;
                drawCenteredScaled(g, i == 0 ? "●" : i == 1 ? "人" : i == 2 ? "◎" : "我", tabX, y + 385, 0.82F, color);
                drawCenteredScaled(g, labels[i], tabX, y + 404, 0.66F, color);
            }
        }

        private void renderLudo(GuiGraphics g, int x, int y) {
            renderHeader(g, x, y, "飞行棋");
            renderOpponentBar(g, x, y, "ludo");
            int left = x + 37;
            int top = y + 116;
            int cell = 14;
            roundedRect(g, left - 7, top - 7, left + cell * 13 + 8, top + cell * 13 + 8, 8, 0xFFF0E6D1);
            roundedRect(g, left + cell * 2, top + cell * 2, left + cell * 6, top + cell * 6, 12, 0x55EF545E);
            roundedRect(g, left + cell * 8, top + cell * 8, left + cell * 12, top + cell * 12, 12, 0x555C91E5);
            for (int i = 0; i < LUDO_TRACK.length; i++) {
                int[] point = LUDO_TRACK[i];
                // Cell 0 and cell 26 mark the two sides' corners in their colours. Every sixth
                // other cell is highlighted in yellow.
                int color = i == 0 ? 0xFFEF5C66 : i == 26 ? 0xFF5A91E8 : i % 6 == 0 ? 0xFFFFD667 : 0xFFF9F6EE;
                roundedRect(g, left + point[0] * cell - 5, top + point[1] * cell - 5, left + point[0] * cell + 6, top + point[1] * cell + 6, 3, color);
                roundedOutline(g, left + point[0] * cell - 5, top + point[1] * cell - 5, left + point[0] * cell + 6, top + point[1] * cell + 6, 3, 0x665B5060);
            }
            // Draws the two coloured home lanes in the same columns ludoPiecePosition uses: red in
            // column 6, rows 1 to 6, and blue in column 7, rows 12 down to 7.
            for (int i = 0; i < 6; i++) {
                roundedRect(g, left + 6 * cell - 5, top + (1 + i) * cell - 5, left + 6 * cell + 6, top + (1 + i) * cell + 6, 3, 0xFFEF7A80);
                roundedRect(g, left + 7 * cell - 5, top + (12 - i) * cell - 5, left + 7 * cell + 6, top + (12 - i) * cell + 6, 3, 0xFF78A7ED);
            }
            roundedRect(g, left + 6 * cell - 4, top + 6 * cell - 4, left + 7 * cell + 5, top + 7 * cell + 5, 4, 0xFFFFD266);
            // A turn of 0 means the game is over. 1 is red (pieces 0-3) and 2 is blue (pieces
            // 4-7).
            int turn = currentTurn("ludo");
            int dice = ludoBoard[8];
            for (int piece = 0; piece < 8; piece++) {
                int[] point = ludoPiecePosition(piece);
                int side = piece < 4 ? 1 : 2;
                // A die value of 0 means no roll yet, so nothing is highlighted until the current
                // side has rolled. Only the side whose turn it is gets highlights.
                boolean movable = dice > 0 && side == turn && PhoneGameRules.isLegalLudoMove(ludoBoard, side, piece, dice);
                drawLudoPiece(g, x + point[0], y + point[1], piece, movable);
            }

            drawScaled(g, turn == 0 ? "本局已结束" : "轮到" + ludoSideName(turn), x + 18, y + 315, 0.96F, 0xFFFFFFFF);
            softPanel(g, x + 18, y + 337, x + 112, y + 372, dice > 0 ? 0xE4B76548 : 0xE446709D);
            drawCenteredScaled(g, dice > 0 ? "骰子  " + dice : "掷骰子", x + 65, y + 348, 1.0F, 0xFFFFFFFF);
            drawScaled(g, trim(gameNotice, 24), x + 121, y + 347, 0.76F, 0xFFC9D9EB);
            renderGameControls(g, x, y, "ludo");
        }

        private void drawLudoPiece(GuiGraphics g, int cx, int cy, int piece, boolean movable) {
            int color = piece < 4 ? 0xFFEA4E5A : 0xFF4D86DD;
            if (movable) roundedRect(g, cx - 8, cy - 8, cx + 9, cy + 9, 8, 0xFFFFD968);
            roundedRect(g, cx - 6, cy - 6, cx + 7, cy + 7, 6, 0x55000000);
            roundedRect(g, cx - 6, cy - 7, cx + 7, cy + 6, 6, color);
            // The label restarts at 1 for each side, so both sides show pieces 1 to 4.
            drawCenteredScaled(g, Integer.toString(piece % 4 + 1), cx, cy - 4, 0.76F, 0xFFFFFFFF);
        }

        /**
         * Returns pixel coordinates relative to the phone's origin, so callers add the screen x
         * and y. The left, top and cell values must match those in renderLudo or pieces drift off
         * the board.
         */
        private int[] ludoPiecePosition(int piece) {
            int left = 37;
            int top = 116;
            int cell = 14;
            int progress = ludoBoard[piece];
            int side = piece < 4 ? 1 : 2;
            int gx;
            int gy;
            // Negative progress: still in the base; 52 and above: in the home lane.
            if (progress < 0) {
                int local = piece % 4;
                // The four base pieces of a side sit on a 2 by 2 pattern two cells apart. Red uses
                // (3,3), (5,3), (3,5) and (5,5); blue uses the same pattern shifted to start at
                // (8,8).
                if (side == 1) { gx = 3 + (local % 2) * 2; gy = 3 + (local / 2) * 2; }
                else { gx = 8 + (local % 2) * 2; gy = 8 + (local / 2) * 2; }
            } else if (progress < 52) {
                int[] point = LUDO_TRACK[PhoneGameRules.ludoTrackIndex(side, progress)];
                gx = point[0]; gy = point[1];
            } else if (side == 1) {
                // Red's home lane runs down column 6: progress 52 is row 1 and 57 is row 6.
                // Anything higher is clamped to row 6, the centre square's edge.
                gx = 6; gy = Math.min(6, 1 + progress - 52);
            } else {
                // Blue's home lane climbs column 7 from row 12 at progress 52 to row 7 at 57,
                // clamped there for higher values.
                gx = 7; gy = Math.max(7, 12 - (progress - 52));
            }
            // Nudges each piece by one pixel to -1 or +1 on each axis, so pieces sharing a cell
            // stay slightly apart. Piece 0 moves (-1,-1), piece 1 moves (+1,-1), piece 2 moves
            // (-1,+1) and piece 3 moves (+1,+1).
            int offsetX = (piece % 2) * 2 - 1;
            int offsetY = ((piece / 2) % 2) * 2 - 1;
            return new int[]{left + gx * cell + offsetX, top + gy * cell + offsetY};
        }

        /**
         * Traces the outer ring of a 14 by 14 grid clockwise from the top-left corner: 14 cells
         * along the top, 13 down the right, 13 back along the bottom and 12 up the left, 52 in
         * all, with no corner repeated. Index 0 is (0,0) and index 26 is the opposite corner
         * (13,13).
         */
        private static int[][] buildLudoTrack() {
            List<int[]> path = new ArrayList<>(52);
            for (int x = 0; x <= 13; x++) path.add(new int[]{x, 0});
            for (int y = 1; y <= 13; y++) path.add(new int[]{13, y});
            for (int x = 12; x >= 0; x--) path.add(new int[]{x, 13});
            for (int y = 12; y >= 1; y--) path.add(new int[]{0, y});
            return path.toArray(int[][]::new);
        }

        private void renderCalculator(GuiGraphics g, int x, int y) {
            renderHeader(g, x, y, "计算器");
            softPanel(g, x + 18, y + 78, x + 270 - 18, y + 128, 0xE10C1420);
            drawScaled(g, trim(calculator, 18), x + 30, y + 96, 1.15F, 0xFFFFFFFF);
            String[] keys = {"7", "8", "9", "÷", "4", "5", "6", "×", "1", "2", "3", "−", "C", "0", "=", "+"};
            for (int i = 0; i < keys.length; i++) {
                int bx = x + 18 + i % 4 * 62;
                int by = y + 148 + i / 4 * 56;
                // Keys are laid out four per row; the fourth column holds the operators and gets a
                // different colour.
                softPanel(g, bx, by, bx + 50, by + 43, i % 4 == 3 ? 0xDD71518B : 0xDD35415A);
                drawCenteredScaled(g, keys[i], bx + 25, by + 14, 1.12F, 0xFFFFFFFF);
            }
        }

        private void renderMusic(GuiGraphics g, int x, int y) {
            renderHeader(g, x, y, "音乐");
            if (!tracksScanned) scanTracks();
            softPanel(g, x + 16, y + 116, x + 270 - 16, y + 151, 0xE04B315C);
            drawScaled(g, "♫  Phone Waves · 内置原创主题", x + 25, y + 126, 0.82F, 0xFFFFFFFF);
            drawScaled(g, activeMinecraftSound != null ? "■" : "▶", x + 270 - 43, y + 126, 0.9F, 0xFFFFD166);
            int row = 0;
            for (Path track : filteredTracks()) {
                String name = track.getFileName().toString();
                int by = y + 158 + row++ * 35;
                softPanel(g, x + 16, by, x + 270 - 16, by + 28, 0xD829354A);
                drawScaled(g, "♫  " + trim(name, 22), x + 25, by + 8, 0.78F, 0xFFFFFFFF);
                drawScaled(g, favorites.contains(name) ? "★" : "☆", x + 270 - 42, by + 8, 0.88F, 0xFFFFD166);
                // The check runs after row has been incremented, so at most five tracks are listed
                // regardless of how many match.
                if (row >= 5) break;
            }
            // The hint is based on the unfiltered list. A search with no matches shows an empty
            // area rather than this hint.
            if (tracks.isEmpty()) {
                drawCenteredScaled(g, "将 WAV / AIFF / AU 放入 phone_music/", x + 135, y + 190, 0.78F, 0xFFB9CDE4);
            }
            softPanel(g, x + 17, y + 440 - 83, x + 128, y + 440 - 55, 0xD63D5279);
            drawCenteredScaled(g, "重新扫描", x + 72, y + 440 - 74, 0.82F, 0xFFFFFFFF);
            softPanel(g, x + 139, y + 440 - 83, x + 270 - 17, y + 440 - 55, 0xD05F3D53);
            drawCenteredScaled(g, "停止播放", x + 196, y + 440 - 74, 0.82F, 0xFFFFE0E5);
            drawScaled(g, trim(musicNotice, 37), x + 18, y + 440 - 38, 0.67F, 0xFFB8CAE1);
        }

        /**
         * An empty query keeps every track. Both sides are lowercased with Locale.ROOT so matching
         * does not depend on the player's locale.
         */
        private List<Path> filteredTracks() {
            String query = musicQuery.toLowerCase(Locale.ROOT);
            return tracks.stream()
                    .filter(track -> query.isEmpty() || track.getFileName().toString().toLowerCase(Locale.ROOT).contains(query))
                    .toList();
        }

        private void renderChat(GuiGraphics g, int x, int y) {
            renderHeader(g, x, y, "聊天");
            drawScaled(g, "在线玩家", x + 18, y + 72, 0.95F, 0xFFD6E6FC);
            int row = 0;
            // Without a connection, for example off-line, the list is simply left empty.
            if (minecraft.getConnection() != null) {
                for (PlayerInfo info : minecraft.getConnection().getOnlinePlayers()) {
                    String name = info.getProfile().getName();
                    int by = y + 91 + row++ * 29;
                    // The remembered private-chat target is highlighted by exact, case-sensitive
                    // name match.
                    softPanel(g, x + 16, by, x + 270 - 16, by + 23, name.equals(rememberedTarget) ? 0xE14F6E9D : 0xD829354A);
                    drawScaled(g, "●  " + trim(name, 18), x + 25, by + 6, 0.78F, 0xFFFFFFFF);
                    drawScaled(g, info.getLatency() + "ms", x + 270 - 60, by + 6, 0.68F, 0xFFB7C9DF);
                    // Lists at most eight online players, in the order the connection returns
                    // them.
                    if (row >= 8) break;
                }
            }
            drawScaled(g, "私聊：" + (rememberedTarget.isEmpty() ? "点击玩家名" : rememberedTarget), x + 18, y + 339, 0.8F, 0xFFE0E9F6);
            drawScaled(g, "回车发送", x + 18, y + 405, 0.7F, 0xFFACC0DB);
        }

        private void renderWeather(GuiGraphics g, int x, int y) {
            renderHeader(g, x, y, "天气");
            boolean thunder = minecraft.level != null && minecraft.level.isThundering();
            boolean rain = minecraft.level != null && minecraft.level.isRaining();
            String kind = thunder ? "雷暴" : rain ? "雨天" : "晴天";
            // The rain level is expected in 0..1. It drives both the bar below and the percentage,
            // so 0.5 gives a 101 px fill and "50%".
            float strength = minecraft.level == null ? 0.0F : minecraft.level.getRainLevel(1.0F);
            float temp = minecraft.level != null && minecraft.player != null
                    ? minecraft.level.getBiome(minecraft.player.blockPosition()).value().getBaseTemperature()
                    : 0.8F;
            drawCenteredScaled(g, thunder ? "雷" : rain ? "☂" : "☀", x + 135, y + 92, 2.25F, thunder ? 0xFFFFD166 : 0xFFE8F5FF);
            drawCenteredScaled(g, kind, x + 135, y + 147, 1.45F, 0xFFFFFFFF);
            // Scales the biome base temperature by 25 for display; the default of 0.8 with no
            // level or player shows 20.0°C.
            drawCenteredScaled(g, String.format(Locale.ROOT, "体感温度 %.1f°C", temp * 25.0F), x + 135, y + 181, 1.0F, 0xFFDCE8F7);
            softPanel(g, x + 22, y + 230, x + 270 - 22, y + 287, 0xA72D405C);
            drawScaled(g, "降雨强度", x + 34, y + 242, 0.88F, 0xFFD8E8FC);
            roundedRect(g, x + 34, y + 264, x + 270 - 34, y + 276, 6, 0xFF35415A);
            // 202 is the full track width, 270 - 34 - 34, so a strength of 1.0 fills it exactly.
            roundedRect(g, x + 34, y + 264, x + 34 + (int) (202.0F * strength), y + 276, 6, 0xFF70A9FA);
            drawCenteredScaled(g, (int) (strength * 100.0F) + "%", x + 135, y + 306, 0.92F, 0xFFFFFFFF);
        }

        private void renderSettings(GuiGraphics g, int x, int y) {
            drawScaled(g, "设置", x + 18, y + 43, 1.42F, 0xFF111318);
            renderAccountCard(g, x, y);
            // A non-blank query replaces the normal settings groups with search results, and the
            // method returns before they are drawn.
            if (!settingsQuery.isBlank()) {
                renderSettingsSearchResults(g, x, y);
                return;
            }

            iosGroup(g, x + 16, y + 135, x + 270 - 16, y + 271);
            iosSettingsRow(g, x, y + 135, 27, "飞行模式", "", "飞", 0xFFFF9F0A, airplaneMode, false);
            iosSettingsRow(g, x, y + 162, 27, "无线局域网", currentWifiName(), "网", 0xFF007AFF, null, true);
            iosSettingsRow(g, x, y + 189, 27, "蓝牙", bluetoothEnabled ? "打开" : "关闭", "蓝", 0xFF1687FF, null, true);
            iosSettingsRow(g, x, y + 216, 27, "蜂窝网络", cellularEnabled && !airplaneMode ? "打开" : "关闭", "蜂", 0xFF34C759, null, true);
            iosSettingsRow(g, x, y + 243, 28, "个人热点", hotspotEnabled ? "打开" : "关闭", "热", 0xFF32D74B, null, true);

            iosGroup(g, x + 16, y + 282, x + 270 - 16, y + 382);
            iosSettingsRow(g, x, y + 282, 25, "通用", "", "通", 0xFF8E8E93, null, true);
            iosSettingsRow(g, x, y + 307, 25, "辅助功能", largeText ? "大号文字" : "", "辅", 0xFF0A84FF, null, true);
            iosSettingsRow(g, x, y + 332, 25, "待机显示", standbyDisplay ? "打开" : "关闭", "待", 0xFF202124, null, true);
            iosSettingsRow(g, x, y + 357, 25, "电池", lowPowerMode ? "低电量模式" : "", "电", 0xFF34C759, null, true);

            roundedRect(g, x + 17, y + 397, x + 270 - 17, y + 424, 11, 0xFFE3E3E8);
            drawScaled(g, "⌕", x + 23, y + 405, 0.9F, 0xFF7A7A80);
        }

        private void renderAccountCard(GuiGraphics g, int x, int y) {
            iosGroup(g, x + 16, y + 73, x + 270 - 16, y + 125);
            int avatarColor = hasVirtualAccount() ? accountColor() : 0xFF8E8E93;
            roundedRect(g, x + 24, y + 81, x + 60, y + 117, 18, avatarColor);
            drawCenteredScaled(g, hasVirtualAccount() ? accountInitials() : "+", x + 42, y + 92, 1.18F, 0xFFFFFFFF);
            String accountTitle = hasVirtualAccount()
                    ? virtualAccountName + (virtualAccountSignedIn ? "  ✓" : "")
                    : "创建虚拟账号";
            drawScaled(g, trim(accountTitle, 17), x + 69, y + 84, 0.96F, 0xFF111318);
            drawScaled(g, hasVirtualAccount()
                    ? (virtualAccountSignedIn ? "Phone ID · 已在本机登录" : "点按登录 Phone ID")
                    : "玩家自行创建，仅保存在本机", x + 69, y + 103, 0.69F, 0xFF75757B);
            drawScaled(g, "›", x + 270 - 31, y + 91, 1.22F, 0xFFB2B2B7);
        }

        private void renderSettingsSearchResults(GuiGraphics g, int x, int y) {
            List<SettingsSearchResult> results = settingsSearchResults();
            iosGroup(g, x + 16, y + 135, x + 270 - 16, y + 382);
            if (results.isEmpty()) {
                drawCenteredScaled(g, "没有找到相关设置", x + 135, y + 231, 0.92F, 0xFF77777E);
            }
            // Shows at most seven results. The divider is drawn only between visible rows, never
            // under the last one.
            for (int i = 0; i < Math.min(7, results.size()); i++) {
                SettingsSearchResult result = results.get(i);
                int rowY = y + 137 + i * 34;
                drawScaled(g, result.label(), x + 28, rowY + 5, 0.9F, 0xFF111318);
                drawScaled(g, trim(result.detail(), 19), x + 28, rowY + 19, 0.63F, 0xFF7A7A80);
                drawScaled(g, "›", x + 270 - 31, rowY + 9, 1.08F, 0xFFB2B2B7);
                if (i + 1 < Math.min(7, results.size())) g.fill(x + 28, rowY + 33, x + 270 - 25, rowY + 34, 0xFFE4E4E7);
            }
            roundedRect(g, x + 17, y + 397, x + 270 - 17, y + 424, 11, 0xFFE3E3E8);
            drawScaled(g, "⌕", x + 23, y + 405, 0.9F, 0xFF7A7A80);
        }

        private void iosGroup(GuiGraphics g, int left, int top, int right, int bottom) {
            roundedRect(g, left - 1, top + 2, right + 1, bottom + 3, 11, 0x12000000);
            roundedRect(g, left, top, right, bottom, 10, 0xFFFFFFFF);
        }

        private record SettingsSearchResult(String label, String detail, String action) {}

        /**
         * Details are rebuilt on every call, so results reflect the current toggle state and
         * wallpaper.
         */
        private List<SettingsSearchResult> settingsSearchResults() {
            List<SettingsSearchResult> all = List.of(
                    new SettingsSearchResult("虚拟账号", "创建、登录或退出 Phone ID", "account"),
                    new SettingsSearchResult("飞行模式", "停用所有无线连接", "airplane"),
                    new SettingsSearchResult("无线局域网", currentWifiName(), "wifi"),
                    new SettingsSearchResult("蓝牙", bluetoothEnabled ? "打开" : "关闭", "bluetooth"),
                    new SettingsSearchResult("蜂窝网络", cellularEnabled ? "打开" : "关闭", "cellular"),
                    new SettingsSearchResult("个人热点", hotspotEnabled ? "打开" : "关闭", "hotspot"),
                    new SettingsSearchResult("通用", "壁纸、屏幕密码与系统信息", "general"),
                    new SettingsSearchResult("辅助功能", "大号文字与减弱动态效果", "accessibility"),
                    new SettingsSearchResult("待机显示", "锁屏待机信息", "standby"),
                    new SettingsSearchResult("电池", "低电量模式与电池状态", "battery"),
                    new SettingsSearchResult("屏幕密码", password.isEmpty() ? "未设置" : "已设置", "password"),
                    new SettingsSearchResult("壁纸", currentWallpaperName(), "general"));
            // The query is not trimmed here, so leading or trailing spaces must also match. Label
            // and detail are joined before matching, so a query can also match across the point
            // where the two strings meet.
            String query = settingsQuery.toLowerCase(Locale.ROOT);
            return all.stream()
                    .filter(result -> (result.label() + result.detail()).toLowerCase(Locale.ROOT).contains(query))
                    .toList();
        }

    }
}
