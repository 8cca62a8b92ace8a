/*
 * A gravity-free living entity with no equipment that remembers the UUID of an EmpressEntity owner
 * and reports to it. Damage that lands is passed to the owner's protectCrystal, and a first death
 * is passed to crystalBroken with the crystal's position. The owner is looked up by UUID on each
 * event, and only on a ServerLevel. The UUID is kept across saves under the "Owner" tag, so bind
 * must be called before either hook can reach the boss.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.util.Collections;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A crystal the Empress stands around her arena: hits on it provoke its owner, and breaking it
 * weakens her (EmpressEntity.protectCrystal and crystalBroken).
 */
public final class LightCrystalEntity extends LivingEntity {
    private UUID owner;

    public LightCrystalEntity(EntityType<? extends LightCrystalEntity> type, Level level) {
        super(type, level);
        setNoGravity(true);
        // Server side applies the configured health on creation, as the lacewing does.
        if (!level.isClientSide) {
            // Replaces the 24.0 default from attributes() with the configured value; health is
            // then refilled so the crystal does not start at the old maximum.
            getAttribute(Attributes.MAX_HEALTH).setBaseValue(ContentConfig.current.crystalHealth);
            setHealth(getMaxHealth());
        }
    }

    public static AttributeSupplier.Builder attributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.MAX_HEALTH, 24.0D);
    }

    /**
     * Until this is called, boss() returns null and hurt and die do nothing beyond the base
     * behaviour.
     */
    public void bind(UUID owner) { this.owner = owner; }

    public UUID ownerId() { return owner; }

    @Override public Iterable<ItemStack> getArmorSlots() { return Collections.emptyList(); }

    @Override public ItemStack getItemBySlot(EquipmentSlot slot) { return ItemStack.EMPTY; }

    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) { }

    @Override public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    private EmpressEntity boss() {
        // Null on the client, when unbound, or when the UUID resolves to no loaded entity or to
        // one that is not an EmpressEntity.
        return owner != null && level() instanceof ServerLevel world && world.getEntity(owner) instanceof EmpressEntity boss ? boss : null;
    }

    @Override public boolean hurt(DamageSource source, float amount) {
        // protectCrystal runs only when super.hurt reports damage taken, so rejected hits don't
        // provoke the owner.
        boolean hurt = super.hurt(source, amount);
        EmpressEntity boss = boss();
        if (hurt && boss != null) boss.protectCrystal(source, amount);
        return hurt;
    }

    @Override public void die(DamageSource source) {
        // Read before super.die so a repeat call, or one where dead stays false, doesn't report
        // the break again.
        boolean alreadyDead = dead;
        super.die(source);
        if (alreadyDead || !dead) return;
        EmpressEntity boss = boss();
        if (boss != null) boss.crystalBroken(position());
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Skipped when unbound, so a reload leaves owner null.
        if (owner != null) tag.putUUID("Owner", owner);
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("Owner")) owner = tag.getUUID("Owner");
    }
}
