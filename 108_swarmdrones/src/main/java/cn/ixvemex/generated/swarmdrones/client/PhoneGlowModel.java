/*
 * Wraps another baked model to give the phone item a body pass and a screen pass. The top-level
 * instance creates two new wrappers in getRenderPasses. The body wrapper passes base quads and
 * render types straight through. The screen wrapper filters the base quads down to those drawn
 * with the screen sprite and pairs them with SCREEN_SHEET. All other model queries forward to base
 * unchanged.
 */
package cn.ixvemex.generated.swarmdrones.client;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

/**
 * Wraps the phone item's baked model and splits it into two render passes.
 * <p>
 * The top-level wrapper returns a body pass, which draws the base model with its own render
 * types, followed by a screen pass, which draws only the quads using the screen sprite with
 * a separate screen render type.
 */
public final class PhoneGlowModel implements BakedModel {

    private static final ResourceLocation SCREEN_SPRITE = new ResourceLocation("swarm_drones", "item/swarm_drone_phone_screen");

    private static final int SIDE_SLOTS = 7; // null + six Direction quad lists

    // Render type used for the screen pass.
    private static final RenderType SCREEN_SHEET =
            RenderType.m_234338_(TextureAtlas.f_118259_);

    private static final int PASS_TOP = 0;
    private static final int PASS_SCREEN = 1;
    private static final int PASS_BODY = 2;

    private final BakedModel base;
    private final int pass;
    /**
     * Per-instance, lazily filled list of screen quads for each side slot. Because the key ignores
     * state and rand, the first filtered list for a side is reused for every later query on the
     * same wrapper.
     */
    private final List<BakedQuad>[] cachedQuads = new List[SIDE_SLOTS];

    public PhoneGlowModel(BakedModel base) {
        this(base, PASS_TOP);
    }

    private PhoneGlowModel(BakedModel base, int pass) {
        this.base = base;
        this.pass = pass;
    }

    /**
     * Pass wrappers return only themselves, so asking a pass for its passes does not branch again.
     * The two wrappers are new on each call, so their quad caches are not carried over to the next
     * call.
     */
    public List<BakedModel> getRenderPasses(ItemStack stack, boolean fabulous) {
        if (pass != PASS_TOP) {
            return List.of(this);
        }
        // Body then screen.
        return List.of(new PhoneGlowModel(base, PASS_BODY), new PhoneGlowModel(base, PASS_SCREEN));
    }

    @Override
    public List<RenderType> getRenderTypes(ItemStack stack, boolean fabulous) {
        // Only the screen pass swaps render type; body and top passes keep whatever the wrapped
        // model reports.
        if (pass == PASS_SCREEN) {
            return List.of(SCREEN_SHEET);
        }
        return base.getRenderTypes(stack, fabulous);
    }

    @Override
    public List<BakedQuad> m_213637_(@Nullable BlockState state, @Nullable Direction side, RandomSource rand) {
        // The base model is queried in every pass, because the screen pass builds its subset from
        // the same quads the body draws.
        List<BakedQuad> all = base.m_213637_(state, side, rand);
        if (pass != PASS_SCREEN) {
            return all;
        }
        // Direction ordinals fill slots 0 to 5, and a null side uses slot 6.
        int slot = side == null ? 6 : side.ordinal();
        List<BakedQuad> out = cachedQuads[slot];
        if (out == null) {
            out = new ArrayList<>(all.size());
            for (BakedQuad quad : all) {
                if (isScreen(quad)) {
                    out.add(quad);
                }
            }
            cachedQuads[slot] = out;
        }
        return out;
    }

    /**
     * A quad counts as screen only if it has a sprite and the location reached through that sprite
     * equals SCREEN_SPRITE; quads with a null sprite stay in the body pass only.
     */
    private static boolean isScreen(BakedQuad quad) {
        TextureAtlasSprite sprite = quad.m_173410_();
        return sprite != null && SCREEN_SPRITE.equals(sprite.m_245424_().m_246162_());
    }

    /** Model key of the phone item model. */
    public static ResourceLocation modelKey() {
        // A new ResourceLocation is built on each call, so matching against it must use equals
        // rather than identity.
        return new ResourceLocation("swarm_drones", "swarm_drone_phone");
    }

    /**
     * These overrides return the base model's flags, sprite, transforms and item overrides, so
     * each wrapper behaves like the wrapped model outside its quads and render types.
     */
    @Override
    public boolean m_7541_() {
        return base.m_7541_();
    }

    @Override
    public boolean m_7539_() {
        return base.m_7539_();
    }

    @Override
    public boolean m_7547_() {
        return base.m_7547_();
    }

    @Override
    public boolean m_7521_() {
        return base.m_7521_();
    }

    @Override
    public TextureAtlasSprite m_6160_() {
        return base.m_6160_();
    }

    @Override
    public ItemTransforms m_7442_() {
        return base.m_7442_();
    }

    @Override
    public ItemOverrides m_7343_() {
        return base.m_7343_();
    }

    @Override
    public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData data) {
        return base.getModelData(level, pos, state, data);
    }
}
