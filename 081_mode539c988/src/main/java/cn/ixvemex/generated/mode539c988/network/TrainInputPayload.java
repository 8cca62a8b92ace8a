/*
 * Carries a client's steering, throttle and fling-toggle request to the server, where handle
 * applies it to the addressed train only when that train is drivable and the sender is its first
 * passenger.
 */
package cn.ixvemex.generated.mode539c988.network;

import cn.ixvemex.generated.mode539c988.entity.TrainEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TrainInputPayload(int trainId, float steering, float throttle, boolean toggleFling) implements CustomPacketPayload {
    public static final Type<TrainInputPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mod_e539c988", "train_input"));
    /**
     * Fields are encoded and decoded in this order: trainId as a var-int, then steering and
     * throttle as floats, then the boolean; both sides must keep this order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TrainInputPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, TrainInputPayload::trainId,
            ByteBufCodecs.FLOAT, TrainInputPayload::steering,
            ByteBufCodecs.FLOAT, TrainInputPayload::throttle,
            ByteBufCodecs.BOOL, TrainInputPayload::toggleFling,
            TrainInputPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(TrainInputPayload payload, IPayloadContext context) {
        // Runs the lookup and the changes on the game's main thread rather than the network
        // thread.
        context.enqueueWork(() -> {
            // If any check fails, the packet is dropped silently: an unknown id, a train in
            // another mode, or a sender who is not the first passenger.
            if (context.player() instanceof ServerPlayer player && player.level().getEntity(payload.trainId()) instanceof TrainEntity train && train.getMode() == TrainEntity.Mode.DRIVABLE && train.getFirstPassenger() == player) {
                train.setDriverInput(payload.steering(), payload.throttle());
                // Every packet with toggleFling true flips the fling state once, after the new
                // input has been stored.
                if (payload.toggleFling()) train.toggleDriveFling(player);
            }
        });
    }
}
