/*
 * Book item for one GuideKind volume, showing a tooltip that depends on that kind. Right-click on
 * the client passes the kind to the replaceable openScreen hook, which does nothing by default.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** Right-click on the client opens the reading screen for this volume. */
public final class FieldGuideItem extends Item{ public static Consumer<GuideKind> openScreen=k->{}; private final GuideKind kind; public FieldGuideItem(){this(GuideKind.SEEDS);}
  /**
   * Stack size 1, with SEEDS uncommon and every other kind rare.
   */
  public FieldGuideItem(GuideKind kind){super(new Properties().m_41487_(1).m_41497_(kind==GuideKind.SEEDS?Rarity.UNCOMMON:Rarity.RARE));this.kind=kind;} public GuideKind kind(){return kind;}
  /**
   * The screen hook runs only client-side, and the held stack is returned with the result keyed to
   * that side.
   */
  @Override public InteractionResultHolder<ItemStack> m_7203_(Level l,Player p,InteractionHand h){ if(l.f_46443_)openScreen.accept(kind); return InteractionResultHolder.m_19092_(p.m_21120_(h),l.f_46443_); }
  /**
   * Only SEEDS mentions the /netsha_guide command and its recipe; other kinds say they are not
   * reissued.
   */
  @Override public void m_7373_(ItemStack s,Level l,List<Component>c,TooltipFlag f){c.add(ModText.component("右键展读："+kind.title));if(kind==GuideKind.SEEDS)c.add(ModText.component("遗失后可用书与虞美人合成，或输入 /netsha_guide 补领"));else c.add(ModText.component("此卷藏于相应遗迹，不提供命令补领"));}
}
