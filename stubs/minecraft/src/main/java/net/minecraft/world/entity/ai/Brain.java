// Stand-in for Minecraft's Brain: a mob's memories (its behaviours are the engine's).
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();

    /** Each tick: its memories' timers (the sensors and behaviours are the engine's). */
    public void tick(net.minecraft.server.level.ServerLevel level, E entity) {
    }

    /** Where every memory write goes: an empty value erases it. */
    private void setMemoryInternal(MemoryModuleType<?> type, java.util.Optional<?> value) {
        if (value.isPresent()) {
            memories.put(type, value.get());
        } else {
            memories.remove(type);
        }
    }

    public <U> void setMemory(MemoryModuleType<U> type, U value) {
        setMemoryInternal(type, Optional.ofNullable(value));
    }

    /** Remembered for that many ticks (the engine's behaviours forget it then; here it is kept until erased). */
    public <U> void setMemoryWithExpiry(MemoryModuleType<U> type, U value, long ticks) {
        setMemoryInternal(type, Optional.of(value));
    }

    public <U> void eraseMemory(MemoryModuleType<U> type) {
        memories.remove(type);
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        return Optional.ofNullable((U) memories.get(type));
    }

    public boolean hasMemoryValue(MemoryModuleType<?> type) {
        return getMemory(type).isPresent();
    }
    // part 090 (nether army)
    /** The memories the brain holds, each with its value. */
    public Map<MemoryModuleType<?>, Optional<?>> getMemories() {
        Map<MemoryModuleType<?>, Optional<?>> view = new HashMap<>();
        memories.forEach((type, value) -> view.put(type, Optional.ofNullable(value)));
        return view;
    }
}
