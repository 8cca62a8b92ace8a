/*
 * Keeps a capped list of short-lived sentry bullet tracers on the client, ages them once per
 * client tick and draws them each frame. add appends a tracer whose shape is fixed by its ammo
 * type and a seed hashed from its endpoints. tick increments each tracer's life and drops the ones
 * that reach their lifetime. render expands every tracer into a Frame at the current partial tick,
 * then draws two triangle passes: the layered scrolling ribbons, then the camera-facing flares at
 * head, muzzle and hit point. A throw during rendering sets a shared flag that disables drawing
 * until clear runs.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.client.fx.FxRenderTypes;
import cn.ixvemex.generated.swarmdrones.client.fx.FxSprites;
import cn.ixvemex.generated.swarmdrones.sentry.SentryAmmo;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix4f;
import org.slf4j.Logger;

/**
 * 哨戒机枪「真实弹道曳光」渲染器：
 *
 * <ul>
 *   <li><b>液体曳光带</b>：每发子弹一条由多段组成的连续带状。沿带做 UV-scroll ——
 *       一组条纹随时间流动；三层嵌套（外晕 → 亮核 → 白热热芯），核心带向白色收拢。</li>
 *   <li><b>Blaster</b>：更粗、尾迹更长，带程序化的高频闪烁。</li>
 *   <li><b>EMP</b>：寿命更长、尾迹最长，沿弹道按种子打分段噪声摆动。</li>
 *   <li><b>加性发光弹头</b>（程序化 flare）：沿弹道飞行的高亮光点 + 前 2 tick 的枪口爆闪；
 *       命中处一个短暂扩散的加性闪光 —— 没有任何位图贴图。</li>
 * </ul>
 */
@OnlyIn(Dist.CLIENT)
public final class SentryTracerFx {

  /** 同屏活跃弹道上限：超出即挤掉最老这根，确保额外渲染成本恒定。 */
  private static final int MAX_ACTIVE = 96;
  /**
   * Number of polyline segments per ribbon, so pts holds SEGS + 1 points; the EMP wobble in
   * pointAt uses its own literal 8 cells and does not follow this value.
   */
  private static final int SEGS = 8;
  /** 飞行态占动效寿命的比例：此前弹头前进，此后弹头停留在命中点；命中反馈依然继续。 */
  private static final float FLIGHT_LOCK = 0.55F;

  /** 液体曳光带层级：半宽（格）/ 不透明度。 */
  private static final float[] LAYER_HALF =
      {0.085F, 0.036F, 0.012F};
  /**
   * Indexed in step with LAYER_HALF; emitRibbon treats index 2 as the whitened core and index 1 as
   * lightly whitened, so both arrays need at least three entries.
   */
  private static final float[] LAYER_ALPHA = {0.18F, 0.48F, 0.95F};
  /** 最内层（白热热芯）向白色收拢的强度。 */
  private static final float CORE_WHITEN = 0.72F;

  /**
   * Converts the camera's yaw and pitch, given in degrees, to radians for the sine and cosine
   * calls.
   */
  private static final float DEG_TO_RAD = (float) (Math.PI / 180.0);
  private static final Logger LOGGER = LogUtils.getLogger();

  /**
   * Kept in insertion order, so index 0 is always the oldest tracer; add relies on this when it
   * evicts.
   */
  private static final List<Tracer> ACTIVE = new ArrayList<Tracer>();
  /**
   * Scratch list rebuilt on every render call, holding one Frame per active tracer in the same
   * order; both passes read it.
   */
  private static final List<Frame> FRAMES = new ArrayList<Frame>();
  /**
   * Counts tick calls; renderInternal adds the partial tick to it for a continuous time value that
   * drives scrolling and pulsing.
   */
  private static long clientTick;
  /**
   * Set after any render failure; render does nothing while it is set.
   */
  private static boolean broken;

  private SentryTracerFx() {}

  // -------------------------------------------------------------- 客户端侧生命周期

  /** 清掉所有弹道并复位计时与停用状态。 */
  public static void clear() {
    ACTIVE.clear();
    FRAMES.clear();
    clientTick = 0L;
    // Resetting the flag here is the only way to re-enable rendering after a failure.
    broken = false;
  }

  public static void add(
      double x1, double y1, double z1, double x2, double y2, double z2, int ammoId) {
    // With 96 tracers already active, the oldest is dropped before the new one is appended, so the
    // list never grows past 96.
    if (ACTIVE.size() >= MAX_ACTIVE) {
      ACTIVE.remove(0);
    }
    SentryAmmo type = SentryAmmo.byId(ammoId);
    // The seed depends on the exact bits of every endpoint plus the ammo id, so the same shot
    // always gets the same EMP wobble.
    long seed = mixSeed(x1, y1, z1, x2, y2, z2, type.id());
    ACTIVE.add(new Tracer(
        (float) x1, (float) y1, (float) z1, (float) x2, (float) y2, (float) z2, type, seed));
  }

  public static void tick() {
    // Advances even with nothing active, keeping scroll and pulse time continuous.
    clientTick++;
    if (ACTIVE.isEmpty()) {
      return;
    }
    Iterator<Tracer> it = ACTIVE.iterator();
    while (it.hasNext()) {
      Tracer t = it.next();
      // Life is incremented before the check: a default tracer with total 7 is rendered at lives 0
      // to 6 and removed on the tick that makes it 7.
      if (++t.life >= t.total) {
        it.remove();
      }
    }
  }

  public static void render(PoseStack poseStack, Camera camera, float partialTick) {
    if (broken || ACTIVE.isEmpty()) {
      return;
    }
    // Catches every Throwable, including errors, and drops all tracers so one bad frame cannot
    // keep failing every frame.
    try {
      renderInternal(poseStack, camera, partialTick);
    } catch (Throwable t) {
      broken = true;
      ACTIVE.clear();
      FRAMES.clear();
      LOGGER.error(
          "[swarm_drones] 哨戒机枪曳光渲染失败，已停用（本局）",
          t);
    }
  }

  // -------------------------------------------------------------- 核心渲染

  private static void renderInternal(PoseStack poseStack, Camera camera, float partialTick) {
    // For example clientTick 40 and partial tick 0.25 give ptFrame 40.25.
    float pt = Mth.m_14036_(partialTick, 0.0F, 1.0F);
    float ptFrame = clientTick + pt;

    FRAMES.clear();
    for (int i = 0; i < ACTIVE.size(); i++) {
      FRAMES.add(expand(ACTIVE.get(i), pt));
    }

    // ---- 相机 + 视线基 ----
    Vec3 cam = camera.m_90583_();
    float yaw = camera.m_90590_() * DEG_TO_RAD;
    float pitch = camera.m_90589_() * DEG_TO_RAD;
    // Look vector from yaw and pitch: yaw 0 and pitch 0 give (0, 0, 1). Right is the horizontal
    // perpendicular (-lz, 0, lx), here (-1, 0, 0).
    float lx = -Mth.m_14031_(yaw) * Mth.m_14089_(pitch);
    float ly = -Mth.m_14031_(pitch);
    float lz = Mth.m_14089_(yaw) * Mth.m_14089_(pitch);
    float rx = -lz, ry = 0.0F, rz = lx;
    float rl = Mth.m_14116_(rx * rx + rz * rz);
    // Looking straight up or down leaves no horizontal component, so a fixed right axis of (1, 0,
    // 0) is used instead.
    if (rl < 1.0e-4F) {
      rx = 1.0F;
      ry = 0.0F;
      rz = 0.0F;
    } else {
      rx /= rl;
      ry /= rl;
      rz /= rl;
    }
    // Up is right crossed with look; for right (-1, 0, 0) and look (0, 0, 1) this yields (0, 1,
    // 0).
    float ux = ry * lz - rz * ly;
    float uy = rz * lx - rx * lz;
    float uz = rx * ly - ry * lx;
    float[] basis = new float[] {rx, ry, rz, ux, uy, uz};

    // Translating by the negated camera position makes vertex coordinates camera-relative, and mat
    // captures that transform.
    poseStack.m_85836_();
    poseStack.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
    Matrix4f mat = poseStack.m_85850_().m_252922_();

    // The model-view matrix is reset to identity so that mat alone places vertices; it is popped
    // again in the outer finally.
    PoseStack viewStack = RenderSystem.getModelViewStack();
    viewStack.m_85836_();
    viewStack.m_85850_().m_252922_().identity();
    RenderSystem.applyModelViewMatrix();

    // The outer finally restores both matrix stacks in reverse order even if a pass throws.
    try {
      // ---- Pass 1：液体曳光带 ----
      FxRenderTypes.TRACER.m_110185_();
      try {
        BufferBuilder buf =
            Tesselator.m_85913_().m_85915_();
        buf.m_166779_(
            VertexFormat.Mode.TRIANGLES, FxRenderTypes.FORMAT_TEX);
        try {
          for (int fi = 0; fi < FRAMES.size(); fi++) {
            emitRibbon(buf, mat, FRAMES.get(fi), lx, ly, lz, ptFrame);
          }
        } finally {
          // Finishing in finally closes the builder even when emission throws, and the result is
          // drawn only if one came back.
          BufferBuilder.RenderedBuffer built = buf.m_231168_();
          if (built != null) {
            BufferUploader.m_231202_(built);
          }
        }
      } finally {
        FxRenderTypes.TRACER.m_110188_();
      }

      // ---- Pass 2：发光弹头 + 命中闪光 ----
      FxRenderTypes.GLOW.m_110185_();
      try {
        // Second pass repeats the same begin, emit, finish and draw sequence under the GLOW state,
        // so flares land on top of the ribbons.
        BufferBuilder buf =
            Tesselator.m_85913_().m_85915_();
        buf.m_166779_(
            VertexFormat.Mode.TRIANGLES, FxRenderTypes.FORMAT_TEX);
        try {
          for (int fi = 0; fi < FRAMES.size(); fi++) {
            emitFlares(buf, mat, FRAMES.get(fi), basis);
          }
        } finally {
          BufferBuilder.RenderedBuffer built = buf.m_231168_();
          if (built != null) {
            BufferUploader.m_231202_(built);
          }
        }
      } finally {
        FxRenderTypes.GLOW.m_110188_();
      }
    } finally {
      viewStack.m_85849_();
      RenderSystem.applyModelViewMatrix();
      poseStack.m_85849_();
    }
  }

  // -------------------------------------------------------------- 每帧展开（剖面 / 头尾 / 折线）

  /** 在 {@code pt} 处把一根逻辑弹道展开成本帧的形状：飞行剖面 + 折线 + 各种锚点。 */
  private static Frame expand(Tracer t, float pt) {
    // Example for a default tracer at life 2, pt 0.5: p = 2.5 / 7 ≈ 0.357, fly ≈ 0.649, head ≈
    // 0.649, after 0, tail ≈ 0.349 and fade 1.
    Frame f = new Frame(t);
    float p = Mth.m_14036_((t.life + pt) / t.total, 0.0F, 1.0F);
    f.progress = p;
    f.fly = p / FLIGHT_LOCK;
    f.head = f.fly >= 1.0F ? 1.0F : f.fly;
    // After stays 0 during flight and rises to 1 over the remaining 45 percent; at life 5 and pt
    // 0, p ≈ 0.714 gives after ≈ 0.365.
    f.after = Mth.m_14036_((p - FLIGHT_LOCK) / (1.0F - FLIGHT_LOCK), 0.0F, 1.0F);
    // As after grows, the trail length shrinks, so the tail slides into the hit point; at after
    // 0.365 the tail is about 0.81.
    f.tail = Mth.m_14036_(f.head - t.tailFrac * (1.0F - f.after), 0.0F, 1.0F);
    // The first factor falls from 1 to 0.05 over the post-hit phase; since life is an integer, the
    // second is 0.35 at life 0 and 1 from life 1 onward.
    f.fade = Mth.m_14036_(1.0F - f.after * 0.95F, 0.0F, 1.0F)
        * Mth.m_14036_(t.life + 0.35F, 0.35F, 1.0F);

    // Path fractions 0 and 1 give the muzzle and hit points; for EMP the wobble window is zero at
    // the ends, so they stay on the straight line.
    f.muzzle = pointAt(t, 0.0F);
    f.hit = pointAt(t, 1.0F);
    f.headPt = pointAt(t, f.head);

    // tail→head 之间 SEGS 段的折线顶点（EMP 在此打摆）
    f.pts = new float[(SEGS + 1) * 3];
    // Points are spaced evenly in path fraction from tail to head.
    for (int s = 0; s <= SEGS; s++) {
      float tf = f.tail + (f.head - f.tail) * s / (float) SEGS;
      float[] p3 = pointAt(t, tf);
      f.pts[s * 3] = p3[0];
      f.pts[s * 3 + 1] = p3[1];
      f.pts[s * 3 + 2] = p3[2];
    }
    return f;
  }

  // -------------------------------------------------------------- 液体曳光带

  /** 三层嵌套带 × SEGS 段，条纹的 V 区间随时间平移（UV-scroll）。 */
  private static void emitRibbon(BufferBuilder buf, Matrix4f mat, Frame f, float lx, float ly,
      float lz, float ptFrame) {
    Tracer t = f.tracer;
    // Skips a ribbon whose trail has collapsed or that is nearly invisible; the flares are still
    // drawn.
    if (f.head - f.tail < 1.0e-4F || f.fade <= 0.004F) {
      return;
    }

    int tint = t.ammo.tint();
    int coreColor = whiten(tint, CORE_WHITEN);
    // 液体水纹流速：随帧时间匀速流动（亮度随 fade 一起收口）。
    float scroll = ptFrame * 0.18F;

    for (int layer = 0; layer < LAYER_HALF.length; layer++) {
      // Example: the outer layer of a default bullet is 0.085 × 0.85 ≈ 0.072 blocks wide on each
      // side.
      float halfW = LAYER_HALF[layer] * t.widthScale;
      float baseA = LAYER_ALPHA[layer] * f.fade;
      int color = layer == 2 ? coreColor : (layer == 1 ? whiten(tint, 0.24F) : tint);
      float cr = red(color);
      float cg = green(color);
      float cb = blue(color);

      for (int s = 0; s < SEGS; s++) {
        // 沿带平方包络：尾端暗，头端亮。
        float env = (s + 0.5F) / (float) SEGS;
        env = env * env;
        // Blaster 带高频脉动；其余弹种不闪烁。
        float pulse = t.ammo == SentryAmmo.BLASTER
            ? 0.78F + 0.22F * Mth.m_14031_(ptFrame * 1.1F + s * 0.85F) : 1.0F;
        // Blaster pulse stays between 0.56 and 1.0, and its phase shifts by segment so the flicker
        // travels along the band.
        float alpha = baseA * env * pulse;
        if (alpha <= 0.004F) {
          continue;
        }
        // 每段的 V 区间按 scroll 与段号平移 —— 滚动的水波纹。
        float u0 = frac(scroll + s * 0.11F);
        float v0 = 0.08F + 0.30F * u0;
        float v1 = v0 + 0.55F;  // 条纹区间宽 0.55
        segUV(buf, mat, f.pts, s, halfW, lx, ly, lz, v0, v1, cr, cg, cb, alpha);
      }
    }

    // ---- 枪口热闪（前 2 tick）----
    if (t.life < 2) {
      // ptFrame minus clientTick is the partial tick, so flash is 1 at life 0, pt 0 and 0.25 at
      // life 1, pt 0.5.
      float flash = Mth.m_14036_(1.0F - (t.life + ptFrame - clientTick) / 2.0F, 0.0F, 1.0F);
      // The flash streak runs from the muzzle to 45 percent of the tail length along the path,
      // drawn as a wide tinted strip under a narrow whitened one.
      float[] m1 = pointAt(t, t.tailFrac * 0.45F);
      float cr = red(tint), cg = green(tint), cb = blue(tint);
      float wr = red(coreColor), wg = green(coreColor), wb = blue(coreColor);
      segTwo(buf, mat, f.muzzle, m1, 0.110F * flash * t.widthScale, lx, ly, lz, 0.05F, 0.92F,
          cr, cg, cb, 0.55F * flash);
      segTwo(buf, mat, f.muzzle, m1, 0.035F * flash * t.widthScale, lx, ly, lz, 0.05F, 0.92F,
          wr, wg, wb, 0.90F * flash);
    }
  }

  // -------------------------------------------------------------- 发光弹头 + 命中闪光

  private static void emitFlares(BufferBuilder buf, Matrix4f mat, Frame f, float[] basis) {
    // Every flare uses the whitened core color of the ammo tint.
    Tracer t = f.tracer;
    int coreColor = whiten(t.ammo.tint(), CORE_WHITEN);
    float cr = red(coreColor);
    float cg = green(coreColor);
    float cb = blue(coreColor);

    // ---- 飞行弹头：在 head 处一颗高亮弹（命中后停在终点并放大）----
    float headSize = 0.075F * t.widthScale * (f.fly >= 1.0F ? 1.4F : 1.0F);
    // Clamping to at least 0.10 keeps the head visible until the tracer expires, and the 1.4
    // factor enlarges it once it sits at the hit point.
    float headA = Mth.m_14036_(1.0F - f.after, 0.10F, 0.95F);
    flare(buf, mat, f.headPt, headSize, headA, basis, cr, cg, cb);

    // ---- 枪口爆闪（头 2 tick）----
    if (t.life < 2) {
      // Uses only the integer life, so the muzzle flare steps from full size at life 0 to half at
      // life 1 instead of fading smoothly.
      float flash = Mth.m_14036_(1.0F - t.life / 2.0F, 0.0F, 1.0F);
      flare(buf, mat, f.muzzle, 0.140F * flash * t.widthScale, 0.85F * flash, basis, cr, cg, cb);
    }

    // ---- 命中爆闪 ----
    if (f.fly >= 1.0F) {
      // The hit flare grows from 0.10 to 0.26 times widthScale while its alpha drops from 0.80 to
      // 0 as after goes from 0 to 1.
      float ringR = (0.10F + 0.16F * f.after) * t.widthScale;
      float ringA = (1.0F - f.after) * 0.80F;
      flare(buf, mat, f.hit, ringR, ringA, basis, cr, cg, cb);
    }
  }

  /** 在 {@code c} 处放一个面向镜头的程序化光点（{@link FxSprites#quad}）。 */
  private static void flare(BufferBuilder buf, Matrix4f mat, float[] c, float r, float alpha,
      float[] basis, float cr, float cg, float cb) {
    // Skips flares that are too small or too faint to matter.
    if (r <= 0.0001F || alpha <= 0.01F) {
      return;
    }
    float rx = basis[0], ry = basis[1], rz = basis[2];
    float ux = basis[3], uy = basis[4], uz = basis[5];
    // Passes the camera's right and up vectors, each scaled by r, as the two axes of the quad.
    FxSprites.quad(buf, mat, c[0], c[1], c[2], rx * r, ry * r, rz * r, ux * r, uy * r, uz * r,
        cr, cg, cb, alpha);
  }

  // -------------------------------------------------------------- 段 quad（定点 UV 的 billboard）

  private static void segUV(BufferBuilder buf, Matrix4f mat, float[] pts, int s, float halfW,
      float lx, float ly, float lz, float v0, float v1, float cr, float cg, float cb, float alpha) {
    // Reads points s and s + 1 from the flat xyz array, so s must be at most SEGS − 1.
    int a0i = s * 3;
    float x1 = pts[a0i], y1 = pts[a0i + 1], z1 = pts[a0i + 2];
    float x2 = pts[a0i + 3], y2 = pts[a0i + 4], z2 = pts[a0i + 5];
    emitSegment(buf, mat, x1, y1, z1, x2, y2, z2, halfW, lx, ly, lz, v0, v1, cr, cg, cb, alpha);
  }

  private static void segTwo(BufferBuilder buf, Matrix4f mat, float[] p1, float[] p2,
      float halfW, float lx, float ly, float lz, float v0, float v1, float cr, float cg,
      float cb, float alpha) {
    emitSegment(buf, mat, p1[0], p1[1], p1[2], p2[0], p2[1], p2[2], halfW, lx, ly, lz, v0, v1,
        cr, cg, cb, alpha);
  }

  private static void emitSegment(BufferBuilder buf, Matrix4f mat, float x1, float y1, float z1,
      float x2, float y2, float z2, float halfW, float lx, float ly, float lz, float v0, float v1,
      float cr, float cg, float cb, float alpha) {
    float dx = x2 - x1;
    float dy = y2 - y1;
    float dz = z2 - z1;
    // A segment shorter than 1e-4 produces no quad, since its direction would be undefined.
    float dl = Mth.m_14116_(dx * dx + dy * dy + dz * dz);
    if (dl < 1.0e-4F) {
      return;
    }
    dx /= dl;
    dy /= dl;
    dz /= dl;
    // Direction crossed with look is perpendicular to both, so the strip turns its face to the
    // camera; when the segment points along the view line, world up is used instead.
    float sx = dy * lz - dz * ly;
    float sy = dz * lx - dx * lz;
    float sz = dx * ly - dy * lx;
    float sl = Mth.m_14116_(sx * sx + sy * sy + sz * sz);
    if (sl < 1.0e-4F) {
      sx = 0.0F;
      sy = 1.0F;
      sz = 0.0F;
    } else {
      sx /= sl;
      sy /= sl;
      sz /= sl;
    }
    sx *= halfW;
    sy *= halfW;
    sz *= halfW;
    // The quad is centered at the segment midpoint with half-length vector h, U running from 0 to
    // 1 and V from v0 to v1.
    float hx = (x2 - x1) * 0.5F, hy = (y2 - y1) * 0.5F, hz = (z2 - z1) * 0.5F;
    FxSprites.quadUV(buf, mat, x1 + hx, y1 + hy, z1 + hz, sx, sy, sz, hx, hy, hz, 0.0F, v0,
        1.0F, v1, cr, cg, cb, alpha);
  }

  // -------------------------------------------------------------- 程序化点位（EMP 摆动）

  private static float[] pointAt(Tracer t, float tf) {
    // Plain linear interpolation between the endpoints; only EMP adds an offset.
    float x = t.x1 + (t.x2 - t.x1) * tf;
    float y = t.y1 + (t.y2 - t.y1) * tf;
    float z = t.z1 + (t.z2 - t.z1) * tf;
    if (t.ammo == SentryAmmo.EMP) {
      // 沿弹道两端低、中段高的正弦窗口，让电流在中段打摆。
      float win = Mth.m_14031_((float) Math.PI * tf);
      float amp = 0.085F * win;
      // tf is split into 8 cells (0.5 → cell 4, 1.0 clamped to 7); offsets stay constant within a
      // cell and jump at its edges.
      int cell = Math.min(7, Math.max(0, (int) (tf * 8.0F)));
      // Salts cell·3, cell·3 + 1 and cell·3 + 2 give each cell a separate pseudo-random value in
      // [-1, 1] for every axis.
      x += unitHash(t.seed, cell * 3L) * amp;
      y += unitHash(t.seed, cell * 3L + 1L) * amp;
      z += unitHash(t.seed, cell * 3L + 2L) * amp;
    }
    return new float[] {x, y, z};
  }

  // -------------------------------------------------------------- 工具（哈希 / 颜色）

  private static long hash(long seed, long salt) {
    // Multiplication binds tighter than XOR, so the salt is scaled before it is mixed into the
    // seed; the shift-and-multiply rounds that follow spread its bits, and equal inputs always
    // give equal output.
    long h = seed ^ salt * 0x9E3779B97F4A7C15L;
    h ^= h >>> 30;
    h *= 0xBF58476D1CE4E5B9L;
    h ^= h >>> 27;
    h *= 0x94D049BB133111EBL;
    h ^= h >>> 31;
    return h;
  }

  private static float unitHash(long seed, long salt) {
    // The low 16 bits (0 to 65535) map onto [-1, 1]: 0 gives -1 and 65535 gives 1.
    return (float)(hash(seed, salt) & 0xFFFF) / 32767.5F - 1.0F;
  }

  /**
   * Chains the hash over the raw bits of each coordinate and then the ammo id; 0.0 and -0.0 have
   * different bits and so give different seeds.
   */
  private static long mixSeed(double x1, double y1, double z1, double x2, double y2, double z2, int ammoId) {
    long h = 2611923443488327891L;
    h = hash(h, Double.doubleToLongBits(x1));
    h = hash(h, Double.doubleToLongBits(y1));
    h = hash(h, Double.doubleToLongBits(z1));
    h = hash(h, Double.doubleToLongBits(x2));
    h = hash(h, Double.doubleToLongBits(y2));
    h = hash(h, Double.doubleToLongBits(z2));
    return hash(h, ammoId);
  }

  private static float frac(float v) {
    // Subtracting the floor keeps the result in [0, 1) for negative input too: -0.25 gives 0.75.
    return v - (float) Math.floor(v);
  }

  /**
   * Moves each 8-bit channel toward 255 by amount and truncates; a channel of 100 with 0.72
   * becomes 211. The top byte is dropped.
   */
  private static int whiten(int color, float amount) {
    int r = color >> 16 & 0xFF;
    int g = color >> 8 & 0xFF;
    int b = color & 0xFF;
    r = (int) (r + (255 - r) * amount);
    g = (int) (g + (255 - g) * amount);
    b = (int) (b + (255 - b) * amount);
    return r << 16 | g << 8 | b;
  }

  private static float red(int color) {
    // Extracts one 8-bit channel from a 0xRRGGBB value as a float in [0, 1].
    return (color >> 16 & 0xFF) / 255.0F;
  }

  private static float green(int color) {
    return (color >> 8 & 0xFF) / 255.0F;
  }

  private static float blue(int color) {
    return (color & 0xFF) / 255.0F;
  }

  // =============================================================== 内部类

  /** 一根逻辑弹道（端点 + 计时 + 弹种调形）。 */
  private static final class Tracer {
    /**
     * Endpoints are stored as float, narrowed from the doubles passed to add.
     */
    private final float x1, y1, z1, x2, y2, z2;
    private final SentryAmmo ammo;
    private final long seed;
    /**
     * Lifetime in ticks; life reaching it removes the tracer.
     */
    private final int total;
    /** EMP 尾迹最长，Blaster 次之，普通子弹最短。 */
    private final float tailFrac;
    /**
     * Multiplies every ribbon half-width and every flare size.
     */
    private final float widthScale;
    /** 寿命计数（{@link SentryTracerFx#tick} 自增，与 partialTick 合成平滑位置）。 */
    private int life;

    private Tracer(float x1, float y1, float z1, float x2, float y2, float z2, SentryAmmo ammo, long seed) {
      this.x1 = x1;
      this.y1 = y1;
      this.z1 = z1;
      this.x2 = x2;
      this.y2 = y2;
      this.z2 = z2;
      this.ammo = ammo;
      this.seed = seed;
      // 弹种调形：动效寿命（tick）/ 尾迹比例 / 宽度倍率。
      switch (ammo) {
        // Blaster and EMP get their own lifetime, tail and width; every other ammo type takes the
        // default values.
        case BLASTER:
          this.total = 9;
          this.tailFrac = 0.42F;
          this.widthScale = 1.45F;
          break;
        case EMP:
          this.total = 10;
          this.tailFrac = 0.55F;
          this.widthScale = 1.15F;
          break;
        default:
          this.total = 7;
          this.tailFrac = 0.3F;
          this.widthScale = 0.85F;
          break;
      }
    }
  }

  /** 一帧内把各 Tracer 展开成的渲染形状（剖面 / 锚点 / 折线），两遍渲染共用。 */
  private static final class Frame {
    /**
     * Each Frame is built fresh per render call, and its fields are filled in only by expand.
     */
    private final Tracer tracer;
    private float progress;
    /** 飞行进度（progress / {@link SentryTracerFx#FLIGHT_LOCK}，≥ 1 表示已命中）。 */
    private float fly;
    /**
     * Head and tail are path fractions in [0, 1], after is the post-hit phase in [0, 1], and fade
     * is the ribbon opacity multiplier.
     */
    private float head, tail, after, fade;
    /**
     * Flattened xyz of SEGS + 1 points from tail to head.
     */
    private float[] pts;
    private float[] muzzle, headPt, hit;

    private Frame(Tracer tracer) {
      this.tracer = tracer;
    }
  }
}
