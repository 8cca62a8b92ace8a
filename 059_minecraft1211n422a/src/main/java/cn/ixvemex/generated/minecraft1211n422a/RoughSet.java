/*
 * Names the two rough armor sets, keeps each set's penalty tooltip key, and passes full-set checks
 * to RoughEquipment.wearsFullSet.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.world.entity.player.Player;

/** 粗糙的装备的两种套装及其套装减益提示键。 */
public enum RoughSet {
    /** 布装：身穿整套附加 -5% 移动速度。 */
    CLOTH("tooltip.dimensional_mana.rough_cloth_set"),
    /** 铁装：整套附加 -5% 攻击速度。 */
    IRON("tooltip.dimensional_mana.rough_iron_set");

    private final String penaltyKey;

    RoughSet(String penaltyKey) {
        this.penaltyKey = penaltyKey;
    }

    public String penaltyKey() {
        return penaltyKey;
    }

    /**
     * Returns false for a null player and true only when all four armor slots hold this set.
     */
    public boolean wearsFullSet(Player player) {
        return RoughEquipment.wearsFullSet(player, this);
    }
}
