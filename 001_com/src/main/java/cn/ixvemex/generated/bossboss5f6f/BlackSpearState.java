/*
 * Stores pin state in each entity's persistent data under one compound tag that holds an Until
 * time, a dimension string and anchor coordinates. pin starts a hold of HOLD and sends a
 * TransitionNetwork.Pin message to trackers and to the entity itself; players who start tracking
 * later, and players logging in, get the time that is left. pinned is the check every handler here
 * goes through, and it deletes the tag once the pin lapses. While an entity is pinned, tick
 * handlers hold it at its anchor, mounting is cancelled and move packets are rewritten to the
 * anchor.
 */
package cn.ixvemex.generated.bossboss5f6f;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/** 黑枪钉住状态：记录锚点，并在持续期间把实体固定在锚点上。 */
@Mod.EventBusSubscriber(modid = "convergence_transition")
public final class BlackSpearState
{
    public static final int HOLD = 60;
    public static final float DAMAGE = 24.0F;
    private static final String PIN = "ConvergenceBlackSpearPin";

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event)
    {
        if (pinned(event.getEntity()))
        {
            anchor(event.getEntity());
        }
    }

    private static Vec3 position(CompoundTag tag)
    {
        return new Vec3(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"));
    }

    /** 钉住实体：让其下坐骑、记录锚点，并同步给追踪它的客户端。 */
    public static void pin(LivingEntity entity)
    {
        // An already pinned entity is left alone, so pinning it again neither extends the timer
        // nor moves the anchor.
        if (pinned(entity))
        {
            return;
        }
        entity.m_8127_();
        applyPin(entity, HOLD, entity.m_20182_());
        anchor(entity);
        TransitionNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF
            .with(() -> entity), new TransitionNetwork.Pin(entity.m_19879_(),
                entity.m_20148_(), HOLD, entity.m_20185_(), entity.m_20186_(),
                entity.m_20189_()));
        if (entity instanceof ServerPlayer player)
        {
            player.f_8906_.m_9774_(entity.m_20185_(), entity.m_20186_(),
                entity.m_20189_(), entity.m_146908_(), entity.m_146909_());
        }
    }

    /** 把到期时间、维度和锚点写入实体的持久数据。 */
    public static void applyPin(Entity entity, int remaining, Vec3 anchor)
    {
        CompoundTag tag = new CompoundTag();
        // Until is an absolute time: pinning at 1000 with remaining 60 stores 1060. The client
        // stores its own level time plus the received remaining value.
        tag.m_128356_("Until", entity.m_9236_().m_46467_() + remaining);
        tag.m_128359_("Dimension",
            entity.m_9236_().m_46472_().m_135782_().toString());
        tag.m_128347_("X", anchor.f_82479_);
        tag.m_128347_("Y", anchor.f_82480_);
        tag.m_128347_("Z", anchor.f_82481_);
        entity.getPersistentData().m_128365_(PIN, tag);
    }

    public static boolean pinned(Object object)
    {
        if (!(object instanceof LivingEntity entity)
            || !entity.getPersistentData().m_128441_(PIN))
        {
            return false;
        }
        CompoundTag tag = entity.getPersistentData().m_128469_(PIN);
        long remaining = tag.m_128454_("Until") - entity.m_9236_().m_46467_();
        // Each failing case removes the tag, so pinned also cleans up. A pin stored at 1060 is
        // still active at 1059 with remaining 1, and is erased when queried at 1060.
        if (!entity.m_6084_() || entity.m_5833_()
            || entity instanceof Player player && player.m_7500_()
            || !BlackSpearGeometry.activePin(remaining)
            || !tag.m_128461_("Dimension").equals(
                entity.m_9236_().m_46472_().m_135782_().toString()))
        {
            entity.getPersistentData().m_128473_(PIN);
            return false;
        }
        return true;
    }

    /**
     * Only a LivingEntity can pass pinned, so the cast below always succeeds.
     */
    public static boolean blockMove(Object object)
    {
        if (!pinned(object))
        {
            return false;
        }
        ((Entity) object).m_20256_(Vec3.f_82478_);
        return true;
    }

    /** 被钉住的玩家发来的移动包改写为锚点位置，只保留朝向。 */
    public static Object constrainPacket(Object listenerObject, Object packetObject)
    {
        ServerGamePacketListenerImpl listener = (ServerGamePacketListenerImpl) listenerObject;
        ServerboundMovePlayerPacket packet = (ServerboundMovePlayerPacket) packetObject;
        ServerPlayer player = listener.f_9743_;
        if (!pinned(player))
        {
            return packet;
        }
        Vec3 point = position(player.getPersistentData().m_128469_(PIN));
        // The player's current m_146908_ and m_146909_ are passed as defaults to the packet's
        // accessors, and the last argument comes from the player's m_20096_, not from the packet.
        return new ServerboundMovePlayerPacket.PosRot(point.f_82479_, point.f_82480_,
            point.f_82481_, packet.m_134131_(player.m_146908_()),
            packet.m_134142_(player.m_146909_()), player.m_20096_());
    }

    private static void anchor(LivingEntity entity)
    {
        Vec3 point = position(entity.getPersistentData().m_128469_(PIN));
        entity.m_20256_(Vec3.f_82478_);
        entity.f_19789_ = 0.0F;
        if (entity instanceof Mob mob)
        {
            mob.m_21573_().m_26573_();
        }
        // The position is corrected only when m_82557_ to the anchor exceeds 1.0E-8, so an entity
        // already in place gets no move call.
        if (entity.m_20182_().m_82557_(point) > 1.0E-8D)
        {
            if (entity instanceof ServerPlayer player)
            {
                player.f_8906_.m_9774_(point.f_82479_, point.f_82480_,
                    point.f_82481_, entity.m_146908_(), entity.m_146909_());
            }
            else
            {
                entity.m_6034_(point.f_82479_, point.f_82480_, point.f_82481_);
            }
        }
    }

    /** 玩家刻结束时把被钉住的玩家拉回锚点。 */
    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event)
    {
        // Players are anchored again at the END phase, after the LivingTickEvent pass, so movement
        // applied during the rest of their tick is undone.
        if (event.phase == TickEvent.Phase.END && pinned(event.player))
        {
            anchor(event.player);
        }
    }

    @SubscribeEvent
    public static void mount(EntityMountEvent event)
    {
        if (event.isMounting() && pinned(event.getEntityMounting()))
        {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event)
    {
        // A player who starts tracking a pinned entity after the first broadcast still receives
        // its pin.
        if (event.getEntity() instanceof ServerPlayer player
            && pinned(event.getTarget()))
        {
            sendPin(event.getTarget(), player);
        }
    }

    private static void sendPin(Entity entity, ServerPlayer player)
    {
        CompoundTag tag = entity.getPersistentData().m_128469_(PIN);
        // Both callers check pinned first, so this value is 1 to 60 and passes the client's range
        // check in receive.
        int remaining = (int) (tag.m_128454_("Until")
            - entity.m_9236_().m_46467_());
        TransitionNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
            new TransitionNetwork.Pin(entity.m_19879_(), entity.m_20148_(),
                remaining, tag.m_128459_("X"), tag.m_128459_("Y"),
                tag.m_128459_("Z")));
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event)
    {
        if (event.getEntity() instanceof ServerPlayer player && pinned(player))
        {
            sendPin(player, player);
        }
    }
}
