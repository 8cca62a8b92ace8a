// Stand-in for Minecraft's MaceItem (its own use actions are the engine's and not here).
package net.minecraft.world.item;

public class MaceItem extends Item {
    public MaceItem(Item.Properties properties) {
        super(properties);
    }
    // part 090 (nether army)
    /** Whether the attacker's hit is a smash: falling more than 1.5 blocks, not gliding. */
    public static boolean canSmashAttack(net.minecraft.world.entity.LivingEntity attacker) {
        return attacker.fallDistance > 1.5F && !attacker.isFallFlying();
    }
}
