/*
 * Sets up one network channel with two messages: NoteAction carries an action name and an effect
 * id from client to server, and SyncNotes carries the whole notes list as JSON text plus an open
 * flag from server to client. Each handler queues its work through the context instead of running
 * it in the handler itself. init must run before either message is sent, because it binds the ids
 * and codecs.
 */
package cn.ixvemex.generated.mod784b7127;

import cn.ixvemex.generated.mod784b7127.client.ClientNotesCache;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ModNetworking {

    /**
     * Both acceptance checks compare against this value, so peers whose protocol string differs
     * are rejected.
     */
    private static final String PROTOCOL = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        ResourceLocation.fromNamespaceAndPath("mod_784b7127", "main"),
        () -> PROTOCOL,
        PROTOCOL::equals,
        PROTOCOL::equals);

    /** Client to server: perform an action on a specific effect's record. */
    public static class NoteAction {
        public final String action;
        public final String effectId;

        public NoteAction(String action, String effectId) {
            this.action = action;
            this.effectId = effectId;
        }

        public static void encode(NoteAction msg, FriendlyByteBuf buf) {
            // The field order here must match decode, which reads the action first because Java
            // evaluates arguments from left to right.
            buf.m_130070_(msg.action);
            buf.m_130070_(msg.effectId);
        }

        public static NoteAction decode(FriendlyByteBuf buf) {
            return new NoteAction(buf.m_130277_(), buf.m_130277_());
        }

        public static void handle(NoteAction msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            ServerPlayer sender = ctx.getSender();
            // A null sender means no server player sent this packet, so nothing is queued, but the
            // packet is still marked handled.
            if (sender != null) {
                // NotesService reads and changes the saved notes, so the action runs as queued
                // work rather than inside the handler.
                ctx.enqueueWork(() -> NotesService.handleAction(sender, msg));
            }
            ctx.setPacketHandled(true);
        }
    }

    /** Server to client: the full notes payload as JSON text. */
    public static class SyncNotes {
        public final String json;
        public final boolean open;

        public SyncNotes(String json, boolean open) {
            this.json = json;
            this.open = open;
        }

        public static void encode(SyncNotes msg, FriendlyByteBuf buf) {
            // The JSON string is written before the flag, the same order in which decode reads
            // them.
            buf.m_130070_(msg.json);
            buf.writeBoolean(msg.open);
        }

        public static SyncNotes decode(FriendlyByteBuf buf) {
            return new SyncNotes(buf.m_130277_(), buf.readBoolean());
        }

        public static void handle(SyncNotes msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            // The client cache is updated through queued work, in the same way the server handles
            // actions.
            ctx.enqueueWork(() -> ClientNotesCache.applySync(msg));
            ctx.setPacketHandled(true);
        }
    }

    public static void init() {
        // Ids 0 and 1 must stay unique and be registered in the same way on both sides for packets
        // to decode as the right type.
        CHANNEL.registerMessage(0, NoteAction.class,
            NoteAction::encode, NoteAction::decode, NoteAction::handle);
        CHANNEL.registerMessage(1, SyncNotes.class,
            SyncNotes::encode, SyncNotes::decode, SyncNotes::handle);
    }

    private ModNetworking() {
    }
}
