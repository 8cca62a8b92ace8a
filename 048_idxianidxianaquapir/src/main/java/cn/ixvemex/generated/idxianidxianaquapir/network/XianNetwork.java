/*
 * Defines one Forge SimpleChannel and five packet records, each with static encode, decode and
 * handle methods that init registers in a fixed order. The two client-to-server packets carry only
 * requests: the server re-checks the sender before firing a light wave (empty hands, cooldown kept
 * in persistent data, the IMMORTAL_PRESENCE effect) or before resolving a barrier strike through
 * BarrierProtection. The three server-to-client packets hand their fields straight to client
 * visual classes. init has to run before any packet is sent, since the channel knows no message
 * types until then.
 */
package cn.ixvemex.generated.idxianidxianaquapir.network;

import cn.ixvemex.generated.idxianidxianaquapir.XianMod;
import cn.ixvemex.generated.idxianidxianaquapir.client.ThunderArcVisuals;
import cn.ixvemex.generated.idxianidxianaquapir.client.ThunderCloudVisualSync;
import cn.ixvemex.generated.idxianidxianaquapir.client.ThunderCloudVisuals;
import cn.ixvemex.generated.idxianidxianaquapir.config.XianConfig;
import cn.ixvemex.generated.idxianidxianaquapir.entity.BarrierEntity;
import cn.ixvemex.generated.idxianidxianaquapir.entity.LightWaveEntity;
import cn.ixvemex.generated.idxianidxianaquapir.event.BarrierProtection;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianEffects;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * 仙术网络通道。
 * <ul>
 *   <li>上行：{@link LightWavePacket}（光波请求）、{@link BarrierStrikePacket}（挥击屏障请求），均由服务器判定。</li>
 *   <li>下行：{@link ThunderStrikePacket}、{@link ThunderCloudPulsePacket}、{@link ThunderChargePacket}，仅驱动客户端视觉。</li>
 * </ul>
 */
public final class XianNetwork {
    /**
     * Both version predicates accept only this exact string, so peers with different strings
     * refuse the channel; any change to a packet's byte layout below calls for a new value here.
     */
    private static final String PROTOCOL = "9";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            XianMod.id("main"), () -> PROTOCOL,
            version -> PROTOCOL.equals(version),
            version -> PROTOCOL.equals(version));

    /** 最后一次光波发射的游戏刻，存于玩家持久数据。 */
    private static final String LAST_BURST_KEY = "immortal_spells:last_burst";
    /**
     * Discriminator counter: init hands out 0 through 4 in registration order, and client and
     * server must register in the same order for the ids to match up.
     */
    private static int messageId;

    private XianNetwork() {}

    public static void init() {
        // Each registration pins a direction, so a packet arriving from the other side is not
        // handled.
        CHANNEL.registerMessage(messageId++, LightWavePacket.class,
                LightWavePacket::encode, LightWavePacket::decode, LightWavePacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(messageId++, BarrierStrikePacket.class,
                BarrierStrikePacket::encode, BarrierStrikePacket::decode, BarrierStrikePacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(messageId++, ThunderStrikePacket.class,
                ThunderStrikePacket::encode, ThunderStrikePacket::decode, ThunderStrikePacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(messageId++, ThunderCloudPulsePacket.class,
                ThunderCloudPulsePacket::encode, ThunderCloudPulsePacket::decode, ThunderCloudPulsePacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(messageId++, ThunderChargePacket.class,
                ThunderChargePacket::encode, ThunderChargePacket::decode, ThunderChargePacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /** 双手同空——光波仅徒手施放。 */
    public static boolean canFireBeam(LivingEntity player) {
        return player.m_21205_().m_41619_() && player.m_21206_().m_41619_();
    }

    /** 冷却是否已过。不更新冷却计数——冷却只由成功的发射更新。 */
    private static boolean cooldownReady(ServerPlayer player) {
        long now = player.m_9236_().m_46467_();
        // Read before the presence check; when the key is missing this value does not matter,
        // because the first clause of the return already makes the result true.
        long last = player.getPersistentData().m_128454_(LAST_BURST_KEY);
        // Ready when no tick is stored yet, when the stored tick is later than now, or when at
        // least the configured cooldown has passed: with last 1000 and a cooldown of 40, now 1039
        // is not ready and 1040 is.
        return !player.getPersistentData().m_128441_(LAST_BURST_KEY) || now < last
                || now - last >= XianConfig.LIGHT_BEAM_COOLDOWN_TICKS.get();
    }

    // ---- 包 ----

    /** 请求发射一次光波的包，无字段载荷。 */
    public record LightWavePacket() {
        /**
         * The packet has no fields, so encode writes nothing and decode reads nothing; the two
         * must stay empty together.
         */
        private static void encode(LightWavePacket packet, FriendlyByteBuf buffer) {}

        private static LightWavePacket decode(FriendlyByteBuf buffer) {
            return new LightWavePacket();
        }

        private static void handle(LightWavePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            // The sender checks and the shot run in enqueueWork, on the main thread rather than
            // the network thread.
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                // Each rejection returns silently and leaves the stored cooldown tick as it was.
                if (player == null || !player.m_6084_() || player.m_213877_() || player.m_5833_()
                        || !canFireBeam(player) || !cooldownReady(player)) {
                    return;
                }
                // The effect both gates the beam and supplies its level; without it nothing is
                // fired or recorded.
                MobEffectInstance effect = player.m_21124_(XianEffects.IMMORTAL_PRESENCE.get());
                if (effect == null) {
                    return;
                }
                // 冷却记入服务器端的玩家持久数据；失败的请求不改变它。
                player.getPersistentData().m_128356_(LAST_BURST_KEY, player.m_9236_().m_46467_());
                // The level is the effect's m_19564_ value plus one, held to 1..5: 0 gives 1, 4
                // gives 5, and 9 still gives 5.
                int spellLevel = Math.max(1, Math.min(5, effect.m_19564_() + 1));
                LightWaveEntity.shoot(player.m_284548_(), player, spellLevel);
            });
            // Marked handled at once; the queued work runs later on the main thread.
            context.setPacketHandled(true);
        }
    }

    /** 服务器通知客户端一次雷云落雷/电弧的瞬时事件，仅用于客户端视觉。 */
    public record ThunderStrikePacket(int cloudId, Vec3 cloudBase, List<Vec3> targets, int mode, int beamTicks) {
        /** beamTicks 为 0 的便捷构造器。 */
        public ThunderStrikePacket(int cloudId, Vec3 cloudBase, List<Vec3> targets, int mode) {
            // Passes 0 so callers without a beam duration send the same layout as those with one.
            this(cloudId, cloudBase, targets, mode, 0);
        }

        /**
         * Field order must match decode exactly: cloudId, the three base coordinates, mode as one
         * byte, beamTicks, the target count, then three coordinates per target.
         */
        private static void encode(ThunderStrikePacket packet, FriendlyByteBuf buffer) {
            buffer.m_130130_(packet.cloudId);
            buffer.writeDouble(packet.cloudBase.f_82479_);
            buffer.writeDouble(packet.cloudBase.f_82480_);
            buffer.writeDouble(packet.cloudBase.f_82481_);
            buffer.writeByte(packet.mode);
            // A negative beamTicks is sent as 0.
            buffer.m_130130_(Math.max(0, packet.beamTicks));
            buffer.m_130130_(packet.targets.size());
            for (Vec3 target : packet.targets) {
                buffer.writeDouble(target.f_82479_);
                buffer.writeDouble(target.f_82480_);
                buffer.writeDouble(target.f_82481_);
            }
        }

        private static ThunderStrikePacket decode(FriendlyByteBuf buffer) {
            // Reads each field in the same order encode wrote them.
            int cloudId = buffer.m_130242_();
            Vec3 cloudBase = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
            int mode = buffer.readByte();
            // beamTicks is held to 0..6000 and the target count to 0..64, so a count of 100 in the
            // buffer builds a list of only 64 targets.
            int beamTicks = Math.min(6000, Math.max(0, buffer.m_130242_()));
            int count = Math.min(64, Math.max(0, buffer.m_130242_()));
            List<Vec3> targets = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                targets.add(new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()));
            }
            return new ThunderStrikePacket(cloudId, cloudBase, targets, mode, beamTicks);
        }

        private static void handle(ThunderStrikePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            // unsafeRunWhenOn with Dist.CLIENT runs the call only on the client distribution, and
            // the nested supplier keeps ThunderCloudVisuals from being loaded on a dedicated
            // server.
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ThunderCloudVisuals.receive(packet.cloudId, packet.cloudBase, packet.targets,
                            packet.mode, packet.beamTicks)));
            context.setPacketHandled(true);
        }
    }

    /** 雷云状态同步包，交由客户端 ThunderCloudVisualSync 处理。 */
    public record ThunderCloudPulsePacket(int cloudId, Vec3 pos, boolean sealed, int tickCount,
                                          int lockTargetId, double radius, boolean ended, float charge) {
        /**
         * Field order must match decode: cloudId, three position coordinates, sealed, tickCount,
         * shifted lockTargetId, radius, ended, charge.
         */
        private static void encode(ThunderCloudPulsePacket packet, FriendlyByteBuf buffer) {
            buffer.m_130130_(packet.cloudId);
            buffer.writeDouble(packet.pos.f_82479_);
            buffer.writeDouble(packet.pos.f_82480_);
            buffer.writeDouble(packet.pos.f_82481_);
            buffer.writeBoolean(packet.sealed);
            // A negative tickCount is sent as 0; unlike beamTicks, decode sets no upper bound on
            // it.
            buffer.m_130130_(Math.max(0, packet.tickCount));
            // Shifted up by one here and back down by one in decode, so -1 travels as 0 and
            // arrives as -1.
            buffer.m_130130_(packet.lockTargetId + 1);
            buffer.writeDouble(packet.radius);
            buffer.writeBoolean(packet.ended);
            buffer.writeFloat(packet.charge);
        }

        private static ThunderCloudPulsePacket decode(FriendlyByteBuf buffer) {
            int cloudId = buffer.m_130242_();
            Vec3 pos = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
            boolean sealed = buffer.readBoolean();
            int tickCount = buffer.m_130242_();
            int lockTargetId = buffer.m_130242_() - 1;
            double radius = buffer.readDouble();
            boolean ended = buffer.readBoolean();
            float charge = buffer.readFloat();
            return new ThunderCloudPulsePacket(cloudId, pos, sealed, tickCount, lockTargetId, radius, ended, charge);
        }

        private static void handle(ThunderCloudPulsePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            // The position is handed over as three separate coordinates rather than as the Vec3.
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ThunderCloudVisualSync.apply(packet.cloudId, packet.pos.f_82479_, packet.pos.f_82480_,
                            packet.pos.f_82481_, packet.sealed, packet.tickCount, packet.lockTargetId,
                            packet.radius, packet.ended, packet.charge)));
            context.setPacketHandled(true);
        }
    }

    /** 通知客户端某实体开始聚集电芒，仅用于客户端视觉。 */
    public record ThunderChargePacket(int entityId) {
        /**
         * Only the entity id crosses the wire; ThunderArcVisuals.registerCharging receives it on
         * the client.
         */
        private static void encode(ThunderChargePacket packet, FriendlyByteBuf buffer) {
            buffer.m_130130_(packet.entityId);
        }
        private static ThunderChargePacket decode(FriendlyByteBuf buffer) {
            return new ThunderChargePacket(buffer.m_130242_());
        }
        private static void handle(ThunderChargePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ThunderArcVisuals.registerCharging(packet.entityId)));
            context.setPacketHandled(true);
        }
    }

    /** 玩家挥击屏障的请求，由服务器解析结果。 */
    public record BarrierStrikePacket(UUID barrierId) {
        private static void encode(BarrierStrikePacket packet, FriendlyByteBuf buffer) {
            // The barrier UUID is written and read back by a matching pair of buffer calls, so the
            // packet body is that id alone.
            buffer.m_130077_(packet.barrierId);
        }

        private static BarrierStrikePacket decode(FriendlyByteBuf buffer) {
            return new BarrierStrikePacket(buffer.m_130259_());
        }

        private static void handle(BarrierStrikePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                // Same sender checks as the light wave request, but with no hand or cooldown test.
                if (player == null || !player.m_6084_() || player.m_213877_() || player.m_5833_()) return;
                // The id is resolved in the sender's own level; when findBarrier returns null the
                // request ends with no effect.
                BarrierEntity barrier = BarrierProtection.findBarrier(player.m_9236_(), packet.barrierId);
                // m_36334_ on the player is called only when BarrierProtection.meleeStrike returns
                // true for that barrier.
                if (barrier != null && BarrierProtection.meleeStrike(player, barrier)) {
                    player.m_36334_();
                }
            });
            context.setPacketHandled(true);
        }
    }
}
