/*
 * Receives nightmare effects from the server, keeps each active one in a map keyed by its kind
 * with a tick countdown, and paints the active ones over the HUD and open screens. receive filters
 * and stores an effect, tick counts every timer down once per unpaused client tick and drops
 * expired ones, and draw reads both maps each frame to decide what to paint and how far along each
 * effect is. A new effect of a kind replaces the stored one and restarts its timer. Kind 2 also
 * forces master volume to 0 and cancels sounds until it expires or state is cleared.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side handling and rendering of nightmare effects received from the server. */
@Mod.EventBusSubscriber(modid = "netsha_floral_boss", value = Dist.CLIENT)
public final class NightmareClient {
    /**
     * Stored effect per kind; tick trims its keys to those of remaining, so draw can test a kind
     * with containsKey.
     */
    private static final Map<Integer, NightmareNetwork.Effect> effects = new HashMap<>();
    /**
     * Ticks left per kind, 1 to 200 when stored; draw derives age as the effect's duration minus
     * this value.
     */
    private static final Map<Integer, Integer> remaining = new HashMap<>();
    /**
     * Level the stored effects belong to; a change of level clears them so they do not carry into
     * the next world.
     */
    private static ClientLevel world;
    /**
     * Counts unpaused ticks and only drives animation phases such as jitter, scanlines and vine
     * sway; nothing resets it.
     */
    private static int clock;
    /**
     * Set while kind 2 holds master volume at 0, so restoreSound puts the volume back only once.
     */
    private static boolean muted;
    private static String scareImage = "nightmare_face";
    /**
     * Previous pick, left out of the next draw so two scares in a row differ whenever the pool has
     * a choice.
     */
    private static String lastScareImage = "";
    private static final Random imageRandom = new Random();

    /**
     * Kind 8 only reaches NightmareLetters and is never stored; kind 6 wipes everything else and
     * then blocks other kinds while it is stored.
     */
    public static void receive(NightmareNetwork.Effect e) {
        Minecraft mc = Minecraft.m_91087_();
        // Checked before the player and level guards, so kind 0 clears state even when neither
        // exists.
        if (e.kind() == 0) { clear(); return; }
        if (mc.f_91073_ == null || mc.f_91074_ == null || !mc.f_91074_.m_6084_()) return;
        if (world != mc.f_91073_) { clear(); world = mc.f_91073_; }
        // Creative players in the boss realm get no effects.
        if (mc.f_91074_.m_7500_() && mc.f_91073_.m_46472_().equals(RealmTravel.BOSS)) return;
        // Letters get the variant only; they have no duration and never enter the maps.
        if (e.kind() == 8) { NightmareLetters.maybeWrite(mc.f_91069_.toPath(), e.variant()); return; }
        if (e.kind() == 6) { effects.clear(); remaining.clear(); restoreSound(); }
        else if (effects.containsKey(6)) return; // while the story shows, other effects are ignored
        if (e.kind() == 1 || e.kind() == 9) {
            // Copy of the configured list, so removing the previous pick below leaves the config
            // untouched.
            List<String> images = new ArrayList<>(NightmareConfig.SCARE_IMAGES.get());
            if (images.isEmpty()) return; // image scares are disabled outright
            // With one picture it stays available; otherwise the previous pick is removed, or
            // nothing happens if it is no longer configured. Example: six names with
            // nightmare_face last leaves five candidates.
            if (images.size() > 1) images.remove(lastScareImage);
            // Alternate randomly, but never allow two neighbouring jumpscares to
            // reuse the same picture.
            scareImage = images.get(imageRandom.nextInt(images.size()));
            lastScareImage = scareImage;
        }
        // Clamps the server duration to 1..200 ticks: 0 or negative becomes 1, 500 becomes 200.
        int ticks = Math.max(1, Math.min(e.duration(), 200));
        effects.put(e.kind(), e);
        remaining.put(e.kind(), ticks);
        // Volume drops at once; the sound handler also drops every new sound while muted is set.
        if (e.kind() == 2) { muted = true; mc.m_91106_().m_120358_(SoundSource.MASTER, 0.0F); }
        if (e.kind() == 1 || e.kind() == 9) {
            // Reached only with a non-empty picture pool, so an empty pool also silences these
            // sounds; kind 9 passes a larger first and smaller second float than kind 1.
            mc.f_91074_.m_5496_(SoundEvents.f_11850_, e.kind() == 9 ? 1.0F : 0.75F, e.kind() == 9 ? 0.45F : 0.65F);
        }
    }

    /**
     * Used for kind 0, level changes, a failing player check and the creative boss-realm rule.
     */
    private static void clear() { effects.clear(); remaining.clear(); restoreSound(); }

    private static void restoreSound() {
        if (muted) {
            muted = false;
            Minecraft mc = Minecraft.m_91087_();
            // Restores the MASTER value read from mc.f_91066_ rather than a fixed level, so the
            // player's own setting survives the mute.
            mc.m_91106_().m_120358_(SoundSource.MASTER, mc.f_91066_.m_92147_(SoundSource.MASTER));
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        // The client tick event fires in both phases; acting only on END counts each tick once.
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // The recorded level may become null here; the next tick with a level clears again and
        // records it.
        if (world != mc.f_91073_ || mc.f_91074_ == null || !mc.f_91074_.m_6084_()) { clear(); world = mc.f_91073_; return; }
        // Creative players in the boss realm lose any running effects.
        if (mc.f_91074_.m_7500_() && mc.f_91073_.m_46472_().equals(RealmTravel.BOSS)) { clear(); return; }
        // Effect timers stand still while the game is paused.
        if (mc.m_91104_()) return;
        clock++;
        // Counts every timer down, drops those at zero, then trims effects to match. Example: a
        // 3-tick effect is drawn after receive, then with 2 and 1 left, and is removed on the
        // third tick.
        remaining.replaceAll((k, v) -> v - 1);
        remaining.entrySet().removeIf(entry -> entry.getValue() <= 0);
        effects.keySet().retainAll(remaining.keySet());
        // While kind 2 runs, volume is forced back to 0 every tick, undoing any change made
        // meanwhile.
        if (!remaining.containsKey(2)) restoreSound();
        else mc.m_91106_().m_120358_(SoundSource.MASTER, 0.0F);
    }

    /**
     * A null sound is not played, so muting also blocks sounds started after the volume change.
     */
    @SubscribeEvent public static void sound(PlaySoundEvent e) { if (muted) e.setSound(null); }
    /**
     * Draws here only when f_91080_ is null; otherwise the screen hook below draws, so nothing is
     * painted twice.
     */
    @SubscribeEvent public static void gui(RenderGuiEvent.Post e) { if (Minecraft.m_91087_().f_91080_ == null) draw(e.getGuiGraphics(), false); }
    /**
     * Container screens pass true so hotbar-anchored effects move onto the centred container
     * panel.
     */
    @SubscribeEvent public static void screen(ScreenEvent.Render.Post e) { draw(e.getGuiGraphics(), e.getScreen() instanceof AbstractContainerScreen<?>); }

    /**
     * Paints stored kinds in a fixed order so later ones cover earlier ones: 4, 3, 5, 6, 9, then
     * 1.
     */
    private static void draw(GuiGraphics g, boolean container) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || effects.isEmpty()) return;
        int w = g.m_280182_(), h = g.m_280206_();
        g.m_280168_().m_85836_(); g.m_280168_().m_252880_(0, 0, 400);
        if (effects.containsKey(4)) {
            // Covers the hotbar, or the container panel when one is open.
            int x = container ? (w - 176) / 2 : w / 2 - 91;
            int y = container ? (h - 166) / 2 : h - 23;
            int bw = container ? 176 : 182, bh = container ? 166 : 23;
            g.m_280509_(x, y, x + bw, y + bh, 0xFF020303);
            g.m_280137_(mc.f_91062_, "它在里面看着你", w / 2, y + bh / 2 - 4, 0xFF797F70);
        }
        if (effects.containsKey(3)) {
            // clock % 5 cycles 0..4, so jitter steps through -8, -4, 0, 4, 8 pixels.
            int jitter = (clock % 5 - 2) * 4;
            for (int i = 0; i < 8; i++) {
                // Eight bars, 47 pixels apart, scroll down 7 pixels per tick and wrap at the
                // screen height.
                int y = Math.floorMod(clock * 7 + i * 47, h);
                g.m_280509_(0, y, w, y + 2 + (i % 3), 0x90324339);
            }
            g.m_280137_(mc.f_91062_, "§kNetsha 000000§r  她在看着你", w / 2 + jitter, h - 48, 0xFFB8C8B0);
            // Hotbar items drift across the slots.
            for (int i = 0; i < 9; i++) {
                int x = w / 2 - 90 + i * 20 + jitter;
                // Slot i shows the item at index (i + clock / 4) % 9, so items move one slot every
                // 4 ticks; odd slots sit 3 pixels lower.
                g.m_280480_(mc.f_91074_.m_150109_().m_8020_((i + clock / 4) % 9), x, h - 22 + (i % 2) * 3);
            }
        }
        NightmareNetwork.Effect thorns = effects.get(5);
        if (thorns != null) {
            // Grows over the first 45 ticks and retreats over the last 25.
            float growth = envelope(thorns, 5, 45, 25);
            if (thorns.variant() == 0) {
                // 藤蔓沿快捷栏或容器界面的边缘生长。
                int left = container ? (w - 176) / 2 : w / 2 - 91;
                int top = container ? (h - 166) / 2 : h - 27;
                int width = container ? 176 : 182, height = container ? 166 : 27;
                for (int i = 0; i < 9; i++) {
                    // Nine vines hang from the top edge and nine rise from the bottom, at left + i
                    // * width / 8, covering both ends.
                    creeping(g, left + i * width / 8, top, 0, 1, height * 0.55F * growth, i, false);
                    creeping(g, left + i * width / 8, top + height, 0, -1, height * 0.6F * growth, i + 9, false);
                }
                creeping(g, left, top, 1, 0, width * growth, 7, false);
                creeping(g, left + width, top + height, -1, 0, width * growth, 3, false);
            } else if (thorns.variant() == 1) {
                // 从四周边缘伸进屏幕再回收的荆棘。
                drawBorder(g, w, h, growth, false);
            } else {
                // 整块屏幕被藤蔓占据。
                drawOvergrowth(g, w, h, growth);
            }
        }
        NightmareNetwork.Effect words = effects.get(6);
        if (words != null) drawStory(g, words, w, h);
        NightmareNetwork.Effect reentry = effects.get(9);
        if (reentry != null) drawReentryScare(g, reentry, w, h);
        NightmareNetwork.Effect scare = effects.get(1);
        if (scare != null) {
            // Ticks since the scare began, taken from the duration minus ticks left.
            int age = scare.duration() - remaining.getOrDefault(1, 0);
            // floorMod maps any variant, negatives included, into 0..5, and 0 to 2 share the first
            // style. Example: -1 becomes 5.
            int variant = Math.floorMod(scare.variant(), 6);
            ResourceLocation texture = new ResourceLocation("netsha_floral_boss",
                    "textures/gui/" + scareImage + ".png");
            if (variant < 3) {
                // 逼近式：图片铺满整个屏幕并轻微抖动。
                g.m_280509_(0, 0, w, h, 0xFF000000);
                // The image is at least the larger screen side, grows by 0, 12 or 24 pixels over 3
                // ticks and shifts 3 pixels left or right on alternate ticks.
                int size = Math.max(w, h) + (age % 3) * 12;
                g.m_280411_(texture, (w - size) / 2 + (age % 2 == 0 ? -3 : 3), (h - size) / 2,
                        size, size, 0, 0, 64, 64, 64, 64);
            } else if (variant == 3) {
                // 窥视式：从屏幕边缘探出一半。
                int size = Math.max(64, h * 2 / 3);
                // Slides out 12 pixels per tick until half shows. Example: size 160 stops at 80
                // after 7 ticks.
                int peek = Math.min(size / 2, age * 12);
                g.m_280411_(texture, -size + peek, h / 3, size, size, 0, 0, 64, 64, 64, 64);
                g.m_280411_(texture, w - peek, -size / 4, size, size, 0, 0, 64, 64, 64, 64);
            } else if (variant == 4) {
                // 暗幕上的图片在 8 tick 后放大一倍。
                g.m_280509_(0, 0, w, h, 0xD0000000);
                int size = Math.min(w, h) * (age < 8 ? 1 : 2);
                g.m_280411_(texture, (w - size) / 2, (h - size) / 2, size, size, 0, 0, 64, 64, 64, 64);
                g.m_280137_(mc.f_91062_, "你的梦……是什么味道？", w / 2, h - 30, 0xFFDB626F);
            } else {
                // 撕裂式：三张图片并排抖动，四周长出荆棘。
                g.m_280509_(0, 0, w, h, 0xBC090207);
                for (int i = 0; i < 3; i++) {
                    int size = Math.max(48, h / 2);
                    // Images centred at w / 4, w / 2 and 3w / 4 shake together by -5, 0 or 5
                    // pixels.
                    int x = w * (i + 1) / 4 - size / 2 + (age % 3 - 1) * 5;
                    g.m_280411_(texture, x, (h - size) / 2, size, size, 0, 0, 64, 64, 64, 64);
                }
                // Border thorns reach full length after 10 ticks.
                drawBorder(g, w, h, Math.min(1.0F, age / 10.0F), false);
            }
            for (int i = 0; i < 4; i++) {
                // Four dark scanlines over every style, moving 41 pixels per tick and wrapped into
                // the screen height.
                int line = Math.floorMod(age * 41 + i * 67, h);
                g.m_280509_(0, line, w, line + 2, 0x90000000);
            }
        }
        g.m_280168_().m_85849_();
    }

    /**
     * Full-screen scare for kind 9: opaque backdrop, the current scareImage pulsing between 100%
     * and 107.5% of the larger side, dark bands, and a caption picked by variant, where any
     * variant other than 0 or 1 takes the third.
     */
    private static void drawReentryScare(GuiGraphics g, NightmareNetwork.Effect effect, int w, int h) {
        Minecraft mc = Minecraft.m_91087_();
        int left = remaining.getOrDefault(9, 0);
        int age = effect.duration() - left;
        float pulse = 1.0F + (age % 4) * 0.025F;
        g.m_280509_(0, 0, w, h, 0xFF020104);
        int size = (int) (Math.max(w, h) * pulse);
        ResourceLocation texture = new ResourceLocation("netsha_floral_boss",
                "textures/gui/" + scareImage + ".png");
        g.m_280411_(texture, (w - size) / 2, (h - size) / 2, size, size, 0, 0, 64, 64, 64, 64);
        // Bands are h / 18 tall, at least 3, with equal gaps.
        int band = Math.max(3, h / 18);
        for (int y = 0; y < h; y += band * 2) g.m_280509_(0, y, w, y + band, 0x65000000);
        String line = effect.variant() == 0 ? "墙后的嘴正在张开"
                : effect.variant() == 1 ? "爱欲不是挽留，是把出口也吞下"
                : "解脱只剩一柄剑的距离";
        g.m_280137_(mc.f_91062_, line, w / 2, h - 32, 0xFFF1D8C7);
    }

    /**
     * Factor in 0..1 that rises over the first grow ticks and falls over the last retreat ticks,
     * taking the smaller. Example: duration 100, grow 45, retreat 25, 10 left: age 90, min(2.0,
     * 0.4) = 0.4.
     */
    private static float envelope(NightmareNetwork.Effect effect, int key, int grow, int retreat) {
        int left = remaining.getOrDefault(key, 0);
        int age = effect.duration() - left;
        return Math.max(0.0F, Math.min(1.0F, Math.min(age / (float) grow, left / (float) retreat)));
    }

    private static void creeping(GuiGraphics g, int x, int y, int dx, int dy, float length, int seed, boolean gentle) {
        // One step per 3 pixels of length, capped at 200; a length under 3 draws nothing.
        int steps = Math.min(200, (int) length / 3);
        int dark = gentle ? 0xFF29443C : 0xFF10251A;
        int light = gentle ? 0xFF9BBA88 : 0xFF456238;
        for (int j = 0; j < steps; j++) {
            // Sways up to 4 pixels across the direction (dx, dy), drifting with clock.
            double wave = Math.sin(j * 0.34 + seed + clock * 0.025) * 4.0;
            int xx = x + dx * j * 3 + (int) (-dy * wave);
            int yy = y + dy * j * 3 + (int) (dx * wave);
            g.m_280509_(xx - 1, yy - 1, xx + 3, yy + 3, dark);
            g.m_280509_(xx, yy, xx + 1, yy + 2, light);
            // Every fifth step, offset by seed, sprouts a six-segment branch whose side alternates
            // from branch to branch.
            if (j % 5 == seed % 5) {
                int side = ((j / 5 + seed) % 2 == 0) ? 1 : -1;
                for (int k = 0; k < 6; k++) {
                    int bx = xx - dy * k * side - dx * k / 2;
                    int by = yy + dx * k * side - dy * k / 2;
                    g.m_280509_(bx, by, bx + Math.max(1, 3 - k / 2), by + 2, k < 3 ? dark : light);
                }
            }
        }
    }

    /** A dense, full-screen plant scare in addition to the smaller border effect. */
    private static void drawOvergrowth(GuiGraphics g, int w, int h, float growth) {
        // Backdrop alpha grows with growth up to 115 of 255.
        g.m_280509_(0, 0, w, h, ((int) (115 * growth) << 24) | 0x020906);
        // One column or row per 32 pixels, kept within 12..32 and 8..20. Example: 854x480 gives 26
        // columns and 15 rows.
        int columns = Math.min(32, Math.max(12, w / 32));
        int rows = Math.min(20, Math.max(8, h / 32));
        for (int i = 0; i <= columns; i++) {
            // Scaling by 1.25 lets vines finish early, and i % 4 staggers neighbours by up to
            // 0.24.
            float delayed = Math.max(0, Math.min(1, growth * 1.25F - (i % 4) * 0.08F));
            fullVine(g, w * i / columns, 0, 0, 1, h * 0.76F * delayed, i);
            fullVine(g, w * (columns - i) / columns, h, 0, -1, h * 0.76F * delayed, i + 31);
        }
        for (int i = 0; i <= rows; i++) {
            float delayed = Math.max(0, Math.min(1, growth * 1.25F - (i % 3) * 0.10F));
            fullVine(g, 0, h * i / rows, 1, 0, w * 0.72F * delayed, i + 67);
            fullVine(g, w, h * (rows - i) / rows, -1, 0, w * 0.72F * delayed, i + 101);
        }
    }

    private static void fullVine(GuiGraphics g, int x, int y, int dx, int dy, float length, int seed) {
        // About one step per 5 pixels, capped at 180; stride widens past 5 when the cap applies,
        // so the vine still reaches its full length.
        int steps = Math.min(180, (int) Math.ceil(length / 5));
        float stride = steps == 0 ? 5 : Math.max(5, length / steps);
        for (int j = 0; j < steps; j++) {
            float distance = j * stride;
            double wave = Math.sin(j * 0.22 + seed) * 10.0;
            int xx = x + (int) (dx * distance - dy * wave);
            int yy = y + (int) (dy * distance + dx * wave);
            // Thickness tapers from about 6 at the root to 2 near the tip.
            int thickness = 2 + (steps - j) / Math.max(1, steps / 4);
            g.m_280509_(xx - thickness, yy - thickness, xx + thickness + 1, yy + thickness + 1, 0xFF081C12);
            g.m_280509_(xx - 1, yy - 1, xx + 2, yy + 2, 0xFF436038);
            if (j % 4 == Math.floorMod(seed, 4)) {
                int side = ((j + seed) % 2 == 0) ? 1 : -1;
                for (int k = 1; k <= 7; k++) {
                    int bx = xx - dy * k * side - dx * k / 2;
                    int by = yy + dx * k * side - dy * k / 2;
                    g.m_280509_(bx, by, bx + Math.max(1, 5 - k / 2), by + 2,
                            k > 6 ? 0xFF8A6470 : 0xFF28442B);
                }
            }
        }
    }

    private static void drawBorder(GuiGraphics g, int w, int h, float growth, boolean gentle) {
        for (int i = 0; i < 9; i++) {
            // At full growth, top and bottom vines reach 16%, 20% or 24% of the height, cycling
            // with i.
            float length = h * (0.16F + (i % 3) * 0.04F) * growth;
            creeping(g, w * i / 8, 0, 0, 1, length, i, gentle);
            creeping(g, w * (8 - i) / 8, h, 0, -1, length, i + 9, gentle);
        }
        for (int i = 0; i < 5; i++) {
            creeping(g, 0, h * i / 4, 1, 0, w * 0.19F * growth, i + 2, gentle);
            creeping(g, w, h * (4 - i) / 4, -1, 0, w * 0.19F * growth, i + 5, gentle);
        }
    }

    /** Shows the story text scaled to fit the screen. */
    private static void drawStory(GuiGraphics g, NightmareNetwork.Effect words, int w, int h) {
        Minecraft mc = Minecraft.m_91087_();
        int variant = Math.floorMod(words.variant(), 3);
        float fade = envelope(words, 6, 12, 20);
        g.m_280509_(0, 0, w, h, ((int) (205 * fade) << 24) | (variant == 0 ? 0x100005 : 0x060C12));
        if (variant == 2) {
            drawBorder(g, w, h, fade, true);
            // Iris emblem in each corner.
            ResourceLocation iris = new ResourceLocation("netsha_floral_boss",
                    "textures/gui/farewell_iris.png");
            int size = Math.min(w / 4, h / 2);
            for (int x : new int[] {0, w - size}) for (int y : new int[] {0, h - size})
                g.m_280411_(iris, x, y, size, size, 0, 0, 64, 64, 64, 64);
            g.m_280509_(w / 6, h / 8, w * 5 / 6, h / 8 + 1, 0xFFB5A366);
            g.m_280509_(w / 6, h * 7 / 8, w * 5 / 6, h * 7 / 8 + 1, 0xFFB5A366);
        } else if (variant == 0) {
            drawBorder(g, w, h, fade * 0.7F, false);
        }
        // max starts at 1 so text of only empty lines cannot divide by zero.
        String[] lines = words.text().split("\\n");
        int max = 1;
        for (String line : lines) max = Math.max(max, mc.f_91062_.m_92895_(line));
        // Fits the widest line into 76% of the width and the 15-pixel lines into 64% of the
        // height, never below 0.1. Example: w 400, widest 200, h 300, 4 lines: min(1.52, 3.2) =
        // 1.52.
        float scale = Math.max(0.1F, Math.min(w * 0.76F / max, h * 0.64F / (lines.length * 15.0F)));
        int color = variant == 0 ? 0xE52B47 : variant == 1 ? 0xF5F4F0 : 0xE5D6FF;
        // Alpha stays at 5 or more even as fade nears 0.
        int alpha = Math.max(5, (int) (255 * fade));
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(w / 2.0F, h / 2.0F, 1);
        g.m_280168_().m_85841_(scale, scale, 1);
        for (int i = 0; i < lines.length; i++) {
            // Lines sit 15 pixels apart around the centre, raised 4; three lines land at -19, -4
            // and 11.
            int y = (int) ((i - (lines.length - 1) / 2.0F) * 15) - 4;
            // Variant 2 adds a darker copy one pixel down and right.
            if (variant == 2) g.m_280056_(mc.f_91062_, lines[i],
                    -mc.f_91062_.m_92895_(lines[i]) / 2 + 1, y + 1, (alpha << 24) | 0x625033, false);
            g.m_280056_(mc.f_91062_, lines[i], -mc.f_91062_.m_92895_(lines[i]) / 2, y,
                    (alpha << 24) | color, true);
        }
        g.m_280168_().m_85849_();
    }
}
