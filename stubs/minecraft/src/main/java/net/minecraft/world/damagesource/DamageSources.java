// Stand-in for Minecraft's DamageSources: the damage sources of a level.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;

public class DamageSources {
    private static final DamageType GENERIC = new DamageType("generic");
    private static final DamageType MAGIC = new DamageType("magic");
    private static final DamageType ARROW = new DamageType("arrow");
    private static final DamageType TRIDENT = new DamageType("trident");

    /** A player's hit: the vanilla type "player", read from the game's data. */
    public DamageSource playerAttack(Player player) {
        return new DamageSource(RegistryAccess.INSTANCE.registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DamageTypes.PLAYER_ATTACK), player);
    }

    public DamageSource generic() {
        return new DamageSource(GENERIC, null, null);
    }

    public DamageSource magic() {
        return new DamageSource(MAGIC, null, null);
    }

    public DamageSource arrow(AbstractArrow arrow, Entity owner) {
        return new DamageSource(ARROW, arrow, owner);
    }

    public DamageSource trident(Entity trident, Entity owner) {
        return new DamageSource(TRIDENT, trident, owner);
    }
}
