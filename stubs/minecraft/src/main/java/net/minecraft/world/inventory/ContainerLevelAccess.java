// Stand-in for Minecraft's ContainerLevelAccess: the level and position a menu was opened at, if any.
package net.minecraft.world.inventory;

import java.util.Optional;
import java.util.function.BiFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface ContainerLevelAccess {
    ContainerLevelAccess NULL = new ContainerLevelAccess() {
        @Override
        public <T> Optional<T> evaluate(BiFunction<Level, BlockPos, T> getter) {
            return Optional.empty();
        }
    };

    static ContainerLevelAccess create(Level level, BlockPos pos) {
        return new ContainerLevelAccess() {
            @Override
            public <T> Optional<T> evaluate(BiFunction<Level, BlockPos, T> getter) {
                return Optional.ofNullable(getter.apply(level, pos));
            }
        };
    }

    <T> Optional<T> evaluate(BiFunction<Level, BlockPos, T> getter);

    default <T> T evaluate(BiFunction<Level, BlockPos, T> getter, T defaultValue) {
        return evaluate(getter).orElse(defaultValue);
    }

    /** Runs the action with the level and position, if there are any. */
    default void execute(java.util.function.BiConsumer<Level, BlockPos> action) {
        evaluate((level, pos) -> {
            action.accept(level, pos);
            return Optional.empty();
        });
    }
}
