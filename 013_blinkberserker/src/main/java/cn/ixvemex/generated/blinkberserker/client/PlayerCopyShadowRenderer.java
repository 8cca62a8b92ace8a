/*
 * Renders the player-copy shadow entity with a humanoid model and the skin of the player it
 * copies. Construction bakes the body mesh, trying up to three sources in turn. It then adds the
 * armor and held-item layers, each in its own try, so a failing layer is logged and left out. The
 * skin is looked up on every texture request by the entity's source name in the connection's
 * player list. It falls back to the fixed default skin if there is no connection, the name is
 * empty, the player is unknown or the skin is null.
 */
package cn.ixvemex.generated.blinkberserker.client;

import cn.ixvemex.generated.blinkberserker.entity.PlayerCopyShadow;

import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.LayerDefinitions;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

/**
 * 人形残影渲染器 —— 用玩家网格画 {@link PlayerCopyShadow}。
 *
 * · 皮肤随源玩家：按 {@code sourceName()} 经客户端 {@link ClientPacketListener#m_104938_} 取皮，
 *   取不到时用 Steve 皮兜底。
 * · 身体网格三级退路：现烤玩家网格 → 原版玩家层 → 朴素人形网格，每退一级记一条警告。
 * · 护甲层与手持层各自容错：建不出来只记警告，不画该层。
 */
public class PlayerCopyShadowRenderer extends HumanoidMobRenderer<PlayerCopyShadow, HumanoidModel<PlayerCopyShadow>> {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** 兜底皮肤：源玩家取不到皮时使用。 */
    private static final ResourceLocation FALLBACK_SKIN =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/steve.png");

    public PlayerCopyShadowRenderer(EntityRendererProvider.Context context) {
        // The body has to come from a static helper because it is needed before super returns.
        // 0.5F is the shadow radius, and layers can only be added after super.
        super(context, bakeBody(context), 0.5F);
        addArmorLayerSafely(context);
        addItemInHandLayerSafely(context);
    }

    /** 身体网格：现烤玩家网格 → 原版玩家层 → 朴素人形网格，全部失败才抛异常。 */
    private static HumanoidModel<PlayerCopyShadow> bakeBody(EntityRendererProvider.Context context) {
        try {
            // First choice: a player mesh built fresh from its definition at 64x64 texture size.
            var part = LayerDefinition.m_171565_(
                    PlayerModel.m_170825_(CubeDeformation.f_171458_, false), 64, 64).m_171564_();
            return new PlayerModel<>(part, false);
        } catch (Throwable t) {
            // Only the exception's toString is logged here, not its stack.
            LOGGER.warn("[{}] 玩家网格现烤失败，退回原版玩家层：{}", "blink_berserker", t.toString());
        }
        try {
            // Second choice: the baked player layer supplied by the renderer context.
            return new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false);
        } catch (Throwable t) {
            LOGGER.warn("[{}] 原版玩家层也用不了，退回朴素人形网格：{}", "blink_berserker", t.toString());
        }
        try {
            // Last choice: a plain humanoid mesh, which still fits HumanoidModel.
            var part = LayerDefinition.m_171565_(
                    HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0F), 64, 64).m_171564_();
            return new HumanoidModel<>(part);
        } catch (Throwable t) {
            // Reached only when all three attempts threw; the last failure is kept as the cause.
            throw new IllegalStateException("人形影子连基础人形网格都烤不出来", t);
        }
    }

    /** 护甲层：内外两层护甲网格现烤；失败只记警告，不画防具。 */
    private void addArmorLayerSafely(EntityRendererProvider.Context context) {
        try {
            // Inner and outer armor meshes use the two standard deformations, so the outer shell
            // sits around the inner one.
            var inner = new HumanoidArmorModel<PlayerCopyShadow>(bakeArmorMesh(LayerDefinitions.f_171107_));
            var outer = new HumanoidArmorModel<PlayerCopyShadow>(bakeArmorMesh(LayerDefinitions.f_171106_));
            m_115326_(new HumanoidArmorLayer<>(this, inner, outer, context.m_266367_()));
        } catch (Throwable t) {
            LOGGER.warn("[{}] 人形影子的护甲层建不出来，这具影子这局不画防具：{}", "blink_berserker", t.toString());
        }
    }

    /**
     * Armor textures are laid out at 64x32, unlike the 64x64 body.
     */
    private static ModelPart bakeArmorMesh(CubeDeformation def) {
        return LayerDefinition.m_171565_(
                HumanoidArmorModel.m_269566_(def), 64, 32).m_171564_();
    }

    /** 手持层：画出影子手上的物品；失败只记警告。 */
    private void addItemInHandLayerSafely(EntityRendererProvider.Context context) {
        try {
            // Uses the context's held-item renderer to draw whatever the shadow holds.
            m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
        } catch (Throwable t) {
            LOGGER.warn("[{}] 人形影子的手持层建不出来，这具影子这局不画手上物品：{}", "blink_berserker", t.toString());
        }
    }

    @Override
    public ResourceLocation m_5478_(PlayerCopyShadow shadow) {
        String name = shadow.sourceName();
        ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
        // An empty name skips the lookup and goes straight to the default skin.
        if (connection != null && !name.isEmpty()) {
            // Lookup is by profile name in the client's player list, so a player who has left the
            // list yields null.
            PlayerInfo info = connection.m_104938_(name);
            if (info != null) {
                ResourceLocation skin = info.m_105337_();
                if (skin != null) {
                    return skin;
                }
            }
        }
        return FALLBACK_SKIN;
    }
}
