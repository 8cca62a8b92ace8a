package cn.ixvemex.generated.enterbackspacecapslock.vehicle;

import cn.ixvemex.generated.enterbackspacecapslock.data.VehicleMember;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.fml.ModList;

/** Optional Jade visibility for bound vehicles. */
public final class VehicleJadeCompat {

    private VehicleJadeCompat() {
    }

    /**
     * Does nothing when Jade is absent, the entity is null, or there are no members.
     */
    public static void refresh(Entity entity, List<VehicleMember> members) {
        if (entity == null || !ModList.get().isLoaded("jade") || members == null || members.isEmpty()) {
            return;
        }
        // Blank names are dropped and duplicates removed, with at most 8 kept; joined as "A、B", or
        // a fallback label when none remain.
        String names = members.stream().map(VehicleMember::name).filter(name -> !name.isBlank())
                .distinct().limit(8).reduce((a, b) -> a + "、" + b).orElse("未知玩家");
        // Use only vanilla Entity APIs in the compatibility path, so Jade
        // stays optional at compile time as well as runtime.
        Component original = entity.m_7755_();
        // Replaces any suffix already present on the current custom name, so repeated calls
        // keep a single suffix.
        String base = original.getString();
        int cut = base.indexOf(" · 绑定玩家：");
        if (cut >= 0) {
            base = base.substring(0, cut);
        }
        entity.m_6593_(Component.m_237113_(base + " · 绑定玩家：" + names));
    }
}
