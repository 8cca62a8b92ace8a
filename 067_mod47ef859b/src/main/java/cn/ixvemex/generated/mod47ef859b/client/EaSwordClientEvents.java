/*
 * Drives client-side screen overlays and camera shake from static timers that live for the whole
 * client session. Each client tick advances other effect systems, then counts down a shake timer
 * and a summon-finale timer. GUI rendering draws the finale sequence if it is playing; otherwise
 * it draws a rim glow and a timeline keyed to the sword-spin elapsed seconds. Camera-angle events
 * apply this class's own shake, or the Gate of Babylon shake when no local shake is running. The
 * start methods only arm the timers while a local player exists, logout clears most of the state,
 * and fixed-seed tables for stars and shards are built once at class load.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Registered on the game bus for the client distribution only, so every handler here runs
 * client-side and shares the static fields below.
 */
@EventBusSubscriber(modid = "mod_47ef859b", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class EaSwordClientEvents {

   /**
    * shakeTicks counts down and shakeAge counts up from the same start, so shakeAge + shakeTicks
    * equals shakeTotal while shaking.
    */
   private static int shakeTicks = 0;
   private static int shakeTotal = 0;
   private static int shakeAge = 0;
   /**
    * The finale fields follow the same count-down and count-up pattern; summonFinaleEntityId is -1
    * whenever no finale is running.
    */
   private static int summonFinaleTicks = 0;
   private static int summonFinaleTotal = 0;
   private static int summonFinaleAge = 0;
   private static int summonFinaleEntityId = -1;
   /**
    * Per-shard tables for 36 shards, filled once in the static initializer; each shard keeps 8
    * jitter values, which covers up to 5 vertices plus the (v + 3) % 8 lookup.
    */
   private static final int SHARD_COUNT = 36;
   private static final float[] SHARD_ANGLE = new float[36];
   private static final float[] SHARD_DIST = new float[36];
   private static final float[] SHARD_DRIFT = new float[36];
   private static final float[] SHARD_SIZE = new float[36];
   private static final float[] SHARD_SPIN = new float[36];
   private static final float[] SHARD_PHASE = new float[36];
   private static final int[] SHARD_VERTS = new int[36];
   private static final float[][] SHARD_JITTER = new float[36][8];
   /**
    * Seven parallel crack tables; renderGlassCracks loops over CRACK_ANGLE.length and indexes the
    * others, so all five must stay the same length.
    */
   private static final float[] CRACK_ANGLE = new float[]{-1.44F, -0.86F, -0.19F, 0.37F, 0.92F, 1.58F, 2.96F};
   private static final int[] CRACK_THICKNESS = new int[]{3, 2, 4, 2, 3, 2, 3};
   private static final float[] CRACK_OFFSET = new float[]{0.03F, -0.052F, 0.058F, -0.018F, 0.042F, -0.06F, 0.022F};
   private static final float[] CRACK_REACH = new float[]{1.15F, 0.98F, 1.2F, 0.92F, 1.08F, 1.0F, 1.1F};
   private static final float[] CRACK_BRIGHT = new float[]{0.86F, 0.66F, 1.0F, 0.72F, 0.92F, 0.78F, 0.96F};
   /**
    * Star positions are fractions in [0, 1) of the screen width and height, scaled at draw time.
    */
   private static final int STAR_COUNT = 180;
   private static final float[] STAR_X = new float[180];
   private static final float[] STAR_Y = new float[180];

   private EaSwordClientEvents() {
   }

   /**
    * Does nothing without a local player. The duration is clamped to at least 1 so
    * isSummonFinalePlaying is true at once (0 becomes 1 tick). The age is reset, so a call during
    * a running finale restarts it from the beginning.
    */
   public static void startSummonFinale(int sourceEntityId, int durationTicks) {
      Minecraft minecraft = Minecraft.getInstance();
      if (minecraft.player != null) {
         summonFinaleEntityId = sourceEntityId;
         summonFinaleTicks = Math.max(1, durationTicks);
         summonFinaleTotal = summonFinaleTicks;
         summonFinaleAge = 0;
      }
   }

   public static boolean isSummonFinalePlaying() {
      return summonFinaleTicks > 0;
   }

   /**
    * Once all three fields are zero, onCameraAngles falls back to the Gate of Babylon shake on the
    * next frame.
    */
   public static void stopShake() {
      shakeTicks = 0;
      shakeTotal = 0;
      shakeAge = 0;
   }

   public static void startShake(int durationTicks) {
      Minecraft minecraft = Minecraft.getInstance();
      if (minecraft.player != null) {
         // Two thirds of the duration minus 20, never under 14 ticks; the multiply happens before
         // the integer divide, so 90 gives 180 / 3 - 20 = 40, while 30 gives 0 and is raised to
         // 14.
         shakeTicks = Math.max(14, durationTicks * 2 / 3 - 20);
         shakeTotal = shakeTicks;
         shakeAge = 0;
      }
   }

   @SubscribeEvent
   public static void onClientTick(ClientTickEvent.Post event) {
      // The external effect systems advance once per client tick, before this class's own timers.
      EaPhotonEffects.tick();
      EaKeySummonPhotonEffects.tick();
      GateOfBabylonClientState.tick();
      GateOfBabylonPhotonEffects.tick();

      // Each timer moves one step per tick: age up, remaining down.
      if (shakeTicks > 0) {
         shakeAge++;
         shakeTicks--;
      }

      if (summonFinaleTicks > 0) {
         summonFinaleAge++;
         summonFinaleTicks--;
         // The entity id is dropped on the same tick the finale runs out.
         if (summonFinaleTicks == 0) {
            summonFinaleEntityId = -1;
         }
      }
   }

   @SubscribeEvent
   public static void onRenderFrame(RenderFrameEvent.Pre event) {
      // The frame delta is in ticks. Dividing by 20 turns it into seconds, at 20 ticks per
      // second.
      EaSwordSpinState.onFrame(event.getPartialTick().getGameTimeDeltaTicks() / 20.0F);
   }

   @SubscribeEvent
   public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
      // Passes the entity about to be rendered; endPlayerRender in the Post handler closes the
      // pair around each player render.
      EaSwordSpinState.beginPlayerRender(event.getEntity());
   }

   @SubscribeEvent
   public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
      EaSwordSpinState.endPlayerRender();
   }

   @SubscribeEvent
   public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
      // Clears every client effect system and the finale timer when the client leaves a server.
      EaSwordSpinState.reset();
      EaPhotonEffects.clear();
      EaKeySummonPhotonEffects.clear();
      GateOfBabylonClientState.clear();
      GateOfBabylonPhotonEffects.clear();
      RemoteVictoryInput.clear();
      RemoteVictoryClientState.clear();
      summonFinaleTicks = 0;
      summonFinaleTotal = 0;
      summonFinaleAge = 0;
      summonFinaleEntityId = -1;
   }

   @SubscribeEvent
   public static void onRenderGui(RenderGuiEvent.Post event) {
      // While the finale plays, it is the only overlay drawn; the return skips both the rim glow
      // and the spin timeline.
      if (summonFinaleTicks > 0) {
         renderSummonFinale(event.getGuiGraphics());
         return;
      }
      // Rim glow: a band at least 18 pixels or one eleventh of the screen high, at top and bottom,
      // with peak alpha 72 * rim (rim 0.5 gives 36); values at or below 0.015 draw nothing.
      float holeRim = cn.ixvemex.generated.mod47ef859b.client.GateOfBabylonClientState.screenRimGlow(event.getPartialTick().getGameTimeDeltaPartialTick(false));
      if (holeRim > 0.015F) {
         GuiGraphics rimGraphics = event.getGuiGraphics();
         int sw = rimGraphics.guiWidth();
         int sh = rimGraphics.guiHeight();
         int bandHeight = Math.max(18, sh / 11);
         int top = (int)(72.0F * holeRim);
         rimGraphics.fillGradient(0, 0, sw, bandHeight, argb(top, 255, 206, 78), 0);
         rimGraphics.fillGradient(0, sh - bandHeight, sw, sh, 0, argb(top, 255, 192, 58));
      }
      // The spin timeline is hidden while the local player is casting, or while the elapsed time
      // is negative.
      if (ClientEaCinematicState.isLocalPlayerCasting() || EaSwordSpinState.visualElapsedSeconds() < 0.0F) {
         return;
      }
      float e = EaSwordSpinState.visualElapsedSeconds();
      // Timeline effects only exist between 2 and 25 seconds of elapsed time.
      if (e < 2.0F || e >= 25.0F) {
         return;
      }
      GuiGraphics graphics = event.getGuiGraphics();
      int width = graphics.guiWidth();
      int height = graphics.guiHeight();
      if (e < 6.0F) {
         // Fades in over 0.75 s from 2 s and out over the last 0.65 s before 6 s; at e = 2.375 the
         // fade-in is smoothstep(0.5) = 0.5.
         float oceanIn = smoothPulse(e, 2.0F, 0.75F, 6.0F, 0.65F);
         graphics.fill(0, 0, width, height, argb((int)(96.0F * oceanIn), 22, 0, 12));
         int waveHeight = Math.max(8, height / 9);
         for (int wave = 0; wave < 6; ++wave) {
            int drift = (int)(Math.sin(e * (0.7F + (float)wave * 0.11F) + (float)wave) * (double)waveHeight);
            // floorMod keeps y0 in [-waveHeight, height), so waves wrap from bottom to top; with
            // height 240, waveHeight is 26 and y0 lies in [-26, 240).
            int y0 = Math.floorMod(wave * waveHeight * 2 + drift, height + waveHeight) - waveHeight;
            graphics.fillGradient(0, y0, width, Math.min(height, y0 + waveHeight * 2), argb((int)(26.0F * oceanIn), 92, 4, 24), argb(0, 18, 0, 10));
         }
      }

      // Dark side bands of width max(18, width / 12) between 10.5 and 18 s, fading in over 1 s and
      // out over 0.8 s.
      if (e >= 10.5F && e < 18.0F) {
         float turn = smoothPulse(e, 10.5F, 1.0F, 18.0F, 0.8F);
         int edge = Math.max(18, width / 12);
         graphics.fillGradient(0, 0, edge, height, argb((int)(76.0F * turn), 110, 0, 18), 0);
         graphics.fillGradient(width - edge, 0, width, height, 0, argb((int)(76.0F * turn), 110, 0, 18));
      }

      if (e >= 18.0F && e < 20.5F) {
         // Over 2.5 s the white wash eases from alpha 20 up to at most 112, with the sine term
         // flickering the added part between 65% and 100%.
         float compression = smoothstep((e - 18.0F) / 2.5F);
         int whiteAlpha = (int)(20.0 + 92.0F * compression * (0.65F + 0.35F * Math.abs(Math.sin(e * 14.0F))));
         graphics.fill(0, 0, width, height, argb(whiteAlpha, 255, 244, 226));
      }

      if (e >= 20.5F && e < 20.95F) {
         // A full white flash starts at alpha 245 at 20.5 s and eases to 0 by 20.95 s.
         float flash = 1.0F - smoothstep((e - 20.5F) / 0.45F);
         graphics.fill(0, 0, width, height, argb((int)(245.0F * flash), 255, 255, 255));
      }

      if (e >= 22.0F) {
         // From 22 s the scarlet ramps up over 3 s; the top alpha runs from 40 to 132 plus up to
         // 24 of flicker, and the bottom adds 34 but is capped at 180.
         float scarlet = smoothstep((e - 22.0F) / 3.0F);
         int flicker = (int)(40.0F + 68.0F * scarlet + 24.0 * Math.abs(Math.sin(e * 9.5F)));
         graphics.fillGradient(0, 0, width, height, argb(flicker, 170, 0, 8), argb(Math.min(180, flicker + 34), 255, 126, 10));
      }
   }

   private static void renderSummonFinale(GuiGraphics graphics) {
   // Age is whole ticks plus the partial tick, so the sequence moves smoothly between ticks.
   float age = (float)summonFinaleAge + Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);
   int width = graphics.guiWidth();
   int height = graphics.guiHeight();
   // Phases by age in ticks: golden contact below 63, chromatic shock from 63 to 74, shards from
   // 130, and the black section from 74 to 130 in between.
   if (age < 63.0F) {
      renderGoldenContact(graphics, width, height, age / 63.0F, age);
      return;
   }
   if (age < 74.0F) {
      renderChromaticShock(graphics, width, height, (age - 63.0F) / 11.0F);
      return;
   }
   if (age >= 130.0F) {
      // Shards scatter over 28 ticks, while the slash streaks fade out over the first 16 ticks and
      // stop drawing at 146.
      float scatter = Mth.clamp((age - 130.0F) / 28.0F, 0.0F, 1.0F);
      renderGlassShards(graphics, width, height, scatter);
      if (age >= 146.0F) {
         return;
      }
      float slashIn = 1.0F - smoothstep((age - 130.0F) / 16.0F);
      int a = (int)(235.0F * slashIn);
      // Nearly invisible slashes are skipped entirely.
      if (a <= 5) return;
      for (int s = 0; s < 14; s++) {
         // 14 slash bars per group, each step shifted: the upper-left group moves right and up,
         // and the lower-right group moves left and up faster; bars are 5 and 4 pixels tall.
         int x0 = (int)(width * (0.05F + (float)s * 0.03F));
         int y0 = (int)(height * (0.2F - (float)s * 0.015F));
         graphics.fill(x0, y0, x0 + (int)(width * 0.22F), y0 + 5, argb(a, 240, 248, 255));
         int x1 = (int)(width * (0.72F - (float)s * 0.025F));
         int y1 = (int)(height * (0.85F - (float)s * 0.045F));
         graphics.fill(x1, y1, x1 + (int)(width * 0.16F), y1 + 4, argb(a, 225, 240, 255));
      }
      return;
   }
   // Black fades in over 4 ticks to alpha 224, and later layers are drawn on top of it.
   float blackIn = smoothstep((age - 74.0F) / 4.0F);
   graphics.fill(0, 0, width, height, argb((int)(224.0F * blackIn), 0, 0, 0));
   renderVoidEdgeEcho(graphics, width, height, age);
   if (age >= 96.0F) {
      // sealIn ramps from 0 at tick 96 to 1 at tick 120 and scales the spark spread and
      // brightness.
      float sealIn = Mth.clamp((age - 96.0F) / 24.0F, 0.0F, 1.0F);
      renderGlassCracks(graphics, width, height, age);
      renderPalmSparks(graphics, width, height, sealIn, age);
   }
   if (age >= 116.0F && age < 124.0F) {
      // t runs from about 0.09 at tick 116 to 0.82 at tick 124, passing the burst peak of
      // renderRadialBeams (t = 0.28) near tick 118.
      renderRadialBeams(graphics, width, height, (age - 115.0F) / 11.0F);
   }
   if (age >= 124.0F) {
      // Title slices cover ticks 124 to 130; after that the shard branch above returns first.
      renderTitleSlices(graphics, width, height, age);
   }
}

   /**
    * raw is progress through the first 63 ticks. The reach and core ellipse grow with eased t,
    * five rings expand and fade in a loop, beams run at low t, and the last 18% whites the screen
    * out to alpha 255.
    */
   private static void renderGoldenContact(GuiGraphics graphics, int width, int height, float raw, float age) {
   float t = smoothstep(raw);
   int cx = width / 2;
   int cy = height / 2;
   int reach = Mth.floor(Math.max(width, height) * (0.08F + t * 0.72F));
   graphics.fill(0, 0, width, height, argb((int)(38.0F + 116.0F * t), 255, 126, 10));
   for (int r = 0; r < 5; r++) {
      // Each ring's phase cycles through [0, 1): for r = 0 at age 10 it is 0.65, giving radius
      // reach * 0.847 and alpha 0.35 * 72 = 25.
      float y0 = (age * (0.065F + r * 0.008F) + r * 0.19F) % 1.0F;
      int ringR = Mth.floor(reach * (0.34F + y0 * 0.78F));
      int a = Mth.floor((1.0F - y0) * (72.0F + r * 13.0F));
      // Odd rings are 3 pixels thick and even rings 2.
      drawEllipse(graphics, cx, cy, ringR, Mth.floor(ringR * 0.72F), 2 + (r & 1), argb(a, 255, 224, 86));
   }
   int core = Mth.floor(Math.min(width, height) * (0.035F + t * 0.23F));
   fillEllipse(graphics, cx, cy, core, Mth.floor(core * 0.82F), argb((int)(110.0F + t * 120.0F), 255, 249, 201));
   renderRadialBeams(graphics, width, height, 0.05F + t * 0.34F);
   if (raw > 0.82F) {
      int blind = Mth.floor(255.0F * smoothstep((raw - 0.82F) / 0.18F));
      graphics.fill(0, 0, width, height, argb(blind, 255, 255, 246));
   }
}

   /**
    * raw is progress through the 11 shock ticks. For the first 24% the screen is plain opaque
    * white (-1 is 0xFFFFFFFF); after that the frame is inverted, tinted, and overlaid with
    * expanding paired rings.
    */
   private static void renderChromaticShock(GuiGraphics graphics, int width, int height, float raw) {
   int cx = width * 2 / 5;
   int cy = height / 2;
   if (raw < 0.24F) {
      graphics.fill(0, 0, width, height, -1);
      return;
   }
   invertCurrentFrame(graphics, width, height);
   // The tint flips between two colours every twelfth of raw, roughly once per tick over the
   // 11-tick span.
   boolean violet = ((int)(raw * 12.0F) & 1) == 0;
   graphics.fill(0, 0, width, height, argb(86, violet ? 0 : 224, violet ? 226 : 0, violet ? 232 : 22));
   float t = Mth.clamp((raw - 0.24F) / 0.76F, 0.0F, 1.0F);
   for (int i = 0; i < 3; i++) {
      int rr = Mth.floor(Math.max(width, height) * (0.08F + t * 0.54F + i * 0.13F));
      // Each ring is drawn twice, 3 pixels left and right of centre, with the second slightly
      // larger, to split the colour.
      drawEllipse(graphics, cx - 3, cy, rr, Mth.floor(rr * 0.78F), 5, argb(220 - i * 46, 255, 8, 22));
      drawEllipse(graphics, cx + 3, cy, rr + 3, Mth.floor(rr * 0.78F), 3, argb(190 - i * 42, 0, 255, 244));
   }
}

   private static void renderVoidEdgeEcho(GuiGraphics graphics, int width, int height, float age) {
   // Edge alpha pulses between 10 and 18; the top line uses half of that.
   int a = 10 + Mth.floor(8.0F * Mth.abs(Mth.sin(age * 0.45F)));
   graphics.fill(0, 0, 2, height, argb(a, 0, 232, 255));
   graphics.fill(width - 2, 0, width, height, argb(a, 255, 0, 190));
   graphics.fill(0, 0, width, 1, argb(a / 2, 120, 38, 255));
}

   private static void renderPalmSparks(GuiGraphics graphics, int width, int height, float sealIn, float age) {
   int cx = width / 2;
   int cy = height / 2;
   // The spark radius grows from 3.5% to 15.5% of the smaller screen side as sealIn goes from 0 to
   // 1.
   float base = Math.min(width, height) * (0.035F + sealIn * 0.12F);
   for (int i = 0; i < 34; i++) {
      // golden-angle spiral placement
      float angle = (float)i * 2.39996F;
      // i % 11 places sparks on 11 radius steps from 0 to the full base, and the sine term wobbles
      // each spark by up to 22% over time.
      float spread = base * ((float)(i % 11) / 10.0F) * (0.78F + 0.22F * Mth.sin(age * 0.34F + (float)i));
      int x = cx + Mth.floor(Mth.cos(angle) * spread);
      int y = cy + Mth.floor(Mth.sin(angle) * spread * 0.74F);
      // Alpha ranges from sealIn * 110 to sealIn * 222 in five steps; every eighth spark is 3
      // pixels instead of 1.
      int a = Mth.floor(sealIn * (110.0F + (float)(i % 5) * 28.0F));
      int size = i % 8 == 0 ? 3 : 1;
      graphics.fill(x, y, x + size, y + size, argb(a, 255, 255, 238));
   }
}

   private static void renderTitleSlices(GuiGraphics graphics, int width, int height, float age) {
   // t changes about 2.4 times per tick, and its parity swaps foreground and background, making
   // the slices strobe.
   int t = Mth.floor((age - 56.0F) * 2.4F);
   boolean invert = (t & 1) == 0;
   int bg = t == 0 ? -3272662 : (t == 1 ? -14135346 : (invert ? -1 : -16448251));
   int fg = invert ? -16448251 : -460558;
   graphics.fill(0, 0, width, height, bg);
   float[] slashX = new float[]{(float)(-width) * 0.12F, (float)width * 0.38F, (float)width * 0.72F, (float)width * 0.22F};
   float[] slashY = new float[]{(float)height, 0.0F, 0.0F, (float)height};
   // Two filled quadrilaterals across the screen form the slash shapes.
   fillPolygon(graphics, slashX, slashY, 4, fg);
   float[] secondX = new float[]{(float)width * 0.56F, (float)width, (float)width, (float)width * 0.83F};
   float[] secondY = new float[]{(float)height, (float)height * 0.26F, (float)height * 0.52F, (float)height};
   fillPolygon(graphics, secondX, secondY, 4, fg);
   Font font = Minecraft.getInstance().font;
   // At least 2; on an 854 by 480 GUI, 854 / 205 = 4.17 and 480 / 78 = 6.15, so the scale is 4.17.
   float glyphScale = Math.max(2.0F, Math.min((float)width / 205.0F, (float)height / 78.0F));
   int glyphColor = invert ? -16250872 : -1;
   drawVerticalWord(graphics, font, "\u4e56\u96e2\u5263", width * 4 / 5, height / 2 - Mth.floor(glyphScale * 24.0F), glyphScale, glyphColor);
   drawVerticalWord(graphics, font, "\u30a8\u30a2", width / 8, height / 2 - Mth.floor(glyphScale * 14.0F), glyphScale, glyphColor);
}

   /**
    * Draws a closed outline from 96 line segments, starting at (cx + rx, cy) and ending back at
    * angle 2π.
    */
   private static void drawEllipse(GuiGraphics graphics, int cx, int cy, int rx, int ry, int thickness, int color) {
   int steps = 96;
   int px = cx + rx;
   int py = cy;
   for (int i = 1; i <= steps; i++) {
      float a = 6.2831855F * (float)i / (float)steps;
      int x = cx + Mth.floor(Mth.cos(a) * rx);
      int y = cy + Mth.floor(Mth.sin(a) * (float)ry);
      drawLine(graphics, px, py, x, y, thickness, color);
      px = x;
      py = y;
   }
}

   private static void fillEllipse(GuiGraphics graphics, int cx, int cy, int rx, int ry, int color) {
   for (int y = -ry; y <= ry; y++) {
      // One 1-pixel row per y, with the half width taken from the ellipse equation; max(1, ry)
      // avoids dividing by zero when ry is 0.
      float t = (float)y / (float)Math.max(1, ry);
      int span = Mth.floor((float)rx * Mth.sqrt(Math.max(0.0F, 1.0F - t * t)));
      graphics.fill(cx - span, cy + y, cx + span + 1, cy + y + 1, color);
   }
}

   private static void renderStarDust(GuiGraphics graphics, int width, int height, float glow, float age) {
   if (glow <= 0.02F) {
      return;
   }
   // Twinkle runs between 0.35 and 1; stars whose alpha falls below 12 are skipped, and every
   // ninth star is 2 pixels.
   for (int i = 0; i < 180; i++) {
      float twinkle = 0.35F + 0.65F * Mth.abs(Mth.sin(age * 0.21F + (float)i * 1.7F));
      int a = (int)(glow * twinkle * 190.0F);
      if (a >= 12) {
         int x = (int)(STAR_X[i] * (float)width);
         int y = (int)(STAR_Y[i] * (float)height);
         int size = i % 9 == 0 ? 2 : 1;
         graphics.fill(x, y, x + size, y + size, argb(a, 255, 244, 238));
      }
   }
}

   private static void renderRedNebulaFilter(GuiGraphics graphics, int width, int height, float alpha, float age) {
   if (alpha <= 0.02F) {
      return;
   }
   // A flat red tint, five drifting bands wrapped with floorMod as in the ocean waves, dark
   // patches, then dark gradients over the top and bottom fifths.
   graphics.fill(0, 0, width, height, argb((int)(alpha * 100.0F), 120, 6, 14));
   int bandH = Math.max(10, height / 8);
   for (int i = 0; i < 5; i++) {
      float speed = 0.55F + (float)i * 0.12F;
      int drift = (int)(Math.sin(age * 0.06F * speed + (float)i * 1.7F) * bandH * 1.5);
      int y = Math.floorMod(i * bandH * 2 + drift, height + bandH) - bandH;
      graphics.fillGradient(0, y, width, Math.min(height, y + bandH * 2), argb((int)(alpha * 120.0F), 196, 22, 26), argb(0, 60, 0, 6));
   }

   renderVoidPatches(graphics, width, height, alpha, age);
   graphics.fillGradient(0, 0, width, height / 5, argb((int)(alpha * 70.0F), 10, 0, 4), 0);
   graphics.fillGradient(0, height * 4 / 5, width, height, 0, argb((int)(alpha * 70.0F), 10, 0, 4));
}

   private static void renderVoidPatches(GuiGraphics graphics, int width, int height, float alpha, float age) {
   for (int i = 0; i < 4; i++) {
      float seed = 0.02F + (float)i * 0.008F;
      // Patch centres drift slowly within [0.05, 0.95] of the width and [0.1, 0.9] of the height,
      // each at its own speed and phase.
      int patchX = (int)((Math.sin(age * seed + (float)i * 2.4F) * 0.5 + 0.5) * width * 0.9F + (float)width * 0.05F);
      int patchY = (int)((Math.cos(age * seed * 0.8F + (float)i * 1.7F) * 0.5 + 0.5) * height * 0.8F + (float)height * 0.1F);
      int rx = (int)((float)width * (0.14F + 0.05F * (float)(i % 3)));
      int ry = (int)((float)height * (0.18F + 0.06F * (float)((i + 1) % 3)));
      int a = (int)(alpha * 90.0F);
      // Four gradient rectangles around each centre form a cross, with the vertical arm at two
      // thirds of the alpha.
      graphics.fillGradient(patchX - rx, patchY - ry / 2, patchX, patchY + ry / 2, 0, argb(a, 3, 0, 2));
      graphics.fillGradient(patchX, patchY - ry / 2, patchX + rx, patchY + ry / 2, argb(a, 3, 0, 2), 0);
      graphics.fillGradient(patchX - rx / 2, patchY - ry, patchX + rx / 2, patchY, 0, argb(a * 2 / 3, 3, 0, 2));
      graphics.fillGradient(patchX - rx / 2, patchY, patchX + rx / 2, patchY + ry, argb(a * 2 / 3, 3, 0, 2), 0);
   }
}

   private static void renderLightStreaks(GuiGraphics graphics, int width, int height, float age) {
   for (int i = 0; i < 4; i++) {
      float offset = age * (0.9F + (float)i * 0.35F) + (float)i * 340.0F;
      // The x position wraps over width + 2 * height and starts height pixels to the left, so each
      // diagonal streak enters from off screen.
      int x = (int)(offset % (float)(width + height * 2)) - height;
      int alpha = 40 + i * 8;
      drawLine(graphics, x, height, x + height / 2, 0, 6 + i * 3, argb(alpha, 255, 128, 84));
      drawLine(graphics, x + 14, height, x + 14 + height / 2, 0, 2, argb(alpha + 26, 255, 196, 150));
   }
}

   private static void renderLatticeOverlay(GuiGraphics graphics, int width, int height, float alpha, float age) {
   if (alpha <= 0.02F) {
      return;
   }
   int centerX = width / 2;
   int centerY = height / 2;
   float radius = (float)Math.max(width, height) * 0.62F;
   float spin = age * 0.011F;
   // Five nested squares, each at i / 5 of the radius with a ±7% wobble, all rotated by spin and
   // squashed vertically to 0.78.
   for (int i = 1; i <= 5; i++) {
      float r = radius * (float)i / 5.0F * (0.93F + 0.07F * Mth.sin(age * 0.16F + (float)i * 1.3F));
      int a = (int)(alpha * (float)(60 - i * 7));
      for (int side = 0; side < 4; side++) {
         float a0 = spin + (float)side * 1.5707964F;
         float a1 = spin + (float)(side + 1) * 1.5707964F;
         int x0 = centerX + Mth.floor(Mth.cos(a0) * r);
         int y0 = centerY + Mth.floor(Mth.sin(a0) * r * 0.78F);
         int x1 = centerX + Mth.floor(Mth.cos(a1) * r);
         int y1 = centerY + Mth.floor(Mth.sin(a1) * r * 0.78F);
         drawLine(graphics, x0, y0, x1, y1, 1, argb(a, 255, 42, 60));
      }
   }

   // Twelve spokes from 16% to 100% of the radius turn the other way at 1.7 times the square spin;
   // every third spoke is brighter.
   for (int i = 0; i < 12; i++) {
      float angle = -spin * 1.7F + (float)i * 6.2831855F / 12.0F;
      int a = (int)(alpha * (float)(i % 3 == 0 ? 50 : 30));
      int x0 = centerX + Mth.floor(Mth.cos(angle) * radius * 0.16F);
      int y0 = centerY + Mth.floor(Mth.sin(angle) * radius * 0.16F * 0.78F);
      int x1 = centerX + Mth.floor(Mth.cos(angle) * radius);
      int y1 = centerY + Mth.floor(Mth.sin(angle) * radius * 0.78F);
      drawLine(graphics, x0, y0, x1, y1, 1, argb(a, 255, 62, 80));
   }
}

   private static void renderRadialBeams(GuiGraphics graphics, int width, int height, float t) {
   if (t <= 0.0F || t >= 1.0F) {
      return;
   }
   // quick rise to 0.28, then a slower fall-off
   float burst = t < 0.28F ? t / 0.28F : 1.0F - (t - 0.28F) / 0.72F;
   burst = smoothstep(burst);
   if (burst <= 0.02F) {
      return;
   }
   int centerX = width / 2;
   int centerY = height / 2;
   // The largest reach is half the screen diagonal, scaled per beam from 0.55 to 1.17 and grown
   // with t.
   float maxRadius = Mth.sqrt(width * width + height * height) * 0.5F;
   for (int i = 0; i < 14; i++) {
      // The angle jitter depends only on i, so beams keep the same directions from frame to frame.
      float angle = (float)i * 6.2831855F / 14.0F + Mth.sin((float)i * 2.13F) * 0.31F;
      float reach = maxRadius * (0.55F + 0.62F * Mth.abs(Mth.sin((float)i * 3.77F))) * (0.35F + 0.65F * t);
      int thickness = i % 4 == 0 ? 4 : i % 2 == 0 ? 2 : 1;
      int alpha = (int)(burst * (float)(i % 2 == 0 ? 148 : 82));
      int endX = centerX + Mth.floor(Mth.cos(angle) * reach);
      int endY = centerY + Mth.floor(Mth.sin(angle) * reach);
      drawLine(graphics, centerX, centerY, endX, endY, thickness, argb(alpha, 255, 252, 244));
      // Each beam also extends backwards at 80% length and three-quarter alpha.
      drawLine(graphics, centerX, centerY, centerX - Mth.floor(Mth.cos(angle) * reach * 0.8F), centerY - Mth.floor(Mth.sin(angle) * reach * 0.8F), thickness, argb(alpha * 3 / 4, 255, 248, 236));
   }
}

   private static void renderGlassShards(GuiGraphics graphics, int width, int height, float t) {
   float minDim = (float)Math.min(width, height);
   float cx = (float)width * 0.5F;
   float cy = (float)height * 0.5F;
   // Shards stay fully opaque until t = 0.6, then fade out by t = 1.
   int alpha = (int)(255.0F * (1.0F - smoothstep(Mth.clamp((t - 0.6F) / 0.4F, 0.0F, 1.0F))));
   if (alpha <= 4) {
      return;
   }

   for (int i = 0; i < 36; i++) {
      // Size shrinks to 22% at t = 1, and shards under a pixel are skipped; the distance from
      // centre grows by each shard's drift.
      float size = SHARD_SIZE[i] * minDim * (1.0F - 0.78F * t);
      if (size < 1.0F) continue;
      float dist = (SHARD_DIST[i] + SHARD_DRIFT[i] * t) * minDim;
      float cxm = cx + Mth.cos(SHARD_ANGLE[i]) * dist;
      float cym = cy + Mth.sin(SHARD_ANGLE[i]) * dist * 0.82F;
      int vn = SHARD_VERTS[i];
      float[] vx = new float[vn];
      float[] vy = new float[vn];
      float spin = SHARD_PHASE[i] + SHARD_SPIN[i] * t * 2.5F;
      for (int v = 0; v < vn; v++) {
         // Vertex angles are spread evenly but jittered per vertex, and the radii vary from 0.5 to
         // 1.25 times the size, giving irregular shapes.
         float ang = spin + ((float)v + SHARD_JITTER[i][v] * 0.7F) * (6.2831855F / (float)vn);
         float vr = size * (0.5F + SHARD_JITTER[i][(v + 3) % 8] * 0.75F);
         vx[v] = cxm + Mth.cos(ang) * vr;
         vy[v] = cym + Mth.sin(ang) * vr;
      }

      // alpha << 24 with zero RGB fills the shard black at that alpha.
      fillPolygon(graphics, vx, vy, vn, alpha << 24);
      // Every third shard gets a white outline at four fifths of the alpha.
      if (i % 3 == 0) {
         int edge = alpha * 4 / 5;
         for (int v = 0; v < vn; v++) {
            int w = (v + 1) % vn;
            drawLine(graphics, (int)vx[v], (int)vy[v], (int)vx[w], (int)vy[w], 1, edge << 24 | 16777215);
         }
      }
   }
}

   // Scanline fill: collect edge crossings per row, sort them, fill between pairs.
   private static void fillPolygon(GuiGraphics graphics, float[] vx, float[] vy, int vn, int color) {
   // The row range runs from the floor of the lowest vertex to the ceiling of the highest.
   int minY = 2147483647;
   int maxY = -2147483648;
   for (int i = 0; i < vn; i++) {
      minY = Math.min(minY, Mth.floor(vy[i]));
      maxY = Math.max(maxY, Mth.ceil(vy[i]));
   }

   float[] xs = new float[vn];
   for (int y = minY; y <= maxY; y++) {
      int count = 0;
      for (int i = 0; i < vn; i++) {
         int j = (i + 1) % vn;
         float yi = vy[i];
         float yj = vy[j];
         // The half-open test counts a vertex lying on the row once and never picks a horizontal
         // edge, so yj - yi is never zero in the division.
         if (yi <= (float)y && yj > (float)y || yj <= (float)y && yi > (float)y) {
            xs[count++] = vx[i] + ((float)y - yi) * (vx[j] - vx[i]) / (yj - yi);
         }
      }

      // Insertion sort suits the small number of crossings per row.
      for (int i = 1; i < count; i++) {
         float key = xs[i];
         int j = i - 1;

         while (j >= 0 && xs[j] > key) {
            xs[j + 1] = xs[j];
            j--;
         }

         xs[j + 1] = key;
      }

      // Fills between crossing pairs (even-odd rule); an unpaired last crossing is ignored.
      for (int i = 0; i + 1 < count; i += 2) {
         // Floor and ceil widen each span outward to whole pixels.
         int x0 = Mth.floor(xs[i]);
         int x1 = Mth.ceil(xs[i + 1]);
         if (x1 > x0) {
            graphics.fill(x0, y, x1, y + 1, color);
         }
      }
   }
}

   private static void invertCurrentFrame(GuiGraphics graphics, int width, int height) {
   // Logic ops don't work reliably under shader packs; fall back to a pale wash.
   if (ShaderCompatRenderTypes.isShaderPackActive()) {
      graphics.fill(0, 0, width, height, argb(140, 240, 252, 255));
      return;
   }
   // Pending draws are flushed first so only the full-screen fill is inverted. The finally block
   // restores COPY, turns the logic op off, re-enables blending and resets the blend function even
   // if drawing throws.
   graphics.flush();
   try {
      RenderSystem.disableBlend();
      RenderSystem.enableColorLogicOp();
      RenderSystem.logicOp(GlStateManager.LogicOp.INVERT);
      graphics.fill(0, 0, width, height, -1);
      graphics.flush();
   } finally {
      RenderSystem.logicOp(GlStateManager.LogicOp.COPY);
      RenderSystem.disableColorLogicOp();
      RenderSystem.enableBlend();
      RenderSystem.defaultBlendFunc();
   }
}

   private static void renderGlassCracks(GuiGraphics graphics, int width, int height, float age) {
   int centerX = width / 2;
   int centerY = height / 2;
   float gap = Math.min(width, height);
   float radius = Mth.sqrt(width * width + height * height) * 0.62F;
   // Settling runs from tick 34 to tick 54; pulse goes from 1.0 down to 0.78 as the settle eases
   // in.
   float settle = Mth.clamp((age - 34.0F) / 20.0F, 0.0F, 1.0F);
   float pulse = 0.78F + 0.22F * (1.0F - smoothstep(settle));

   for (int i = 0; i < CRACK_ANGLE.length; i++) {
      float angle = CRACK_ANGLE[i];
      float side = CRACK_OFFSET[i] * gap;
      // (-sin, cos) points 90° off the crack direction, so each crack is offset sideways from the
      // centre by CRACK_OFFSET times the smaller screen side.
      int midX = centerX + Mth.floor(-Mth.sin(angle) * side);
      int midY = centerY + Mth.floor(Mth.cos(angle) * side);
      float reach = radius * CRACK_REACH[i];
      int dx = Mth.floor(Mth.cos(angle) * reach);
      int dy = Mth.floor(Mth.sin(angle) * reach);
      int ax = midX - dx;
      int ay = midY - dy;
      int bx = midX + dx;
      int by = midY + dy;
      int thickness = CRACK_THICKNESS[i];
      float brightness = CRACK_BRIGHT[i] * pulse;
      // A warm line and a cool line shifted by (2, 1) in opposite directions sit behind the bright
      // white line, giving coloured fringes.
      drawLine(graphics, ax + 2, ay + 1, bx + 2, by + 1, thickness, argb((int)(74.0F * brightness), 255, 214, 128));
      drawLine(graphics, ax - 2, ay - 1, bx - 2, by - 1, thickness, argb((int)(66.0F * brightness), 118, 188, 255));
      drawLine(graphics, ax, ay, bx, by, thickness, argb((int)(248.0F * brightness), 255, 255, 255));
   }

   int coreR = Mth.floor(gap * (0.055F + 0.035F * (1.0F - smoothstep(settle))));
   int step = Math.max(1, coreR / 6);
   // Nested ellipses step down by about a sixth of coreR, so the translucent fills stack and the
   // centre is brightest.
   for (int r = coreR; r > 0; r -= step) {
      fillEllipse(graphics, centerX, centerY, r, Mth.floor(r * 0.88F), argb((int)(22.0F * pulse), 255, 252, 240));
   }
}

   /**
    * Stamps a square every step along the longer axis, so there are no gaps; a zero-length line
    * draws one square.
    */
   private static void drawLine(GuiGraphics graphics, int x0, int y0, int x1, int y1, int thickness, int color) {
   int dx = Math.abs(x1 - x0);
   int dy = Math.abs(y1 - y0);
   int steps = Math.max(dx, dy);
   // Squares are 2 * half + 1 pixels wide: thickness 1 gives 1, thickness 2 or 3 gives 3,
   // thickness 4 gives 5.
   int half = Math.max(1, thickness) / 2;

   for (int i = 0; i <= steps; i++) {
      float t = steps == 0 ? 0.0F : (float)i / (float)steps;
      int x = Mth.floor(Mth.lerp(t, x0, x1));
      int y = Mth.floor(Mth.lerp(t, y0, y1));
      graphics.fill(x - half, y - half, x + half + 1, y + half + 1, color);
   }
}

   private static void renderTitleCard(GuiGraphics graphics, int width, int height, boolean white, float age) {
   Font font = Minecraft.getInstance().font;
   float scale = Math.max(2.2F, Math.min((float)width / 300.0F, (float)height / 170.0F));
   int cellW = Mth.floor(scale * 34.0F);
   int cellH = Mth.floor(scale * 52.0F);
   // The card jumps left or right by at least 2 pixels on alternate whole ticks.
   int shake = Math.floorMod((int)age, 2) == 0 ? -1 : 1;
   int centerX = width / 2 + shake * Math.max(2, width / 240);
   int centerY = height / 2;
   int border = white ? -265672150 : -254224168;
   int fill = white ? -385875969 : -401995254;
   // The border rectangle is 2 pixels larger on each side, and the fill is drawn over it.
   graphics.fill(centerX - cellW / 2 - 2, centerY - cellH / 2 - 2, centerX + cellW / 2 + 2, centerY + cellH / 2 + 2, border);
   graphics.fill(centerX - cellW / 2, centerY - cellH / 2, centerX + cellW / 2, centerY + cellH / 2, fill);
   int textColor = white ? -15329770 : -855310;
   drawVerticalWord(graphics, font, "\u4e56\u96e2\u5263", centerX + Mth.floor(scale * 8.5F), centerY - Mth.floor(scale * 19.0F), scale, textColor);
   drawVerticalWord(graphics, font, "\u30a8\u30a2", centerX - Mth.floor(scale * 8.5F), centerY - Mth.floor(scale * 7.0F), scale, textColor);
}

   /**
    * Draws the text one UTF-16 char per line, 12 unscaled units apart and each centred on its own
    * width. Scaling follows the translate, so centerX and topY are screen coordinates, and the
    * pose is popped afterwards.
    */
   private static void drawVerticalWord(GuiGraphics graphics, Font font, String text, int centerX, int topY, float scale, int color) {
   graphics.pose().pushPose();
   graphics.pose().translate((float)centerX, (float)topY, 0.0F);
   graphics.pose().scale(scale, scale, 1.0F);
   int y = 0;

   for (int i = 0; i < text.length(); i++) {
      String ch = text.substring(i, i + 1);
      graphics.drawString(font, Component.literal(ch), -font.width(ch) / 2, y, color, false);
      y += 12;
   }

   graphics.pose().popPose();
}

   private static int argb(int a, int r, int g, int b) {
   // Only alpha is clamped; r, g and b are not masked, so callers must keep them in 0 to 255.
   return Math.max(0, Math.min(255, a)) << 24 | r << 16 | g << 8 | b;
}

   /**
    * The smaller of a fade-in that starts at in0 and lasts in1 and a fade-out that lasts out1 and
    * ends at out0.
    */
   private static float smoothPulse(float t, float in0, float in1, float out0, float out1) {
   float fadeIn = smoothstep((t - in0) / in1);
   float fadeOut = smoothstep((out0 - t) / out1);
   return Math.min(fadeIn, fadeOut);
}

   private static float smoothstep(float value) {
   float clamped = Math.max(0.0F, Math.min(1.0F, value));
   // The classic 3x² - 2x³ curve on a clamped input: 0 maps to 0, 0.5 to 0.5 and 1 to 1.
   return clamped * clamped * (3.0F - 2.0F * clamped);
}

   @SubscribeEvent
   public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
      // The local shake takes precedence over the Gate of Babylon shake.
      if (shakeTicks > 0) {
         float progress = (float)shakeAge / (float)Math.max(1, shakeTotal);
         // The envelope is 1 for the first 80% and then falls linearly to 0; with shakeTotal 40
         // and shakeAge 36, progress is 0.9 and the envelope is 0.5.
         float envelope = progress < 0.8F ? 1.0F : (1.0F - progress) / 0.2F;
         // The slow sine scales the envelope by a factor between 0.7 and 1.0.
         envelope *= 0.85F + 0.15F * (float)Math.sin((float)shakeAge * 0.21F);
         float t = (float)shakeAge * 2.8F;
         // Peak offsets are 2.6° yaw, 2.0° pitch and 1.8° roll, each on a different frequency so
         // the motion does not repeat in a simple loop.
         event.setYaw(event.getYaw() + (float)Math.sin((double)t) * 2.6F * envelope);
         event.setPitch(event.getPitch() + (float)Math.cos(t * 1.19F) * 2.0F * envelope);
         event.setRoll(event.getRoll() + (float)Math.sin(t * 0.73F) * 1.8F * envelope);
      } else {
   float amount = cn.ixvemex.generated.mod47ef859b.client.GateOfBabylonClientState.cameraShakeDegrees((float)event.getPartialTick());
   // Skips amounts at or below 0.005 degrees.
   if (!(amount > 0.005F)) return;

   float time = cn.ixvemex.generated.mod47ef859b.client.GateOfBabylonClientState.feedbackPhase((float)event.getPartialTick());
   event.setPitch(event.getPitch() + (float)Math.sin(time * 2.65F) * amount);
   event.setYaw(event.getYaw() + (float)Math.cos(time * 2.15F) * amount * 0.65F);
   event.setRoll(event.getRoll() + (float)Math.sin(time * 1.75F) * amount * 0.85F);

      }
   }

   static {
      // Fixed seeds give the same star and shard layout on every launch; each star also draws and
      // discards a third float.
      Random random = new Random(90210L);
      for (int i = 0; i < 180; i++) {
         STAR_X[i] = random.nextFloat();
         STAR_Y[i] = random.nextFloat();
         random.nextFloat();
      }

      Random shardRandom = new Random(47271L);
   for (int i = 0; i < 36; i++) {
      SHARD_ANGLE[i] = shardRandom.nextFloat() * 6.2831855F;
      SHARD_DIST[i] = 0.04F + shardRandom.nextFloat() * 0.5F;
      SHARD_DRIFT[i] = 0.25F + shardRandom.nextFloat() * 0.75F;
      SHARD_SIZE[i] = 0.05F + shardRandom.nextFloat() * 0.11F;
      SHARD_SPIN[i] = (shardRandom.nextFloat() - 0.5F) * 2.4F;
      SHARD_PHASE[i] = shardRandom.nextFloat() * 6.2831855F;
      // Each shard gets 3 to 5 vertices.
      SHARD_VERTS[i] = 3 + shardRandom.nextInt(3);
      for (int v = 0; v < 8; v++) {
         SHARD_JITTER[i][v] = shardRandom.nextFloat();
      }
   }
   }
}
