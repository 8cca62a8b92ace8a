/*
 * Armor piece for the awakening set. Every piece shares one material, reports itself as
 * undamageable, pins stored damage at 0, points to one shared texture, registers a client
 * extension keyed "awakening", and adds two tooltip lines.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class AwakeningArmorItem extends ArmorItem {
    public AwakeningArmorItem(Type type) {
        super(AwakeningEquipment.Material.INSTANCE, type, new Item.Properties().m_41486_());
    }

    @Override public boolean isDamageable(ItemStack stack) { return false; }
    @Override public boolean m_41465_() { return false; }
    @Override public boolean m_142522_(ItemStack stack) { return false; }
    /**
     * Any damage value written is replaced with 0, so even a caller that skips isDamageable leaves
     * stored damage at 0.
     */
    @Override public void setDamage(ItemStack stack, int damage) { super.setDamage(stack, 0); }
    /**
     * All slots and every layer type resolve to the same atlas path.
     */
    @Override public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) { return "netsha_floral_boss:textures/item/awakening_atlas.png"; }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // The client extension is built with "awakening", which ties rendering to this set.
        consumer.accept(new WarArmorClient("awakening"));
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(ModText.component("她的赠礼。永不损坏。"));
        lines.add(Component.m_237115_("tooltip.netsha.awakening_set"));
    }
}
