/*
 * A single, fire-resistant item that starts the summoning sequence when used: on the server it
 * takes a 255-tick cooldown, closes the Gate of Babylon vault for the player and spawns the
 * summoning entity. Its name and tooltip are drawn with EaDivineText's animated text, and as a
 * dropped item it is guarded by EaDropProtection.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class EaKeyItem extends Item {
    public EaKeyItem(Properties properties) {
        super(properties.stacksTo(1).fireResistant());
    }

    @Override
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        // Returning false lets the normal item-entity update still run after the guard.
        EaDropProtection.guard(entity);
        return false;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The summoning entity keeps re-applying a 40-tick cooldown while it exists, so the key
        // cannot start a second summon meanwhile.
        if (player.getCooldowns().isOnCooldown(this)) {
            return InteractionResultHolder.fail(stack);
        }

        if (!level.isClientSide && level instanceof ServerLevel server) {
            player.getCooldowns().addCooldown(this, 255);
            // 召唤前先关闭 Gate of Babylon 宝库.
            GateOfBabylonAbility.close(server, player);
            EaSummoningEntity.start(server, player, hand);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public Component getName(ItemStack stack) {
        return EaDivineText.animated(Component.translatable(getDescriptionId(stack)).getString(), true);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Each newline-separated description line is animated with its own index, offsetting its
        // crest and flicker.
        String[] descriptionLines = Component.translatable("item.mod_47ef859b.ea_key.desc").getString().split("\n");
        for (int i = 0; i < descriptionLines.length; i++) {
            tooltip.add(EaDivineText.animated(descriptionLines[i], false, i));
        }
    }
}
