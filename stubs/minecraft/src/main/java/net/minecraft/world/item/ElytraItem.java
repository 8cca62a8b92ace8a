// Stand-in for Minecraft's ElytraItem (its own use actions are the engine's and not here).
package net.minecraft.world.item;

public class ElytraItem extends Item implements Equipable {
    public ElytraItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public net.minecraft.world.entity.EquipmentSlot getEquipmentSlot() {
        return net.minecraft.world.entity.EquipmentSlot.CHEST;
    }

    /** Gliding while it has durability left (an elytra at its last point does not fly). */
    @Override
    public boolean canElytraFly(ItemStack stack, net.minecraft.world.entity.LivingEntity entity) {
        return stack.getMaxDamage() <= 0 || stack.getDamageValue() < stack.getMaxDamage() - 1;
    }
}
