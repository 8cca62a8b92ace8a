package cn.ixvemex.generated.wasd323232.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The module helmet: worn in the head slot, where the client hides the wearer's head and shows the
 * module inspection hints (VillagerHelmetClientEvents, ClientHudOverlay).
 */
public class VillagerModuleHelmetItem extends Item implements Equipable {
    public VillagerModuleHelmetItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public EquipmentSlot getEquipmentSlot() {
        // The head slot is where use() moves it and where the client checks for it.
        return EquipmentSlot.HEAD;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Right-click equips the helmet, swapping it with whatever is worn on the head.
        return swapWithEquipmentSlot(this, level, player, hand);
    }
}
