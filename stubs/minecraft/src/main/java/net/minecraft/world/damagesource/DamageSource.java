// Stand-in for Minecraft's DamageSource: what killed or hurt an entity.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String type;
    private final Entity entity;

    public DamageSource(String type, Entity entity) {
        this.type = type;
        this.entity = entity;
    }

    public String getMsgId() {
        return type;
    }

    public Entity getEntity() {
        return entity;
    }
}
