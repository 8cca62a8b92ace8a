/*
 * Defines the war armor piece item. Its texture, client renderer and tooltip are all chosen from
 * the item's set material.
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

public final class WarArmorItem extends ArmorItem {
    public WarArmorItem(WarEquipment.SetMaterial material, ArmorItem.Type type) { super(material, type, new Item.Properties()); }
    @Override public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        // Only the material picks the texture: the oath set uses its own atlas, every other set
        // the shared one, whatever the slot or layer.
        return "netsha_floral_boss:textures/item/" + (m_40401_() == WarEquipment.SetMaterial.VERDANT_OATH ? "oath_atlas" : "war_equipment_atlas") + ".png";
    }
    /**
     * The no-key client resolves the set id from this item's material when the model is requested.
     */
    @Override public void initializeClient(Consumer<IClientItemExtensions> consumer) { consumer.accept(new WarArmorClient()); }
    /**
     * Every piece gets the shared material line, then set-specific lines; materials with no branch
     * here show only the first line.
     */
    @Override public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237115_("tooltip.netsha_floral_boss.armor_material"));
        if (m_40401_() == WarEquipment.SetMaterial.VERDANT_OATH) {
            lines.add(Component.m_237115_("tooltip.netsha_floral_boss.oath_armor"));
            lines.add(Component.m_237115_("tooltip.netsha_floral_boss.oath_ward"));
        } else if (m_40401_() == WarEquipment.SetMaterial.IMPERIAL_ARCHER) {
            lines.add(Component.m_237113_("四件套：移动速度 +8%"));
        } else if (m_40401_() == WarEquipment.SetMaterial.THORN_ARCHER) {
            lines.add(Component.m_237113_("四件套：移动速度 +6%，荆棘侵蚀伤害减半"));
        }
    }
}
