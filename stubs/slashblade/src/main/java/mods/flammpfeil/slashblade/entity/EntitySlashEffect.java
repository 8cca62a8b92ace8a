// Stand-in for SlashBlade's EntitySlashEffect: one drawn slash of a blade with its owner, size,
// colour, damage and lifetime; it goes after its lifetime. Its hit sweep is SlashBlade's and is not
// rebuilt.
package mods.flammpfeil.slashblade.entity;

import mods.flammpfeil.slashblade.util.KnockBacks;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Imitates a slash effect entity as a set of plain fields (roll, offset, colour, size, damage,
 * lifetime, knockback and flags) read and written through accessors. The shooter is the Projectile
 * owner. Its only behaviour is tick, which discards it once tickCount reaches its lifetime, 10
 * ticks by default.
 */
public class EntitySlashEffect extends Projectile implements IShootable {
    private float rotationRoll;
    private float rotationOffset;
    private int color = 0x3333FF;
    private double damage = 1.0D;
    private float baseSize = 1.0F;
    private int lifetime = 10;
    private KnockBacks knockBack = KnockBacks.cancel;
    private boolean indirect;
    private boolean noClip;
    private boolean mute;
    private boolean wave;

    public EntitySlashEffect(EntityType<? extends EntitySlashEffect> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (tickCount >= lifetime) {
            discard();
        }
    }

    @Override
    public Entity getShooter() {
        return getOwner();
    }

    @Override
    public void setShooter(Entity shooter) {
        setOwner(shooter);
    }

    @Override
    public double getDamage() {
        return damage;
    }

    public void setDamage(double damage) {
        this.damage = damage;
    }

    public float getRotationRoll() {
        return rotationRoll;
    }

    public void setRotationRoll(float roll) {
        this.rotationRoll = roll;
    }

    public float getRotationOffset() {
        return rotationOffset;
    }

    public void setRotationOffset(float offset) {
        this.rotationOffset = offset;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getBaseSize() {
        return baseSize;
    }

    public void setBaseSize(float size) {
        this.baseSize = size;
    }

    public int getLifetime() {
        return lifetime;
    }

    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;
    }

    public KnockBacks getKnockBack() {
        return knockBack;
    }

    public void setKnockBack(KnockBacks knockBack) {
        this.knockBack = knockBack;
    }

    public boolean getIndirect() {
        return indirect;
    }

    public void setIndirect(boolean indirect) {
        this.indirect = indirect;
    }

    public void setNoClip(boolean noClip) {
        this.noClip = noClip;
        this.noPhysics = noClip;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isMute() {
        return mute;
    }

    public boolean isWave() {
        return wave;
    }

    public void setWave(boolean wave) {
        this.wave = wave;
    }
}
