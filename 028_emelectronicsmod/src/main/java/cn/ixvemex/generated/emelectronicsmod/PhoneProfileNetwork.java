/*
 * Keeps each player's phone profile, a nickname and optional avatar bytes, on the server and
 * relays it. A client's action is cleaned, then stored or removed in PROFILES under the sender's
 * account name. It is sent to every other online player, and the sender then receives all stored
 * profiles except its own. On the client, received states are only queued in
 * PhoneProfileClientInbox.
 */
package cn.ixvemex.generated.emelectronicsmod;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class PhoneProfileNetwork {
    private static final Map<String, PhoneProfileStatePayload> PROFILES = new ConcurrentHashMap<>();
    /**
     * 96 KiB. Avatars outside 8 to 98304 bytes are dropped while the nickname is still kept.
     */
    private static final int MAX_AVATAR_BYTES = 96 * 1024;

    private PhoneProfileNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("3")
                .playToServer(PhoneProfileActionPayload.TYPE, PhoneProfileActionPayload.STREAM_CODEC,
                        PhoneProfileNetwork::handleAction)
                .playToClient(PhoneProfileStatePayload.TYPE, PhoneProfileStatePayload.STREAM_CODEC,
                        PhoneProfileNetwork::handleState);
    }

    private static void handleAction(PhoneProfileActionPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (!(player instanceof ServerPlayer sender)) {
                return;
            }
            String name = sender.getGameProfile().getName();
            String nickname = clean(payload.nickname(), 20);
            byte[] avatar = payload.avatarPng();
            if (avatar != null && (avatar.length < 8 || avatar.length > MAX_AVATAR_BYTES)) {
                avatar = null;
            }
            PhoneProfileStatePayload state = new PhoneProfileStatePayload(name, nickname, avatar);
            // An empty nickname with no avatar clears the stored entry. The empty state is still
            // broadcast to the other players below.
            if (nickname.isEmpty() && avatar == null) {
                PROFILES.remove(name);
            } else {
                PROFILES.put(name, state);
            }

            for (ServerPlayer recipient : sender.server.getPlayerList().getPlayers()) {
                if (!recipient.getUUID().equals(sender.getUUID())) {
                    PacketDistributor.sendToPlayer(recipient, state);
                }
            }
            for (PhoneProfileStatePayload known : PROFILES.values()) {
                if (!known.name().equals(name)) {
                    PacketDistributor.sendToPlayer(sender, known);
                }
            }
        });
    }

    private static void handleState(PhoneProfileStatePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> PhoneProfileClientInbox.offer(payload));
    }

    private static String clean(String value, int maxLength) {
        if (value == null) {
            return "";
        }
        String normalized = value.replace('\n', ' ').replace('\r', ' ').strip();
        if (normalized.isEmpty()) {
            return "";
        }
        // Line breaks have already become spaces and outer whitespace has been stripped.
        // Truncation counts code points rather than chars, so a surrogate pair is never split. A
        // 25-code-point nickname keeps its first 20.
        int end = normalized.offsetByCodePoints(0, Math.min(maxLength, normalized.codePointCount(0, normalized.length())));
        return normalized.substring(0, end);
    }
}
