package cn.ixvemex.generated.idxianidxianaquapir.event;

import net.minecraft.server.level.ServerPlayer;

/** Binds the casting player to a barrier target. */
public interface BarrierTargetData {
    /**
     * The immortalArts$ prefix keeps the method name from clashing with members of the classes
     * that implement it.
     */
    void immortalArts$bindCaster(ServerPlayer caster);
}
