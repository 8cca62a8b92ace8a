/*
 * Defines the mod's single Forge network channel, the message types that travel on it, and static
 * helpers that pick the recipients and send them. Each message class keeps its fields in final
 * members and supplies three static functions: encode writes the fields to the buffer, decode
 * reads them back in the same order, and handle acts on the result. Server-to-client messages end
 * by passing their fields to client-side state or effect classes. Client-to-server messages look
 * up the sending player and call the server managers for upgrades, downed players, teams, shops
 * and revives. register() assigns the id and direction of every message, so it has to run on both
 * sides before any helper sends.
 */
package cn.ixvemex.generated.swarmdrones.net;

import cn.ixvemex.generated.swarmdrones.client.ClientCustomShop;
import cn.ixvemex.generated.swarmdrones.client.ClientDefib;
import cn.ixvemex.generated.swarmdrones.client.ClientDownedState;
import cn.ixvemex.generated.swarmdrones.client.ClientFxHook;
import cn.ixvemex.generated.swarmdrones.client.ClientNuke;
import cn.ixvemex.generated.swarmdrones.client.ClientPoints;
import cn.ixvemex.generated.swarmdrones.client.ClientReviveState;
import cn.ixvemex.generated.swarmdrones.client.ClientTeamHud;
import cn.ixvemex.generated.swarmdrones.client.ClientTeamState;
import cn.ixvemex.generated.swarmdrones.client.ClientUpgrades;
import cn.ixvemex.generated.swarmdrones.client.GasCloudFx;
import cn.ixvemex.generated.swarmdrones.client.NukeFxHook;
import cn.ixvemex.generated.swarmdrones.client.ShopScreen;
import cn.ixvemex.generated.swarmdrones.client.SubtitleOverlay;
import cn.ixvemex.generated.swarmdrones.content.ShopBlock;
import cn.ixvemex.generated.swarmdrones.content.ShopExtensionBlock;
import cn.ixvemex.generated.swarmdrones.downed.DownedManager;
import cn.ixvemex.generated.swarmdrones.downed.SpectateRevive;
import cn.ixvemex.generated.swarmdrones.nuke.NukeUpgrades;
import cn.ixvemex.generated.swarmdrones.sentry.SentryActions;
import cn.ixvemex.generated.swarmdrones.shop.CustomShopEntry;
import cn.ixvemex.generated.swarmdrones.shop.CustomShopStore;
import cn.ixvemex.generated.swarmdrones.team.TeamManager;
import cn.ixvemex.generated.swarmdrones.upgrade.UpgradeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Packet registry and send helpers. All messages are explicit
 * encode/decode/handle methods.
 */
public final class NetworkHandler {

    /**
     * Version string exchanged when the channel is negotiated; the two predicates below accept a
     * peer only when it reports exactly this value.
     */
    private static final String PROTOCOL = "19";

    /**
     * One shared channel carries every message in this class; each message's wire format is set by
     * its encode and decode pair together with the id it receives in register().
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("swarm_drones", "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );

    /**
     * Holds only static members and nested types, so it is never instantiated.
     */
    private NetworkHandler() {
    }

    /**
     * Ids 0 through 25 are each used once, and both sides have to register the same class under
     * the same id, because the id is what routes an incoming message to its decode and handle
     * functions.
     */
    public static void register() {
        // The Optional direction limits each message to one way of travel; every class marked
        // PLAY_TO_CLIENT hands its data to a client-only class inside its handler.
        CHANNEL.registerMessage(0, SubtitlePacket.class, SubtitlePacket::encode, SubtitlePacket::decode,
                SubtitlePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(1, BlastFxPacket.class, BlastFxPacket::encode, BlastFxPacket::decode,
                BlastFxPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(2, ShakePacket.class, ShakePacket::encode, ShakePacket::decode,
                ShakePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(3, PointsPacket.class, PointsPacket::encode, PointsPacket::decode,
                PointsPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(4, ShopOpenPacket.class, ShopOpenPacket::encode, ShopOpenPacket::decode,
                ShopOpenPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(5, UpgradeSyncPacket.class, UpgradeSyncPacket::encode, UpgradeSyncPacket::decode,
                UpgradeSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // The first client-to-server message; its handler reads the sender from the context and
        // does nothing when no sender is present.
        CHANNEL.registerMessage(6, UpgradeActionPacket.class, UpgradeActionPacket::encode, UpgradeActionPacket::decode,
                UpgradeActionPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(7, GasFxPacket.class, GasFxPacket::encode, GasFxPacket::decode,
                GasFxPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(8, SentryTracerPacket.class, SentryTracerPacket::encode, SentryTracerPacket::decode,
                SentryTracerPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(9, SentryBlastPacket.class, SentryBlastPacket::encode, SentryBlastPacket::decode,
                SentryBlastPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(10, SentrySyncPacket.class, SentrySyncPacket::encode, SentrySyncPacket::decode,
                SentrySyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(11, NukeFxPacket.class, NukeFxPacket::encode, NukeFxPacket::decode,
                NukeFxPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(12, NukeSyncPacket.class, NukeSyncPacket::encode, NukeSyncPacket::decode,
                NukeSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(13, NukeUpgradeSyncPacket.class, NukeUpgradeSyncPacket::encode, NukeUpgradeSyncPacket::decode,
                NukeUpgradeSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(14, DownedStatePacket.class, DownedStatePacket::encode, DownedStatePacket::decode,
                DownedStatePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(15, DefibChargesPacket.class, DefibChargesPacket::encode, DefibChargesPacket::decode,
                DefibChargesPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(16, DownedActionPacket.class, DownedActionPacket::encode, DownedActionPacket::decode,
                DownedActionPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(17, TeamHudPacket.class, TeamHudPacket::encode, TeamHudPacket::decode,
                TeamHudPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(18, ShopCatalogPacket.class, ShopCatalogPacket::encode, ShopCatalogPacket::decode,
                ShopCatalogPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(19, ShopEditPacket.class, ShopEditPacket::encode, ShopEditPacket::decode,
                ShopEditPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(20, ShopBuyPacket.class, ShopBuyPacket::encode, ShopBuyPacket::decode,
                ShopBuyPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(21, TeamActionPacket.class, TeamActionPacket::encode, TeamActionPacket::decode,
                TeamActionPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(22, TeamStatePacket.class, TeamStatePacket::encode, TeamStatePacket::decode,
                TeamStatePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(23, ShopHotkeyPacket.class, ShopHotkeyPacket::encode, ShopHotkeyPacket::decode,
                ShopHotkeyPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(24, ReviveRequestPacket.class, ReviveRequestPacket::encode, ReviveRequestPacket::decode,
                ReviveRequestPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // Id 25 is the last assigned; a new message needs an id not used above, and must be added
        // on both sides.
        CHANNEL.registerMessage(25, ReviveStatePacket.class, ReviveStatePacket::encode, ReviveStatePacket::decode,
                ReviveStatePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /* ---- send helpers ---- */

    public static void sendUpgradeSync(ServerPlayer player, int rangeTier, int countTier, int damageTier,
                                       int ammoId, int unlockedMask,
                                       int addonUnlockedMask, int addonActiveMask, int strikeMode, boolean enabled) {
        // Sends only to this player, passing the nine upgrade values in the same order the
        // UpgradeSyncPacket constructor takes them.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new UpgradeSyncPacket(rangeTier, countTier, damageTier, ammoId, unlockedMask,
                        addonUnlockedMask, addonActiveMask, strikeMode, enabled));
    }

    public static void sendPoints(ServerPlayer player, int total, int delta) {
        // The packet carries both the new total and the change that produced it, so the client
        // receives the delta itself rather than computing it.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new PointsPacket(total, delta));
    }

    public static void sendShopOpen(ServerPlayer player) {
        // The message has no fields; receiving it is the whole signal for the client to open the
        // shop screen.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ShopOpenPacket());
    }

    /** Client → server: the player pressed the shop hotkey while targeting this block (shop or its extension). */
    public static void sendShopHotkey(BlockPos pos) {
        // Sent from the client; the server handler checks reach and the block type at this
        // position before anything opens.
        CHANNEL.sendToServer(new ShopHotkeyPacket(pos));
    }

    public static void sendShake(ServerPlayer player, float intensity) {
        // Intensity goes over as a raw float and is handed unchanged to the client shake hook.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ShakePacket(intensity));
    }

    public static void sendBlastFx(ServerPlayer player, double x, double y, double z,
                                   float power, float seed, int ammoId) {
        // Goes only to the given player; the sentry blast helper further down sends to everyone
        // tracking an entity instead.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new BlastFxPacket(x, y, z, power, seed, ammoId));
    }

    public static void sendGasFx(ServerPlayer player, double x, double y, double z,
                                 float radius, int ticks, int tint, float seed) {
        // The seven values are stored in constructor order, which is also the order encode writes
        // them.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new GasFxPacket(x, y, z, radius, ticks, tint, seed));
    }

    /** Server → one player: a gas cloud visual. */
    public static final class GasFxPacket {
        /**
         * Position of the cloud in world coordinates; the three doubles are written first and read
         * back first.
         */
        private final double x, y, z;
        private final float radius;
        private final int ticks;
        private final int tint;
        private final float seed;

        GasFxPacket(double x, double y, double z, float radius, int ticks, int tint, float seed) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.radius = radius;
            this.ticks = ticks;
            this.tint = tint;
            this.seed = seed;
        }

        /**
         * decode reads in exactly this sequence, so adding, removing or reordering a write here
         * needs the same change in decode.
         */
        public static void encode(GasFxPacket msg, FriendlyByteBuf buf) {
            buf.writeDouble(msg.x);
            buf.writeDouble(msg.y);
            buf.writeDouble(msg.z);
            buf.writeFloat(msg.radius);
            // ticks goes through the same buffer call that other packets use for their counters,
            // while tint below is written with writeInt at a full four bytes.
            buf.m_130130_(msg.ticks);
            buf.writeInt(msg.tint);
            buf.writeFloat(msg.seed);
        }

        public static GasFxPacket decode(FriendlyByteBuf buf) {
            // Relies on Java evaluating constructor arguments from left to right, so each read
            // lines up with the write at the same position in encode.
            return new GasFxPacket(buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readFloat(), buf.m_130242_(), buf.readInt(), buf.readFloat());
        }

        /**
         * The network thread only queues the work; the effect itself runs later on the main
         * thread.
         */
        public static void handle(GasFxPacket msg, Supplier<NetworkEvent.Context> ctx) {
            // The nested supplier keeps the client-only GasCloudFx class from being touched unless
            // the code runs on the physical client.
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> GasCloudFx.add(msg.x, msg.y, msg.z, msg.radius, msg.ticks, msg.tint, msg.seed)));
            // Marks the message as consumed right away; the queued work still runs afterwards.
            ctx.get().setPacketHandled(true);
        }
    }

    /** Sync the sentry tuning to its owner. */
    public static void sendSentrySync(ServerPlayer player, int lifetimeTier, int damageTier,
                                      int rangeTier, int rateTier, int ammoId, int unlockedMask) {
        // The six sentry values go only to the given player, in the order the SentrySyncPacket
        // constructor expects them.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new SentrySyncPacket(lifetimeTier, damageTier, rangeTier, rateTier, ammoId, unlockedMask));
    }

    /** A sentry fired a tracer ray — replicate to everyone tracking the source entity. */
    public static void sendSentryTracer(Entity source, double x1, double y1, double z1,
                                        double x2, double y2, double z2, int ammoId) {
        // Reaches every player tracking the source entity, and the source too when it is a player,
        // so everyone nearby sees the same tracer.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> source),
                new SentryTracerPacket(x1, y1, z1, x2, y2, z2, ammoId));
    }

    /** A sentry detonated a shell — replicate the blast to everyone tracking. */
    public static void sendSentryBlast(Entity source, double x, double y, double z, float power, int ammoId) {
        // Uses the same tracking distribution as the tracer, so the blast reaches the same set of
        // clients.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> source),
                new SentryBlastPacket(x, y, z, power, ammoId));
    }

    public static void sendSubtitle(ServerPlayer player, String prefixKey, String bodyKey, int ticks) {
        // Sends two keys and a tick count; the client overlay receives those keys, not a finished
        // text.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SubtitlePacket(prefixKey, bodyKey, ticks));
    }

    /* ==================================================================
     * Packets
     * ================================================================== */

    public static final class SubtitlePacket {
        /**
         * Two strings handed unchanged to SubtitleOverlay.show on the client.
         */
        private final String prefixKey;
        private final String bodyKey;
        private final int ticks;

        SubtitlePacket(String prefixKey, String bodyKey, int ticks) {
            this.prefixKey = prefixKey;
            this.bodyKey = bodyKey;
            this.ticks = ticks;
        }

        public static void encode(SubtitlePacket msg, FriendlyByteBuf buf) {
            // The value 128 given with each string here has to match the value 128 used in decode
            // for the same field.
            buf.m_130072_(msg.prefixKey, 128);
            buf.m_130072_(msg.bodyKey, 128);
            buf.m_130130_(msg.ticks);
        }

        public static SubtitlePacket decode(FriendlyByteBuf buf) {
            // Reads prefixKey, then bodyKey, then ticks, the same order they were written.
            return new SubtitlePacket(buf.m_130136_(128), buf.m_130136_(128), buf.m_130242_());
        }

        public static void handle(SubtitlePacket msg, Supplier<NetworkEvent.Context> ctx) {
            // Runs the overlay call on the main thread and only on the client distribution.
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> SubtitleOverlay.show(msg.prefixKey, msg.bodyKey, msg.ticks)));
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Carries a blast effect to one client: position, power, a seed float and the ammo id.
     */
    public static final class BlastFxPacket {
        private final double x, y, z;
        private final float power;
        private final float seed;
        private final int ammoId;

        BlastFxPacket(double x, double y, double z, float power, float seed, int ammoId) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.power = power;
            this.seed = seed;
            this.ammoId = ammoId;
        }

        public static void encode(BlastFxPacket msg, FriendlyByteBuf buf) {
            buf.writeDouble(msg.x);
            buf.writeDouble(msg.y);
            buf.writeDouble(msg.z);
            buf.writeFloat(msg.power);
            buf.writeFloat(msg.seed);
            // writeByte keeps only the low eight bits of ammoId, so ids are expected to fit in one
            // byte.
            buf.writeByte(msg.ammoId);
        }

        public static BlastFxPacket decode(FriendlyByteBuf buf) {
            // readByte returns a signed value, so an ammoId written as 200 would arrive as -56;
            // ids from 0 to 127 come back unchanged.
            return new BlastFxPacket(buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readFloat(), buf.readFloat(), buf.readByte());
        }

        public static void handle(BlastFxPacket msg, Supplier<NetworkEvent.Context> ctx) {
            // All six fields pass straight to the client effect hook, with no checks on this side.
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientFxHook.onBlast(msg.x, msg.y, msg.z, msg.power, msg.seed, msg.ammoId)));
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * One float, used only to drive the client-side screen shake.
     */
    public static final class ShakePacket {
        private final float intensity;

        ShakePacket(float intensity) {
            this.intensity = intensity;
        }

        public static void encode(ShakePacket msg, FriendlyByteBuf buf) {
            buf.writeFloat(msg.intensity);
        }

        public static ShakePacket decode(FriendlyByteBuf buf) {
            return new ShakePacket(buf.readFloat());
        }

        public static void handle(ShakePacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientFxHook.onShake(msg.intensity)));
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Both numbers are written with the same buffer call and read back in the same order, total
     * first and delta second.
     */
    public static final class PointsPacket {
        private final int total;
        private final int delta;

        PointsPacket(int total, int delta) {
            this.total = total;
            this.delta = delta;
        }

        public static void encode(PointsPacket msg, FriendlyByteBuf buf) {
            buf.m_130130_(msg.total);
            buf.m_130130_(msg.delta);
        }

        public static PointsPacket decode(FriendlyByteBuf buf) {
            return new PointsPacket(buf.m_130242_(), buf.m_130242_());
        }

        /**
         * Hands both values to ClientPoints.update on the main thread.
         */
        public static void handle(PointsPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientPoints.update(msg.total, msg.delta)));
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * A marker message with no state; the class of the message is all the receiver needs to act.
     */
    public static final class ShopOpenPacket {
        ShopOpenPacket() {
        }

        /**
         * Writes nothing, so decode reads nothing and simply builds a fresh instance.
         */
        public static void encode(ShopOpenPacket msg, FriendlyByteBuf buf) {
        }

        public static ShopOpenPacket decode(FriendlyByteBuf buf) {
            return new ShopOpenPacket();
        }

        public static void handle(ShopOpenPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ShopScreen.open()));
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Snapshot of the player's upgrade state: three tiers, the ammo id, three bit masks, the
     * strike mode and an on or off flag.
     */
    public static final class UpgradeSyncPacket {
        private final int rangeTier;
        private final int countTier;
        private final int damageTier;
        private final int ammoId;
        private final int unlockedMask;
        private final int addonUnlockedMask;
        private final int addonActiveMask;
        private final int strikeMode;
        private final boolean enabled;

        UpgradeSyncPacket(int rangeTier, int countTier, int damageTier, int ammoId, int unlockedMask,
                          int addonUnlockedMask, int addonActiveMask, int strikeMode, boolean enabled) {
            this.rangeTier = rangeTier;
            this.countTier = countTier;
            this.damageTier = damageTier;
            this.ammoId = ammoId;
            this.unlockedMask = unlockedMask;
            this.addonUnlockedMask = addonUnlockedMask;
            this.addonActiveMask = addonActiveMask;
            this.strikeMode = strikeMode;
            this.enabled = enabled;
        }

        /**
         * Seven int fields use the same buffer call and are followed by one byte and one boolean;
         * decode has to keep this layout field for field.
         */
        public static void encode(UpgradeSyncPacket msg, FriendlyByteBuf buf) {
            buf.m_130130_(msg.rangeTier);
            buf.m_130130_(msg.countTier);
            buf.m_130130_(msg.damageTier);
            buf.m_130130_(msg.ammoId);
            buf.m_130130_(msg.unlockedMask);
            buf.m_130130_(msg.addonUnlockedMask);
            buf.m_130130_(msg.addonActiveMask);
            // strikeMode is sent as a single byte, so the same signed-byte range applies as for
            // other fields written with writeByte.
            buf.writeByte(msg.strikeMode);
            buf.writeBoolean(msg.enabled);
        }

        /**
         * The seven reads of the same kind line up with rangeTier through addonActiveMask, in
         * constructor order.
         */
        public static UpgradeSyncPacket decode(FriendlyByteBuf buf) {
            return new UpgradeSyncPacket(buf.m_130242_(), buf.m_130242_(), buf.m_130242_(),
                    buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(),
                    buf.readByte(), buf.readBoolean());
        }

        /**
         * Passes all nine fields to ClientUpgrades.apply in the same order they were decoded.
         */
        public static void handle(UpgradeSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientUpgrades.apply(msg.rangeTier, msg.countTier, msg.damageTier,
                            msg.ammoId, msg.unlockedMask,
                            msg.addonUnlockedMask, msg.addonActiveMask, msg.strikeMode, msg.enabled)));
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * kind picks the action: -1 through -10 are fixed commands, and any other value is treated as
     * a tier slot for the general upgrade tree; value is that command's argument.
     */
    public static final class UpgradeActionPacket {
        private final int kind;
        private final int value;

        UpgradeActionPacket(int kind, int value) {
            this.kind = kind;
            this.value = value;
        }

        public static void encode(UpgradeActionPacket msg, FriendlyByteBuf buf) {
            // The negative command codes survive the trip because readByte is signed: -1 is
            // written as byte 0xFF and read back as -1.
            buf.writeByte(msg.kind);
            buf.m_130130_(msg.value);
        }

        public static UpgradeActionPacket decode(FriendlyByteBuf buf) {
            return new UpgradeActionPacket(buf.readByte(), buf.m_130242_());
        }

        /**
         * Every branch runs on the main thread, after the sender has been checked.
         */
        public static void handle(UpgradeActionPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                // With no sending player there is no one to act for, so the whole action is
                // dropped.
                ServerPlayer player = ctx.get().getSender();
                if (player == null) {
                    return;
                }
                // Each code from -1 through -10 goes to exactly one handler, and the chain stops
                // at the first match.
                if (msg.kind == -1) {
                    UpgradeManager.selectAmmo(player, msg.value);
                } else if (msg.kind == -2) {
                    UpgradeManager.selectAddon(player, msg.value);
                } else if (msg.kind == -3) {
                    UpgradeManager.buyPhone(player);
                } else if (msg.kind == -4) {
                    UpgradeManager.selectStrikeMode(player, msg.value);
                } else if (msg.kind == -5) {
                    // Sentry tier pick: value packs two tiers, high nibble and low nibble.
                    int v = Math.max(0, msg.value);
                    // Example: value 0x23 (35) gives 35 >> 4 = 2 and 35 & 0xF = 3, so tiers 2 and
                    // 3 are chosen; a negative value is clamped to 0 first and gives 0 and 0.
                    SentryActions.selectTier(player, v >> 4, v & 0xF);
                } else if (msg.kind == -6) {
                    SentryActions.selectAmmo(player, msg.value);
                } else if (msg.kind == -7) {
                    SentryActions.buySentry(player);
                } else if (msg.kind == -8) {
                    UpgradeManager.buyNukeCase(player);
                } else if (msg.kind == -9) {
                    // Nuke tier pick: value packs two tiers, high nibble and low nibble.
                    int v = Math.max(0, msg.value);
                    // Uses the same two-nibble packing as the sentry branch; each half can only
                    // hold 0 to 15.
                    NukeUpgrades.selectTier(player, v >> 4, v & 0xF);
                } else if (msg.kind == -10) {
                    UpgradeManager.buyDefib(player);
                } else {
                    // Reached by every kind not matched above, including non-negative values and
                    // codes below -10, with kind passed on as the tier slot.
                    UpgradeManager.selectTier(player, msg.kind, msg.value);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /* ---- nuke ---- */

    public static void sendNukeFx(ServerPlayer player, double x, double y, double z, float seed, int ticks) {
        // Blast mode sends the real seed; the client uses it only on the blast path.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new NukeFxPacket(x, y, z, seed, NukeFxPacket.MODE_BLAST, ticks));
    }

    /**
     * The marker path on the client takes no seed, so 0f fills that slot on the wire.
     */
    public static void sendNukeMark(ServerPlayer player, double x, double y, double z, int ticks) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new NukeFxPacket(x, y, z, 0f, NukeFxPacket.MODE_MARKER, ticks));
    }

    public static void sendNukeSync(ServerPlayer player, int permits, int payloadId) {
        // payloadId is cut to a byte before sending, so only its low eight bits reach the client,
        // read back as a signed byte.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new NukeSyncPacket(permits, (byte) payloadId));
    }

    /** Nuke FX. mode 0 = blast, 1 = marker. */
    public static final class NukeFxPacket {
        /**
         * The only two modes; the client handler treats any value other than MODE_BLAST as a
         * marker.
         */
        public static final int MODE_BLAST = 0;
        public static final int MODE_MARKER = 1;
        private final double x, y, z;
        private final float seed;
        private final int mode, ticks;

        NukeFxPacket(double x, double y, double z, float seed, int mode, int ticks) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.seed = seed;
            this.mode = mode;
            this.ticks = ticks;
        }

        /**
         * Position, seed, mode and tick count; decode reads the same six values in this order.
         */
        public static void encode(NukeFxPacket msg, FriendlyByteBuf buf) {
            buf.writeDouble(msg.x);
            buf.writeDouble(msg.y);
            buf.writeDouble(msg.z);
            buf.writeFloat(msg.seed);
            // mode goes out as one byte, which is enough for the two defined constants.
            buf.writeByte(msg.mode);
            buf.m_130130_(msg.ticks);
        }

        public static NukeFxPacket decode(FriendlyByteBuf buf) {
            return new NukeFxPacket(buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readFloat(), buf.readByte(), buf.m_130242_());
        }

        public static void handle(NukeFxPacket msg, Supplier<NetworkEvent.Context> ctx) {
            // Chooses the client hook by mode inside the client-only block, so neither hook is
            // touched on a dedicated server.
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                if (msg.mode == MODE_BLAST) {
                    NukeFxHook.onNuke(msg.x, msg.y, msg.z, msg.seed, msg.ticks);
                } else {
                    NukeFxHook.onMarker(msg.x, msg.y, msg.z, msg.ticks);
                }
            }));
            ctx.get().setPacketHandled(true);
        }
    }

    /** Permits and held payload id. */
    public static final class NukeSyncPacket {
        /**
         * Permit count plus the payload byte produced in sendNukeSync.
         */
        private final int permits;
        private final byte payload;

        NukeSyncPacket(int permits, byte payload) {
            this.permits = permits;
            this.payload = payload;
        }

        /**
         * Writes permits first and payload second; decode follows the same order.
         */
        public static void encode(NukeSyncPacket msg, FriendlyByteBuf buf) {
            buf.m_130130_(msg.permits);
            buf.writeByte(msg.payload);
        }

        public static NukeSyncPacket decode(FriendlyByteBuf buf) {
            return new NukeSyncPacket(buf.m_130242_(), buf.readByte());
        }

        public static void handle(NukeSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
            // Both values go to ClientUpgrades.applyNuke on the main thread.
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientUpgrades.applyNuke(msg.permits, msg.payload)));
            ctx.get().setPacketHandled(true);
        }
    }

    /** Client → server: an upgrade pick or purchase (see {@link UpgradeActionPacket}). */
    public static void sendUpgradeAction(int kind, int value) {
        // Sent from the client with the kind and value codes that UpgradeActionPacket.handle
        // dispatches on.
        CHANNEL.sendToServer(new UpgradeActionPacket(kind, value));
    }

    /* ---- player downed ---- */

    public static void sendDownedState(ServerPlayer player, UUID uuid, boolean downed,
                                       int remainingTicks, int totalTicks) {
        // Targets one player, while broadcastDownedState below sends the same packet form to all
        // clients.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new DownedStatePacket(uuid, downed, remainingTicks, totalTicks));
    }

    /** Broadcast the downed marker state of one player to every connected client. */
    public static void broadcastDownedState(UUID uuid, boolean downed,
                                            int remainingTicks, int totalTicks) {
        // Every connected client gets this player's state, so every HUD can mark who is downed.
        CHANNEL.send(PacketDistributor.ALL.noArg(),
                new DownedStatePacket(uuid, downed, remainingTicks, totalTicks));
    }

    /**
     * Tells one player how many defibrillator charges they hold.
     */
    public static void sendDefibCharges(ServerPlayer player, int charges) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new DefibChargesPacket(charges));
    }

    /** Client → server: self-revive hold, give-up, or a rescue-hold on {@code target}. */
    public static void sendDownedAction(byte kind, UUID target) {
        // The packet constructor reads the bits of target, so a null target is replaced by an
        // all-zero UUID before it is built.
        CHANNEL.sendToServer(new DownedActionPacket(kind, target == null ? new UUID(0, 0) : target));
    }

    /**
     * Builds the team HUD message for one player from a list of prepared rows.
     */
    public static void sendTeamHud(ServerPlayer player, List<TeamHudPacket.Row> rows, int selfIndex) {
        // A null list becomes an empty one, because encode calls size() and iterates over the
        // rows.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new TeamHudPacket(rows == null ? List.of() : rows, selfIndex));
    }

    /* ---- nuke upgrades ---- */

    public static void sendNukeUpgradeSync(ServerPlayer player, int rangeTier, int damageTier,
                                           int terrainTier, int shockwaveTier, int emberTier,
                                           boolean terrainAllowed) {
        // Five tiers and a flag, passed in the same order the NukeUpgradeSyncPacket constructor
        // declares them.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new NukeUpgradeSyncPacket(rangeTier, damageTier, terrainTier, shockwaveTier,
                        emberTier, terrainAllowed));
    }

    /** Nuke-strength tuning from the server. */
    public static final class NukeUpgradeSyncPacket {
        /**
         * Five tier values, all written with the same buffer call and read back in declaration
         * order.
         */
        private final int rangeTier, damageTier, terrainTier, shockwaveTier, emberTier;
        private final boolean terrainAllowed;

        NukeUpgradeSyncPacket(int rangeTier, int damageTier, int terrainTier,
                              int shockwaveTier, int emberTier, boolean terrainAllowed) {
            this.rangeTier = rangeTier;
            this.damageTier = damageTier;
            this.terrainTier = terrainTier;
            this.shockwaveTier = shockwaveTier;
            this.emberTier = emberTier;
            this.terrainAllowed = terrainAllowed;
        }

        public static void encode(NukeUpgradeSyncPacket msg, FriendlyByteBuf buf) {
            buf.m_130130_(msg.rangeTier);
            buf.m_130130_(msg.damageTier);
            buf.m_130130_(msg.terrainTier);
            buf.m_130130_(msg.shockwaveTier);
            buf.m_130130_(msg.emberTier);
            // The boolean comes last, after all five tiers, on both write and read.
            buf.writeBoolean(msg.terrainAllowed);
        }

        public static NukeUpgradeSyncPacket decode(FriendlyByteBuf buf) {
            return new NukeUpgradeSyncPacket(buf.m_130242_(), buf.m_130242_(), buf.m_130242_(),
                    buf.m_130242_(), buf.m_130242_(), buf.readBoolean());
        }

        /**
         * Hands all six fields to ClientNuke.apply on the main thread.
         */
        public static void handle(NukeUpgradeSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientNuke.apply(msg.rangeTier, msg.damageTier, msg.terrainTier,
                            msg.shockwaveTier, msg.emberTier, msg.terrainAllowed)));
            ctx.get().setPacketHandled(true);
        }
    }

    public static final class DownedStatePacket {
        /**
         * The subject UUID is kept as its two 64-bit halves, which is also how it is written.
         */
        private final long mostSig;
        private final long leastSig;
        private final boolean downed;
        private final int remainingTicks;
        private final int totalTicks;

        /**
         * subject must not be null, since its bits are read right away.
         */
        DownedStatePacket(UUID subject, boolean downed, int remainingTicks, int totalTicks) {
            this.mostSig = subject.getMostSignificantBits();
            this.leastSig = subject.getLeastSignificantBits();
            this.downed = downed;
            this.remainingTicks = remainingTicks;
            this.totalTicks = totalTicks;
        }

        /**
         * Sends the most significant half first; decode passes both longs to new UUID in that same
         * order.
         */
        public static void encode(DownedStatePacket msg, FriendlyByteBuf buf) {
            buf.writeLong(msg.mostSig);
            buf.writeLong(msg.leastSig);
            buf.writeBoolean(msg.downed);
            buf.m_130130_(msg.remainingTicks);
            buf.m_130130_(msg.totalTicks);
        }

        public static DownedStatePacket decode(FriendlyByteBuf buf) {
            // Rebuilds the UUID from the two longs, then reads the flag and the two tick counts.
            return new DownedStatePacket(new UUID(buf.readLong(), buf.readLong()),
                    buf.readBoolean(), buf.m_130242_(), buf.m_130242_());
        }

        public static void handle(DownedStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
            // Turns the two halves back into a UUID before handing the state to
            // ClientDownedState.set.
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientDownedState.set(new UUID(msg.mostSig, msg.leastSig),
                            msg.downed, msg.remainingTicks, msg.totalTicks)));
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Carries only the charge count for the receiving player.
     */
    public static final class DefibChargesPacket {
        private final int charges;

        DefibChargesPacket(int charges) {
            this.charges = charges;
        }

        public static void encode(DefibChargesPacket msg, FriendlyByteBuf buf) {
            buf.m_130130_(msg.charges);
        }

        public static DefibChargesPacket decode(FriendlyByteBuf buf) {
            return new DefibChargesPacket(buf.m_130242_());
        }

        /**
         * Hands the count to ClientDefib.set on the main thread.
         */
        public static void handle(DefibChargesPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientDefib.set(msg.charges)));
            ctx.get().setPacketHandled(true);
        }
    }

    /** Client → server. kind: 0 self-revive hold, 1 give-up, 2 rescue-hold (target field). */
    public static final class DownedActionPacket {
        /**
         * Action codes shared by the client sender and this handler; the switch below matches on
         * these values.
         */
        static final byte SELF_REVIVE = 0;
        static final byte GIVE_UP = 1;
        static final byte RESCUE = 2;

        /**
         * The target is kept as two longs so the packet itself holds no object reference to
         * encode.
         */
        private final byte kind;
        private final long targetMost;
        private final long targetLeast;

        /**
         * target must be non-null; sendDownedAction replaces null before this constructor runs.
         */
        DownedActionPacket(byte kind, UUID target) {
            this.kind = kind;
            this.targetMost = target.getMostSignificantBits();
            this.targetLeast = target.getLeastSignificantBits();
        }

        /**
         * Writes the kind byte followed by both halves of the target UUID, even for actions that
         * do not use a target.
         */
        public static void encode(DownedActionPacket msg, FriendlyByteBuf buf) {
            buf.writeByte(msg.kind);
            buf.writeLong(msg.targetMost);
            buf.writeLong(msg.targetLeast);
        }

        public static DownedActionPacket decode(FriendlyByteBuf buf) {
            // Reads the byte, then the two longs in the order they were written.
            return new DownedActionPacket(buf.readByte(), new UUID(buf.readLong(), buf.readLong()));
        }

        public static void handle(DownedActionPacket msg, Supplier<NetworkEvent.Context> ctx) {
            // The switch runs on the main thread after the sender has been checked.
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) {
                    return;
                }
                // Only the three defined codes do anything.
                switch (msg.kind) {
                    // Self-revive and give-up share one manager call, which receives the kind to
                    // tell them apart.
                    case SELF_REVIVE, GIVE_UP -> DownedManager.holdChannel(player, msg.kind);
                    // Only the rescue action reads the target UUID.
                    case RESCUE -> DownedManager.requestRescue(player, new UUID(msg.targetMost, msg.targetLeast));
                    // Any other kind byte is ignored without a reply.
                    default -> {
                    }
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /** Server → one player: teammate rows for the team HUD. */
    public static final class TeamHudPacket {
        /**
         * One teammate line for the HUD: identity, vital stats, downed timer, position and team
         * data.
         */
        public static final class Row {
            public final UUID uuid;
            public final String name, team;
            public final float health, maxHealth, absorption;
            public final int armor, food, charges;
            public final boolean downed;
            public final int remainingTicks, totalTicks;
            /**
             * distance is sent next to the raw coordinates; both are read from the same position
             * in the stream.
             */
            public final double distance, x, y, z;
            public final int teamIndex;
            public final boolean spectating;

            public Row(UUID uuid, String name, String team, float health, float maxHealth, float absorption,
                       int armor, int food, int charges, boolean downed, int remainingTicks, int totalTicks,
                       double distance, double x, double y, double z, int teamIndex, boolean spectating) {
                this.uuid = uuid;
                this.name = name;
                this.team = team;
                this.health = health;
                this.maxHealth = maxHealth;
                this.absorption = absorption;
                this.armor = armor;
                this.food = food;
                this.charges = charges;
                this.downed = downed;
                this.remainingTicks = remainingTicks;
                this.totalTicks = totalTicks;
                this.distance = distance;
                this.x = x;
                this.y = y;
                this.z = z;
                this.teamIndex = teamIndex;
                this.spectating = spectating;
            }
        }

        /**
         * Rows in the order the server chose them; selfIndex is an index into this same list.
         */
        private final List<Row> rows;
        private final int selfIndex;

        /**
         * No null handling here; sendTeamHud already swaps a null list for an empty one.
         */
        TeamHudPacket(List<Row> rows, int selfIndex) {
            this.rows = rows;
            this.selfIndex = selfIndex;
        }

        public static void encode(TeamHudPacket msg, FriendlyByteBuf buf) {
            // selfIndex is written before the row count, and decode reads them in that order.
            buf.m_130130_(msg.selfIndex);
            buf.m_130130_(msg.rows.size());
            for (Row r : msg.rows) {
                // The UUID goes out as two raw longs, most significant first, matching the two
                // readLong calls in decode.
                buf.writeLong(r.uuid.getMostSignificantBits());
                buf.writeLong(r.uuid.getLeastSignificantBits());
                // Name and team are written here without a numeric argument, unlike the strings in
                // the other packets.
                buf.m_130070_(r.name);
                buf.m_130070_(r.team);
                buf.writeFloat(r.health);
                buf.writeFloat(r.maxHealth);
                buf.writeFloat(r.absorption);
                buf.m_130130_(r.armor);
                buf.m_130130_(r.food);
                buf.m_130130_(r.charges);
                buf.writeBoolean(r.downed);
                buf.m_130130_(r.remainingTicks);
                buf.m_130130_(r.totalTicks);
                buf.writeDouble(r.distance);
                buf.writeDouble(r.x);
                buf.writeDouble(r.y);
                buf.writeDouble(r.z);
                buf.m_130130_(r.teamIndex);
                buf.writeBoolean(r.spectating);
            }
        }

        public static TeamHudPacket decode(FriendlyByteBuf buf) {
            int selfIndex = buf.m_130242_();
            int n = buf.m_130242_();
            // The capacity hint is clamped to 0 through 1024, so a large count does not reserve a
            // large list ahead of time.
            List<Row> rows = new ArrayList<>(Math.max(0, Math.min(n, 1024)));
            for (int i = 0; i < n; i++) {
                // Every argument is read in the exact order encode wrote the Row fields, again
                // relying on left-to-right evaluation.
                rows.add(new Row(new UUID(buf.readLong(), buf.readLong()), buf.m_130277_(), buf.m_130277_(),
                        buf.readFloat(), buf.readFloat(), buf.readFloat(),
                        buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.readBoolean(),
                        buf.m_130242_(), buf.m_130242_(), buf.readDouble(),
                        buf.readDouble(), buf.readDouble(), buf.readDouble(),
                        buf.m_130242_(), buf.readBoolean()));
            }
            return new TeamHudPacket(rows, selfIndex);
        }

        /**
         * Hands the row list and selfIndex to ClientTeamHud.set on the main thread.
         */
        public static void handle(TeamHudPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientTeamHud.set(msg.rows, msg.selfIndex)));
            ctx.get().setPacketHandled(true);
        }
    }

    /* ---- custom shop ---- */

    /** Server → one player: the shop catalogue plus THIS player's per-item buy counts (index-aligned). */
    public static void sendShopCatalog(ServerPlayer player, List<CustomShopEntry> entries, int[] bought) {
        // A missing player gets nothing, and no packet is built.
        if (player == null) {
            return;
        }
        // entries and bought have to stay index-aligned: bought[i] is this player's count for
        // entries.get(i).
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ShopCatalogPacket(entries, bought));
    }

    /** Client → server: a shop edit (any {@link CustomShopStore} action byte). */
    public static void sendShopEdit(byte action, String id, String name, int price, int limit,
                                    List<ItemStack> items) {
        // Sent from the client; the server passes every field to CustomShopStore.edit along with
        // the sender.
        CHANNEL.sendToServer(new ShopEditPacket(action, id, name, price, limit, items));
    }

    /** Client → server: buy one entry by id. */
    public static void sendShopBuy(String id) {
        // Only the entry id is sent; price and limits are applied on the server by
        // CustomShopStore.buy.
        CHANNEL.sendToServer(new ShopBuyPacket(id));
    }

    /**
     * Shop catalogue sent to one player, with a buy count for each entry.
     */
    public static final class ShopCatalogPacket {
        private final List<CustomShopEntry> entries;
        private final int[] bought;

        ShopCatalogPacket(List<CustomShopEntry> entries, int[] bought) {
            // Null inputs become empty, so encode and boughtAt can use size() and length directly.
            this.entries = entries == null ? List.of() : entries;
            this.bought = bought == null ? new int[0] : bought;
        }

        /** The buy count for the i-th entry of this catalogue (0 when the index is out of range). */
        int boughtAt(int index) {
            // Example: with bought = {2, 5}, boughtAt(1) is 5, boughtAt(3) is 0, and a stored -4
            // would be reported as 0.
            return index >= 0 && index < bought.length ? Math.max(0, bought[index]) : 0;
        }

        public static void encode(ShopCatalogPacket msg, FriendlyByteBuf buf) {
            // The full list size is written, including null entries, which are replaced by the
            // placeholder below.
            buf.m_130130_(msg.entries.size());
            for (int i = 0; i < msg.entries.size(); i++) {
                CustomShopEntry e = msg.entries.get(i);
                if (e == null) {
                    // A null entry is written as an empty one so the stream stays aligned.
                    buf.m_130072_("", 64);
                    buf.m_130072_("", 192);
                    buf.m_130130_(0);
                    buf.m_130130_(0);
                    buf.writeByte(0);
                    buf.m_130130_(0);
                }
                else {
                    // A present entry writes its own fields, and decode reads them back through
                    // CustomShopEntry.read.
                    e.write(buf);
                }
                // The count follows each entry right away, so decode reads entry and count as one
                // pair.
                buf.m_130130_(msg.boughtAt(i));
            }
        }

        public static ShopCatalogPacket decode(FriendlyByteBuf buf) {
            // Reads at most 256 pairs, and a negative count becomes 0.
            int n = Math.max(0, Math.min(buf.m_130242_(), 256));
            List<CustomShopEntry> list = new ArrayList<>(n);
            int[] bought = new int[n];
            int kept = 0;
            for (int i = 0; i < n; i++) {
                // read can return null; the null check below drops such an entry.
                CustomShopEntry entry = CustomShopEntry.read(buf);
                // The count is always read, even for a dropped entry, so the next pair starts at
                // the right place.
                int got = Math.max(0, buf.m_130242_());
                if (entry != null) {
                    list.add(entry);
                    bought[kept] = got;
                    kept++;
                }
            }
            // Null entries are dropped together with their counts, so only the
            // kept prefix is used and counts stay aligned with the list.
            int[] aligned = new int[kept];
            // Example: three pairs with counts 2, 7 and 5 where the second entry reads as null
            // give list [A, C] and aligned [2, 5].
            System.arraycopy(bought, 0, aligned, 0, kept);
            return new ShopCatalogPacket(list, aligned);
        }

        public static void handle(ShopCatalogPacket msg, Supplier<NetworkEvent.Context> ctx) {
            // The client receives the aligned list and counts together through
            // ClientCustomShop.set.
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientCustomShop.set(msg.entries, msg.bought)));
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * A client-requested shop change: an action byte, the entry id and name, price, limit and item
     * stacks.
     */
    public static final class ShopEditPacket {
        private final byte action;
        private final String id, name;
        private final int price, limit;
        private final List<ItemStack> items;

        /**
         * Null id, name or item list become empty values, because encode writes all of them.
         */
        ShopEditPacket(byte action, String id, String name, int price, int limit, List<ItemStack> items) {
            this.action = action;
            this.id = id == null ? "" : id;
            this.name = name == null ? "" : name;
            this.price = price;
            this.limit = limit;
            this.items = items == null ? List.of() : items;
        }

        public static void encode(ShopEditPacket msg, FriendlyByteBuf buf) {
            buf.writeByte(msg.action);
            // The values 64 for id and 192 for name here have to match the values decode uses for
            // the same fields.
            buf.m_130072_(msg.id, 64);
            buf.m_130072_(msg.name, 192);
            buf.m_130130_(msg.price);
            buf.m_130130_(msg.limit);
            // The item count is written first, then each stack in list order.
            buf.m_130130_(msg.items.size());
            for (ItemStack stack : msg.items) {
                buf.m_130055_(stack);
            }
        }

        public static ShopEditPacket decode(FriendlyByteBuf buf) {
            byte action = buf.readByte();
            String id = buf.m_130136_(64);
            String name = buf.m_130136_(192);
            int price = buf.m_130242_();
            int limit = buf.m_130242_();
            // At most 64 stacks are read, whatever count was sent, and a negative count becomes 0.
            int n = Math.max(0, Math.min(buf.m_130242_(), 64));
            List<ItemStack> items = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                items.add(buf.m_130267_());
            }
            return new ShopEditPacket(action, id, name, price, limit, items);
        }

        public static void handle(ShopEditPacket msg, Supplier<NetworkEvent.Context> ctx) {
            // Passes the sender and all fields to the store's edit method on the main thread.
            ctx.get().enqueueWork(() -> CustomShopStore.get().edit(ctx.get().getSender(),
                    msg.action, msg.id, msg.name, msg.price, msg.limit, msg.items));
            ctx.get().setPacketHandled(true);
        }
    }

    public static final class ShopBuyPacket {
        private final String id;

        /**
         * A null id becomes empty, so encode always has a string to write.
         */
        ShopBuyPacket(String id) {
            this.id = id == null ? "" : id;
        }

        public static void encode(ShopBuyPacket msg, FriendlyByteBuf buf) {
            // The id uses the value 64, the same as in ShopEditPacket and in decode below.
            buf.m_130072_(msg.id, 64);
        }

        public static ShopBuyPacket decode(FriendlyByteBuf buf) {
            return new ShopBuyPacket(buf.m_130136_(64));
        }

        public static void handle(ShopBuyPacket msg, Supplier<NetworkEvent.Context> ctx) {
            // The sender is handed to the store together with the id; this handler does not check
            // for null.
            ctx.get().enqueueWork(() -> CustomShopStore.get().buy(ctx.get().getSender(), msg.id));
            ctx.get().setPacketHandled(true);
        }
    }

    /** Client → server: a team action. */
    public static void sendTeamAction(byte action, String arg) {
        // Sent from the client; the server returns a reply message and then sends fresh team
        // state.
        CHANNEL.sendToServer(new TeamActionPacket(action, arg));
    }

    /** Server → one player: their team snapshot. */
    public static void sendTeamState(ServerPlayer player, TeamManager.Snapshot snapshot) {
        // No player means nothing to send.
        if (player == null) {
            return;
        }
        // The snapshot is turned into wire records by TeamStatePacket.from before sending.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), TeamStatePacket.from(snapshot));
    }

    /** A row of the client team snapshot (wire form of {@link TeamManager.MemberView}). */
    public record TeamMemberWire(UUID uuid, String name, boolean leader) {
    }

    /** A pending team invite. */
    public record TeamInviteWire(String inviterName, String teamName) {
    }

    /**
     * A team command as an action byte plus one string argument.
     */
    public static final class TeamActionPacket {
        private final byte action;
        private final String arg;

        TeamActionPacket(byte action, String arg) {
            this.action = action;
            // A null argument becomes empty, so encode always writes a string.
            this.arg = arg == null ? "" : arg;
        }

        public static void encode(TeamActionPacket msg, FriendlyByteBuf buf) {
            buf.writeByte(msg.action);
            // The argument uses the value 64, matching decode.
            buf.m_130072_(msg.arg, 64);
        }

        public static TeamActionPacket decode(FriendlyByteBuf buf) {
            return new TeamActionPacket(buf.readByte(), buf.m_130136_(64));
        }

        public static void handle(TeamActionPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sender = ctx.get().getSender();
                if (sender == null) {
                    return;
                }
                // The manager returned here handles both the action and the broadcast that
                // follows.
                TeamManager mgr = TeamManager.get();
                // apply returns the reply for the sender, whatever the outcome of the action.
                Component reply = mgr.apply(sender, msg.action, msg.arg);
                // The reply goes back to the sender before the broadcast.
                sender.m_213846_(reply);
                // Resend team state after the change.
                mgr.broadcast(sender.m_20194_());
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * The receiving player's team: membership, name, an optional leader, members and pending
     * invites.
     */
    public static final class TeamStatePacket {
        private final boolean inTeam;
        private final String teamName;
        private final UUID leader;
        private final List<TeamMemberWire> members;
        private final List<TeamInviteWire> invites;

        /**
         * Private, so a TeamStatePacket is only built by from() or decode().
         */
        private TeamStatePacket(boolean inTeam, String teamName, UUID leader,
                                List<TeamMemberWire> members, List<TeamInviteWire> invites) {
            this.inTeam = inTeam;
            // A null team name becomes empty, because encode always writes it.
            this.teamName = teamName == null ? "" : teamName;
            this.leader = leader;
            this.members = members;
            this.invites = invites;
        }

        /**
         * Copies each member and invite view from the snapshot into a wire record, keeping the
         * snapshot order.
         */
        static TeamStatePacket from(TeamManager.Snapshot s) {
            List<TeamMemberWire> ms = new ArrayList<>();
            for (TeamManager.MemberView m : s.members()) {
                ms.add(new TeamMemberWire(m.uuid(), m.name(), m.leader()));
            }
            List<TeamInviteWire> is = new ArrayList<>();
            for (TeamManager.InviteView i : s.invites()) {
                is.add(new TeamInviteWire(i.inviterName(), i.teamName()));
            }
            return new TeamStatePacket(s.inTeam(), s.teamName(), s.leader(), ms, is);
        }

        public static void encode(TeamStatePacket msg, FriendlyByteBuf buf) {
            buf.writeBoolean(msg.inTeam);
            buf.m_130072_(msg.teamName, 64);
            // A presence flag comes before the leader, so a null leader costs one boolean and no
            // UUID.
            buf.writeBoolean(msg.leader != null);
            if (msg.leader != null) {
                buf.m_130077_(msg.leader);
            }
            // The members list has to be non-null here; both construction paths always supply a
            // list.
            buf.m_130130_(msg.members.size());
            for (TeamMemberWire m : msg.members) {
                buf.m_130077_(m.uuid());
                buf.m_130072_(m.name(), 32);
                buf.writeBoolean(m.leader());
            }
            // Invite names use the value 32, the same as member names.
            buf.m_130130_(msg.invites.size());
            for (TeamInviteWire i : msg.invites) {
                buf.m_130072_(i.inviterName(), 32);
                buf.m_130072_(i.teamName(), 32);
            }
        }

        public static TeamStatePacket decode(FriendlyByteBuf buf) {
            boolean hasTeam = buf.readBoolean();
            String name = buf.m_130136_(64);
            // The UUID is read only when the flag is true, which keeps the stream in step with
            // encode.
            UUID leader = buf.readBoolean() ? buf.m_130259_() : null;
            // At most 256 members are read, and a negative count becomes 0.
            int n = Math.max(0, Math.min(buf.m_130242_(), 256));
            List<TeamMemberWire> ms = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                ms.add(new TeamMemberWire(buf.m_130259_(), buf.m_130136_(32), buf.readBoolean()));
            }
            // At most 64 invites are read.
            int k = Math.max(0, Math.min(buf.m_130242_(), 64));
            List<TeamInviteWire> is = new ArrayList<>(k);
            for (int i = 0; i < k; i++) {
                is.add(new TeamInviteWire(buf.m_130136_(32), buf.m_130136_(32)));
            }
            return new TeamStatePacket(hasTeam, name, leader, ms, is);
        }

        public static void handle(TeamStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
            // Converts the wire records into ClientTeamState types inside the client-only block
            // before storing them.
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                List<ClientTeamState.Member> ms = new ArrayList<>();
                for (TeamMemberWire m : msg.members) {
                    ms.add(new ClientTeamState.Member(m.uuid(), m.name(), m.leader()));
                }
                List<ClientTeamState.Invite> is = new ArrayList<>();
                for (TeamInviteWire i : msg.invites) {
                    is.add(new ClientTeamState.Invite(i.inviterName(), i.teamName()));
                }
                ClientTeamState.set(msg.inTeam, msg.teamName, msg.leader, ms, is);
            }));
            ctx.get().setPacketHandled(true);
        }
    }

    public static final class ShopHotkeyPacket {
        /**
         * The position the client aimed at; the server re-reads the block there before doing
         * anything.
         */
        private final BlockPos pos;

        ShopHotkeyPacket(BlockPos pos) {
            this.pos = pos;
        }

        /**
         * Sends only the block position.
         */
        public static void encode(ShopHotkeyPacket msg, FriendlyByteBuf buf) {
            buf.m_130064_(msg.pos);
        }

        public static ShopHotkeyPacket decode(FriendlyByteBuf buf) {
            return new ShopHotkeyPacket(buf.m_130135_());
        }

        public static void handle(ShopHotkeyPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) {
                    return;
                }
                // The hotkey targets the block under the crosshair, so it must be within the player's reach.
                if (msg.pos == null || !player.canReach(msg.pos, 1.5)) {
                    return;
                }
                // The block state is read from the sender's own level at the requested position.
                Level level = player.m_9236_();
                BlockState st = level.m_8055_(msg.pos);
                BlockPos master;
                // An extension block resolves to its master shop position from its own position
                // and a property of its block state.
                if (st.m_60734_() instanceof ShopExtensionBlock) {
                    master = ShopBlock.masterPos(msg.pos, st.m_61143_(ShopBlock.f_54117_));
                }
                else if (st.m_60734_() instanceof ShopBlock) {
                    // A shop block is already its own master.
                    master = msg.pos;
                }
                else {
                    // Any other block makes the hotkey do nothing.
                    return;
                }
                // Opens the shop for the resolved master position, whichever of the two blocks was
                // aimed at.
                ShopBlock.openFor(player, master);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /* ---- spectate-revive ---- */

    /** One revivable teammate as sent to the client. */
    public record ReviveTargetWire(UUID uuid, String name, int cost) {
    }

    /** Client → server: request a revive of this teammate. */
    public static void sendReviveRequest(UUID target) {
        // Sent from the client with the chosen teammate; a null target is replaced inside the
        // packet constructor.
        CHANNEL.sendToServer(new ReviveRequestPacket(target));
    }

    /** Server → one player: the teammates they can revive and the cost of each. */
    public static void sendReviveState(ServerPlayer player, List<ReviveTargetWire> targets) {
        if (player == null) {
            return;
        }
        // A null list becomes empty, because the packet constructor keeps the list as given and
        // encode calls size().
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new ReviveStatePacket(targets == null ? List.of() : targets));
    }

    /**
     * A client request to revive one teammate, named by UUID.
     */
    public static final class ReviveRequestPacket {
        private final UUID target;

        ReviveRequestPacket(UUID target) {
            // null becomes an all-zero UUID so encode always has a value to write.
            this.target = target == null ? new UUID(0, 0) : target;
        }

        public static void encode(ReviveRequestPacket msg, FriendlyByteBuf buf) {
            buf.m_130077_(msg.target);
        }

        public static ReviveRequestPacket decode(FriendlyByteBuf buf) {
            return new ReviveRequestPacket(buf.m_130259_());
        }

        public static void handle(ReviveRequestPacket msg, Supplier<NetworkEvent.Context> ctx) {
            // Hands the sender and target to SpectateRevive.revive on the main thread.
            ctx.get().enqueueWork(() ->
                    SpectateRevive.revive(ctx.get().getSender(), msg.target));
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * List of teammates the receiving player can revive, with a cost for each.
     */
    public static final class ReviveStatePacket {
        private final List<ReviveTargetWire> targets;

        ReviveStatePacket(List<ReviveTargetWire> targets) {
            // Keeps the list as given; sendReviveState and decode are the only builders shown, and
            // both pass a non-null list.
            this.targets = targets;
        }

        public static void encode(ReviveStatePacket msg, FriendlyByteBuf buf) {
            buf.m_130130_(msg.targets.size());
            for (ReviveTargetWire t : msg.targets) {
                buf.m_130077_(t.uuid());
                // A null name goes out as empty, and the cost is clamped to 0 or more before
                // writing.
                buf.m_130072_(t.name() == null ? "" : t.name(), 32);
                buf.m_130130_(Math.max(0, t.cost()));
            }
        }

        public static ReviveStatePacket decode(FriendlyByteBuf buf) {
            // At most 64 targets are read, and a negative count becomes 0.
            int n = Math.max(0, Math.min(buf.m_130242_(), 64));
            List<ReviveTargetWire> list = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                list.add(new ReviveTargetWire(buf.m_130259_(), buf.m_130136_(32), buf.m_130242_()));
            }
            return new ReviveStatePacket(list);
        }

        public static void handle(ReviveStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                // Copies each wire record into a ClientReviveState.Target before replacing the
                // client list.
                List<ClientReviveState.Target> list = new ArrayList<>(msg.targets.size());
                for (ReviveTargetWire t : msg.targets) {
                    list.add(new ClientReviveState.Target(t.uuid(), t.name(), t.cost()));
                }
                ClientReviveState.set(list);
            }));
            ctx.get().setPacketHandled(true);
        }
    }

}
