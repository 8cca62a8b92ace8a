// Stand-in for Minecraft's EnderDragonPart: one part of the dragon's body (the head), kept where the
// dragon's pose puts it.
package net.minecraft.world.entity.boss;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class EnderDragonPart extends Entity {
    public final EnderDragon parentMob;
    public final String name;

    public EnderDragonPart(EnderDragon parentMob, String name) {
        // Unlike Minecraft's, the part is given no size.
        super(parentMob.getType(), parentMob.level());
        this.parentMob = parentMob;
        this.name = name;
    }
}
