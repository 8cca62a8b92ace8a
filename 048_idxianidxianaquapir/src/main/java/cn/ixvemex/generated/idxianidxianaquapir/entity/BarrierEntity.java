/*
 * Implements two kinds of magic shield as one entity. One is a fixed barrier that grows toward a
 * target radius, seals, keeps friendly living entities as members, pushes out hostile or
 * blacklisted ones and gives members periodic effects until it expires. The other is an aegis
 * sphere that rides on its owner's body centre and repels everything except the owner. Radius,
 * health, style and the last impact direction are synced entity data so clients can draw them;
 * membership sets, cooldowns and expiry are server-side fields saved to NBT. Server ticks drive
 * growth, sealing, occupant scans and expiry. Geometry queries dispatch to SphereGeometry for the
 * aegis and BarrierGeometry for the barrier, and hits flow through absorbPoints into an impact
 * that clients queue briefly.
 */
package cn.ixvemex.generated.idxianidxianaquapir.entity;

import cn.ixvemex.generated.idxianidxianaquapir.config.XianConfig;
import cn.ixvemex.generated.idxianidxianaquapir.event.BarrierProtection;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianEffects;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianEntities;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianSpells;
import cn.ixvemex.generated.idxianidxianaquapir.util.BarrierGeometry;
import cn.ixvemex.generated.idxianidxianaquapir.util.SphereGeometry;
import cn.ixvemex.generated.idxianidxianaquapir.util.XianDamageSources;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.network.casting.CancelCastPacket;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

public final class BarrierEntity extends Entity {
    /**
     * RADIUS is the current radius used by every geometry query. During growth it lags behind
     * TARGET_RADIUS; an aegis keeps the two equal.
     */
    private static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.m_135353_(BarrierEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> TARGET_RADIUS = SynchedEntityData.m_135353_(BarrierEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> HEALTH = SynchedEntityData.m_135353_(BarrierEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> MAX_HEALTH = SynchedEntityData.m_135353_(BarrierEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> SPELL_LEVEL = SynchedEntityData.m_135353_(BarrierEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.m_135353_(BarrierEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Boolean> SEALED = SynchedEntityData.m_135353_(BarrierEntity.class, EntityDataSerializers.f_135035_);
    /**
     * IMPACT_X/Y/Z hold the unit direction, from the centre, of the most recent hit. The client
     * rebuilds an Impact from them when IMPACT_TICK changes.
     */
    private static final EntityDataAccessor<Float> IMPACT_X = SynchedEntityData.m_135353_(BarrierEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> IMPACT_Y = SynchedEntityData.m_135353_(BarrierEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> IMPACT_Z = SynchedEntityData.m_135353_(BarrierEntity.class, EntityDataSerializers.f_135029_);
    /**
     * IMPACT_TICK is a counter raised by one on every hit. Two hits with the same direction and
     * tick still show up as a change on clients. IMPACT_TIME holds the world tick of that hit.
     */
    private static final EntityDataAccessor<Integer> IMPACT_TICK = SynchedEntityData.m_135353_(BarrierEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Long> IMPACT_TIME = SynchedEntityData.m_135353_(BarrierEntity.class, EntityDataSerializers.f_244073_);
    /** 灵盾成形时间（世界 tick），同步到客户端。 */
    private static final EntityDataAccessor<Long> FORMED_TIME = SynchedEntityData.m_135353_(BarrierEntity.class, EntityDataSerializers.f_244073_);
    private static final EntityDataAccessor<Integer> DURATION = SynchedEntityData.m_135353_(BarrierEntity.class, EntityDataSerializers.f_135028_);
    /** true 为灵盾（跟随主人的球形护盾），false 为原地固定的结界。 */
    private static final EntityDataAccessor<Boolean> FOLLOWING = SynchedEntityData.m_135353_(BarrierEntity.class, EntityDataSerializers.f_135035_);
    /** 灵盾风格：0 = 青色灵盾（默认），1 = 金色（需主人保有护身辉光效果才能存续）。 */
    private static final EntityDataAccessor<Integer> AEGIS_STYLE = SynchedEntityData.m_135353_(BarrierEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Server-side copy of the owner id. hostile() and resolveOwnerEntity() read this field, while
     * ownerId() prefers the synced OWNER value.
     */
    private UUID owner;
    /**
     * Barriers use duration as their lifetime after sealing. An unbounded aegis stores
     * Integer.MAX_VALUE here. The synced DURATION is the clamped copy clients read.
     */
    private int duration;
    /**
     * Absolute world tick at which the server tick closes the shield. An aegis sets it at spawn; a
     * barrier sets it in finishExpansion when it seals.
     */
    private long expiry;
    /**
     * Counts ticks spent unsealed. The tick grows the radius over 60 of them and closes the
     * barrier after 70.
     */
    private int growthTicks;
    /**
     * Captured at the start of each tick, before the radius can change, so callers can compare it
     * with radius().
     */
    private float previousRadius;
    /**
     * Damage dealt to non-player targets by retaliateAtBoundary. spawnAegis sets it to zero.
     */
    private float retaliationDamage;
    /**
     * Latched by close() and interruptExpansion(). Once set, active() is false, so absorbs,
     * retaliation and boons all stop.
     */
    private boolean closing;

    /** 单次撞击在客户端的渲染生命（tick）。 */
    public static final int IMPACT_LIFETIME = 8;
    /**
     * Cap on the client impact queue; the oldest entries are dropped first.
     */
    private static final int MAX_CLIENT_IMPACTS = 8;
    /**
     * Last IMPACT_TICK value this client has handled. A data update with the same value is not a
     * new hit.
     */
    private int clientImpactSequence;
    /** 客户端本地维护的撞击队列，不进入 SynchedEntityData。 */
    private final Deque<Impact> clientImpacts = new ArrayDeque<>();
    /**
     * Live read-only view returned by impacts(). It reflects later changes to the queue, not a
     * snapshot.
     */
    private final Collection<Impact> clientImpactView = Collections.unmodifiableCollection(clientImpacts);

    /** 表面一次撞击：local 方向 + 发生时的世界 tick。 */
    public record Impact(Vec3 normal, long startedAt) {
    }

    /**
     * occupants holds member ids, and the owner is added at spawn. enemies holds non-player
     * attackers recorded by markAttacker, which stay hostile from then on. departed holds ids that
     * left while sealed; admit and collectOccupants never add them back.
     */
    private final Set<UUID> occupants = new HashSet<>();
    private final Set<UUID> enemies = new HashSet<>();
    private final Set<UUID> departed = new HashSet<>();
    /** 与其他结界的接触记录：每次接触只结算一次碰撞损耗，分离后才会再次结算。 */
    private final Set<UUID> shieldContacts = new HashSet<>();
    /**
     * Maps a target id to the value of this entity's f_19797_ counter at which that target may be
     * retaliated against again.
     */
    private final Map<UUID, Integer> retaliationCooldowns = new HashMap<>();
    /**
     * Client-side cache for ownerEntity(). Starting cachedOwnerAt at -1000 makes the first lookup
     * miss the 10-tick window.
     */
    private LivingEntity cachedOwner;
    private long cachedOwnerAt = -1_000L;

    /**
     * Ids already charged a shield point for their current contact. clearContact removes them so
     * the next contact costs again.
     */
    private final Set<UUID> contactAbsorbed = new HashSet<>();
    /** 玩家撞结界的基础伤害：实际伤害为 2 + 结界的 spellLevel。 */
    public static final float PLAYER_CONTACT_DAMAGE = 2.0F;

    /** 灵盾风格：青色 / 金色。 */
    public static final int STYLE_CYAN = 0;
    public static final int STYLE_GOLD = 1;

    /** 灵盾直径：主人高宽较大者的 1.2 倍。 */
    public static final float AEGIS_DIAMETER_PER_HEIGHT = 1.2F;

    public BarrierEntity(EntityType<? extends BarrierEntity> type, Level level) {
        super(type, level);
        f_19794_ = true;
        f_19811_ = true;
        m_20242_(true);
    }

    /**
     * Spawns an unsealed barrier at the caster's bounding-box centre. RADIUS keeps its default of
     * 0, and the tick grows it toward radius. Health and max health both start at health. The
     * spell level is clamped to at least 1. Only the synced duration is clamped to zero or more;
     * the raw field keeps the given value. expiry is left unset until finishExpansion seals the
     * barrier. The caster is made a member up front.
     */
    public static BarrierEntity spawn(ServerLevel level, LivingEntity caster, float radius, int health, int duration,
            float retaliationDamage, int spellLevel) {
        BarrierEntity barrier = new BarrierEntity(XianEntities.BARRIER.get(), level);
        barrier.setOwner(caster.m_20148_());
        barrier.duration = duration;
        barrier.f_19804_.m_135381_(DURATION, Math.max(0, duration));
        barrier.retaliationDamage = retaliationDamage;
        barrier.f_19804_.m_135381_(SPELL_LEVEL, Math.max(1, spellLevel));
        barrier.f_19804_.m_135381_(TARGET_RADIUS, radius);
        barrier.f_19804_.m_135381_(HEALTH, health);
        barrier.f_19804_.m_135381_(MAX_HEALTH, health);
        barrier.m_146884_(caster.m_20191_().m_82399_());
        barrier.occupants.add(caster.m_20148_());
        level.m_7967_(barrier);
        return barrier;
    }

    /** 造一个青色灵盾（同 {@link #spawnAegis(ServerLevel, LivingEntity, int, int)} 的 STYLE_CYAN）。 */
    public static BarrierEntity spawnAegis(ServerLevel level, LivingEntity owner, int health) {
        return spawnAegis(level, owner, health, STYLE_CYAN);
    }

    /** 造一个不限时长的灵盾（跟随主人的球形护盾，主人消失时一起消失）。style 决定颜色 + 是否需护身辉光。 */
    public static BarrierEntity spawnAegis(ServerLevel level, LivingEntity owner, int health, int style) {
        return spawnAegis(level, owner, health, style, 0);
    }

    /**
     * 造一个灵盾。style 决定颜色 + 是否需护身辉光。
     *
     * @param lifetimeTicks 灵盾存续 tick（&lt;=0 表示不按时长结束）
     */
    public static BarrierEntity spawnAegis(ServerLevel level, LivingEntity owner, int health, int style, int lifetimeTicks) {
        BarrierEntity shield = new BarrierEntity(XianEntities.BARRIER.get(), level);
        shield.setOwner(owner.m_20148_());
        // A lifetime of zero or less becomes Integer.MAX_VALUE. expiry is a long, so for example
        // now 1000 gives 1000 + 2147483647 without overflow.
        shield.duration = lifetimeTicks > 0 ? lifetimeTicks : Integer.MAX_VALUE;
        shield.f_19804_.m_135381_(DURATION, shield.duration);
        shield.expiry = level.m_46467_() + (long) shield.duration;
        shield.retaliationDamage = 0.0F; // 灵盾自身不造成反击伤害
        shield.f_19804_.m_135381_(FOLLOWING, true);
        shield.f_19804_.m_135381_(AEGIS_STYLE, Math.max(0, Math.min(1, style)));
        shield.f_19804_.m_135381_(SEALED, true);
        shield.f_19804_.m_135381_(FORMED_TIME, level.m_46467_());
        // An aegis starts at full size and already sealed, so it never goes through the growth
        // branch of the tick.
        float radius = aegisRadius(owner);
        shield.f_19804_.m_135381_(RADIUS, radius);
        shield.f_19804_.m_135381_(TARGET_RADIUS, radius);
        shield.f_19804_.m_135381_(HEALTH, Math.max(1, health));
        shield.f_19804_.m_135381_(MAX_HEALTH, Math.max(1, health));
        shield.m_146884_(owner.m_20191_().m_82399_());
        shield.occupants.add(owner.m_20148_());
        level.m_7967_(shield);
        return shield;
    }

    /**
     * 灵盾半径：主人高宽较大者的 1.2 倍的一半，最小 0.5。
     */
    public static float aegisRadius(LivingEntity owner) {
        float longest = Math.max(owner.m_20206_(), owner.m_20205_());
        // Example: an owner 1.8 high and 0.6 wide gives 1.8 × 1.2 × 0.5 = 1.08. One only 0.5 high
        // gives 0.3, which is raised to 0.5.
        return Math.max(0.5F, longest * AEGIS_DIAMETER_PER_HEIGHT * 0.5F);
    }

    /** 灵盾风格：0 青 / 1 金。 */
    public int aegisStyle() {
        return f_19804_.m_135370_(AEGIS_STYLE);
    }

    /**
     * 重新设定盾血上限并回满：上限与当前盾血都钳到 >=1，并同步到客户端。
     * 仅在服务端生效。
     */
    public void setShieldHealth(int maxHealth) {
        // Returns on clients, where synced values cannot be set.
        if (m_9236_().f_46443_) return;
        f_19804_.m_135381_(MAX_HEALTH, Math.max(1, maxHealth));
        f_19804_.m_135381_(HEALTH, Math.max(1, maxHealth));
    }

    @Override
    protected void m_8097_() {
        // Starting values for every synced key. IMPACT_TICK 0 and IMPACT_TIME -1 mean no impact
        // yet to the client handler, IMPACT_Y 1 makes the default direction straight up, and
        // FORMED_TIME -1 means not formed.
        f_19804_.m_135372_(RADIUS, 0.0F);
        f_19804_.m_135372_(TARGET_RADIUS, 1.0F);
        f_19804_.m_135372_(HEALTH, 1);
        f_19804_.m_135372_(MAX_HEALTH, 1);
        f_19804_.m_135372_(SPELL_LEVEL, 1);
        f_19804_.m_135372_(OWNER, Optional.empty());
        f_19804_.m_135372_(SEALED, false);
        f_19804_.m_135372_(DURATION, 0);
        f_19804_.m_135372_(FOLLOWING, false);
        f_19804_.m_135372_(AEGIS_STYLE, 0);
        f_19804_.m_135372_(IMPACT_X, 0.0F);
        f_19804_.m_135372_(IMPACT_Y, 1.0F);
        f_19804_.m_135372_(IMPACT_Z, 0.0F);
        f_19804_.m_135372_(IMPACT_TICK, 0);
        f_19804_.m_135372_(IMPACT_TIME, -1L);
        f_19804_.m_135372_(FORMED_TIME, -1L);
    }

    public UUID ownerId() {
        // Falls back to the field when the synced Optional is empty. On a client this can return
        // null.
        return f_19804_.m_135370_(OWNER).orElse(owner);
    }

    private void setOwner(UUID owner) {
        this.owner = owner;
        f_19804_.m_135381_(OWNER, Optional.ofNullable(owner));
    }

    /**
     * On the server the UUID is looked up directly. On a client it searches a box of at least 32
     * blocks, or radius + 8 when larger, for an entity with that UUID. The result, even null, is
     * reused for under 10 world ticks, as long as a cached entity is still alive and in this
     * level.
     */
    public LivingEntity ownerEntity() {
        UUID id = ownerId();
        if (id == null) return null;
        if (m_9236_() instanceof ServerLevel server) {
            Entity entity = server.m_8791_(id);
            return entity instanceof LivingEntity living ? living : null;
        }
        long now = m_9236_().m_46467_();
        if (now - cachedOwnerAt < 10L && (cachedOwner == null || cachedOwner.m_6084_() && cachedOwner.m_9236_() == m_9236_())) return cachedOwner;
        AABB search = new AABB(m_20182_(), m_20182_()).m_82400_(Math.max(32.0D, radius() + 8.0D));
        LivingEntity found = null;
        for (LivingEntity candidate : m_9236_().m_6443_(LivingEntity.class, search, e -> id.equals(e.m_20148_()))) {
            found = candidate;
            break;
        }
        cachedOwner = found;
        cachedOwnerAt = now;
        return found;
    }

    /** 渲染用中心：跟随模式取主人当前体心，结界模式取自身位置。 */
    public Vec3 visualCenter(float partialTicks) {
        LivingEntity ownerEntity = ownerEntity();
        // The owner's interpolated position is at its feet, so half its height is added. If the
        // owner is not found, the shield's own position is used.
        if (following() && ownerEntity != null) {
            Vec3 pos = ownerEntity.m_20318_(partialTicks);
            return pos.m_82520_(0.0D, ownerEntity.m_20206_() * 0.5D, 0.0D);
        }
        return m_20318_(partialTicks);
    }

    public float radius() {
        return f_19804_.m_135370_(RADIUS);
    }

    public float previousRadius() {
        return previousRadius;
    }

    public float targetRadius() {
        return f_19804_.m_135370_(TARGET_RADIUS);
    }

    public int shieldHealth() {
        return f_19804_.m_135370_(HEALTH);
    }

    public int durationTicks() {
        return f_19804_.m_135370_(DURATION);
    }

    public int maxShieldHealth() {
        return f_19804_.m_135370_(MAX_HEALTH);
    }

    public int spellLevel() {
        return f_19804_.m_135370_(SPELL_LEVEL);
    }

    public boolean sealed() {
        return f_19804_.m_135370_(SEALED);
    }

    public boolean following() {
        return f_19804_.m_135370_(FOLLOWING);
    }

    public Collection<Impact> impacts() {
        return clientImpactView;
    }

    public long formedTime() {
        return f_19804_.m_135370_(FORMED_TIME);
    }

    /**
     * Runs when synced data values arrive, and only does its own work on clients, turning a new
     * IMPACT_TICK into a queued Impact. An impact is dropped when the counter is 0, the time is
     * unset, or it is already IMPACT_LIFETIME or more ticks old. It is also dropped when the
     * direction has squared length under 0.5, or when it lies within 2 ticks and a dot product
     * over 0.995 of a queued one. The queue is then trimmed to 7 before appending.
     */
    @Override
    public void m_269505_(List<SynchedEntityData.DataValue<?>> data) {
        super.m_269505_(data);
        if (!m_9236_().f_46443_) {
            return;
        }
        int tick = f_19804_.m_135370_(IMPACT_TICK);
        if (tick == clientImpactSequence) {
            return;
        }
        clientImpactSequence = tick;
        long startedAt = f_19804_.m_135370_(IMPACT_TIME);
        if (tick == 0 || startedAt < 0L || m_9236_().m_46467_() - startedAt >= IMPACT_LIFETIME) {
            return;
        }
        Vec3 normal = new Vec3(f_19804_.m_135370_(IMPACT_X), f_19804_.m_135370_(IMPACT_Y), f_19804_.m_135370_(IMPACT_Z));
        if (normal.m_82556_() < 0.5D) {
            return;
        }
        normal = normal.m_82541_();
        for (Impact previous : clientImpacts) {
            if (Math.abs(startedAt - previous.startedAt()) <= 2L && normal.m_82526_(previous.normal()) > 0.995D) {
                return;
            }
        }
        while (clientImpacts.size() >= MAX_CLIENT_IMPACTS) {
            clientImpacts.removeFirst();
        }
        clientImpacts.addLast(new Impact(normal, startedAt));
    }

    public boolean active() {
        // Health of zero makes a shield inactive even before close() removes it.
        return !closing && !m_213877_() && shieldHealth() > 0;
    }

    public boolean contains(Vec3 worldPos) {
        return contains(worldPos, 0.0D);
    }

    /**
     * Converts to coordinates relative to the entity position, which is the shape's centre for
     * both modes.
     */
    public boolean contains(Vec3 worldPos, double expand) {
        return containsLocal(worldPos.m_82546_(m_20182_()), expand);
    }

    /** 分发到"球形护盾"或"结界"的体积判定。 */
    public boolean containsLocal(Vec3 localPos, double expand) {
        return following()
                ? SphereGeometry.contains(localPos, radius(), expand)
                : BarrierGeometry.contains(localPos, radius(), expand);
    }

    public boolean intersects(AABB box) {
        Vec3 localCenter = box.m_82399_().m_82546_(m_20182_());
        return following()
                ? SphereGeometry.boxIntersects(localCenter, halfExtent(box), radius())
                : BarrierGeometry.boxIntersects(localCenter, halfExtent(box), radius());
    }

    public boolean fullyContains(AABB box) {
        Vec3 localCenter = box.m_82399_().m_82546_(m_20182_());
        return following()
                ? SphereGeometry.boxFullyInside(localCenter, halfExtent(box), radius())
                : BarrierGeometry.boxFullyInside(localCenter, halfExtent(box), radius());
    }

    /**
     * Half of each AABB side. For example, a 0.6 × 1.8 × 0.6 box gives (0.3, 0.9, 0.3).
     */
    private static Vec3 halfExtent(AABB box) {
        return new Vec3(
                (box.f_82291_ - box.f_82288_) / 2.0D,
                (box.f_82292_ - box.f_82289_) / 2.0D,
                (box.f_82293_ - box.f_82290_) / 2.0D);
    }

    /**
     * When the geometry helper returns null, the position is returned unchanged.
     */
    public Vec3 boundaryPosition(Vec3 worldPos, double inset) {
        Vec3 localPos = worldPos.m_82546_(m_20182_());
        Vec3 adjusted = following()
                ? SphereGeometry.pushOutside(localPos, radius(), inset)
                : BarrierGeometry.pushOutside(localPos, radius(), inset);
        return m_20182_().m_82549_(adjusted == null ? localPos : adjusted);
    }

    /** 取表面一点（世界坐标）。 */
    public Vec3 surfacePoint(Vec3 localDirection, double outset) {
        Vec3 localPoint = following()
                ? SphereGeometry.surfacePoint(localDirection, radius(), outset)
                : BarrierGeometry.surfacePoint(localDirection, radius(), outset);
        return m_20182_().m_82549_(localPoint);
    }

    /**
     * Takes world points and converts them to local coordinates itself.
     */
    public boolean crossesWall(Vec3 from, Vec3 to, double margin) {
        Vec3 center = m_20182_();
        return following()
                ? SphereGeometry.segmentCrosses(from.m_82546_(center), to.m_82546_(center), radius(), margin)
                : BarrierGeometry.segmentCrosses(from.m_82546_(center), to.m_82546_(center), radius(), margin);
    }

    /**
     * Unlike crossesWall, from and to must already be relative to the centre.
     */
    public double segmentEntryLocal(Vec3 from, Vec3 to, double margin) {
        return following()
                ? SphereGeometry.segmentEntry(from, to, radius(), margin)
                : BarrierGeometry.segmentEntry(from, to, radius(), margin);
    }

    public boolean boxOverlapsLocal(Vec3 centerLocal, Vec3 halfExtent, double margin) {
        return following()
                ? SphereGeometry.boxInside(centerLocal, halfExtent, radius(), margin)
                : BarrierGeometry.boxInside(centerLocal, halfExtent, radius(), margin);
    }

    public Vec3 pushBoxOutsideLocal(Vec3 centerLocal, Vec3 halfExtent, double margin) {
        return following()
                ? SphereGeometry.pushBoxOutside(centerLocal, halfExtent, radius(), margin)
                : BarrierGeometry.pushBoxOutside(centerLocal, halfExtent, radius(), margin);
    }

    public double segmentEntryBoxLocal(Vec3 fromLocal, Vec3 toLocal, Vec3 halfExtent, double margin) {
        // 两种模式都按球形计算盒子的入口。
        return SphereGeometry.segmentEntryBox(fromLocal, toLocal, halfExtent, radius(), margin);
    }

    public boolean owner(Entity entity) {
        return entity != null && owner(entity.m_20148_());
    }

    public boolean owner(UUID id) {
        return id != null && id.equals(ownerId());
    }

    public boolean member(Entity entity) {
        return entity != null && member(entity.m_20148_());
    }

    public boolean member(UUID id) {
        return id != null && occupants.contains(id);
    }

    public boolean departed(Entity entity) {
        return entity != null && departed.contains(entity.m_20148_());
    }

    /**
     * A repelled or departed entity is refused. Adding an existing member has no effect.
     */
    public void admit(Entity entity) {
        if (entity == null) {
            return;
        }
        UUID id = entity.m_20148_();
        if (repels(entity) || departed.contains(id)) {
            return;
        }
        occupants.add(id);
    }

    /**
     * The owner is never removed. A departure is only remembered while sealed, so an entity that
     * leaves during growth can still be collected again.
     */
    public void markExited(Entity entity) {
        if (entity == null) {
            return;
        }
        UUID id = entity.m_20148_();
        if (owner(id)) {
            return;
        }
        occupants.remove(id);
        if (sealed()) {
            departed.add(id);
        }
    }

    private boolean hostileEntity(Entity entity) {
        return entity instanceof LivingEntity living && hostile(living);
    }

    /** 某实体是否会被排斥。灵盾排斥除主人外的一切实体；结界排斥敌对生物与黑名单实体。 */
    public boolean repels(Entity entity) {
        if (following()) return !owner(entity);
        return hostileEntity(entity) || blacklisted(entity);
    }

    /** 该实体类型是否命中配置的排斥黑名单（支持以 * 结尾的前缀匹配）。 */
    public boolean blacklisted(Entity entity) {
        List<String> patterns = XianConfig.repelledEntities();
        if (patterns.isEmpty() || entity == null) {
            return false;
        }
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (key == null) {
            return false;
        }
        String id = key.toString();
        for (String pattern : patterns) {
            if (pattern.indexOf('*') >= 0) {
                String prefix = pattern.substring(0, pattern.indexOf('*')).toLowerCase(Locale.ROOT);
                if (id.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                    return true;
                }
            } else if (id.equalsIgnoreCase(pattern)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs every condition at once: active, a member, not repelled, and a bounding box wholly
     * inside the shape rather than merely touching it.
     */
    public boolean protects(LivingEntity target) {
        return active() && member(target) && !repels(target) && fullyContains(target.m_20191_());
    }

    public boolean ownerInside() {
        // Always false on clients, since the owner is only looked up in a ServerLevel.
        if (!active() || !(m_9236_() instanceof ServerLevel server) || ownerId() == null) {
            return false;
        }
        Entity entity = server.m_8791_(ownerId());
        return entity instanceof LivingEntity living && living.m_6084_() && fullyContains(living.m_20191_());
    }

    public AABB area() {
        // A 4-block margin beyond the radius, used as the scan box for occupant collection.
        return new AABB(m_20182_(), m_20182_()).m_82400_(radius() + 4.0F);
    }

    /** 以当前半径加上额外边距（负值按 0 处理）得到的搜索范围。 */
    public AABB searchArea(double clientExpansion) {
        return new AABB(m_20182_(), m_20182_()).m_82400_(radius() + Math.max(0.0D, clientExpansion));
    }

    public boolean hostile(LivingEntity target) {
        return hostile(target, resolveOwnerEntity());
    }

    /** 此结界的主人实体（仅服务端，找不到时返回 null）。 */
    private Entity resolveOwnerEntity() {
        // Uses the owner field, not ownerId(), so it stays null on clients and whenever the field
        // was never set.
        return owner == null ? null : (m_9236_() instanceof ServerLevel server ? server.m_8791_(owner) : null);
    }

    /**
     * 敌对判定：主人永不敌对；记录过的攻击者敌对；与主人结盟者不敌对；
     * 其余的 Enemy，以及正以结界成员为目标的 Mob 视为敌对。
     */
    private boolean hostile(LivingEntity target, Entity ownerEx) {
        // Order matters. A recorded attacker stays hostile even if it is allied with the owner,
        // because enemies is checked before the alliance test. A Mob counts as hostile when its
        // current target is a member.
        UUID id = target.m_20148_();
        if (id.equals(owner)) {
            return false;
        }
        if (enemies.contains(id)) {
            return true;
        }
        // 与主人结盟的生物（如主人的宠物）不视为敌对。
        if (ownerEx != null && target.m_7307_(ownerEx)) {
            return false;
        }
        return target instanceof Enemy
                || target instanceof Mob mob && mob.m_5448_() != null && occupants.contains(mob.m_5448_().m_20148_());
    }

    /** 把非玩家的攻击者记为敌人，移出成员，并在其处于界内时排出。 */
    public void markAttacker(Entity attacker) {
        // Players, non-living entities and the owner are never recorded as enemies.
        if (attacker instanceof Player
                || !(attacker instanceof LivingEntity living)
                || attacker.m_20148_().equals(owner)) {
            return;
        }
        enemies.add(attacker.m_20148_());
        occupants.remove(attacker.m_20148_());
        if (contains(living.m_20191_().m_82399_())) {
            BarrierProtection.expel(this, living);
        }
    }

    /**
     * Checks collision at the full target radius before sealing, and removes the barrier through
     * interruptExpansion if it would overlap a sealed one. Occupants are collected while SEALED is
     * still false, so every intersecting non-hostile entity can join. Only after that is the
     * barrier sealed and expiry set to now plus duration.
     */
    public void finishExpansion() {
        if (!active()) {
            return;
        }
        if (BarrierProtection.collidesWithSealedBarrier(this, targetRadius())) {
            interruptExpansion();
            return;
        }
        f_19804_.m_135381_(RADIUS, targetRadius());
        collectOccupants();
        f_19804_.m_135381_(SEALED, true);
        f_19804_.m_135381_(FORMED_TIME, m_9236_().m_46467_());
        expiry = m_9236_().m_46467_() + duration;
    }

    /**
     * Unlike close(), this never writes the broken-aegis marker. If the owner is a player still
     * casting this barrier spell, the cast is cancelled and a message is sent. Then 28 impact
     * particles are shown at the centre before removal.
     */
    private void interruptExpansion() {
        if (closing || m_213877_()) {
            return;
        }
        closing = true;
        if (m_9236_() instanceof ServerLevel server && owner != null) {
            if (server.m_8791_(owner) instanceof ServerPlayer player) {
                MagicData data = MagicData.getPlayerMagicData(player);
                if (data.isCasting() && data.getCastingSpell().getSpell() == XianSpells.BARRIER.get())
                    CancelCastPacket.cancelCast(player, false);
                player.m_5661_(Component.m_237115_("ui.immortal_spells.barrier_collision"), true);
            }
            impactEffect(m_20182_(), 28);
        }
        m_146870_();
    }

    private void collectOccupants() {
        if (following()) {
            // 灵盾只接纳主人，其余生物一律排出。
            collectAegisOccupants();
            return;
        }
        // 结界：回弹敌对生物，排出黑名单实体，其余相交的生物按封印状态纳入成员。
        Entity ownerEx = resolveOwnerEntity();
        boolean sealed = sealed();
        // Only living entities whose boxes intersect the shape are handled; spell entities are
        // skipped.
        for (LivingEntity entity : m_9236_().m_6443_(LivingEntity.class, area(), Entity::m_6084_)) {
            if (BarrierProtection.isSpellEntity(entity) || !intersects(entity.m_20191_())) continue;
            boolean player = entity instanceof Player;
            UUID id = entity.m_20148_();
            // Players are never sorted as hostile or blacklisted here, so they always fall through
            // to the membership branch.
            if (!player && hostile(entity, ownerEx)) {
                occupants.remove(id);
                retaliate(entity);
            } else if (!player && blacklisted(entity)) {
                // 黑名单命中：移出成员，界内者排出，不反击。
                occupants.remove(id);
                if (contains(entity.m_20191_().m_82399_())) {
                    BarrierProtection.expel(this, entity);
                }
            } else if (!sealed || member(id)) {
                // 封印后只保留已有成员；离开过封印结界的实体不再纳入。
                if (!departed.contains(id)) occupants.add(id);
            }
        }
    }

    /**
     * 灵盾（跟随护盾）专属的成员收集。
     *
     * <p>只有主人是成员；其余生物都移出成员，非玩家且中心在盾内者被排出。
     */
    private void collectAegisOccupants() {
        for (LivingEntity entity : m_9236_().m_6443_(LivingEntity.class, area(), Entity::m_6084_)) {
            if (BarrierProtection.isSpellEntity(entity)) continue;
            UUID id = entity.m_20148_();
            if (owner(id)) {
                occupants.add(id);
                continue;
            }
            // 非主人：移出成员；非玩家且在盾内则排出。
            occupants.remove(id);
            if (!(entity instanceof Player) && contains(entity.m_20191_().m_82399_())) {
                BarrierProtection.expel(this, entity);
            }
        }
    }

    /**
     * 把灵盾内的掉落物与经验球移到盾表面外侧。投射物与法术实体不在此处理。
     */
    private void ejectNonLiving() {
        Vec3 center = m_20182_();
        double radius = radius();
        for (Entity entity : m_9236_().m_6249_(this, new AABB(center, center).m_82400_(radius),
                e -> e.m_6084_() && !owner(e) && !(e instanceof LivingEntity) && !(e instanceof Projectile)
                        && (e instanceof ItemEntity || e instanceof ExperienceOrb)
                        && !BarrierProtection.isSpellEntity(e))) {
            Vec3 local = entity.m_20191_().m_82399_().m_82546_(center);
            if (!SphereGeometry.contains(local, radius, 0.0D)) {
                continue;
            }
            Vec3 land = center.m_82549_(SphereGeometry.surfacePoint(local, radius, 0.35D));
            entity.m_6034_(land.f_82479_, land.f_82480_, land.f_82481_);
            entity.f_19864_ = true;
        }
    }

    /**
     * The target's position is captured before expel moves it, so the impact point is where it
     * touched.
     */
    private void retaliate(LivingEntity target) {
        Vec3 impact = target.m_20182_();
        BarrierProtection.expel(this, target);
        retaliateAtBoundary(target, impact);
    }

    /** 对压到边界的生物施加反击；同一目标有 10 tick 冷却。 */
    public void retaliateAtBoundary(LivingEntity target, Vec3 impact) {
        // 青色灵盾不反击，只刷新冷却。
        if (following() && aegisStyle() == BarrierEntity.STYLE_CYAN) {
            retaliationCooldowns.put(target.m_20148_(), f_19797_ + 10);
            return;
        }
        long time = f_19797_;
        long ready = retaliationCooldowns.getOrDefault(target.m_20148_(), 0);
        if (time < ready || !active()) {
            return;
        }
        retaliationCooldowns.put(target.m_20148_(), (int) time + 10);
        float amount = retaliationDamage;
        if (target instanceof Player) {
            amount = following() ? 0.0F : PLAYER_CONTACT_DAMAGE + spellLevel();
        }
        if (amount > 0.0F) {
            Entity ownerEx = owner == null ? null : (m_9236_() instanceof ServerLevel server ? server.m_8791_(owner) : null);
            target.m_6469_(XianDamageSources.barrierDamage(m_9236_(), this, ownerEx), amount);
        }
        absorbOnContact(target, impact);
    }

    /**
     * 实体与边界的一段接触只结算一次盾血；调用 clearContact 后才会再次计费。
     */
    public void absorbOnContact(LivingEntity entity, Vec3 impact) {
        if (entity == null || !active()) {
            return;
        }
        UUID id = entity.m_20148_();
        // Set.add returns false when the id is already present, so a continuing contact is charged
        // only once.
        if (!contactAbsorbed.add(id)) {
            return;
        }
        absorb(impact);
    }

    public void clearContact(Entity entity) {
        if (entity != null) {
            contactAbsorbed.remove(entity.m_20148_());
        }
    }

    @Override
    public void m_8119_() {
        previousRadius = radius();
        super.m_8119_();
        if (m_9236_().f_46443_) {
            while (!clientImpacts.isEmpty()
                    && m_9236_().m_46467_() - clientImpacts.peekFirst().startedAt() >= IMPACT_LIFETIME) {
                clientImpacts.removeFirst();
            }
            return;
        }
        if (following()) {
            tickAegis();
            return;
        }
        boolean sealed = sealed();
        long time = m_9236_().m_46467_();
        if (!sealed) {
            if (++growthTicks > 70) {
                close();
                return;
            }
            float nextRadius = targetRadius() * Math.min(1.0F, growthTicks / 60.0F);
            if (BarrierProtection.collidesWithSealedBarrier(this, nextRadius)) {
                interruptExpansion();
                return;
            }
            f_19804_.m_135381_(RADIUS, nextRadius);
        } else if (time >= expiry) {
            close();
            return;
        }
        // Scans run every 2 ticks while growing and every 4 once sealed. Adding m_19879_() shifts
        // which world ticks match for each entity.
        int interval = sealed ? 4 : 2;
        if ((time + m_19879_()) % interval == 0L) {
            collectOccupants();
        }
        // Boons run on world ticks divisible by 5, and only after sealing.
        if (sealed && time % 5L == 0L) {
            applyBoons();
        }
    }

    /** 灵盾：紧贴主人体心，半径按主人当前体型刷新；每 2 tick 结算一次成员。 */
    private void tickAegis() {
        // Closes when the owner cannot be found on the server, is dead, or is missing the effect a
        // gold aegis needs. The shield moves only when off the owner's box centre by more than
        // 0.001 blocks, the square root of 1.0E-6. It resizes only on a change over 0.01. Example
        // of the schedule: bucket 13 is odd so no scan; 13 & 3 = 1 ejects items; 13 % 5 = 3 checks
        // contacts.
        Entity entity = m_9236_() instanceof ServerLevel server && ownerId() != null
                ? server.m_8791_(ownerId()) : null;
        if (!(entity instanceof LivingEntity caster) || !caster.m_6084_() || !keepsAlive(caster)) {
            close();
            return;
        }
        if (m_9236_().m_46467_() >= expiry) {
            close();
            return;
        }
        Vec3 center = caster.m_20191_().m_82399_();
        if (m_20182_().m_82557_(center) > 1.0E-6D) {
            this.m_6034_(center.f_82479_, center.f_82480_, center.f_82481_);
        }
        float want = aegisRadius(caster);
        if (Math.abs(want - radius()) > 0.01F) {
            f_19804_.m_135381_(RADIUS, want);
            f_19804_.m_135381_(TARGET_RADIUS, want);
        }
        long time = m_9236_().m_46467_();
        long bucket = time + m_19879_();
        // 成员扫描每 2 tick 一次；非生物清扫与接触检测错开到不同的 tick。
        if ((bucket & 1L) == 0L) {
            collectOccupants();
        }
        if ((bucket & 3L) == 1L) {
            ejectNonLiving();
        }
        if (bucket % 5L == 3L) {
            updateShieldContacts();
        }
        // 灵盾不施加任何增益效果。
    }

    /** 金色灵盾要求主人保有护身辉光效果，其他风格总是存续。 */
    private boolean keepsAlive(LivingEntity caster) {
        // Only the gold style depends on the owner's effect; cyan always passes.
        int style = aegisStyle();
        return style != BarrierEntity.STYLE_GOLD
                || caster.m_21023_(XianEffects.IMMORTAL_PRESENCE.get());
    }

    /**
     * 灵盾与他人封印结界接触时双方各损耗 1 点盾血；每次接触只结算一次，
     * 分离后才会再次结算。
     */
    private void updateShieldContacts() {
        // Only counts active, sealed, non-following barriers in the same level whose owner
        // differs. The contact flag is passed to spheresTouch so it knows whether the pair already
        // touched. Each new contact costs both shields 1 point with 6 particles, and the loop
        // stops once this shield is no longer active.
        UUID ownerId = ownerId();
        if (ownerId == null) {
            return;
        }
        Vec3 center = m_20182_();
        for (BarrierEntity other : BarrierProtection.barriers()) {
            if (other == this || other.m_9236_() != m_9236_() || !other.active() || !other.sealed() || other.following()) {
                continue;
            }
            UUID otherOwner = other.ownerId();
            if (otherOwner != null && otherOwner.equals(ownerId)) {
                continue;
            }
            Vec3 distance = center.m_82546_(other.m_20182_());
            UUID otherId = other.m_20148_();
            if (SphereGeometry.spheresTouch(distance, other.radius(), radius(), shieldContacts.contains(otherId))) {
                if (shieldContacts.add(otherId)) {
                    other.absorbPoints(1, center, 6);
                    absorbPoints(1, other.m_20182_(), 6);
                }
            } else {
                shieldContacts.remove(otherId);
            }
            if (!active()) {
                break;
            }
        }
    }

    /**
     * Each member still alive, intersecting and not repelled gets three effects for 100 ticks at
     * amplifier 0. An effect is only reapplied when it is missing or has under 20 ticks left, so
     * members already holding it are not refreshed every run.
     */
    private void applyBoons() {
        if (!active() || !(m_9236_() instanceof ServerLevel server) || occupants.isEmpty()) {
            return;
        }
        for (UUID id : occupants) {
            Entity entity = server.m_8791_(id);
            if (!(entity instanceof LivingEntity living) || !living.m_6084_() || BarrierProtection.isSpellEntity(living)) continue;
            if (!member(id) || !intersects(living.m_20191_()) || repels(living)) continue;
            if (needsRefresh(living, MobEffects.f_19618_))
                living.m_7292_(new MobEffectInstance(MobEffects.f_19618_, 100, 0, true, false, true));
            if (needsRefresh(living, MobEffects.f_19605_))
                living.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, 0, true, false, true));
            if (needsRefresh(living, MobEffects.f_19596_))
                living.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 100, 0, true, false, true));
        }
    }

    /**
     * With boons every 5 ticks and a 100-tick duration, the 20-tick threshold means each effect is
     * reapplied before it can run out.
     */
    private static boolean needsRefresh(LivingEntity entity, MobEffect effect) {
        MobEffectInstance current = entity.m_21124_(effect);
        return current == null || current.m_19557_() < 20;
    }

    /** 盾承受 1 点伤害；结界持续时间不因承伤缩短。 */
    public boolean absorb() {
        return absorb(null);
    }

    /** 盾承受 1 点伤害；命中方向只用于表面的撞击效果。 */
    public boolean absorb(Vec3 impactSource) {
        return absorbPoints(1, impactSource, 4);
    }

    /**
     * Returns false when inactive or when points is zero or negative; otherwise true, even on
     * clients where nothing changes. The server takes the direction from the centre to the source,
     * using straight up when it is null or coincident. It syncs that direction, time and bumped
     * counter, shows particles 0.015 outside the surface, and lowers health without going below
     * zero. Example: health 3 with 5 points gives 0, then close().
     */
    public boolean absorbPoints(int points, Vec3 impactSource, int visualCount) {
        if (!active() || points <= 0) {
            return false;
        }
        if (!m_9236_().f_46443_) {
            Vec3 input = impactSource == null ? new Vec3(0.0D, 1.0D, 0.0D) : impactSource.m_82546_(m_20182_());
            if (input.m_82556_() < 1.0E-8D) input = new Vec3(0.0D, 1.0D, 0.0D);
            input = input.m_82541_();
            // 命中方向同步给客户端，用于在对应表面位置显示撞击效果。
            Vec3 point = surfacePoint(input, 0.015D);
            f_19804_.m_135381_(IMPACT_X, (float) input.f_82479_);
            f_19804_.m_135381_(IMPACT_Y, (float) input.f_82480_);
            f_19804_.m_135381_(IMPACT_Z, (float) input.f_82481_);
            f_19804_.m_135381_(IMPACT_TIME, m_9236_().m_46467_());
            f_19804_.m_135381_(IMPACT_TICK, f_19804_.m_135370_(IMPACT_TICK) + 1);
            impactEffect(point, visualCount);
            f_19804_.m_135381_(HEALTH, Math.max(0, shieldHealth() - points));
            if (shieldHealth() <= 0) {
                close();
            }
        }
        return true;
    }

    /**
     * The second particle burst uses half of visualCount but never fewer than 4, so 6 gives 4 and
     * 28 gives 14.
     */
    private void impactEffect(Vec3 point, int visualCount) {
        if (m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123810_,
                    point.f_82479_, point.f_82480_, point.f_82481_, visualCount, 0.32, 0.32, 0.32, 0.035);
            server.m_8767_(ParticleTypes.f_175830_,
                    point.f_82479_, point.f_82480_, point.f_82481_, Math.max(4, visualCount / 2), 0.22, 0.22, 0.22, 0.08);
            server.m_6263_(null, point.f_82479_, point.f_82480_, point.f_82481_,
                    SoundEvents.f_12346_, SoundSource.PLAYERS, 0.8F, 1.65F);
        }
    }

    /**
     * The broken marker is written only for a gold aegis whose health reached zero. Closing from
     * expiry or from losing the owner's effect leaves no marker.
     */
    public void close() {
        if (closing || m_213877_()) {
            return;
        }
        closing = true;
        // 金色灵盾被打碎时，在主人的 persistentData 中留下标记。
        if (following() && shieldHealth() <= 0
                && aegisStyle() == STYLE_GOLD
                && m_9236_() instanceof ServerLevel server && ownerId() != null) {
            Entity entity = server.m_8791_(ownerId());
            if (entity != null) {
                entity.getPersistentData().m_128379_("immortal_spells:aegis_broken", true);
            }
        }
        m_146870_();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return amount > 0.0F && absorb(source.m_7270_());
    }

    @Override
    public void m_6074_() {
        absorb();
    }

    /** 只有结界可被选中，灵盾不可。 */
    @Override
    public boolean m_6087_() {
        return active() && !following();
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6051_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        return distance < 25_600.0D;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (ownerId() != null)
            tag.m_128362_("Owner", ownerId());
        tag.m_128350_("Radius", radius());
        tag.m_128350_("TargetRadius", targetRadius());
        tag.m_128405_("ShieldHealth", shieldHealth());
        tag.m_128405_("MaxShieldHealth", maxShieldHealth());
        tag.m_128405_("SpellLevel", spellLevel());
        tag.m_128405_("Duration", duration);
        tag.m_128405_("DurationView", f_19804_.m_135370_(DURATION));
        tag.m_128350_("RetaliationDamage", retaliationDamage);
        tag.m_128405_("Growth", growthTicks);
        tag.m_128356_("Expiry", expiry);
        tag.m_128379_("Sealed", sealed());
        tag.m_128379_("Following", following());
        tag.m_128405_("AegisStyle", aegisStyle());
        ListTag list = new ListTag();
        occupants.forEach(id -> list.add(StringTag.m_129297_(id.toString())));
        tag.m_128365_("Occupants", list);
        ListTag hostiles = new ListTag();
        enemies.forEach(id -> hostiles.add(StringTag.m_129297_(id.toString())));
        tag.m_128365_("Enemies", hostiles);
        ListTag outside = new ListTag();
        departed.forEach(id -> outside.add(StringTag.m_129297_(id.toString())));
        tag.m_128365_("Departed", outside);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        setOwner(tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null);
        f_19804_.m_135381_(RADIUS, tag.m_128457_("Radius"));
        f_19804_.m_135381_(TARGET_RADIUS, Math.max(0.5F, tag.m_128457_("TargetRadius")));
        int saved = Math.max(0, tag.m_128451_("ShieldHealth"));
        f_19804_.m_135381_(HEALTH, saved);
        f_19804_.m_135381_(MAX_HEALTH, tag.m_128441_("MaxShieldHealth") ? Math.max(1, tag.m_128451_("MaxShieldHealth"))
                : Math.max(1, saved));
        f_19804_.m_135381_(SEALED, tag.m_128471_("Sealed"));
        f_19804_.m_135381_(FOLLOWING, tag.m_128471_("Following"));
        f_19804_.m_135381_(AEGIS_STYLE, Math.max(0, Math.min(1, tag.m_128451_("AegisStyle"))));
        f_19804_.m_135381_(SPELL_LEVEL, Math.max(1, tag.m_128451_("SpellLevel")));
        duration = tag.m_128451_("Duration");
        f_19804_.m_135381_(DURATION, tag.m_128441_("DurationView") ? tag.m_128451_("DurationView") : Math.max(0, duration));
        retaliationDamage = tag.m_128457_("RetaliationDamage");
        growthTicks = tag.m_128451_("Growth");
        expiry = tag.m_128454_("Expiry");
        for (Tag value : tag.m_128437_("Occupants", 8)) {
            occupants.add(UUID.fromString(value.m_7916_()));
        }
        for (Tag value : tag.m_128437_("Enemies", 8)) {
            enemies.add(UUID.fromString(value.m_7916_()));
        }
        for (Tag value : tag.m_128437_("Departed", 8)) {
            departed.add(UUID.fromString(value.m_7916_()));
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
