// Stand-in for Touhou Little Maid's BedrockModel: a maid's bedrock-format model; its head part, when it has one.
package com.github.tartaricacid.touhoulittlemaid.client.model.bedrock;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Mob;

public class BedrockModel<T extends Mob> extends EntityModel<T> {
    private final ModelPart head;

    public BedrockModel(ModelPart head) {
        this.head = head;
    }

    public boolean hasHead() {
        return head != null;
    }

    public ModelPart getHead() {
        return head;
    }
}
