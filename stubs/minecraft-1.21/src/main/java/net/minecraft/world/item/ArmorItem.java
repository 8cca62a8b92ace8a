// Stand-in for Minecraft 1.21's ArmorItem: a piece of armor of a material (its holder), worn in the
// slot of its type. The 1.20 form's constructor stays for stubs/minecraft's Items.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;

public class ArmorItem extends Item implements Equipable {
    private final int defense;
    private final ArmorMaterial material;
    private final Type type;

    public ArmorItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(properties);
        this.material = material.value();
        this.type = type;
        // Minecraft 1.21 also builds the piece's attribute modifiers here; this stub builds none.
        this.defense = this.material.getDefense(type);
    }

    /** Vanilla's materials give the piece its durability, unless the properties give their own (part 003's pilot suits). */
    public ArmorItem(ArmorMaterial material, Type type, Properties properties) {
        this((Holder<ArmorMaterial>) material, type, material instanceof ArmorMaterials vanilla && properties.maxDamage == 0
            ? properties.durability(type.getDurability(vanilla.durabilityMultiplier)) : properties);
    }

    /** As vanilla's: use puts it on, the worn piece going to the hand (part 003's helmets). */
    @Override
    public net.minecraft.world.InteractionResultHolder<ItemStack> use(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player,
            net.minecraft.world.InteractionHand hand) {
        return swapWithEquipmentSlot(this, level, player, hand);
    }

    /** The slot it is worn in. */
    @Override
    public EquipmentSlot getEquipmentSlot() {
        return type.getSlot();
    }

    /**
     * Gives the material itself, where Minecraft 1.21 gives its holder.
     */
    public ArmorMaterial getMaterial() {
        return material;
    }

    /** The armor points the piece gives when worn. */
    public int getDefense() {
        return defense;
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD, 11), CHESTPLATE(EquipmentSlot.CHEST, 16), LEGGINGS(EquipmentSlot.LEGS, 15), BOOTS(EquipmentSlot.FEET, 13),
        // an animal's body armor (part 099's materials name it), worn in the body slot
        BODY(EquipmentSlot.BODY, 16);

        private final EquipmentSlot slot;
        private final int durability;

        Type(EquipmentSlot slot, int durability) {
            this.slot = slot;
            this.durability = durability;
        }

        public EquipmentSlot getSlot() {
            return slot;
        }

        public int getDurability(int multiplier) {
            return durability * multiplier;
        }
    }
    // part 090 (nether army)
    public Type getType() {
        return type;
    }

    public float getToughness() {
        return material.toughness();
    }
}
