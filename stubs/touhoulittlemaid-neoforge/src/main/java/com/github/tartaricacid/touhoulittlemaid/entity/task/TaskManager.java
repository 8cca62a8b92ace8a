// Stand-in for Touhou Little Maid's TaskManager: the maid tasks by id, added by the extensions at setup.
package com.github.tartaricacid.touhoulittlemaid.entity.task;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public final class TaskManager {
    public static final TaskManager INSTANCE = new TaskManager();
    private static final Map<ResourceLocation, IMaidTask> TASKS = new LinkedHashMap<>();

    private TaskManager() {
    }

    public void add(IMaidTask task) {
        TASKS.put(task.getUid(), task);
    }

    public static Optional<IMaidTask> findTask(ResourceLocation uid) {
        return Optional.ofNullable(TASKS.get(uid));
    }
}
