/*
 * Sets up one Forge network channel for a boss fight and the player skills around it, with one
 * record type per message. init registers each record under a fixed ID with an encoder, a decoder
 * and a handler. Client-bound packets hand the decoded record to a public static receiver field,
 * while server-bound packets look up the sending player and pass it to a skill or wing handler.
 * The send and request methods build records and pick recipients, from one player up to a whole
 * dimension. Receiver fields start as no-op lambdas, so client code must assign them before these
 * messages have any effect, and init must run before anything is sent.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.network;

import cn.ixvemex.generated.bossboss1pngbossbos.entity.ChiyouDimensionSlashEntity;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.ChiyouExterminationEntity;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.PlayerAnnihilationBeam;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.ShadowlessEscape;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.TathagataPalmSkill;
import cn.ixvemex.generated.bossboss1pngbossbos.item.DemonWingsEvents;

import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Holds only static members; the channel and the receiver fields are shared by every caller, so
 * assigning a receiver replaces it for all later packets of that type.
 */
public final class Phase2Network {
    /**
     * The protocol version is the string "7", and both accept predicates demand an exact match, so
     * a client and server whose copies of this string differ cannot use the channel; changing any
     * packet layout below without changing this string lets mismatched sides misread each other's
     * bytes.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("boss_boss_1_png_boss_bos", "phase2"), () -> "7", "7"::equals, "7"::equals);
    public record Freeze(String dimension, int owner, int ticks) {}
    public record Music(boolean on, String dimension, int boss) {}
    public record Shake(String dimension, double x, double y, double z, int ticks, float strength) {}
    /**
     * Called on the client's main thread for each Freeze packet; the default lambda ignores the
     * packet until client code installs a real handler.
     */
    public static Consumer<Freeze> receiver = packet -> {};
    /**
     * Receives the on flag and a combined key rather than the Music record; see the Music handler
     * in init for how the key is built.
     */
    public static BiConsumer<Boolean, String> musicReceiver = (on, key) -> {};
    public static Consumer<Shake> shakeReceiver = packet -> {};
    public record Rain(String dimension, int owner, double x, double y, double z, int ticks) {}
    public static Consumer<Rain> rainReceiver = packet -> {};
    public record LaserBeam(String dimension, int owner, double x, double y, double z, double dx, double dy, double dz, int ticks) {}
    public static Consumer<LaserBeam> laserReceiver = packet -> {};
    /**
     * Server-bound requests carry no payload: the server acts on whoever sent them, so their
     * encoders write nothing and their decoders read nothing.
     */
    public record RequestLaser() {}
    public record RequestDimensionSlash() {}
    public static void requestDimensionSlash() { CHANNEL.sendToServer(new RequestDimensionSlash()); }
    public record RequestExtermination() {}
    public static void requestExtermination() { CHANNEL.sendToServer(new RequestExtermination()); }
    public record RequestShadowless() {}
    public static void requestShadowless() { CHANNEL.sendToServer(new RequestShadowless()); }
    public record RequestPalm() {}
    public static void requestPalm() { CHANNEL.sendToServer(new RequestPalm()); }
    /**
     * owner is a string rather than an entity id; sendPalm and sendPalmNearby fill it from the
     * player's m_20149_ value.
     */
    public record Palm(String owner, int phase, int ticks, int cooldownTicks) {}
    public static Consumer<Palm> palmReceiver = packet -> {};
    /**
     * points is written as a count followed by that many shorts; the decoder may return fewer
     * entries than the count if the buffer holds fewer bytes.
     */
    public record PalmCraterFlame(String dimension, double x, double y, double z, short[] points) {}
    public static Consumer<PalmCraterFlame> palmCraterReceiver = packet -> {};
    public record NailongCaption(String dimension, int line, boolean fade) {}
    public static Consumer<NailongCaption> nailongCaptionReceiver = packet -> {};
    public record RequestWingDash() {}
    public static void requestWingDash() { CHANNEL.sendToServer(new RequestWingDash()); }
    public record RequestWingGlide() {}
    public static void requestWingGlide() { CHANNEL.sendToServer(new RequestWingGlide()); }
    public record WingRing(String dimension, double x, double y, double z) {}
    public static Consumer<WingRing> wingRingReceiver = packet -> {};
    public record WingDashState(int dashTicks, int cooldownTicks, double dx, double dy, double dz) {}
    public static Consumer<WingDashState> wingDashStateReceiver = packet -> {};
    /**
     * blocks holds flattened x,y,z triples built by sendWingImpact; mode, entityId and speed are
     * passed through to the server handler unchanged.
     */
    public record WingImpact(int mode, int entityId, double speed, int[] blocks) {}
    public record Vanish(String dimension, String owner, int ticks, int cooldownTicks) {}
    public static Consumer<Vanish> vanishReceiver = packet -> {};
    /**
     * source and the position, yaw and pitch are only carried to the client receiver; this code
     * does not interpret them.
     */
    public record DimensionLock(String dimension, int entity, int source, int ticks, double x, double y, double z, float yaw, float pitch) {}
    public static Consumer<DimensionLock> dimensionLockReceiver = packet -> {};
    public record BloodDesperate(int state) {}
    public static Consumer<BloodDesperate> bloodDesperateReceiver = packet -> {};
    public record BloodAura(int entity, int active) {}
    public static Consumer<BloodAura> bloodAuraReceiver = packet -> {};
    /**
     * Goes to the locked entity itself, if it is a player, and to every player tracking it; the
     * dimension is sent as the level key's location string so the client can compare it with its
     * own level.
     */
    public static void sendDimensionLock(ServerLevel level, Entity entity, int source, int ticks, Vec3 pos, float yaw, float pitch) { CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), new DimensionLock(level.m_46472_().m_135782_().toString(), entity.m_19879_(), source, ticks, pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, pitch)); }
    /**
     * Must run before any packet is sent or received, on both client and server, so that each side
     * maps the same class to the same ID. IDs are given explicitly, so the out-of-order
     * registration of 6 and 7, and of 16 and 17, does not change them. Each handler defers its
     * work with enqueueWork onto the main game thread and marks the packet handled at once.
     */
    public static void init() {
        CHANNEL.registerMessage(0, Freeze.class, (p,b)-> { b.m_130070_(p.dimension()); b.writeInt(p.owner()); b.writeInt(p.ticks()); }, b -> new Freeze(b.m_130277_(), b.readInt(), b.readInt()), (p,ctx)-> { ctx.get().enqueueWork(()->receiver.accept(p)); ctx.get().setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Joins dimension and boss into one key, so a packet with dimension "minecraft:overworld"
        // and boss 3 reaches musicReceiver as "minecraft:overworld:3".
        CHANNEL.registerMessage(1, Music.class, (p,b)-> { b.writeBoolean(p.on()); b.m_130070_(p.dimension()); b.writeInt(p.boss()); }, b -> new Music(b.readBoolean(), b.m_130277_(), b.readInt()), (p,ctx)-> { ctx.get().enqueueWork(()->musicReceiver.accept(p.on(), p.dimension()+":"+p.boss())); ctx.get().setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(2, Shake.class, (p,b)-> { b.m_130070_(p.dimension()); b.writeDouble(p.x()); b.writeDouble(p.y()); b.writeDouble(p.z()); b.writeInt(p.ticks()); b.writeFloat(p.strength()); }, b -> new Shake(b.m_130277_(), b.readDouble(), b.readDouble(), b.readDouble(), b.readInt(), b.readFloat()), (p,ctx)-> { ctx.get().enqueueWork(()->shakeReceiver.accept(p)); ctx.get().setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(3, Rain.class, (p,b)-> { b.m_130070_(p.dimension()); b.writeInt(p.owner()); b.writeDouble(p.x()); b.writeDouble(p.y()); b.writeDouble(p.z()); b.writeInt(p.ticks()); }, b -> new Rain(b.m_130277_(), b.readInt(), b.readDouble(), b.readDouble(), b.readDouble(), b.readInt()), (p,ctx)-> { ctx.get().enqueueWork(()->rainReceiver.accept(p)); ctx.get().setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(4, LaserBeam.class, (p,b)-> { b.m_130070_(p.dimension()); b.writeInt(p.owner()); b.writeDouble(p.x()); b.writeDouble(p.y()); b.writeDouble(p.z()); b.writeDouble(p.dx()); b.writeDouble(p.dy()); b.writeDouble(p.dz()); b.writeInt(p.ticks()); }, b -> new LaserBeam(b.m_130277_(), b.readInt(), b.readDouble(), b.readDouble(), b.readDouble(), b.readDouble(), b.readDouble(), b.readDouble(), b.readInt()), (p,ctx)-> { ctx.get().enqueueWork(()->laserReceiver.accept(p)); ctx.get().setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // getSender is checked because it yields null when the context has no sending server
        // player; only then is the request dropped, with no reply to the client.
        CHANNEL.registerMessage(5, RequestLaser.class, (p,b)-> {}, b -> new RequestLaser(), (p,ctx)-> { ctx.get().enqueueWork(()->{ ServerPlayer sender=ctx.get().getSender(); if(sender!=null) PlayerAnnihilationBeam.onRequest(sender); }); ctx.get().setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(7, DimensionLock.class, (p,b)-> { b.m_130070_(p.dimension()); b.writeInt(p.entity()); b.writeInt(p.source()); b.writeInt(p.ticks()); b.writeDouble(p.x()); b.writeDouble(p.y()); b.writeDouble(p.z()); b.writeFloat(p.yaw()); b.writeFloat(p.pitch()); }, b -> new DimensionLock(b.m_130277_(), b.readInt(), b.readInt(), b.readInt(), b.readDouble(), b.readDouble(), b.readDouble(), b.readFloat(), b.readFloat()), (p,ctx)-> { ctx.get().enqueueWork(()->dimensionLockReceiver.accept(p)); ctx.get().setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(6, RequestDimensionSlash.class, (p,b)-> {}, b -> new RequestDimensionSlash(), (p,ctx)-> { NetworkEvent.Context c=ctx.get(); c.enqueueWork(()->{ ServerPlayer s=c.getSender(); if(s!=null) ChiyouDimensionSlashEntity.request(s); }); c.setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(8, RequestExtermination.class, (p,b)-> {}, b -> new RequestExtermination(), (p,ctx)-> { NetworkEvent.Context c=ctx.get(); c.enqueueWork(()->{ ServerPlayer s=c.getSender(); if(s!=null) ChiyouExterminationEntity.request(s); }); c.setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(9, Vanish.class, (p,b)-> { b.m_130070_(p.dimension()); b.m_130070_(p.owner()); b.writeInt(p.ticks()); b.writeInt(p.cooldownTicks()); }, b -> new Vanish(b.m_130277_(), b.m_130277_(), b.readInt(), b.readInt()), (p,ctx)-> { ctx.get().enqueueWork(()->vanishReceiver.accept(p)); ctx.get().setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(10, RequestShadowless.class, (p,b)-> {}, b -> new RequestShadowless(), (p,ctx)-> { NetworkEvent.Context c=ctx.get(); c.enqueueWork(()->{ ServerPlayer s=c.getSender(); if(s!=null) ShadowlessEscape.request(s); }); c.setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(11, Palm.class, (p,b)-> { b.m_130070_(p.owner()); b.writeInt(p.phase()); b.writeInt(p.ticks()); b.writeInt(p.cooldownTicks()); }, b -> new Palm(b.m_130277_(), b.readInt(), b.readInt(), b.readInt()), (p,ctx)-> { ctx.get().enqueueWork(()->palmReceiver.accept(p)); ctx.get().setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(12, RequestPalm.class, (p,b)-> {}, b -> new RequestPalm(), (p,ctx)-> { NetworkEvent.Context c=ctx.get(); c.enqueueWork(()->{ ServerPlayer s=c.getSender(); if(s!=null) TathagataPalmSkill.request(s); }); c.setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // The decoder clamps the sent count to what the buffer can still supply: a count of 100
        // with 40 readable bytes gives 40/2 = 20 shorts, and a negative count gives an empty array
        // through Math.max(0, ...).
        CHANNEL.registerMessage(13, PalmCraterFlame.class, (p,b)-> { b.m_130070_(p.dimension()); b.writeDouble(p.x()); b.writeDouble(p.y()); b.writeDouble(p.z()); b.writeInt(p.points().length); for (short v : p.points()) b.writeShort(v); }, b -> { String d=b.m_130277_(); double x=b.readDouble(); double y=b.readDouble(); double z=b.readDouble(); int count=b.readInt(); short[] points=new short[Math.max(0,Math.min(count,b.readableBytes()/Short.BYTES))]; for (int i=0;i<points.length;i++) points[i]=b.readShort(); return new PalmCraterFlame(d,x,y,z,points); }, (p,ctx)-> { ctx.get().enqueueWork(()->palmCraterReceiver.accept(p)); ctx.get().setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(14, NailongCaption.class, (p,b)-> { b.m_130070_(p.dimension()); b.writeInt(p.line()); b.writeBoolean(p.fade()); }, b -> new NailongCaption(b.m_130277_(), b.readInt(), b.readBoolean()), (p,ctx)-> { ctx.get().enqueueWork(()->nailongCaptionReceiver.accept(p)); ctx.get().setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(15, RequestWingDash.class, (p,b)-> {}, b -> new RequestWingDash(), (p,ctx)-> { NetworkEvent.Context c=ctx.get(); c.enqueueWork(()->{ ServerPlayer s=c.getSender(); if(s!=null) DemonWingsEvents.requestDash(s); }); c.setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(17, RequestWingGlide.class, (p,b)-> {}, b -> new RequestWingGlide(), (p,ctx)-> { NetworkEvent.Context c=ctx.get(); c.enqueueWork(()->{ ServerPlayer s=c.getSender(); if(s!=null) DemonWingsEvents.requestGlide(s); }); c.setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(16, WingRing.class, (p,b)-> { b.m_130070_(p.dimension()); b.writeDouble(p.x()); b.writeDouble(p.y()); b.writeDouble(p.z()); }, b -> new WingRing(b.m_130277_(), b.readDouble(), b.readDouble(), b.readDouble()), (p,ctx)-> { ctx.get().enqueueWork(()->wingRingReceiver.accept(p)); ctx.get().setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(18, WingDashState.class, (p,b)-> { b.writeInt(p.dashTicks()); b.writeInt(p.cooldownTicks()); b.writeDouble(p.dx()); b.writeDouble(p.dy()); b.writeDouble(p.dz()); }, b -> new WingDashState(b.readInt(), b.readInt(), b.readDouble(), b.readDouble(), b.readDouble()), (p,ctx)-> { ctx.get().enqueueWork(()->wingDashStateReceiver.accept(p)); ctx.get().setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // The encoder turns a null blocks array into an empty one and writes length 0. The decoder
        // clamps the count by readable bytes / 4, so a count of 72 with only 120 bytes left gives
        // 30 ints. The handler then passes all fields and the sending player to
        // DemonWingsEvents.onImpact.
        CHANNEL.registerMessage(19, WingImpact.class, (p,b)-> { b.writeInt(p.mode()); b.writeInt(p.entityId()); b.writeDouble(p.speed()); int[] blocks=p.blocks()==null?new int[0]:p.blocks(); b.writeInt(blocks.length); for(int v:blocks) b.writeInt(v); }, b -> { int mode=b.readInt(); int id=b.readInt(); double speed=b.readDouble(); int count=b.readInt(); int[] blocks=new int[Math.max(0,Math.min(count,b.readableBytes()/Integer.BYTES))]; for(int i=0;i<blocks.length;i++) blocks[i]=b.readInt(); return new WingImpact(mode,id,speed,blocks); }, (p,ctx)-> { NetworkEvent.Context c=ctx.get(); c.enqueueWork(()->{ ServerPlayer s=c.getSender(); if(s!=null) DemonWingsEvents.onImpact(s,p.mode(),p.entityId(),p.speed(),p.blocks()); }); c.setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // The single int is written with no framing, so the decoder reads exactly one int back.
        CHANNEL.registerMessage(20, BloodDesperate.class, (p,b)-> b.writeInt(p.state()), b -> new BloodDesperate(b.readInt()), (p,ctx)-> { ctx.get().enqueueWork(()->bloodDesperateReceiver.accept(p)); ctx.get().setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(21, BloodAura.class, (p,b)-> { b.writeInt(p.entity()); b.writeInt(p.active()); }, b -> new BloodAura(b.readInt(), b.readInt()), (p,ctx)-> { ctx.get().enqueueWork(()->bloodAuraReceiver.accept(p)); ctx.get().setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }
    /**
     * Uses the player's own entity id, so clients tracking the player and the player itself can
     * tell whose aura changed.
     */
    public static void sendBloodAura(ServerPlayer player, int active) { CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), new BloodAura(player.m_19879_(), active)); }
    /**
     * Sent only to this player, unlike sendBloodAura, which also reaches nearby observers.
     */
    public static void sendBloodDesperate(ServerPlayer player, int state) { CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new BloodDesperate(state)); }
    /**
     * The velocity vector is split into three doubles, since the record stores plain components
     * rather than a Vec3.
     */
    public static void sendWingDashState(ServerPlayer player, int dashTicks, int cooldownTicks, Vec3 velocity) { CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new WingDashState(dashTicks, cooldownTicks, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_)); }
    // Block positions are flattened to x,y,z triples, at most 24 blocks per packet.
    public static void sendWingImpact(int mode, int entityId, double speed, List<BlockPos> blocks) { int limit=blocks==null?0:Math.min(blocks.size(),24); int[] flat=new int[limit*3]; for(int i=0;i<limit;i++){ BlockPos pos=blocks.get(i); flat[i*3]=pos.m_123341_(); flat[i*3+1]=pos.m_123342_(); flat[i*3+2]=pos.m_123343_(); } CHANNEL.sendToServer(new WingImpact(mode,entityId,speed,flat)); }
    /**
     * PacketDistributor.DIMENSION sends to every player in the level's dimension regardless of
     * distance; the dimension string is also embedded so the receiver can check it.
     */
    public static void sendWingRing(ServerLevel level, double x, double y, double z) { CHANNEL.send(PacketDistributor.DIMENSION.with(level::m_46472_), new WingRing(level.m_46472_().m_135782_().toString(), x, y, z)); }
    /**
     * Returns without sending when the source is not in a ServerLevel, for example when called on
     * the client; otherwise the whole dimension gets the caption.
     */
    public static void sendNailongCaption(Entity source, int line, boolean fade) { if(!(source.m_9236_() instanceof ServerLevel level)) return; CHANNEL.send(PacketDistributor.DIMENSION.with(level::m_46472_), new NailongCaption(level.m_46472_().m_135782_().toString(), line, fade)); }
    /**
     * points is passed through as given; the encoder later writes its length followed by each
     * value.
     */
    public static void sendPalmCraterFlame(ServerLevel level, double x, double y, double z, short[] points) { CHANNEL.send(PacketDistributor.DIMENSION.with(level::m_46472_), new PalmCraterFlame(level.m_46472_().m_135782_().toString(), x, y, z, points)); }
    /**
     * Only this player gets the cooldown value; compare sendPalmNearby.
     */
    public static void sendPalm(ServerPlayer player, int phase, int ticks, int cooldownTicks) { CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Palm(player.m_20149_(), phase, ticks, cooldownTicks)); }
    /**
     * TRACKING_ENTITY excludes the player itself, so observers get the phase and ticks with
     * cooldown fixed at 0, while the caster is expected to get the full state through sendPalm.
     */
    public static void sendPalmNearby(ServerPlayer player, int phase, int ticks) { CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> player), new Palm(player.m_20149_(), phase, ticks, 0)); }
    /**
     * Sent only to the vanishing player, with the player's current dimension and its m_20149_
     * string as owner.
     */
    public static void sendVanish(ServerPlayer player, int ticks, int cooldownTicks) { CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Vanish(player.m_9236_().m_46472_().m_135782_().toString(), player.m_20149_(), ticks, cooldownTicks)); }
    public static void sendLaser(ServerLevel level, int owner, Vec3 start, Vec3 dir, int ticks) { CHANNEL.send(PacketDistributor.DIMENSION.with(level::m_46472_), new LaserBeam(level.m_46472_().m_135782_().toString(), owner, start.f_82479_, start.f_82480_, start.f_82481_, dir.f_82479_, dir.f_82480_, dir.f_82481_, ticks)); }
    /**
     * Client-side entry point; the server answers through PlayerAnnihilationBeam.onRequest, which
     * receives the sender, not any data from this packet.
     */
    public static void requestLaser() { CHANNEL.sendToServer(new RequestLaser()); }
    /**
     * ground is the impact point broadcast to the whole dimension; owner is an int passed through
     * unchanged for the client receiver.
     */
    public static void sendRain(ServerLevel level, int owner, Vec3 ground, int ticks) { CHANNEL.send(PacketDistributor.DIMENSION.with(level::m_46472_), new Rain(level.m_46472_().m_135782_().toString(), owner, ground.f_82479_, ground.f_82480_, ground.f_82481_, ticks)); }
    /**
     * Despite its name, this broadcasts a Freeze record to every player in the dimension, carrying
     * the owner and remaining ticks.
     */
    public static void syncTime(ServerLevel level, int owner, int ticks) { CHANNEL.send(PacketDistributor.DIMENSION.with(level::m_46472_), new Freeze(level.m_46472_().m_135782_().toString(), owner, ticks)); }
    /**
     * Returns without sending when the player is not in a ServerLevel; the dimension string is
     * taken from that level and later joined with bossId in the client handler.
     */
    public static void sendMusic(ServerPlayer player, boolean on, int bossId) { if(!(player.m_9236_() instanceof ServerLevel level)) return; CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Music(on, level.m_46472_().m_135782_().toString(), bossId)); }
    public static void sendShake(ServerLevel level, double x, double y, double z, int ticks, float strength) {
        String dim=level.m_46472_().m_135782_().toString(); Shake packet=new Shake(dim, x, y, z, ticks, strength);
        // Only players inside a box extending 96 blocks horizontally and 48 vertically from the
        // point receive the shake, so the box is 192 by 96 by 192; for a shake at y = 64, players
        // from y = 16 to y = 112 qualify.
        for (ServerPlayer player : level.m_45976_(ServerPlayer.class, new AABB(x-96.0,y-48.0,z-96.0,x+96.0,y+48.0,z+96.0))) {
            // Sends the same record instance to each player in turn; a player outside the box gets
            // nothing, even if they are in the same dimension.
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
        }
    }
}
