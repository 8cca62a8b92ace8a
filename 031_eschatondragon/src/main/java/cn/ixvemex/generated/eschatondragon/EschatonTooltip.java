/*
 * Replaces the title and lore lines of certain items' tooltips with custom components that draw
 * each character separately, with a moving multi-stop colour gradient and a bob or tremble offset.
 * In the gather phase, gather finds the item's palette, either by registry item or by matching a
 * tooltip line against each item's first translated lore line. It then swaps the line equal to the
 * hover name for a Title, and each line equal to one of the item's four translated lore lines for
 * a StoryLine. registerFactories maps those records to TitleRenderer and StoryLineRenderer.
 * Palettes, translations, the reverse lore index and glyph offsets live in lazy static caches, and
 * syncLanguage drops the translation caches when the language changes.
 */
package cn.ixvemex.generated.eschatondragon;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.datafixers.util.Either;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;

import org.joml.Matrix4f;
import org.slf4j.Logger;

/**
 * 终末系列物品的提示特效：标题与叙事行的渐变、起伏与震颤渲染。
 */
@EventBusSubscriber(modid = "eschaton_dragon", value = Dist.CLIENT)
public final class EschatonTooltip {


    /** 提示特效开关的命令根。 */
    private static final String COMMAND = "etip";


    /**
     * Holds only static members and nested types, so no instance is ever made.
     */
    private EschatonTooltip() {}


    /** 叙事色板：标题渐变色与正文渐变色；{@code tremble} 时标题与正文逐字震颤。 */
    private record Palette(int[] title, int[] story, boolean tremble) {
        /**
         * Two-argument form leaves tremble off.
         */
        Palette(int[] title, int[] story) { this(title, story, false); }
    }


    /** 物品 -> 叙事色板（懒加载）。 */
    private static Map<Item, Palette> PALETTES;

    /**
     * Built on the first call rather than at class load, so the GeneratedMod get() calls only run
     * once a tooltip is gathered; later calls return the same map. Its key set also decides which
     * items loreIndex can recognise.
     */
    private static Map<Item, Palette> palettes() {
        if (PALETTES == null) {
            Map<Item, Palette> m = new HashMap<>();
            // Each entry pairs a two-stop title gradient with a three-stop story gradient, given
            // as packed RGB ints; paletteAt spreads them evenly over t in [0,1].
            m.put(GeneratedMod.IMMORTAL_RUNE.get(),
                    new Palette(new int[] {0x00B66CFF, 0x00FFC9E3}, new int[] {0x009A6CFF, 0x00E6B8FF, 0x008FE3FF}));
            m.put(GeneratedMod.GENESIS_HEART.get(),
                    new Palette(new int[] {0x00FF5A6E, 0x00FFD25A}, new int[] {0x00FF5A6E, 0x00F09A3C, 0x00FFD25A}));
            m.put(GeneratedMod.ARROGANCE_REVERSAL.get(),
                    new Palette(new int[] {0x00F0C755, 0x00D0453A}, new int[] {0x00F0C755, 0x00E2694A, 0x00B3374A}));
            m.put(GeneratedMod.EXPULSION_REVERSAL.get(),
                    new Palette(new int[] {0x008FE07A, 0x00E8C860}, new int[] {0x008FE07A, 0x002FA85C, 0x00E8C860}));
            m.put(GeneratedMod.DIVINITY_REPAIR.get(),
                    new Palette(new int[] {0x009BF0FF, 0x004FA8FF}, new int[] {0x009BF0FF, 0x004FA8FF, 0x006A6BEA}));
            m.put(GeneratedMod.LIFE_REVERSAL.get(),
                    new Palette(new int[] {0x00FFB3D9, 0x00E8457F}, new int[] {0x00FFB3D9, 0x00E8457F, 0x00F0C86A}));
            m.put(GeneratedMod.HUMAN_SOUL.get(),
                    new Palette(new int[] {0x00FFF1C9, 0x00E8B054}, new int[] {0x00FFF1C9, 0x00E8B054, 0x00C46A3E}));
            m.put(GeneratedMod.BOND_SIGIL.get(),
                    new Palette(new int[] {0x00FFB27A, 0x00FFE1A8}, new int[] {0x00FF9A5C, 0x00FFC978, 0x00FFE9C0}));
            m.put(GeneratedMod.TRUST_SIGIL.get(),
                    new Palette(new int[] {0x007FE3A8, 0x00F0D08A}, new int[] {0x005FCB92, 0x00B8E07A, 0x00F0D08A}));
            m.put(GeneratedMod.HOARD_SIGIL.get(),
                    new Palette(new int[] {0x00FFD75E, 0x00C98A2A}, new int[] {0x00FFE58A, 0x00FFB63C, 0x009A6A20}));
            m.put(GeneratedMod.RETURN_SIGIL.get(),
                    new Palette(new int[] {0x008FA8FF, 0x00E6ECFF}, new int[] {0x008FA8FF, 0x00C7D4FF, 0x00F2F5FF}));
            m.put(GeneratedMod.SUNLIGHT_SIGIL.get(),
                    new Palette(new int[] {0x00FFF6D2, 0x0074C8F0}, new int[] {0x00FFF6D2, 0x00A8DCF5, 0x005CA8E0}));
            m.put(GeneratedMod.ABUNDANCE_SIGIL.get(),
                    new Palette(new int[] {0x00E8C963, 0x0086B04A}, new int[] {0x00E8C963, 0x00B6CE5E, 0x006E9C3E}));
            m.put(GeneratedMod.SLUMBER_SIGIL.get(),
                    new Palette(new int[] {0x009AA8D8, 0x00C9B6E8}, new int[] {0x009AA8D8, 0x00B6A8E0, 0x00DCCFF2}));
            m.put(GeneratedMod.SWIFT_SIGIL.get(),
                    new Palette(new int[] {0x006AE0E8, 0x00B07CF0}, new int[] {0x006AE0E8, 0x008FA8F5, 0x00B07CF0}));
            m.put(GeneratedMod.ENDURING_SIGIL.get(),
                    new Palette(new int[] {0x00FFCF6A, 0x00E8703C}, new int[] {0x00FFCF6A, 0x00F0954A, 0x00C8452E}));
            m.put(GeneratedMod.SANDS_OF_TIME.get(),
                    new Palette(new int[] {0x00FFE9A8, 0x00D9A93C}, new int[] {0x00FFE9A8, 0x00C9A24C, 0x007A6E5E}));
            m.put(GeneratedMod.LIFE_EROSION_SCROLL.get(),
                    new Palette(new int[] {0x00FF6B7A, 0x008E2A4A}, new int[] {0x00FF6B7A, 0x00C0355C, 0x006E2450}));
            // 唯一开启震颤的色板
            m.put(GeneratedMod.NULL_ITEM.get(),
                    new Palette(new int[] {0x00E060F0, 0x003A1440}, new int[] {0x00E060F0, 0x009A3AC8, 0x002A123A}, true));
            m.put(GeneratedMod.DEBUGGER_EYE.get(),
                    new Palette(new int[] {0x009A7BE8, 0x007FF0E8}, new int[] {0x009A7BE8, 0x006AC8FF, 0x007FF0E8}));
            m.put(GeneratedMod.HOGGENI_SPEAR.get(),
                    new Palette(new int[] {0x00E8C86A, 0x00A868F0}, new int[] {0x00E8C86A, 0x00B07CF0, 0x007A4FC0}));
            m.put(GeneratedMod.GL_OMNI_CHARM.get(),
                    new Palette(new int[] {0xFFE8B44A, 0x003FB8C8}, new int[] {0xFFE8B44A, 0x005FC8D8, 0x002A6E88}));
            m.put(GeneratedMod.WARRIOR_SOUL_CRANE.get(),
                    new Palette(new int[] {0x00F4F8FC, 0x00D8443C}, new int[] {0x00F4F8FC, 0x00B8C6D8, 0x00D8443C}));
            m.put(GeneratedMod.ABYSSAL_GREATSWORD.get(),
                    new Palette(new int[] {0x004FC3FF, 0x008A6BFF}, new int[] {0x003FA8FF, 0x006FD6E8, 0x008A6BFF}));
            // Assigned only after every entry is put, so callers see the finished map.
            PALETTES = m;
        }
        return PALETTES;
    }


    /** 注册标题与正文的客户端特化渲染器。 */
    @SubscribeEvent
    public static void registerFactories(RegisterClientTooltipComponentFactoriesEvent event) {
        // The tooltip system builds a TitleRenderer or StoryLineRenderer from each Title or
        // StoryLine that gather puts into the element list.
        event.register(Title.class, TitleRenderer::new);
        event.register(StoryLine.class, StoryLineRenderer::new);
    }

    /** 是否真正显示全套特效：总开关 && 特效档不“关”。 */
    private static boolean fancyTooltip() {
        // Both the config flag toggled by /etip and the ITEMS render-effect setting must allow it;
        // the title swap and the story-line gradient both check this.
        return ModConfig.isFancyTooltip() && EschatonRenderSettings.isFancy(EschatonRenderSettings.Effect.ITEMS);
    }

    /** 上次同步的语言——变了就清掉译文缓存。 */
    private static String cachedLanguage;


    /**
     * 注册 {@code /etip [on|off]}——纯客户端命令，无权限要求。
     * <p>
     * 无参为切换、{@code on}/{@code off} 明确置档。
     */
    @SubscribeEvent
    public static void registerCommands(RegisterClientCommandsEvent event) {
        // Bare /etip inverts the current config flag, while the on and off literals set it
        // outright; all three paths end in apply, which returns 1 as the command result.
        LiteralArgumentBuilder<CommandSourceStack> cmd = Commands.literal(COMMAND)
                .executes(ctx -> apply(ctx.getSource(), !ModConfig.isFancyTooltip()))
                .then(Commands.literal("on")
                        .executes(ctx -> apply(ctx.getSource(), true)))
                .then(Commands.literal("off")
                        .executes(ctx -> apply(ctx.getSource(), false)));
        event.getDispatcher().register(cmd);
    }

    /** 首行叙事译文 -> 物品 的反查表（懒加载）。 */
    private static Map<String, Item> LORE_INDEX;


    /** 物品 -> 其四条叙事句的当下译文（缓存），语言变化时清空。 */
    private static Map<Item, String[]> LORE_CACHE;

    /**
     * Translates the lore keys EschatonLore.key(item, 1) to key(item, 4) in the current language
     * and caches the four strings per item. syncLanguage nulls LORE_CACHE on a language change, so
     * the next call re-translates.
     */
    private static String[] loreLines(Item item) {
        if (LORE_CACHE == null) LORE_CACHE = new HashMap<>();
        return LORE_CACHE.computeIfAbsent(item, key -> {
            String[] lore = new String[4];
            for (int i = 0; i < lore.length; i++) {
                lore[i] = Component
                        .translatable(EschatonLore.key(key, i + 1)).getString();
            }
            return lore;
        });
    }


    private static final Logger LOGGER = LogUtils.getLogger();


    /** 已提醒过定位不到物品名的物品——每件只喊一次。 */
    private static final Set<Item> REPORTED_MISSING = new HashSet<>();

    /**
     * 收集阶段（{@link RenderTooltipEvent.GatherComponents}）：标题原地换成特效组件，
     * 与叙事译文逐字相同的行替成正文特效组件。找不到物品名只打一次日志，不抛异常。
     */
    @SubscribeEvent
    public static void gather(RenderTooltipEvent.GatherComponents event) {
        // Runs first so that loreLines and loreIndex are rebuilt in the current language before
        // any string comparison below.
        syncLanguage();
        List<Either<FormattedText, TooltipComponent>> elements = event.getTooltipElements();
        // With no lines there is nothing to match or replace.
        if (elements.isEmpty()) return;
        ItemStack stack = event.getItemStack();
        // 注册身份查不到色板时，再按正文里的叙事译文认物品。
        Item item = stack.getItem();
        // The hover name is read only once a palette is known, since it is only needed as the
        // title to look for.
        Palette pal = palettes().get(item);
        String name = pal == null ? null : stack.getHoverName().getString();
        // Fallback when the registry item has no palette. If any tooltip line equals a known
        // item's first lore line, that item's palette is used. The expected title then becomes the
        // hover name of a fresh stack of the matched item, not this stack's own name.
        if (pal == null) {
            item = matchByLore(elements);
            if (item != null) {
                pal = palettes().get(item);
                name = new ItemStack(item).getHoverName().getString();
            }
        }
        // Stacks with no palette and no lore match keep the vanilla tooltip untouched.
        if (pal == null || name == null) return;

        // 标题：原地换题 + 染色（找不到就只打一次日志）
        int titleIdx = -1;
        // Takes the first text line whose plain string equals the name; getString drops styling,
        // so colour or formatting differences do not stop the match.
        for (int i = 0; i < elements.size(); i++) {
            FormattedText f = elements.get(i).left().orElse(null);
            if (f != null && name.equals(f.getString())) { titleIdx = i; break; }
        }
        // A missing title only skips the title effect; the lore replacement below still runs.
        if (titleIdx < 0) {
            reportMissingName(stack, name, elements);
        } else if (fancyTooltip()) {
            elements.set(titleIdx, Either.right(new Title(name, pal.title(), pal.tremble())));
        }

        // 译文字面值匹配——句子是译的，位置不是定的
        String[] lore = loreLines(item);
        for (int i = 0; i < elements.size(); i++) {
            FormattedText f = elements.get(i).left().orElse(null);
            // Entries that are already components, including a Title just inserted above, are
            // skipped.
            if (f == null) continue;
            String s = f.getString();
            for (String line : lore) {
                // Only exact whole-line equality counts, so a line with extra text around a lore
                // sentence stays as plain text. The break stops after the first matching sentence.
                if (line.equals(s)) {
                    elements.set(i, Either.right(new StoryLine(s, pal.story(), pal.tremble())));
                    break;
                }
            }
        }
    }

    /**
     * 拿「句子」当身份证：正文里任何一行命中某件物品的首行叙事译文，那就是它。
     */
    private static Item matchByLore(List<Either<FormattedText, TooltipComponent>> elements) {
        // Scans lines in tooltip order and returns the item for the first line that equals some
        // item's first lore translation, or null when none does.
        Map<String, Item> index = loreIndex();
        for (Either<FormattedText, TooltipComponent> e : elements) {
            FormattedText f = e.left().orElse(null);
            if (f == null) continue;
            Item hit = index.get(f.getString());
            if (hit != null) return hit;
        }
        return null;
    }

    /**
     * Key is the translated first lore line of every item in palettes(). If two items translate to
     * the same first line, only one of them stays in the map. The index is nulled by syncLanguage
     * together with LORE_CACHE.
     */
    private static Map<String, Item> loreIndex() {
        if (LORE_INDEX == null) {
            Map<String, Item> m = new HashMap<>();
            for (Item item : palettes().keySet()) {
                m.put(Component
                        .translatable(EschatonLore.key(item, 1)).getString(), item);
            }
            LORE_INDEX = m;
        }
        return LORE_INDEX;
    }

    private static void reportMissingName(ItemStack stack, String expected,
                                          List<Either<FormattedText, TooltipComponent>> elements) {
        // Set.add returns false for an item already reported, so each item warns at most once
        // while this class is loaded; the set is never cleared.
        if (!REPORTED_MISSING.add(stack.getItem())) return;
        StringBuilder head = new StringBuilder();
        // Logs up to the first four entries with their index, showing a placeholder for entries
        // that are already components, to show what the tooltip held instead of the name.
        for (int i = 0; i < Math.min(4, elements.size()); i++) {
            FormattedText f = elements.get(i).left().orElse(null);
            head.append(" | ").append(i).append(':').append(f == null ? "<组件>" : f.getString());
        }
        LOGGER.warn("[eschaton_dragon] tooltip 特效定位不到物品名（期望「{}」），该物品的标题特效已跳过。前几行：{}",
                expected, head);
    }

    /**
     * Stores the flag and replies with a translated on or off message; the returned 1 is the
     * command's success count.
     */
    private static int apply(CommandSourceStack source, boolean on) {
        ModConfig.setFancyTooltip(on);
        source.sendSuccess(() -> Component.translatable(
                on ? "eschaton_dragon.tooltip.title.on" : "eschaton_dragon.tooltip.title.off"), false);
        return 1;
    }

    /** 正文行：叙事原文 + 该物品的正文色板 + 震颤标记。 */
    public record StoryLine(String text, int[] palette, boolean tremble) implements TooltipComponent {}

    /** 语言变了：缓存的译文全是旧话，清掉，下个收集阶段按新语言重取。 */
    private static void syncLanguage() {
        // Guards calls that come before the client or its language manager exists; the caches then
        // stay as they are.
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.getLanguageManager() == null) return;
        String now = mc.getLanguageManager().getSelected();
        // A null selection keeps the caches. Only the translation caches are dropped; palettes and
        // glyph offsets do not depend on the language.
        if (now != null && !now.equals(cachedLanguage)) {
            cachedLanguage = now;
            LORE_CACHE = null;
            LORE_INDEX = null;
        }
    }

    /** 自定义标题载荷：原文 + 渐变色板 + 震颤标记。 */
    public record Title(String text, int[] palette, boolean tremble) implements TooltipComponent {}

    /** 两点之间按 t∈[0,1] 线性插值。 */
    private static int lerpColor(int from, int to, float t) {
        // Interpolates each 8-bit channel separately, ignoring the inputs' alpha bytes and forcing
        // the result opaque. Example: from 0x000000 to 0xFF0000 at t = 0.5 gives r = (int)(0 + 255
        // × 0.5) = 127, so 0xFF7F0000.
        int r = (int) (((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * t);
        int g = (int) (((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * t);
        int b = (int) ((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * t);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }


    /** 多停靠点色板在 t∈[0,1] 处取色（两点即两点渐变，单点恒定）。 */
    private static int paletteAt(int[] palette, float t) {
        // A single stop is returned as given, with no interpolation.
        if (palette.length == 1) return palette[0];
        float clamped = Math.max(0f, Math.min(1f, t));
        // Maps t onto the segments between stops. With three stops, t = 0.75 gives scaled = 1.5
        // and seg = 1, so stops 1 and 2 are blended at 0.5. t = 1 gives seg = 2, which hits the
        // early return for the last stop, so seg + 1 never runs past the array.
        float scaled = clamped * (palette.length - 1);
        int seg = (int) scaled;
        if (seg >= palette.length - 1) return palette[palette.length - 1];
        return lerpColor(palette[seg], palette[seg + 1], scaled - seg);
    }

    /**
     * 每码点的起始像素偏移（前缀宽度），按文本缓存。
     */
    private static Map<String, int[]> GLYPH_CACHE;

    /**
     * Keyed by the text alone, not by the font, and never cleared; both renderers share it.
     */
    private static int[] glyphOffsets(Font font, String s) {
        if (GLYPH_CACHE == null) GLYPH_CACHE = new HashMap<>();
        return GLYPH_CACHE.computeIfAbsent(s, t -> computeGlyphOffsets(font, t));
    }

    /**
     * One entry per code point, so a surrogate pair occupies a single slot, matching how the
     * renderers step through the text.
     */
    private static int[] computeGlyphOffsets(Font font, String s) {
        int count = s.codePointCount(0, s.length());
        int[] offsets = new int[count];
        int idx = 0;
        int i = 0;
        while (i < s.length()) {
            // Each offset is the width of everything before this code point; for "ab" the result
            // is {0, width("a")}.
            offsets[idx] = font.width(s.substring(0, i));
            i += Character.charCount(s.codePointAt(i));
            idx++;
        }
        return offsets;
    }


    /** 震颤每 42ms（约 24Hz）换一次位。 */
    private static final long TREMBLE_STEP_MS = 42L;

    /**
     * 每字每轴的确定性抖动（∈[-1,1]），由 (时间步, 字序, 轴) 散列而来——是时间的纯函数，不是调用次数的函数。
     */
    private static float tremble(long ms, int idx, int axis) {
        // Integer division holds the offset still within each 42 ms step: 0–41 ms is tick 0 and
        // 42–83 ms is tick 1. Repeated calls in the same step therefore give the same offset.
        long tick = ms / TREMBLE_STEP_MS;
        // Mixes step, glyph index and axis into one 64-bit value, then scrambles it with
        // xor-shifts and multiplies, so neighbouring glyphs and the two axes move independently.
        long h = tick * 0x9E3779B97F4A7C15L + idx * 0xC2B2AE3D27D4EB4FL + axis * 0x165667B19E3779F9L;
        h ^= h >>> 30; h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 27; h *= 0x94D049BB133111EBL;
        h ^= h >>> 31;
        // The top 53 bits scaled by 2^-53 give a value in [0,1); × 2 − 1 moves it into [-1,1).
        return (float) ((h >>> 11) * 0x1.0p-53) * 2f - 1f;
    }

    /**
     * 标题定制渲染：逐字符水平渐变（随时间流动）+ 固定描边 + 轻微起伏（或震颤）。
     */
    public static final class TitleRenderer implements ClientTooltipComponent {
        /** 描边色：深灰，托出任何底色的可读性。 */
        private static final int OUTLINE = 0x003A3A3A;
        /** 描边环半径（像素）。 */
        private static final int OUTLINE_RADIUS = 1;
        /** 上下起伏幅度（像素）。 */
        private static final float BOB_AMPLITUDE = 1.5f;
        /** 震颤幅度（像素）。 */
        private static final float TREMBLE_AMPLITUDE = 1.2f;
        /** 相邻字的起伏相位差。 */
        private static final double BOB_PHASE_STEP = 0.9;
        /** 起伏速度。 */
        private static final double BOB_SPEED = 0.006;
        /** 渐变流动速度（色相沿字串循环的角速度，极慢）。 */
        private static final double GRADIENT_SPEED = 0.00035, GRADIENT_CYCLES = 1.0;

        /**
         * Copied from the Title record when the tooltip system builds the renderer.
         */
        private final String text;
        private final int[] palette;
        private final boolean tremble;

        /**
         * Private, but reachable as TitleRenderer::new from registerFactories in the enclosing
         * class.
         */
        private TitleRenderer(Title data) {
            this.text = data.text();
            this.palette = data.palette();
            this.tremble = data.tremble();
        }

        @Override
        public int getHeight() {
            // Fixed 10-pixel row, the same as StoryLineRenderer.
            return 10;
        }

        @Override
        public int getWidth(Font font) {
            // Whole-string width; per-glyph drawing stays inside it because every offset is a
            // prefix width of the same text.
            return font.width(text);
        }

        @Override
        public void renderText(Font font, int x, int y, Matrix4f matrix, MultiBufferSource.BufferSource buffer) {
            long now = Util.getMillis();
            // Clamped to 1 so the division for u below never divides by zero on an empty string.
            int totalWidth = Math.max(1, font.width(text));
            int[] offsets = glyphOffsets(font, text);
            // 逐码点渲染，每字单独绘制：代理对字符也拼得完整。
            // 描边环与实体绘制拆成两遍——描边统一压在所有实体底下（否则后画的字的描边会盖在先画的实体上）；
            // 每字的位移与颜色先算好存进数组，两遍共用。

            int n = offsets.length;
            // Sized by the code-point count from offsets. idx counts code points while i steps
            // through chars, so both stay aligned on surrogate pairs.
            String[] glyphs = new String[n];
            float[] dxs = new float[n], dys = new float[n];
            int[] colors = new int[n];
            int i = 0, idx = 0;
            while (i < text.length()) {
                int cp = text.codePointAt(i);
                String glyph = new String(Character.toChars(cp));
                glyphs[idx] = glyph;
                // 水平色相：字的中心位置映射到渐变环上的一段 + 随时间整串循环流动
                float centerX = x + offsets[idx] + font.width(glyph) / 2f;
                double u = centerX / (double) totalWidth;
                // Subtracting time makes the colours drift along the text; one full cycle takes 1
                // / 0.00035 ≈ 2857 ms.
                double hue = u * GRADIENT_CYCLES - now * GRADIENT_SPEED;
                // 余弦映射：头尾色同源，渐变不露缝
                float phase = (float) (0.5 - 0.5 * Math.cos(hue * Math.PI * 2));
                colors[idx] = paletteAt(palette, phase);
                // Tremble replaces the bob and moves both axes; bobbing only moves vertically, so
                // dx stays 0.
                if (tremble) {
                    dxs[idx] = tremble(now, idx, 0) * TREMBLE_AMPLITUDE;
                    dys[idx] = tremble(now, idx, 1) * TREMBLE_AMPLITUDE;
                } else {
                    // Each glyph lags its left neighbour by 0.9 rad, forming a wave; one period is
                    // 2π / 0.006 ≈ 1047 ms.
                    dys[idx] = (float) Math.sin(now * BOB_SPEED - idx * BOB_PHASE_STEP) * BOB_AMPLITUDE;
                }
                i += Character.charCount(cp);
                idx++;
            }
            // 第一遍：描边底板——8 向环绕统一压在全部实体之下
            for (int g = 0; g < n; g++) {
                // Blank glyphs draw nothing, but the glyphs after them still sit at their
                // prefix-width offsets.
                if (glyphs[g].isBlank()) continue;
                FormattedCharSequence gseq = FormattedCharSequence.forward(glyphs[g], Style.EMPTY);
                float gx = x + offsets[g] + dxs[g], gy = y + dys[g];
                // Radius 1 gives the eight neighbouring pixel offsets; the centre is skipped
                // because pass two fills it with the glyph colour.
                for (int ox = -OUTLINE_RADIUS; ox <= OUTLINE_RADIUS; ox++) {
                    for (int oy = -OUTLINE_RADIUS; oy <= OUTLINE_RADIUS; oy++) {
                        if (ox == 0 && oy == 0) continue;
                        // 0xF000F0 is the packed full-brightness light value, so the text ignores
                        // world lighting; the same value is used for every draw here.
                        font.drawInBatch(gseq, gx + ox, gy + oy, OUTLINE, false,
                                matrix, buffer, Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
                    }
                }
            }
            // 第二遍：实体本身，盖在描边之上
            for (int g = 0; g < n; g++) {
                // Same positions as the outline pass, drawn after all outlines so no glyph's
                // outline covers an earlier glyph's fill.
                if (glyphs[g].isBlank()) continue;
                font.drawInBatch(FormattedCharSequence.forward(glyphs[g], Style.EMPTY),
                        x + offsets[g] + dxs[g], y + dys[g], colors[g], false,
                        matrix, buffer, Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
            }
        }
    }

    /** 正文行渲染：逐字起伏（或震颤）+ 流动的渐变色；特效关闭时以纯色绘制。 */
    public static final class StoryLineRenderer implements ClientTooltipComponent {
        /** 特效关闭时的正文纯色。 */
        private static final int PLAIN = 0x00B49BD6;
        /**
         * Vertical bob in pixels, a little smaller than the title's 1.5.
         */
        private static final float BOB_AMPLITUDE = 1.2f;
        /** 震颤幅度（像素），比标题（1.2）再轻一档——正文字小，重了就成抽搐。 */
        private static final float TREMBLE_AMPLITUDE = 0.9f;
        /**
         * Smaller phase step than the title's 0.9, so the wave spreads over more characters.
         */
        private static final double BOB_PHASE_STEP = 0.55;
        /**
         * Bob period 2π / 0.0022 ≈ 2856 ms; gradient cycle 1 / 0.00022 ≈ 4545 ms, both slower than
         * the title.
         */
        private static final double BOB_SPEED = 0.0022, GRADIENT_SPEED = 0.00022;
        private static final double GRADIENT_CYCLES = 1.0;

        private final String text;
        private final int[] palette;
        private final boolean tremble;

        /**
         * Private, but reachable as StoryLineRenderer::new from registerFactories.
         */
        private StoryLineRenderer(StoryLine data) {
            this.text = data.text();
            this.palette = data.palette();
            this.tremble = data.tremble();
        }

        @Override
        public int getHeight() {
            // Fixed 10-pixel row, the same as the title.
            return 10;
        }

        @Override
        public int getWidth(Font font) {
            return font.width(text);
        }

        @Override
        public void renderText(Font font, int x, int y, Matrix4f matrix, MultiBufferSource.BufferSource buffer) {
            // With effects off, the whole line is drawn in one call in PLAIN, with no per-glyph
            // work.
            if (!fancyTooltip()) {
                font.drawInBatch(FormattedCharSequence.forward(text, Style.EMPTY),
                        x, y, PLAIN, false, matrix, buffer,
                        Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
                return;
            }
            long now = Util.getMillis();
            int totalWidth = Math.max(1, font.width(text));
            int[] offsets = glyphOffsets(font, text);
            // A single pass with no outline, so each glyph can be drawn as soon as its offset and
            // colour are known.
            int idx = 0, i = 0;
            while (i < text.length()) {
                int cp = text.codePointAt(i);
                String glyph = new String(Character.toChars(cp));
                // Blank glyphs are skipped, but idx still advances below, keeping offsets and wave
                // phases aligned with the code points.
                if (!glyph.isBlank()) {
                    float dy;
                    float dx = 0f;
                    if (tremble) {
                        dx = tremble(now, idx, 0) * TREMBLE_AMPLITUDE;
                        dy = tremble(now, idx, 1) * TREMBLE_AMPLITUDE;
                    } else {
                        dy = (float) Math.sin(now * BOB_SPEED - idx * BOB_PHASE_STEP) * BOB_AMPLITUDE;
                    }
                    // Same colour mapping as the title, with this renderer's slower gradient
                    // speed.
                    float centerX = x + offsets[idx] + font.width(glyph) / 2f;
                    double u = centerX / (double) totalWidth;
                    double hue = u * GRADIENT_CYCLES - now * GRADIENT_SPEED;
                    float phase = (float) (0.5 - 0.5 * Math.cos(hue * Math.PI * 2));
                    font.drawInBatch(FormattedCharSequence.forward(glyph, Style.EMPTY),
                            x + offsets[idx] + dx, y + dy, paletteAt(palette, phase), false,
                            matrix, buffer, Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
                }
                i += Character.charCount(cp);
                idx++;
            }
        }
    }
}
