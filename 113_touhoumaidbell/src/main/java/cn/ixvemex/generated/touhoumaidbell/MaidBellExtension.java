/*
 * Hooks this mod into the maid mod's extension API. It adds the coachman and royal tasks, binds
 * the singularity bauble only when that feature flag is on, and adds no extra render layers to
 * either maid renderer.
 */
package cn.ixvemex.generated.touhoumaidbell;

import com.github.tartaricacid.touhoulittlemaid.api.ILittleMaid;
import com.github.tartaricacid.touhoulittlemaid.api.LittleMaidExtension;
import com.github.tartaricacid.touhoulittlemaid.client.renderer.entity.EntityMaidRenderer;
import com.github.tartaricacid.touhoulittlemaid.client.renderer.entity.GeckoEntityMaidRenderer;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.github.tartaricacid.touhoulittlemaid.item.bauble.BaubleManager;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Mob;

@LittleMaidExtension
public class MaidBellExtension implements ILittleMaid {

    /** 女仆王冠渲染开关（当前关闭）。 */
    private static final boolean SHOW_MAID_CROWN = false;

    @Override
    public void bindMaidBauble(BaubleManager manager) {
        // With the flag off, the bell singularity gets no bauble binding here.
        if (ModContent.SINGULARITY_ENABLED) {
            manager.bind(ModContent.BELL_SINGULARITY.get(), new BellSingularityBauble());
        }
    }

    @Override
    public void addMaidTask(TaskManager manager) {
        // New task instances are created on each call, with the coachman task added first.
        manager.add(new CoachmanTask());
        manager.add(new RoyalTask());
    }

    /**
     * Empty body, so nothing extra is drawn on maids.
     */
    @Override
    public void addAdditionMaidLayer(EntityMaidRenderer renderer, EntityRendererProvider.Context context) {
    }

    @Override
    public void addAdditionGeckoMaidLayer(GeckoEntityMaidRenderer<? extends Mob> renderer, EntityRendererProvider.Context context) {
    }
}
