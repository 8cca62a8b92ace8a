// Stand-in for Touhou Little Maid's MaidModelInfo: one maid model of a pack (its id and name).
package com.github.tartaricacid.touhoulittlemaid.client.resource.pojo;

import net.minecraft.resources.ResourceLocation;

public class MaidModelInfo {
    private final ResourceLocation modelId;
    private final String name;

    public MaidModelInfo(ResourceLocation modelId, String name) {
        this.modelId = modelId;
        this.name = name;
    }

    public ResourceLocation getModelId() {
        return modelId;
    }

    public String getName() {
        return name;
    }
}
