/*
 * Drives a flicker animation for one item by registering an item property that the item model can
 * use to pick frames. A counter goes up by one each client tick, and at render time value maps it
 * to a cycle and a phase, then returns 0 for the base frame or a number inside a chosen glitch
 * frame's band. The counter is never reset, so the animation depends only on how many client ticks
 * have passed.
 */
package cn.ixvemex.generated.eschatondragon;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * 无名物品的故障闪烁（客户端）。
 * <p>
 * 借原版物品属性（{@link ItemProperties}）：渲染时调用谓词取值，按状态机从 glitch 帧序列里选帧：
 * <ul>
 *   <li>每周期开头一小段时间闪动，其余时间回基帧。</li>
 *   <li>每 3 个周期中有 1 个按固定节律序列出帧（闪光 / 暗闪 / 反相 / 静止）。</li>
 *   <li>其余周期轮换误导帧（1-16）。</li>
 * </ul>
 * 画质关掉（fancy=false）→ 回基帧。
 */
@EventBusSubscriber(modid = "eschaton_dragon", value = Dist.CLIENT)
public final class EschatonNullGlitch {

    private static final ResourceLocation GLITCH =
            ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "glitch");

    // 周期长度与每周期闪动时长（tick）。
    private static final int CYCLE_TICKS = 180;
    private static final int GLITCH_TICKS = 14;

    // 帧号：1..SWITCH_COUNT 为误导帧，其后为节律序列用的特殊帧。
    private static final int SWITCH_COUNT = 16;
    private static final int FLASH_INDEX = 17;
    private static final int DARK_INDEX = 18;
    private static final int INVERT_INDEX = 19;

    // 节律序列（帧号列表，-1 = 静止）。
    private static final int[] STROBE = {
            FLASH_INDEX, DARK_INDEX, FLASH_INDEX, INVERT_INDEX,
            FLASH_INDEX, DARK_INDEX, INVERT_INDEX, -1,
    };

    /**
     * Each frame index owns a 0.01-wide band of the property value.
     */
    private static final float STRIDE = 1F / 100F;

    private static long ticks = 0L;

    private EschatonNullGlitch() {
    }

    /** 注册 glitch 物品属性。 */
    public static void register() {
        ItemProperties.register(GeneratedMod.NULL_ITEM.get(), GLITCH,
                (stack, level, entity, seed) -> value());
    }

    /** 自维护计时（不依赖实体 tick）。 */
    @SubscribeEvent
    public static void clientTick(ClientTickEvent.Post event) {
        ticks++;
    }

    /** 当前应显示的属性值（0 = 基帧；约 0.01*i 对应 glitch 帧 i）。 */
    private static float value() {
        // 画质关掉 → 基帧。
        if (!EschatonRenderSettings.isFancy(EschatonRenderSettings.Effect.ITEMS)) {
            return 0F;
        }
        // With 180-tick cycles, tick 545 is cycle 3, phase 5; 5 is below 14, so that tick shows a
        // glitch frame.
        long cycle = ticks / CYCLE_TICKS;
        int phase = (int) (ticks % CYCLE_TICKS);
        if (phase >= GLITCH_TICKS) {
            return 0F;
        }
        // Cycles 0, 3, 6 and so on play the strobe; at tick 545 this picks STROBE[5 % 8] = 18, the
        // dark frame.
        if (cycle % 3L == 0) {
            // 节律序列出帧（-1 回基帧）。
            int index = STROBE[phase % STROBE.length];
            return index < 0 ? 0F : indexValue(index);
        }
        // 误导帧：每 tick 换一帧。
        int deception = 1 + (int) ((phase + cycle * 5L) % SWITCH_COUNT);
        return indexValue(deception);
    }

    /** glitch 帧号 → 属性值（取帧区间中点）。 */
    private static float indexValue(int index) {
        // Frame 18 yields 0.18 + 0.005 = 0.185, the middle of its band, away from both band edges.
        return index * STRIDE + STRIDE / 2F;
    }
}
