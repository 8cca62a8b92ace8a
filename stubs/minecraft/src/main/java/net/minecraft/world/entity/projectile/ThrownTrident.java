// Stand-in for Minecraft's ThrownTrident: a thrown trident with its item and whether it has dealt
// its damage.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public class ThrownTrident extends AbstractArrow {
    private ItemStack tridentItem = new ItemStack(Items.TRIDENT);
    private boolean dealtDamage;
    private boolean channeling;

    /** Thrown by the entity: the stack it throws. */
    public ThrownTrident(Level level, net.minecraft.world.entity.LivingEntity thrower, ItemStack stack) {
        this(EntityType.TRIDENT, level);
        setOwner(thrower);
        setPos(thrower.getX(), thrower.getEyeY() - 0.1F, thrower.getZ());
        this.tridentItem = stack.copy();
    }

    public ThrownTrident(EntityType<? extends ThrownTrident> type, Level level) {
        super(type, level);
    }

    /** Whether the trident's item has Channeling (the stand-in's items carry no enchantments, so the thrower says). */
    public boolean isChanneling() {
        return channeling;
    }

    public void setChanneling(boolean channeling) {
        this.channeling = channeling;
    }

    /** A trident that has dealt its damage hits nothing more. */
    @Override
    protected boolean canHitEntity(Entity entity) {
        return !dealtDamage && super.canHitEntity(entity);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("Trident", tridentItem.save(new CompoundTag()));
        tag.putBoolean("DealtDamage", dealtDamage);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Trident")) {
            tridentItem = ItemStack.of(tag.getCompound("Trident"));
        }
        dealtDamage = tag.getBoolean("DealtDamage");
    }

    /** The trident's own hit where no loader takes it over: 8 damage, then it bounces back. */
    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity owner = getOwner();
        dealtDamage = true;
        // Always 8 here; Minecraft adds the enchantment damage bonus and, with Channeling in a
        // thunderstorm, calls down lightning.
        hit.getEntity().hurt(damageSources().trident(this, owner == null ? this : owner), 8.0F);
        setDeltaMovement(getDeltaMovement().multiply(-0.01D, -0.1D, -0.01D));
    }
}
