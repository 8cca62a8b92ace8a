// Stand-in for Cataclysm's Maledictus model: its body, a halberd in the right hand and a hammer in the left.
package com.github.L_Ender.cataclysm.client;

import com.github.L_Ender.cataclysm.entity.Maledictus_Entity;
import net.minecraft.client.model.EntityModel;

public class Maledictus_Model extends EntityModel<Maledictus_Entity> {
    public final BoxPart body = new BoxPart(null, 0.0F, -8.0F, 0.0F);
    public final BoxPart right_arm = new BoxPart(body, -12.0F, -12.0F, 0.0F);
    public final BoxPart halberd = new BoxPart(right_arm, 0.0F, 34.0F, -6.0F);
    public final BoxPart left_arm = new BoxPart(body, 12.0F, -12.0F, 0.0F);
    public final BoxPart hammer = new BoxPart(left_arm, 0.0F, 24.0F, -4.0F);
}
