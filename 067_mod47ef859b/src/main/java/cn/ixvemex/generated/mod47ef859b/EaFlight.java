/*
 * Grants flight permission while a player holds either of two items in either hand and withdraws
 * it afterwards. A persistent-data marker records that this class gave the permission, so revoke
 * only withdraws flight it granted itself. tick re-evaluates the player each time it is called,
 * and login and logout both clear any leftover marker before it can affect a later session.
 */
package cn.ixvemex.generated.mod47ef859b;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

// 持有时授予 mayfly; 不再持有时撤销.
// 本就可飞的玩家不干预; creative/spectator 撤销时不收回飞行.
public final class EaFlight {
    /**
     * Set only when this class granted mayfly; revoke does nothing without it.
     */
    private static final String GRANT_TAG = "mod_47ef859b:ea_flight";

    private EaFlight() {}

    public static boolean holdsEa(Player player) {
        return player.getMainHandItem().is(GeneratedMod.EA_SWORD.get())
            || player.getOffhandItem().is(GeneratedMod.EA_SWORD.get())
            || player.getMainHandItem().is(GeneratedMod.ISHTAR_MAANNA.get())
            || player.getOffhandItem().is(GeneratedMod.ISHTAR_MAANNA.get());
    }

    public static void tick(ServerPlayer player) {
        // Turning the option off withdraws flight already granted on the next call.
        if (!ModConfig.EA_FLIGHT.get()) {
            revoke(player);
            return;
        }
        net.minecraft.nbt.CompoundTag data = player.getPersistentData();
        boolean granted = data.getBoolean(GRANT_TAG);

        if (holdsEa(player)) {
            if (!granted) {
                if (player.getAbilities().mayfly) {
                    return; // 本就可飞: 不干预, 不再持有时也不收
                }
                data.putBoolean(GRANT_TAG, true);
            }
            // Restores mayfly on every call while granted, in case something else turned it off.
            if (!player.getAbilities().mayfly) {
                player.getAbilities().mayfly = true;
                player.onUpdateAbilities();
            }
        } else if (granted) {
            revoke(player);
        }
    }

    public static void onLogin(ServerPlayer player) {
        revoke(player); // 清掉持久化残留的授予标记并收回飞行
    }

    public static void onLogout(ServerPlayer player) {
        revoke(player);
    }

    private static void revoke(ServerPlayer player) {
        net.minecraft.nbt.CompoundTag data = player.getPersistentData();
        if (!data.getBoolean(GRANT_TAG)) {
            return;
        }
        data.remove(GRANT_TAG);
        if (!player.isCreative() && !player.isSpectator() && player.getAbilities().mayfly) {
            player.getAbilities().mayfly = false;
            player.getAbilities().flying = false;
            player.onUpdateAbilities();
        }
    }
}
