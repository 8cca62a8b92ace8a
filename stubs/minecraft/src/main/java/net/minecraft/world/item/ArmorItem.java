// Stand-in for Minecraft's ArmorItem: a piece of armor of a material, worn in the slot of its type.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public class ArmorItem extends Item {
    /** A dispenser puts the armour on the living entity in front of it. */
    public static final net.minecraft.core.dispenser.DispenseItemBehavior DISPENSE_ITEM_BEHAVIOR = (source, stack) -> {
        net.minecraft.core.BlockPos front = source.pos().relative(source.facing());
        for (net.minecraft.world.entity.LivingEntity entity : source.level().getEntitiesOfClass(net.minecraft.world.entity.LivingEntity.class,
                new net.minecraft.world.phys.AABB(front))) {
            if (stack.getItem() instanceof ArmorItem armor && entity.getItemBySlot(armor.getEquipmentSlot()).isEmpty()) {
                entity.setItemSlot(armor.getEquipmentSlot(), stack.split(1));
                return stack;
            }
        }
        // With no entity to wear it the stack stays put; Minecraft's dispenser then throws the
        // item out.
        return stack;
    };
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
