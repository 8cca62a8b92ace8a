/*
 * Runs trolley-dilemma scenes on the server, keeping them in DilemmaWorldData. Every tick it
 * watches each loaded scene's lever. Once every 20 game ticks it moves each loaded scene through
 * its states: 0 waits for a player, 1 counts down, 2 runs the train and 3 is finished. New scenes
 * come from random spawns near overworld players or from the /trolleyproblem spawn command, and
 * both go through spawnAt, which enforces the scene cap and spacing before building. A finished
 * scene counts surviving captives and passes them to DilemmaRewards, and a death handler awards
 * advancements for certain kills.
 */
package cn.ixvemex.generated.mode539c988.dilemma;

import cn.ixvemex.generated.mode539c988.advancement.TrolleyAdvancements;
import cn.ixvemex.generated.mode539c988.dimension.TerminalDimension;
import cn.ixvemex.generated.mode539c988.entity.TrainEntity;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class DilemmaEvents {
    /**
     * 300 ticks, or 15 seconds at 20 ticks per second; tickScene subtracts 20 per pass, so the
     * countdown lasts 15 passes.
     */
    private static final int COUNTDOWN_TICKS = 20 * 15;
    private static final int MAX_SCENES = 128;
    /**
     * Squared horizontal distances, compared in spawnAt without square roots: random spawns keep
     * 190 blocks from every existing scene, while command spawns (next line) need only 39.
     */
    private static final int MIN_RANDOM_DISTANCE_SQR = 190 * 190;
    private static final int MIN_COMMAND_DISTANCE_SQR = 39 * 39;

    private DilemmaEvents() {
    }

    @SubscribeEvent
    public static void onTick(final ServerTickEvent.Post event) {
        for (ServerLevel level : event.getServer().getAllLevels()) {
            // Only the overworld and the terminal dimension host scenes; every other level is
            // skipped.
            if (!level.dimension().equals(Level.OVERWORLD) && !TerminalDimension.is(level)) {
                continue;
            }
            DilemmaWorldData data = DilemmaWorldData.get(level);
            for (DilemmaWorldData.Scenario scene : data.scenarios) {
                // Lever watching runs every tick, but only while the switch's chunk is loaded, so
                // flips get immediate feedback; the state work below runs once a second.
                if (level.hasChunkAt(DilemmaStructures.switchPos(scene))) {
                    observeSwitch(level, scene);
                }
            }
            // Everything below runs once per 20 game ticks; tickScene relies on this cadence when
            // it subtracts 20 from scene.ticks.
            if (level.getGameTime() % 20L != 0L) {
                continue;
            }
            for (DilemmaWorldData.Scenario scene : data.scenarios) {
                if (level.hasChunkAt(scene.origin)) {
                    tickScene(level, data, scene);
                }
            }
            // Random spawning happens in the overworld only, every 400 game ticks (a multiple of
            // 20, so the gate above already passed), below the cap, on a one-in-three roll; the
            // break limits it to one new scene per roll.
            if (level.dimension().equals(Level.OVERWORLD) && level.getGameTime() % 400L == 0L
                    && data.scenarios.size() < MAX_SCENES && level.random.nextInt(3) == 0) {
                for (ServerPlayer player : level.players()) {
                    if (!player.isSpectator() && trySpawnNearPlayer(level, data, player)) {
                        break;
                    }
                }
            }
        }
    }


    /**
     * Compares the lever's POWERED value with the last recorded one and announces only real
     * changes. The first reading after the lever is seen just records the value without feedback,
     * so a freshly loaded or rebuilt lever is not treated as a flip; a missing lever resets
     * leverStateKnown.
     */
    private static void observeSwitch(final ServerLevel level, final DilemmaWorldData.Scenario scene) {
        var pos = DilemmaStructures.switchPos(scene);
        if (!level.getBlockState(pos).is(Blocks.LEVER)) { scene.leverStateKnown = false; return; }
        var leftPower = level.getBlockState(pos).getValue(LeverBlock.POWERED);
        if (!scene.leverStateKnown) {
            scene.leverStateKnown = true;
            scene.observedLeverPowered = leftPower;
            return;
        }
        if (scene.observedLeverPowered == leftPower) return;
        scene.observedLeverPowered = leftPower;
        // Pitch tells the direction: 1.45 when powered, 0.7 when unpowered.
        level.playSound(null, pos, SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.BLOCKS, 1.4F, leftPower ? 1.45F : 0.7F);
        Component action = Component.translatable(leftPower ? "message.mod_e539c988.switch_on_title" : "message.mod_e539c988.switch_off_title");
        // Once the scene is finished (state 3) a fixed message replaces the branch label, because
        // tickScene no longer reads the lever.
        Component branch = scene.state == 3 ? Component.translatable("message.mod_e539c988.switch_finished")
                : Component.translatable(leftPower ? "message.mod_e539c988.switch_red" : "message.mod_e539c988.switch_green", scene.variant.label(leftPower));
        for (ServerPlayer player : level.players()) {
            // Only players within 48 blocks of the lever get the action-bar text and title; the
            // title timings are 2 ticks fade-in, 30 stay and 8 fade-out.
            if (player.distanceToSqr(Vec3.atCenterOf(pos)) > 48.0D * 48.0D) continue;
            player.displayClientMessage(branch, true);
            player.connection.send(new ClientboundSetTitlesAnimationPacket(2, 30, 8));
            player.connection.send(new ClientboundSetTitleTextPacket(action));
            player.connection.send(new ClientboundSetSubtitleTextPacket(branch));
        }
    }
    /**
     * Tries up to 24 random points on a ring 48 to 76 blocks from the player (48 + nextInt(29)),
     * at the player's block Y, and skips points in unloaded chunks. Each candidate gets a random
     * facing and variant and goes through spawnAt with manual false, so the 190-block spacing
     * applies. It returns true at the first scene built.
     */
    private static boolean trySpawnNearPlayer(final ServerLevel level, final DilemmaWorldData data, final ServerPlayer player) {
        for (int attempt = 0; attempt < 24; attempt++) {
            double angle = level.random.nextDouble() * Math.PI * 2.0D;
            int distance = 48 + level.random.nextInt(29);
            int x = (int) Math.floor(player.getX() + Math.cos(angle) * distance);
            int z = (int) Math.floor(player.getZ() + Math.sin(angle) * distance);
            if (!level.hasChunkAt(new BlockPos(x, player.getBlockY(), z))) {
                continue;
            }
            BlockPos origin = new BlockPos(x, player.getBlockY(), z);
            Direction facing = Direction.Plane.HORIZONTAL.getRandomDirection(level.random);
            DilemmaVariant variant = DilemmaVariant.random(level.random);
            DilemmaWorldData.Scenario created = spawnAt(level, data, new DilemmaWorldData.Scenario(origin, facing.get2DDataValue(), variant), false);
            if (created != null) return true;
        }
        return false;
    }

    /**
     * Returns null when the cap is reached, a spacing check fails or resolveSite rejects the site.
     * Otherwise it builds the structure, stores the scene and marks the data dirty. The scene
     * returned and stored is the one from resolveSite.
     */
    private static DilemmaWorldData.Scenario spawnAt(final ServerLevel level, final DilemmaWorldData data,
            final DilemmaWorldData.Scenario requested, final boolean manual) {
        if (data.scenarios.size() >= MAX_SCENES) {
            return null;
        }
        // In the terminal dimension the spacing is 65 blocks whether or not the spawn is manual.
        int minimumDistance = TerminalDimension.is(level) ? 65 * 65 : (manual ? MIN_COMMAND_DISTANCE_SQR : MIN_RANDOM_DISTANCE_SQR);
        for (DilemmaWorldData.Scenario existing : data.scenarios) {
            int dx = existing.origin.getX() - requested.origin.getX();
            int dz = existing.origin.getZ() - requested.origin.getZ();
            // Only X and Z count; for example, origins 30 and 20 apart give 900 + 400 = 1300,
            // below 39² = 1521, so a command spawn there is rejected. Spacing is checked against
            // the requested origin, before resolveSite.
            if (dx * dx + dz * dz < minimumDistance) {
                return null;
            }
        }
        DilemmaWorldData.Scenario ready = DilemmaStructures.resolveSite(level, requested, manual);
        if (ready == null) return null;
        DilemmaStructures.build(level, ready);
        data.scenarios.add(ready);
        data.setDirty();
        return ready;
    }

    private static void tickScene(final ServerLevel level, final DilemmaWorldData data, final DilemmaWorldData.Scenario scene) {
        if (scene.state == 3) {
            return;
        }
        // A waiting scene starts when any non-spectator is within 22 blocks of its origin; the
        // first match sets the 15-second countdown and returns.
        if (scene.state == 0) {
            for (ServerPlayer player : level.players()) {
                if (!player.isSpectator() && player.distanceToSqr(Vec3.atCenterOf(scene.origin)) <= 22.0D * 22.0D) {
                    scene.state = 1;
                    scene.ticks = COUNTDOWN_TICKS;
                    message(level, scene, "message.mod_e539c988.dilemma_start", scene.variant.displayName(),
                            scene.variant.label(true), scene.variant.label(false));
                    level.playSound(null, scene.origin, SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, 1.3F, 0.8F);
                    data.setDirty();
                    return;
                }
            }
            return;
        }
        if (scene.state == 1) {
            // The countdown goes 300, 280, … so it lands exactly on 200 and 100, announced as 10
            // and 5 seconds.
            scene.ticks -= 20;
            if (scene.ticks == 200 || scene.ticks == 100) {
                message(level, scene, "message.mod_e539c988.dilemma_seconds", scene.ticks / 20);
            }
            if (scene.ticks <= 0) {
                var switchPos = DilemmaStructures.switchPos(scene);
                // A missing lever counts as unpowered, so the choice falls to the non-left branch.
                boolean leftPower = level.getBlockState(switchPos).is(Blocks.LEVER)
                        && level.getBlockState(switchPos).getValue(LeverBlock.POWERED);
                scene.leftSelected = leftPower;
                spawnDecisionTrain(level, scene);
                scene.state = 2;
                // 80 ticks gives four once-a-second passes for the train before the scene
                // finishes.
                scene.ticks = 80;
                message(level, scene, "message.mod_e539c988.dilemma_decision", scene.variant.label(leftPower));
                level.playSound(null, scene.origin, SoundEvents.END_PORTAL_SPAWN, SoundSource.BLOCKS, 1.5F, 0.8F);
            }
            data.setDirty();
            return;
        }
        if (scene.state == 2) {
            scene.ticks -= 20;
            if (scene.ticks <= 0) {
                // State is set to 3 before finish, so later passes return at once and finish runs
                // only once per scene.
                scene.state = 3;
                finish(level, data, scene);
            }
            data.setDirty();
        }
    }

    private static void spawnDecisionTrain(final ServerLevel level, final DilemmaWorldData.Scenario scene) {
        // The train starts at point (0, -10) and passes (0, 0), (d, 0) and (d, 16) in
        // DilemmaStructures.point coordinates, where d is -4 when leftSelected and +4 otherwise.
        int destination = scene.leftSelected ? -4 : 4;
        Vec3 start = DilemmaStructures.point(scene, 0, -10);
        List<Vec3> path = List.of(DilemmaStructures.point(scene, 0, 0),
                DilemmaStructures.point(scene, destination, 0), DilemmaStructures.point(scene, destination, 16));
        TrainEntity train = TrainEntity.createDilemmaTrain(level, start, path);
        level.addFreshEntity(train);
    }

    private static void finish(final ServerLevel level, final DilemmaWorldData data, final DilemmaWorldData.Scenario scene) {
        int alive = 0;
        // Captives are looked up by UUID in this level; any that cannot be found or are dead count
        // as lost. Survivors get their AI back and their names hidden.
        for (UUID uuid : scene.captives) {
            Entity entity = level.getEntity(uuid);
            if (entity instanceof Mob mob && mob.isAlive()) {
                alive++;
                mob.setNoAi(false);
                mob.setCustomNameVisible(false);
            }
        }
        message(level, scene, "message.mod_e539c988.dilemma_result", scene.variant.displayName(), alive,
                scene.captives.size() - alive);
        DilemmaRewards.creditNearbyPlayers(level, data, scene, alive);
    }

    /**
     * Sends to every player within 65 blocks of the scene origin, spectators included.
     */
    private static void message(final ServerLevel level, final DilemmaWorldData.Scenario scene, final String key, final Object... args) {
        Component text = Component.translatable(key, args);
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(Vec3.atCenterOf(scene.origin)) <= 65.0D * 65.0D) {
                player.sendSystemMessage(text);
            }
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(final LivingDeathEvent event) {
        // Only deaths on the server caused by a player are considered.
        if (!(event.getEntity().level() instanceof ServerLevel level) || !(event.getSource().getEntity() instanceof ServerPlayer killer)) {
            return;
        }
        // Entities with this persistent flag earn their own advancement in any dimension, and the
        // scene check is skipped for them.
        if (event.getEntity().getPersistentData().getBoolean("mod_e539c988_bioethicist")) {
            TrolleyAdvancements.award(killer, "silence_the_philosopher");
            return;
        }
        if (!level.dimension().equals(Level.OVERWORLD) && !TerminalDimension.is(level)) {
            return;
        }
        DilemmaWorldData data = DilemmaWorldData.get(level);
        for (DilemmaWorldData.Scenario scene : data.scenarios) {
            // Killing a captive while its scene is waiting or counting down awards early_answer;
            // the search stops at the first matching scene.
            if ((scene.state == 0 || scene.state == 1) && scene.captives.contains(event.getEntity().getUUID())) {
                TrolleyAdvancements.award(killer, "early_answer");
                return;
            }
        }
    }

    @SubscribeEvent
    public static void onCommands(final RegisterCommandsEvent event) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("trolleyproblem");
        // Spawning needs permission level 2. The bare form rolls a variant for each candidate
        // site, while each variant id subcommand fixes it; enter, leave and progress need a player
        // source.
        LiteralArgumentBuilder<CommandSourceStack> spawn = Commands.literal("spawn").requires(source -> source.hasPermission(2))
                .executes(context -> commandSpawn(context, null));
        for (DilemmaVariant variant : DilemmaVariant.values()) {
            spawn.then(Commands.literal(variant.id).executes(context -> commandSpawn(context, variant)));
        }
        root.then(spawn);
        root.then(Commands.literal("enter").executes(context -> { TerminalDimension.enter(context.getSource().getPlayerOrException()); return 1; }));
        root.then(Commands.literal("leave").executes(context -> { TerminalDimension.leave(context.getSource().getPlayerOrException()); return 1; }));
        root.then(Commands.literal("progress").executes(context -> { ServerPlayer player = context.getSource().getPlayerOrException();
            // Progress is always read from the overworld data, where DilemmaRewards stores it.
            DilemmaRewards.showProgress(player, DilemmaWorldData.get(context.getSource().getServer().overworld())); return 1; }));
        event.getDispatcher().register(root);
    }

    private static int commandSpawn(final CommandContext<CommandSourceStack> context, final DilemmaVariant choice)
            throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        if (!level.dimension().equals(Level.OVERWORLD) && !TerminalDimension.is(level)) {
            source.sendFailure(Component.translatable("message.mod_e539c988.dilemma_overworld"));
            return 0;
        }
        DilemmaWorldData data = DilemmaWorldData.get(level);
        // Tries 12 candidates ahead of the player, at distances 24, 38, 54 and finally 14, each
        // straight ahead and then 15 blocks to either side. Every candidate faces the player's
        // direction and uses manual spacing, and the first spawnAt success ends the command.
        Direction facing = player.getDirection();
        Direction sideways = facing.getClockWise();
        for (int distance : new int[] {24, 38, 54, 14}) {
            for (int lateral : new int[] {0, -15, 15}) {
                BlockPos nearby = player.blockPosition().relative(facing, distance).relative(sideways, lateral);
                DilemmaVariant variant = choice == null ? DilemmaVariant.random(level.random) : choice;
                DilemmaWorldData.Scenario scene = spawnAt(level, data, new DilemmaWorldData.Scenario(nearby,
                        facing.get2DDataValue(), variant), true);
                if (scene != null) {
                    source.sendSuccess(() -> Component.translatable("message.mod_e539c988.dilemma_created",
                            scene.variant.displayName(), scene.origin.getX(), scene.origin.getY(), scene.origin.getZ()), true);
                    return 1;
                }
            }
        }
        source.sendFailure(Component.translatable("message.mod_e539c988.dilemma_no_space"));
        return 0;
    }
}
