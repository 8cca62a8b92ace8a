// Stand-in for Minecraft's AbstractHorse: a horse-like animal a player tames by riding or feeding.
package net.minecraft.world.entity.animal.horse;

import java.util.UUID;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class AbstractHorse extends Animal {
    private boolean tamed;
    private UUID ownerUUID;

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    /** A horse's base attributes: jump strength and the mob's own. */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createBaseHorseAttributes() {
        return net.minecraft.world.entity.Mob.createMobAttributes().add(net.minecraft.world.entity.ai.attributes.Attributes.JUMP_STRENGTH, 0.7D)
            .add(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH, 53.0D).add(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED, 0.225D);
    }

    public boolean isTamed() {
        return tamed;
    }

    public void setTamed(boolean tamed) {
        this.tamed = tamed;
    }

    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public void setOwnerUUID(UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
    }
}
