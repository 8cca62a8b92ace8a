/*
 * Defines a guide book item tied to one GuideKind. Using it passes that kind to the static
 * openScreen hook, but only on the client side. Its tooltip shows the kind's title and a recovery
 * note, with one note for the seed guide and another for the other three kinds.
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

/** Single-stack guide book; only the seed guide can be crafted again or reclaimed by command. */
public final class FieldGuideItem extends Item {
    /**
     * Hook run on use with the book's kind. It is a no-op until something assigns it, so using the
     * book opens nothing until then.
     */
    public static Consumer<GuideKind> openScreen = kind -> { };
    private final GuideKind kind;

    public FieldGuideItem() {
        this(GuideKind.SEEDS);
    }

    public FieldGuideItem(GuideKind kind) {
        // The seed guide gets UNCOMMON rarity and every other kind gets RARE.
        super(new Properties().m_41487_(1).m_41497_(kind == GuideKind.SEEDS ? Rarity.UNCOMMON : Rarity.RARE));
        this.kind = kind;
    }

    public GuideKind kind() {
        return this.kind;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // The f_46443_ flag limits the hook to the client side. On the server the call only
        // returns the held stack, and the same flag passed to m_19092_ decides the result reported
        // for each side.
        if (level.f_46443_) {
            openScreen.accept(this.kind);
        }
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237113_("右键展读：" + this.kind.title));
        if (this.kind == GuideKind.SEEDS) {
            lines.add(Component.m_237113_("遗失后可用书与虞美人合成，或输入 /netsha_guide 补领"));
        } else {
            lines.add(Component.m_237113_("此卷藏于相应遗迹，不提供命令补领"));
        }
    }
}
