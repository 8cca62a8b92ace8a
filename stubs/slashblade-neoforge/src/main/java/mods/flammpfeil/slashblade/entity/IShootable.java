// Stand-in for SlashBlade's IShootable (NeoForge form): an entity shot by someone.
package mods.flammpfeil.slashblade.entity;

import net.minecraft.world.entity.Entity;

public interface IShootable {
    Entity getShooter();
}
