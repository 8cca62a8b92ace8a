/*
 * Exposes five fields of class_2881, with a getter and setter pair for field_13115, so trial code
 * can read and rewrite the fight's state. EnderDragonFightMixin reaches the world and the boss bar
 * through this interface.
 */
package cn.ixvemex.generated.ultimatedifficulty300.mixin;

import java.util.UUID;

import net.minecraft.class_2881;
import net.minecraft.class_3213;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_2881.class)
public interface EnderDragonFightAccessor {

    @Accessor("field_13115")
    void abyssSetDragonKilled(boolean dragonKilled);

    @Accessor("field_13115")
    boolean abyssGetDragonKilled();

    @Accessor("field_13114")
    void abyssSetPreviouslyKilled(boolean previouslyKilled);

    @Accessor("field_13116")
    void abyssSetDragonUuid(UUID dragonUuid);

    @Accessor("field_13119")
    class_3213 abyssGetBossBar();

    @Accessor("field_13108")
    class_3218 abyssGetWorld();
}
