// Stand-in for Minecraft's DamageSources: the damage sources of a level.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;

public class DamageSources {
    private static final DamageType GENERIC = new DamageType("generic");
    private static final DamageType ARROW = new DamageType("arrow");
    private static final DamageType TRIDENT = new DamageType("trident");

    /** A player's hit: the vanilla type "player", read from the game's data. */
    public DamageSource playerAttack(Player player) {
        return new DamageSource(RegistryAccess.INSTANCE.registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DamageTypes.PLAYER_ATTACK), player);
    }

    public DamageSource generic() {
        return new DamageSource(GENERIC, null, null);
    }

    /** Landing after a fall: the vanilla type "fall", read from the game's data. */
    public DamageSource fall() {
        return new DamageSource(RegistryAccess.INSTANCE.registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DamageTypes.FALL), null);
    }

    public DamageSource arrow(AbstractArrow arrow, Entity owner) {
        return new DamageSource(ARROW, arrow, owner);
    }

    public DamageSource trident(Entity trident, Entity owner) {
        return new DamageSource(TRIDENT, trident, owner);
    }
}
