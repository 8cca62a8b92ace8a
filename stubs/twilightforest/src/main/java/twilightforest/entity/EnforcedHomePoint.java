// Stand-in for Twilight Forest's EnforcedHomePoint: a mob kept near a home point (a boss near its arena).
package twilightforest.entity;

import net.minecraft.core.GlobalPos;

public interface EnforcedHomePoint {
    GlobalPos getRestrictionPoint();

    void setRestrictionPoint(GlobalPos pos);

    int getHomeRadius();
}
