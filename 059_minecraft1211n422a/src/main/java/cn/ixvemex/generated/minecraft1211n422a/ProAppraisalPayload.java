/*
 * A server-to-client packet carrying one snapshot of what the appraisal glasses see. It holds the
 * wearer's state, the target's id and name, its vitals and regeneration, its trait lists and its
 * current skill timing. STREAM_CODEC writes the fields in declaration order, and the reader reads
 * them back in exactly that order, so any added or moved field must change both sides together.
 * register hooks the packet into NeoForge's registrar, so the client passes each received snapshot
 * to ClientProAppraisalState.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/** What the professional appraisal glasses read of the locked target, sent to the wearer. */
public record ProAppraisalPayload(
        boolean equipped,
        boolean active,
        double playerMana,
        int entityId,
        String targetName,
        float health,
        float maxHealth,
        double mana,
        double maxMana,
        int battleQi,
        int maxBattleQi,
        double manaRegen,
        double battleQiRegen,
        List<String> resistances,
        List<String> weaknesses,
        String skillId,
        int skillTotalTicks,
        int skillRemainingTicks
) implements CustomPacketPayload {
    /**
     * The channel id both sides match on; server and client must agree on it.
     */
    public static final Type<ProAppraisalPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dimensional_mana", "pro_appraisal"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ProAppraisalPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeBoolean(payload.equipped());
                buf.writeBoolean(payload.active());
                buf.writeDouble(payload.playerMana());
                // A VarInt still round-trips a negative id such as -1, but it then takes the full
                // five bytes.
                buf.writeVarInt(payload.entityId());
                buf.writeUtf(payload.targetName());
                buf.writeFloat(payload.health());
                buf.writeFloat(payload.maxHealth());
                buf.writeDouble(payload.mana());
                buf.writeDouble(payload.maxMana());
                buf.writeVarInt(payload.battleQi());
                buf.writeVarInt(payload.maxBattleQi());
                buf.writeDouble(payload.manaRegen());
                buf.writeDouble(payload.battleQiRegen());
                writeList(buf, payload.resistances());
                writeList(buf, payload.weaknesses());
                buf.writeUtf(payload.skillId());
                buf.writeVarInt(payload.skillTotalTicks());
                buf.writeVarInt(payload.skillRemainingTicks());
            },
            buf -> new ProAppraisalPayload(buf.readBoolean(), buf.readBoolean(), buf.readDouble(),
                    buf.readVarInt(), buf.readUtf(), buf.readFloat(), buf.readFloat(),
                    buf.readDouble(), buf.readDouble(), buf.readVarInt(), buf.readVarInt(),
                    buf.readDouble(), buf.readDouble(), readList(buf), readList(buf),
                    buf.readUtf(), buf.readVarInt(), buf.readVarInt())
    );

    /** The glasses are off: the client clears its overlay. */
    public static ProAppraisalPayload unequipped() {
        // entityId -1 plus empty strings and lists mean no target. equipped=false makes the HUD
        // return before drawing anything.
        return new ProAppraisalPayload(false, false, 0.0, -1, "", 0F, 0F, 0.0, 0.0, 0, 0, 0.0, 0.0,
                List.of(), List.of(), "", 0, 0);
    }

    /**
     * A length-prefixed list: a VarInt count, then each entry as a UTF string. readList mirrors
     * this layout.
     */
    private static void writeList(RegistryFriendlyByteBuf buf, List<String> list) {
        buf.writeVarInt(list.size());
        for (String entry : list) buf.writeUtf(entry);
    }

    private static List<String> readList(RegistryFriendlyByteBuf buf) {
        int size = buf.readVarInt();
        List<String> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) list.add(buf.readUtf());
        // Returned unmodifiable, so the receiver cannot alter the record's lists.
        return List.copyOf(list);
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Protocol version "1". enqueueWork moves the state update off the network thread onto the
        // client's main thread.
        event.registrar("1").playToClient(TYPE, STREAM_CODEC, (payload, context) ->
                context.enqueueWork(() -> ClientProAppraisalState.update(payload)));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
