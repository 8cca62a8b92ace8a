/*
 * Tracks which players show the blood aura on the client and draws a pulsing gold glint over their
 * models. The network receiver adds or removes entity ids in the shared ACTIVE set. Cleanup
 * empties the set on logout or when no level is loaded, and each tick drops ids that no longer
 * resolve to a player. Attach puts the glint layer on every player skin renderer, and that layer
 * reads ACTIVE each frame; the set stays empty until installReceiver has run.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.network.Phase2Network;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public final class BloodDesperateAuraClient {
    /**
     * A concurrent key set, so its iterator supports remove and does not throw
     * ConcurrentModificationException while the receiver updates it.
     */
    private static final Set<Integer> ACTIVE = ConcurrentHashMap.newKeySet();

    private BloodDesperateAuraClient() {}

    public static void installReceiver() {
        Phase2Network.bloodAuraReceiver = packet -> {
            // Exactly 1 adds the id; any other value removes it, and removing an absent id does
            // nothing.
            if (packet.active() == 1) ACTIVE.add(packet.entity());
            else ACTIVE.remove(packet.entity());
        };
    }

    public static boolean isActive(int entityId) {
        return ACTIVE.contains(entityId);
    }

    @Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class Cleanup {
        @SubscribeEvent
        public static void onDisconnect(ClientPlayerNetworkEvent.LoggingOut event) {
            ACTIVE.clear();
        }

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            if (event.phase != TickEvent.Phase.END) return;
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null) {
                if (!ACTIVE.isEmpty()) ACTIVE.clear();
                return;
            }
            Iterator<Integer> it = ACTIVE.iterator();
            while (it.hasNext()) {
                int id = it.next();
                // Drops ids whose entity has left the level or is not a player, so stale ids do
                // not linger between packets.
                if (!(mc.f_91073_.m_6815_(id) instanceof Player)) it.remove();
            }
        }
    }

    @Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Attach {
        @SubscribeEvent
        public static void addLayers(EntityRenderersEvent.AddLayers event) {
            for (String skin : event.getSkins()) {
                if (event.getSkin(skin) instanceof PlayerRenderer renderer) {
                    renderer.m_115326_(new GoldenGlintLayer(renderer));
                }
            }
        }
    }

    static final class GoldenGlintLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        private static final ResourceLocation GLINT = new ResourceLocation("textures/misc/enchanted_item_glint.png");

        GoldenGlintLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player,
                float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // Players not in ACTIVE, and invisible players, get no glint.
            if (!ACTIVE.contains(player.m_19879_()) || player.m_20145_()) return;

            float t = player.m_9236_().m_46467_() + partialTick;
            // pulse swings between 0 and 1 over about 52 ticks (2π / 0.12); at pulse 1 the tint is
            // (1, 0.94, 0.12), and at pulse 0 it is (1, 0.58, 0.34).
            float pulse = 0.5F + 0.5F * Mth.m_14031_(t * 0.12F);
            float r = 1.0F;
            float g = 0.58F + 0.36F * pulse;
            float b = 0.12F + 0.22F * (1.0F - pulse);
            // The texture offsets scroll and wrap: u runs from 0 to 4 every 47 ticks and v from 0
            // to 2 every 109 ticks.
            float u = (t % 47.0F) / 47.0F * 4.0F;
            float v = (t % 109.0F) / 109.0F * 2.0F;

            poseStack.m_85836_();
            // Translating up, scaling and translating back grows the model about the height 0.601
            // instead of about the origin.
            poseStack.m_252880_(0.0F, 0.601F, 0.0F);
            poseStack.m_85841_(1.05F, 1.06F, 1.05F);
            poseStack.m_252880_(0.0F, -0.601F, 0.0F);
            // Uses a constant packed light instead of the packedLight argument.
            m_117386_().m_7695_(poseStack,
                    buffer.m_6299_(RenderType.m_110436_(GLINT, u, v)),
                    15728880, OverlayTexture.f_118083_, r, g, b, 0.85F);
            // The second, fainter shell compounds on the first scale (about 1.12 by 1.13) and
            // shifts the texture so the two layers do not line up.
            poseStack.m_85841_(1.07F, 1.07F, 1.07F);
            m_117386_().m_7695_(poseStack,
                    buffer.m_6299_(RenderType.m_110436_(GLINT, u + 0.13F, v + 0.29F)),
                    15728880, OverlayTexture.f_118083_, r, g, b, 0.32F);
            poseStack.m_85849_();
        }
    }
}
