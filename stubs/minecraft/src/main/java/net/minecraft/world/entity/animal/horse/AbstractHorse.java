// Stand-in for Minecraft's AbstractHorse: a horse-like animal a player tames by riding or feeding.
package net.minecraft.world.entity.animal.horse;

import java.util.UUID;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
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
        // The source is ignored and no sound plays, unlike Minecraft, which plays the saddle sound
        // when given a source.
        inventory.setItem(0, saddle);
    }

    /** Rolls its own health, speed and jump (a tamed foal's are its parents'). */
    protected void randomizeAttributes(net.minecraft.util.RandomSource random) {
    }

    /** Its goals: breeding with another horse-like animal (panicking, running wild and strolling are the engine's). */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(2, new net.minecraft.world.entity.ai.goal.BreedGoal(this, 1.0D, AbstractHorse.class));
    }

    /** Horse food: wheat, sugar, an apple, a golden carrot or a golden apple. */
    @Override
    public boolean isFood(net.minecraft.world.item.ItemStack stack) {
        // No hay bale here, unlike Minecraft's horse food.
        return stack.is(Items.WHEAT) || stack.is(Items.SUGAR) || stack.is(Items.APPLE) || stack.is(Items.GOLDEN_CARROT)
            || stack.is(Items.GOLDEN_APPLE) || stack.is(Items.ENCHANTED_GOLDEN_APPLE);
    }

    /** A horse-like animal mates with none of its own (a horse says with which). */
    @Override
    public boolean canMate(net.minecraft.world.entity.animal.Animal other) {
        return false;
    }

    /** Whether it may be a parent: tamed, grown, at full health, in love, neither riding nor ridden. */
    protected boolean canParent() {
        return !isVehicle() && !isPassenger() && isTamed() && !isBaby() && getHealth() >= getMaxHealth() && isInLove();
    }

    /** Fed from the player's hand: a golden carrot or apple puts a tamed grown one in love, food heals it (a foal's growth
     * and an untamed one's temper are left out); what it ate is used up. */
    protected InteractionResult fedFood(Player player, net.minecraft.world.item.ItemStack stack) {
        boolean golden = stack.is(Items.GOLDEN_CARROT) || stack.is(Items.GOLDEN_APPLE) || stack.is(Items.ENCHANTED_GOLDEN_APPLE);
        boolean eaten = false;
        if (golden && !level().isClientSide() && isTamed() && getAge() == 0 && !isInLove()) {
            eaten = true;
            setInLove(player);
        }
        float healing = stack.is(Items.WHEAT) ? 2.0F : stack.is(Items.SUGAR) ? 1.0F : stack.is(Items.APPLE) ? 3.0F
            : stack.is(Items.GOLDEN_CARROT) ? 4.0F : golden ? 10.0F : 0.0F;
        if (getHealth() < getMaxHealth() && healing > 0.0F) {
            heal(healing);
            eaten = true;
        }
        if (eaten && !player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        return InteractionResult.SUCCESS;
    }

    /** A player's use: a tamed grown one puts on body armour it can wear from the hand (riding it and its inventory are left out). */
    @Override
    protected InteractionResult mobInteract(Player player, net.minecraft.world.InteractionHand hand) {
        net.minecraft.world.item.ItemStack stack = player.getItemInHand(hand);
        if (!isVehicle() && !isBaby() && isTamed() && isBodyArmorItem(stack) && getBodyArmorItem().isEmpty()) {
            setBodyArmorItem(stack.split(1));
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    /** Whether the item is body armour it wears (a horse says which). */
    public boolean isBodyArmorItem(net.minecraft.world.item.ItemStack stack) {
        return false;
    }

    /** Tamed by the player, who becomes its owner. */
    public boolean tameWithName(net.minecraft.world.entity.player.Player player) {
        // Minecraft also shows taming hearts and triggers the taming advancement; this stub does
        // neither.
        setOwnerUUID(player.getUUID());
        setTamed(true);
        return true;
    }
}
