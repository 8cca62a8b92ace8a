/*
 * Draws a large rainbow sonic-boom particle that shifts colour over its 16-tick life. Each tick
 * and each frame it recomputes a hue from its age plus a random per-particle offset, then converts
 * it to RGB. Rendering draws the same sprite three times with a temporary size, alpha and colour,
 * and afterwards puts the real values back.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.HugeExplosionParticle;
import net.minecraft.client.particle.SpriteSet;

public class RainbowSonicBoomParticle extends HugeExplosionParticle {
   /**
    * Random start hue taken once from the level's random source, so boom particles spawned
    * together get different colours.
    */
   private final float hueOffset;

   public RainbowSonicBoomParticle(
      ClientLevel level, double x, double y, double z, SpriteSet sprites
   ) {
      super(level, x, y, z, 1.0, sprites);
      // Also serves as the divisor in applyRainbow, so the hue sweep is tied to this lifetime.
      this.f_107225_ = 16;
      this.f_107663_ = 2.6F;
      this.hueOffset = level.f_46441_.m_188501_();
      this.m_108339_(sprites);
      this.applyRainbow(0.0F);
   }

   public void m_5989_() {
      super.m_5989_();
      // Recolours after the parent tick, so the colour follows the new age.
      this.applyRainbow(0.0F);
   }

   // Renders three layered copies: a large faint halo, a small inner ring and the main particle.
   public void m_5744_(VertexConsumer builder, Camera camera, float partialTick) {
      this.applyRainbow(partialTick);
      float size = this.f_107663_;
      float alpha = this.f_107230_;
      this.f_107663_ = size * 1.45F;
      this.f_107230_ = alpha * 0.55F;
      // shiftHue ignores age, so the halo and the inner ring keep a fixed hue per particle while
      // the main sprite cycles.
      this.shiftHue(0.35F);
      super.m_5744_(builder, camera, partialTick);
      this.f_107663_ = size * 0.68F;
      this.f_107230_ = alpha * 0.9F;
      this.shiftHue(-0.28F);
      super.m_5744_(builder, camera, partialTick);
      // Restoring size and alpha, then recomputing the rainbow colour that shiftHue overwrote,
      // leaves the particle's state unchanged after rendering.
      this.f_107663_ = size;
      this.f_107230_ = alpha;
      this.applyRainbow(partialTick);
      super.m_5744_(builder, camera, partialTick);
   }

   private void applyRainbow(float partialTick) {
      float progress = (this.f_107224_ + partialTick) / this.f_107225_;
      // Example: age 8 of 16 with offset 0.5 gives progress 0.5 and hue (0.675 + 0.5) % 1 = 0.175.
      float hue = (progress * 1.35F + this.hueOffset) % 1.0F;
      if (hue < 0.0F) {
         hue++;
      }

      float[] rgb = hsvToRgb(hue, 0.75F, 1.0F);
      this.f_107227_ = rgb[0];
      this.f_107228_ = rgb[1];
      this.f_107229_ = rgb[2];
   }

   private void shiftHue(float offset) {
      // Adding 2 keeps the sum positive for offsets down to -2, because Java's % keeps the sign of
      // the left operand.
      float hue = (this.hueOffset + offset + 2.0F) % 1.0F;
      float[] rgb = hsvToRgb(hue, 0.8F, 1.0F);
      this.f_107227_ = rgb[0];
      this.f_107228_ = rgb[1];
      this.f_107229_ = rgb[2];
   }

   private static float[] hsvToRgb(float h, float s, float v) {
      // The % 6 folds a hue of exactly 1.0 back into sector 0 (red), where the switch expects it.
      int i = (int)(h * 6.0F) % 6;
      float f = h * 6.0F - (int)(h * 6.0F);
      float p = v * (1.0F - s);
      float q = v * (1.0F - f * s);
      float t = v * (1.0F - (1.0F - f) * s);
      return switch (i) {
         case 0 -> new float[]{v, t, p};
         case 1 -> new float[]{q, v, p};
         case 2 -> new float[]{p, v, t};
         case 3 -> new float[]{p, q, v};
         case 4 -> new float[]{t, p, v};
         default -> new float[]{v, p, q};
      };
   }
}
