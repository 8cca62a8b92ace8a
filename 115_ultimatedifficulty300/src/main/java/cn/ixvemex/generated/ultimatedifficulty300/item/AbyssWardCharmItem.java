package cn.ixvemex.generated.ultimatedifficulty300.item;

import net.minecraft.class_1792;

/**
 * The ward charm: ModItems builds it from its settings (stack size 4); nothing in the mod gives it
 * an action of its own, so it is a plain item.
 */
public class AbyssWardCharmItem extends class_1792 {
    /**
     * The settings are passed on unchanged; the stack size of 4 comes from the caller.
     */
    public AbyssWardCharmItem(class_1792.class_1793 settings) {
        super(settings);
    }
}
