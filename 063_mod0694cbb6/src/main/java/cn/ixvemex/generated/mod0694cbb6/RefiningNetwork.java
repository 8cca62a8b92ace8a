/*
 * Defines a Forge SimpleChannel, the packet records it carries between server and client, and
 * helpers that pick who receives each packet. register must run before any send so that all
 * seventeen message types, numbered 0 to 16, are known on both sides. Those numbers and each
 * record's field order together form the wire format. Server code calls the broadcast and send
 * helpers, which wrap game state into a record and choose a PacketDistributor target: a whole
 * dimension, one player, or an entity's trackers plus itself. Client-bound handlers pass each
 * decoded record to a client receive method on the main thread, while three client-to-server
 * packets (frame rate, cleave bounds, flight control) feed server services for the sending player.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Holds only static members; the private constructor at the end keeps it from being instantiated.
 */
public final class RefiningNetwork {
    /**
     * Both acceptance tests are "14"::equals, matching the version supplier, so a peer that
     * reports any other version string for this channel is refused when connecting.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            GeneratedMod.id("domain"), () -> "14", "14"::equals, "14"::equals);

    /**
     * Each registration binds a discriminator to a record type, an encoder, a decoder, a handler
     * and one NetworkDirection. The discriminators must match on client and server because they
     * identify the record type on the wire. Reordering or reusing an index breaks decoding on the
     * other side.
     */
    public static void register() {
        CHANNEL.registerMessage(0, DomainPacket.class, DomainPacket::encode, DomainPacket::decode,
                (packet, supplier) -> {
                    // Handlers are called on the network thread, so enqueueWork moves the client
                    // call onto the main thread. DistExecutor.unsafeRunWhenOn with nested
                    // suppliers only touches RefiningClient on the client distribution.
                    // setPacketHandled(true) marks the message consumed even while the work is
                    // still queued. Every client-bound registration below follows this same
                    // pattern with a different receive target.
                    NetworkEvent.Context context = supplier.get();
                    context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> RefiningClient.receive(packet)));
                    context.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(1, FpsPacket.class, FpsPacket::encode, FpsPacket::decode,
                (packet, supplier) -> {
                    NetworkEvent.Context context = supplier.get();
                    // getSender yields a player only for packets that came from a client. The null
                    // check therefore skips work when there is no sender, and the update is queued
                    // onto the server thread.
                    ServerPlayer player = context.getSender();
                    if (player != null) context.enqueueWork(() -> FpsPowerService.update(player, packet.fps()));
                    context.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(2, SawTargetPacket.class, SawTargetPacket::encode, SawTargetPacket::decode,
                (packet, supplier) -> {
                    NetworkEvent.Context context = supplier.get();
                    context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> SwordSpiritSawRenderer.receive(packet)));
                    context.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(3, CleavePacket.class, CleavePacket::encode, CleavePacket::decode,
                (packet, supplier) -> {
                    NetworkEvent.Context context = supplier.get();
                    context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> WorldCleavingClient.receive(packet)));
                    context.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(4, CleaveBoundsPacket.class, CleaveBoundsPacket::encode, CleaveBoundsPacket::decode,
                (packet, supplier) -> {
                    NetworkEvent.Context context = supplier.get();
                    ServerPlayer player = context.getSender();
                    // Hands the echoed started value, together with the width and depth measured
                    // on the client, to WorldCleavingService.updateBounds for the sending player.
                    if (player != null) context.enqueueWork(() -> WorldCleavingService.updateBounds(player,
                            packet.started, packet.width, packet.depth));
                    context.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(5, KunpengControlPacket.class, KunpengControlPacket::encode, KunpengControlPacket::decode,
                (packet, supplier) -> {
                    NetworkEvent.Context context = supplier.get();
                    ServerPlayer player = context.getSender();
                    if (player != null) context.enqueueWork(() -> {
                        // The input is applied only when the sender's vehicle is a KunpengEntity
                        // whose owner() equals the sender's UUID. Riding another player's flight,
                        // or riding nothing, makes the packet a no-op. The three doubles are
                        // rebuilt into a Vec3 before updateControl receives them.
                        Entity vehicle = player.m_20202_();
                        if (vehicle instanceof KunpengEntity flight && player.m_20148_().equals(flight.owner()))
                            flight.updateControl(new Vec3(packet.x(), packet.y(), packet.z()), packet.cruise());
                    });
                    context.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(6, AbsoluteHitPacket.class, AbsoluteHitPacket::encode, AbsoluteHitPacket::decode,
                (packet, supplier) -> {
                    NetworkEvent.Context context = supplier.get();
                    context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> AbsoluteHitClient.receive(packet)));
                    context.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(7, FogPacket.class, FogPacket::encode, FogPacket::decode,
                (packet, supplier) -> {
                    NetworkEvent.Context context = supplier.get();
                    context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> FogClient.receive(packet)));
                    context.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(8, SpiritStatePacket.class, SpiritStatePacket::encode, SpiritStatePacket::decode,
                (packet, supplier) -> {
                    NetworkEvent.Context context = supplier.get();
                    context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> SpiritTravelClient.receive(packet)));
                    context.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(9, AvatarStatePacket.class, AvatarStatePacket::encode, AvatarStatePacket::decode,
                (packet, supplier) -> {
                    NetworkEvent.Context context = supplier.get();
                    context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> CelestialAvatarClient.receive(packet)));
                    context.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(10, AvatarEffectPacket.class, AvatarEffectPacket::encode, AvatarEffectPacket::decode,
                (packet, supplier) -> {
                    NetworkEvent.Context context = supplier.get();
                    context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> AvatarEffectClient.receive(packet)));
                    context.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(11, SpiritAttackPacket.class, SpiritAttackPacket::encode, SpiritAttackPacket::decode,
                (packet, supplier) -> { NetworkEvent.Context context = supplier.get();
                    context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> SwordSpiritRenderer.receive(packet)));
                    context.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(12, FlowersPacket.class, FlowersPacket::encode, FlowersPacket::decode,
                (packet, supplier) -> { NetworkEvent.Context context = supplier.get();
                    context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> ThreeFlowersClient.receive(packet)));
                    context.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(13, HaloPacket.class, HaloPacket::encode, HaloPacket::decode,
                (packet, supplier) -> { NetworkEvent.Context context = supplier.get();
                    context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> DaoHaloClient.receive(packet)));
                    context.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(14, DaoFxPacket.class, DaoFxPacket::encode, DaoFxPacket::decode,
                (packet, supplier) -> { NetworkEvent.Context context = supplier.get();
                    context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> DaoCombatClient.receive(packet)));
                    context.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(15, AbilityValuesPacket.class, AbilityValuesPacket::encode, AbilityValuesPacket::decode,
                (packet, supplier) -> { NetworkEvent.Context context = supplier.get();
                    // The array handed to ClientEvents.receiveAbilityValues has already passed the
                    // length check in AbilityValuesPacket.decode.
                    context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> ClientEvents.receiveAbilityValues(packet)));
                    context.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(16, SlashOnePacket.class, SlashOnePacket::encode, SlashOnePacket::decode,
                (packet, supplier) -> { NetworkEvent.Context context = supplier.get();
                    context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> SlashOneClient.receive(packet)));
                    context.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /**
     * Sends the domain packet to every player in the level's dimension; level::m_46472_ supplies
     * the dimension key.
     */
    public static void broadcast(ServerLevel level, DomainPacket packet) {
        CHANNEL.send(PacketDistributor.DIMENSION.with(level::m_46472_), packet);
    }

    /**
     * Client-side helper. Handler 1 on the server passes the value to FpsPowerService.update for
     * the sender.
     */
    public static void sendFps(int fps) {
        CHANNEL.sendToServer(new FpsPacket(fps));
    }

    /**
     * Starts from AbilityTuning.snapshot and overwrites four slots, indexed by enum ordinal, with
     * the current AbilityConfig values, then sends the array to one player. Its length must equal
     * AbilityTuning.values().length, or the client decode throws. For example, with 20 enum
     * constants the array must hold exactly 20 doubles.
     */
    public static void sendAbilityValues(ServerPlayer player) {
        double[] values = AbilityTuning.snapshot();
        values[AbilityTuning.SLIDE_INERTIA.ordinal()] = AbilityConfig.slideInertia();
        values[AbilityTuning.FORMLESS_MIN.ordinal()] = AbilityConfig.formlessMinimum();
        values[AbilityTuning.FORMLESS_MAX.ordinal()] = AbilityConfig.formlessMaximum();
        values[AbilityTuning.FORMLESS_COST.ordinal()] = AbilityConfig.formlessCost();
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new AbilityValuesPacket(values));
    }

    /**
     * Client-side helper. It echoes the started value of a received CleavePacket together with
     * locally computed width and depth, and handler 4 forwards these to the server service.
     */
    public static void sendCleaveBounds(CleavePacket packet, double width, double depth) {
        CHANNEL.sendToServer(new CleaveBoundsPacket(packet.started(), width, depth));
    }

    /**
     * A packet is sent only when look.m_82556_() exceeds 1.0e-5. A zero or near-zero look vector
     * therefore produces no packet and no updateControl call on the server.
     */
    public static void sendKunpengControl(Vec3 look, boolean cruise) {
        if (look.m_82556_() > 1.0e-5) CHANNEL.sendToServer(new KunpengControlPacket(look.f_82479_, look.f_82480_, look.f_82481_, cruise));
    }

    /**
     * Uses the same dimension-wide distribution as broadcast. The ground list must hold at most 65
     * nodes, or the decode on each receiving client throws.
     */
    public static void broadcastCleave(ServerLevel level, CleavePacket packet) {
        CHANNEL.send(PacketDistributor.DIMENSION.with(level::m_46472_), packet);
    }

    /**
     * Builds a SawTargetPacket from the owner UUID, target id and start value, and sends it to
     * every player in the dimension.
     */
    public static void broadcastSawTarget(ServerLevel level, UUID owner, int id, long started) {
        CHANNEL.send(PacketDistributor.DIMENSION.with(level::m_46472_), new SawTargetPacket(owner, id, started));
    }

    /**
     * Fog state goes only to the player it concerns; observers do not receive it.
     */
    public static void sendFog(ServerPlayer player, boolean active) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new FogPacket(active));
    }

    /**
     * TRACKING_ENTITY_AND_SELF reaches this player and every client tracking them. The packet
     * carries the player's UUID so that receivers get whose spirit state it is, along with the
     * flag and remaining ticks.
     */
    public static void sendSpiritState(ServerPlayer player, boolean active, int remaining) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new SpiritStatePacket(player.m_20148_(), active, remaining));
    }

    /**
     * Like sendSpiritState, but the packet also carries the id of the player's dimension, taken
     * through m_9236_().m_46472_().m_135782_(), alongside the UUID.
     */
    public static void sendAvatarState(ServerPlayer player, int remaining) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new AvatarStatePacket(player.m_9236_().m_46472_().m_135782_(), player.m_20148_(), remaining));
    }

    /**
     * The center is the target's position raised by half of m_20206_. surfaceOffset is min(4,
     * m_20205_ × 0.5) + 0.06, so it never exceeds 4.06 and stays under the decoder's 4.1 limit.
     * For example, m_20205_ 0.6 gives 0.3 + 0.06 = 0.36, and m_20205_ 12 gives min(4, 6) + 0.06 =
     * 4.06. size must lie in [0.1, 160] and angle in [0, 360), or the client decode throws.
     */
    public static void broadcastSlashOne(LivingEntity target, float size, float angle) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> target),
                new SlashOnePacket(target.m_9236_().m_46472_().m_135782_(), target.m_19879_(), target.m_20148_(),
                        target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0), size,
                        Math.min(4.0F, target.m_20205_() * 0.5F) + 0.06F, angle));
    }

    /**
     * Sends the struck target's dimension id, numeric id and UUID to the target itself and to
     * every client tracking it.
     */
    public static void broadcastAbsoluteHit(LivingEntity target) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> target),
                new AbsoluteHitPacket(target.m_9236_().m_46472_().m_135782_(), target.m_19879_(), target.m_20148_()));
    }

    /**
     * Targeted form of sendAvatarState: only viewer receives it, while the dimension and UUID come
     * from owner. This lets one player be told about another player's state.
     */
    public static void sendAvatarStateTo(ServerPlayer viewer, ServerPlayer owner, int remaining) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new AvatarStatePacket(owner.m_9236_().m_46472_().m_135782_(), owner.m_20148_(), remaining));
    }

    /**
     * Sends one viewer the dimension id, numeric id and UUID of the given entity.
     */
    public static void sendAvatarEffect(ServerPlayer viewer, Entity entity) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new AvatarEffectPacket(entity.m_9236_().m_46472_().m_135782_(), entity.m_19879_(), entity.m_20148_()));
    }

    /**
     * Packs the slot index, numeric target id and start value with the owner's dimension and UUID.
     * The owner and all clients tracking the owner receive it.
     */
    public static void sendSpiritAttack(ServerPlayer owner, int slot, int target, long started) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> owner),
                new SpiritAttackPacket(owner.m_9236_().m_46472_().m_135782_(), owner.m_20148_(),
                        slot, target, started));
    }

    public static void sendFlowers(ServerPlayer player, boolean active, int ascension) {
        // When the player is a MyriadBossPlayer, its boss() entity stands in for it. Both the
        // recipient set and the dimension and UUID in the packet then come from the boss rather
        // than from the player.
        LivingEntity body = player instanceof MyriadBossPlayer proxy ? proxy.boss() : player;
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> body),
                new FlowersPacket(body.m_9236_().m_46472_().m_135782_(), body.m_20148_(), active, ascension));
    }

    /**
     * Single-viewer form. It does no MyriadBossPlayer substitution, so the caller passes the body
     * directly. ascension travels as the ultimate field and is clamped to 0..200 when received.
     */
    public static void sendFlowersTo(ServerPlayer viewer, LivingEntity body, boolean active, int ascension) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new FlowersPacket(body.m_9236_().m_46472_().m_135782_(), body.m_20148_(), active, ascension));
    }

    /**
     * flags is written as one byte, so only its low eight bits reach the trackers and the owner.
     */
    public static void sendHalo(LivingEntity owner, int flags) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> owner),
                new HaloPacket(owner.m_9236_().m_46472_().m_135782_(), owner.m_20148_(), flags));
    }

    /**
     * Same encoding as sendHalo, but sent to a single viewer only.
     */
    public static void sendHaloTo(ServerPlayer viewer, LivingEntity owner, int flags) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new HaloPacket(owner.m_9236_().m_46472_().m_135782_(), owner.m_20148_(), flags));
    }

    // Only players within 192 blocks of the origin or 128 blocks of any point receive the effect.
    public static void sendDaoFx(ServerLevel level, DaoFxPacket packet) {
        // 144.0 * 256.0 is 36864, which is 192 squared, and 128.0 * 128.0 is 16384. Both are
        // compared against m_20238_, matching the distances in the comment above. For example, a
        // player at 40000 from the origin (200 blocks) fails the first test. If that player is at
        // 10000 (100 blocks) from some point, they pass the second test and are sent the packet.
        for (ServerPlayer player : level.m_6907_()) {
            boolean close = player.m_20238_(packet.origin()) <= 144.0 * 256.0;
            // When the origin test already passed, the loop runs over an empty list and skips the
            // point checks. Otherwise it stops at the first point that is in range.
            for (Vec3 point : close ? java.util.List.<Vec3>of() : packet.points())
                if (player.m_20238_(point) <= 128.0 * 128.0) { close = true; break; }
            // Each qualifying player gets its own PLAYER send, so a player is sent the packet at
            // most once per call.
            if (close) CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
        }
    }

    private RefiningNetwork() {
    }

    /**
     * Wire order is dimension, owner, then the center's x, y and z, then radius and start. decode
     * reads them back in that same sequence.
     */
    public record DomainPacket(ResourceLocation dimension, UUID owner, Vec3 center, double radius, long started) {
        private static void encode(DomainPacket packet, FriendlyByteBuf buffer) {
            buffer.m_130085_(packet.dimension);
            buffer.m_130077_(packet.owner);
            buffer.writeDouble(packet.center.f_82479_);
            buffer.writeDouble(packet.center.f_82480_);
            buffer.writeDouble(packet.center.f_82481_);
            buffer.writeDouble(packet.radius);
            buffer.writeLong(packet.started);
        }

        private static DomainPacket decode(FriendlyByteBuf buffer) {
            return new DomainPacket(buffer.m_130281_(), buffer.m_130259_(),
                    new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                    buffer.readDouble(), buffer.readLong());
        }
    }

    /**
     * The target id sits between the owner UUID and the start long. It is written with m_130130_
     * and read with m_130242_.
     */
    public record SawTargetPacket(UUID owner, int targetId, long started) {
        private static void encode(SawTargetPacket packet, FriendlyByteBuf buffer) {
            buffer.m_130077_(packet.owner);
            buffer.m_130130_(packet.targetId);
            buffer.writeLong(packet.started);
        }

        private static SawTargetPacket decode(FriendlyByteBuf buffer) {
            return new SawTargetPacket(buffer.m_130259_(), buffer.m_130242_(), buffer.readLong());
        }
    }

    /**
     * Carries the cleave geometry, the blade stack and a list of ground nodes. The list always
     * comes out of decode as an unmodifiable copy built with List.copyOf.
     */
    public record CleavePacket(ResourceLocation dimension, UUID owner, Vec3 origin, Vec3 forward,
                               double length, double width, double depth, long started, ItemStack blade, List<Vec3> ground) {
        /**
         * Each Vec3 is sent as three raw doubles in x, y, z order, and read rebuilds them in the
         * same order. DaoFxPacket has its own identical pair.
         */
        private static void write(FriendlyByteBuf buffer, Vec3 vec) {
            buffer.writeDouble(vec.f_82479_); buffer.writeDouble(vec.f_82480_); buffer.writeDouble(vec.f_82481_);
        }

        private static Vec3 read(FriendlyByteBuf buffer) {
            return new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
        }

        private static void encode(CleavePacket packet, FriendlyByteBuf buffer) {
            buffer.m_130085_(packet.dimension); buffer.m_130077_(packet.owner);
            write(buffer, packet.origin); write(buffer, packet.forward);
            buffer.writeDouble(packet.length); buffer.writeDouble(packet.width);
            buffer.writeDouble(packet.depth); buffer.writeLong(packet.started);
            // The blade stack is written before the node count, and the count comes before the
            // nodes so that decode knows how many triples follow.
            buffer.m_130055_(packet.blade); buffer.m_130130_(packet.ground.size());
            for (Vec3 node : packet.ground) write(buffer, node);
        }

        private static CleavePacket decode(FriendlyByteBuf buffer) {
            ResourceLocation dimension = buffer.m_130281_();
            UUID owner = buffer.m_130259_();
            Vec3 origin = read(buffer);
            Vec3 forward = read(buffer);
            double length = buffer.readDouble();
            double width = buffer.readDouble();
            double depth = buffer.readDouble();
            long started = buffer.readLong();
            ItemStack blade = buffer.m_130267_();
            int count = buffer.m_130242_();
            // The count is checked before any node is read. A negative count or one above 65
            // throws IllegalArgumentException and fails the decode. A count of 0 yields an empty
            // ground list.
            if (count < 0 || count > 65) throw new IllegalArgumentException("裂痕节点数量无效");
            java.util.ArrayList<Vec3> ground = new java.util.ArrayList<>();
            for (int i = 0; i < count; i++) ground.add(read(buffer));
            return new CleavePacket(dimension, owner, origin, forward, length, width, depth, started, blade, List.copyOf(ground));
        }
    }

    /**
     * Private record. It is built only by sendKunpengControl and consumed only by handler 5.
     */
    private record KunpengControlPacket(double x, double y, double z, boolean cruise) {
        private static void encode(KunpengControlPacket packet, FriendlyByteBuf buffer) {
            buffer.writeDouble(packet.x); buffer.writeDouble(packet.y); buffer.writeDouble(packet.z); buffer.writeBoolean(packet.cruise);
        }

        private static KunpengControlPacket decode(FriendlyByteBuf buffer) {
            return new KunpengControlPacket(buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readBoolean());
        }
    }

    /**
     * Wire order is the started long first, then width and depth, matching the arguments handler 4
     * passes on.
     */
    private record CleaveBoundsPacket(long started, double width, double depth) {
        private static void encode(CleaveBoundsPacket packet, FriendlyByteBuf buffer) {
            buffer.writeLong(packet.started); buffer.writeDouble(packet.width); buffer.writeDouble(packet.depth);
        }

        private static CleaveBoundsPacket decode(FriendlyByteBuf buffer) {
            return new CleaveBoundsPacket(buffer.readLong(), buffer.readDouble(), buffer.readDouble());
        }
    }

    /**
     * The frame rate is written with m_130130_ and read back with m_130242_.
     */
    public record FpsPacket(int fps) {
        private static void encode(FpsPacket packet, FriendlyByteBuf buffer) {
            buffer.m_130130_(packet.fps);
        }

        private static FpsPacket decode(FriendlyByteBuf buffer) {
            return new FpsPacket(buffer.m_130242_());
        }
    }

    /**
     * The double count is written as a prefix, followed by each value in index order.
     */
    public record AbilityValuesPacket(double[] values) {
        private static void encode(AbilityValuesPacket packet, FriendlyByteBuf buffer) {
            buffer.m_130130_(packet.values.length);
            for (double value : packet.values) buffer.writeDouble(value);
        }

        private static AbilityValuesPacket decode(FriendlyByteBuf buffer) {
            int count = buffer.m_130242_();
            // Any count other than the number of AbilityTuning constants throws before a single
            // value is read. The receiver's array therefore always matches its enum, index for
            // index.
            if (count != AbilityTuning.values().length) throw new IllegalArgumentException("能力数值配置数量不匹配");
            double[] values = new double[count];
            for (int index = 0; index < count; index++) values[index] = buffer.readDouble();
            return new AbilityValuesPacket(values);
        }
    }

    /**
     * A single boolean on the wire.
     */
    public record FogPacket(boolean active) {
        private static void encode(FogPacket packet, FriendlyByteBuf buffer) {
            buffer.writeBoolean(packet.active());
        }

        private static FogPacket decode(FriendlyByteBuf buffer) {
            return new FogPacket(buffer.readBoolean());
        }
    }

    /**
     * Wire order is the player UUID, the active flag, then remainingTicks.
     */
    public record SpiritStatePacket(UUID player, boolean active, int remainingTicks) {
        private static void encode(SpiritStatePacket packet, FriendlyByteBuf buffer) {
            buffer.m_130077_(packet.player()); buffer.writeBoolean(packet.active()); buffer.m_130130_(packet.remainingTicks());
        }

        private static SpiritStatePacket decode(FriendlyByteBuf buffer) {
            return new SpiritStatePacket(buffer.m_130259_(), buffer.readBoolean(), buffer.m_130242_());
        }
    }

    /**
     * Wire order is dimension, entity id, UUID, the center's x, y and z, then size, surfaceOffset
     * and angle as floats.
     */
    public record SlashOnePacket(ResourceLocation dimension, int entityId, UUID entityUuid,
                                 Vec3 center, float size, float surfaceOffset, float angle) {
        private static void encode(SlashOnePacket packet, FriendlyByteBuf buffer) {
            buffer.m_130085_(packet.dimension()); buffer.m_130130_(packet.entityId());
            buffer.m_130077_(packet.entityUuid()); buffer.writeDouble(packet.center().f_82479_);
            buffer.writeDouble(packet.center().f_82480_); buffer.writeDouble(packet.center().f_82481_);
            buffer.writeFloat(packet.size()); buffer.writeFloat(packet.surfaceOffset()); buffer.writeFloat(packet.angle());
        }
        private static SlashOnePacket decode(FriendlyByteBuf buffer) {
            ResourceLocation dimension = buffer.m_130281_(); int entityId = buffer.m_130242_(); UUID entityUuid = buffer.m_130259_();
            Vec3 center = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
            float size = buffer.readFloat(); float offset = buffer.readFloat(); float angle = buffer.readFloat();
            // Rejects non-finite coordinates, a size outside [0.1, 160], an offset outside [0,
            // 4.1], and an angle outside [0, 360). Because the angle's upper bound is exclusive,
            // an angle of exactly 360 throws as well.
            if (!Double.isFinite(center.f_82479_) || !Double.isFinite(center.f_82480_) || !Double.isFinite(center.f_82481_)
                    || !Float.isFinite(size) || size < 0.1F || size > 160.0F || !Float.isFinite(offset) || offset < 0.0F || offset > 4.1F
                    || !Float.isFinite(angle) || angle < 0.0F || angle >= 360.0F) throw new IllegalArgumentException("斩击1特效参数无效");
            return new SlashOnePacket(dimension, entityId, entityUuid, center, size, offset, angle);
        }
    }

    /**
     * Wire order is dimension, numeric entity id, then UUID.
     */
    public record AbsoluteHitPacket(ResourceLocation dimension, int entityId, UUID entityUuid) {
        private static void encode(AbsoluteHitPacket packet, FriendlyByteBuf buffer) {
            buffer.m_130085_(packet.dimension()); buffer.m_130130_(packet.entityId()); buffer.m_130077_(packet.entityUuid());
        }
        private static AbsoluteHitPacket decode(FriendlyByteBuf buffer) {
            return new AbsoluteHitPacket(buffer.m_130281_(), buffer.m_130242_(), buffer.m_130259_());
        }
    }

    public record AvatarStatePacket(ResourceLocation dimension, UUID owner, int remaining) {
        private static void encode(AvatarStatePacket packet, FriendlyByteBuf buffer) {
            buffer.m_130085_(packet.dimension()); buffer.m_130077_(packet.owner()); buffer.m_130130_(packet.remaining());
        }
        private static AvatarStatePacket decode(FriendlyByteBuf buffer) {
            // remaining is clamped to the range from 0 to (int) AVATAR_DURATION.maximum. If that
            // maximum were 600, a sent 900 would arrive as 600 and −3 would arrive as 0.
            return new AvatarStatePacket(buffer.m_130281_(), buffer.m_130259_(),
                    Math.max(0, Math.min((int) AbilityTuning.AVATAR_DURATION.maximum, buffer.m_130242_())));
        }
    }

    /**
     * Wire order is dimension, numeric id, then UUID, the same layout as AbsoluteHitPacket.
     */
    public record AvatarEffectPacket(ResourceLocation dimension, int id, UUID uuid) {
        private static void encode(AvatarEffectPacket packet, FriendlyByteBuf buffer) {
            buffer.m_130085_(packet.dimension()); buffer.m_130130_(packet.id()); buffer.m_130077_(packet.uuid());
        }
        private static AvatarEffectPacket decode(FriendlyByteBuf buffer) {
            return new AvatarEffectPacket(buffer.m_130281_(), buffer.m_130242_(), buffer.m_130259_());
        }
    }
    public record SpiritAttackPacket(ResourceLocation dimension, UUID owner, int slot,
                                     int target, long started) {
        /**
         * slot and target are each written with m_130130_ after the owner UUID, and the start long
         * comes last. decode reads them in that order.
         */
        private static void encode(SpiritAttackPacket packet, FriendlyByteBuf buffer) {
            buffer.m_130085_(packet.dimension()); buffer.m_130077_(packet.owner());
            buffer.m_130130_(packet.slot()); buffer.m_130130_(packet.target()); buffer.writeLong(packet.started());
        }
        private static SpiritAttackPacket decode(FriendlyByteBuf buffer) {
            return new SpiritAttackPacket(buffer.m_130281_(), buffer.m_130259_(),
                    buffer.m_130242_(), buffer.m_130242_(), buffer.readLong());
        }
    }

    public record FlowersPacket(ResourceLocation dimension, UUID owner, boolean active, int ultimate) {
        private static void encode(FlowersPacket packet, FriendlyByteBuf buffer) {
            buffer.m_130085_(packet.dimension()); buffer.m_130077_(packet.owner());
            buffer.writeBoolean(packet.active()); buffer.m_130130_(packet.ultimate());
        }
        private static FlowersPacket decode(FriendlyByteBuf buffer) {
            // ultimate is clamped to 0..200, so a sent 250 arrives as 200 and −1 arrives as 0.
            return new FlowersPacket(buffer.m_130281_(), buffer.m_130259_(),
                    buffer.readBoolean(), Math.max(0, Math.min(200, buffer.m_130242_())));
        }
    }

    public record HaloPacket(ResourceLocation dimension, UUID owner, int flags) {
        private static void encode(HaloPacket packet, FriendlyByteBuf buffer) {
            // writeByte keeps only the low eight bits and readUnsignedByte yields 0..255. For
            // example, flags 0x105 arrives as 5.
            buffer.m_130085_(packet.dimension()); buffer.m_130077_(packet.owner()); buffer.writeByte(packet.flags());
        }
        private static HaloPacket decode(FriendlyByteBuf buffer) {
            return new HaloPacket(buffer.m_130281_(), buffer.m_130259_(), buffer.readUnsignedByte() & 255);
        }
    }

    /**
     * Describes a combat effect: kind, three vectors, timing, a subject UUID and up to 64 points.
     * sendDaoFx uses origin and points to decide which players receive it.
     */
    public record DaoFxPacket(ResourceLocation dimension, int kind, Vec3 origin, Vec3 vector,
                              Vec3 extra, long start, int duration, UUID subject, List<Vec3> points) {
        private static void write(FriendlyByteBuf buffer, Vec3 vec) {
            buffer.writeDouble(vec.f_82479_); buffer.writeDouble(vec.f_82480_); buffer.writeDouble(vec.f_82481_);
        }
        private static Vec3 read(FriendlyByteBuf buffer) { return new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()); }
        private static void encode(DaoFxPacket packet, FriendlyByteBuf buffer) {
            // kind is written as one byte and read back unsigned, so decode sees a value from 0 to
            // 255 before its range check.
            buffer.m_130085_(packet.dimension()); buffer.writeByte(packet.kind());
            write(buffer, packet.origin()); write(buffer, packet.vector()); write(buffer, packet.extra());
            buffer.writeLong(packet.start()); buffer.m_130130_(packet.duration());
            buffer.m_130077_(packet.subject()); buffer.m_130130_(packet.points().size());
            for (Vec3 point : packet.points()) write(buffer, point);
        }
        private static DaoFxPacket decode(FriendlyByteBuf buffer) {
            ResourceLocation dimension = buffer.m_130281_(); int kind = buffer.readUnsignedByte();
            Vec3 origin = read(buffer), vector = read(buffer), extra = read(buffer);
            long start = buffer.readLong(); int duration = buffer.m_130242_(); UUID subject = buffer.m_130259_();
            int count = buffer.m_130242_();
            // All checks run before the points are read or the list is sized. The limits are kind
            // 0..7, duration 1..60 and count 0..64, so for example a duration of 0 or a count of
            // 65 throws IllegalArgumentException.
            if (kind > 7 || duration < 1 || duration > 60 || count < 0 || count > 64) throw new IllegalArgumentException("战斗特效参数无效");
            java.util.ArrayList<Vec3> points = new java.util.ArrayList<>(count);
            for (int index = 0; index < count; index++) points.add(read(buffer));
            return new DaoFxPacket(dimension, kind, origin, vector, extra, start, duration, subject, List.copyOf(points));
        }
    }
}
