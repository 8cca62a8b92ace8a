/*
 * Declares getters for a crystal-shard fuel flag, cooking progress, total cooking time and lit
 * time, plus a progress setter.
 */
package cn.ixvemex.generated.netherarmy;

public interface CrystalShardFuelAccess {
    boolean netherarmy$isCrystalShardFuel();

    int netherarmy$cookingProgress();

    void netherarmy$setCookingProgress(int progress);

    int netherarmy$cookingTotalTime();

    int netherarmy$litTime();
}
