// Stand-in for Touhou Little Maid's GeckoMaidEntity: the client's GeckoLib side of a maid, attached to it.
package com.github.tartaricacid.touhoulittlemaid.client.entity;

import com.github.tartaricacid.touhoulittlemaid.api.entity.IMaid;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.AnimatableEntity;
import net.neoforged.neoforge.attachment.AttachmentType;

public class GeckoMaidEntity extends AnimatableEntity {
    public static final AttachmentType<GeckoMaidEntity> TYPE = AttachmentType.<GeckoMaidEntity>builder(() -> null).build();
    private final IMaid maid;

    public GeckoMaidEntity(IMaid maid) {
        this.maid = maid;
    }

    public IMaid getMaid() {
        return maid;
    }
}
