// Stand-in for Iron's Spellbooks' scroll: a spell written on an item; its tooltip names the spell's mod, as
// the loader's hook lets that mod name itself (Forge: CustomizeScrollModNameEvent).
package io.redspace.ironsspellbooks.item;

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.capabilities.magic.MagicManager;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class Scroll extends Item {
    public Scroll(Item.Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        ISpellContainer container = ISpellContainer.get(stack);
        if (container != null && !container.isEmpty()) {
            String modId = container.getSpellAtIndex(0).getSpell().getSpellResource().getNamespace();
            Component name = Component.literal(modId);
            for (MagicManager.CastListener hook : MagicManager.castHooks()) {
                name = hook.scrollModName(modId, name);
            }
            tooltip.add(name);
        }
    }
}
