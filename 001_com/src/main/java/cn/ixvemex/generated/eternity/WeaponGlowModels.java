/*
 * Swaps selected baked item models for wrappers that draw their quads at raised packed light with
 * a colour band that moves with level time. bake runs once over the whole model map: first_light
 * and afterglow become Glow models of kinds 2 and 3, and scarred_edge becomes a StageSelector. The
 * StageSelector's overrides wrap the resolved model in a kind-1 Glow only when WeaponEffects.kind
 * reports 1 for the stack. Each Glow passes quad requests through illuminate, which picks one of
 * 20 frames and reuses lit quads from a per-quad cache that light fills on demand.
 */
package cn.ixvemex.generated.eternity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.model.BakedModelWrapper;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "eternity", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class WeaponGlowModels {
    private WeaponGlowModels() {}

    @SubscribeEvent
    public static void bake(ModelEvent.ModifyBakingResult event) {
        // replaceAll keeps every key and only swaps values, so models from other namespaces or
        // with unlisted paths are returned untouched; each name is matched both bare and with the
        // item/ prefix.
        event.getModels().replaceAll((key, model) -> {
            if (!key.m_135827_().equals("eternity")) return model;
            return switch (key.m_135815_()) {
                case "first_light", "item/first_light" -> new Glow(model, 2);
                case "afterglow", "item/afterglow" -> new Glow(model, 3);
                case "scarred_edge", "item/scarred_edge" -> new StageSelector(model);
                default -> model;
            };
        });
    }

    /**
     * Leaves the wrapped model's quads alone and only changes which model the item overrides hand
     * back.
     */
    private static final class StageSelector extends BakedModelWrapper<BakedModel> {
        /**
         * Identity-keyed, so each resolved model gets one Glow that is reused on later calls, and
         * that Glow keeps its frame cache.
         */
        private final Map<BakedModel, BakedModel> terminalModels = new IdentityHashMap<>();
        private final ItemOverrides overrides = new ItemOverrides() {
            @Override
            public BakedModel m_173464_(BakedModel model, ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
                // Runs the wrapped model's own overrides first; a null result falls back to the
                // wrapped model.
                BakedModel resolved = StageSelector.this.originalModel.m_7343_().m_173464_(StageSelector.this.originalModel, stack, level, entity, seed);
                if (resolved == null) resolved = StageSelector.this.originalModel;
                if (WeaponEffects.kind(stack) != 1) return resolved;
                return StageSelector.this.terminalModels.computeIfAbsent(resolved, value -> new Glow(value, 1));
            }
        };

        StageSelector(BakedModel original) { super(original); }

        @Override public ItemOverrides m_7343_() { return overrides; }
    }

    /**
     * kind picks the colour scheme and brightness range in light: 1, 2 or 3.
     */
    private static final class Glow extends BakedModelWrapper<BakedModel> {
        private final int kind;
        /**
         * Identity-keyed map from a source quad to its 20 lit frames, each slot filled lazily on
         * first use.
         */
        private final Map<BakedQuad, BakedQuad[]> frames = new IdentityHashMap<>();

        Glow(BakedModel original, int kind) { super(original); this.kind = kind; }

        @Override public boolean m_7547_() { return false; }

        @Override public ItemOverrides m_7343_() { return ItemOverrides.f_111734_; }

        /**
         * A single pass of this wrapper, so rendering asks this model's getQuads and the quads
         * come back lit.
         */
        @Override public List<BakedModel> getRenderPasses(ItemStack stack, boolean fabulous) { return List.of(this); }

        @Override
        public BakedModel applyTransform(ItemDisplayContext context, PoseStack pose, boolean left) {
            // The wrapped model applies its pose transform, but this wrapper is returned so the
            // lit quads are the ones drawn rather than the wrapped model's.
            originalModel.applyTransform(context, pose, left);
            return this;
        }

        @Override
        public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random) {
            return illuminate(originalModel.m_213637_(state, side, random));
        }

        @Override
        public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data, RenderType type) {
            return illuminate(originalModel.getQuads(state, side, random, data, type));
        }

        // Picks one of 20 animation frames from the level time and caches lit quads per frame.
        private List<BakedQuad> illuminate(List<BakedQuad> source) {
            Minecraft mc = Minecraft.m_91087_();
            // The time modulo 40, halved, gives a phase from 0 to 19, so each frame lasts two
            // ticks; for example time 1234 gives 34 / 2 = 17. With no level the phase is 0.
            int phase = mc.f_91073_ == null ? 0 : (int) (mc.f_91073_.m_46467_() % 40L) / 2;
            List<BakedQuad> result = new ArrayList<>(source.size());
            for (BakedQuad quad : source) {
                BakedQuad[] cached = frames.computeIfAbsent(quad, q -> new BakedQuad[20]);
                if (cached[phase] == null) cached[phase] = light(quad, phase);
                result.add(cached[phase]);
            }
            return result;
        }

        private BakedQuad light(BakedQuad quad, int phase) {
            int[] original = quad.m_111303_();
            // Ints per vertex across the four vertices; fewer than 8 cannot hold elements 3 and 6,
            // so the quad is kept as is.
            int stride = original.length / 4;
            if (stride < 8) return quad;
            float y = 0f;
            // Mean of element 1 of the four vertices read as a float; quads whose mean is below
            // 0.38 stay unlit.
            for (int vertex = 0; vertex < 4; vertex++) y += Float.intBitsToFloat(original[vertex * stride + 1]) * 0.25f;
            if (y < 0.38f) return quad;
            // The band is the positive part of cos(2π(1.25y − phase/20)) raised to the 6th power,
            // peaking at 1 where 1.25y − phase/20 is a whole number. For example y = 0.8 and phase
            // 0 give cos(2π) = 1, so the band is 1, and the peak moves as phase rises.
            float band = (float) Math.pow(Math.max(0.0, Math.cos((y * 1.25f - phase / 20f) * Math.PI * 2.0)), 6.0);
            if (kind == 1) {
                // Kind 1 adds a narrower echo at 2.6 times the frequency that moves the other way;
                // the sum is capped at 1.
                float echo = (float) Math.pow(Math.max(0.0, Math.cos((y * 2.6f + phase / 20f) * Math.PI * 2.0)), 12.0);
                band = Math.min(1f, band * 0.8f + echo * 0.55f);
            }
            // Kind 1 runs from 12 at band 0 to 15 at band 1, and other kinds run from 10 to 15.
            int brightness = Math.round((kind == 1 ? 12 : 10) + (kind == 1 ? 3 : 5) * band);
            // The copy leaves the source quad's array unchanged, since that quad is also the cache
            // key.
            int[] vertices = original.clone();
            for (int vertex = 0; vertex < 4; vertex++) {
                int base = vertex * stride;
                // Element 6 holds packed block/sky light, element 3 the ABGR colour.
                vertices[base + 6] = (brightness << 20) | (brightness << 4);
                // Kind 3 varies red from 155 to 255 with green and blue at 255. Kind 2 keeps red
                // at 255 and varies green 195–255 and blue 135–255; for example band 0.5 gives
                // green 225 and blue 195. Kind 1 varies green 65–255 and blue 185–255.
                int red = kind == 3 ? Math.round(155f + 100f * band) : 255;
                int green = kind == 2 ? Math.round(195f + 60f * band) : kind == 3 ? 255 : Math.round(65f + 190f * band);
                int blue = kind == 2 ? Math.round(135f + 120f * band) : kind == 3 ? 255 : Math.round(185f + 70f * band);
                vertices[base + 3] = 0xff000000 | (blue << 16) | (green << 8) | red;
            }
            return new BakedQuad(vertices, quad.m_111305_(), quad.m_111306_(), quad.m_173410_(), false, false);
        }
    }
}
