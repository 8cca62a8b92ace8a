// Stand-in for the Cataclysm mod's Wither_Missile_Entity: a wither missile shot by its owner from a point, moving
// by the given motion, with the damage it deals.
package com.github.L_Ender.cataclysm.entity.projectile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Wither_Missile_Entity extends Projectile {
    private float damage;

    public Wither_Missile_Entity(EntityType<? extends Wither_Missile_Entity> type, LivingEntity shooter, double x, double y, double z, Vec3 movement, float damage, Level level) {
        super(type, level);
        setOwner(shooter);
        setPos(x, y, z);
        setDeltaMovement(movement);
        this.damage = damage;
    }

    public float getDamage() {
        return damage;
    }

    @Override
    public Component getName() {
        return Component.translatable("entity.cataclysm.wither_missile");
    }
}
