/*
 * Carries a list of sound waves and one nametag visibility flag across the network. encode writes
 * the entry count, then each wave's fields in a fixed order, then the flag, and the buffer
 * constructor reads them back in that same order. handle queues work that first syncs the nametag
 * flag and then hands the waves to ClientEvents.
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
    private final boolean nametagVisible;

    public SoundWavePacket(List<SoundWave> waves, boolean nametagVisible) {
        // List.copyOf keeps an unmodifiable copy, so later changes to the caller's list do not
        // reach the packet, and a null element throws.
        this.waves = List.copyOf(waves);
        this.nametagVisible = nametagVisible;
    }

    /**
     * Each read must match encode's write order exactly; a mismatch shifts every later field.
     */
    public SoundWavePacket(FriendlyByteBuf buffer) {
        int size = buffer.m_130242_();
        // size comes from the wire, so the list grows as entries are read instead of being presized.
        List<SoundWave> decoded = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            ResourceLocation dimensionId = buffer.m_130281_();
            double x = buffer.readDouble();
            double y = buffer.readDouble();
            double z = buffer.readDouble();
            int sourceEntityId = buffer.m_130242_();
            float distance = buffer.readFloat();
            boolean attack = buffer.readBoolean();
            boolean sneaking = buffer.readBoolean();
            long createdAt = buffer.readLong();
            decoded.add(new SoundWave(
                ResourceKey.m_135785_(Registries.f_256858_, dimensionId),
                new Vec3(x, y, z),
                sourceEntityId,
                distance,
                attack,
                sneaking,
                createdAt
            ));
        }
        this.waves = List.copyOf(decoded);
        // The flag comes after the whole list, so it is read only once every entry is consumed.
        this.nametagVisible = buffer.readBoolean();
    }

    /**
     * With an empty list only the count and the flag are written.
     */
    public static void encode(SoundWavePacket packet, FriendlyByteBuf buffer) {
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
        buffer.writeBoolean(packet.nametagVisible);
    }

    public static void handle(SoundWavePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Forge's enqueueWork runs this on the main thread rather than the network thread; the
        // nametag state is synced before the waves arrive.
        context.enqueueWork(() -> {
            NametagControl.syncClient(packet.nametagVisible);
            ClientEvents.accept(packet.waves);
        });
        // Marked handled at once, before the queued work has run.
        context.setPacketHandled(true);
    }

    /**
     * Returns the unmodifiable list built in either constructor.
     */
    public List<SoundWave> waves() {
        return waves;
    }

    public boolean nametagVisible() {
        return nametagVisible;
    }
}
