/*
 * Wraps a baked item model so that quads textured from the right half of their sprite glow orange
 * in a moving pulse. The first unsided quad request takes the wrapped model's quads, picks those
 * whose mean u lies in the upper half of the sprite, and records each one's height along the blade
 * as a value from 0 to 1. Every unsided request then rewrites those quads' vertex colours from
 * game time and returns the cached list, so ensureCached runs before animate. Sided requests are
 * passed straight to the wrapped model.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.BakedModelWrapper;
import net.minecraftforge.client.model.IDynamicBakedModel;
import net.minecraftforge.client.model.data.ModelData;

public final class ChiyouSwordEnergyModel extends BakedModelWrapper<BakedModel> implements IDynamicBakedModel {

    /**
     * Length of one glow cycle: 100 ticks, which is 5 s at 20 ticks per second.
     */
    private static final double CYCLE_TICKS = 100.0D;

    private static final float BASE = 0.38F;
    private static final float ENERGY_U = 0.5F;
    private static final float MODEL_Y_MIN = -6.88F;
    /**
     * Maps model y in pixels from -6.88..31.0 px onto 0..1.
     */
    private static final float MODEL_Y_SPAN = 37.88F;
    private static final double FLASH_SIGMA = 0.035D;

    private static final float ENERGY_RED = 1.0F;
    private static final float ENERGY_GREEN = 0.42F;
    private static final float ENERGY_BLUE = 0.05F;

    private List<BakedQuad> cachedQuads;
    /**
     * Parallel arrays: energyPos[i] holds the blade position of energyQuads[i].
     */
    private BakedQuad[] energyQuads = new BakedQuad[0];
    private float[] energyPos = new float[0];

    public ChiyouSwordEnergyModel(BakedModel original) {
        super(original);
    }

    private void ensureCached() {
        if (cachedQuads != null) {
            return;
        }
        List<BakedQuad> quads = originalModel.m_213637_(null, null, RandomSource.m_216327_());
        List<BakedQuad> energy = new ArrayList<>();
        List<Float> positions = new ArrayList<>();
        for (BakedQuad quad : quads) {
            // 8 ints per vertex: index 1 is y, 3 is colour, 4 is u
            int[] data = quad.m_111303_();
            // Skips quads with fewer than 32 ints (4 vertices of 8) and sprites with no u width,
            // which also avoids dividing by zero.
            if (data.length < 32) {
                continue;
            }
            TextureAtlasSprite sprite = quad.m_173410_();
            float uSpan = sprite.m_118410_() - sprite.m_118409_();
            if (uSpan <= 1.0E-6F) {
                continue;
            }
            float avgFrac = 0F;
            float avgY = 0F;
            for (int i = 0; i < 4; i++) {
                avgFrac += (Float.intBitsToFloat(data[i * 8 + 4]) - sprite.m_118409_()) / uSpan;
                avgY += Float.intBitsToFloat(data[i * 8 + 1]);
            }
            avgFrac *= 0.25F;
            avgY *= 0.25F;
            if (avgFrac < ENERGY_U) {
                continue;
            }
            energy.add(quad);
            // Model y is in blocks, so multiplying by 16 gives pixels; for example, avgY 0.5 gives
            // (8 + 6.88) / 37.88 ≈ 0.39.
            positions.add(Mth.m_14036_((avgY * 16F - MODEL_Y_MIN) / MODEL_Y_SPAN, 0F, 1F));
        }
        cachedQuads = quads;
        energyQuads = energy.toArray(new BakedQuad[0]);
        energyPos = new float[positions.size()];
        for (int i = 0; i < energyPos.length; i++) {
            energyPos[i] = positions.get(i);
        }
    }

    private void animate() {
        Minecraft mc = Minecraft.m_91087_();
        // Adding the partial tick keeps the glow smooth between ticks. Without a level,
        // milliseconds divided by 50 gives the same tick scale.
        double ticks = mc.f_91073_ != null
                ? mc.f_91073_.m_46467_() + mc.m_91296_()
                : Util.m_137550_() / 50.0D;
        double phase = (ticks % CYCLE_TICKS) / CYCLE_TICKS;
        double diff = phase - 0.5D;
        // Gaussian centred on phase 0.5. With sigma 0.035 it is 1 at the centre and about 0.001 by
        // phase 0.37 or 0.63.
        double flash = Math.exp(-(diff * diff) / (2.0D * FLASH_SIGMA * FLASH_SIGMA));
        for (int i = 0; i < energyQuads.length; i++) {
            double traveling = 0.5D + 0.5D * Math.sin((energyPos[i] - phase) * 2.0D * Math.PI);
            // Without the flash, lit stays between 0.38*0.62 ≈ 0.236 and 0.38; the flash blends it
            // toward 1. For example, a quad at position 0.4 at phase 0.2 gets traveling ≈ 0.976
            // and lit ≈ 0.377, which gives r 96, g 40, b 4.
            double lit = BASE * (0.62D + 0.38D * traveling);
            lit += (1.0D - lit) * flash;
            float bright = Mth.m_14036_((float) lit, 0F, 1F);
            int r = (int) (255F * bright * ENERGY_RED);
            int g = (int) (255F * bright * ENERGY_GREEN);
            int b = (int) (255F * bright * ENERGY_BLUE);
            // Packs red into the low byte and alpha into the high byte, matching the colour slot's
            // byte order.
            int vertexColor = 0xFF000000 | (b << 16) | (g << 8) | r;
            int[] data = energyQuads[i].m_111303_();
            for (int j = 0; j < 4; j++) {
                data[j * 8 + 3] = vertexColor;
            }
        }
    }

    @Override
    public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource rand) {
        if (side == null) {
            ensureCached();
            animate();
            return cachedQuads;
        }
        return originalModel.m_213637_(state, side, rand);
    }

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource rand,
                                    ModelData data, RenderType layer) {
        if (side == null) {
            ensureCached();
            animate();
            return cachedQuads;
        }
        return originalModel.getQuads(state, side, rand, data, layer);
    }

    @Override
    public List<BakedModel> getRenderPasses(ItemStack stack, boolean fabulous) {
        // Returning this as the single pass makes item rendering use the animated quads rather
        // than the wrapped model's passes.
        return List.of(this);
    }
}
