// Stand-in for Minecraft's AbstractArrow: an arrow with its damage, critical flag, knockback and
// piercing level.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public abstract class AbstractArrow extends Projectile {
    /** Who may pick the arrow up once it lies (picking up is the engine's). */
    public Pickup pickup = Pickup.DISALLOWED;
    private double baseDamage = 2.0D;
    private boolean critArrow;
    private int knockback;
    private byte pierceLevel;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    public double getBaseDamage() {
        return baseDamage;
    }

    public void setBaseDamage(double baseDamage) {
        this.baseDamage = baseDamage;
    }

    public boolean isCritArrow() {
        return critArrow;
    }

    public void setCritArrow(boolean critArrow) {
        this.critArrow = critArrow;
    }

    public int getKnockback() {
        return knockback;
    }

    public void setKnockback(int knockback) {
        this.knockback = knockback;
    }

    public byte getPierceLevel() {
        return pierceLevel;
    }

    public void setPierceLevel(byte pierceLevel) {
        this.pierceLevel = pierceLevel;
    }

    public enum Pickup {
        DISALLOWED, ALLOWED, CREATIVE_ONLY
    }

    /** Who the effects the arrow brings come from: its owner, else the arrow. */
    public Entity getEffectSource() {
        return getOwner() != null ? getOwner() : this;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Base damage, pickup and shot-from-crossbow are not written here, though the game saves
        // them.
        tag.putByte("PierceLevel", pierceLevel);
        tag.putBoolean("crit", critArrow);
    }

    /** A critical arrow in flight leaves four crit particles along the tick's path, flying back, then moves (on either side). */
    @Override
    public void tick() {
        if (isCritArrow() && !inGround) {
            net.minecraft.world.phys.Vec3 motion = getDeltaMovement();
            for (int i = 0; i < 4; i++) {
                level().addParticle(net.minecraft.core.particles.ParticleTypes.CRIT, getX() + motion.x * i / 4.0D, getY() + motion.y * i / 4.0D,
                    getZ() + motion.z * i / 4.0D, -motion.x, -motion.y + 0.2D, -motion.z);
            }
        }
        super.tick();
    }

    /** The arrow's own hit where no loader takes it over: a burning arrow sets the target on fire for 5 seconds; the damage of its speed, then it is gone. */
    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity owner = getOwner();
        if (isOnFire()) {
            hit.getEntity().igniteForSeconds(5.0F);
        }
        // The crit flag, knockback and pierce level change nothing here. The game adds a random
        // bonus to a critical arrow, pushes the target back and lets a piercing arrow fly on.
        hit.getEntity().hurt(damageSources().arrow(this, owner == null ? this : owner), Mth.ceil(getDeltaMovement().length() * baseDamage));
        discard();
    }

    /** 1.21's: the bow or crossbow it was shot from, or null. */
    private net.minecraft.world.item.ItemStack firedFromWeapon;

    public net.minecraft.world.item.ItemStack getWeaponItem() {
        return firedFromWeapon;
    }

    public void setWeaponItem(net.minecraft.world.item.ItemStack weapon) {
        this.firedFromWeapon = weapon == null ? null : weapon.copy();
    }

    /** 1.21's: what picking it up gives (an arrow by default). */
    protected net.minecraft.world.item.ItemStack getDefaultPickupItem() {
        return new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.ARROW);
    }
    // part 090 (nether army)
    /** Whether it has stuck in a block. */
    protected boolean inGround;

    /** An arrow that hits a block is stuck in it. */
    @Override
    protected void onHitBlock(net.minecraft.world.phys.BlockHitResult hit) {
        super.onHitBlock(hit);
        inGround = true;
    }


    private boolean shotFromCrossbow;

    public boolean shotFromCrossbow() {
        return shotFromCrossbow;
    }

    public void setShotFromCrossbow(boolean shotFromCrossbow) {
        this.shotFromCrossbow = shotFromCrossbow;
    }

    /** 1.20: the damage of a shot at that power (twice the power), raised by the shooter's Power, with its Punch and Flame. */
    public void setEnchantmentEffectsFromEntity(net.minecraft.world.entity.LivingEntity shooter, float power) {
        net.minecraft.world.item.ItemStack weapon = shooter.getMainHandItem();
        int powerLevel = net.minecraft.world.item.enchantment.EnchantmentHelper.getItemEnchantmentLevel(net.minecraft.world.item.enchantment.Enchantments.POWER_ARROWS, weapon);
        int punchLevel = net.minecraft.world.item.enchantment.EnchantmentHelper.getItemEnchantmentLevel(net.minecraft.world.item.enchantment.Enchantments.PUNCH_ARROWS, weapon);
        setBaseDamage(power * 2.0F);
        if (powerLevel > 0) {
            setBaseDamage(getBaseDamage() + powerLevel * 0.5D + 0.5D);
        }
        if (punchLevel > 0) {
            knockback = punchLevel;
        }
        if (net.minecraft.world.item.enchantment.EnchantmentHelper.getItemEnchantmentLevel(net.minecraft.world.item.enchantment.Enchantments.FLAMING_ARROWS, weapon) > 0) {
            setRemainingFireTicks(100 * 20);
        }
    }
}
