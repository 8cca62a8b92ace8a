/*
 * Carries one player's list of sound waves from the server to the client. The list constructor
 * snapshots the waves, encode writes a count followed by each wave's fields, and the buffer
 * constructor reads them back. No field is tagged in the stream, so the read order in the
 * constructor must match the write order in encode exactly. handle passes the decoded list to
 * ClientEvents.accept through the context's work queue and marks the packet handled.
 */
package cn.ixvemex.generated.generatedmod;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public final class SoundWavePacket {

    private final List<SoundWave> waves;

    public SoundWavePacket(List<SoundWave> waves) {
        this.waves = List.copyOf(waves);
    }

    public SoundWavePacket(FriendlyByteBuf buffer) {
        int size = buffer.m_130242_();
        // size comes from the wire, so the list grows as entries are read instead of being presized.
        List<SoundWave> values = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // The read order mirrors encode: dimension id, x, y, z, entity id, distance, attack,
            // sneaking, then createdAt.
            ResourceLocation dimensionId = buffer.m_130281_();
            double x = buffer.readDouble();
            double y = buffer.readDouble();
            double z = buffer.readDouble();
            int sourceEntityId = buffer.m_130242_();
            float distance = buffer.readFloat();
            boolean attack = buffer.readBoolean();
            boolean sneaking = buffer.readBoolean();
            long createdAt = buffer.readLong();
            values.add(new SoundWave(
                    ResourceKey.m_135785_(Registries.f_256858_, dimensionId),
                    new Vec3(x, y, z),
                    sourceEntityId,
                    distance,
                    attack,
                    sneaking,
                    createdAt
            ));
        }
        this.waves = List.copyOf(values);
    }

    public static void encode(SoundWavePacket packet, FriendlyByteBuf buffer) {
        // The count and the entity id are written with m_130130_ and read back with m_130242_.
        // Every other field uses a fixed-width write.
        buffer.m_130130_(packet.waves.size());
        for (SoundWave wave : packet.waves) {
            buffer.m_130085_(wave.dimension().m_135782_());
            buffer.writeDouble(wave.position().f_82479_);
            buffer.writeDouble(wave.position().f_82480_);
            buffer.writeDouble(wave.position().f_82481_);
            buffer.m_130130_(wave.sourceEntityId());
            buffer.writeFloat(wave.distance());
            buffer.writeBoolean(wave.attack());
            buffer.writeBoolean(wave.sneaking());
            buffer.writeLong(wave.createdAt());
        }
    }

    public static void handle(SoundWavePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // enqueueWork defers the ClientEvents.accept call to the context's work queue instead of
        // running it inside the network handler. setPacketHandled(true) then marks the message as
        // consumed.
        context.enqueueWork(() -> ClientEvents.accept(packet.waves));
        context.setPacketHandled(true);
    }

    public List<SoundWave> waves() {
        return waves;
    }
}
