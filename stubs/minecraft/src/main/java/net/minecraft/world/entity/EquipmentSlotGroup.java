// Stand-in for Minecraft's EquipmentSlotGroup (1.21): the slots in which an item's modifiers apply.
package net.minecraft.world.entity;

public enum EquipmentSlotGroup {
    MAINHAND("mainhand", EquipmentSlot.MAINHAND),
    OFFHAND("offhand", EquipmentSlot.OFFHAND),
    ARMOR("armor", null),
    // part 090 (nether army)
    HAND("hand", null),
    FEET("feet", EquipmentSlot.FEET),
    LEGS("legs", EquipmentSlot.LEGS),
    CHEST("chest", EquipmentSlot.CHEST),
    HEAD("head", EquipmentSlot.HEAD),
    BODY("body", EquipmentSlot.BODY);

    private final String name;
    private final EquipmentSlot slot;

    EquipmentSlotGroup(String name, EquipmentSlot slot) {
        this.name = name;
        this.slot = slot;
    }

    /** The one slot of the group, or for ARMOR any armor slot. */
    public boolean test(EquipmentSlot other) {
        if (this == HAND) {
            return other.getType() == EquipmentSlot.Type.HAND;
        }
        // Here ARMOR leaves out BODY; vanilla's ARMOR matches every slot for which isArmor holds.
        return slot == null ? other.getType() == EquipmentSlot.Type.ARMOR : slot == other;
    }

    public String getSerializedName() {
        return name;
    }
}
