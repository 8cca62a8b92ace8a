/*
 * Stone melee monster with difficulty-scaled attack, damage stages for its textures, and a stone
 * particle burst on death. Spawning is split at the motion-blocking surface height, and each
 * branch also passes the standard monster rules. The attack damage base is rewritten from the
 * difficulty on each server tick before the parent tick runs, and pickaxe bonus damage is added in
 * hurt().
 */
package cn.ixvemex.generated.machinerylegend.entity;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.common.Tags;

/**
 * Stone melee monster that takes extra damage from pickaxes: a pickaxe hit
 * adds the attacker's base attack damage plus the pickaxe's attack bonus.
 */
public final class GargoyleEntity extends Monster {
    private static final float TEXTURE_HEALTH_HIGH = 40.0F;
    private static final float TEXTURE_HEALTH_LOW = 20.0F;

    private boolean deathParticlesSpawned = false;

    public GargoyleEntity(EntityType<? extends GargoyleEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 60.0)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.24)
                .add(Attributes.FOLLOW_RANGE, 35.0)
                .add(Attributes.ARMOR, 5.0)
                // Fully resists knockback.
                .add(Attributes.KNOCKBACK_RESISTANCE, 5.0);
    }

    /**
     * Underground: anywhere below y=40. Surface: only in swamps and only
     * at night.
     */
    public static boolean checkGargoyleSpawnRules(EntityType<GargoyleEntity> type, ServerLevelAccessor level,
            MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // The heightmap excludes leaves, so treetops don't count
        // as "surface" in swamps.
        var surfaceY = level.getLevel().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ());
        // A position exactly at the surface height counts as surface, not underground.
        if (pos.getY() < surfaceY) {
            // Underground: anywhere below y=40, subject to normal rules.
            return pos.getY() < 40 && Monster.checkMonsterSpawnRules(type, level, spawnType, pos, random);
        }
        // Surface: swamps only, at night.
        return !level.getLevel().isDay()
                && level.getBiome(pos).is(Tags.Biomes.IS_SWAMP)
                && Monster.checkMonsterSpawnRules(type, level, spawnType, pos, random);
    }

    @Override
    protected void registerGoals() {
        MeleeMonsterGoals.register(this);
    }

    /** 0 = undamaged, 1 = hurt, 2 = very hurt. */
    public int getDamageStage() {
        var health = this.getHealth();
        if (health > TEXTURE_HEALTH_HIGH)
            return 0;
        // Both thresholds are exclusive: health 40 gives stage 1 and health 20 gives stage 2,
        // while 40.5 gives stage 0.
        return health > TEXTURE_HEALTH_LOW ? 1 : 2;
    }

    @Override
    public void tick() {
        if (!this.level().isClientSide) {
            var attack = this.getAttribute(Attributes.ATTACK_DAMAGE);
            if (attack != null)
                attack.setBaseValue(switch (this.level().getDifficulty()) {
                    case EASY -> 4.0;
                    case HARD -> 8.0;
                    default -> 6.0;
                });
        }
        super.tick();
    }


    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Requires the direct hitter to be the causing entity, so melee hits count and projectile
        // hits, whose direct entity is the projectile, do not.
        if (source.getDirectEntity() instanceof LivingEntity attacker
                && source.getEntity() == attacker) {
            var weapon = attacker.getItemBySlot(EquipmentSlot.MAINHAND);
            if (weapon.getItem() instanceof PickaxeItem)
                amount += (float) (weaponBaseDamage(attacker, weapon) * 1.0);
        }
        return super.hurt(source, amount);
    }

    private static double weaponBaseDamage(LivingEntity attacker, ItemStack weapon) {
        // A one-element array lets the lambda accumulate, since locals captured by a lambda must
        // be effectively final.
        final var weaponMod = new double[] { 0.0 };
        weapon.forEachModifier(EquipmentSlot.MAINHAND, (attribute, modifier) -> {
            // Only flat additions to attack damage count; multiplying modifiers and other
            // attributes are skipped.
            if (modifier.operation() == AttributeModifier.Operation.ADD_VALUE
                    && attribute.value() == Attributes.ATTACK_DAMAGE.value())
                weaponMod[0] += modifier.amount();
        });
        return attacker.getAttributeBaseValue(Attributes.ATTACK_DAMAGE) + weaponMod[0];
    }

    @Override
    public void knockback(double strength, double x, double z) {
        // Any resistance of 1.0 or more cancels knockback entirely, which the default of 5.0
        // meets.
        if (this.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE) >= 1.0)
            return;
        super.knockback(strength, x, z);
    }

    @Override
    public void die(DamageSource source) {
        if (!this.level().isClientSide && !this.isRemoved()
                && !this.deathParticlesSpawned && this.level() instanceof ServerLevel serverLevel) {
            // Set before sending so that a second die() call does not repeat the burst.
            this.deathParticlesSpawned = true;
            final var stone = new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState());
            // Sends 36 stone particles centred at half height, spread over 0.7 of the width and
            // 0.45 of the height.
            serverLevel.sendParticles(stone, this.getX(), this.getY() + this.getBbHeight() * 0.5, this.getZ(),
                    36, this.getBbWidth() * 0.7, this.getBbHeight() * 0.45, this.getBbWidth() * 0.7, 0.16);
        }
        super.die(source);
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Entity event 60 is ignored; the stone death particles are sent from die().
        if (id == 60)
            return;
        super.handleEntityEvent(id);
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return GeneratedMod.GARGOYLE_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return GeneratedMod.GARGOYLE_DEATH.get();
    }

    /** Never loses air, so it cannot drown. */
    @Override
    protected int decreaseAirSupply(int amount) {
        return amount;
    }
}
