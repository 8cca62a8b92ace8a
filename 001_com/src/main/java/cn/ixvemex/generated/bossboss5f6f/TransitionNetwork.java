/*
 * Declares the mod's network channel, four server-to-client message records, and their
 * registration. For each message, init registers an encoder and a decoder that must read fields in
 * the same order they were written. Each is also given a handler that defers the work and hands
 * the message to a client-side receiver. TransitionClient receives Sync, while the other receivers
 * live in other classes.
 */
package cn.ixvemex.generated.bossboss5f6f;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class TransitionNetwork {
    /**
     * Both the client and server sides accept only the version string "5", so peers must agree on
     * it to connect.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("convergence_transition", "sync"), () -> "5",
            "5"::equals, "5"::equals);

    /**
     * Carries the entity id plus UUID so the client can confirm the id still refers to the same
     * boss. It also carries the phase and the ticks already elapsed in it.
     */
    public record Sync(int entityId, UUID uuid, int phase, int elapsed) {}
    public record Combat(int bossId, UUID uuid, long serverTime, CompoundTag state) {}
    public record Pin(int entityId, UUID uuid, int remaining, double x, double y, double z) {}
    public record Hud(UUID barId, int entityId, UUID entityUuid, int phase) {}

    /**
     * Must run before any of these messages is sent. The explicit first arguments are the
     * discriminators, so the ids, not the order of calls, must match on both sides.
     */
    public static void init() {
        CHANNEL.registerMessage(3, Hud.class,
                (msg, buffer) -> {
                    buffer.m_130077_(msg.barId());
                    buffer.writeInt(msg.entityId());
                    buffer.m_130077_(msg.entityUuid());
                    // Written with m_130130_ and read back with m_130242_. Each write must pair
                    // with its read in the same position.
                    buffer.m_130130_(msg.phase());
                },
                buffer -> new Hud(buffer.m_130259_(), buffer.readInt(), buffer.m_130259_(), buffer.m_130242_()),
                (msg, supplier) -> {
                    // The work is deferred by enqueueWork, and DistExecutor runs the receiver only
                    // on the client distribution. The packet is marked handled immediately.
                    supplier.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> BossBarClient.receive(msg)));
                    supplier.get().setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Id 0 carries phase sync to TransitionClient.receive, with phase and elapsed using the
        // same paired encoding as the Hud phase.
        CHANNEL.registerMessage(0, Sync.class,
                (msg, buffer) -> {
                    buffer.writeInt(msg.entityId());
                    buffer.m_130077_(msg.uuid());
                    buffer.m_130130_(msg.phase());
                    buffer.m_130130_(msg.elapsed());
                },
                buffer -> new Sync(buffer.readInt(), buffer.m_130259_(), buffer.m_130242_(), buffer.m_130242_()),
                (msg, supplier) -> {
                    supplier.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> TransitionClient.receive(msg)));
                    supplier.get().setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(1, Combat.class,
                (msg, buffer) -> {
                    buffer.writeInt(msg.bossId());
                    buffer.m_130077_(msg.uuid());
                    buffer.writeLong(msg.serverTime());
                    // The state tag is written last, so the decoder reads it after the long time
                    // value.
                    buffer.m_130079_(msg.state());
                },
                buffer -> new Combat(buffer.readInt(), buffer.m_130259_(), buffer.readLong(), buffer.m_130260_()),
                (msg, supplier) -> {
                    supplier.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> CombatClient.receive(msg)));
                    supplier.get().setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(2, Pin.class,
                (msg, buffer) -> {
                    buffer.writeInt(msg.entityId());
                    buffer.m_130077_(msg.uuid());
                    buffer.m_130130_(msg.remaining());
                    // The three doubles must be read back in x, y, z order to match.
                    buffer.writeDouble(msg.x());
                    buffer.writeDouble(msg.y());
                    buffer.writeDouble(msg.z());
                },
                buffer -> new Pin(buffer.readInt(), buffer.m_130259_(), buffer.m_130242_(),
                        buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                (msg, supplier) -> {
                    supplier.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> BlackSpearClient.receive(msg)));
                    supplier.get().setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }
}
