// Stand-in for Touhou Little Maid's IMaid: a maid-like entity, as the models see it.
package com.github.tartaricacid.touhoulittlemaid.api.entity;

import net.minecraft.world.entity.Mob;

public interface IMaid {
    Mob asEntity();
}
