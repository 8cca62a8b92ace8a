// Stand-in for Minecraft's ArmorItem: a piece of armor of a material, worn in the slot of its type.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public class ArmorItem extends Item {
    private final int defense;
    private final ArmorMaterial material;
    private final Type type;

    public ArmorItem(ArmorMaterial material, Type type, Properties properties) {
        super(properties.durability(material.getDurabilityForType(type)));
        this.type = type;
        this.defense = material.getDefenseForType(type);
        this.material = material;
    }

    public ArmorMaterial getMaterial() {
        return material;
    }

    /** The armor points the piece gives when worn. */
    public int getDefense() {
        return defense;
    }

    public Type getType() {
        return type;
    }

    /** The slot it is worn in. */
    public EquipmentSlot getEquipmentSlot() {
        return type.getSlot();
    }

    public float getToughness() {
        return material.getToughness();
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD), CHESTPLATE(EquipmentSlot.CHEST), LEGGINGS(EquipmentSlot.LEGS), BOOTS(EquipmentSlot.FEET);

        private final EquipmentSlot slot;

        Type(EquipmentSlot slot) {
            this.slot = slot;
        }

        public EquipmentSlot getSlot() {
            return slot;
        }
    }
}
