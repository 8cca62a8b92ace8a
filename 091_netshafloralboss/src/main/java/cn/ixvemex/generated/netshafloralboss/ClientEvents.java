/*
 * Wires client-only pieces into the mod during client setup: entity renderers, armour model
 * clearing on layer rebuild, network receiver hooks, the field guide screen opener and bow draw
 * properties. Hud replaces the vanilla boss bar for events whose translation key starts with
 * boss.netsha. Its tick handler and its render handler share a map of per-bar state, keyed by boss
 * event id, and a clock counted in unpaused client ticks. Rendering records progress and hit
 * times; ticking decays the lagging trail strip and expires bars that have stopped rendering.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "netsha_floral_boss", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ClientEvents {
    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(GeneratedMod.THORNLING.get(), ThornlingRenderer::new);
        event.registerEntityRenderer(GeneratedMod.VISITOR.get(), VisitorRenderer::new);
    }

    @SubscribeEvent
    public static void layers(EntityRenderersEvent.AddLayers event) {
        WarArmorClient.clearModels();
    }

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        // enqueueWork runs these assignments and item property registrations on the main thread
        // rather than during parallel setup.
        event.enqueueWork(() -> {
            // Filling these static hooks here keeps client screen classes referenced only from
            // this client-side subscriber.
            NightmareNetwork.receiver = NightmareClient::receive;
            LiberatedNetwork.receiver = LiberatedScreen::receive;
            LiberatedNetwork.stateReceiver = LiberatedScreen::state;
            PresenceNetwork.receiver = LocalPresence::state;
            FieldGuideItem.openScreen =
                    pages -> Minecraft.m_91087_().m_91152_(new FieldGuideScreen(pages));
            for (var bow : List.of(WarContent.LONGBOW.get(), WarContent.THORN_BOW.get())) {
                // pull is ticks drawn divided by 20, counted only while this exact stack is in
                // use. A use duration of 72000 with 71990 ticks left gives 10 / 20 = 0.5, and the
                // value keeps rising past 1.
                ItemProperties.register(bow, new ResourceLocation("pull"),
                        (stack, level, entity, seed) -> entity != null && entity.m_21211_() == stack
                                ? (stack.m_41779_() - entity.m_21212_()) / 20F
                                : 0F);
                // pulling is 1 only while the holder is using this very stack.
                ItemProperties.register(bow, new ResourceLocation("pulling"),
                        (stack, level, entity, seed) -> entity != null && entity.m_6117_()
                                && entity.m_21211_() == stack ? 1F : 0F);
            }
        });
    }

    @Mod.EventBusSubscriber(modid = "netsha_floral_boss", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class Hud {
        /**
         * Animation state per boss event id, cleared whenever the level changes.
         */
        private static final Map<UUID, BarState> bars = new HashMap<>();
        /**
         * The level that the map and clock belong to; seeing a different level resets both.
         */
        private static ClientLevel world;
        /** Client tick counter, reset whenever the level changes. */
        private static long clock;

        private static final class BarState {
            float progress;
            /**
             * Width fraction of the light strip behind the fill, which lags behind progress after
             * a hit.
             */
            float trail;
            /**
             * Trail value from the previous tick, blended with trail by partial tick when drawing.
             */
            float previousTrail;
            /**
             * Clock tick until which the trail stays put after a hit.
             */
            long holdUntil;
            /**
             * Clock tick of the last render, used to expire the bar after 40 ticks.
             */
            long lastSeen;
            /**
             * Clock tick when the bloom style first appeared, or -1 if it has not appeared yet.
             */
            long bloomAt = -1L;
            /**
             * Clock tick until which a pale edge flashes at the end of the fill.
             */
            long flashUntil;

            BarState(float start) {
                progress = trail = previousTrail = start;
            }
        }

        @SubscribeEvent
        public static void tick(TickEvent.ClientTickEvent event) {
            if (event.phase != TickEvent.Phase.END) return;
            var minecraft = Minecraft.m_91087_();
            if (world != minecraft.f_91073_) {
                bars.clear();
                world = minecraft.f_91073_;
                clock = 0L;
            }
            // Paused or level-less frames neither advance the clock nor decay trails.
            if (world == null || minecraft.m_91104_()) return;
            clock++;
            // Forget bars whose owner no longer submits progress (death/despawn).
            bars.values().removeIf(state -> clock - state.lastSeen > 40);
            for (BarState state : bars.values()) {
                // Saved before any change, so that rendering interpolates from last tick's value
                // even during a hold.
                state.previousTrail = state.trail;
                if (clock <= state.holdUntil) continue;
                // The trail closes 13% of the gap each tick, at least 0.002, and never drops below
                // progress. Example: trail 0.8 over progress 0.5 falls by 0.039 to 0.761.
                float falloff = Math.max(0.002F, (state.trail - state.progress) * 0.13F);
                state.trail = Math.max(state.progress, state.trail - falloff);
            }
        }

        @SubscribeEvent
        public static void bossBar(CustomizeGuiOverlayEvent.BossEventProgress event) {
            TranslatableContents name = event.getBossEvent().m_18861_().m_214077_() instanceof TranslatableContents text
                    ? text : null;
            // Bars from any other boss are left to vanilla rendering.
            if (name == null || !name.m_237508_().startsWith("boss.netsha.")) return;
            event.setCanceled(true);
            // Vertical space reserved before the next bar; the twisted layout raises it to 48.
            event.setIncrement(42);
            var minecraft = Minecraft.m_91087_();
            GuiGraphics graphics = event.getGuiGraphics();
            int left = event.getX();
            int top = event.getY();
            float progress = Mth.m_14036_(event.getBossEvent().m_142717_(), 0F, 1F);
            // A new bar starts with its trail at the current progress, so no strip shows on first
            // sight.
            BarState state = bars.computeIfAbsent(event.getBossEvent().m_18860_(),
                    id -> new BarState(progress));
            state.lastSeen = clock;
            // A drop of more than 0.0001 counts as a hit: the trail holds for 6 ticks and the edge
            // flashes for 5.
            if (progress < state.progress - 0.0001F) {
                state.holdUntil = clock + 6;
                state.flashUntil = clock + 5;
            }
            // Healing snaps both trail values up to the new fill, so no strip appears behind an
            // increase.
            if (progress > state.trail) {
                state.previousTrail = state.trail = progress;
            }
            state.progress = progress;

            String key = name.m_237508_();
            if (key.equals("boss.netsha.twisted")) {
                // The twisted bar is up to 226 wide, shrinks to screen width minus 40 but never
                // below 80, and is centred on left + 91, the middle of the standard 182-wide bar.
                int width = Math.min(226, Math.max(80, graphics.m_280182_() - 40));
                int x = left + 91 - width / 2;
                int y = top;
                float time = clock + event.getPartialTick();
                int filled = (int) (width * progress);

                // Dark layered casing.
                graphics.m_280509_(x - 4, y - 4, x + width + 4, y + 13, 0xFF08060C);
                graphics.m_280509_(x - 2, y - 2, x + width + 2, y + 11, 0xFF57243D);
                graphics.m_280509_(x - 1, y - 1, x + width + 1, y + 10, 0xFF190D22);
                // The trail is drawn first, so the fill covers all of it except the lagging part.
                int trail = (int) (width * Mth.m_14179_(event.getPartialTick(),
                        state.previousTrail, state.trail));
                graphics.m_280509_(x, y, x + trail, y + 9, 0xFF733F61);
                graphics.m_280024_(x, y, x + filled, y + 9, 0xFFA32345, 0xFF310D29);
                if (filled > 0) graphics.m_280509_(x, y, x + filled, y + 1, 0xFFCF6278);
                // Eleven dark marks split the bar into twelve equal segments.
                for (int i = 1; i < 12; i++) {
                    int shard = x + width * i / 12;
                    graphics.m_280509_(shard, y + 5, shard + 1, y + 9, 0xA0100618);
                }

                // Thorns of alternating heights above and below the bar.
                for (int i = 0; i <= 10; i++) {
                    int thorn = x + i * width / 10;
                    // Thorn lengths cycle through 3, 5 and 7 across the eleven positions.
                    int length = 3 + i % 3 * 2;
                    int color = 0xFF542239;
                    graphics.m_280509_(thorn - 1, y - 3 - length, thorn + 1, y - 2, color);
                    graphics.m_280509_(thorn, y + 11, thorn + 2, y + 13 + length, color);
                }
                // Ornaments at both ends.
                for (int side : new int[] { -1, 1 }) {
                    int fx = side < 0 ? x - 9 : x + width + 9;
                    graphics.m_280509_(fx - 4, y - 3, fx + 5, y + 12, 0xFF180D21);
                    graphics.m_280509_(fx - 2, y, fx + 3, y + 9, 0xFF6B203B);
                    graphics.m_280509_(fx, y + 2, fx + 1, y + 7, 0xFFE07383);
                }
                // time is in the same tick units as flashUntil, with partial tick added.
                if (filled > 1 && time < state.flashUntil) {
                    graphics.m_280509_(x + filled - 2, y, x + filled, y + 9, 0xFFEFA2AD);
                }

                // Boss name above, percentage below.
                graphics.m_280653_(minecraft.f_91062_, event.getBossEvent().m_18861_(),
                        left + 91, top - 17, 0xFFDEB3C5);
                graphics.m_280137_(minecraft.f_91062_,
                        Math.round(progress * 100F) + "%", left + 91, top + 22, 0xFFBC718A);
                // The taller twisted layout needs more room than the 42 set above.
                event.setIncrement(48);
                return;
            }
            boolean fallen = name.m_237508_().equals("boss.netsha.fallen");
            // Fallen also counts as autumn when this bar had already bloomed, so the widened bloom
            // layout stays once the boss falls.
            boolean autumn = name.m_237508_().equals("boss.netsha.bloom")
                    || name.m_237508_().equals("boss.netsha.blooming")
                    || fallen && state.bloomAt >= 0L;
            // bloomAt is recorded once, on the first autumn frame, and is never cleared while the
            // bar lives.
            if (autumn && state.bloomAt < 0L) state.bloomAt = clock;
            float interpolated = clock + event.getPartialTick();
            // bloom ramps linearly from 0 to 1 over the 40 ticks after bloomAt.
            float bloom = autumn
                    ? Math.min(1F, (interpolated - state.bloomAt) / 40F) : 0F;
            int expansion = (int) (bloom * 16);
            // The width grows by up to 16 on each side with bloom. Example: 20 ticks in, bloom 0.5
            // gives expansion 8 and width 198, unless the screen width minus 36 is smaller, with
            // 80 as the floor.
            int width = Math.min(182 + expansion * 2, Math.max(80, graphics.m_280182_() - 36));
            int x = left + 91 - width / 2;
            int y = top;
            // The accent is grey when fallen, pale gold in bloom and pale blue otherwise; it
            // colours the rim, centre mark, petals and percentage.
            int accent = fallen ? 0xFF777B78 : autumn ? 0xFFE1DDA0 : 0xFFB7D5E6;

            // Layered casing with an accent rim.
            graphics.m_280509_(x - 3, y - 3, x + width + 3, y + 12, 0xFF111C20);
            graphics.m_280509_(x - 2, y - 2, x + width + 2, y + 11, accent);
            graphics.m_280509_(x - 1, y - 1, x + width + 1, y + 10, 0xFF263332);
            graphics.m_280509_(x, y, x + width, y + 9, 0xFF0C151B);
            int trail = (int) (width * Mth.m_14179_(event.getPartialTick(),
                    state.previousTrail, state.trail));
            graphics.m_280509_(x, y, x + trail, y + 9, 0xFFD39276);
            int filled = (int) (width * progress);
            graphics.m_280024_(x, y, x + filled, y + 9,
                    fallen ? 0xFF7E8882 : autumn ? 0xFFDCF5A7 : 0xFFB5DAE4,
                    fallen ? 0xFF3E4843 : autumn ? 0xFF397D65 : 0xFF376B82);
            if (filled > 0) graphics.m_280509_(x, y, x + filled, y + 1, 0xFFF4F5D9);
            for (int i = 1; i < 10; i++) {
                int seam = x + width * i / 10;
                graphics.m_280509_(seam, y + 6, seam + 1, y + 9, 0x9032483F);
            }
            graphics.m_280509_(x + width / 2, y - 1, x + width / 2 + 1, y + 10, accent);
            if (filled > 1 && interpolated < state.flashUntil) {
                graphics.m_280509_(x + filled - 2, y, x + filled, y + 9, 0xFFFAF5DD);
            }
            // A highlight sweeps across the fill, wrapping at the bar width.
            int wick = (int) (interpolated * 2.0F) % Math.max(1, width);
            // The highlight advances two pixels per tick, is clipped to the filled part and is not
            // drawn on a fallen bar.
            if (wick < filled && !fallen) {
                graphics.m_280509_(x + wick, y + 2, x + Math.min(filled, wick + 2), y + 7, 0x80F6FFE2);
            }

            // Petals that grow outward as the bloom phase opens.
            for (int i = 0; i < 7; i++) {
                // Seven petals sit at sixths of the width, so the first and last land on the bar
                // ends; their heights alternate 3 and 5, scaled by bloom, so they have no height
                // before bloom starts.
                int petal = x + i * width / 6;
                int petalHeight = (int) (bloom * (3 + (i % 2) * 2));
                graphics.m_280509_(petal - 3, y - 5 - petalHeight, petal - 1, y - 2, accent);
                graphics.m_280509_(petal + 1, y + 11, petal + 3, y + 14 + petalHeight, accent);
            }
            // Small flowers at both ends of the bar.
            renderFlower(graphics, x - 9, y + 4);
            renderFlower(graphics, x + width + 9, y + 4);
            graphics.m_280653_(minecraft.f_91062_, event.getBossEvent().m_18861_(),
                    left + 91, top - 15, 0xFFEDF1E1);
            graphics.m_280137_(minecraft.f_91062_,
                    Math.round(progress * 100F) + "%", left + 91, top + 18, accent);
        }

        /**
         * Crosses an 11-by-5 and a 5-by-11 cream rectangle at (x, y), with a 3-by-3 gold centre.
         */
        private static void renderFlower(GuiGraphics graphics, int x, int y) {
            graphics.m_280509_(x - 5, y - 2, x + 6, y + 3, 0xFFF4F1DF);
            graphics.m_280509_(x - 2, y - 5, x + 3, y + 6, 0xFFF4F1DF);
            graphics.m_280509_(x - 1, y - 1, x + 2, y + 2, 0xFFD9B75C);
        }
    }
}
