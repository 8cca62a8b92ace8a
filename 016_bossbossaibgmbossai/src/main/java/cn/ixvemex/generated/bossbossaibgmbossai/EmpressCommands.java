/*
 * Registers the permission-level-2 terraria_echoes command tree. Its golem branch forces attacks
 * or removes golems, and the other branches summon the Empress, set her phase, force an attack or
 * clear her. Golem and Empress lookups pick the nearest entity to the player or command source
 * within a fixed radius, and the empress_of_light root redirects to the same tree.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class EmpressCommands {
    /**
     * Every message key shares the command.terraria_echoes prefix.
     */
    private static Component text(String key, Object... args) {
        return Component.translatable("command.terraria_echoes." + key, args);
    }
    public static void register(RegisterCommandsEvent event) {
        var root = event.getDispatcher().register(Commands.literal("terraria_echoes")
            .requires(s -> s.hasPermission(2))
            .then(Commands.literal("golem")
                .then(Commands.literal("attack")
                    .then(Commands.argument("skill", StringArgumentType.word()).suggests((c, b) -> {
                        // Offers each attack key that starts with the text typed so far.
                        for (String key : GolemRules.ATTACK_KEYS) if (key.startsWith(b.getRemaining())) b.suggest(key);
                        return b.buildFuture();
                    }).executes(c -> {
                        ServerPlayer player = c.getSource().getPlayerOrException();
                        // Searches 96 blocks around the player, keeps only living golems and picks
                        // the one with the smallest squared distance.
                        List<GolemBody> bosses = player.level().getEntitiesOfClass(GolemBody.class,
                            player.getBoundingBox().inflate(96), LivingEntity::isAlive);
                        GolemBody boss = bosses.stream().min(Comparator.comparingDouble(e -> e.distanceToSqr(player))).orElse(null);
                        String key = StringArgumentType.getString(c, "skill");
                        int state = GolemRules.attackId(key);
                        // A missing golem or an attack that testAttack rejects sends a failure and
                        // returns 0.
                        if (boss == null || !boss.testAttack(state, player)) {
                            c.getSource().sendFailure(text("golem_attack_failed")); return 0;
                        }
                        c.getSource().sendSuccess(() -> text("golem_attack", Component.translatable("attack.terraria_echoes.golem." + key)), false);
                        return 1;
                    })))
                .then(Commands.literal("clear").executes(c -> {
                    // Discards every GolemBody within 128 blocks of the source, alive or not, and
                    // returns how many were removed.
                    List<GolemBody> bosses = c.getSource().getLevel().getEntitiesOfClass(GolemBody.class,
                        new AABB(c.getSource().getPosition(), c.getSource().getPosition()).inflate(128));
                    bosses.forEach(Entity::discard);
                    c.getSource().sendSuccess(() -> text("golem_clear", bosses.size()), false);
                    return bosses.size();
                })))
            .then(Commands.literal("summon")
                .executes(c -> summon(c.getSource(), EmpressEntity.isDaytime(c.getSource().getLevel())))
                .then(Commands.literal("night").executes(c -> summon(c.getSource(), false)))
                .then(Commands.literal("day").executes(c -> summon(c.getSource(), true))))
            .then(Commands.literal("phase")
                .then(Commands.argument("stage", IntegerArgumentType.integer(1, 3)).executes(c -> {
                    EmpressEntity boss = nearest(c.getSource());
                    if (boss == null) return 0;
                    int phase = IntegerArgumentType.getInteger(c, "stage");
                    BattleConfig.Rules rules = BattleConfig.current.rules;
                    // Stage 1 restores full health; with phaseTwo 0.7 and phaseThree 0.4, stage 2
                    // sets 0.55 of max health and stage 3 sets 0.32.
                    double ratio = phase == 1 ? 1.0D : phase == 2 ? (rules.phaseTwo() + rules.phaseThree()) * 0.5D : rules.phaseThree() * 0.8D;
                    boss.setHealth((float) (boss.getMaxHealth() * ratio));
                    c.getSource().sendSuccess(() -> text("phase"), false);
                    return 1;
                })))
            .then(Commands.literal("attack")
                .then(Commands.argument("skill", StringArgumentType.word()).suggests((c, b) -> {
                    for (String key : BattlePatterns.KEYS) if (key.startsWith(b.getRemaining())) b.suggest(key);
                    return b.buildFuture();
                }).executes(c -> {
                    ServerPlayer player = c.getSource().getPlayerOrException();
                    EmpressEntity boss = nearest(c.getSource());
                    if (boss == null) return 0;
                    String key = StringArgumentType.getString(c, "skill");
                    // The skill's position in BattlePatterns.KEYS is its attack id; an unknown
                    // word gives -1 and reports failure.
                    int id = java.util.Arrays.asList(BattlePatterns.KEYS).indexOf(key);
                    if (id < 0 || !boss.testAttack(id, player)) {
                        c.getSource().sendFailure(text("attack_failed")); return 0;
                    }
                    c.getSource().sendSuccess(() -> text("attack", Component.translatable("attack.terraria_echoes.empress." + key)), false);
                    return 1;
                })))
            .then(Commands.literal("clear").executes(c -> {
                // Each Empress within 160 blocks is cleaned up before it is discarded.
                var bosses = c.getSource().getLevel().getEntitiesOfClass(EmpressEntity.class,
                    new net.minecraft.world.phys.AABB(c.getSource().getPosition(), c.getSource().getPosition()).inflate(160));
                for (EmpressEntity boss : bosses) {
                    boss.cleanup();
                    boss.discard();
                }
                c.getSource().sendSuccess(() -> text("clear", bosses.size()), false);
                return bosses.size();
            })));
        // 旧命令名重定向到新的根命令。
        event.getDispatcher().register(Commands.literal("empress_of_light")
            .requires(s -> s.hasPermission(2)).redirect(root));
    }

    /**
     * Searches 128 blocks with no alive filter and sends the missing message itself, so callers
     * only need to return 0.
     */
    private static EmpressEntity nearest(CommandSourceStack source) {
        List<EmpressEntity> bosses = source.getLevel().getEntitiesOfClass(EmpressEntity.class,
            new net.minecraft.world.phys.AABB(source.getPosition(), source.getPosition()).inflate(128));
        EmpressEntity result = bosses.stream().min(java.util.Comparator.comparingDouble(e -> e.distanceToSqr(source.getPosition()))).orElse(null);
        if (result == null) source.sendFailure(text("missing"));
        return result;
    }

    /**
     * Checks in order: peaceful difficulty, a living Empress within 160 blocks, then a day/night
     * match. Only after these does it create the boss 7 blocks up and 10 along +Z, activate it at
     * the source position and add it. The success message is also broadcast to operators.
     */
    private static int summon(CommandSourceStack source, boolean day) {
        if (source.getLevel().getDifficulty() == net.minecraft.world.Difficulty.PEACEFUL) {
            source.sendFailure(text("peaceful"));
            return 0;
        }
        List<EmpressEntity> bosses = source.getLevel().getEntitiesOfClass(EmpressEntity.class,
            new net.minecraft.world.phys.AABB(source.getPosition(), source.getPosition()).inflate(160), Entity::isAlive);
        if (!bosses.isEmpty()) {
            source.sendFailure(text("existing"));
            return 0;
        }
        if (day != EmpressEntity.isDaytime(source.getLevel())) {
            source.sendFailure(text(day ? "need_day" : "need_night"));
            return 0;
        }
        EmpressEntity boss = GeneratedMod.EMPRESS.get().create(source.getLevel());
        if (boss == null) return 0;
        boss.setPos(source.getPosition().add(0, 7, 10));
        boss.activate(source.getPosition());
        if (!source.getLevel().addFreshEntity(boss)) return 0;
        source.sendSuccess(() -> text(day ? "summoned_day" : "summoned_night"), true);
        return 1;
    }
}
