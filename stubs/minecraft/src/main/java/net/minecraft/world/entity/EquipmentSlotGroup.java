// Stand-in for Minecraft's EquipmentSlotGroup (1.21): the slots in which an item's modifiers apply.
package net.minecraft.world.entity;

public enum EquipmentSlotGroup {
    MAINHAND("mainhand", EquipmentSlot.MAINHAND),
    OFFHAND("offhand", EquipmentSlot.OFFHAND),
    ARMOR("armor", null);

    private final String name;
    private final EquipmentSlot slot;

    EquipmentSlotGroup(String name, EquipmentSlot slot) {
        this.name = name;
        this.slot = slot;
    }

    /** The one slot of the group, or for ARMOR any armor slot. */
    public boolean test(EquipmentSlot other) {
        return slot == null ? other.getType() == EquipmentSlot.Type.ARMOR : slot == other;
    }

    public String getSerializedName() {
        return name;
    }
}
