/*
 * Runs a buried mine on the server. It surfaces once it is 300 ticks old, syncing a 24-tick
 * emergence countdown and spawning particles. After that, every tick it checks for an attackable
 * living entity touching it and then detonates once. Every attackable living entity within one
 * block takes 120 explosion damage, or is killed through SilentKill if it is a non-player the
 * damage would finish, and then the mine removes itself. Emerged state lives both in a server
 * field and in synced data, and setEmerged keeps the two aligned. triggerEmpowered forces
 * emergence and scatters TNT items.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import cn.ixvemex.generated.machinerylegend.effect.RebellionLogic;
import cn.ixvemex.generated.machinerylegend.effect.SilentKill;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class MineTntEntity extends MachineryEntity {
    private static final int EMERGE_TICKS = 300;
    private static final int EMERGE_ANIMATION_TICKS = 24;
    private static final float DAMAGE = 120.0F;
    /**
     * Despite the name, detonate uses this as the blast area around the bounding box, while the
     * trigger check in tick uses a much smaller 0.08 margin.
     */
    private static final double TRIGGER_RADIUS = 1.0D;
    private static final String EMERGED_TAG = "Emerged";
    /**
     * Client-visible copies of the state, written by the server so isEmerged and getEmergeProgress
     * give the same answer on either side.
     */
    private static final EntityDataAccessor<Boolean> DATA_EMERGED = SynchedEntityData.defineId(MineTntEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_EMERGE_TICKS_LEFT = SynchedEntityData.defineId(MineTntEntity.class, EntityDataSerializers.INT);

    /**
     * Server-side flag that tick branches on, separate from the synced value.
     */
    private boolean emerged;
    /**
     * Set before anything else in detonate, so a second trigger before the entity is gone does
     * nothing.
     */
    private boolean detonated;

    public MineTntEntity(EntityType<? extends MineTntEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_EMERGED, false);
        builder.define(DATA_EMERGE_TICKS_LEFT, 0);
    }

    @Override
    protected BlockState getDeathParticleState() {
        return Blocks.TNT.defaultBlockState();
    }

    @Override
    protected boolean isShortCircuitImmune() {
        return true;
    }

    @Override
    protected boolean hasOffensiveCapability() {
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.level().isClientSide && !this.detonated) {
            // On the transition tick the countdown starts at 24 but is not decremented until the
            // next tick, and the trigger check below still runs this same tick.
            if (!this.emerged && this.tickCount >= EMERGE_TICKS) {
                this.emerged = true;
                this.entityData.set(DATA_EMERGED, true);
                this.entityData.set(DATA_EMERGE_TICKS_LEFT, EMERGE_ANIMATION_TICKS);
                this.spawnEmergenceParticles();
            } else if (this.emerged) {
                int ticksLeft = this.entityData.get(DATA_EMERGE_TICKS_LEFT);
                // The countdown stops at 0, so the animation finishes 24 ticks after emergence.
                if (ticksLeft > 0) {
                    this.entityData.set(DATA_EMERGE_TICKS_LEFT, ticksLeft - 1);
                }
            }

            if (!this.emerged) {
                return;
            }

            // Only whether any such entity exists matters here; detonate queries again with its
            // own, larger radius.
            LivingEntity touchingHostile = this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(0.08D),
                            entity -> entity != this && entity.isAlive() && RebellionLogic.canMachineAttack(this, entity))
                    .stream()
                    .min((first, second) -> Double.compare(this.distanceToSqr(first), this.distanceToSqr(second)))
                    .orElse(null);
            if (touchingHostile == null) {
                return;
            }

            this.detonate();
        }
    }

    private void detonate() {
        if (this.detonated || this.level().isClientSide) {
            return;
        }
        this.detonated = true;
        // A zero-radius explosion with no block interaction, raised 0.15 above the feet, is
        // created so that an explosion DamageSource can be built from it.
        Explosion explosion = this.level().explode(this, this.getX(), this.getY() + 0.15D, this.getZ(), 0.0F, false, Level.ExplosionInteraction.NONE);
        DamageSource source = this.level().damageSources().explosion(explosion);
        for (LivingEntity target : this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(TRIGGER_RADIUS),
                entity -> entity != this && entity.isAlive() && RebellionLogic.canMachineAttack(this, entity))) {
            // Players always take the damage call. Non-players that blastKills predicts will die
            // are removed through SilentKill instead.
            if (!(target instanceof Player) && this.blastKills(target, source)) {
                SilentKill.kill(target, source);
            } else {
                this.hurtIgnoringInvulnerability(target, source, DAMAGE);
            }
        }
        if (this.level() instanceof ServerLevel serverLevel) {
            BlockParticleOption dirt = new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DIRT.defaultBlockState());
            BlockParticleOption stone = new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState());
            serverLevel.sendParticles(dirt, this.getX(), this.getY() + 0.35D, this.getZ(), 18, 0.45D, 0.35D, 0.45D, 0.18D);
            serverLevel.sendParticles(stone, this.getX(), this.getY() + 0.4D, this.getZ(), 12, 0.4D, 0.3D, 0.4D, 0.2D);
        }
        // Discarded only after damage and particles, so the mine's position is still valid for
        // both.
        this.discard();
    }

    /**
     * Predicts whether 120 damage is lethal by applying armor, then Resistance, then enchantment
     * protection, skipping each step whose bypass tag the source carries.
     */
    private boolean blastKills(LivingEntity target, DamageSource source) {
        // An invulnerable target is never predicted killed, so it goes to the ordinary damage
        // path.
        if (target.isInvulnerableTo(source)) {
            return false;
        }
        float damage = DAMAGE;
        if (!source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            damage = CombatRules.getDamageAfterAbsorb(target, damage, source, target.getArmorValue(), (float)target.getAttributeValue(Attributes.ARMOR_TOUGHNESS));
        }
        if (!source.is(DamageTypeTags.BYPASSES_EFFECTS) && !source.is(DamageTypeTags.BYPASSES_RESISTANCE) && target.hasEffect(MobEffects.DAMAGE_RESISTANCE)) {
            // Each Resistance level removes 5 of 25 parts of the damage. For example, amplifier 1
            // gives a reduction of 10, so 120 becomes 120 × 15 / 25 = 72.
            int reduction = (target.getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier() + 1) * 5;
            damage = Math.max(damage * (25.0F - reduction) / 25.0F, 0.0F);
        }
        if (damage > 0.0F && !source.is(DamageTypeTags.BYPASSES_ENCHANTMENTS) && this.level() instanceof ServerLevel serverLevel) {
            float protection = EnchantmentHelper.getDamageProtection(serverLevel, target, source);
            if (protection > 0.0F) {
                damage = CombatRules.getDamageAfterMagicAbsorb(damage, protection);
            }
        }
        // Absorption counts as extra health. For example, 72 damage against 20 health plus 4
        // absorption is lethal.
        return damage > 0.0F && damage >= target.getHealth() + target.getAbsorptionAmount();
    }

    public boolean isEmerged() {
        return this.entityData.get(DATA_EMERGED);
    }

    /**
     * Returns 0 before emergence and 1 once the countdown is over. In between it interpolates with
     * partialTick. For example, 12 ticks left at partialTick 0.5 gives 1 − 11.5 / 24 ≈ 0.52.
     */
    public float getEmergeProgress(float partialTick) {
        if (!this.isEmerged()) {
            return 0.0F;
        }
        int ticksLeft = this.entityData.get(DATA_EMERGE_TICKS_LEFT);
        if (ticksLeft <= 0) {
            return 1.0F;
        }
        float progress = 1.0F - (ticksLeft - partialTick) / EMERGE_ANIMATION_TICKS;
        // The clamp keeps the value within 0 to 1 even if partialTick pushes it past the ends.
        return Math.max(0.0F, Math.min(1.0F, progress));
    }

    private void spawnEmergenceParticles() {
        if (this.level() instanceof ServerLevel serverLevel) {
            BlockParticleOption dirt = new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DIRT.defaultBlockState());
            BlockParticleOption stone = new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState());
            serverLevel.sendParticles(dirt, this.getX(), this.getY() + 0.18D, this.getZ(), 20, 0.45D, 0.18D, 0.45D, 0.16D);
            serverLevel.sendParticles(stone, this.getX(), this.getY() + 0.25D, this.getZ(), 8, 0.35D, 0.2D, 0.35D, 0.12D);
        }
    }

    /**
     * Zeroes the countdown, so a mine emerged this way shows as fully surfaced at once, with no
     * animation or particles.
     */
    public void setEmerged(boolean emerged) {
        this.emerged = emerged;
        this.entityData.set(DATA_EMERGED, emerged);
        this.entityData.set(DATA_EMERGE_TICKS_LEFT, 0);
    }

    @Override
    public void triggerEmpowered() {
        if (this.level().isClientSide) {
            return;
        }
        // Surfaces the mine instantly if it is still buried.
        if (!this.isEmerged()) {
            this.setEmerged(true);
        }
        startEvocationEffect();
        // 四周散布 TNT 物品实体
        int count = 2 + this.random.nextInt(2);
        for (int i = 0; i < count; i++) {
            double angle = this.random.nextDouble() * Math.PI * 2.0D;
            // Each item lands 2 to 10 blocks out along a random angle. Its velocity points outward
            // along the same angle, but vx and vz draw separate random scales, so the direction
            // skews slightly.
            double distance = 2.0D + this.random.nextDouble() * 8.0D;
            double x = this.getX() + Math.cos(angle) * distance;
            double z = this.getZ() + Math.sin(angle) * distance;
            double vx = Math.cos(angle) * (0.18D + this.random.nextDouble() * 0.18D);
            double vz = Math.sin(angle) * (0.18D + this.random.nextDouble() * 0.18D);
            ItemEntity tnt = new ItemEntity(this.level(), x, this.getY() + 0.7D, z,
                    new ItemStack(Items.TNT), vx, 0.48D + this.random.nextDouble() * 0.18D, vz);
            // Tags the stack's entity in its persistent data as coming from this mine.
            tnt.getPersistentData().putBoolean("machinery_legend_mine_tnt_drop", true);
            tnt.setPickUpDelay(40); // ~2 秒拾取延迟
            tnt.lifespan = 1200;    // 60 秒未被拾取则消失
            this.level().addFreshEntity(tnt);
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the flag is saved. The countdown is not, so a reloaded mine is either buried or
        // fully emerged.
        tag.putBoolean(EMERGED_TAG, this.emerged);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Goes through setEmerged so the field and the synced data match after loading.
        this.setEmerged(tag.getBoolean(EMERGED_TAG));
    }
}
