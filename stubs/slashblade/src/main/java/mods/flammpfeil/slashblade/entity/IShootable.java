// Stand-in for SlashBlade's IShootable: an entity shot by someone, with its damage.
package mods.flammpfeil.slashblade.entity;

import net.minecraft.world.entity.Entity;

public interface IShootable {
    Entity getShooter();

    void setShooter(Entity shooter);

    double getDamage();
}
