/*
 * Replaces the name tag of players who hold the "star_eclipse" title with an animated banner. The
 * banner has a translucent backing box, a ring of dots around the name, three orbiting crosses and
 * a small fixed crest, and the translated title is drawn glyph by glyph in a shifting colour.
 * nameplate always strips the title from the event's content first, then draws only if visible
 * agrees. It uses quad for every rectangle and blend for each glyph's colour. The animation is
 * driven by the player's tick count plus the partial tick.
 */
package cn.ixvemex.generated.mod4209bf2d.client;

import cn.ixvemex.generated.mod4209bf2d.TitlePresentation;

import com.brisarel.EternityTitles;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.Team;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "eternity", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TitleRenderer {
    private TitleRenderer() {
    }

    /**
     * LOWEST priority runs this after higher-priority handlers, so the DENY result it checks and
     * the content it rewrites reflect their changes.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void nameplate(RenderNameTagEvent event) {
        if (!(event.getEntity() instanceof Player player) || !EternityTitles.has(player, "star_eclipse")) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        // Done before the visibility check, so the title is removed from the plain tag even when
        // the banner itself is not drawn.
        event.setContent(TitlePresentation.withoutTitle(event.getContent()));
        if (!visible(player, minecraft, event)) {
            return;
        }

        // Fractional tick time. For example, tick 200 with partial 0.5 gives 200.5.
        // sin(time*0.035) bobs the banner by at most 0.018 blocks, completing a cycle about every
        // 180 ticks.
        double time = player.f_19797_ + event.getPartialTick();
        Font font = minecraft.f_91062_;
        String name = Component.m_237115_("title.eternity.star_eclipse").getString();
        // Code points rather than chars, so a surrogate pair is drawn as one glyph.
        int[] glyphs = name.codePoints().toArray();
        float width = font.m_92895_(name);

        PoseStack pose = event.getPoseStack();
        // This push is matched by the pop in finally, which keeps the pose stack balanced even if
        // drawing throws.
        pose.m_85836_();
        try {
            pose.m_85837_(0.0D, player.m_20206_() + 0.98D + Math.sin(time * 0.035D) * 0.018D, 0.0D);
            pose.m_252781_(minecraft.m_91290_().m_253208_());
            // X and Y are negated so that font coordinates, where Y grows downward, come out
            // upright.
            pose.m_85841_(-0.025F, -0.025F, 0.025F);
            Matrix4f matrix = pose.m_85850_().m_252922_();
            VertexConsumer vertices = event.getMultiBufferSource().m_6299_(RenderType.m_269166_());
            float left = -width / 2.0F;
            // Pads the text by 4 units on each side and spans y from -2 to 11.
            quad(vertices, matrix, left - 4.0F, -2.0F, width + 8.0F, 13.0F, 0x6813_0D25);
            // 44 dots sit on an ellipse centred at y 4, with horizontal radius half the text width
            // plus 9 and vertical radius 11. Alpha ranges from 65 (where the sine is -1) to 145
            // (where it is 1). The time*0.045 phase makes the bright part travel around the ring.
            for (int i = 0; i < 44; i++) {
                double angle = Math.PI * 2.0D * i / 44.0D;
                float x = (float) (Math.cos(angle) * (width / 2.0F + 9.0F));
                float y = 4.0F + (float) (Math.sin(angle) * 11.0D);
                int alpha = 65 + (int) (40.0D * (1.0D + Math.sin(angle - time * 0.045D)));
                quad(vertices, matrix, x, y, 0.7F, 0.7F, (alpha << 24) | 0x00B5_9EFF);
            }
            // Three crosses 120 degrees apart ride the same ellipse and advance with time*0.035.
            // Each arm is 2*size long, where size varies between 0.9 and 1.3.
            for (int i = 0; i < 3; i++) {
                double angle = time * 0.035D + Math.PI * 2.0D * i / 3.0D;
                float x = (float) (Math.cos(angle) * (width / 2.0F + 9.0F));
                float y = 4.0F + (float) (Math.sin(angle) * 11.0D);
                float size = 1.1F + (float) (0.2D * Math.sin(time * 0.1D + i));
                quad(vertices, matrix, x - size, y - 0.35F, size * 2.0F, 0.7F, 0xF0FF_E7B0);
                quad(vertices, matrix, x - 0.35F, y - size, 0.7F, size * 2.0F, 0xF0D3_E9FF);
            }
            // A fixed crest above the text: a central stroke from y -11 to -6 and two shorter
            // strokes at x -6 and 5.
            quad(vertices, matrix, -0.5F, -11.0F, 1.0F, 5.0F, 0xE0FF_E4A6);
            quad(vertices, matrix, -6.0F, -8.5F, 1.0F, 2.5F, 0xC0C5_B5FF);
            quad(vertices, matrix, 5.0F, -8.5F, 1.0F, 2.5F, 0xC0C5_B5FF);

            float cursor = left;
            for (int i = 0; i < glyphs.length; i++) {
                String glyph = new String(Character.toChars(glyphs[i]));
                // wave stays in [0,1]. The 0.85-radian offset per glyph makes the colour sweep
                // along the name instead of pulsing uniformly.
                double wave = (Math.sin(time * 0.06D - i * 0.85D) + 1.0D) * 0.5D;
                int color = blend(0x00AF_8AFF, 0x00FF_E9B5, wave);
                // Full alpha is ORed in because blend returns RGB only.
                font.m_271703_(glyph, cursor, 0.0F, 0xFF00_0000 | color, true, matrix,
                        event.getMultiBufferSource(), Font.DisplayMode.NORMAL, 0, 15728880);
                // Each glyph is advanced by its own width, starting from the left edge that
                // centres the whole string.
                cursor += font.m_92895_(glyph);
            }
        } finally {
            pose.m_85849_();
        }
    }

    /**
     * Hides the banner for a DENY result, when f_91074_ or m_91288_ is null, when m_91404_ is
     * false, for the m_91288_ entity itself, and when m_20145_, m_20163_ or m_5833_ holds. It is
     * also hidden beyond 32 blocks, compared squared against 1024. Otherwise the team setting
     * decides: no team always shows, HIDE_FOR_OTHER_TEAMS shows only when the viewer has no team
     * or m_83536_ holds, and HIDE_FOR_OWN_TEAM is the reverse.
     */
    private static boolean visible(Player player, Minecraft minecraft, RenderNameTagEvent event) {
        if (event.getResult() == Event.Result.DENY || minecraft.f_91074_ == null || minecraft.m_91288_() == null
                || !Minecraft.m_91404_() || player == minecraft.m_91288_() || player.m_20145_()
                || player.m_20163_() || player.m_5833_()
                || player.m_20280_(minecraft.m_91288_()) > 32.0D * 32.0D) {
            return false;
        }
        net.minecraft.world.scores.Team team = player.m_5647_();
        net.minecraft.world.scores.Team own = minecraft.f_91074_.m_5647_();
        if (team == null) {
            return true;
        }
        return switch (team.m_7470_()) {
            case ALWAYS -> true;
            case NEVER -> false;
            case HIDE_FOR_OTHER_TEAMS -> own == null || team.m_83536_(own);
            case HIDE_FOR_OWN_TEAM -> own == null || !team.m_83536_(own);
        };
    }

    /**
     * Linear interpolation per channel, truncated and dropping alpha. For example, with t 0.5, red
     * goes from 0xAF to 0xFF, giving (175+255)/2 = 215.
     */
    private static int blend(int start, int end, double t) {
        int r = (int) (((start >> 16) & 0xFF) * (1.0D - t) + ((end >> 16) & 0xFF) * t);
        int g = (int) (((start >> 8) & 0xFF) * (1.0D - t) + ((end >> 8) & 0xFF) * t);
        int b = (int) ((start & 0xFF) * (1.0D - t) + (end & 0xFF) * t);
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Emits four vertices at z -0.1, walking the corners in order: top-left, bottom-left,
     * bottom-right, top-right. Alpha comes from the colour's top byte, so 0x68130D25 gives alpha
     * 0x68.
     */
    private static void quad(VertexConsumer vertices, Matrix4f matrix, float x, float y, float width,
                             float height, int color) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        int a = (color >>> 24) & 0xFF;
        vertices.m_252986_(matrix, x, y, -0.1F).m_6122_(r, g, b, a).m_5752_();
        vertices.m_252986_(matrix, x, y + height, -0.1F).m_6122_(r, g, b, a).m_5752_();
        vertices.m_252986_(matrix, x + width, y + height, -0.1F).m_6122_(r, g, b, a).m_5752_();
        vertices.m_252986_(matrix, x + width, y, -0.1F).m_6122_(r, g, b, a).m_5752_();
    }
}
