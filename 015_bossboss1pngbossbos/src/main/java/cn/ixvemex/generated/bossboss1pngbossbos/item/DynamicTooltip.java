/*
 * Recolors tooltip text from the wall clock, so each rebuild of a tooltip can show a different
 * color. rainbow steps the hue around the color wheel, while pulse fades between two RGB colors
 * along a sine wave.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.item;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.Mth;

public final class DynamicTooltip {
    private DynamicTooltip() {}

    public static MutableComponent rainbow(Component text, int offset) {
        // The hue advances one step every 35 ms and wraps at 360. For example, at 70,000 ms the
        // value is 2000 plus the offset, which gives 200 for offset 0, so the hue is 200/360.
        long phase = (System.currentTimeMillis() / 35L + offset) % 360L;
        // The mask keeps only the low 24 bits, the RGB part.
        int color = Mth.m_14169_(phase / 360.0F, 0.72F, 1.0F) & 0xFFFFFF;
        return text.m_6881_().m_6270_(Style.f_131099_.m_178520_(color));
    }

    public static MutableComponent pulse(Component text, int offset, int dark, int bright) {
        // wave runs from 0 to 1 and one full cycle takes about 2262 ms (2π × 360). Each unit of
        // offset moves the phase ahead by 90 ms.
        double wave = (Math.sin((System.currentTimeMillis() + offset * 90L) / 360.0) + 1.0) * 0.5;
        // Each channel is a linear blend where wave 0 gives dark and wave 1 gives bright. For
        // example, red from 90 to 224 at wave 0.5 gives 90 + 67 = 157.
        int r = (int) (((dark >> 16) & 0xFF) + (((bright >> 16) & 0xFF) - ((dark >> 16) & 0xFF)) * wave);
        int g = (int) (((dark >> 8) & 0xFF) + (((bright >> 8) & 0xFF) - ((dark >> 8) & 0xFF)) * wave);
        int b = (int) ((dark & 0xFF) + ((bright & 0xFF) - (dark & 0xFF)) * wave);
        return text.m_6881_().m_6270_(Style.f_131099_.m_178520_((r << 16) | (g << 8) | b));
    }
}
