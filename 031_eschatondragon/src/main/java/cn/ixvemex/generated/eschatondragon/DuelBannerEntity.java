/*
 * Server-side banner entity that holds a duel zone of radius RADIUS around its own position. Each
 * server tick it checks expiry, draws a particle ring, adds or removes an attack-speed penalty on
 * its caster depending on distance, and tracks hostile living entities inside the sphere, pulling
 * those that walk out back to the centre. setCaster sets the caster UUID and end tick, which are
 * saved to NBT. The penalty is also removed when the caster is gone and in remove, and
 * casterInRange lets other code test a player against all of that player's banners.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 战旗实体。
 *
 * <ul>
 *   <li><b>范围</b>：{@link #RADIUS} 格。</li>
 *   <li><b>持有者攻速修正</b>：持有者在旗内时附加攻击速度修正（{@code ADD_MULTIPLIED_TOTAL -0.2}，
 *       瞬时属性不落盘），离开范围或旗被移除时撤销。</li>
 *   <li><b>敌压制</b>：敌对进入范围后被记录；离开范围时若与上次记录位置的位移不超过
 *       {@link #TELEPORT_STEP}，被传送回旗心。</li>
 *   <li><b>持续时间</b>：到达结束游戏 tick、或持有者不在线/死亡时移除，移除时附带灵魂焰爆散。</li>
 *   <li><b>持久化</b>：caster UUID + 结束游戏 tick 写入 NBT。</li>
 * </ul>
 */
public class DuelBannerEntity extends Entity {

    /** 旗影响半径（格）。 */
    public static final double RADIUS = 5.0D;

    /**
     * The ring has 12 points, 24 on the first tick, and is redrawn every 5 ticks.
     */
    private static final int RING_POINTS = 12;
    private static final int RING_INTERVAL = 5;

    /** 敌对离开范围时位移超过此值视为瞬移，不拉回。 */
    private static final double TELEPORT_STEP = 4.0D;

    private static final ResourceLocation SPEED_ID = ResourceLocation.fromNamespaceAndPath(
            "eschaton_dragon", "warrior_soul_duel_speed");

    private UUID caster;
    private long endGameTime;
    /**
     * UUIDs of targets seen inside the sphere and not yet released; lastPositions holds an entry
     * for each of them.
     */
    private final Set<UUID> inside = new HashSet<>();
    /** 各敌对 UUID → 最近一次在范围内记录的位置，用于判定离开时的位移。 */
    private final Map<UUID, Vec3> lastPositions = new HashMap<>();

    /**
     * noPhysics and invulnerability keep the banner from being moved or damaged while it stands.
     */
    public DuelBannerEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setInvulnerable(true);
    }

    /** 设置签名与时限；{@code durationTicks} 为自此刻起的游戏 tick 数。 */
    public void setCaster(Player player, int durationTicks) {
        this.caster = player.getUUID();
        // Absolute end tick: placed at game time 1000 with 200 ticks, it expires once game time
        // reaches 1200. Without this call endGameTime stays 0 and the banner is discarded on its
        // first server tick.
        this.endGameTime = this.level().getGameTime() + durationTicks;
    }

    public UUID caster() {
        return this.caster;
    }

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Caster")) {
            this.caster = tag.getUUID("Caster");
        }
        // A missing End tag reads as 0, which expires the banner on the next tick.
        this.endGameTime = tag.getLong("End");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.caster != null) {
            tag.putUUID("Caster", this.caster);
        }
        tag.putLong("End", this.endGameTime);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            return;
        }

        if (this.level().getGameTime() >= this.endGameTime) {
            this.discard();
            return;
        }

        // Runs on tick 1 and then on ticks 5, 10, 15 and so on.
        if (this.level() instanceof ServerLevel server
                && (this.tickCount == 1 || this.tickCount % RING_INTERVAL == 0)) {
            spawnRing(server, this.tickCount == 1);
        }

        // getCasterPlayer searches only this level, so a caster who is offline or in another
        // dimension counts as absent and ends the banner.
        Player owner = getCasterPlayer();
        if (owner == null || !owner.isAlive()) {
            // 持有者不在线/死亡：撤销本旗给予的攻速修正并移除本旗。
            removeCasterSpeed();
            this.discard();
            return;
        }

        // 持有者在范围内施加攻速修正，出范围撤销。
        if (owner.distanceToSqr(this) <= RADIUS * RADIUS) {
            applySpeed(owner);
        } else {
            removeSpeed(owner);
        }

        if (!(this.level() instanceof ServerLevel server)) {
            return;
        }

        // The cube is only a coarse query; the squared-distance test below trims it to the sphere.
        AABB area = new AABB(
                this.getX() - RADIUS, this.getY() - RADIUS, this.getZ() - RADIUS,
                this.getX() + RADIUS, this.getY() + RADIUS, this.getZ() + RADIUS);
        for (LivingEntity target : server.getEntitiesOfClass(LivingEntity.class, area)) {
            if (target == owner || target.isAlliedTo(owner) || target.isSpectator() || !target.isAlive()
                    || target.distanceToSqr(this) > RADIUS * RADIUS) {
                continue;
            }
            UUID id = target.getUUID();
            this.inside.add(id);
            // putIfAbsent keeps the first-entry position; the loop below overwrites it each tick
            // while the target stays inside.
            this.lastPositions.putIfAbsent(id, target.position());
        }
        Iterator<UUID> iterator = this.inside.iterator();
        while (iterator.hasNext()) {
            UUID id = iterator.next();
            Entity entity = server.getEntity(id);
            // Dead, unloaded or removed targets are dropped from both collections so they are
            // never teleported.
            if (!(entity instanceof LivingEntity target) || !target.isAlive()) {
                iterator.remove();
                this.lastPositions.remove(id);
                continue;
            }
            Vec3 cur = target.position();
            Vec3 last = this.lastPositions.get(id);
            double d2 = target.distanceToSqr(this);
            if (d2 <= RADIUS * RADIUS) {
                this.lastPositions.put(id, cur);
                continue;
            }
            // Step is measured from the last tick the target was inside. A target at 4.8 blocks
            // that moves to 5.3 covers about 0.5 and is pulled back; one that covers more than 4
            // blocks in that tick is released.
            double step = last == null ? 0.0D : cur.distanceTo(last);
            // The target leaves tracking either way; once pulled back, the scan on the next tick
            // records it again.
            iterator.remove();
            this.lastPositions.remove(id);
            if (step <= TELEPORT_STEP) {
                target.teleportTo(this.getX(), this.getY(), this.getZ());
            }
        }
    }

    private Player getCasterPlayer() {
        return this.caster == null ? null : this.level().getPlayerByUUID(this.caster);
    }

    /** 先在当前维度查找持有者，找不到再查服务器玩家列表（用于清理瞬时属性）。 */
    private Player findCaster() {
        Player online = getCasterPlayer();
        if (online != null) {
            return online;
        }
        if (this.caster != null && this.level().getServer() != null) {
            return this.level().getServer().getPlayerList().getPlayer(this.caster);
        }
        return null;
    }

    private void removeCasterSpeed() {
        removeSpeed(findCaster());
    }

    private void spawnRing(ServerLevel level, boolean initial) {
        // Angle step is 2π/points: 30° apart normally, 15° on the first tick.
        int points = initial ? RING_POINTS * 2 : RING_POINTS;
        for (int i = 0; i < points; i++) {
            double a = (2.0D * Math.PI * i) / points;
            double x = this.getX() + Math.cos(a) * RADIUS;
            double z = this.getZ() + Math.sin(a) * RADIUS;
            // Even indices use normal flame and odd ones soul fire, so the ring alternates
            // colours.
            ParticleOptions kind = (i & 1) == 0 ? ParticleTypes.FLAME : ParticleTypes.SOUL_FIRE_FLAME;
            level.sendParticles(kind, x, this.getY() + 0.1D, z, 1, 0.0D, initial ? 0.25D : 0.02D, 0.0D, 0.0D);
        }
        if (initial) {
            level.sendParticles(ParticleTypes.CRIT, this.getX(), this.getY() + 1.0D, this.getZ(),
                    24, 0.5D, 0.8D, 0.5D, 0.06D);
        }
    }

    private static void applySpeed(Player player) {
        AttributeInstance speed = player.getAttribute(Attributes.ATTACK_SPEED);
        // The modifier is added at most once per id, so calling this every tick does not stack it.
        if (speed == null || speed.hasModifier(SPEED_ID)) {
            return;
        }
        // ADD_MULTIPLIED_TOTAL scales the final value by 0.8: an attack speed of 4.0 becomes 3.2.
        speed.addTransientModifier(new AttributeModifier(
                SPEED_ID, -0.20D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    private static void removeSpeed(Player player) {
        if (player == null) {
            return;
        }
        AttributeInstance speed = player.getAttribute(Attributes.ATTACK_SPEED);
        if (speed != null) {
            speed.removeModifier(SPEED_ID);
        }
    }

    @Override
    public void remove(RemovalReason reason) {
        // 旗被移除时撤销攻速修正。
        removeCasterSpeed();
        // The burst plays only for DISCARDED or KILLED, so unloading with the chunk or changing
        // dimension shows no particles.
        if (this.level() instanceof ServerLevel server
                && (reason == RemovalReason.DISCARDED || reason == RemovalReason.KILLED)) {
            server.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, this.getX(), this.getY() + 0.5D,
                    this.getZ(), 24, 0.5D, 0.6D, 0.5D, 0.03D);
        }
        super.remove(reason);
    }

    /**
     * 持有者是否身处自己某面战旗的范围内（仅服务端判定，客户端恒为 false）。
     */
    public static boolean casterInRange(Player player) {
        if (player == null || player.level().isClientSide()) {
            return false;
        }
        double r2 = RADIUS * RADIUS;
        for (DuelBannerEntity banner : player.level().getEntitiesOfClass(
                DuelBannerEntity.class, player.getBoundingBox().inflate(RADIUS + 2.0D))) {
            if (banner.caster != null && banner.caster.equals(player.getUUID())
                    && banner.distanceToSqr(player) <= r2) {
                return true;
            }
        }
        return false;
    }
}
