/*
 * Keeps each client's copy of the set of marked entity UUIDs in step with the server, and relays
 * strengthening-activation effects to nearby clients. On the server, sweep gathers living entities
 * that carry the mark or belong to a household, adds the household copy ids, and broadcasts a full
 * MarkSnapshot only when the result differs from lastSnapshot. onPlayerLogin resends that snapshot
 * to a player who joins, and onServerStopping resets both sets. On the client, the snapshot
 * handler replaces CLIENT_MARKED, which clientMarked reads for rendering. init must run before any
 * send, because it registers both message types on the shared channel.
 */
package cn.ixvemex.generated.blinkberserker.network;

import cn.ixvemex.generated.blinkberserker.client.CoreActivationFx;
import cn.ixvemex.generated.blinkberserker.entity.BlinkBerserker;
import cn.ixvemex.generated.blinkberserker.entity.CopyAllyEvents;
import cn.ixvemex.generated.blinkberserker.entity.HouseIndex;
import cn.ixvemex.generated.blinkberserker.vampire.init.VampireInit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * 复制标记同步 + 强化激活广播。
 *
 * 标记同步：服务端扫描标记持有者及家族成员，在集合变化时向所有客户端全量同步，
 * 玩家登录时补发最近一次快照。
 *
 * 强化激活广播：把 (玩家实体 id, shown) 发给所有正在追踪该玩家的客户端(含其本人)，
 * 客户端播放激活效果。
 */
@Mod.EventBusSubscriber(modid = "blink_berserker")
public final class CopyMarkSync {

    /**
     * Peers are accepted only when they report protocol version "1" in both directions, so
     * changing this string cuts off clients that still use the old format.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("blink_berserker", "copy_mark"),
            () -> "1", v -> "1".equals(v), v -> "1".equals(v)
    );

    /**
     * The snapshot handler writes this set on the client main thread and clientMarked reads it,
     * which is why it is a concurrent set rather than a plain HashSet.
     */
    private static final Set<UUID> CLIENT_MARKED = ConcurrentHashMap.newKeySet();
    /**
     * Server-side record of the last broadcast set, kept as an immutable copy so that changes to
     * the set returned by sweep cannot alter it.
     */
    private static Set<UUID> lastSnapshot = Set.of();

    private CopyMarkSync() {}

    public static void init() {
        // Discriminators 0 and 1 must be registered the same way on both sides. enqueueWork moves
        // the set replacement off the network thread and onto the client main thread.
        CHANNEL.registerMessage(0, MarkSnapshot.class, MarkSnapshot::encode, MarkSnapshot::decode,
                (msg, ctxSupplier) -> {
                    var ctx = ctxSupplier.get();
                    ctx.enqueueWork(() -> {
                        // Clearing before addAll makes each snapshot a full replacement: an id
                        // missing from the new list becomes unmarked, and an empty list unmarks
                        // everything.
                        CLIENT_MARKED.clear();
                        CLIENT_MARKED.addAll(msg.ids());
                    });
                    ctx.setPacketHandled(true);
                });
        CHANNEL.registerMessage(1, CoreActivation.class, CoreActivation::encode, CoreActivation::decode,
                (msg, ctxSupplier) -> {
                    var ctx = ctxSupplier.get();
                    // The nested supplier keeps CoreActivationFx from loading unless the code runs
                    // on the physical client.
                    ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                            Dist.CLIENT, () -> () -> CoreActivationFx.play(msg)));
                    ctx.setPacketHandled(true);
                });
    }

    /** 广播某玩家触发了强化。shown 为展示物品。 */
    public static void broadcastCoreActivation(Player shooter, ItemStack shown) {
        // The packet goes to every client tracking the shooter, plus the shooter. It carries the
        // entity's int id instead of its UUID, so each client resolves the id in its own level.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> shooter),
                new CoreActivation(shooter.m_19879_(), shown));
    }

    /** 客户端侧查询：该实体当前是否被标记(供渲染用)。 */
    public static boolean clientMarked(UUID id) {
        return CLIENT_MARKED.contains(id);
    }

    /** 清点服务端标记并在变化时同步。返回本次集合。 */
    public static Set<UUID> sweep(MinecraftServer server) {
        // With no players online there is nobody to sync, so the method returns an empty set
        // without touching lastSnapshot or sending anything.
        if (server == null || server.m_6846_().m_11309_() == 0) return Set.of();
        MobEffect mark = VampireInit.COPY_MARK.get();
        Set<UUID> current = new HashSet<>();
        // 索引为空时扫描所有维度的全部实体，否则只扫描索引中的实体与在线玩家。
        if (HouseIndex.isEmpty()) {
            for (ServerLevel level : server.m_129785_()) {
                for (Entity e : level.m_142646_().m_142273_()) {
                    takeDown(current, e, mark);
                }
            }
        } else {
            for (Entity e : HouseIndex.living()) takeDown(current, e, mark);
            for (ServerPlayer sp : server.m_6846_().m_11314_()) takeDown(current, sp, mark);
        }
        // 并入家族复制体的 id。
        current.addAll(CopyAllyEvents.householdCopyIds());
        // Sets are compared by content, so rebuilding the same ids in another order sends nothing.
        // For example, {A,B} after {B,A} stays silent, while {A} after {A,B} triggers a full
        // resend.
        if (!current.equals(lastSnapshot)) {
            lastSnapshot = Set.copyOf(current);
            CHANNEL.send(PacketDistributor.ALL.noArg(), new MarkSnapshot(new ArrayList<>(current)));
        }
        return current;
    }

    /** 收集带标记或属于家族的存活实体；已移除实体与 BlinkBerserker 除外。 */
    private static void takeDown(Set<UUID> current, Entity e, MobEffect mark) {
        // Only living entities that have not been removed get through, and BlinkBerserker is
        // always excluded, even when it carries the mark.
        if (!(e instanceof LivingEntity living) || living.m_213877_() || e instanceof BlinkBerserker) return;
        // 已带标记：直接计入。
        if (mark != null && living.m_21023_(mark)) {
            current.add(e.m_20148_());
            return;
        }
        // 家族成员：计入，并补上不可见的无限时长标记。
        if (CopyAllyEvents.householdOf(e) != null) {
            current.add(e.m_20148_());
            if (mark != null) {
                // Once this effect is applied, later sweeps count the entity through the mark
                // check above instead of this branch. The ambient, visible and showIcon flags are
                // all false, so no particles or icon appear.
                living.m_7292_(new MobEffectInstance(mark, -1, 0, false, false, false));
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // This sends lastSnapshot as it stands, which is empty until the first sweep that finds a
        // change.
        if (event.getEntity() instanceof ServerPlayer sp) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new MarkSnapshot(new ArrayList<>(lastSnapshot)));
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Static state outlives the server within one process. Clearing it here means the next
        // server start compares against an empty set, and the client shows an empty set.
        lastSnapshot = Set.of();
        CLIENT_MARKED.clear();
    }

    /** entityId = 施放者玩家实体 id；shown = 展示物品。 */
    public record CoreActivation(int entityId, ItemStack shown) {
        static void encode(CoreActivation m, FriendlyByteBuf buf) {
            // The order and types must match decode below: a var-int entity id first, then the
            // item stack.
            buf.m_130130_(m.entityId);
            buf.m_130055_(m.shown);
        }
        static CoreActivation decode(FriendlyByteBuf buf) {
            return new CoreActivation(buf.m_130242_(), buf.m_130267_());
        }
    }

    private record MarkSnapshot(List<UUID> ids) {
        static void encode(MarkSnapshot m, FriendlyByteBuf buf) {
            // The list is written as a length prefix followed by two longs per UUID, so three ids
            // take the count plus 48 bytes. decode reads the count back to size its list and drive
            // its loop.
            buf.m_130130_(m.ids.size());
            for (UUID id : m.ids) { buf.writeLong(id.getMostSignificantBits()); buf.writeLong(id.getLeastSignificantBits()); }
        }
        static MarkSnapshot decode(FriendlyByteBuf buf) {
            int n = buf.m_130242_();
            List<UUID> ids = new ArrayList<>(n);
            for (int i = 0; i < n; i++) ids.add(new UUID(buf.readLong(), buf.readLong()));
            return new MarkSnapshot(ids);
        }
    }
}
