/*
 * Network payload carrying the full AdminConfig price state: the item price map plus the three
 * chunk values. current copies that state through AdminConfig's synchronized getters. send and
 * broadcast deliver it to one player or to everyone. encode and decode define the wire layout.
 */
package cn.ixvemex.generated.unlockchunk;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public record AdminSyncPayload(Map<String, Integer> prices, int basePrice, int distanceStep,
        int perUnlockIncrement) implements CustomPacketPayload {

    public static final Type<AdminSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("unlockchunk", "admin_sync"));

    public static final StreamCodec<FriendlyByteBuf, AdminSyncPayload> CODEC =
            StreamCodec.of(AdminSyncPayload::encode, AdminSyncPayload::decode);

    /**
     * Layout is a count, then that many id/price pairs, then base price, distance step and
     * per-unlock increment; decode must read in exactly this order.
     */
    private static void encode(FriendlyByteBuf buf, AdminSyncPayload payload) {
        buf.writeVarInt(payload.prices().size());
        payload.prices().forEach((id, price) -> {
            buf.writeUtf(id);
            buf.writeVarInt(price);
        });
        buf.writeVarInt(payload.basePrice());
        buf.writeVarInt(payload.distanceStep());
        buf.writeVarInt(payload.perUnlockIncrement());
    }

    /**
     * Builds a LinkedHashMap so the pair order from encode is kept; if a stream held a duplicate
     * id, the later price would win.
     */
    private static AdminSyncPayload decode(FriendlyByteBuf buf) {
        int count = buf.readVarInt();
        Map<String, Integer> prices = new LinkedHashMap<>();
        for (int i = 0; i < count; i++) {
            prices.put(buf.readUtf(), buf.readVarInt());
        }
        return new AdminSyncPayload(prices, buf.readVarInt(), buf.readVarInt(), buf.readVarInt());
    }

    public static AdminSyncPayload current() {
        return new AdminSyncPayload(AdminConfig.snapshot(), AdminConfig.basePrice(),
                AdminConfig.distanceStep(), AdminConfig.perUnlockIncrement());
    }

    public static void send(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, current());
    }

    /**
     * A null server sends nothing.
     */
    public static void broadcast(MinecraftServer server) {
        if (server == null) {
            return;
        }
        PacketDistributor.sendToAllPlayers(current());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
