/*
 * Implements one projectile entity with three kinds chosen by a synced integer. Kind 0 (spike) and
 * kind 1 (chain) fly in a straight line with no gravity or drag. Kind 2 (binding) sits on a target
 * and pins it to an anchor point. Flying kinds check for hits on the server each tick and expire
 * after 40 ticks or when their owner is gone. An entity hit damages and infects the target, and a
 * chain hit also calls bind to spawn a binding on it. Bindings end when their time runs out, the
 * target is no longer eligible or moves over 4 blocks away, or clearBindings removes them; no
 * projectile survives a reload.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class ThornProjectile extends Projectile {
    /**
     * KIND and TARGET are synced so the client renderer and other clients can read the kind and
     * the bound entity's id.
     */
    private static final EntityDataAccessor<Integer> KIND =
            SynchedEntityData.m_135353_(ThornProjectile.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> TARGET =
            SynchedEntityData.m_135353_(ThornProjectile.class, EntityDataSerializers.f_135028_);
    /**
     * anchor lives only on the server instance: it is neither synced nor saved.
     */
    private Vec3 anchor;
    /**
     * Remaining binding ticks; bind overwrites the default of 40.
     */
    private int bindTicks = 40;

    public ThornProjectile(EntityType<? extends ThornProjectile> type, Level level) { super(type, level); }

    @Override protected void m_8097_() {
        f_19804_.m_135372_(KIND, 0);
        // TARGET stays -1 for flying kinds; only bind sets it to a real entity id.
        f_19804_.m_135372_(TARGET, -1);
    }

    // 0 = spike, 1 = chain, 2 = binding that holds TARGET in place
    public int kind() { return f_19804_.m_135370_(KIND); }

    /**
     * Here target is a direction, not a point: it is normalized for the 0.55-block offset from the
     * owner's eyes and then passed on as the direction of travel.
     */
    public static void fire(LivingEntity owner, Vec3 target, boolean safe) {
        fire(owner, owner.m_146892_().m_82549_(target.m_82541_().m_82490_(0.55)), target, safe);
    }

    /**
     * When safe is true, the projectile becomes the chain kind with speed 0.8; otherwise it is the
     * spike kind with speed 1.25. Both have zero inaccuracy.
     */
    public static void fire(LivingEntity owner, Vec3 start, Vec3 target, boolean safe) {
        ThornProjectile thorn = GeneratedMod.THORN_PROJECTILE.get().m_20615_(owner.m_9236_());
        if (thorn == null) return;
        thorn.m_5602_(owner);
        thorn.f_19804_.m_135381_(KIND, safe ? 1 : 0);
        thorn.m_146884_(start);
        thorn.m_6686_(target.f_82479_, target.f_82480_, target.f_82481_, safe ? 0.8F : 1.25F, 0.0F);
        owner.m_9236_().m_7967_(thorn);
    }

    /**
     * Only bindings within 8 blocks of the target whose TARGET matches its id are found and
     * removed.
     */
    public static void clearBindings(LivingEntity target) {
        for (ThornProjectile thorn : target.m_9236_().m_6443_(ThornProjectile.class,
                target.m_20191_().m_82400_(8.0),
                entity -> entity.kind() == 2 && entity.f_19804_.m_135370_(TARGET) == target.m_19879_())) {
            thorn.m_146870_();
        }
    }

    /**
     * The checks run in this order: skip a target that a boss within 8 blocks is swallowing, skip
     * on the client or for an ineligible target, and skip if a binding on this target already
     * exists within 3 blocks, so bindings never stack. The binding then spawns on the target's
     * position, and that position becomes the anchor.
     */
    public static void bind(LivingEntity owner, LivingEntity target, int ticks) {
        if (!target.m_9236_().m_6443_(NetshaEntity.class, target.m_20191_().m_82400_(8.0),
                boss -> boss.swallowing(target)).isEmpty()) return;
        if (owner.m_9236_().f_46443_ || !eligible(owner, target)) return;
        if (!target.m_9236_().m_6443_(ThornProjectile.class,
                target.m_20191_().m_82400_(3.0),
                thorn -> thorn.kind() == 2 && thorn.f_19804_.m_135370_(TARGET) == target.m_19879_()).isEmpty()) {
            return;
        }
        ThornProjectile thorn = GeneratedMod.THORN_PROJECTILE.get().m_20615_(owner.m_9236_());
        if (thorn == null) return;
        thorn.m_5602_(owner);
        thorn.f_19804_.m_135381_(KIND, 2);
        thorn.f_19804_.m_135381_(TARGET, target.m_19879_());
        thorn.anchor = target.m_20182_();
        thorn.m_146884_(thorn.anchor);
        thorn.bindTicks = ticks;
        // The target is dismounted so the binding can hold its position directly.
        target.m_8127_();
        owner.m_9236_().m_7967_(thorn);
    }

    /**
     * Bosses and tentacles use their own enemy rules. For any other owner, a null owner means
     * false; otherwise neither side may be allied to the other, and a player target must not be in
     * creative mode and, against a player owner, must be one that owner can harm.
     */
    private static boolean eligible(Entity owner, Entity entity) {
        if (!(entity instanceof LivingEntity target) || !target.m_6084_()
                || target == owner || target.m_5833_()) return false;
        if (owner instanceof NetshaEntity boss) return boss.combatEnemy(target);
        if (owner instanceof TentacleEntity child) return child.combatEnemy(target);
        return owner != null && !owner.m_7307_(target) && !target.m_7307_(owner)
                && (!(target instanceof Player player) || !player.m_7500_()
                && (!(owner instanceof Player hostile) || hostile.m_7099_(player)));
    }

    @Override protected boolean m_5603_(Entity entity) {
        // Ineligible entities such as allies are filtered out of hit detection, so flying thorns
        // pass through them.
        return super.m_5603_(entity) && eligible(m_19749_(), entity);
    }

    @Override public void m_8119_() {
        super.m_8119_();
        if (kind() == 2) {
            // Clients skip the binding logic and only keep the entity for rendering.
            if (m_9236_().f_46443_) return;
            Entity raw = m_9236_().m_6815_(f_19804_.m_135370_(TARGET));
            // Short-circuiting means bindTicks is counted down only while the target is valid:
            // with 40 ticks, the countdown reaches 0 and removes the binding on its 40th valid
            // tick.
            if (!(raw instanceof LivingEntity target) || !eligible(m_19749_(), target)
                    || --bindTicks <= 0) {
                m_146870_();
                return;
            }
            // If no anchor was set, the binding's own position is used instead.
            if (anchor == null) anchor = m_20182_();
            // 16.0 is a squared distance, so a target pushed more than 4 blocks from the anchor
            // breaks free.
            if (target.m_20182_().m_82557_(anchor) > 16.0) {
                m_146870_();
                return;
            }
            // Horizontal and upward velocity are zeroed, but any downward speed is kept, so a
            // bound target can still fall.
            target.m_20334_(0.0, Math.min(0.0, target.m_20184_().f_82480_), 0.0);
            if (target instanceof Mob mob) mob.m_21573_().m_26573_();
            // The target is snapped back only if its box, moved to the anchor, would not collide;
            // otherwise it stays where it is for this tick.
            if (m_9236_().m_45756_(target,
                    target.m_20191_().m_82383_(anchor.m_82546_(target.m_20182_())))) {
                target.m_6021_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
            }
            // Marks the velocity change so it is sent to clients, which makes the freeze visible
            // for player targets.
            target.f_19812_ = true;
            return;
        }
        if (!m_9236_().f_46443_) {
            // The 40-tick lifetime and the owner check run only on the server, which owns removal.
            if (f_19797_ > 40 || m_19749_() == null || !m_19749_().m_6084_()) {
                m_146870_();
                return;
            }
            // The hit test uses the current motion before the move, and m_5603_ filters entity
            // candidates. Any non-miss hit removes the thorn after handling, including block hits.
            var hit = ProjectileUtil.m_278158_(this, this::m_5603_);
            if (hit.m_6662_() != HitResult.Type.MISS) {
                m_6532_(hit);
                m_146870_();
                return;
            }
        }
        // Both sides move the thorn by its raw velocity each tick, with no gravity or slowdown,
        // then turn it to face that velocity.
        m_146884_(m_20182_().m_82549_(m_20184_()));
        m_37283_();
    }

    @Override protected void m_5790_(EntityHitResult hit) {
        if (m_9236_().f_46443_ || !(m_19749_() instanceof LivingEntity owner)
                || !(hit.m_82443_() instanceof LivingEntity target)
                || !eligible(owner, target)) return;
        // A chain deals 6 damage and a spike 10. Infection follows only if the damage landed and
        // lasts 160 ticks from a player owner, 120 otherwise.
        boolean hurt = target.m_6469_(m_269291_().m_269104_(this, owner), kind() == 1 ? 6.0F : 10.0F);
        if (hurt) ThornEffect.infect(target, owner, owner instanceof Player ? 160 : 120);
        // A chain binds for 70 ticks when fired by a twisted boss and 40 otherwise.
        if (hurt && kind() == 1) bind(owner, target,
                owner instanceof NetshaEntity boss && boss.twisted() ? 70 : 40);
    }

    @Override protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Kind", kind());
    }
    // Thorns are not kept across reloads.
    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        m_146870_();
    }
    /**
     * A modded entity needs the Forge spawning packet so clients create it with its type.
     */
    @Override public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
