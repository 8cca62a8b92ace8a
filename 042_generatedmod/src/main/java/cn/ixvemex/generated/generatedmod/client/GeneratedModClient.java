/*
 * Client setup: three packet receivers fill the title cache or open the editor, a disconnect hook
 * wipes the cache, and a client command `title edit` also opens the editor. The receivers read the
 * packet data where they are called, then queue the cache write or screen change on the client
 * through execute.
 */
package cn.ixvemex.generated.generatedmod.client;

import cn.ixvemex.generated.generatedmod.title.TitleNetworking;
import cn.ixvemex.generated.generatedmod.title.TitleProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

public final class GeneratedModClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Full sync: editing flag, local player id, then a count of (player id, profile) entries
        ClientPlayNetworking.registerGlobalReceiver(TitleNetworking.SYNC_ALL, (client, handler, buffer, sender) -> {
            boolean editingEnabled = buffer.readBoolean();
            UUID localId = buffer.method_10790();
            // The whole map is built before anything is queued; the buffer must be read in exactly
            // the order the sender writes it.
            int size = buffer.method_10816();
            Map<UUID, TitleProfile> profiles = new HashMap<>();
            for (int index = 0; index < size; index++) {
                UUID playerId = buffer.method_10790();
                profiles.put(playerId, TitleNetworking.readProfile(buffer));
            }
            client.execute(() -> ClientTitleCache.replace(profiles, localId, editingEnabled));
        });
        ClientPlayNetworking.registerGlobalReceiver(TitleNetworking.SYNC_ONE, (client, handler, buffer, sender) -> {
            UUID playerId = buffer.method_10790();
            TitleProfile profile = TitleNetworking.readProfile(buffer);
            client.execute(() -> ClientTitleCache.put(playerId, profile));
        });
        ClientPlayNetworking.registerGlobalReceiver(TitleNetworking.OPEN_EDITOR, (client, handler, buffer, sender) ->
                client.execute(GeneratedModClient::openEditor));
        // Clearing here keeps one server's profiles, local id and editing flag from carrying over
        // to the next connection.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> ClientTitleCache.clear());
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(ClientCommandManager.literal("title")
                        .then(ClientCommandManager.literal("edit")
                                .executes(context -> {
                                    // Queued on the client instance rather than opened inside the
                                    // command callback; returning 1 reports success.
                                    class_310.method_1551().execute(GeneratedModClient::openEditor);
                                    return 1;
                                }))));
    }

    public static void openEditor() {
        class_310 client = class_310.method_1551();
        // Opens only while a player exists; the current screen becomes the parent that closing the
        // editor returns to.
        if (client.field_1724 != null) {
            client.method_1507(new TitleEditorScreen(client.field_1755));
        }
    }
}
