package cn.ixvemex.generated.emelectronicsmod;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.NativeImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

public final class PhoneClient {
    public static final class PhoneScreen extends Screen {
        private static int wechatTab;
        private static int wechatConversation = -1;
        private static String wechatNotice = "添加在线玩家，开始真实聊天";
        private static final List<WechatConversation> WECHAT_CONVERSATIONS = new ArrayList<>();
        private static final List<String> WECHAT_CHANNELS = new ArrayList<>();
        private static final Queue<PhoneChatStatePayload> PENDING_WECHAT_MESSAGES = new ConcurrentLinkedQueue<>();
        private static final Queue<PhoneChannelStatePayload> PENDING_CHANNEL_MESSAGES = new ConcurrentLinkedQueue<>();
        private static final Queue<PhoneChannelCreatedStatePayload> PENDING_CHANNEL_CREATED = new ConcurrentLinkedQueue<>();
        private static int wechatMessageScroll = -1;

        private static final Map<String, DynamicTexture> REMOTE_AVATAR_TEXTURES = new HashMap<>();
        private static final Map<String, ResourceLocation> REMOTE_AVATAR_LOCATIONS = new HashMap<>();

        private static final Map<String, String> REMOTE_NICKNAMES = new HashMap<>();

        private static String wechatNick = "";

        private static byte[] ownAvatarPng;
        private static ResourceLocation ownAvatarLocation;
        private static DynamicTexture ownAvatarTexture;
        private static boolean ownProfileLoaded;

        private static ClientPacketListener profileSyncedListener;
        private static int profilePushCountdown;
        private static boolean wechatProfileEditing;
        private static String wechatNickDraft = "";

        private static boolean photosLoaded;
        private static String photoNotice = "";
        private static String photoPurpose = "wallpaper";
        private static Page photoReturnPage = Page.HOME;

        private enum Page {
            LOCK,
            PASSCODE,
            HOME,
            CAMERA,
            CALCULATOR,
            MUSIC,
            CHAT,
            WEATHER,
            SETTINGS,
            ACCOUNT,
            GENERAL,
            ACCESSIBILITY,
            STANDBY,
            BATTERY,
            PASSWORD,
            STORE,
            WORKSHOP,
            CUSTOM_APP,
            CHESS,
            GOMOKU,
            WECHAT_LOGIN,
            LUDO,
            EDGE,
            GO,
            DOU_DIZHU,
            PHOTO_PICKER,
            PHOTO_CROP
        }

        private Page page = Page.LOCK;
        private EditBox wechatNickBox;

        /**
         * Handles queued private messages only while the phone screen is open. If another screen
         * is showing, the polled payload goes back into the queue and draining stops, so nothing
         * is lost and it is retried on the next drain.
         */
        private static void drainPendingWechatMessages() {
            while (true) {
                PhoneChatStatePayload payload = PENDING_WECHAT_MESSAGES.poll();
                if (payload == null) return;
                loadLocalState();
                // The payload is re-offered before returning. Because the queue is FIFO it lands
                // at the tail, so with several pending messages their relative order can rotate by
                // one.
                if (!(Minecraft.getInstance().screen instanceof PhoneScreen screen)) {
                    PENDING_WECHAT_MESSAGES.offer(payload);
                    return;
                }
                screen.ensureWechatData();
                WechatConversation conversation = screen.findOrCreateWechatConversation(payload.sender());
                conversation.receive(payload.sender() + "：" + payload.message());
                wechatMessageScroll = -1;
                wechatNotice = payload.sender() + " 发来一条消息";
                // While the chat app is open, an incoming message switches to the sender's
                // conversation and marks it read. Otherwise the unread counter kept by receive is
                // left to show as a badge.
                if (screen.page == Page.WECHAT_LOGIN) {
                    wechatConversation = WECHAT_CONVERSATIONS.indexOf(conversation);
                    conversation.unread = 0;
                    wechatTab = 0;
                    screen.rebuildInputs();
                }
            }
        }

        private List<WechatConversation> sortedWechatConversations() {
            List<WechatConversation> conversations = new ArrayList<>(WECHAT_CONVERSATIONS);
            // Negating updatedAt sorts newest first. The copy leaves WECHAT_CONVERSATIONS in
            // insertion order, which matters because wechatConversation stores an index into that
            // list, not into this sorted view.
            conversations.sort(Comparator.comparingLong(value -> -value.updatedAt));
            return conversations;
        }

        /**
         * Drops malformed or blank channel messages before queueing, so the drain loop can call
         * sender() and channel() without null checks.
         */
        private static void receiveWechatChannel(PhoneChannelStatePayload payload) {
            if (payload == null || payload.channel() == null || payload.sender() == null
                    || payload.message() == null || payload.channel().isBlank()
                    || payload.sender().isBlank() || payload.message().isBlank()) {
                return;
            }
            PENDING_CHANNEL_MESSAGES.offer(payload);
            drainPendingChannelMessages();
        }

        private static void drainPendingChannelMessages() {
            while (true) {
                PhoneChannelStatePayload payload = PENDING_CHANNEL_MESSAGES.poll();
                if (payload == null) return;
                loadLocalState();
                if (!(Minecraft.getInstance().screen instanceof PhoneScreen screen)) {
                    PENDING_CHANNEL_MESSAGES.offer(payload);
                    return;
                }
                screen.ensureWechatData();
                String self = Minecraft.getInstance().player == null
                        ? "" : Minecraft.getInstance().player.getGameProfile().getName();
                // Skips the player's own messages coming back from the server, so a group message
                // is not shown twice. With no player the name is "", and a blank sender was
                // already rejected on receipt.
                if (payload.sender().equals(self)) continue;
                // An unknown channel joins the list, and the list is kept sorted
                // case-insensitively. It is persisted only when it actually changes.
                if (!WECHAT_CHANNELS.contains(payload.channel())) {
                    WECHAT_CHANNELS.add(payload.channel());
                    WECHAT_CHANNELS.sort(String.CASE_INSENSITIVE_ORDER);
                    saveLocalState();
                }
                WechatConversation conversation = screen.findOrCreateWechatGroupConversation(payload.channel());
                conversation.receive(payload.sender() + "：" + payload.message());
                wechatMessageScroll = -1;
                wechatNotice = payload.sender() + " 在「" + payload.channel() + "」发来消息";
                // Unlike private messages, a group message switches the open conversation only
                // when tab 0 is already selected. It never changes the tab.
                if (screen.page == Page.WECHAT_LOGIN && wechatTab == 0) {
                    wechatConversation = WECHAT_CONVERSATIONS.indexOf(conversation);
                    conversation.unread = 0;
                    screen.rebuildInputs();
                }
            }
        }

        /**
         * Blank channel names are rejected here, so the drain loop can add channel names without
         * checking them again.
         */
        private static void receiveWechatChannelCreated(PhoneChannelCreatedStatePayload payload) {
            if (payload == null || payload.channel() == null || payload.channel().isBlank()) return;
            PENDING_CHANNEL_CREATED.offer(payload);
            drainPendingChannelCreated();
        }

        private static void drainPendingChannelCreated() {
            while (true) {
                PhoneChannelCreatedStatePayload payload = PENDING_CHANNEL_CREATED.poll();
                if (payload == null) return;
                loadLocalState();
                if (!(Minecraft.getInstance().screen instanceof PhoneScreen screen)) {
                    PENDING_CHANNEL_CREATED.offer(payload);
                    return;
                }
                screen.ensureWechatData();
                String channel = payload.channel();
                if (!WECHAT_CHANNELS.contains(channel)) {
                    WECHAT_CHANNELS.add(channel);
                    WECHAT_CHANNELS.sort(String.CASE_INSENSITIVE_ORDER);
                    saveLocalState();
                }
                // The creation notice is set only while tab 1 is selected. The channel itself is
                // recorded whatever the tab.
                if (wechatTab == 1 && payload.creator() != null && !payload.creator().isBlank()) {
                    wechatNotice = payload.creator() + " 创建了群聊「" + channel + "」";
                }
            }
        }

        private static int wechatTotalUnread() {
            int total = 0;
            for (WechatConversation conversation : WECHAT_CONVERSATIONS) total += conversation.unread;
            return total;
        }

        private void drawUnreadBadge(GuiGraphics g, int rightX, int topY, int count) {
            if (count <= 0) return;
            // The label is capped at "99+" so the badge width stays bounded.
            String text = count > 99 ? "99+" : String.valueOf(count);

            float scale = 0.70F;
            int textWidth = Math.round(font.width(phoneText(text)) * scale);
            // The badge is at least 16 px wide. For example, a 6 px wide label gives max(16, 16) =
            // 16, which with height 15 and radius 7 draws a near-circle. Longer labels stretch it
            // into a pill.
            int width = Math.max(16, textWidth + 10);
            int height = 15;
            roundedRect(g, rightX - width, topY, rightX, topY + height, height / 2, 0xFFFA5151);
            // Centres the scaled text in the badge: left = rightX - width + (width - textWidth) /
            // 2.
            drawScaled(g, text, rightX - (width + textWidth) / 2, topY + 2, scale, 0xFFFFFFFF);
        }

        /**
         * Lookup order: own uploaded avatar, then a remote uploaded avatar. A null result makes
         * the caller fall back to the skin face.
         */
        private static ResourceLocation customAvatarFor(String name) {
            if (name == null || name.isEmpty()) return null;
            if (name.equals(wechatSelfName())) return ownAvatarLocation;
            return REMOTE_AVATAR_LOCATIONS.get(name);
        }

        private static PlayerSkin playerSkinFor(String name) {
            Minecraft minecraft = Minecraft.getInstance();
            ClientPacketListener listener = minecraft.getConnection();
            if (listener == null || name == null || name.isEmpty()) return null;
            GameProfile profile = null;
            PlayerInfo info = listener.getPlayerInfo(name);
            if (info != null) {
                profile = info.getProfile();
            } else if (name.equals(wechatSelfName()) && minecraft.player != null) {
                profile = minecraft.player.getGameProfile();
            }
            if (profile == null) return null;
            // A skin lookup failure is treated as "no skin", so the letter-tile fallback is drawn
            // instead.
            try {
                return minecraft.getSkinManager().getInsecureSkin(profile);
            } catch (RuntimeException exception) {
                return null;
            }
        }

        private static int avatarFallbackColor(String name) {
            int[] palette = {0xFF22B983, 0xFF4C8BD6, 0xFFFF9F43, 0xFFAF52DE, 0xFFFF6B81, 0xFF5B8DEF};
            // floorMod keeps the index non-negative for negative hash codes. The same name always
            // maps to the same colour.
            return palette[Math.floorMod(name == null ? 0 : name.hashCode(), palette.length)];
        }

        private static String avatarFallbackLetter(String name) {
            if (name == null || name.isEmpty()) return "?";
            return name.substring(0, 1).toUpperCase(Locale.ROOT);
        }

        private void drawChatAvatar(GuiGraphics g, int ax, int ay, int size, String name, int fallbackColor, String fallbackLetter) {
            drawChatAvatarAlpha(g, ax, ay, size, name, fallbackColor, fallbackLetter, 1F);
        }

        private void drawChatAvatarAlpha(GuiGraphics g, int ax, int ay, int size, String name, int fallbackColor, String fallbackLetter, float alpha) {
            ResourceLocation custom = customAvatarFor(name);
            if (custom != null) {
                // Custom avatars are drawn from a 128×128 source region scaled to size×size.
                g.blit(custom, ax, ay, size, size, 0.0F, 0.0F, 128, 128, 128, 128);
                return;
            }
            PlayerSkin skin = playerSkinFor(name);
            if (skin != null) {
                PlayerFaceRenderer.draw(g, skin, ax, ay, size);
                return;
            }
            roundedRect(g, ax, ay, ax + size, ay + size, Math.max(3, size / 5), withAlpha(fallbackColor, alpha));
            // The letter sits about a quarter of the way down the tile. Larger tiles of 32 px and
            // up use a bigger text scale.
            drawCenteredScaled(g, fallbackLetter, ax + size / 2, ay + Math.round(size * 0.26F), size >= 32 ? 0.92F : 0.68F, 0xFFFFFFFF);
        }

        private static java.nio.file.Path avatarsFolder() {
            return Minecraft.getInstance().gameDirectory
                    .toPath().resolve("phone_avatars");
        }

        /**
         * Runs at most once, because the flag is set before any early return. A missing file, a
         * bad file or an empty name is never retried until setOwnAvatar or clearOwnAvatar sets the
         * flag again.
         */
        static void ensureOwnProfileLoaded() {
            if (ownProfileLoaded) return;
            ownProfileLoaded = true;
            String name = wechatSelfName();
            if (name.isEmpty()) return;
            java.nio.file.Path file = avatarsFolder().resolve(name + ".png");
            if (!java.nio.file.Files.isRegularFile(file)) return;
            try {
                byte[] bytes = java.nio.file.Files.readAllBytes(file);
                // Accepts only files between 8 bytes and 96 KiB (98304). Anything else is ignored,
                // and the avatar stays as the skin face.
                if (bytes.length >= 8 && bytes.length <= 98304) {
                    ownAvatarPng = bytes;
                    registerOwnAvatarTexture(bytes);
                }
            } catch (IOException | RuntimeException ignored) {
            }
        }

        private static void registerOwnAvatarTexture(byte[] png) {
            try {
                NativeImage image = NativeImage.read(new ByteArrayInputStream(png));
                // The previous texture is closed before it is replaced. On a decode failure, the
                // catch below clears both fields, so no stale location is left pointing at a
                // released texture.
                if (ownAvatarTexture != null) ownAvatarTexture.close();
                ownAvatarTexture = new DynamicTexture(image);
                // The id is derived from the own name's hash, with max(1, …) mapping zero and all
                // negative hashes to 1. Re-registering under the same id replaces the earlier
                // entry.
                String id = "phone_own_avatar_" + Integer.toUnsignedString(Math.max(1, wechatSelfName().hashCode()), 16);
                ownAvatarLocation = Minecraft.getInstance().getTextureManager().register(id, ownAvatarTexture);
            } catch (IOException | RuntimeException ignored) {
                ownAvatarTexture = null;
                ownAvatarLocation = null;
            }
        }

        /**
         * The avatar is updated in memory and on screen first. Disk writes are skipped for an
         * empty name, and write failures are ignored, yet the profile is still pushed.
         */
        private static void setOwnAvatar(byte[] png) {
            ownAvatarPng = png;
            // Marking the profile as loaded stops ensureOwnProfileLoaded from later overwriting
            // this avatar with the file on disk.
            ownProfileLoaded = true;
            registerOwnAvatarTexture(png);
            String name = wechatSelfName();
            if (!name.isEmpty()) {
                try {
                    java.nio.file.Path folder = avatarsFolder();
                    java.nio.file.Files.createDirectories(folder);
                    java.nio.file.Files.write(folder.resolve(name + ".png"), png);
                } catch (IOException ignored) {
                }
            }
            pushOwnProfile();
        }

        private static void clearOwnAvatar() {
            ownAvatarPng = null;
            // Setting the flag keeps a later ensureOwnProfileLoaded from reloading the deleted
            // file, even if the delete fails.
            ownProfileLoaded = true;
            if (ownAvatarTexture != null) {
                ownAvatarTexture.close();
                ownAvatarTexture = null;
            }
            ownAvatarLocation = null;
            String name = wechatSelfName();
            if (!name.isEmpty()) {
                try {
                    java.nio.file.Files.deleteIfExists(avatarsFolder().resolve(name + ".png"));
                } catch (IOException ignored) {
                }
            }
            pushOwnProfile();
        }

        static void pushOwnProfile() {
            // Loads the stored avatar first, so the first push after a join carries it. A null
            // avatar is sent as is.
            ensureOwnProfileLoaded();
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.getConnection() == null) return;
            PacketDistributor.sendToServer(new PhoneProfileActionPayload(wechatNick, ownAvatarPng));
        }

        // Pushes the own profile once per connection, after a short delay following the join.
        static void tickProfileSync() {
            ClientPacketListener listener = Minecraft.getInstance().getConnection();
            if (listener == null) {
                // Forgetting the listener on disconnect lets a reconnect push again.
                profileSyncedListener = null;
                return;
            }
            if (listener == profileSyncedListener) return;
            // The first tick on a new connection arms an 80-tick countdown, about 4 seconds at 20
            // ticks per second. The push happens when it reaches zero, and the listener is then
            // remembered so the push runs only once per connection.
            if (profilePushCountdown <= 0) {
                profilePushCountdown = 80;
                return;
            }
            profilePushCountdown--;
            if (profilePushCountdown > 0) return;
            profileSyncedListener = listener;
            pushOwnProfile();
        }

        static void applyRemoteProfile(PhoneProfileStatePayload payload) {
            if (payload == null) return;
            String name = payload.name();
            // Ignores names that are blank or longer than 32 characters, so they never become map
            // keys or texture ids.
            if (name == null || name.isBlank() || name.length() > 32) return;
            if (payload.nickname() == null || payload.nickname().isBlank()) {
                REMOTE_NICKNAMES.remove(name);
            } else {
                REMOTE_NICKNAMES.put(name, payload.nickname());
            }
            byte[] png = payload.avatarPng();
            // An empty or missing avatar means the remote player reset to default. The stored
            // texture is released and the skin face is used again.
            if (png == null || png.length == 0) {
                DynamicTexture removed = REMOTE_AVATAR_TEXTURES.remove(name);
                REMOTE_AVATAR_LOCATIONS.remove(name);
                if (removed != null) removed.close();
                return;
            }
            try {
                // The image is decoded before the old texture is removed. A corrupt PNG therefore
                // leaves the previous avatar in place.
                NativeImage image = NativeImage.read(new ByteArrayInputStream(png));
                DynamicTexture old = REMOTE_AVATAR_TEXTURES.remove(name);
                if (old != null) old.close();
                DynamicTexture texture = new DynamicTexture(image);
                // Ids come from name hashes clamped by max(1, …), so all negative-hash names share
                // the id "phone_avatar_1".
                String id = "phone_avatar_" + Integer.toUnsignedString(Math.max(1, name.hashCode()), 16);
                ResourceLocation location = Minecraft.getInstance().getTextureManager().register(id, texture);
                REMOTE_AVATAR_TEXTURES.put(name, texture);
                REMOTE_AVATAR_LOCATIONS.put(name, location);
            } catch (IOException | RuntimeException ignored) {
            }
        }

        private void renderWechatProfile(GuiGraphics g, int x, int y) {
            ensureOwnProfileLoaded();
            drawScaled(g, "我", x + 22, y + 108, 1.02F, 0xFF142019);
            softPanel(g, x + 18, y + 126, x + 270 - 18, y + 210, 0xBFFFFFFF);
            drawChatAvatar(g, x + 28, y + 134, 64, wechatSelfName(), 0xFF22B983, "我");
            drawScaled(g, trim(wechatDisplayName(wechatSelfName()), 12), x + 102, y + 140, 0.94F, 0xFF142019);
            drawScaled(g, "微信号: " + trim(wechatSelfName(), 12), x + 102, y + 162, 58F / 100F, 0xFF68776F);
            drawScaled(g, minecraft.getConnection() == null ? "未联网 · 资料仅存本机" : "资料已同步给同服玩家", x + 102, y + 180,
                    58F / 100F, minecraft.getConnection() == null ? 0xFF8A9790 : 0xFF168B58);
            if (wechatProfileEditing) {
                roundedRect(g, x + 204, y + 218, x + 252, y + 244, 8, 0xFF22B983);
                drawCenteredScaled(g, "保存", x + 228, y + 226, 0.80F, 0xFFFFFFFF);
                drawScaled(g, "2–16 个字；留空则显示游戏名", x + 22, y + 252, 58F / 100F, 0xFF8A9790);
                return;
            }
            roundedRect(g, x + 18, y + 222, x + 128, y + 250, 8, 0xD9FFFFFF);
            drawCenteredScaled(g, "修改昵称", x + 73, y + 230, 0.76F, 0xFF142019);
            roundedRect(g, x + 142, y + 222, x + 252, y + 250, 8, 0xFF22B983);
            drawCenteredScaled(g, "上传头像", x + 197, y + 230, 0.76F, 0xFFFFFFFF);
            roundedRect(g, x + 18, y + 260, x + 128, y + 288, 8, 0xD9FFFFFF);
            drawCenteredScaled(g, "恢复默认", x + 73, y + 268, 0.76F, 0xFF142019);
            roundedRect(g, x + 142, y + 260, x + 252, y + 288, 8, 0xD9FFFFFF);
            drawCenteredScaled(g, "同步资料", x + 197, y + 268, 0.76F, 0xFF142019);
            drawScaled(g, "默认头像 = Minecraft 皮肤脸；上传任意图片后会自动裁成正方形", x + 18, y + 298, 54F / 100F, 0xFF8A9790);
        }

        private void wechatProfileClick(double mx, double my) {
            if (wechatProfileEditing) {
                // Click coordinates are compared against the same offsets used in
                // renderWechatProfile, so mx and my are expected relative to the phone origin. The
                // two sets of numbers must be changed together.
                if (my >= 218 && my <= 244 && mx >= 204) saveWechatNickname();
                return;
            }
            if (my >= 222 && my <= 250) {
                if (mx <= 128) {
                    wechatProfileEditing = true;
                    wechatNickDraft = wechatNick;
                    rebuildInputs();
                } else if (mx >= 142) {
                    openPhotoPicker("avatar");
                }
            } else if (my >= 260 && my <= 288) {
                if (mx <= 128) {
                    clearOwnAvatar();
                    wechatNotice = "已恢复默认头像（皮肤脸）";
                } else if (mx >= 142) {
                    if (minecraft.getConnection() == null) {
                        wechatNotice = "未连接服务器，资料只能保存在本机";
                    } else {
                        pushOwnProfile();
                        wechatNotice = "资料已推送，同服玩家会立刻看到";
                    }
                }
            }
        }

        private void saveWechatNickname() {
            String draft = wechatNickBox == null ? wechatNickDraft : wechatNickBox.getValue();
            draft = draft == null ? "" : draft.strip();
            // The nickname is cut to 16 code points, not chars, so a surrogate pair is never
            // split. For example, 20 emoji keep the first 16. Blank input clears the nickname, and
            // the game name is shown instead.
            if (draft.codePointCount(0, draft.length()) > 16) {
                int end = draft.offsetByCodePoints(0, 16);
                draft = draft.substring(0, end);
            }
            wechatNick = draft;
            wechatNickDraft = draft;
            wechatProfileEditing = false;
            saveLocalState();
            pushOwnProfile();
            wechatNotice = draft.isEmpty() ? "已改回显示游戏名" : "微信昵称已改为「" + draft + "」";
            rebuildInputs();
        }

        private static java.nio.file.Path photosFolder() {
            return Minecraft.getInstance().gameDirectory
                    .toPath().resolve("phone_photos");
        }

        private static boolean isSupportedImage(String fileName) {
            String lower = fileName.toLowerCase(Locale.ROOT);
            return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                    || lower.endsWith(".bmp") || lower.endsWith(".gif")
                    || lower.endsWith(".tif") || lower.endsWith(".tiff") || lower.endsWith(".jfif");
        }

        private static boolean isJunkFile(String fileName) {
            String lower = fileName.toLowerCase(Locale.ROOT);
            return lower.startsWith(".") || lower.equals("thumbs.db") || lower.equals("desktop.ini")
                    || lower.endsWith(".txt") || lower.endsWith(".log") || lower.endsWith(".json")
                    || lower.endsWith(".ini") || lower.endsWith(".tmp") || lower.endsWith(".pdf")
                    || lower.endsWith(".zip") || lower.endsWith(".jar") || lower.endsWith(".exe")
                    || lower.endsWith(".url") || lower.endsWith(".db") || lower.endsWith(".mp4")
                    || lower.endsWith(".mp3") || lower.endsWith(".html") || lower.endsWith(".md");
        }

        private static String photoBaseName(String fileName) {
            // Strips only the png, jpg, jpeg, bmp and gif extensions, case-insensitively. tif and
            // jfif names keep their suffix before the cut to 10 chars, and an empty result becomes
            // "图片".
            String name = fileName.replaceFirst("(?i)\\.(png|jpe?g|bmp|gif)$", "").strip();
            return name.isEmpty() ? "图片" : name.substring(0, Math.min(10, name.length()));
        }

        private void openPhotoPicker(String purpose) {
            photoPurpose = purpose;
            // Remembers the calling page and forces a folder rescan each time the picker opens.
            // purpose decides what a chosen photo is used for, such as "avatar" or the default
            // "wallpaper".
            photoReturnPage = page;
            photosLoaded = false;
            photoNotice = "";
            page = Page.PHOTO_PICKER;
            rebuildInputs();
        }
    }
}
