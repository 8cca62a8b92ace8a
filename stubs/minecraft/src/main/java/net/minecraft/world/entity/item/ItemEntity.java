// Stand-in for Minecraft's ItemEntity: an item stack lying in the world, with its age and pickup delay.
package net.minecraft.world.entity.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item;
    private int age;
    private int pickupDelay = 10;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(EntityType.ITEM, level);
        this.item = item;
        setPos(x, y, z);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item, double dx, double dy, double dz) {
        this(level, x, y, z, item);
        setDeltaMovement(dx, dy, dz);
    }

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
        this.item = ItemStack.EMPTY;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    /** No player can pick it up. */
    public void setNeverPickUp() {
        pickupDelay = Short.MAX_VALUE;
    }

    public ItemStack getItem() {
        return item;
    }

    public int getAge() {
        return age;
    }

    public void setPickUpDelay(int delay) {
        pickupDelay = delay;
    }

    /** The 10 ticks no one picks the item up, as vanilla's default. */
    public void setDefaultPickUpDelay() {
        pickupDelay = 10;
    }

    public void setNoPickUpDelay() {
        pickupDelay = 0;
    }

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }

    public int pickupDelay() {
        return pickupDelay;
    }

    /** The pickup delay counts down (never, once set to never); the item ages (unless unlimited) and is gone at its lifespan; it flies on at its speed (the stand-in has no gravity or friction). */
    @Override
    public void tick() {
        // NeoForge's patch: the item's own update first; true skips the rest
        if (!getItem().isEmpty() && getItem().getItem().onEntityItemUpdate(getItem(), this)) {
            return;
        }
        if (pickupDelay > 0 && pickupDelay != Short.MAX_VALUE) {
            pickupDelay--;
        }
        if (age != -32768) {
            age++;
        }
        if (!level().isClientSide && age >= lifespan) {
            discard();
            return;
        }
        super.tick();
    }

    private int health = 5;
    /** NeoForge's: the age at which it despawns (vanilla's 5 minutes). */
    public int lifespan = 6000;

    /** Never despawns. */
    public void setUnlimitedLifetime() {
        age = -32768;
    }

    /** Fire and lava spare a fire-resistant item; at no health left the item hears it is destroyed and it is gone. */
    @Override
    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        if (isInvulnerableTo(source) || item.getItem().isFireResistant() && source.is(net.minecraft.tags.DamageTypeTags.IS_FIRE)) {
            return false;
        }
        health -= (int) Math.ceil(amount);
        if (health <= 0) {
            item.getItem().onDestroyed(this);
            discard();
        }
        return true;
    }

    /** Despawns much later: the game sets the age far back. */
    public void setExtendedLifetime() {
        age = -6000;
    }

    @Override
    public Component getName() {
        return item.getHoverName();
    }

    @Override
    public String toString() {
        return item + " at " + position() + " moving " + getDeltaMovement() + " (pickup delay " + pickupDelay + ")";
    }

    private java.util.UUID thrower;

    public void setThrower(java.util.UUID thrower) {
        this.thrower = thrower;
    }

    private java.util.UUID target;

    /** Only that player may pick it up (null: anyone). */
    public void setTarget(java.util.UUID target) {
        this.target = target;
    }

    public java.util.UUID getTarget() {
        return target;
    }

    /** Who threw it (a player, or a mob: a piglin's barter), while in this level; null for none. */
    public Entity getOwner() {
        return thrower == null ? null : level() instanceof net.minecraft.server.level.ServerLevel server ? server.getEntity(thrower) : level().getPlayerByUUID(thrower);
    }

    /**
     * A player touches it: unless a loader's listener keeps it from that, once its pickup delay is over
     * and it is meant for that player (or a listener says so) as much as fits goes into the player's inventory, the loaders hear of it,
     * and it is gone when all went.
     */
    @Override
    public void playerTouch(net.minecraft.world.entity.player.Player player) {
        if (level().isClientSide || item.isEmpty()) {
            return;
        }
        Boolean decided = null;
        for (standin.GameListener listener : standin.GameEvents.LISTENERS) {
            decided = listener.itemPickup(player, this);
            if (decided != null) {
                break;
            }
        }
        if (Boolean.FALSE.equals(decided) || isRemoved()) {
            return;
        }
        ItemStack original = item.copy();
        boolean forPlayer = target == null || target.equals(player.getUUID());
        if ((pickupDelay == 0 && forPlayer || Boolean.TRUE.equals(decided)) && player.getInventory().add(item)) {
            standin.GameEvents.fire(l -> l.itemPickedUp(player, this, original));
            if (item.isEmpty()) {
                discard();
            }
        }
    }
}
