/*
 * Keeps a workshop app list per running server and syncs it over two payloads: clients send
 * actions, and the server answers with the whole list flattened into one string. A "sync" action
 * returns the list to the sender only. A "publish" action validates and stores an app, then
 * broadcasts the new list to every online player. Received state is queued in
 * PhoneWorkshopClientInbox, and action handling runs through enqueueWork.
 */
package cn.ixvemex.generated.emelectronicsmod;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Keeps the shared workshop app catalogue in memory, per server. */
public final class PhoneWorkshopNetwork {
    /**
     * Weak keys let a stopped server's list be collected once nothing else holds the server. Each
     * list keeps at most 32 apps, oldest first.
     */
    private static final Map<MinecraftServer, List<WorkshopApp>> APPS = new WeakHashMap<>();

    private PhoneWorkshopNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("3")
            .playToServer(PhoneWorkshopActionPayload.TYPE, PhoneWorkshopActionPayload.STREAM_CODEC, PhoneWorkshopNetwork::handleAction)
            .playToClient(PhoneWorkshopStatePayload.TYPE, PhoneWorkshopStatePayload.STREAM_CODEC, PhoneWorkshopNetwork::handleState);
    }

    private static void handleAction(PhoneWorkshopActionPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                process(player, payload);
            }
        });
    }

    private static void handleState(PhoneWorkshopStatePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> PhoneWorkshopClientInbox.offer(payload));
    }

    private static void process(ServerPlayer player, PhoneWorkshopActionPayload payload) {
        if ("sync".equals(payload.action())) {
            send(player, new PhoneWorkshopStatePayload(encode(APPS.computeIfAbsent(player.server, ignored -> new ArrayList<>()))));
            return;
        }
        if (!"publish".equals(payload.action())) {
            return;
        }
        String name = clean(payload.name(), 24);
        String description = clean(payload.description(), 90);
        // After cleaning, the name needs at least two code points and the description must not be
        // blank; otherwise the request is dropped.
        if (name.codePointCount(0, name.length()) < 2 || description.isBlank()) {
            return;
        }
        List<WorkshopApp> apps = APPS.computeIfAbsent(player.server, ignored -> new ArrayList<>());
        String author = clean(player.getGameProfile().getName(), 24);
        // Publishing again under the same author with a name that differs only in case replaces
        // the old entry and moves it to the end.
        apps.removeIf(app -> app.author().equals(author) && app.name().equalsIgnoreCase(name));
        apps.add(new WorkshopApp(name, description, author));
        // Removing index 0 drops the oldest entries; after a single add, at most one is removed.
        while (apps.size() > 32) {
            apps.remove(0);
        }
        PhoneWorkshopStatePayload state = new PhoneWorkshopStatePayload(encode(apps));
        for (ServerPlayer recipient : player.server.getPlayerList().getPlayers()) {
            send(recipient, state);
        }
    }

    private static String clean(String value, int maxLength) {
        if (value == null) {
            return "";
        }
        // The | and ~ delimiters and line breaks become spaces, so stored text cannot split
        // entries or fields in encode. For example, "  My|App  " becomes "My App".
        String normalized = value.replace('|', ' ').replace('~', ' ').replace('\n', ' ').replace('\r', ' ').strip();
        // Truncation counts code points, so a surrogate pair is never cut in half.
        int end = normalized.offsetByCodePoints(0, Math.min(maxLength, normalized.codePointCount(0, normalized.length())));
        return normalized.substring(0, end);
    }

    private static String encode(List<WorkshopApp> apps) {
        StringBuilder encoded = new StringBuilder();
        for (WorkshopApp app : apps) {
            if (encoded.length() > 0) {
                encoded.append('|');
            }
            // Entries take the form name~description~author joined by |, for example "Clock~Shows
            // time~p1|Map~Draws~p2".
            encoded.append(app.name()).append('~').append(app.description()).append('~').append(app.author());
        }
        return encoded.toString();
    }

    private static void send(ServerPlayer player, PhoneWorkshopStatePayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    private record WorkshopApp(String name, String description, String author) {
    }
}
