package cn.ixvemex.generated.slashbladecasket.net;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/** Snapshot of up to eight summoned blades of one player. */
public record SummonedBladesPayload(UUID owner, List<BladeView> blades) implements CustomPacketPayload {
    /**
     * Stores an unmodifiable copy, so the caller's list cannot change the payload later.
     */
    public SummonedBladesPayload { blades = List.copyOf(blades); }

    public record BladeView(int slot, Vec3 position, float yaw, int phase) {}

    public static final Type<SummonedBladesPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("slashblade_casket", "summoned_blades"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SummonedBladesPayload> CODEC =
            new StreamCodec<>() {
                // Input is checked on read: at most eight entries, each slot 0-7 used at most
                // once, phase 0-3, and finite numbers. Anything else makes decoding fail.
                @Override public SummonedBladesPayload decode(RegistryFriendlyByteBuf buf) {
                    UUID owner = buf.readUUID();
                    int count = buf.readVarInt();
                    if (count < 0 || count > 8) throw new IllegalArgumentException("召剑快照数量超出八槽");
                    List<BladeView> result = new ArrayList<>(count); int mask = 0;
                    for (int i = 0; i < count; i++) {
                        // The slot is read as an unsigned byte, so it is never negative. Only the
                        // upper bound needs checking.
                        int slot = buf.readUnsignedByte();
                        Vec3 pos = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
                        float yaw = buf.readFloat(); int phase = buf.readUnsignedByte();
                        // The mask holds one bit per slot, so a repeated slot is caught. For
                        // example, slots 0 and 3 give mask 9.
                        if (slot >= 8 || (mask & (1 << slot)) != 0 || phase > 3
                                || !Double.isFinite(pos.lengthSqr()) || !Float.isFinite(yaw))
                            throw new IllegalArgumentException("召剑快照无效");
                        mask |= 1 << slot; result.add(new BladeView(slot, pos, yaw, phase));
                    }
                    return new SummonedBladesPayload(owner, result);
                }

                @Override public void encode(RegistryFriendlyByteBuf buf, SummonedBladesPayload packet) {
                    // Encode enforces the same rules as decode, so a payload that encodes without
                    // error also decodes.
                    if (packet.blades.size() > 8) throw new IllegalArgumentException("召剑快照数量超出八槽");
                    buf.writeUUID(packet.owner); buf.writeVarInt(packet.blades.size()); int mask = 0;
                    for (BladeView blade : packet.blades) {
                        if (blade.slot < 0 || blade.slot >= 8 || (mask & (1 << blade.slot)) != 0
                                || blade.phase < 0 || blade.phase > 3
                                || !Double.isFinite(blade.position.lengthSqr()) || !Float.isFinite(blade.yaw))
                            throw new IllegalArgumentException("召剑快照无效");
                        mask |= 1 << blade.slot; buf.writeByte(blade.slot);
                        buf.writeDouble(blade.position.x); buf.writeDouble(blade.position.y);
                        buf.writeDouble(blade.position.z); buf.writeFloat(blade.yaw);
                        buf.writeByte(blade.phase);
                    }
                }
            };

    @Override public Type<SummonedBladesPayload> type() { return TYPE; }
}
