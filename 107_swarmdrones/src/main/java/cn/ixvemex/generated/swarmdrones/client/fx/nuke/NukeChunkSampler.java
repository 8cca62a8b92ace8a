/*
 * Picks real block states around a point to supply the cloud's thrown chunks. sample() casts up to
 * 300 seeded points into a shell around the origin and keeps solid, non-air hits together with
 * their block centres. When a level exists but nothing was kept, it fills every slot with a
 * fallback state. spriteOf() then maps each chosen state to the texture its chunk is drawn with,
 * and both methods turn failures into a logged warning instead of an exception.
 */
package cn.ixvemex.generated.swarmdrones.client.fx.nuke;

import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.slf4j.Logger;

/**
 * 客户端的方块采样：球内随机选一批点，0.3–1 倍半径，采到啥就用啥，一块都采不到就石头。
 */
final class NukeChunkSampler {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** 半径 8 格、300 个点——碎块按采样结果取材，该从真实地貌上来。 */
    static final int SAMPLE_POINTS = 300;
    static final float SAMPLE_RADIUS = 8.0F;

    /** sprite 路由只警告一次——每个新方块都报一遍就是刷屏。 */
    private static boolean spriteWarned;

    private NukeChunkSampler() {
    }

    /**
     * 在 (ox,oy,oz) 周围撒最多 {@link #SAMPLE_POINTS} 个点，收集到的方块写进 out[]（方块中心写进 outPoints）。
     * 返回实际填进去的方块数；没有世界时返回 0，一块都没采到时整个 out[] 填石头并返回 out.length。
     * 空气与非实心方块跳过。
     */
    static int sample(float ox, float oy, float oz,
                      BlockState[] out, float[] outPoints) {
        int found = 0;
        // Separates "no level" (returns 0 with the arrays untouched) from "level present but
        // nothing found or an error" (fallback fill).
        boolean hadLevel = false;
        try {
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            if (level == null) {
                return 0;
            }
            hadLevel = true;
            // The seed depends only on the origin, so two clouds at the same point sample the same
            // spots.
            NukeRng pick = new NukeRng(ox * 0.37F + oy * 0.73F + oz * 1.13F);
            // Stops at whichever array fills first, since outPoints holds three floats per block.
            int slots = Math.min(out.length, outPoints.length / 3);
            for (int i = 0; i < SAMPLE_POINTS && found < slots; i++) {
                // 半径 = 8 ×（0.3..1 的均匀分布）
                float dx = pick.range(-1.0F, 1.0F);
                float dy = pick.range(-1.0F, 1.0F);
                float dz = pick.range(-1.0F, 1.0F);
                float len = Mth.m_14116_(dx * dx + dy * dy + dz * dz);
                // A zero-length direction would divide by zero below. The attempt is skipped but
                // still counts toward the 300.
                if (len < 0.0001F) {
                    continue;
                }
                // Dividing by len normalises the sampled vector, so the point lands 0.3 to 1 times
                // SAMPLE_RADIUS away, that is 2.4 to 8 blocks. For example, pick.next() = 0.5
                // gives 8 × 0.65 = 5.2.
                float k = SAMPLE_RADIUS * (0.3F + 0.7F * pick.next()) / len;
                BlockPos pos = BlockPos.m_274561_(ox + dx * k, oy + dy * k, oz + dz * k);
                BlockState state = level.m_8055_(pos);
                if (state.m_60795_()) {
                    continue;
                }
                if (!state.m_60804_(level, pos)) {
                    continue;
                }
                out[found] = state;
                // The +0.5 stores the block's centre rather than its corner.
                outPoints[found * 3] = pos.m_123341_() + 0.5F;
                outPoints[found * 3 + 1] = pos.m_123342_() + 0.5F;
                outPoints[found * 3 + 2] = pos.m_123343_() + 0.5F;
                found++;
            }
        } catch (Throwable throwable) {
            LOGGER.warn("[swarm_drones] 蘑菇云方块采样失败，碎块全部回退为石头", throwable);
            // Partial results are discarded, so an exception leads to the same fallback as an
            // empty sample.
            found = 0;
        }
        if (!hadLevel) {
            return 0;
        }
        if (found == 0) {
            // Every slot gets the same fallback state with the origin as its point, and the full
            // array length is reported as filled.
            BlockState fallback = Blocks.f_50069_.m_49966_();
            for (int i = 0; i < out.length; i++) {
                out[i] = fallback;
                outPoints[i * 3] = ox;
                outPoints[i * 3 + 1] = oy;
                outPoints[i * 3 + 2] = oz;
            }
            return out.length;
        }
        return found;
    }

    /** 一块方块渲染时该贴哪片图——取方块的粒子贴图。取不到返回 null（跳过本块）。 */
    static TextureAtlasSprite spriteOf(BlockState state) {
        try {
            // Returns the first non-null sprite. A null return tells the caller to skip this
            // block's chunks.
            TextureAtlasSprite sprite = Minecraft.m_91087_().m_91289_().m_110907_().m_110882_(state);
            if (sprite != null) {
                return sprite;
            }
            if (!spriteWarned) {
                spriteWarned = true;
                LOGGER.warn("[swarm_drones] 方块 {} 没有粒子贴图，本朵云跳过它的碎块", state);
            }
            return null;
        } catch (Throwable throwable) {
            if (!spriteWarned) {
                spriteWarned = true;
                LOGGER.warn("[swarm_drones] 方块图集尚未加载，本朵云跳过碎块", throwable);
            }
            return null;
        }
    }
}
