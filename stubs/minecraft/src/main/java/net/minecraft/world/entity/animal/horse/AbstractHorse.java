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
    // part 090 (nether army)
    /** The horse's own inventory: the saddle (slot 0) and body armour (slot 1). */
    public net.minecraft.world.SimpleContainer inventory = new net.minecraft.world.SimpleContainer(2);

    public boolean isSaddled() {
        return !inventory.getItem(0).isEmpty();
    }

    /** Puts the saddle on (playing the sound when one is given). */
    public void equipSaddle(net.minecraft.world.item.ItemStack saddle, net.minecraft.sounds.SoundSource source) {
        inventory.setItem(0, saddle);
    }

    /** Rolls its own health, speed and jump (a tamed foal's are its parents'). */
    protected void randomizeAttributes(net.minecraft.util.RandomSource random) {
    }

    /** Tamed by the player, who becomes its owner. */
    public boolean tameWithName(net.minecraft.world.entity.player.Player player) {
        setOwnerUUID(player.getUUID());
        setTamed(true);
        return true;
    }
}
