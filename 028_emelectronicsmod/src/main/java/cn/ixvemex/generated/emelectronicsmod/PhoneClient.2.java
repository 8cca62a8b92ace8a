package cn.ixvemex.generated.emelectronicsmod;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class PhoneClient {

    public static final class PhoneScreen extends Screen {
        private enum Page { LOCK, PASSCODE, HOME, CAMERA, CALCULATOR, MUSIC, CHAT, WEATHER, SETTINGS, ACCOUNT, GENERAL, ACCESSIBILITY, STANDBY, BATTERY, PASSWORD, STORE, WORKSHOP, CUSTOM_APP, CHESS, GOMOKU, WECHAT_LOGIN, LUDO, EDGE, GO, DOU_DIZHU, PHOTO_PICKER, PHOTO_CROP }
        private Page page = Page.LOCK;
        private String entered = "";
        private static String virtualAccountName = "";
        private static boolean virtualAccountSignedIn;
        private String newPassword = "";
        private String calculator = "0";
        private String musicQuery = "";
        private String musicNotice = "点按“Phone Waves”即可立即试听内置曲目";
        private List<Path> tracks = new ArrayList<>();
        private boolean tracksScanned;
        private EditBox musicSearchBox, chatBox, wechatBox, channelNameBox, wechatNickBox, passwordBox, settingsSearchBox, accountNameBox, accountPinBox;
        private EditBox workshopNameBox, workshopDescriptionBox;
        private String workshopNotice = "为同一服务器的玩家发布一个手机软件";
        private int selectedWorkshopApp = -1;
        private static String rememberedMessage = "";
        private static int wechatTab;
        private static int wechatConversation = -1;
        private static String wechatDraft = "";
        private static boolean wechatCreatingChannel;
        private static String wechatChannelName = "";
        private static int[] chessBoard = PhoneGameRules.newChessBoard();
        private static int selectedChessX = -1, selectedChessY = -1;
        private static String incomingInviteGame = "";
        private boolean dizhuLandscape;
        private boolean chessLandscape;
        private boolean goLandscape;
        private static boolean wechatProfileEditing;
        private static String wechatNickDraft = "";
        private double dragStartY;
        private int draggingApp = -1;
        private int draggingSlot = -1;
        private int dragX, dragY;
        private int pressX, pressY;
        private int shakeTicks;
        private float swipeOffset;
        private int transitionTicks;
        private long appTransitionStartedAt;
        private boolean appTransitionActive;
        private int appOriginX = 135, appOriginY = 220, appOriginSize = 38;

        private long swapAnimationStartedAt;

        private int swapAppA = -1, swapAppB = -1;

        private int swapFromSlot = -1, swapToSlot = -1;

        private static String cameraNotice = "将保存当前游戏画面";

        private static long chessMoveAnimationStartedAt;
        private static int chessAnimationFromX = -1, chessAnimationFromY = -1;
        private static int chessAnimationToX = -1, chessAnimationToY = -1;
        private static int chessAnimationPiece;
        private static int chessLastMoveX = -1, chessLastMoveY = -1;
        private static long chessCaptureEffectStartedAt;
        private static int chessCaptureEffectX = -1, chessCaptureEffectY = -1;
        private int rippleTicks;
        private int rippleX;
        private int rippleY;
        private int opponentIndex = -1;
        private int phoneClipLeft, phoneClipTop, phoneClipRight, phoneClipBottom;
        private WechatConversation wechatLayoutSource;
        private int wechatLayoutSignature = -1;
        private List<List<String>> wechatLayoutLines = List.of();
        private String settingsQuery = "";
        private String accountNotice = "虚拟账号只保存在本机，不连接任何现实服务";
        private boolean accountDeleteArmed;
        public PhoneScreen() {
            super(Component.translatable("screen.em_electronics_mod.phone"));
            loadLocalState();
        }
        private void lockForOpen() {
            page = Page.LOCK;
            entered = "";
            swipeOffset = 0;
            appTransitionActive = false;
            wechatCreatingChannel = false;
            wechatChannelName = "";
            clearWidgets();
        }
        @Override protected void init() { rebuildInputs(); }
        private void rebuildInputs() {
            // Every box field is reset first so a box left from an earlier page never stays
            // reachable after the page changes.
            clearWidgets();
            musicSearchBox = null;
            chatBox = null;
            wechatBox = null;
            channelNameBox = null;
            wechatNickBox = null;
            passwordBox = null;
            settingsSearchBox = null;
            accountNameBox = null;
            accountPinBox = null;
            workshopNameBox = null;
            workshopDescriptionBox = null;
            float scale = uiScale();
            int x = phoneX();
            int y = phoneY();
            // Widgets are cleared and the box fields nulled above before this return, so while an
            // invite modal or an app-opening animation is showing there are no text boxes at all.
            // Callers must rebuild again once those end.
            if (!incomingInviteGame.isEmpty() || appTransitionActive) return;
            if (page == Page.MUSIC) {
                musicSearchBox = phoneInput(x, y, scale, 18, 84, 234, 24, "搜索本地曲目");
                musicSearchBox.setMaxLength(80);
                musicSearchBox.setValue(musicQuery);
                // The responder writes every edit back to the field, so the query survives the
                // rebuild that runs when the window resizes.
                musicSearchBox.setResponder(value -> musicQuery = value);
            } else if (page == Page.CHAT) {
                chatBox = phoneInput(x, y, scale, 18, 368, 234, 25, "输入消息");
                chatBox.setMaxLength(180);
                // No responder here, unlike the other boxes, so typed chat text is not copied back
                // into rememberedMessage automatically.
                chatBox.setValue(rememberedMessage);
            } else if (page == Page.WECHAT_LOGIN && wechatConversation >= 0) {
                wechatBox = phoneInput(x, y, scale, 18, 330, 178, 27, "输入消息");
                wechatBox.setMaxLength(180);
                wechatBox.setValue(wechatDraft);
                wechatBox.setResponder(value -> wechatDraft = value);
            } else if (page == Page.WECHAT_LOGIN && wechatTab == 1 && wechatCreatingChannel) {
                channelNameBox = phoneInput(x, y, scale, 22, 264, 150, 27, "群聊频道名称");
                channelNameBox.setMaxLength(16);
                // The filter rejects any edit whose result has characters other than letters,
                // digits, underscore, space or hyphen; the 16-character limit applies on top.
                channelNameBox.setFilter(value -> value.matches("[\\p{L}\\p{N}_ -]*"));
                channelNameBox.setValue(wechatChannelName);
                channelNameBox.setResponder(value -> wechatChannelName = value);
            } else if (page == Page.WECHAT_LOGIN && wechatTab == 3 && wechatProfileEditing) {
                wechatNickBox = phoneInput(x, y, scale, 22, 218, 176, 26, "新的微信昵称");
                wechatNickBox.setMaxLength(16);
                wechatNickBox.setValue(wechatNickDraft);
                wechatNickBox.setResponder(value -> wechatNickDraft = value);
            } else if (page == Page.PASSWORD) {
                passwordBox = phoneInput(x, y, scale, 24, 160, 222, 27, "新的 4 位屏幕密码");
                passwordBox.setMaxLength(4);
                // Only digits are accepted, up to four of them.
                passwordBox.setFilter(value -> value.matches("[0-9]*"));
                passwordBox.setValue(newPassword);
            } else if (page == Page.SETTINGS) {
                settingsSearchBox = phoneInput(x, y, scale, 28, 399, 214, 23, text("搜索设置", "Search Settings"));
                settingsSearchBox.setMaxLength(32);
                settingsSearchBox.setValue(settingsQuery);
                // The stored query is stripped, while the box itself keeps any spaces the player
                // typed.
                settingsSearchBox.setResponder(value -> settingsQuery = value.strip());
            } else if (page == Page.ACCOUNT && (!hasVirtualAccount() || !virtualAccountSignedIn)) {
                accountNameBox = phoneInput(x, y, scale, 28, 172, 214, 27, "虚拟账号名称");
                accountNameBox.setMaxLength(20);
                accountNameBox.setFilter(value -> value.matches("[\\p{L}\\p{N}_ -]*"));
                accountNameBox.setValue(virtualAccountName);
                accountPinBox = phoneInput(x, y, scale, 28, 208, 214, 27, "本地 PIN（4–12 位数字）");
                accountPinBox.setMaxLength(12);
                accountPinBox.setFilter(value -> value.matches("[0-9]*"));
                // This formatter replaces the one set in phoneInput, so the PIN is shown as one
                // dot per digit and the digits are never drawn.
                accountPinBox.setFormatter((value, offset) -> FormattedCharSequence.forward("●".repeat(value.length()), phoneStyle()));
            } else if (page == Page.WORKSHOP) {
                workshopNameBox = phoneInput(x, y, scale, 24, 126, 222, 28, "软件名称（2–24 字）");
                workshopNameBox.setMaxLength(24);
                // Workshop boxes always start empty, so any half-typed name is lost on every
                // rebuild, including a resize.
                workshopNameBox.setValue("");
                workshopDescriptionBox = phoneInput(x, y, scale, 24, 169, 222, 42, "软件简介（2–90 字）");
                workshopDescriptionBox.setMaxLength(90);
                workshopDescriptionBox.setValue("");
            }
        }
        private EditBox phoneInput(int x, int y, float scale, int localX, int localY, int localWidth, int localHeight, String hint) {
            // Position and size go through the same scale as the phone body, and the height never
            // drops below 17px so the text still fits at small scales.
            EditBox box = new EditBox(font, x + Math.round(localX * scale), y + Math.round(localY * scale), Math.round(localWidth * scale), Math.max(17, Math.round(localHeight * scale)), phoneText(hint));
            box.setHint(phoneText(hint));
            boolean lightInput = usesLightChrome();
            // On light pages the box has no border or shadow and uses dark text.
            box.setBordered(!lightInput);
            box.setTextColor(lightInput ? 0xFF111318 : 0xFFE8EEF7);
            box.setTextShadow(!lightInput);
            // Plain formatter so typed text uses the phone style; boxes that need other display
            // set their own afterwards.
            box.setFormatter((value, offset) -> FormattedCharSequence.forward(value, phoneStyle()));
            addRenderableWidget(box);
            return box;
        }
        // Below full size the scale is rounded down to a multiple of 1/16, never below 0.28.
        private float uiScale() {
            // Available size is 32px narrower and 28px shorter than the window, so the 270x440
            // phone keeps a margin. E.g. width 700, height 400 gives min(2.47, 0.84) = 0.84, which
            // rounds down to 13/16 = 0.8125.
            float available = Math.min((width - 32F) / 270F, (height - 28F) / 440F);
            float capped = Math.max(0.28F, Math.min(1F, available));
            // Scales from 0.98 up snap to exactly 1 so a window slightly too small still draws the
            // phone unscaled instead of at 15/16.
            if (capped >= 0.98F) return 1F;
            // Flooring to sixteenths keeps the scale on a few fixed steps; the outer max keeps the
            // 0.28 minimum after rounding.
            return Math.max(0.28F, (float) Math.floor(capped * 16F) / 16F);
        }
        /**
         * The phone is anchored 28px from the right edge, but never closer than 12px to the left
         * edge when the window is narrow.
         */
        private int phoneX() { return Math.max(12, width - Math.round(270 * uiScale()) - 28); }
        /**
         * Vertically centred, with at least 14px above it.
         */
        private int phoneY() { return Math.max(14, (height - Math.round(440 * uiScale())) / 2); }
        /**
         * Hit test in screen pixels against the scaled 270x440 body; both edges count as inside.
         */
        private boolean inPhone(double x, double y) { float scale = uiScale(); return x >= phoneX() && x <= phoneX() + 270 * scale && y >= phoneY() && y <= phoneY() + 440 * scale; }
        /**
         * Maps a screen X into the phone's unscaled 270-wide layout space. The matching Y mapping
         * is below; both must use the same scale as render().
         */
        private double toPhoneX(double mouseX) { return (mouseX - phoneX()) / uiScale(); }
        private double toPhoneY(double mouseY) { return (mouseY - phoneY()) / uiScale(); }
        @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // Landscape game modes take over the whole window and skip the phone frame, the
            // scissor region and the widgets entirely.
            if (chessLandscape) {
                renderChessLandscape(graphics);
                return;
            }
            if (dizhuLandscape) {
                renderDizhuLandscape(graphics);
                return;
            }
            if (goLandscape) {
                renderGoLandscape(graphics);
                return;
            }
            graphics.fill(0, 0, width, height, 0x85040609);
            int screenX = phoneX(), screenY = phoneY();
            float scale = uiScale();
            graphics.pose().pushPose();
            graphics.pose().translate(screenX, screenY, 0);
            graphics.pose().scale(scale, scale, 1);
            // While shaking, the body moves along the cycle -3, 0, +3 pixels as shakeTicks counts
            // down.
            int x = shakeTicks > 0 ? ((shakeTicks % 3) - 1) * 3 : 0;
            int y = 0;
            // These nested rounded rectangles are drawn from the outside in, so each one covers
            // the centre of the one before and leaves a ring: two translucent shadows, then the
            // bezel and the rims, then the screen.
            roundedRect(graphics, x - 13, y - 13, x + 270 + 13, y + 440 + 13, 23, 0x22000000);
            roundedRect(graphics, x - 10, y - 10, x + 270 + 10, y + 440 + 10, 21, 0x30000000);
            roundedRect(graphics, x - 7, y - 7, x + 270 + 7, y + 440 + 7, 19, 0xFF3D454D);
            roundedRect(graphics, x - 4, y - 4, x + 270 + 4, y + 440 + 4, 18, 0xFFE1E5E8);
            roundedRect(graphics, x - 2, y - 2, x + 270 + 2, y + 440 + 2, 17, 0xFF929AA3);
            roundedRect(graphics, x, y, x + 270, y + 440, 16, 0xFF151B22);
            graphics.pose().popPose();
            // The clip area is the 7px-inset screen, converted to window pixels, and it follows
            // the shake offset.
            int clipLeft = screenX + Math.round((x + 7) * scale), clipTop = screenY + Math.round((y + 7) * scale);
            int clipRight = screenX + Math.round((x + 263) * scale), clipBottom = screenY + Math.round((y + 433) * scale);
            // Right and bottom are kept at least one pixel past left and top so the scissor region
            // is never empty or inverted.
            phoneClipLeft = clipLeft; phoneClipTop = clipTop; phoneClipRight = Math.max(clipLeft + 1, clipRight); phoneClipBottom = Math.max(clipTop + 1, clipBottom);
            graphics.enableScissor(phoneClipLeft, phoneClipTop, phoneClipRight, phoneClipBottom);
            graphics.pose().pushPose();
            graphics.pose().translate(screenX, screenY, 0);
            graphics.pose().scale(scale, scale, 1);
            renderWallpaper(graphics, x, y);
            // When no app is opening, progress is 1, so the status bar below is always drawn.
            float openingProgress = appTransitionActive ? appTransitionProgress() : 1F;
            if (page == Page.LOCK || page == Page.PASSCODE) renderLock(graphics, x, y);
            else if (appTransitionActive && page != Page.HOME) {
                renderOpeningApp(graphics, x, y, mouseX, mouseY, screenX, screenY, scale, openingProgress);
            } else {
                if (page != Page.HOME) {
                    if (isSettingsPage()) graphics.fill(x + 7, y + 7, x + 263, y + 433, 0xFFF2F2F7);
                    else graphics.fill(x + 7, y + 7, x + 263, y + 433, 0xC20D1827);
                }
                renderPage(graphics, x, y, mouseX, mouseY);
            }
            // During an opening animation the status bar and home indicator only reappear from 76%
            // progress onwards.
            if (!appTransitionActive || openingProgress >= 0.76F) {
                renderStatusBar(graphics, x, y);
                renderHomeIndicator(graphics, x, y);
            }
            if (transitionTicks > 0 && !appTransitionActive) {
                // Overlay alpha grows by 9 per tick and is capped at 82, so it fades out over the
                // last ten ticks.
                int alpha = Math.min(82, transitionTicks * 9);
                roundedRect(graphics, x + 7, y + 7, x + 263, y + 433, 16, (alpha << 24) | 0x142338);
            }
            if (!incomingInviteGame.isEmpty()) renderInviteModal(graphics, x, y);
            // Corner masking runs after everything else so the content and any modal are trimmed
            // to the rounded screen shape.
            maskScreenCorners(graphics, x + 7, y + 7, x + 263, y + 433, 14, 0xFF080A0E);
            graphics.pose().popPose();
            graphics.disableScissor();
            // Widgets draw after the scissor is disabled, unscaled and in window space, which is
            // why their positions were pre-scaled in phoneInput. They are hidden during the
            // opening animation.
            if (!appTransitionActive) for (Renderable renderable : renderables) renderable.render(graphics, mouseX, mouseY, partialTick);
        }
        /**
         * Fits a 960x540 (16:9) canvas inside the window, letterboxed and centred by the two
         * offsets below.
         */
        private float dizhuLandscapeScale() { return Math.min(width / 960.0F, height / 540.0F); }
        private int dizhuLandscapeLeft() { return Math.round((width - 960.0F * dizhuLandscapeScale()) / 2.0F); }
        private int dizhuLandscapeTop() { return Math.round((height - 540.0F * dizhuLandscapeScale()) / 2.0F); }
        private double toDizhuX(double mouseX) { return (mouseX - dizhuLandscapeLeft()) / dizhuLandscapeScale(); }
        private double toDizhuY(double mouseY) { return (mouseY - dizhuLandscapeTop()) / dizhuLandscapeScale(); }
        private float chessLandscapeScale() { return Math.min(width / 960.0F, height / 540.0F); }
        private int chessLandscapeLeft() { return Math.round((width - 960.0F * chessLandscapeScale()) / 2.0F); }
        private int chessLandscapeTop() { return Math.round((height - 540.0F * chessLandscapeScale()) / 2.0F); }
        private double toChessX(double mouseX) { return (mouseX - chessLandscapeLeft()) / chessLandscapeScale(); }
        private double toChessY(double mouseY) { return (mouseY - chessLandscapeTop()) / chessLandscapeScale(); }
        private void renderChessLandscape(GuiGraphics graphics) {
            float scale = chessLandscapeScale();
            graphics.fill(0, 0, width, height, 0xFF17100C);
            graphics.pose().pushPose();
            graphics.pose().translate(chessLandscapeLeft(), chessLandscapeTop(), 0);
            graphics.pose().scale(scale, scale, 1);
            roundedRect(graphics, 0, 0, 960, 540, 0, 0xFF3A2114);
            roundedRect(graphics, 18, 18, 942, 522, 18, 0xFF70431F);
            // Eighteen faint stripes, stepped 91px apart and wrapped modulo 912, give the wood
            // grain.
            for (int i = 0; i < 18; ++i) graphics.fill(24 + (i * 91) % 912, 22, 26 + (i * 91) % 912, 518, 0x18301008);
            roundedRect(graphics, 34, 34, 926, 506, 14, 0xFF865126);
            roundedOutline(graphics, 34, 34, 926, 506, 14, 0xA8D29A5B);
            drawScaled(graphics, "中国象棋", 58, 47, 1.18F, 0xFFF5D7A1);
            drawScaled(graphics, "16:9 横屏牌桌", 188, 49, 0.78F, 0xFFD8B37C);
            drawScaled(graphics, "连续按两次 Esc 返回手机", 687, 49, 0.78F, 0xFFE2C394);
            drawChessLandscapeBoard(graphics);
            drawChessLandscapePanel(graphics);
            graphics.pose().popPose();
        }
        private void drawChessLandscapeBoard(GuiGraphics g) {
            final int left = 145, top = 70, cell = 45;
            // A 9x10 point grid: 8 cells wide and 9 cells tall, with pieces placed on the line
            // crossings.
            final int right = left + cell * 8, bottom = top + cell * 9;
            roundedRect(g, left - 18, top - 18, right + 18, bottom + 18, 12, 0xFF2B170C);
            roundedRect(g, left - 13, top - 13, right + 13, bottom + 13, 9, 0xFFE0A05A);
            roundedRect(g, left - 7, top - 7, right + 7, bottom + 7, 4, 0xFFD7A05A);
            for (int row = 0; row <= 9; ++row) g.fill(left, top + row * cell, right + 1, top + row * cell + 2, 0xFF4D2E19);
            for (int col = 0; col <= 8; ++col) g.fill(left + col * cell, top, left + col * cell + 2, bottom + 1, 0xFF4D2E19);
            // This band covers the vertical lines between rows 4 and 5 to make the river, and
            // leaves the horizontal lines showing.
            g.fill(left, top + cell * 4 + 2, right + 1, top + cell * 5 - 1, 0xFFDCA765);
            drawChessPalace(g, left, top, cell, 0);
            drawChessPalace(g, left, top, cell, 7);
            drawCenteredScaled(g, "楚  河", left + cell * 2, top + cell * 4 + 14, 1.02F, 0xFF613218);
            drawCenteredScaled(g, "汉  界", left + cell * 6, top + cell * 4 + 14, 1.02F, 0xFF613218);
            for (int row = 0; row < 10; ++row) for (int col = 0; col < 9; ++col) {
                int piece = PhoneGameRules.get(chessBoard, col, row);
                // The piece still sliding to this square is drawn by the animation below instead.
                final boolean animatingDestination = chessMoveAnimationStartedAt > 0L && chessAnimationToX == col && chessAnimationToY == row && Util.getMillis() - chessMoveAnimationStartedAt < 420L;
                if (piece != 0 && !animatingDestination) drawChessLandscapePiece(g, left + col * cell, top + row * cell, piece, col == selectedChessX && row == selectedChessY);
            }
            if (chessLastMoveX >= 0 && chessLastMoveY >= 0) {
                // The outline grows by one pixel every other 180ms to show the pulse.
                int pulse = (int) (Util.getMillis() / 180L) % 2;
                roundedOutline(g, left + chessLastMoveX * cell - 19 - pulse, top + chessLastMoveY * cell - 19 - pulse,
                        left + chessLastMoveX * cell + 20 + pulse, top + chessLastMoveY * cell + 20 + pulse, 18, 0xF0E32E3E);
            }
            if (chessCaptureEffectStartedAt > 0L && chessCaptureEffectX >= 0 && Util.getMillis() - chessCaptureEffectStartedAt < 520L) {
                float progress = (Util.getMillis() - chessCaptureEffectStartedAt) / 520F;
                // Over 520ms the ring widens from radius 16 to 26 while its alpha falls from 190
                // to 0.
                int alpha = Math.max(0, Math.round(190F * (1F - progress)));
                int radius = 16 + Math.round(progress * 10F);
                roundedOutline(g, left + chessCaptureEffectX * cell - radius, top + chessCaptureEffectY * cell - radius,
                        left + chessCaptureEffectX * cell + radius, top + chessCaptureEffectY * cell + radius, radius,
                        (alpha << 24) | 0xD8A63A);
            }
            if (chessMoveAnimationStartedAt > 0L && chessAnimationToX >= 0 && Util.getMillis() - chessMoveAnimationStartedAt < 420L) {
                float progress = Math.min(1F, (Util.getMillis() - chessMoveAnimationStartedAt) / 420F);
                // Smoothstep easing, 3p² − 2p³, so the piece speeds up and slows down; for
                // example, p = 0.5 stays at 0.5 and p = 0.25 becomes about 0.156.
                progress = progress * progress * (3F - 2F * progress);
                int animatedX = Math.round(lerp(left + chessAnimationFromX * cell, left + chessAnimationToX * cell, progress));
                int animatedY = Math.round(lerp(top + chessAnimationFromY * cell, top + chessAnimationToY * cell, progress));
                drawChessLandscapePiece(g, animatedX, animatedY, chessAnimationPiece, false);
            }
        }
        private void drawChessPalace(GuiGraphics g, int left, int top, int cell, int offset) {
            // The palace sits in columns 3 to 5; offset 0 is the top palace and offset 7 the
            // bottom one, each two cells tall.
            int palaceLeft = left + 3 * cell, palaceTop = top + offset * cell;
            final int color = 0xFF4D2E19;
            // Each step draws a 2px dot on both diagonals, which together form the palace's X.
            for (int i = 0; i <= cell * 2; ++i) {
                int down = palaceTop + i, up = palaceTop + cell * 2 - i;
                g.fill(palaceLeft + i, down, palaceLeft + i + 2, down + 2, color);
                g.fill(palaceLeft + i, up, palaceLeft + i + 2, up + 2, color);
            }
        }
    }
}
