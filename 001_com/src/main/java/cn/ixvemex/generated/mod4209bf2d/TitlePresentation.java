/*
 * Builds a styled chat prefix showing the title NAME and finds or strips that prefix inside
 * component trees. The prefix's root is a translatable component keyed by MARKER with hover text,
 * and isTitle recognises it by that key alone, so containsTitle and withoutTitle only work while
 * prefix keeps MARKER as its root.
 */
package cn.ixvemex.generated.mod4209bf2d;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.TranslatableContents;

public final class TitlePresentation {
    public static final String NAME = "冕夜星主";
    public static final String MARKER = "eternity:prefix";
    /**
     * Colours cycle by code-point index; NAME has four characters, so each gets its own.
     */
    private static final int[] COLORS = new int[] { 0xA996FF, 0xBCB8FF, 0xA6E6FF, 0xFFE4A6 };

    private TitlePresentation() {
    }
    public static MutableComponent prefix() {
        // The root carries MARKER as its key and the hover description; the visible text is added
        // as siblings.
        MutableComponent prefix = Component.m_264568_(MARKER, "")
            .m_6270_(Style.f_131099_.m_131144_(new HoverEvent(
                HoverEvent.Action.f_130831_,
                Component.m_237115_("title.eternity.star_eclipse.description")
            )));

        prefix.m_7220_(Component.m_237113_("【")
            .m_130938_(style -> style.m_178520_(0x9C85DB)));

        // Splitting by code point keeps characters outside the basic plane whole; the character at
        // index 4 would reuse COLORS[0].
        int[] glyphs = NAME.codePoints().toArray();
        for (int index = 0; index < glyphs.length; ++index) {
            int color = COLORS[index % COLORS.length];
            prefix.m_7220_(Component.m_237113_(new String(Character.toChars(glyphs[index])))
                .m_130938_(style -> style.m_178520_(color).m_131136_(true)));
        }

        return prefix.m_7220_(Component.m_237113_("】 ")
            .m_130938_(style -> style.m_178520_(0x9C85DB)));
    }

    private static boolean isTitle(Component component) {
        return component.m_214077_() instanceof TranslatableContents translation
            && MARKER.equals(translation.m_237508_());
    }

    public static boolean containsTitle(Component component) {
        if (isTitle(component)) {
            return true;
        }
        // Depth-first search through siblings; true as soon as any node carries MARKER.
        for (Component sibling : component.m_7360_()) {
            if (containsTitle(sibling)) {
                return true;
            }
        }
        return false;
    }

    public static MutableComponent withoutTitle(Component component) {
        if (isTitle(component)) {
            return Component.m_237119_();
        }

        // Contents and style are copied and the siblings rebuilt recursively, so a title found
        // anywhere in the tree becomes an empty component while its neighbours keep their order.
        MutableComponent copy = component.m_6879_().m_6270_(component.m_7383_());
        for (Component sibling : component.m_7360_()) {
            copy.m_7220_(withoutTitle(sibling));
        }
        return copy;
    }
}
