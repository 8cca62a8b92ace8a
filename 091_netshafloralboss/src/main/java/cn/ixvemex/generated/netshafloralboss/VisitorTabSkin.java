/*
 * Overwrites the skin in the client's Tab-list records for entries the server tagged with the
 * netsha_visitor property. Just before the player-list overlay draws, each tagged record's private
 * texture map gets the bundled skin through a reflected field. This repeats on every such frame,
 * so it also covers records whose textures are filled in later.
 */
package cn.ixvemex.generated.netshafloralboss;

import com.mojang.authlib.minecraft.MinecraftProfileTexture;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Applies the bundled Netsha skin to client Tab-list player-info records only. */
@Mod.EventBusSubscriber(modid = "netsha_floral_boss", value = Dist.CLIENT)
public final class VisitorTabSkin {
  /**
   * Resolved when the class loads; if PlayerInfo has no Map field, the exception stops the class
   * from initialising.
   */
  private static final Field TEXTURES = findTextures();

  /**
   * Takes the first declared Map-typed field of PlayerInfo, so it relies on that field being the
   * texture map.
   */
  private static Field findTextures() {
    for (Field field : PlayerInfo.class.getDeclaredFields()) {
      if (Map.class.isAssignableFrom(field.getType())) { field.setAccessible(true); return field; }
    }
    throw new IllegalStateException("无法找到 PlayerInfo 皮肤缓存");
  }

  @SubscribeEvent public static void beforeList(RenderGuiOverlayEvent.Pre event) {
    if (!event.getOverlay().id().equals(VanillaGuiOverlay.PLAYER_LIST.id())) return;
    ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
    if (connection == null) return;
    for (PlayerInfo info : connection.m_105142_()) {
      // Only records carrying the tag written by the server's addPacket are changed; real players
      // are skipped.
      if (!info.m_105312_().getProperties().containsKey("netsha_visitor")) continue;
      try {
        Map<MinecraftProfileTexture.Type, ResourceLocation> textures =
            (Map<MinecraftProfileTexture.Type, ResourceLocation>) TEXTURES.get(info);
        textures.put(MinecraftProfileTexture.Type.SKIN, VisitorRenderer.SKIN);
      } catch (IllegalAccessException error) { throw new IllegalStateException("无法设置 Netsha 名单头像", error); }
    }
  }

  private VisitorTabSkin() {}
}
