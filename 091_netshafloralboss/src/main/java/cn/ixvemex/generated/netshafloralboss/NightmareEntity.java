/*
 * Drives a hostile entity that is unkillable and ignores ordinary movement, bound to one viewing
 * player through a synced UUID. The entity moves through a numeric mode (0 waiting, 1 wind-up, 2
 * pursuit, 3 and 4 short timed states) kept in synced data, with `age` counting ticks within the
 * current mode. Each server tick re-resolves the viewer, discards the entity when the viewer is
 * gone or out of range, turns to face them, then runs the branch for the current mode. Pursuit
 * steers with its own gravity, wall climbing, step-ups and block clearing through `groundedMove`,
 * and starts timed combat actions whose progress is kept in the `COMBAT` and `COMBAT_AGE` synced
 * values.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

public final class NightmareEntity
        extends Monster {
    private static final EntityDataAccessor<Integer> MODE =
            SynchedEntityData.m_135353_(NightmareEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Optional<UUID>> VIEWER =
            SynchedEntityData.m_135353_(NightmareEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Integer> COMBAT =
            SynchedEntityData.m_135353_(NightmareEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> COMBAT_AGE =
            SynchedEntityData.m_135353_(NightmareEntity.class, EntityDataSerializers.f_135028_);
    private Vec3 wallDirection = Vec3.f_82478_;
    private Vec3 combatAim = Vec3.f_82478_;
    private int age;
    private int attackCooldown;
    private int swordArrayCooldown = 80;
    private boolean behind;
    private boolean climbing;
    private boolean visitorEncounter;
    private double fallSpeed;

    public int combatAction() {
        return this.f_19804_.m_135370_(COMBAT);
    }

    public int combatAge() {
        return this.f_19804_.m_135370_(COMBAT_AGE);
    }

    /**
     * Starts a timed action by resetting its tick counter to 0; the aim is stored server-side only
     * and is read when action 1 casts.
     */
    private void beginCombat(int action, Vec3 aim) {
        this.f_19804_.m_135381_(COMBAT, action);
        this.f_19804_.m_135381_(COMBAT_AGE, 0);
        this.combatAim = aim;
    }

    /**
     * Visitor encounters skip the viewer eligibility check in the tick, so they survive while that
     * check would fail; `configure` runs first and resets `age` and the mode.
     */
    public void configureVisitor(ServerPlayer p, int mode) {
        this.configure(p, mode, false);
        this.visitorEncounter = true;
    }

    /**
     * Left empty so the base movement never runs; all motion goes through `groundedMove`.
     */
    public void m_7023_(Vec3 input) {
    }

    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    /**
     * Refuses the move unless both horizontal corners of the target box are in loaded chunks,
     * measured at the current height. Velocity is zeroed before and after so nothing carries into
     * the next tick. `fallSpeed` is cleared on landing or on any vertical collision, including a
     * ceiling hit.
     */
    private void groundedMove(Vec3 horizontal, double vertical) {
        this.m_20242_(false);
        this.m_20256_(Vec3.f_82478_);
        AABB next = this.m_20191_().m_82386_(horizontal.f_82479_, vertical, horizontal.f_82481_);
        // only move when both corners of the target box are in loaded chunks
        if (!this.m_9236_().m_46805_(BlockPos.m_274561_(next.f_82288_, this.m_20186_(), next.f_82290_))) {
            return;
        }
        if (!this.m_9236_().m_46805_(BlockPos.m_274561_(next.f_82291_, this.m_20186_(), next.f_82293_))) {
            return;
        }
        this.m_6478_(MoverType.SELF, new Vec3(horizontal.f_82479_, vertical, horizontal.f_82481_));
        if (this.m_20096_() || this.f_19863_) {
            this.fallSpeed = 0.0;
        }
        this.m_20256_(Vec3.f_82478_);
        this.f_19812_ = true;
    }

    /**
     * Adds 0.08 of downward speed per call, capped at -0.8: starting from 0 it reads -0.08, -0.16,
     * … and reaches the cap on the tenth call.
     */
    private double gravity() {
        this.fallSpeed = Math.max(-0.8, this.fallSpeed - 0.08);
        return this.fallSpeed;
    }

    /**
     * Checks +x, -x, +z, -z in that order, using the box shrunk by 0.03 and shifted 0.16 that way,
     * and returns the first direction that would collide, or the zero vector if none does.
     */
    private Vec3 touchingWall() {
        for (Vec3 dir : new Vec3[]{new Vec3(1.0, 0.0, 0.0), new Vec3(-1.0, 0.0, 0.0), new Vec3(0.0, 0.0, 1.0), new Vec3(0.0, 0.0, -1.0)}) {
            AABB probe = this.m_20191_().m_82406_(0.03).m_82383_(dir.m_82490_(0.16));
            if (this.m_9236_().m_45756_(this, probe)) continue;
            return dir;
        }
        return Vec3.f_82478_;
    }

    public NightmareEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.m_21557_(true);
        this.m_21530_();
        this.m_20225_(true);
        this.f_21364_ = 0;
    }

    public static AttributeSupplier.Builder attributes() {
        return Monster.m_33035_().m_22268_(Attributes.f_22276_, 1.0).m_22268_(Attributes.f_22279_, 0.25).m_22268_(Attributes.f_22278_, 1.0).m_22268_(Attributes.f_22281_, 8.0);
    }

    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(MODE, 0);
        this.f_19804_.m_135372_(COMBAT, 0);
        this.f_19804_.m_135372_(COMBAT_AGE, 0);
        this.f_19804_.m_135372_(VIEWER, Optional.empty());
    }

    public int mode() {
        return this.f_19804_.m_135370_(MODE);
    }

    public UUID viewer() {
        return (UUID) ((Optional) this.f_19804_.m_135370_(VIEWER)).orElse(null);
    }

    /**
     * Binds the entity to a player and restarts its timer; health is set back to 1 here and again
     * on every tick.
     */
    public void configure(ServerPlayer p, int mode, boolean behind) {
        this.f_19804_.m_135381_(VIEWER, Optional.of(p.m_20148_()));
        this.f_19804_.m_135381_(MODE, mode);
        this.behind = behind;
        this.age = 0;
        this.m_21153_(1.0f);
    }

    /**
     * Only a mode-0 entity that still belongs to this player in the same level can change. A chase
     * is refused for a creative player. A chase goes to mode 1 with a low-pitched sound; otherwise
     * it goes to mode 3 and sends a network message carrying a random value from 0 to 5.
     */
    public boolean transform(ServerPlayer p, boolean chase) {
        if (this.m_213877_() || this.mode() != 0 || !p.m_20148_().equals(this.viewer()) || p.m_9236_() != this.m_9236_() || !NightmareEvents.eligible(p) || chase && p.m_7500_()) {
            return false;
        }
        this.f_19804_.m_135381_(MODE, chase ? 1 : 3);
        this.age = 0;
        if (chase) {
            p.m_6330_(ModSounds.NETSHA_CAST.get(), SoundSource.HOSTILE, 1.0f, 0.5f);
        } else {
            NightmareNetwork.send(p, 1, 24, p.m_217043_().m_188503_(6), "");
        }
        return true;
    }

    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    public boolean m_6673_(DamageSource source) {
        return true;
    }

    public boolean m_6094_() {
        return false;
    }

    public boolean m_7301_(MobEffectInstance effect) {
        return false;
    }

    public boolean m_6040_() {
        return true;
    }

    protected boolean m_8028_() {
        return false;
    }

    public boolean m_6147_() {
        return this.mode() == 2 && this.climbing;
    }

    /**
     * On the server the order of checks matters: the defeat check and the viewer checks come
     * before the mode branches. 16384 is 128 squared, so a viewer more than 128 blocks away ends
     * the entity.
     */
    public void m_8119_() {
        if (this.m_9236_() instanceof ServerLevel server && NightmareEvents.defeated(server.m_7654_())) {
            this.m_146870_();
            return;
        }
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            return;
        }
        ServerPlayer p = this.viewer() == null ? null : ((ServerLevel) this.m_9236_()).m_7654_().m_6846_().m_11259_(this.viewer());
        if (p == null || NightmareEvents.curseEnded(p) || p.m_9236_() != this.m_9236_() || !p.m_6084_() || p.m_5833_() || !this.visitorEncounter && !NightmareEvents.eligible(p) || this.m_20280_(p) > 16384.0) {
            this.m_146870_();
            return;
        }
        ++this.age;
        this.m_21153_(1.0f);
        this.m_20095_();
        if (this.swordArrayCooldown > 0) {
            --this.swordArrayCooldown;
        }
        if (this.attackCooldown > 0) {
            --this.attackCooldown;
        }
        // Yaw is the angle from atan2 minus 90 degrees. A viewer straight along +z gives atan2(1,
        // 0) = 90, so the yaw is 0. Pitch uses the height difference over the horizontal distance.
        Vec3 d = p.m_146892_().m_82546_(this.m_146892_());
        float yaw = (float) (Math.toDegrees(Math.atan2(d.f_82481_, d.f_82479_)) - 90.0);
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
        this.m_146926_((float) (-Math.toDegrees(Math.atan2(d.f_82480_, d.m_165924_()))));
        if (this.mode() == 0) {
            this.groundedMove(Vec3.f_82478_, this.gravity());
            if (this.age > 600) {
                this.m_146870_();
                return;
            }
            // After 8 ticks of grace, a look from the viewer always ends this state. If the entity
            // is not behind the viewer, there is a 28% chance it turns into a watcher. Otherwise
            // there is a 22% chance it transforms, and the transform is a chase only with a
            // further 16% roll and only for a non-creative player. Every other outcome simply
            // discards it.
            if (this.age > 8 && this.lookedAt(p)) {
                NightmareEvents.award(p, "her");
                if (!this.behind && this.f_19796_.m_188501_() < 0.28f) {
                    this.m_146870_();
                    NightmareEvents.spawnWatcher(p, true);
                    return;
                }
                if (this.f_19796_.m_188501_() < 0.22f) {
                    this.transform(p, !p.m_7500_() && this.f_19796_.m_188501_() < 0.16f);
                    return;
                }
                this.m_146870_();
                return;
            }
            return;
        }
        if (this.mode() == 3) {
            if (this.age >= 16) {
                this.m_146870_();
            }
            return;
        }
        if (this.mode() == 4) {
            this.groundedMove(Vec3.f_82478_, this.gravity());
            if (this.age >= 60) {
                this.m_146870_();
            }
            return;
        }
        // Reached only in modes 1 and 2, which end as soon as the viewer is in creative.
        if (p.m_7500_()) {
            this.m_146870_();
            return;
        }
        if (this.mode() == 1) {
            this.groundedMove(Vec3.f_82478_, this.gravity());
            if (this.age >= 60) {
                this.f_19804_.m_135381_(MODE, 2);
                this.age = 0;
            }
            return;
        }
        if (this.age >= 1200) {
            this.m_146870_();
            return;
        }
        // While an action runs, the entity stands still. Action 1 casts the sword array on tick 8
        // and lasts 32 ticks. Action 2 deals 8 damage on tick 10 only if the viewer is within a
        // squared distance of 5 and in sight, and lasts 20 ticks.
        if (this.combatAction() != 0) {
            int castAge = this.combatAge() + 1;
            this.f_19804_.m_135381_(COMBAT_AGE, castAge);
            this.groundedMove(Vec3.f_82478_, this.gravity());
            if (this.combatAction() == 1 && castAge == 8) {
                SwordArray.cast(this, this.combatAim, 3.2, 12.0f, false);
            }
            if (this.combatAction() == 2 && castAge == 10 && this.m_20280_(p) < 5.0 && this.m_142582_(p)) {
                p.m_6469_(this.m_269291_().m_269333_(this), 8.0f);
            }
            if (castAge >= (this.combatAction() == 1 ? 32 : 20)) {
                this.f_19804_.m_135381_(COMBAT, 0);
                this.f_19804_.m_135381_(COMBAT_AGE, 0);
            }
            return;
        }
        // 144 is 12 squared: the array is started within 12 blocks with line of sight, then waits
        // 160 ticks before it can be used again.
        if (this.mode() == 2 && this.swordArrayCooldown == 0 && this.m_20280_(p) < 144.0 && this.m_142582_(p)) {
            this.beginCombat(1, p.m_20182_());
            this.swordArrayCooldown = 160;
            return;
        }
        // The step is a horizontal unit vector toward the viewer scaled to 0.25 blocks per tick.
        Vec3 flat = p.m_20182_().m_82546_(this.m_20182_()).m_82542_(1.0, 0.0, 1.0).m_82541_();
        Vec3 step = flat.m_82490_(0.25);
        Vec3 contact = this.touchingWall();
        boolean frontWall = !this.m_9236_().m_45756_(this, this.m_20191_().m_82383_(step));
        double dy = p.m_20186_() - this.m_20186_();
        if (contact.m_82556_() > 0.0) {
            this.wallDirection = contact;
        }
        // The entity climbs when touching a wall and the viewer is more than 0.6 above, or more
        // than 0.6 below while the entity is airborne.
        this.climbing = contact.m_82556_() > 0.0 && (dy > 0.6 || dy < -0.6 && !this.m_20096_());
        double vertical = this.gravity();
        if (this.climbing) {
            vertical = dy > 0.0 ? 0.22 : -0.18;
            this.fallSpeed = 0.0;
            // While climbing, the step's component along the wall is removed and the rest is
            // halved, then 0.06 is added into the wall to keep contact. For a step (0.25, 0, 0)
            // against wall (1, 0, 0) the dot product is 0.25, the rest is zero, and the step
            // becomes (0.06, 0, 0).
            step = step.m_82546_(this.wallDirection.m_82490_(step.m_82526_(this.wallDirection))).m_82490_(0.5).m_82549_(this.wallDirection.m_82490_(0.06));
            this.m_183634_();
        } else if (frontWall && dy > 0.6) {
            step = flat.m_82490_(0.12);
        } else if (frontWall && this.m_20096_() && this.m_9236_().m_45756_(this, this.m_20191_().m_82386_(step.f_82479_, 1.05, step.f_82481_))) {
            vertical = 0.42;
            this.fallSpeed = 0.42;
        } else if (this.f_19797_ % 4 == 0 && frontWall) {
            this.clearPath(step);
        }
        NightmareEvents.bridge((ServerLevel) this.m_9236_(), this, step);
        if (this.m_20069_() || this.m_20077_()) {
            vertical = 0.12;
            this.fallSpeed = 0.0;
        }
        this.groundedMove(step, vertical);
        // 4.0 is 2 squared: a melee action starts within 2 blocks and in sight, then waits 36
        // ticks before the next one.
        if (this.attackCooldown == 0 && this.m_20280_(p) < 4.0 && this.m_142582_(p)) {
            this.beginCombat(2, p.m_20182_());
            this.attackCooldown = 36;
        }
    }

    /**
     * Casts the player's view 48 blocks against the box grown by 0.15. The look counts if no block
     * blocks the ray up to that hit, or if the block hit is no nearer, allowing 0.12 of slack on
     * the squared distances.
     */
    private boolean lookedAt(ServerPlayer p) {
        Vec3 start = p.m_146892_();
        Vec3 end = start.m_82549_(p.m_20154_().m_82490_(48.0));
        Optional<Vec3> hit = this.m_20191_().m_82400_(0.15).m_82371_(start, end);
        if (hit.isEmpty()) {
            return false;
        }
        BlockHitResult wall = this.m_9236_().m_45547_(new ClipContext(start, hit.get(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        return wall.m_6662_() == HitResult.Type.MISS || wall.m_82450_().m_82557_(start) + 0.12 >= hit.get().m_82557_(start);
    }

    /**
     * Targets the box moved two steps ahead and shrunk by 0.08. The bottom is raised by 0.1 so the
     * block underfoot is kept. Positions that are unloaded, outside build height, empty or without
     * collision are skipped, as are protected blocks, unbreakable blocks, blocks with block
     * entities and bridge blocks. Any block the entity may not destroy, or that mob griefing
     * forbids, is also left.
     */
    private void clearPath(Vec3 step) {
        AABB box = this.m_20191_().m_82383_(step.m_82490_(2.0)).m_82406_(0.08);
        for (BlockPos pos : BlockPos.m_121976_(Mth.m_14107_(box.f_82288_), Mth.m_14107_(box.f_82289_ + 0.1), Mth.m_14107_(box.f_82290_), Mth.m_14107_(box.f_82291_), Mth.m_14107_(box.f_82292_), Mth.m_14107_(box.f_82293_))) {
            if (!this.m_9236_().m_46805_(pos) || pos.m_123342_() < this.m_9236_().m_141937_() || pos.m_123342_() >= this.m_9236_().m_151558_()) continue;
            BlockState state = this.m_9236_().m_8055_(pos);
            if (state.m_60795_() || state.m_60812_(this.m_9236_(), pos).m_83281_() || state.m_60734_() instanceof CitadelStoneBlock || state.m_60734_() instanceof RealmGateBlock || state.m_60800_(this.m_9236_(), pos) < 0.0f || state.m_155947_() || state.m_60713_(NightmareEvents.BLACK_BRIDGE.get()) || !state.canEntityDestroy(this.m_9236_(), pos, this) || !ForgeEventFactory.getMobGriefingEvent(this.m_9236_(), this)) continue;
            this.m_9236_().m_46953_(pos, false, this);
        }
    }

    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
    }

    /**
     * Loading discards the entity, so it never outlasts a reload.
     */
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.m_146870_();
    }
}
