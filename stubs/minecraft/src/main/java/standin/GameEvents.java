// Part of the stand-in for Minecraft: calls the listeners that the loaders' stand-ins install.
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class GameEvents {
    public static final List<GameListener> LISTENERS = new CopyOnWriteArrayList<>();

    private GameEvents() {
    }

    public static void fire(Consumer<GameListener> call) {
        LISTENERS.forEach(call);
    }

    /** The first answer other than PASS (which cancels the action), or PASS when every listener passes. */
    public static InteractionResult result(Function<GameListener, InteractionResult> call) {
        for (GameListener listener : LISTENERS) {
            InteractionResult result = call.apply(listener);
            if (result != InteractionResult.PASS) {
                return result;
            }
        }
        return InteractionResult.PASS;
    }

    /** The ticks left of an item in use, as each listener in turn sets them. */
    public static int useItemTick(LivingEntity entity, ItemStack stack, int duration) {
        for (GameListener listener : LISTENERS) {
            duration = listener.useItemTick(entity, stack, duration);
        }
        return duration;
    }

    /** The ticks an item starts being used for, as each listener in turn sets them. */
    public static int useItemStart(LivingEntity entity, ItemStack stack, int duration) {
        for (GameListener listener : LISTENERS) {
            duration = listener.useItemStart(entity, stack, duration);
        }
        return duration;
    }

    /** The ticks an item burns as fuel of that furnace kind (null: any), as each listener in turn sets them. */
    public static int fuelBurnTime(ItemStack stack, int burnTime, net.minecraft.world.item.crafting.RecipeType<?> recipeType) {
        for (GameListener listener : LISTENERS) {
            burnTime = listener.fuelBurnTime(stack, burnTime, recipeType);
        }
        return burnTime;
    }

    /** True when any listener answers true (cancels). */
    public static boolean any(Predicate<GameListener> call) {
        boolean result = false;
        for (GameListener listener : LISTENERS) {
            result |= call.test(listener);
        }
        return result;
    }
}
