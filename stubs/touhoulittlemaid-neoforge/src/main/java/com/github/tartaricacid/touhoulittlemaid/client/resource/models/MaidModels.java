// Stand-in for Touhou Little Maid's MaidModels: the client's model packs. The stand-in holds TLM's
// default pack with its first two models (no model files are read).
package com.github.tartaricacid.touhoulittlemaid.client.resource.models;

import com.github.tartaricacid.touhoulittlemaid.client.resource.pojo.CustomModelPack;
import com.github.tartaricacid.touhoulittlemaid.client.resource.pojo.MaidModelInfo;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

public final class MaidModels {
    public static final CustomModelPack<MaidModelInfo> DEFAULT = new CustomModelPack<>("touhou_little_maid", "Touhou Little Maid", List.of(
        new MaidModelInfo(ResourceLocation.parse("touhou_little_maid:hakurei_reimu"), "Hakurei Reimu"),
        new MaidModelInfo(ResourceLocation.parse("geckolib:winefox"), "Wine Fox")));
    private static final MaidModels INSTANCE = new MaidModels();

    public static MaidModels getInstance() {
        return INSTANCE;
    }

    public List<CustomModelPack<MaidModelInfo>> getPackList() {
        return List.of(DEFAULT);
    }
}
