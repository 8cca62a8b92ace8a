/*
 * Sets up client-only rendering for the dream melon. This covers the block entity renderer, cutout
 * layers for the plant blocks and a melon head layer on each player skin renderer. It also
 * overrides the name tag of players who wear the dream melon item on their head. init takes the
 * mod bus for registration events and uses the game bus for the name tag event.
 */
package cn.ixvemex.generated.moda119c52d.client;

import cn.ixvemex.generated.moda119c52d.GeneratedMod;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;

/**
 * 客户端事件：BlockEntity 渲染器、方块渲染类型、玩家名称标签与头部渲染层。
 */
public final class DreamMelonClient {
    private DreamMelonClient() {
    }

    /**
     * The upward shift, in pose units of one block, applied to the tag of a player wearing the
     * dream melon.
     */
    private static final float NAME_TAG_LIFT = 1.25F;

    public static void init(IEventBus modBus) {
        modBus.addListener((EntityRenderersEvent.RegisterRenderers event) -> event.registerBlockEntityRenderer(GeneratedMod.DREAM_MELON_BE.get(), context -> new DreamMelonBlockEntityRenderer()));
        // enqueueWork defers the render layer calls to the main thread, because client setup is
        // dispatched in parallel.
        modBus.addListener((FMLClientSetupEvent event) -> event.enqueueWork(() -> {
            // 这些方块的贴图带透明部分，使用 cutout 渲染。
            setCutout(GeneratedMod.MELON_SEEDLING.get());
            setCutout(GeneratedMod.MELON_SPROUT.get());
            setCutout(GeneratedMod.MELON_PLANT.get());
            setCutout(GeneratedMod.ABUNDANT_MELON_PLANT.get());
            setCutout(GeneratedMod.STRANGE_MELON_PLANT.get());
            setCutout(GeneratedMod.BAMBOO_SHOOT.get());
        }));
        // 给每种玩家皮肤模型的渲染器加上甜瓜头部渲染层。
        modBus.addListener((EntityRenderersEvent.AddLayers event) -> {
            for (PlayerSkin.Model skin : event.getSkins()) {
                PlayerRenderer renderer = event.getSkin(skin);
                // A skin model that has no renderer is skipped.
                if (renderer != null) {
                    renderer.addLayer(new MelonHeadLayer(renderer));
                }
            }
        });
        NeoForge.EVENT_BUS.addListener(DreamMelonClient::onRenderNameTag);
    }

    private static void setCutout(Block block) {
        ItemBlockRenderTypes.setRenderLayer(block, RenderType.cutout());
    }
    
    private static void onRenderNameTag(RenderNameTagEvent event) {
        // Only players with the dream melon item in their head slot are affected; every other
        // entity keeps its default tag.
        if (!(event.getEntity() instanceof AbstractClientPlayer player)
                || !player.getItemBySlot(EquipmentSlot.HEAD).is(GeneratedMod.DREAM_MELON_ITEM.get())) {
            return;
        }

        // 玩家头戴梦幻果王时，替换名字标签内容、强制显示并上移。
        event.setContent(Component.literal("洛洛洛"));
        // TRUE forces the tag to render even where it would otherwise be hidden; the translate
        // then moves only this tag's pose.
        event.setCanRender(TriState.TRUE);
        event.getPoseStack().translate(0.0D, NAME_TAG_LIFT, 0.0D);
    }
}
