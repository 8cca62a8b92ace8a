/*
 * Builds a display component from the form, an optional domain id and the source stack, and
 * appends the stack's hover name when the stack is not empty.
 */
package cn.ixvemex.generated.mod0694cbb6;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

final class MyriadNames {
    static Component name(ItemStack source, ResourceLocation domain, boolean omega) {
        MutableComponent out = Component.m_237113_("");
        // Omega takes precedence over a domain; with neither, a fresh literal is used.
        if (omega) out = Component.m_237113_("");
        else if (domain != null) out.m_7220_(Component.m_237115_("" + domain.m_135827_() + "" + domain.m_135815_()));
        else out = Component.m_237113_("");
        out = out.m_6881_();
        if (!source.m_41619_()) out.m_130946_("").m_7220_(source.m_41786_());
        return out;
    }
    private MyriadNames() {}
}
