/*
 * Rewrites the tooltip for the infinity shark melon stack only. It finds the first line that uses,
 * at any nesting depth, a translation key containing "attack_damage". That line is replaced with
 * the attack damage label followed by " +∞", and a ranged damage line is inserted right after it.
 * Tooltips of other items are left untouched.
 */
package cn.ixvemex.generated.generatedmod.client;

import cn.ixvemex.generated.generatedmod.GeneratedMod;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 将无限鲨鱼西瓜提示中的攻击伤害行替换为“+∞”，并在其后追加一行远程伤害。
 */
@Mod.EventBusSubscriber(modid = "watermelonmod", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class InfinitySharkMelonTooltip {
  private static final String ATTACK_DAMAGE_KEY_PART = "attack_damage";
  private static final String ATTACK_DAMAGE_TRANSLATABLE = "attribute.name.generic.attack_damage";
  private static final String INFINITY_SIGN = "∞";

  private InfinitySharkMelonTooltip() {
  }

  @SubscribeEvent
  public static void onItemTooltip(ItemTooltipEvent event) {
    if (!event.getItemStack().m_150930_(GeneratedMod.INFINITY_SHARK_MELON.get())) {
      return;
    }
    List<Component> lines = event.getToolTip();
    for (int i = 0; i < lines.size(); i++) {
      if (containsAttackDamage(lines.get(i))) {
        // For example, with a matching line at index 3, index 3 is replaced and the ranged damage
        // line becomes index 4, pushing later lines down by one.
        lines.set(i, infinityLine(Component.m_237115_(ATTACK_DAMAGE_TRANSLATABLE)));
        lines.add(i + 1, infinityLine(Component.m_237113_("远程伤害")));
        // Returning here stops after the first match, so only one line is rewritten and the line
        // just inserted at i + 1 is never scanned.
        return;
      }
    }
  }

  /**
   * Also searches sibling components and a translation's arguments, because the key may sit inside a
   * composed line rather than at its top level.
   */
  private static boolean containsAttackDamage(Component component) {
    if (component.m_214077_() instanceof TranslatableContents contents) {
      // This is a substring test, so any key containing attack_damage matches, not only
      // ATTACK_DAMAGE_TRANSLATABLE.
      if (contents.m_237508_().contains(ATTACK_DAMAGE_KEY_PART)) return true;
      for (Object arg : contents.m_237523_()) {
        if (arg instanceof Component argument && containsAttackDamage(argument)) return true;
      }
    }
    for (Component sibling : component.m_7360_()) {
      if (containsAttackDamage(sibling)) return true;
    }
    return false;
  }

  private static net.minecraft.network.chat.MutableComponent infinityLine(MutableComponent label) {
    // Appends, in order, the label in gray, a space, a white "+" and a gold ∞ to an empty root
    // component.
    return Component.m_237119_()
      .m_7220_(label.m_130940_(ChatFormatting.GRAY))
      .m_7220_(Component.m_237113_(" "))
      .m_7220_(Component.m_237113_("+").m_130940_(ChatFormatting.WHITE))
      .m_7220_(Component.m_237113_(INFINITY_SIGN).m_130944_(ChatFormatting.OBFUSCATED, ChatFormatting.GOLD));
  }
}
