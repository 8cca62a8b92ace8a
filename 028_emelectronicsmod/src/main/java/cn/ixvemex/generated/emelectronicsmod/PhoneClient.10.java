package cn.ixvemex.generated.emelectronicsmod;
import com.mojang.blaze3d.platform.NativeImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

public final class PhoneClient {
    public static final class PhoneScreen extends Screen {
        private enum Page { LOCK, PASSCODE, HOME, CAMERA, CALCULATOR, MUSIC, CHAT, WEATHER, SETTINGS, ACCOUNT, GENERAL, ACCESSIBILITY, STANDBY, BATTERY, PASSWORD, STORE, WORKSHOP, CUSTOM_APP, CHESS, GOMOKU, WECHAT_LOGIN, LUDO, EDGE, GO, DOU_DIZHU, PHOTO_PICKER, PHOTO_CROP }

        private static int selectedFont;
        private static final List<String> ALL_WALLPAPER_NAMES = new ArrayList<>();
        private static boolean customWallpapersLoaded;
        private static int wallpaperPage;
        private static boolean englishLanguage;
        private static int wallpaperIndex;
        private static boolean largeText;
        private static boolean reduceMotion;
        private static boolean lowPowerMode;
        private static int wechatTab;
        private static int wechatConversation = -1;
        private static String wechatNotice = "添加在线玩家，开始真实聊天";
        private static boolean wechatCreatingChannel;
        private static final List<String> WECHAT_FRIENDS = new ArrayList<>();
        private static String gameNotice = "本地双人对弈 · 可从在线玩家中发起邀请";
        private static long wechatListAnimationStartedAt;
        private static final Map<String, String> REMOTE_NICKNAMES = new HashMap<>();
        private static String wechatNick = "";

        private static String photoNotice = "";
        private static String photoPurpose = "wallpaper";
        private static Page photoReturnPage = Page.HOME;

        private static NativeImage cropSource;
        private static int cropSourceWidth;
        private static int cropSourceHeight;
        private static double cropZoom = 1.0;
        private static int cropPanX;
        private static int cropPanY;

        private Page page = Page.LOCK;
        private int transitionTicks;
        private WechatConversation wechatLayoutSource;
        private int wechatLayoutSignature = -1;
        private List<List<String>> wechatLayoutLines = List.of();

        private void applyCrop() {
            // Without a loaded source there is nothing to crop, so the picker is shown again with
            // any leftover source released.
            if (cropSource == null || cropSourceWidth <= 0) {
                releaseCropSource();
                page = Page.PHOTO_PICKER;
                return;
            }
            int[] viewport = cropViewport();
            double fitScale = cropFitScale();
            double displayScale = fitScale * cropZoom;
            int drawW = (int) Math.round(cropSourceWidth * displayScale);
            int drawH = (int) Math.round(cropSourceHeight * displayScale);
            int drawX = viewport[0] + (viewport[2] - drawW) / 2 + cropPanX;
            int drawY = viewport[1] + (viewport[3] - drawH) / 2 + cropPanY;
            // Source rectangle is the viewport mapped back into image pixels. Example: a 1000 px
            // wide image fitted at scale 0.2 with zoom 2 gives displayScale 0.4, so a 200 px
            // viewport covers 500 source pixels.
            int sourceX = (int) Math.round((viewport[0] - drawX) / displayScale);
            int sourceY = (int) Math.round((viewport[1] - drawY) / displayScale);
            int sourceW = (int) Math.round(viewport[2] / displayScale);
            int sourceH = (int) Math.round(viewport[3] / displayScale);
            // Clamping keeps the origin inside the image; width and height are then held to at
            // least 16 and to what remains to the right or below, so a pan past an edge still
            // crops a valid region.
            sourceX = Math.max(0, Math.min(cropSourceWidth - 1, sourceX));
            sourceY = Math.max(0, Math.min(cropSourceHeight - 1, sourceY));
            // The floor of 16 wins over the remaining space, so on images narrower than 16 px past
            // sourceX the rectangle can exceed the image.
            sourceW = Math.max(16, Math.min(cropSourceWidth - sourceX, sourceW));
            sourceH = Math.max(16, Math.min(cropSourceHeight - sourceY, sourceH));

            try {
                if ("avatar".equals(photoPurpose)) {
                    // Avatars are always resized to a fixed 128 by 128, whatever the aspect of the
                    // chosen rectangle.
                    NativeImage output = new NativeImage(NativeImage.Format.RGBA, 128, 128, false);
                    try {
                        cropSource.resizeSubRectTo(sourceX, sourceY, sourceW, sourceH, output);
                        setOwnAvatar(output.asByteArray());
                    } finally {
                        output.close();
                    }
                    releaseCropSource();
                    page = photoReturnPage == Page.WECHAT_LOGIN ? Page.WECHAT_LOGIN : photoReturnPage;
                    wechatTab = 3;
                    wechatConversation = -1;
                    wechatNotice = "头像已更新，同服玩家会同步收到";
                    rebuildInputs();
                    return;
                }
                // Wallpapers are only ever scaled down, to fit within 1024 by 1440; for example a
                // 2048 by 1440 crop becomes 1024 by 720. Each side is kept at least 32.
                double scale = Math.min(1.0, Math.min(1024.0 / sourceW, 1440.0 / sourceH));
                int widthValue = Math.max(32, (int) Math.round(sourceW * scale));
                int heightValue = Math.max(32, (int) Math.round(sourceH * scale));
                NativeImage output = new NativeImage(NativeImage.Format.RGBA, widthValue, heightValue, false);
                byte[] pngBytes;
                try {
                    cropSource.resizeSubRectTo(sourceX, sourceY, sourceW, sourceH, output);
                    pngBytes = output.asByteArray();
                } finally {
                    output.close();
                }
                // File names carry the time to the second, so two crops saved within the same
                // second write to the same file.
                String fileName = "photo_" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss")) + ".png";
                Path folder = Minecraft.getInstance().gameDirectory.toPath().resolve("phone_wallpapers");
                Files.createDirectories(folder);
                Files.write(folder.resolve(fileName), pngBytes);
                releaseCropSource();
                // Clearing the flag forces the wallpaper list to be re-read so the new file
                // appears in it.
                customWallpapersLoaded = false;
                ensureWallpapersLoaded();
                String displayName = trimWallpaperName(fileName);
                int importedIndex = -1;
                // Searches from the end so the newest match is picked when names repeat.
                for (int index = ALL_WALLPAPER_NAMES.size() - 1; index >= 0; index--)
                    if (ALL_WALLPAPER_NAMES.get(index).equals(displayName)) {
                        importedIndex = index;
                        break;
                    }
                if (importedIndex >= 0) {
                    // The imported entry is renamed to a numbered label counted from the first
                    // entry after the built-in WALLPAPERS; the page index assumes four wallpapers
                    // per page.
                    ALL_WALLPAPER_NAMES.set(importedIndex, "照片" + (importedIndex - WALLPAPERS.length + 1));
                    wallpaperIndex = importedIndex;
                    wallpaperPage = Math.max(0, importedIndex / 4);
                }
                saveLocalState();
                page = photoReturnPage;
                // Page transitions are skipped when reduced motion or low power mode is on.
                transitionTicks = reduceMotion || lowPowerMode ? 0 : 8;
                gameNotice = "裁切好的壁纸已应用";
                rebuildInputs();
            } catch (IOException | RuntimeException exception) {
                photoNotice = "裁切失败，换一张图片试试";
                releaseCropSource();
                page = Page.PHOTO_PICKER;
            }
        }

        private void renderWechatHome(GuiGraphics g, int x, int y) {
            drawScaled(g, "微信", x + 18, y + 44, 1.35f, 0xFF142019);
            roundedRect(g, x + 18, y + 73, x + 270 - 18, y + 101, 9, 0xCFFFFFFF);
            drawScaled(g, "⌕  搜索", x + 28, y + 81, .78f, 0xFF82928A);
            if (wechatTab == 0) {
                List<WechatConversation> conversations = sortedWechatConversations();
                if (conversations.isEmpty()) {
                    softPanel(g, x + 18, y + 118, x + 270 - 18, y + 208, 0xBFFFFFFF);
                    drawCenteredScaled(g, "还没有会话", x + 135, y + 146, .96f, 0xFF142019);
                    drawCenteredScaled(g, "去「通讯录」加好友，或点一个群聊频道", x + 135, y + 176, .66f, 0xFF68776F);
                } else {
                    long listNow = Util.getMillis();
                    int listRow = 0;
                    for (WechatConversation chat : conversations) {
                        int chatY = y + 111 + listRow * 48;
                        // Rows below the list area are not drawn; at 48 px per row this stops
                        // after about five rows.
                        if (chatY > y + 337)
                            break;
                        // Rows fade and grow in one after another, 40 ms apart.
                        long delay = listRow * 40L;
                        // Each row animates over 320 ms after its delay; progress is clamped to
                        // 0..1, so rows before their delay stay fully transparent and small.
                        float progress = clamp01((listNow - wechatListAnimationStartedAt - delay) / 320f);
                        float eased = fastOutSlowIn(progress);
                        float alpha = eased;
                        float scale = 0.86f + 0.14f * eased;
                        // Fully faded-in rows use the plain renderer and skip the pose transform.
                        if (alpha >= 0.999f) {
                            renderWechatHomeRow(g, x, chatY, chat);
                        } else {
                            // Scaling is done about the row centre, so rows grow in place rather
                            // than from the corner.
                            float centerX = x + 135.0f;
                            float centerY = chatY + 19.5f;
                            g.pose().pushPose();
                            g.pose().translate(centerX, centerY, 0f);
                            g.pose().scale(scale, scale, 1f);
                            g.pose().translate(-centerX, -centerY, 0f);
                            renderWechatHomeRowAlpha(g, x, chatY, chat, alpha);
                            g.pose().popPose();
                        }
                        listRow++;
                    }
                }
            } else if (wechatTab == 1) {
                renderWechatContacts(g, x, y);
            } else if (wechatTab == 2) {
                drawScaled(g, "朋友圈", x + 22, y + 127, .96f, 0xFF142019);
                softPanel(g, x + 18, y + 151, x + 270 - 18, y + 222, 0xAFFFFFFF);
                drawScaled(g, "系统助手", x + 31, y + 165, .82f, 0xFF142019);
                drawScaled(g, "手机相机、游戏和应用动态会显示在这里", x + 31, y + 188, .68f, 0xFF68776F);
                drawScaled(g, "今天  12:30", x + 31, y + 207, .62f, 0xFF8A9790);
            } else {
                renderWechatProfile(g, x, y);
            }
            // The notice line is hidden on the contacts tab, whose content reaches further down.
            if (wechatTab != 1) drawCenteredScaled(g, trim(wechatNotice, 34), x + 135, y + 330, .64f, 0xFF68776F);
        }

        private void renderWechatHomeRow(GuiGraphics g, int x, int chatY, WechatConversation conversation) {
            if (conversation.group) {
                roundedRect(g, x + 18, chatY, x + 57, chatY + 39, 12, conversation.color);
                drawCenteredScaled(g, conversation.avatar, x + 37, chatY + 10, .92f, 0xFFFFFFFF);
                roundedRect(g, x + 46, chatY + 27, x + 60, chatY + 41, 6, 0xFF168B58);
                drawCenteredScaled(g, "群", x + 53, chatY + 30, .56f, 0xFFFFFFFF);
            } else {
                drawChatAvatar(g, x + 18, chatY, 39, conversation.name, conversation.color, conversation.avatar);
            }
            drawScaled(g, trim(wechatDisplayName(conversation.name), 12), x + 68, chatY + 4, .88f, 0xFF142019);
            String preview = conversation.lastMessage.isBlank() ? (conversation.group ? "说点什么，开始群聊" : "开始聊天吧") : trim(wechatMessageBody(conversation.lastMessage), 19);
            drawScaled(g, preview, x + 68, chatY + 23, .68f, 0xFF68776F);
            drawScaled(g, conversation.time, x + 270 - 51, chatY + 6, .62f, 0xFF8A9790);
            drawUnreadBadge(g, x + 270 - 18, chatY + 24, conversation.unread);
            g.fill(x + 68, chatY + 45, x + 270 - 18, chatY + 46, 0x227B8C83);
        }

        private void renderWechatHomeRowAlpha(GuiGraphics g, int x, int chatY, WechatConversation conversation, float alpha) {
            if (conversation.group) {
                roundedRect(g, x + 18, chatY, x + 57, chatY + 39, 12, withAlpha(conversation.color, alpha));
                drawCenteredScaled(g, conversation.avatar, x + 37, chatY + 10, .92f, 0xFFFFFFFF);
                roundedRect(g, x + 46, chatY + 27, x + 60, chatY + 41, 6, withAlpha(0xFF168B58, alpha));
                drawCenteredScaled(g, "群", x + 53, chatY + 30, .56f, 0xFFFFFFFF);
            } else {
                drawChatAvatarAlpha(g, x + 18, chatY, 39, conversation.name, conversation.color, conversation.avatar, alpha);
            }
            drawScaled(g, trim(wechatDisplayName(conversation.name), 12), x + 68, chatY + 4,
                    .88f, withAlpha(0xFF142019, alpha));
            String preview = conversation.lastMessage.isBlank() ? (conversation.group ? "说点什么，开始群聊" : "开始聊天吧")
                    : trim(wechatMessageBody(conversation.lastMessage), 19);
            drawScaled(g, preview, x + 68, chatY + 23, .68f, withAlpha(0xFF68776F, alpha));
            drawScaled(g, conversation.time, x + 270 - 51, chatY + 6,
                    .62f, withAlpha(0xFF8A9790, alpha));
            // The unread badge is drawn at full opacity even while the row fades in.
            drawUnreadBadge(g, x + 270 - 18, chatY + 24, conversation.unread);
            g.fill(x + 68, chatY + 45, x + 270 - 18, chatY + 46, withAlpha(0x227B8C83, alpha));
        }

        private void renderWechatContacts(GuiGraphics g, int x, int y) {
            ensureWechatData();
            int left = x + 18;
            int right = x + 270 - 18;
            drawScaled(g, "在线玩家", left + 4, y + 104, .94f, 0xFF142019);
            drawScaled(g, "点击加好友，开始真实私聊", left + 4, y + 120, .66f, 0xFF68776F);
            List<String> online = onlineWechatPlayers();
            if (online.isEmpty()) {
                softPanel(g, left, y + 134, right, y + 170, 0xAFFFFFFF);
                drawScaled(g, "当前没有其他在线玩家", left + 13, y + 146, .72f, 0xFF68776F);
            } else {
                // Only the first three online players and the first three channels are listed.
                for (int index = 0; index < Math.min(3, online.size()); index++) {
                    String player = online.get(index);
                    int rowY = y + 134 + index * 36;
                    boolean friend = WECHAT_FRIENDS.contains(player);
                    // The avatar letter is the first UTF-16 unit of the name, upper-cased with the
                    // root locale so results do not vary by system language.
                    drawChatAvatar(g, left + 2, rowY, 31, player, 0xFF22B983, player.substring(0, 1).toUpperCase(Locale.ROOT));
                    drawScaled(g, trim(wechatDisplayName(player), 11), left + 43, rowY + 6, .84f, 0xFF142019);
                    drawScaled(g, friend ? "已添加 · 点按聊天" : "在线 · 加好友", left + 43, rowY + 23, .62f, friend ? 0xFF168B58 : 0xFF68776F);
                    g.fill(left + 43, rowY + 33, right, rowY + 34, 0x227B8C83);
                }
            }
            drawScaled(g, "群聊频道", left + 4, y + 250, .94f, 0xFF142019);
            if (wechatCreatingChannel) {
                roundedRect(g, right - 40, y + 252, right - 2, y + 276, 7, 0xE6FFFFFF);
                drawCenteredScaled(g, "取消", right - 21, y + 256, .74f, 0xFF68776F);
                drawScaled(g, "输入频道名，所有在线玩家都可加入", left + 4, y + 244, .62f, 0xFF68776F);
                roundedRect(g, x + 120, y + 298, x + 210, y + 330, 8, 0xFF22B983);
                drawCenteredScaled(g, "创建", x + 165, y + 308, .84f, 0xFFFFFFFF);
                drawScaled(g, "可含中英文、数字、下划线", left + 4, y + 338, .58f, 0xFF8A9790);
            } else {
                roundedRect(g, right - 28, y + 252, right - 2, y + 276, 7, 0xFF22B983);
                drawCenteredScaled(g, "＋", right - 15, y + 255, .9f, 0xFFFFFFFF);
                List<String> channels = knownWechatChannels();
                if (channels.isEmpty()) {
                    softPanel(g, left, y + 268, right, y + 302, 0xAFFFFFFF);
                    drawScaled(g, "点右上角 ＋ 新建一个群聊频道", left + 13, y + 280, .68f, 0xFF68776F);
                } else {
                    for (int index = 0; index < Math.min(3, channels.size()); index++) {
                        String channel = channels.get(index);
                        int rowY = y + 268 + index * 34;
                        roundedRect(g, left + 2, rowY, left + 33, rowY + 29, 10, 0xFF4C8BD6);
                        drawCenteredScaled(g, channelInitial(channel), left + 17, rowY + 5, .78f, 0xFFFFFFFF);
                        drawScaled(g, trim(channel, 11), left + 43, rowY + 6, .84f, 0xFF142019);
                        drawScaled(g, "点按进入 · 人人可发言", left + 43, rowY + 24, .62f, 0xFF68776F);
                        g.fill(left + 43, rowY + 31, right, rowY + 32, 0x227B8C83);
                    }
                }
            }
            drawScaled(g, "我的好友  " + WECHAT_FRIENDS.size(), left + 4, y + 356, .66f, 0xFF7B8A82);
            drawScaled(g, "好友私聊走「会话列表」，群聊在此进入", left + 4, y + 372, .58f, 0xFF8A9790);
        }

        /**
         * A message of the form "name：text" has its prefix stripped only when the full-width colon
         * sits at positions 1 to 16; a colon later on is treated as part of the text, and "我："
         * marks the player's own messages.
         */
        private static String wechatMessageBody(String message) {
            if (message.startsWith("我：")) return message.substring(2);
            int separator = message.indexOf('：');
            return separator > 0 && separator <= 16 ? message.substring(separator + 1) : message;
        }

        /**
         * Falls back to the conversation name when no sender prefix is found or the prefix is
         * blank.
         */
        private String wechatMessageSender(String message, WechatConversation conversation) {
            if (message.startsWith("我：")) return wechatSelfName();
            int separator = message.indexOf('：');
            if (separator > 0 && separator <= 16) {
                String sender = message.substring(0, separator);
                if (!sender.isBlank()) return sender;
            }
            return conversation.name;
        }

        private static String wechatSelfName() {
            Minecraft minecraft = Minecraft.getInstance();
            // Returns an empty name when no player is loaded, which wechatDisplayName then shows
            // as "我".
            return minecraft.player == null ? "" : minecraft.player.getGameProfile().getName();
        }

        private static String wechatDisplayName(String userName) {
            if (userName == null || userName.isEmpty()) return "我";
            // The local player is shown with their own nickname when one is set.
            if (userName.equals(wechatSelfName()) && !wechatNick.isBlank()) return wechatNick;
            String nick = REMOTE_NICKNAMES.get(userName);
            return nick == null || nick.isBlank() ? userName : nick;
        }

        /**
         * Wraps by code point so surrogate pairs are never split; a line breaks once adding the
         * next character would pass 186 units at the current readable scale. A single character
         * wider than the limit still gets its own line.
         */
        private List<String> wrapWechatText(String text) {
            List<String> lines = new ArrayList<>();
            int maxWidth = 186;
            float s = readableScale(.78f);
            StringBuilder line = new StringBuilder();
            float lineWidth = 0f;
            for (int index = 0; index < text.length(); ) {
                int code = text.codePointAt(index);
                int width = Character.charCount(code);
                String character = text.substring(index, index + width);
                float cw = font.width(phoneText(character)) * s;
                if (line.length() > 0 && lineWidth + cw > maxWidth) {
                    lines.add(line.toString());
                    line.setLength(0);
                    lineWidth = 0f;
                }
                line.append(character);
                lineWidth += cw;
                index += width;
            }
            if (line.length() > 0) lines.add(line.toString());
            // Empty text still yields one empty line, so every message takes at least one row.
            if (lines.isEmpty()) lines.add("");
            return lines;
        }

        private List<List<String>> wechatMessageLines(WechatConversation conv) {
            // Re-wrap only when the conversation, its message count or the text settings change.
            int signature = conv.messages.size() * 41 + Math.floorMod(selectedFont, 8) * 3
                    + (largeText ? 1 : 0) + (englishLanguage ? 2 : 0);
            if (wechatLayoutSource != conv || wechatLayoutSignature != signature) {
                List<List<String>> wrapped = new ArrayList<>();
                for (String message : conv.messages) wrapped.add(wrapWechatText(wechatMessageBody(message)));
                wechatLayoutSource = conv;
                wechatLayoutSignature = signature;
                wechatLayoutLines = wrapped;
            }
            return wechatLayoutLines;
        }

        private static int wechatRowHeight(int lines, boolean group) {
            // Example: a two-line group message from another sender is 14 + 24 + 8 + 11 = 57 px;
            // the extra 11 holds the sender name.
            return 14 + lines * 12 + 8 + (group ? 11 : 0);
        }

        private int wechatContentHeight(WechatConversation conv, List<List<String>> wrapped) {
            int height = 0;
            for (int index = 0; index < conv.messages.size(); index++) {
                // The player's own messages in a group get no sender line.
                boolean group = conv.group && !conv.messages.get(index).startsWith("我：");
                // Messages past the wrapped list, such as ones added since the last wrap, count as
                // one line.
                int lines = index < wrapped.size() ? wrapped.get(index).size() : 1;
                height += wechatRowHeight(lines, group);
            }
            return height;
        }

        private void clipPhoneRegion(GuiGraphics g, int localX, int localY, int localRight, int localBottom) {
            float s = uiScale();
            int baseX = phoneX();
            int baseY = phoneY();
            int left = baseX + Math.round(localX * s);
            int top = baseY + Math.round(localY * s);
            // Right and bottom are kept at least one pixel past left and top, so a zero or
            // inverted local rectangle still yields a non-empty scissor box.
            int right = Math.max(left + 1, baseX + Math.round(localRight * s));
            int bottom = Math.max(top + 1, baseY + Math.round(localBottom * s));
            // The caller has already pushed a pose translated to the phone origin and scaled by
            // uiScale; popping it first lets the scissor rectangle be given in screen pixels, then
            // the same transform is pushed again so later drawing stays in phone-local units.
            g.pose().popPose();
            g.enableScissor(left, top, right, bottom);
            g.pose().pushPose();
            g.pose().translate(baseX, baseY, 0);
            g.pose().scale(s, s, 1);
        }

        private void restorePhoneScreenClip(GuiGraphics g) {
            float s = uiScale();
            // Pops the phone transform so the scissor can be disabled outside it, then rebuilds
            // the same translate and scale; this must pair with an earlier clipPhoneRegion or the
            // pose stack loses a level.
            g.pose().popPose();
            g.disableScissor();
            g.pose().pushPose();
            g.pose().translate(phoneX(), phoneY(), 0);
            g.pose().scale(s, s, 1);
        }
    }
}
