package cn.ixvemex.generated.slashbladecasket.client;

import cn.ixvemex.generated.slashbladecasket.CabinetData;
import cn.ixvemex.generated.slashbladecasket.block.SwordCabinetBlockEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;
import java.util.function.IntPredicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class CabinetBladeDisplay implements BlockEntityRenderer<SwordCabinetBlockEntity> {
    /**
     * The tables hold eight fixed rack places, mirrored in pairs; index order matches the blade
     * slot order.
     */
    private static final float[] X = {-.2591F,.2591F,-.4628F,.4628F,-.6484F,.6484F,-.8047F,.8047F};
    private static final float[] Y = {.9083F,.9083F,.8596F,.8596F,.7626F,.7626F,.6232F,.6232F};
    private static final float[] Z = {.1281F,.1281F,.0537F,.0537F,-.0246F,-.0246F,-.0961F,-.0961F};
    private static final float[] ROTATION = {6.38F,-6.38F,20.52F,-20.52F,34.66F,-34.66F,48.8F,-48.8F};

    public CabinetBladeDisplay(BlockEntityRendererProvider.Context ignored) {}

    @Override
    public void render(SwordCabinetBlockEntity entity, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        pose.pushPose();
        try {
            // Moves the origin to the block's horizontal center, which the rack offsets are
            // measured from.
            pose.translate(.5D, 0D, .5D);
            renderBlades(CabinetData.get(entity.cabinet()).blades(), pose, buffers, light,
                    overlay, entity.getLevel(), slot -> false);
        } finally { pose.popPose(); }
    }

    static void renderBlades(List<ItemStack> blades, PoseStack pose, MultiBufferSource buffers,
                             int light, int overlay, Level level, IntPredicate hidden) {
        // At most eight blades are shown, one per table entry; further blades are ignored.
        for (int i = 0; i < Math.min(8, blades.size()); i++) {
            ItemStack blade = blades.get(i);
            // Empty or hidden slots leave a gap but keep every other blade in its own place.
            if (blade.isEmpty() || hidden.test(i)) continue;
            pose.pushPose();
            try {
                // The small pull along Z keeps blades apart from the surface behind them.
                pose.translate(X[i], Y[i], Z[i] - .015D);
                pose.mulPose(Axis.ZP.rotationDegrees(90F + ROTATION[i]));
                pose.scale(.82F, .82F, .82F);
                SummonedBladeModel.Prepared asset = SummonedBladeModel.prepare(blade);
                // Blades with their own model use it; the rest fall back to the plain item render,
                // seeded by slot.
                if (asset != null) {
                    SummonedBladeModel.draw(asset, blade, "blade", pose, buffers, light);
                } else {
                    Minecraft.getInstance().getItemRenderer().renderStatic(blade,
                            ItemDisplayContext.FIXED, light, overlay, pose, buffers, level, i);
                }
            } finally { pose.popPose(); }
        }
    }

    /**
     * Keeps blades drawn when the block itself is off screen, since they may reach outside its
     * bounds.
     */
    @Override public boolean shouldRenderOffScreen(SwordCabinetBlockEntity entity) { return true; }
}
