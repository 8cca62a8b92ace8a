// Stand-in for Minecraft's Horse: a horse that is fed, tamed, wears horse armour and breeds with horses (its coat
// and markings, and the donkey it breeds mules with, are left out).
package net.minecraft.world.entity.animal.horse;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Horse extends AbstractHorse {
    public Horse(EntityType<? extends Horse> type, Level level) {
        super(type, level);
    }

    /** A player's use: unless ridden or its sneaking owner's, food from the hand is fed to it; else as any horse. */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        boolean ownerSneaks = !isBaby() && isTamed() && player.isSecondaryUseActive();
        if (!isVehicle() && !ownerSneaks && isFood(stack)) {
            return fedFood(player, stack);
        }
        return super.mobInteract(player, hand);
    }

    /** Horse armour: armour for the body slot. */
    @Override
    public boolean isBodyArmorItem(ItemStack stack) {
        return stack.getItem() instanceof ArmorItem armor && armor.getEquipmentSlot() == EquipmentSlot.BODY;
    }

    /** It mates with another horse when both may be parents. */
    @Override
    public boolean canMate(Animal other) {
        return other != this && other instanceof Horse horse && canParent() && horse.canParent();
    }

    /** Their foal: a horse. */
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob other) {
        // The foal's attributes are not bred from its parents here, unlike Minecraft's.
        return EntityType.HORSE.create(level);
    }
}
