// Stand-in for Cataclysm's Ignis model: its body, right arm and the blade in that hand.
package com.github.L_Ender.cataclysm.client;

import com.github.L_Ender.cataclysm.entity.Ignis_Entity;
import net.minecraft.client.model.EntityModel;

public class Ignis_Model extends EntityModel<Ignis_Entity> {
    public final BoxPart body = new BoxPart(null, 0.0F, -8.0F, 0.0F);
    public final BoxPart right_arm = new BoxPart(body, -14.0F, -14.0F, 0.0F);
    public final BoxPart blade = new BoxPart(right_arm, 0.0F, 30.0F, -10.0F);
}
