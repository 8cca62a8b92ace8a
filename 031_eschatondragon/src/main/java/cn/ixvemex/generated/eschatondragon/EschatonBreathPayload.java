/*
 * Serializes a breath trace for the network through STREAM_CODEC, which pairs encode and decode.
 * These two methods must handle fields in the same order: the caster id as a varint, then the
 * origin, size scale and normal as floats, then the trunk and branch lists, each written as a
 * varint count followed by float triples. Both point lists are limited to 64 entries on write and
 * on read. Vec3 doubles travel as 32-bit floats, so points lose precision in transit. TYPE is the
 * payload type returned by type().
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * A breath trace: the caster, origin, size scale, surface normal and the trunk and
 * branch points (relative to the origin), encoded as plain floats.
 */
public record EschatonBreathPayload(
        int casterId,
        float x, float y, float z,
        float sizeScale,
        List<Vec3> trunk,
        List<Vec3> branches,
        float normalX, float normalY, float normalZ
) implements CustomPacketPayload {
    /**
     * writePoints and readPoints share this cap, which equals the cap in EschatonBreathParticles,
     * so a decoded list never holds more points than the renderer draws.
     */
    private static final int MAX_POINTS = 64;

    public static final CustomPacketPayload.Type<EschatonBreathPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "breath_path"));

    public static final StreamCodec<RegistryFriendlyByteBuf, EschatonBreathPayload> STREAM_CODEC =
            StreamCodec.of(EschatonBreathPayload::encode, EschatonBreathPayload::decode);

    private static void encode(RegistryFriendlyByteBuf buffer, EschatonBreathPayload p) {
        buffer.writeVarInt(p.casterId);
        buffer.writeFloat(p.x);
        buffer.writeFloat(p.y);
        buffer.writeFloat(p.z);
        buffer.writeFloat(p.sizeScale);
        // The normal goes on the wire before the point lists, although the record declares it
        // last; decode must read it in this same position.
        buffer.writeFloat(p.normalX);
        buffer.writeFloat(p.normalY);
        buffer.writeFloat(p.normalZ);
        writePoints(buffer, p.trunk);
        writePoints(buffer, p.branches);
    }

    private static EschatonBreathPayload decode(RegistryFriendlyByteBuf buffer) {
        int casterId = buffer.readVarInt();
        float x = buffer.readFloat();
        float y = buffer.readFloat();
        float z = buffer.readFloat();
        float sizeScale = buffer.readFloat();
        float normalX = buffer.readFloat();
        float normalY = buffer.readFloat();
        float normalZ = buffer.readFloat();
        List<Vec3> trunk = readPoints(buffer);
        List<Vec3> branches = readPoints(buffer);
        // The constructor arguments follow the record component order, not the wire order.
        return new EschatonBreathPayload(casterId, x, y, z, sizeScale, trunk, branches, normalX, normalY, normalZ);
    }

    private static void writePoints(RegistryFriendlyByteBuf buffer, List<Vec3> points) {
        // Write no more than the reader accepts so the stream stays aligned.
        int size = Math.min(points.size(), MAX_POINTS);
        buffer.writeVarInt(size);
        for (int i = 0; i < size; i++) {
            Vec3 point = points.get(i);
            buffer.writeFloat((float) point.x);
            buffer.writeFloat((float) point.y);
            buffer.writeFloat((float) point.z);
        }
    }

    private static List<Vec3> readPoints(RegistryFriendlyByteBuf buffer) {
        // Capping the received count bounds the list allocation and size; for example, a count of
        // 1000 yields a list of 64 points.
        int size = Math.min(buffer.readVarInt(), MAX_POINTS);
        List<Vec3> points = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Java evaluates arguments left to right, so the three reads fill x, y and z in the
            // order writePoints wrote them.
            points.add(new Vec3(buffer.readFloat(), buffer.readFloat(), buffer.readFloat()));
        }
        return points;
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
