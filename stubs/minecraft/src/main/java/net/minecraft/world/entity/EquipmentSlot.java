// Stand-in for Minecraft's EquipmentSlot: hand or armor, and the index within its kind.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND(Type.HAND, 0), OFFHAND(Type.HAND, 1), FEET(Type.ARMOR, 0), LEGS(Type.ARMOR, 1), CHEST(Type.ARMOR, 2), HEAD(Type.ARMOR, 3),
    // 1.21: an animal's body armor (a horse's, a wolf's)
    BODY(Type.ANIMAL_ARMOR, 0);

    private final Type type;
    private final int index;

    EquipmentSlot(Type type, int index) {
        this.type = type;
        this.index = index;
    }

    public Type getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    public enum Type {
        HAND, ARMOR, ANIMAL_ARMOR;

        /** 1.21's name of the armour slots (part 059). */
        public static final Type HUMANOID_ARMOR = ARMOR;
    }

    /** 1.21: whether the slot is worn armor (a humanoid's or an animal's). */
    public boolean isArmor() {
        return type == Type.ARMOR || type == Type.ANIMAL_ARMOR;
    }

    /** The slot's name: mainhand, offhand, feet, legs, chest, head. */
    public String getName() {
        return switch (this) {
            case MAINHAND -> "mainhand";
            case OFFHAND -> "offhand";
            default -> name().toLowerCase(java.util.Locale.ROOT);
        };
    }
}
