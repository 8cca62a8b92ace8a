/*
 * Registers the client-side renderers for the mod's entities when Forge fires the renderer
 * registration event on the mod bus, and only on the client. The bat and the fang get their own
 * renderer classes. The eight girl variants all share VampireGirlRenderer, each with its own
 * texture, a float factor and a VampireGirlModel.Style. Every texture path goes through texture(),
 * which fixes the namespace and the textures/entity/ folder.
 */
package cn.ixvemex.generated.blinkberserker.vampire.client;

import cn.ixvemex.generated.blinkberserker.vampire.init.VampireInit;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "blink_berserker", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ModClient {
    private ModClient() {
    }

    /**
     * Builds a location in the blink_berserker namespace under textures/entity/, so
     * texture("girls/vampire_cow_girl.png") names
     * blink_berserker:textures/entity/girls/vampire_cow_girl.png; the renderers in this package
     * use it for their texture constants.
     */
    static ResourceLocation texture(String path) {
        return new ResourceLocation("blink_berserker", "textures/entity/" + path);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(VampireInit.VAMPIRE_BAT.get(), VampireBatRenderer::new);
        event.registerEntityRenderer(VampireInit.VAMPIRE_FANG.get(), VampireFangRenderer::new);
        // Each lambda runs with the context supplied when the renderer is created; the third
        // argument is 1.0 for pig, sheep, skeleton and creeper, 1.03 for cow, 0.9 for chicken,
        // 1.02 for zombie and 1.12 for enderman.
        event.registerEntityRenderer(VampireInit.VAMPIRE_PIG_GIRL.get(), ctx -> new VampireGirlRenderer(ctx, texture("girls/vampire_pig_girl.png"), 1.0F, VampireGirlModel.Style.PIG));
        event.registerEntityRenderer(VampireInit.VAMPIRE_SHEEP_GIRL.get(), ctx -> new VampireGirlRenderer(ctx, texture("girls/vampire_sheep_girl.png"), 1.0F, VampireGirlModel.Style.SHEEP));
        event.registerEntityRenderer(VampireInit.VAMPIRE_COW_GIRL.get(), ctx -> new VampireGirlRenderer(ctx, texture("girls/vampire_cow_girl.png"), 1.03F, VampireGirlModel.Style.COW));
        event.registerEntityRenderer(VampireInit.VAMPIRE_CHICKEN_GIRL.get(), ctx -> new VampireGirlRenderer(ctx, texture("girls/vampire_chicken_girl.png"), 0.9F, VampireGirlModel.Style.CHICKEN));
        event.registerEntityRenderer(VampireInit.VAMPIRE_ZOMBIE_GIRL.get(), ctx -> new VampireGirlRenderer(ctx, texture("girls/vampire_zombie_girl.png"), 1.02F, VampireGirlModel.Style.ZOMBIE));
        event.registerEntityRenderer(VampireInit.VAMPIRE_SKELETON_GIRL.get(), ctx -> new VampireGirlRenderer(ctx, texture("girls/vampire_skeleton_girl.png"), 1.0F, VampireGirlModel.Style.SKELETON));
        event.registerEntityRenderer(VampireInit.VAMPIRE_CREEPER_GIRL.get(), ctx -> new VampireGirlRenderer(ctx, texture("girls/vampire_creeper_girl.png"), 1.0F, VampireGirlModel.Style.CREEPER));
        event.registerEntityRenderer(VampireInit.VAMPIRE_ENDERMAN_GIRL.get(), ctx -> new VampireGirlRenderer(ctx, texture("girls/vampire_enderman_girl.png"), 1.12F, VampireGirlModel.Style.ENDERMAN));
    }
}
