// Stand-in for Touhou Little Maid's ServerMaidModels: the maid models the server knows, by id. The
// stand-in's one pack is TLM's own, holding the models its packs are read from (MaidModels.DEFAULT).
package com.github.tartaricacid.touhoulittlemaid.entity.info.models;

import com.github.tartaricacid.touhoulittlemaid.client.resource.models.MaidModels;
import com.github.tartaricacid.touhoulittlemaid.client.resource.pojo.MaidModelInfo;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class ServerMaidModels {
    private static final ServerMaidModels INSTANCE = new ServerMaidModels();
    private final Map<String, MaidModelInfo> infos = new LinkedHashMap<>();

    private ServerMaidModels() {
        MaidModels.DEFAULT.getModelList().forEach(info -> infos.put(info.getModelId().toString(), info));
    }

    public static ServerMaidModels getInstance() {
        return INSTANCE;
    }

    public Optional<MaidModelInfo> getInfo(String modelId) {
        return Optional.ofNullable(infos.get(modelId));
    }

    public Set<String> getModelIdSet() {
        return infos.keySet();
    }
}
