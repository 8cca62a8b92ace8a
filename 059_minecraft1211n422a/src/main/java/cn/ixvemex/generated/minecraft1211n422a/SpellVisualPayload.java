/*
 * Carries one spell visual event from the server to nearby clients. A server-side caller passes a
 * spell, a phase code and two positions to send, which builds the record with the caster's entity
 * id and broadcasts it. The handler registered in register passes each decoded payload to
 * ClientSpellVisuals on the client main thread. STREAM_CODEC writes and reads the fields in one
 * fixed order, so any new field must be added at the same place on both sides.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * 法术视觉事件载荷，ID 范围为 0-43，owner 为施法实体的 ID。
 */
public record SpellVisualPayload(String spellId, int phase, int owner, int anchor, Vec3 start, Vec3 end, int duration) implements CustomPacketPayload {
    /**
     * Phase codes travel in the phase varint; a name ending in _END takes the value right after
     * the phase it pairs with, such as CAGE 7 and CAGE_END 8.
     */
    public static final int CHARGE = 0;
    public static final int RELEASE = 1;
    public static final int SHATTER = 2;
    public static final int CANCEL = 3;
    public static final int END_ATTACHED = 4;
    public static final int BARRIER = 5;
    public static final int SHOT = 6;
    public static final int CAGE = 7;
    public static final int CAGE_END = 8;
    public static final int BEAM = 9;
    public static final int BEAM_END = 10;
    public static final int DOMAIN_FIELD = 11;
    public static final int DOMAIN_END = 12;
    public static final int DOMAIN_BURST = 13;
    public static final int TEMPEST_BALL = 14;
    public static final int TEMPEST_STRIKE = 15;
    public static final int TEMPEST_PULL = 16;
    public static final int TEMPEST_BLAST = 17;
    public static final int TEMPEST_END = 18;
    public static final int METEOR_IMPACT = 19;
    public static final int VINE = 20;
    public static final int VINE_END = 21;
    public static final int BANKAI_WAVE = 22;
    public static final int BANKAI_FIELD = 23;
    public static final int BANKAI_END = 24;
    public static final int SKY_RIFT = 25;
    public static final int SKY_RIFT_END = 26;
    public static final int FLYING_SWORD = 27;
    public static final int GOLDEN_BELL = 28;
    public static final int GOLDEN_BELL_END = 29;
    public static final int VINE_LASH = 30;
    public static final int RADIANT_CHARGE = 31;
    public static final int RADIANT_BURST = 32;
    public static final int RADIANT_FLASH = 33;
    public static final int LIGHT_SHELTER = 34;
    public static final int LIGHT_SHELTER_END = 35;
    public static final int VENOM_NEEDLE = 36;
    public static final int VENOM_MIST = 37;
    public static final int VENOM_MIST_END = 38;
    public static final int SONIC_ORB = 39;
    public static final int SONIC_ORB_END = 40;
    public static final int SONIC_WAVE = 41;
    public static final int SONIC_REFLECT = 42;
    public static final int SONIC_TOUCH = 43;
    /**
     * Equals the highest phase code, SONIC_TOUCH, so a phase appended after it means raising this
     * value too.
     */
    public static final int MAX_PHASE = 43;
    public static final Type<SpellVisualPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("dimensional_mana", "spell_visual"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SpellVisualPayload> STREAM_CODEC = StreamCodec.of(
            (buf, value) -> {
                // The 32 limit must match readUtf(32) in the decoder; a longer spell id makes
                // writeUtf throw while encoding.
                buf.writeUtf(value.spellId, 32);
                buf.writeVarInt(value.phase);
                buf.writeVarInt(value.owner);
                buf.writeVarInt(value.anchor);
                // Each vector goes out as three raw 8-byte doubles, so the two positions always
                // take 48 bytes.
                buf.writeDouble(value.start.x);
                buf.writeDouble(value.start.y);
                buf.writeDouble(value.start.z);
                buf.writeDouble(value.end.x);
                buf.writeDouble(value.end.y);
                buf.writeDouble(value.end.z);
                buf.writeVarInt(value.duration);
            },
            buf -> new SpellVisualPayload(buf.readUtf(32), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                    new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                    new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()), buf.readVarInt()));

    /**
     * 以网络版本 "1" 注册客户端处理器。
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        // playToClient accepts this payload only in the server-to-client direction, and
        // enqueueWork runs the visual update on the client main thread.
        event.registrar("1").playToClient(TYPE, STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientSpellVisuals.accept(payload)));
    }

    /**
     * 以起点位置为中心，向 96 格内的玩家广播。
     */
    public static void send(ServerPlayer player, SpellDefinition spell, int phase, int anchor, Vec3 start, Vec3 end, int duration) {
        // The cast picks the Entity overload; without it the call would resolve back to this
        // ServerPlayer method and recurse forever.
        send((Entity) player, spell, phase, anchor, start, end, duration);
    }

    /**
     * 允许非玩家的技能实体作为施法者发送视觉事件。
     */
    public static void send(Entity caster, SpellDefinition spell, int phase, int anchor, Vec3 start, Vec3 end, int duration) {
        // owner carries the caster's runtime id from getId, which works the same for players and
        // other entities.
        SpellVisualPayload payload = new SpellVisualPayload(spell.id(), phase, caster.getId(), anchor, start, end, duration);
        // sendToPlayersNear needs a ServerLevel, so a caster on a client-side level sends nothing.
        if (caster.level() instanceof ServerLevel level) {
            // Passing null as the excluded player skips nobody, so a nearby caster also receives
            // its own event; the 96-block radius is measured from start, not from the caster.
            PacketDistributor.sendToPlayersNear(level, null, start.x, start.y, start.z, 96.0, payload);
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
