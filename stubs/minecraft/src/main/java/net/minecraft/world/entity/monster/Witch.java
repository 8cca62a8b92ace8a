// Stand-in for Minecraft's Witch: a potion-throwing raider, 26 health.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.Level;

public class Witch extends Raider {
    public Witch(EntityType<? extends Witch> type, Level level) {
        super(type, level);
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(26.0);
        setHealth(getMaxHealth());
    }

    /**
     * This flag is a plain field in this stub, so it is not synced to clients, unlike vanilla,
     * which keeps it in the witch's synced entity data.
     */
    private boolean usingItem;

    /** A witch's base attributes: 26 health, 0.25 speed (part 059). */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH, 26.0)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED, 0.25);
    }

    /** Drinking a potion (its synced flag). */
    public void setUsingItem(boolean usingItem) {
        this.usingItem = usingItem;
    }

    public boolean isDrinkingPotion() {
        return usingItem;
    }
}
