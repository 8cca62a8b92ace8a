/*
 * Runs the client side of a vanish skill that lets the local player fly through terrain for a
 * limited time. A key press is checked locally: sword in hand, not already vanished and no
 * cooldown. Only then is a request sent to the server. The server's reply, handled by the
 * receiver, sets the vanish and cooldown counters. Each client tick counts these down and moves
 * the player by position while vanished. apply then sets or clears the movement flags. A GUI hook
 * draws a timer bar beside the hotbar.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.item.ChiyouSwordItem;
import cn.ixvemex.generated.bossboss1pngbossbos.network.Phase2Network;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
   modid = "boss_boss_1_png_boss_bos",
   bus = Mod.EventBusSubscriber.Bus.FORGE,
   value = {Dist.CLIENT}
)
public final class ShadowlessEscapeClient {
   // Ticks of vanish left; set only from server packets and counted down locally.
   private static int vanishTicks;
   private static int cooldownTicks;
   private static String owner = "";
   // Records that apply set the flags, so it never clears flags that some other code set.
   private static boolean ownsFlags;
   // Used to spot a level change, which cancels any vanish.
   private static ClientLevel lastLevel;
   private static final int FULL_VANISH = 220;
   private static final int FULL_COOLDOWN = 1100;
   private static final int BAR_WIDTH = 76;
   private static final int BAR_HEIGHT = 4;
   private static final double VERTICAL = 0.22;
   private static final double WALK_PER_ATTR_TICK = 2.1585;

   private ShadowlessEscapeClient() {
   }

   // Lets other client code know whether the local player is vanished and for how long.
   public static int localTicksLeft() {
      return vanishTicks;
   }

   public static void installReceiver() {
      Phase2Network.vanishReceiver = packet -> {
         Minecraft mc = Minecraft.m_91087_();
         // Packets for other players are ignored; only the one whose owner matches the local
         // player's m_20149_ string is applied.
         if (mc.f_91074_ != null && mc.f_91074_.m_20149_().equals(packet.owner())) {
            owner = packet.owner();
            vanishTicks = Math.max(0, packet.ticks());
            cooldownTicks = Math.max(0, packet.cooldownTicks());
            // Applied at once so the flags change on the same tick as the packet, not one tick
            // later.
            apply(mc);
         }
      };
   }

   // Enables noclip and no-gravity while vanished, and clears them only if this class set them.
   private static void apply(Minecraft mc) {
      if (mc.f_91074_ != null) {
         if (vanishTicks > 0) {
            mc.f_91074_.f_19794_ = true;
            mc.f_91074_.m_20242_(true);
            ownsFlags = true;
         } else if (ownsFlags) {
            mc.f_91074_.f_19794_ = false;
            mc.f_91074_.m_20242_(false);
            // Also run when vanish ends, so the player does not keep the state the flying movement
            // left behind.
            mc.f_91074_.m_6853_(false);
            ownsFlags = false;
         }
      }
   }

   @SubscribeEvent
   public static void clientTick(TickEvent.ClientTickEvent event) {
      if (event.phase == TickEvent.Phase.END) {
         Minecraft mc = Minecraft.m_91087_();
         if (mc.f_91074_ != null && mc.f_91073_ != null) {
            // A new level cancels the vanish but keeps the cooldown running.
            if (mc.f_91073_ != lastLevel) {
               lastLevel = mc.f_91073_;
               vanishTicks = 0;
               owner = "";
            }

            // The loop drains every press queued this tick, so presses are not carried into later
            // ticks.
            while (ChiyouSkillKeys.SHADOWLESS_KEY.m_90859_()) {
               // Presses are ignored while a screen is open or when m_5833_() is true.
               if (mc.f_91080_ == null && !mc.f_91074_.m_5833_()) {
                  if (!ChiyouSwordItem.heldInHand(mc.f_91074_)) {
                     mc.f_91074_
                        .m_5661_(Component.m_237113_("无影遁形要把蚩尤剑拿在手里").m_130940_(ChatFormatting.RED), true);
                  } else if (vanishTicks > 0) {
                     mc.f_91074_
                        .m_5661_(Component.m_237113_("已经在无影遁形里了").m_130940_(ChatFormatting.GRAY), true);
                  } else if (cooldownTicks > 0) {
                     mc.f_91074_
                        .m_5661_(
                           Component.m_237113_("无影遁形冷却中：" + (cooldownTicks + 19) / 20 + " 秒")
                              .m_130940_(ChatFormatting.GRAY),
                           true
                        );
                  } else {
                     // Nothing changes locally here; the counters change only when the server's
                     // answer arrives through the receiver.
                     Phase2Network.requestShadowless();
                  }
               }
            }

            if (cooldownTicks > 0) {
               cooldownTicks--;
            }

            // Moving happens before apply, so on the tick vanish reaches 0 the flags are cleared
            // straight after the last move.
            if (vanishTicks > 0) {
               vanishTicks--;
               moveThroughTerrain(mc.f_91074_);
            }

            apply(mc);
         } else {
            // With no player or level, both counters are reset so nothing carries into the next
            // session.
            vanishTicks = 0;
            cooldownTicks = 0;
         }
      }
   }

   // Moves the player directly by position, relative to the look direction, ignoring collisions.
   private static void moveThroughTerrain(LocalPlayer player) {
      double vertical = 0.0;
      if (player.f_108618_.f_108572_) {
         // The first input flag raises and the second lowers the player by VERTICAL each tick; the
         // first wins if both are set.
         vertical = 0.22;
      } else if (player.f_108618_.f_108573_) {
         vertical = -0.22;
      }

      // Example: an attribute of 0.1 gives about 0.216 blocks per tick, 0.281 when m_20142_() is
      // true, and a further ×0.3 while descending.
      double speed = player.m_21133_(Attributes.f_22279_) * 2.1585;
      if (player.m_20142_()) {
         speed *= 1.3;
      }

      if (player.f_108618_.f_108573_) {
         speed *= 0.3;
      }

      Vec3 look = player.m_20154_();
      double fx = look.f_82479_;
      double fz = look.f_82481_;
      double flat = Math.hypot(fx, fz);
      double wx = 0.0;
      double wz = 0.0;
      // When looking almost straight up or down there is no usable horizontal direction, so the
      // player moves only vertically.
      if (flat > 1.0E-4) {
         fx /= flat;
         fz /= flat;
         // (fz, -fx) is the horizontal look direction turned 90 degrees, used as the strafe axis.
         double lx = fz;
         double lz = -fx;
         wx = fx * player.f_108618_.f_108567_ + lx * player.f_108618_.f_108566_;
         wz = fz * player.f_108618_.f_108567_ + lz * player.f_108618_.f_108566_;
         double len = Math.hypot(wx, wz);
         if (len > 1.0E-4) {
            // Normalising makes diagonal input no faster than straight input.
            wx = wx / len * speed;
            wz = wz / len * speed;
         } else {
            wz = 0.0;
            wx = 0.0;
         }
      }

      player.m_6034_(
         player.m_20185_() + wx,
         player.m_20186_() + vertical,
         player.m_20189_() + wz
      );
      // Velocity is zeroed so normal physics adds nothing on top of the direct position change.
      player.m_20256_(Vec3.f_82478_);
      player.m_6853_(false);
      if (player.m_21255_()) {
         player.m_36321_();
      }

      player.f_19789_ = 0.0F;
   }

   @SubscribeEvent
   public static void onRenderGui(RenderGuiEvent.Post event) {
      Minecraft mc = Minecraft.m_91087_();
      if (mc.f_91074_ != null && mc.f_91073_ != null && !mc.f_91066_.f_92062_) {
         if (vanishTicks > 0 || cooldownTicks > 0) {
            // The vanish bar always shows, while the cooldown bar shows only with the sword in
            // hand.
            if (vanishTicks > 0 || ChiyouSwordItem.heldInHand(mc.f_91074_)) {
               GuiGraphics graphics = event.getGuiGraphics();
               // Starts 4 pixels right of the hotbar's right edge, which lies 91 pixels from the
               // screen centre.
               int x0 = graphics.m_280182_() / 2 + 91 + 4;
               int y = graphics.m_280206_() - 20;
               // On narrow screens where the bar would come within 3 pixels of the right edge,
               // nothing is drawn.
               if (x0 + 76 > graphics.m_280182_() - 3) {
                  return;
               }

               boolean active = vanishTicks > 0;
               int shown = active ? vanishTicks : cooldownTicks;
               int full = active ? 220 : 1100;
               // Multiplying before dividing keeps precision: 550 of 1100 cooldown ticks fill
               // 76*550/1100 = 38 pixels.
               int filled = Mth.m_14045_(76 * shown / full, 0, 76);
               String label = active
                  ? "无影遁形 " + (shown + 19) / 20 + "s"
                  : "遁形冷却 " + (shown + 19) / 20 + "s";
               graphics.m_280488_(mc.f_91062_, label, x0, y - 9, active ? -9443104 : -6645094);
               // The backing rectangle extends one pixel beyond the bar on every side, forming a
               // frame.
               graphics.m_280509_(x0 - 1, y - 1, x0 + 76 + 1, y + 4 + 1, -2147483648);
               graphics.m_280509_(x0, y, x0 + filled, y + 4, active ? -14694200 : -10855846);
            }
         }
      }
   }
}
