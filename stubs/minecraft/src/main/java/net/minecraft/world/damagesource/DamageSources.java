// Stand-in for Minecraft's DamageSources: the damage sources of a level.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;

public class DamageSources {
    private static final DamageType GENERIC = new DamageType("generic");
    private static final DamageType ARROW = new DamageType("arrow");
    private static final DamageType TRIDENT = new DamageType("trident");
    private static final DamageType PLAYER = new DamageType("player");
    private static final DamageType MOB = new DamageType("mob");

    public DamageSource generic() {
        return new DamageSource(GENERIC, null, null);
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource(PLAYER, player);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource(MOB, mob);
    }

    public DamageSource arrow(AbstractArrow arrow, Entity owner) {
        return new DamageSource(ARROW, arrow, owner);
    }

    public DamageSource trident(Entity trident, Entity owner) {
        return new DamageSource(TRIDENT, trident, owner);
    }
}
