/*
 * Backs two player commands for an optional combat-only Netsha fight. summon refuses under any
 * blocking condition, then spawns a boss prepared for that player at a safe point and records
 * where it started. clear scans every server level for combat-only bosses whose OWNER UUID equals
 * the caller's. It removes them together with the echoes and thornlings tied to each one through
 * clearEchoes. Both return Brigadier counts, where 0 means nothing was done.
 */
package cn.ixvemex.generated.netshafloralboss;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class MetaBattle {
    static final String FLAG = "NetshaCombatOnlyMeta";
    static final String OWNER = "NetshaCombatOnlyOwner";
    static int summon(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_(); ServerLevel level = player.m_284548_();
        if (!player.m_6084_() || player.m_5833_() || player.m_7500_() || level.m_46791_() == Difficulty.PEACEFUL
            || level.m_46472_().equals(RealmTravel.BOSS) || level.m_46472_().equals(VoidEnding.DIMENSION) || FinalDeparture.fighting(player)
            || FinalDeparture.pending(player) || FinalDeparture.ending(player) || VoidEnding.cinematic(player)) {
            source.m_81352_(Component.m_237115_("command.netsha.meta_battle_blocked")); return 0;
        }
        NetshaEntity boss = GeneratedMod.NETSHA.get().m_20615_(level); if (boss == null) return 0;
        boss.prepareCombatOnlyMeta(player); Vec3 point = HiddenCombat.safePoint(boss, player, false);
        if (point == null) { source.m_81352_(Component.m_237115_("command.netsha.meta_battle_space")); return 0; }
        // Adding 180 to the player's yaw turns the boss to face them; MetaSafeOrigin stores the
        // spawn block position packed into a long.
        boss.m_7678_(point.f_82479_, point.f_82480_, point.f_82481_, player.m_146908_() + 180.0F, 0.0F); boss.getPersistentData().m_128356_("MetaSafeOrigin", boss.m_20183_().m_121878_());
        if (!level.m_7967_(boss)) return 0;
        source.m_288197_(() -> Component.m_237115_("command.netsha.meta_battle_spawned"), false); return 1;
    }
    static int clear(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_(); int count = 0;
        for (ServerLevel level : player.f_8924_.m_129785_()) {
            List<NetshaEntity> matches = new ArrayList<>();
            // Matches are gathered first and discarded only after the scan of that level ends, so
            // nothing is removed mid-iteration; count adds up over all levels.
            for (Entity entity : level.m_8583_()) if (entity instanceof NetshaEntity boss && boss.combatOnlyMeta()
                && boss.getPersistentData().m_128403_(OWNER) && boss.getPersistentData().m_128342_(OWNER).equals(player.m_20148_())) matches.add(boss);
            for (NetshaEntity boss : matches) { clearEchoes(boss); boss.m_146870_(); count++; }
        }
        // removed is an effectively final copy of count, so the message lambda can capture it.
        int removed = count; source.m_288197_(() -> Component.m_237110_("command.netsha.meta_battle_cleared", removed), false); return count;
    }
    static void clearEchoes(NetshaEntity boss) {
        if (!(boss.m_9236_() instanceof ServerLevel level)) return; List<Entity> echoes = new ArrayList<>();
        for (Entity entity : level.m_8583_()) {
            // Echo Netsha entities keep their owner in HiddenEchoOwner and thornlings keep theirs
            // in NetshaMinionCombatOwner; other entities get a null key and are skipped.
            String key = entity instanceof NetshaEntity echo && echo.echo() ? "HiddenEchoOwner" : entity instanceof ThornlingEntity ? "NetshaMinionCombatOwner" : null;
            if (key != null && entity.getPersistentData().m_128403_(key) && entity.getPersistentData().m_128342_(key).equals(boss.m_20148_())) echoes.add(entity);
        }
        echoes.forEach(Entity::m_146870_);
    }
    private MetaBattle() {}
}
