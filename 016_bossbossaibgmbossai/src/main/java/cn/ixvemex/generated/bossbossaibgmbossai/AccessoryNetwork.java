/*
 * Registers three payloads on protocol version "1". Heart state and settings flags go server to
 * client and are written into volatile statics that client code such as AccessoryHud reads. An
 * action goes client to server and triggers a volley or a light step for the sending player. Every
 * handler defers its work to the main thread through enqueueWork.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class AccessoryNetwork {
    /**
     * Both flags stay true until the first Settings packet arrives.
     */
    public static volatile boolean clientSigil = true;
    public static volatile boolean clientRelic = true;
    /**
     * The initial state is not worn, so the HUD stays hidden until the server sends a real state.
     */
    public static volatile HeartState heart = new HeartState(false, 0, 3, 0, 120, 0);
    public static volatile long heartReceived;

    private AccessoryNetwork() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        // Storing the receive time next to the state lets the HUD judge whether the snapshot is
        // stale.
        event.registrar("1").playToClient(HeartState.TYPE, HeartState.CODEC, (message, context) -> context.enqueueWork(() -> {
            heart = message;
            heartReceived = System.nanoTime();
        }));
        event.registrar("1").playToClient(Settings.TYPE, Settings.CODEC, (message, context) -> context.enqueueWork(() -> {
            clientSigil = message.sigil();
            clientRelic = message.relic();
        }));
        event.registrar("1").playToServer(Action.TYPE, Action.CODEC, (message, context) -> context.enqueueWork(() -> {
            // Only acts when the sender is a ServerPlayer. An Action with volley false creates a
            // step instead.
            if (context.player() instanceof ServerPlayer player) {
                if (message.volley()) AccessoryEffects.volley(player);
                else AccessoryEffects.createStep(player);
            }
        }));
    }

    public record Settings(boolean sigil, boolean relic) implements CustomPacketPayload {
        public static final Type<Settings> TYPE = new Type<>(GeneratedMod.id("accessory_settings"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Settings> CODEC =
            StreamCodec.of((buffer, value) -> {
                buffer.writeBoolean(value.sigil());
                buffer.writeBoolean(value.relic());
            }, buffer -> new Settings(buffer.readBoolean(), buffer.readBoolean()));

        @Override
        public Type<Settings> type() { return TYPE; }
    }

    public record HeartState(boolean worn, int layers, int maximum, int charge, int duration, int pause) implements CustomPacketPayload {
        public static final Type<HeartState> TYPE = new Type<>(GeneratedMod.id("heart_state"));
        public static final StreamCodec<RegistryFriendlyByteBuf, HeartState> CODEC =
            StreamCodec.of((b, v) -> {
                // Fields are written as a boolean followed by five VarInts. The reader must
                // consume them in this exact order.
                b.writeBoolean(v.worn()); b.writeVarInt(v.layers()); b.writeVarInt(v.maximum());
                b.writeVarInt(v.charge()); b.writeVarInt(v.duration()); b.writeVarInt(v.pause());
            }, b -> new HeartState(b.readBoolean(), b.readVarInt(), b.readVarInt(),
                b.readVarInt(), b.readVarInt(), b.readVarInt()));

        @Override
        public Type<HeartState> type() { return TYPE; }
    }

    public record Action(boolean volley) implements CustomPacketPayload {
        public static final Type<Action> TYPE = new Type<>(GeneratedMod.id("accessory_action"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Action> CODEC =
            StreamCodec.of((buffer, value) -> buffer.writeBoolean(value.volley()),
                buffer -> new Action(buffer.readBoolean()));
        @Override public Type<Action> type() { return TYPE; }
    }
}
