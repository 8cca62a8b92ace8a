// Stand-in for Minecraft's ArmorStand: the armor stand entity, a decoration that stands where it was put.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
    }

    /** An armor stand placed at x y z (part 099). */
    public ArmorStand(Level level, double x, double y, double z) {
        this(net.minecraft.world.entity.EntityType.ARMOR_STAND, level);
        setPos(x, y, z);
    }

    private final net.minecraft.core.NonNullList<net.minecraft.world.item.ItemStack> handItems =
        equipmentView(net.minecraft.world.entity.EquipmentSlot.MAINHAND, net.minecraft.world.entity.EquipmentSlot.OFFHAND);
    private final net.minecraft.core.NonNullList<net.minecraft.world.item.ItemStack> armorItems =
        equipmentView(net.minecraft.world.entity.EquipmentSlot.FEET, net.minecraft.world.entity.EquipmentSlot.LEGS,
            net.minecraft.world.entity.EquipmentSlot.CHEST, net.minecraft.world.entity.EquipmentSlot.HEAD);

    private boolean marker;

    /** A marker stand has no box and takes no hits. */
    public boolean isMarker() {
        return marker;
    }

    public void setMarker(boolean marker) {
        // Only the field changes here; vanilla also sets the synced flag, which shrinks its box.
        this.marker = marker;
    }
}
