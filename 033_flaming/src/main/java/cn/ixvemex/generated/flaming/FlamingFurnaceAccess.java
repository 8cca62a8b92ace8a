/*
 * Getters and setters over a furnace block entity's burn time, burn duration, cooking progress,
 * recipe type, campfire flag and its counter, plus progress and total for each input pair.
 */
package cn.ixvemex.generated.flaming;

import net.minecraft.class_3956;

/**
 * 熔炉方块实体的访问器接口：燃烧、烹饪进度、篝火模式和三个输入位各自的进度。
 */
public interface FlamingFurnaceAccess {

    int flaming$getLitTime();
    void flaming$setLitTime(int v);

    int flaming$getLitDuration();
    void flaming$setLitDuration(int v);

    int flaming$getCookingProgress();
    void flaming$setCookingProgress(int v);

    class_3956<?> flaming$getRecipeType();

    boolean flaming$isCampfireMode();
    void flaming$setCampfireMode(boolean v);

    int flaming$getCampfireTick();
    void flaming$setCampfireTick(int v);

    /** 三个输入位各自的进度 */
    int flaming$getPairProgress(int pair);
    void flaming$setPairProgress(int pair, int v);

    /** 三个输入位各自的总进度 */
    int flaming$getPairTotal(int pair);
    void flaming$setPairTotal(int pair, int v);
}
