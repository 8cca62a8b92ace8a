// Stand-in for Touhou Little Maid's CustomModelPack: a model pack (id, name, its models).
package com.github.tartaricacid.touhoulittlemaid.client.resource.pojo;

import java.util.List;

public class CustomModelPack<T> {
    private final String id;
    private final String packName;
    private final List<T> modelList;

    public CustomModelPack(String id, String packName, List<T> modelList) {
        this.id = id;
        this.packName = packName;
        this.modelList = modelList;
    }

    public String getId() {
        return id;
    }

    public String getPackName() {
        return packName;
    }

    public List<T> getModelList() {
        return modelList;
    }
}
