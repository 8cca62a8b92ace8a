/*
 * Draws a recoloured, slightly enlarged copy of the model over each entity that carries a copy
 * mark, and falls back to dust particles when that overlay is not being drawn. refreshIndex builds
 * COPY_IDS at most once per game tick from synced marks, the local mob effect, entities listed by
 * a BlinkBerserker, and a 600-tick memory of earlier marks. onRenderLivingPost re-renders indexed
 * entities through a proxy buffer that sends all geometry to FLASH_SHEET via PatchVertexConsumer.
 * At AFTER_ENTITIES, renderMissedShadows covers indexed entities whose living event did not fire
 * that frame, and onClientTick sprays dust for those without a recent overlay. The handlers share
 * the static caches, the reRendering guard and the per-level reset in refreshIndex.
 */
package cn.ixvemex.generated.blinkberserker.client;

import cn.ixvemex.generated.blinkberserker.entity.BlinkBerserker;
import cn.ixvemex.generated.blinkberserker.network.CopyMarkSync;
import cn.ixvemex.generated.blinkberserker.vampire.init.VampireInit;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "blink_berserker", value = Dist.CLIENT)
public final class BlackWhiteFlashFx {
   public static final ResourceLocation FLASH_WHITE_TEX = ResourceLocation.fromNamespaceAndPath("blink_berserker", "textures/entity/flash_white.png");
   /**
    * Every overlay vertex goes into this one buffer, whatever render type the model's own layers
    * ask for.
    */
   private static final RenderType FLASH_SHEET = RenderType.m_110473_(FLASH_WHITE_TEX);
   /**
    * Entity ids to decorate on the current game tick, rebuilt by refreshIndex and read by all
    * three event handlers.
    */
   private static final Set<Integer> COPY_IDS = new HashSet<>();
   /**
    * UUID to the last game time a mark was seen, so an entity stays indexed for up to 600 ticks
    * after its mark lapses.
    */
   private static final Map<UUID, Long> SHADOW_MEMORY = new HashMap<>();
   private static final long SHADOW_MEMORY_TTL = 600L;
   /**
    * Long.MIN_VALUE matches no real game time, so the first refreshIndex call always scans.
    */
   private static long scannedAtGameTime = Long.MIN_VALUE;
   /**
    * True while an overlay pass is running, so that pass cannot start another overlay from inside
    * itself.
    */
   private static boolean reRendering;
   private static ClientLevel indexedLevel;
   /**
    * Entity id to the game time its overlay last produced at least one vertex. The dust fallback
    * reads it, and entries older than 200 ticks are pruned.
    */
   private static final Map<Integer, Long> OVERLAY_ALIVE = new HashMap<>();
   /**
    * Ids whose overlay render threw, skipped until the entity no longer resolves in the level or
    * the level changes.
    */
   private static final Set<Integer> BROKEN_RENDERERS = new HashSet<>();
   /**
    * Ids whose living render event fired this frame. It is cleared at AFTER_ENTITIES on each
    * frame.
    */
   private static final Set<Integer> LIVING_SEEN = new HashSet<>();
   private static final int AURA_STALE_TICKS = 8;
   private static final int AURA_SCAN_EVERY = 3;
   private static final double AURA_VIEW_RANGE_SQ = 7744.0;
   private static final float SHELL_SCALE = 1.12F;
   private static final double AURA_INFLATE = 1.1;
   /**
    * Five RGB entries in the 0 to 1 range that patchRgb cycles through. Entry 0 is also the fixed
    * colour for vertices that arrive without UVs.
    */
   private static final float[][] PALETTE = {
      {0.9F, 0.93F, 0.96F},
      {0.08F, 0.09F, 0.13F},
      {0.18F, 0.72F, 0.66F},
      {0.44F, 0.33F, 0.66F},
      {0.82F, 0.58F, 0.26F}
   };
   private static final double STEP_TICKS = 40.0;
   private static final float PATCH_GRID = 8.0F;

   private BlackWhiteFlashFx() {
   }

   // Deterministic per-entity, per-tick roll: 0 = no flash, 1 = dark flash, 2 = light flash.
   public static int beatMode(int entityId, long gameTime) {
      // The same entity id and game time always give the same mix, so every client that computes
      // this gets the same roll.
      long mix = BlinkBerserker.flashMix64((gameTime + 1L) * -7046029254386353131L + entityId * -4417276706812531889L);
      // remainderUnsigned reads the 64-bit mix as unsigned, so the roll stays in 0..99 even when
      // the mix is negative.
      int roll = (int)Long.remainderUnsigned(mix, 100L);
      if (roll < 38) {
         return 0;
      }
      else {
         // Of the 62 rolls from 38 to 99, 31 are even and 31 are odd, so dark and light flashes
         // are equally likely.
         return (roll & 1) == 0 ? 1 : 2;
      }
   }

   public static float[] beatColor(int mode) {
      // Only mode 1 gives the dark RGBA. Any other value, 0 included, gets the light one, and each
      // call returns a new array.
      return mode == 1
         ? new float[]{0.015F, 0.015F, 0.02F, 0.96F}
         : new float[]{0.98F, 0.985F, 1.0F, 0.92F};
   }

   public static double phaseBase(int entityId, long gameTime, float partialTicks) {
      // Phase rises by 1 every 40 ticks, and the 0.21-per-id offset puts neighbouring entities out
      // of step. For example, id 10 at tick 80 with partial 0 gives 2 + 2.1 = 4.1.
      return ((double)gameTime + partialTicks) / 40.0 + entityId * 0.21;
   }

   // Picks a colour for the UV cell, blending smoothly between neighbouring palette entries over time.
   public static void patchRgb(double phase, float u, float v, float[] out) {
      // Coordinates above 2 in magnitude are scaled by 1/64 first. A u of 32 then grids like 0.5,
      // and both land in cell 4.
      float scale = Math.max(Math.abs(u), Math.abs(v)) > 2.0F ? 0.015625F : 1.0F;
      int cu = (int)Math.floor(u * scale * 8.0);
      int cv = (int)Math.floor(v * scale * 8.0);
      // floorMod keeps the starting palette index non-negative when the coordinates are negative.
      int cell = Math.floorMod(cu * 3 + cv * 7, PALETTE.length);
      // Because + binds tighter than &, the sum is masked to 0..7, which gives each cell an offset
      // from 0 to 0.875 so that cells change colour at different moments.
      double stagger = (cu * 31 + cv * 17 & 7) / 8.0;
      double idx = phase + stagger;
      double floorIdx = Math.floor(idx);
      // Worked case with phase 4.1, u 0.3, v 0.6. That gives cu 2, cv 4, cell 34 mod 5 = 4,
      // stagger 130&7 = 2 so 0.25, idx 4.35, i0 (4+4) mod 5 = 3 and raw t 0.35.
      int i0 = Math.floorMod(cell + (int)floorIdx, PALETTE.length);
      float t = (float)(idx - floorIdx);
      // Smoothstep, 3t² − 2t³, eases in and out of each blend. The case above goes from 0.35 to
      // about 0.282, and t 0.25 becomes 0.15625.
      t = t * t * (3.0F - 2.0F * t);
      float[] c0 = PALETTE[i0];
      // The modulo wraps the last palette entry back to the first.
      float[] c1 = PALETTE[(i0 + 1) % PALETTE.length];
      out[0] = c0[0] + (c1[0] - c0[0]) * t;
      out[1] = c0[1] + (c1[1] - c0[1]) * t;
      out[2] = c0[2] + (c1[2] - c0[2]) * t;
   }

   public static VertexConsumer patchWrap(VertexConsumer base, double phase, float alphaBase, int[] drawCount) {
      // drawCount is a shared one-element counter that the wrapper increments on each vertex it
      // emits, so the caller can tell whether anything was drawn.
      return new BlackWhiteFlashFx.PatchVertexConsumer(base, phase, alphaBase, drawCount);
   }

   // Scales the model slightly around its vertical midpoint so the overlay sits just outside it.
   private static void applyOutwardShell(PoseStack poseStack, Entity entity) {
      // Half the entity height, but at least 0.4. Low or flat entities therefore still grow around
      // a point above their base.
      float pivotY = Math.max(entity.m_20206_() * 0.5F, 0.4F);
      poseStack.m_85837_(0.0, pivotY, 0.0);
      poseStack.m_85841_(1.12F, 1.12F, 1.12F);
      poseStack.m_85837_(0.0, -pivotY, 0.0);
   }

   // Vertex consumer that discards everything.
   private static final VertexConsumer SINK = new VertexConsumer() {
      @Override
      public VertexConsumer m_5483_(double x, double y, double z) {
         return this;
      }

      @Override
      public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
         return this;
      }

      @Override
      public VertexConsumer m_7421_(float u, float v) {
         return this;
      }

      @Override
      public VertexConsumer m_7122_(int u, int v) {
         return this;
      }

      @Override
      public VertexConsumer m_7120_(int light1, int light2) {
         return this;
      }

      @Override
      public VertexConsumer m_5601_(float x, float y, float z) {
         return this;
      }

      @Override
      public void m_5752_() {
      }

      @Override
      public void m_7404_(int red, int green, int blue, int alpha) {
      }

      @Override
      public void m_141991_() {
      }
   };

   @SubscribeEvent
   public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
      // Recorded before any filtering, including during overlay passes and for BlinkBerserker, so
      // renderMissedShadows skips everything already rendered this frame.
      LIVING_SEEN.add(event.getEntity().m_19879_());
      if (!reRendering) {
         LivingEntity entity = event.getEntity();
         if (!(entity instanceof BlinkBerserker)) {
            // Players are overlaid only while marked right now, never just from the remembered
            // marks in SHADOW_MEMORY.
            if (entity instanceof Player && !CopyMarkSync.clientMarked(entity.m_20148_()) && !hasLocalMark(entity)) {
               return;
            }

            if (entity.m_9236_() instanceof ClientLevel level) {
               long gameTime = level.m_46467_();
               // Refreshing here means COPY_IDS reflects the current tick before the membership
               // test.
               refreshIndex(level, gameTime);
               if (COPY_IDS.contains(entity.m_19879_())) {
                  if (!BROKEN_RENDERERS.contains(entity.m_19879_())) {
                     double phase = phaseBase(entity.m_19879_(), gameTime, event.getPartialTick());
                     // A one-element array is used because the proxy lambda needs a mutable
                     // counter it can capture.
                     int[] drawn = new int[1];
                     boolean broke = false;
                     reRendering = true;
                     PoseStack poseStack = event.getPoseStack();
                     // The push is paired with the pop in finally, so an exception in the renderer
                     // cannot leave the pose stack unbalanced.
                     poseStack.m_85836_();
                     applyOutwardShell(poseStack, entity);

                     try {
                        MultiBufferSource original = event.getMultiBufferSource();
                        // The requested type is ignored, so every layer the renderer asks for is
                        // redirected to FLASH_SHEET with a base alpha of 0.72.
                        MultiBufferSource proxy = type -> patchWrap(original.m_6299_(FLASH_SHEET), phase, 0.72F, drawn);
                        LivingEntityRenderer renderer = (LivingEntityRenderer)event.getRenderer();
                        renderer.m_7392_(entity, 0.0F, event.getPartialTick(), poseStack, proxy, event.getPackedLight());
                     }
                     catch (Throwable ignored) {
                        // Any failure marks this id as broken, so the renderer is not retried on
                        // every frame. The finally block still restores the stack and the guard.
                        broke = true;
                        BROKEN_RENDERERS.add(entity.m_19879_());
                     }
                     finally {
                        poseStack.m_85849_();
                        reRendering = false;
                     }

                     // Only a pass that emitted vertices counts as alive. Otherwise the dust
                     // fallback keeps running for this entity.
                     if (!broke && drawn[0] > 0) {
                        OVERLAY_ALIVE.put(entity.m_19879_(), gameTime);
                     }
                  }
               }
            }
         }
      }
   }

   @SubscribeEvent
   public static void onRenderLevelStage(RenderLevelStageEvent event) {
      if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
         try {
            renderMissedShadows(event);
         }
         catch (Throwable ignored) {
         }
         finally {
            // Clearing in finally empties the set for the next frame even if the fallback pass
            // threw.
            LIVING_SEEN.clear();
         }
      }
   }

   // Draws the overlay for marked entities that the living-render event skipped this frame.
   private static void renderMissedShadows(RenderLevelStageEvent event) {
      if (!reRendering) {
         Minecraft mc = Minecraft.m_91087_();
         ClientLevel level = mc.f_91073_;
         if (level != null) {
            long gameTime = level.m_46467_();
            refreshIndex(level, gameTime);
            if (!COPY_IDS.isEmpty()) {
               // Overlay geometry is queued in this shared buffer source and flushed once for
               // FLASH_SHEET after the loop.
               MultiBufferSource.BufferSource original = mc.m_91269_().m_110104_();
               Vec3 cam = event.getCamera().m_90583_();
               float pt = event.getPartialTick();
               PoseStack poseStack = event.getPoseStack();
               // The camera entity is skipped, so the viewer never gets the overlay on itself.
               Entity cameraEntity = mc.m_91288_();
               boolean anyDrawn = false;

               for (int id : COPY_IDS) {
                  Entity entity = level.m_6815_(id);
                  if (entity != null
                     && entity.m_6084_()
                     && !(entity instanceof BlinkBerserker)
                     && entity != cameraEntity
                     && !LIVING_SEEN.contains(id)
                     && !BROKEN_RENDERERS.contains(id)) {
                     Vec3 pos = entity.m_20318_(pt);
                     // Camera-relative offsets serve both the squared range test and placing the
                     // model on the pose stack.
                     double rx = pos.f_82479_ - cam.f_82479_;
                     double ry = pos.f_82480_ - cam.f_82480_;
                     double rz = pos.f_82481_ - cam.f_82481_;
                     // Comparing squared distances avoids a square root. It uses the same 7744
                     // limit as the dust fallback.
                     if (rx * rx + ry * ry + rz * rz <= 7744.0) {
                        EntityRenderer<? super Entity> renderer = mc.m_91290_().m_114382_(entity);
                        if (mc.m_91290_().m_114397_(entity, event.getFrustum(), cam.f_82479_, cam.f_82480_, cam.f_82481_)) {
                           int light = mc.m_91290_().m_114394_(entity, pt);
                           double phase = phaseBase(id, gameTime, pt);
                           int[] drawn = new int[1];
                           MultiBufferSource proxy = type -> patchWrap(original.m_6299_(FLASH_SHEET), phase, 0.72F, drawn);
                           reRendering = true;
                           boolean broke = false;
                           poseStack.m_85836_();

                           try {
                              Vec3 offset = renderer.m_7860_(entity, pt);
                              // The model is placed at its relative position plus the renderer's
                              // own offset before the shell scaling is applied.
                              poseStack.m_85837_(rx + offset.f_82479_, ry + offset.f_82480_, rz + offset.f_82481_);
                              applyOutwardShell(poseStack, entity);
                              renderer.m_7392_(entity, Mth.m_14179_(pt, entity.f_19859_, entity.m_146908_()), pt, poseStack, proxy, light);
                           }
                           catch (Throwable ignored) {
                              broke = true;
                              BROKEN_RENDERERS.add(id);
                           }
                           finally {
                              poseStack.m_85849_();
                              reRendering = false;
                           }

                           if (!broke && drawn[0] > 0) {
                              OVERLAY_ALIVE.put(id, gameTime);
                              anyDrawn = true;
                           }
                        }
                     }
                  }
               }

               // The flush happens only when something was queued, which avoids an empty flush on
               // frames with no overlay.
               if (anyDrawn) {
                  original.m_109912_(FLASH_SHEET);
               }
            }
         }
      }
   }

   // Falls back to a dust aura for visible marked entities whose overlay has not been drawn recently.
   @SubscribeEvent
   public static void onClientTick(TickEvent.ClientTickEvent event) {
      if (event.phase == TickEvent.Phase.END) {
         Minecraft mc = Minecraft.m_91087_();
         ClientLevel level = mc.f_91073_;
         if (level != null) {
            long gameTime = level.m_46467_();
            refreshIndex(level, gameTime);
            // The index refreshes every tick, but the dust and pruning pass runs only on ticks
            // divisible by 3.
            if (gameTime % 3L == 0L) {
               Entity camera = mc.m_91288_();
               RandomSource random = level.f_46441_;

               for (int id : COPY_IDS) {
                  Entity entity = level.m_6815_(id);
                  if (entity != null && entity.m_6084_() && !(entity instanceof BlinkBerserker) && entity != camera) {
                     long last = OVERLAY_ALIVE.getOrDefault(id, Long.MIN_VALUE);
                     // Dust appears only if the overlay was never drawn or was last drawn over 8
                     // ticks ago. With a last draw at 100, tick 108 is skipped and tick 111 emits.
                     if (last == Long.MIN_VALUE || gameTime - last > 8L) {
                        if (camera != null) {
                           if (entity.m_20280_(camera) > 7744.0) {
                              continue;
                           }

                           Vec3 to = entity.m_20182_().m_82546_(camera.m_20182_());
                           double len = to.m_82553_();
                           // The direction to the entity is normalised and tested with m_82526_
                           // against 0.35. Entities below that are skipped, and the length guard
                           // avoids dividing by a near-zero distance.
                           if (len > 0.01 && camera.m_20154_().m_82526_(to.m_82490_(1.0 / len)) < 0.35) {
                              continue;
                           }
                        }

                        // With no camera entity, the range and direction checks are skipped and
                        // dust is emitted anyway.
                        emitDustAura(entity, gameTime, random);
                     }
                  }
               }

               // Entries older than 200 ticks already trigger dust under the 8-tick rule, so
               // dropping them changes nothing visible and keeps the map bounded.
               OVERLAY_ALIVE.values().removeIf(seen -> gameTime - seen > 200L);
               if (!BROKEN_RENDERERS.isEmpty()) {
                  // A broken id is forgotten once no entity resolves for it, so an entity later
                  // found under that id gets a fresh attempt.
                  BROKEN_RENDERERS.removeIf(idx -> level.m_6815_(idx) == null);
               }
            }
         }
      }
   }

   private static void emitDustAura(Entity entity, long gameTime, RandomSource random) {
      AABB box = entity.m_20191_().m_82400_(1.1);
      // Each extent is at least 0.25, so very thin boxes still spread the particles out.
      double sx = Math.max(box.f_82291_ - box.f_82288_, 0.25);
      double sy = Math.max(box.f_82292_ - box.f_82289_, 0.25);
      double sz = Math.max(box.f_82293_ - box.f_82290_, 0.25);
      // Partial ticks are 0 because this runs on a tick, not a frame.
      double phase = phaseBase(entity.m_19879_(), gameTime, 0.0F);
      float[] rgb = new float[3];
      int count = 8 + random.m_188503_(5);

      for (int i = 0; i < count; i++) {
         // Random u and v sample different palette cells, so one burst mixes several colours.
         patchRgb(phase, random.m_188501_(), random.m_188501_(), rgb);
         levelDust(
            rgb,
            box.f_82288_ + random.m_188500_() * sx,
            box.f_82289_ + random.m_188500_() * sy,
            box.f_82290_ + random.m_188500_() * sz,
            (random.m_188500_() - 0.5) * 0.02,
            0.006 + random.m_188500_() * 0.012,
            (random.m_188500_() - 0.5) * 0.02,
            0.9F + random.m_188501_() * 0.6F
         );
      }
   }

   private static void levelDust(float[] rgb, double x, double y, double z, double dx, double dy, double dz, float scale) {
      ClientLevel level = Minecraft.m_91087_().f_91073_;
      if (level != null) {
         level.m_7106_(new DustParticleOptions(new Vector3f(rgb[0], rgb[1], rgb[2]), scale), x, y, z, dx, dy, dz);
      }
   }

   // Rebuilds the set of marked entity ids once per game tick, remembering marks for a while after they lapse.
   private static void refreshIndex(ClientLevel level, long gameTime) {
      // A level change clears every per-level cache and resets the scan time, so the new level is
      // scanned at once.
      if (level != indexedLevel) {
         indexedLevel = level;
         OVERLAY_ALIVE.clear();
         BROKEN_RENDERERS.clear();
         SHADOW_MEMORY.clear();
         scannedAtGameTime = Long.MIN_VALUE;
      }

      // Three handlers call this on every frame or tick, but the scan runs at most once per game
      // tick.
      if (gameTime != scannedAtGameTime) {
         scannedAtGameTime = gameTime;
         COPY_IDS.clear();

         for (Entity nearby : level.m_104735_()) {
            if (nearby instanceof BlinkBerserker boss) {
               // Entities listed by a boss only get their memory stamped here. They join COPY_IDS
               // when the loop reaches them, on this tick or the next depending on iteration
               // order.
               for (int allyId : boss.copyIdsClient()) {
                  Entity ally = level.m_6815_(allyId);
                  if (ally != null) {
                     SHADOW_MEMORY.put(ally.m_20148_(), gameTime);
                  }
               }
            } else {
               UUID uuid = nearby.m_20148_();
               if (CopyMarkSync.clientMarked(uuid) || nearby instanceof LivingEntity living && hasLocalMark(living)) {
                  SHADOW_MEMORY.put(uuid, gameTime);
               }

               Long rememberedAt = SHADOW_MEMORY.get(uuid);
               // The window is inclusive. A mark last seen at tick 1000 keeps the entity indexed
               // through tick 1600 and drops it at 1601.
               if (rememberedAt != null && gameTime - rememberedAt <= 600L) {
                  COPY_IDS.add(nearby.m_19879_());
               }
            }
         }

         // Pruning removes only memories past the 600-tick window, so live marks survive the scan.
         SHADOW_MEMORY.values().removeIf(rememberedAt -> gameTime - rememberedAt > 600L);
      }
   }

   private static boolean hasLocalMark(LivingEntity entity) {
      MobEffect mark = VampireInit.COPY_MARK.get();
      // A null effect from the registry is treated as no mark rather than passed to m_21023_.
      return mark != null && entity.m_21023_(mark);
   }

   // Buffers each vertex and re-emits it with patch colours, pulsing alpha and full brightness.
   private static final class PatchVertexConsumer implements VertexConsumer {
      private final VertexConsumer delegate;
      private final double phase;
      private final float alphaBase;
      private final int[] drawCount;
      private final float[] rgb = new float[3];
      private double vx;
      private double vy;
      private double vz;
      /**
       * These defaults, including ny = 1, stand in for any attribute a vertex does not supply.
       * They are restored after each vertex.
       */
      private float u = 0.5F;
      private float v = 0.5F;
      private int overlayU;
      private int overlayV;
      private float nx;
      private float ny = 1.0F;
      private float nz;
      private boolean hasUv;

      PatchVertexConsumer(VertexConsumer delegate, double phase, float alphaBase, int[] drawCount) {
         this.delegate = delegate;
         this.phase = phase;
         this.alphaBase = alphaBase;
         this.drawCount = drawCount;
      }

      public VertexConsumer m_5483_(double x, double y, double z) {
         this.vx = x;
         this.vy = y;
         this.vz = z;
         return this;
      }

      /**
       * The incoming colour is dropped and replaced by the patch colour in m_5752_.
       */
      public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
         return this;
      }

      public VertexConsumer m_7421_(float u, float v) {
         this.u = u;
         this.v = v;
         this.hasUv = true;
         return this;
      }

      public VertexConsumer m_7122_(int u, int v) {
         this.overlayU = u;
         this.overlayV = v;
         return this;
      }

      public VertexConsumer m_7120_(int light1, int light2) {
         // The incoming light is dropped, and 240, 240 is written for every vertex instead.
         return this;
      }

      public VertexConsumer m_5601_(float x, float y, float z) {
         this.nx = x;
         this.ny = y;
         this.nz = z;
         return this;
      }

      public void m_5752_() {
         BlackWhiteFlashFx.patchRgb(this.phase, this.u, this.v, this.rgb);
         // Without UVs, the default 0.5, 0.5 would still pick a palette cell, so the colour is
         // pinned to palette entry 0.
         if (!this.hasUv) {
            this.rgb[0] = BlackWhiteFlashFx.PALETTE[0][0];
            this.rgb[1] = BlackWhiteFlashFx.PALETTE[0][1];
            this.rgb[2] = BlackWhiteFlashFx.PALETTE[0][2];
         }

         // The ±0.09 ripple varies with phase and UV. Alpha is then clamped to 0.55..0.92, so a
         // base of 0.72 swings between 0.63 and 0.81.
         float breathe = 0.09F * (float)Math.sin(this.phase * 0.55 + (this.u + this.v) * 0.9);
         float alpha = Math.min(0.92F, Math.max(0.55F, this.alphaBase + breathe));
         this.delegate.m_5483_(this.vx, this.vy, this.vz);
         // Channels are truncated to 0..255, so 0.9 becomes 229.
         this.delegate.m_6122_((int)(this.rgb[0] * 255.0F), (int)(this.rgb[1] * 255.0F), (int)(this.rgb[2] * 255.0F), (int)(alpha * 255.0F));
         this.delegate.m_7421_(this.u, this.v);
         this.delegate.m_7122_(this.overlayU, this.overlayV);
         this.delegate.m_7120_(240, 240);
         this.delegate.m_5601_(this.nx, this.ny, this.nz);
         this.delegate.m_5752_();
         if (this.drawCount != null) {
            this.drawCount[0]++;
         }

         // Resetting stops the next vertex from inheriting this vertex's UV, overlay or normal
         // when it omits them.
         this.u = 0.5F;
         this.v = 0.5F;
         this.hasUv = false;
         this.overlayU = 0;
         this.overlayV = 0;
         this.nx = 0.0F;
         this.ny = 1.0F;
         this.nz = 0.0F;
      }

      public void m_7404_(int red, int green, int blue, int alpha) {
         // Default-colour calls are passed straight through to the wrapped buffer.
         this.delegate.m_7404_(red, green, blue, alpha);
      }

      public void m_141991_() {
         this.delegate.m_141991_();
      }
   }
}
