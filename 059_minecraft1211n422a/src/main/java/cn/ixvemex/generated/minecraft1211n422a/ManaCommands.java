/*
 * Builds the /dimensional_mana command tree and implements each subcommand as a static handler
 * that returns 1 on success or 0 when it reports a failure. Handlers read and change player
 * resources through ManaData, cheat switches through ManaCheats, spell crit through
 * SpellAttributes, and per-mob overrides through MobProfile and MobCombatConfig, then answer with
 * translatable chat messages. Handlers that change a player's mana or battle qi finish by calling
 * sync, which pushes a ManaSyncPayload, and cooldown changes push SpellSyncPayload. Help, status
 * for oneself, combat, and mob list/show need no permission; the other branches require permission
 * level 2.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Static-only holder for the command tree and its handlers; the private constructor at the end
 * stops instances from being created.
 */
public final class ManaCommands {
    /**
     * Called with the command registration event; builds a single literal root and hangs every
     * subcommand on it. Numeric arguments carry their ranges in the argument type, so out-of-range
     * input is rejected during parsing and never reaches a handler. For example, max_mana accepts
     * 1 to 100,000,000, while mana accepts 0 to 1,000,000,000. Branches without a player argument
     * call getPlayerOrException, so from the console they fail with a command exception instead of
     * running.
     */
    public static void register(RegisterCommandsEvent event) {
        // The status permission check sits on the player argument node, not on the literal, so
        // anyone may view their own status but only level 2 may name another player.
        event.getDispatcher().register(Commands.literal("dimensional_mana")
                .executes(context -> showHelp(context.getSource()))
                .then(Commands.literal("help")
                        .executes(context -> showHelp(context.getSource())))
                .then(Commands.literal("status")
                        .executes(context -> showStatus(context.getSource(), context.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.player())
                                .requires(source -> source.hasPermission(2))
                                .executes(context -> showStatus(context.getSource(), EntityArgument.getPlayer(context, "player")))))
                .then(Commands.literal("combat")
                        .executes(context -> showCombat(context.getSource()))
                        .then(Commands.argument("target", EntityArgument.entity())
                                .executes(context -> showCombat(context.getSource(), EntityArgument.getEntity(context, "target")))))
                .then(mobCommand())
                .then(Commands.literal("mana")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("value", DoubleArgumentType.doubleArg(0, 1_000_000_000))
                                        .executes(context -> setMana(context.getSource(), EntityArgument.getPlayer(context, "player"), DoubleArgumentType.getDouble(context, "value"))))))
                .then(Commands.literal("battle_qi")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("value", IntegerArgumentType.integer(0, 100_000_000))
                                        .executes(context -> setBattleQi(context.getSource(), EntityArgument.getPlayer(context, "player"), IntegerArgumentType.getInteger(context, "value"))))))
                .then(Commands.literal("max_mana")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("value", DoubleArgumentType.doubleArg(1, 100_000_000))
                                        .executes(context -> setMaxMana(context.getSource(), EntityArgument.getPlayer(context, "player"), DoubleArgumentType.getDouble(context, "value"))))))
                .then(Commands.literal("max_battle_qi")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("value", IntegerArgumentType.integer(1, 100_000_000))
                                        .executes(context -> setMaxBattleQi(context.getSource(), EntityArgument.getPlayer(context, "player"), IntegerArgumentType.getInteger(context, "value"))))))
                .then(debugPlayerCommand("unlock_spells", ManaCommands::unlockSpells))
                .then(debugPlayerCommand("unlock_elements", ManaCommands::unlockElements))
                .then(debugPlayerCommand("max_skills", ManaCommands::maxSkills))
                .then(debugPlayerCommand("unlock_all", ManaCommands::unlockAll))
                .then(cooldownCommand())
                .then(manaCostCommand())
                .then(spellCritCommand()));
    }

    /**
     * Builds the cooldown branch, which is gated once at its root so every child inherits the
     * level 2 requirement. A bare "cooldown" behaves like "cooldown status" for the executing
     * player. on/off without a player change the global switch; with a player they change only
     * that player's setting.
     */
    private static LiteralArgumentBuilder<net.minecraft.commands.CommandSourceStack> cooldownCommand() {
        return Commands.literal("cooldown")
                .requires(source -> source.hasPermission(2))
                .executes(context -> cooldownStatus(context.getSource(), context.getSource().getPlayerOrException()))
                .then(Commands.literal("status")
                        .executes(context -> cooldownStatus(context.getSource(), context.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> cooldownStatus(context.getSource(), EntityArgument.getPlayer(context, "player")))))
                .then(Commands.literal("on")
                        .executes(context -> setGlobalCooldown(context.getSource(), true))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> setPlayerCooldown(context.getSource(), EntityArgument.getPlayer(context, "player"), true))))
                .then(Commands.literal("off")
                        .executes(context -> setGlobalCooldown(context.getSource(), false))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> setPlayerCooldown(context.getSource(), EntityArgument.getPlayer(context, "player"), false))))
                .then(Commands.literal("reset")
                        .executes(context -> resetCooldown(context.getSource(), context.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> resetCooldown(context.getSource(), EntityArgument.getPlayer(context, "player")))));
    }

    /**
     * Builds the manacost branch with the same layout as cooldown: gated at the root, with a bare
     * call acting as status. on/off without a player change the global switch and with a player
     * change the per-player one. Unlike cooldown, there is no reset child.
     */
    private static LiteralArgumentBuilder<net.minecraft.commands.CommandSourceStack> manaCostCommand() {
        return Commands.literal("manacost")
                .requires(source -> source.hasPermission(2))
                .executes(context -> manaCostStatus(context.getSource(), context.getSource().getPlayerOrException()))
                .then(Commands.literal("status")
                        .executes(context -> manaCostStatus(context.getSource(), context.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> manaCostStatus(context.getSource(), EntityArgument.getPlayer(context, "player")))))
                .then(Commands.literal("on")
                        .executes(context -> setGlobalManaCost(context.getSource(), true))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> setPlayerManaCost(context.getSource(), EntityArgument.getPlayer(context, "player"), true))))
                .then(Commands.literal("off")
                        .executes(context -> setGlobalManaCost(context.getSource(), false))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> setPlayerManaCost(context.getSource(), EntityArgument.getPlayer(context, "player"), false))));
    }

    /**
     * Builds one permission-gated literal that runs the given action either on the executing
     * player or on an explicit player argument. The unlock and max subcommands pass their handlers
     * as method references matching DebugAction.
     */
    private static LiteralArgumentBuilder<net.minecraft.commands.CommandSourceStack> debugPlayerCommand(String name,
                                                                                                         DebugAction action) {
        return Commands.literal(name)
                .requires(source -> source.hasPermission(2))
                .executes(context -> action.run(context.getSource(), context.getSource().getPlayerOrException()))
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(context -> action.run(context.getSource(), EntityArgument.getPlayer(context, "player"))));
    }

    /**
     * Sends the usage lines only to the caller, since broadcast is false, and always returns 1.
     * Each line is a separate message, so the order of these calls is the order in which the lines
     * are shown.
     */
    private static int showHelp(CommandSourceStack source) {
        source.sendSuccess(
                () -> Component.translatable("command.dimensional_mana.help.title").withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE),
                false);
        source.sendSuccess(
                () -> Component.literal("/dimensional_mana status [玩家]").withStyle(net.minecraft.ChatFormatting.AQUA),
                false);
        source.sendSuccess(
                () -> Component.literal("/dimensional_mana mana <玩家> <数值>").withStyle(net.minecraft.ChatFormatting.AQUA),
                false);
        source.sendSuccess(
                () -> Component.literal("/dimensional_mana battle_qi <玩家> <数值>").withStyle(net.minecraft.ChatFormatting.GOLD),
                false);
        source.sendSuccess(
                () -> Component.literal("/dimensional_mana max_mana <玩家> <数值>").withStyle(net.minecraft.ChatFormatting.AQUA),
                false);
        source.sendSuccess(
                () -> Component.literal("/dimensional_mana max_battle_qi <玩家> <数值>").withStyle(net.minecraft.ChatFormatting.GOLD),
                false);
        source.sendSuccess(
                () -> Component.literal("/dimensional_mana unlock_spells|unlock_elements|max_skills|unlock_all [玩家]").withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE),
                false);
        source.sendSuccess(
                () -> Component.literal("/dimensional_mana cooldown on|off|reset|status [玩家]").withStyle(net.minecraft.ChatFormatting.AQUA),
                false);
        source.sendSuccess(
                () -> Component.literal("/dimensional_mana manacost on|off|status [玩家]").withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE),
                false);
        source.sendSuccess(
                () -> Component.literal("/dimensional_mana spell_crit set|clear|status [玩家] [百分比]").withStyle(net.minecraft.ChatFormatting.RED),
                false);
        source.sendSuccess(
                () -> Component.literal("/dimensional_mana combat [生物]").withStyle(net.minecraft.ChatFormatting.GOLD),
                false);
        source.sendSuccess(
                () -> Component.literal("/dimensional_mana mob list|show|set|remove|reset|refresh").withStyle(net.minecraft.ChatFormatting.YELLOW),
                false);
        source.sendSuccess(
                () -> Component.translatable("command.dimensional_mana.help.admin").withStyle(net.minecraft.ChatFormatting.GRAY),
                false);
        return 1;
    }

    /**
     * Takes one snapshot so every number in the message comes from the same moment. Mana values go
     * through format to drop needless decimals, while battle qi values are passed as they are.
     */
    private static int showStatus(CommandSourceStack source, ServerPlayer player) {
        ManaData.Snapshot data = ManaData.get(player);
        source.sendSuccess(
                () -> Component.translatable(
                        "command.dimensional_mana.status",
                        player.getDisplayName(),
                        format(data.mana()),
                        format(data.maxMana()),
                        data.battleQi(),
                        data.maxBattleQi()
                ),
                false
        );
        return 1;
    }

    /**
     * Handles combat with no target argument. From the console getPlayer returns null, so a
     * no_target failure is reported and 0 is returned.
     */
    private static int showCombat(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.translatable("command.dimensional_mana.combat.no_target"));
            return 0;
        }
        // Casts along the player's view up to 12 blocks and only considers living entities, so the
        // nearest living entity in the line of sight is chosen.
        HitResult hit = ProjectileUtil.getHitResultOnViewVector(player,
                entity -> entity instanceof LivingEntity, 12.0D);
        // The hit may be a block or a miss, so the pattern match confirms an entity hit before it
        // narrows to LivingEntity.
        if (hit instanceof EntityHitResult entityHit && entityHit.getEntity() instanceof LivingEntity living) {
            return showCombat(source, living);
        }
        source.sendFailure(Component.translatable("command.dimensional_mana.combat.no_target"));
        return 0;
    }

    /**
     * The entity() argument can select any entity, so non-living selections are turned away with
     * the same no_target failure used for a missed look target.
     */
    private static int showCombat(CommandSourceStack source, Entity entity) {
        if (entity instanceof LivingEntity living) {
            return showCombat(source, living);
        }
        source.sendFailure(Component.translatable("command.dimensional_mana.combat.no_target"));
        return 0;
    }

    /**
     * Builds a report in stages: a header with health and battle qi, the battle qi damage
     * reduction, the cost ratio, nonzero resistances, and finally a one-point physical damage
     * simulation. The early returns for a missing profile or inactive resistances still return 1,
     * because the first three lines were already sent.
     */
    private static int showCombat(CommandSourceStack source, LivingEntity target) {
        ManaData.Snapshot data = ManaData.get(target);
        // The reduction is treated as a fraction, since it is subtracted from 1.0 and shown
        // through percent. For example, 0.25 shows as 25.00% and turns the sample into 20 × 0.75 =
        // 15.
        double reduction = ManaEvents.battleQiReduction(target);
        // Fixed sample damage used only for the displayed example; it is not applied to the
        // target.
        final double sample = 20.0D;
        source.sendSuccess(
                () -> Component.translatable(
                        "command.dimensional_mana.combat.header",
                        target.getDisplayName(),
                        format(target.getHealth()),
                        format(target.getMaxHealth()),
                        data.battleQi(),
                        data.maxBattleQi()
                ).withStyle(net.minecraft.ChatFormatting.WHITE),
                false
        );
        source.sendSuccess(
                () -> Component.translatable(
                        "command.dimensional_mana.combat.battle_qi",
                        percent(reduction),
                        percent(ManaConfig.BATTLE_QI_REDUCTION_CAP.get()),
                        format(sample * (1.0D - reduction))
                ).withStyle(net.minecraft.ChatFormatting.GOLD),
                false
        );
        // A base cost of zero or less yields 0 instead of dividing by it. Otherwise the result is
        // the plain ratio of the two settings, so values of 4 and 2 give 2.
        double damagePerQi = ManaConfig.BASE_BATTLE_QI_COST.get() <= 0.0D
                ? 0.0D
                : ManaConfig.DAMAGE_PER_BATTLE_QI_COST.get() / ManaConfig.BASE_BATTLE_QI_COST.get();
        source.sendSuccess(
                () -> Component.translatable(
                        "command.dimensional_mana.combat.cost",
                        format(damagePerQi),
                        ManaConfig.MIN_BATTLE_QI_COST.get()
                ).withStyle(net.minecraft.ChatFormatting.GRAY),
                false
        );
        // Entity types without a profile stop here, which skips the resistance line and the
        // simulation.
        MobProfile profile = MobProfile.of(target.getType());
        if (profile == null) {
            source.sendSuccess(
                    () -> Component.translatable("command.dimensional_mana.combat.no_profile").withStyle(net.minecraft.ChatFormatting.DARK_GRAY),
                    false
            );
            return 1;
        }
        // The profile exists, but the combat system reports its resistances as not active for this
        // target, so only a notice is shown.
        if (!MobCombatSystem.resistancesActive(target)) {
            source.sendSuccess(
                    () -> Component.translatable("command.dimensional_mana.combat.inactive").withStyle(net.minecraft.ChatFormatting.DARK_GRAY),
                    false
            );
            return 1;
        }
        // Collects one entry per nonzero resistance, first the elements in enum order, then
        // physical and explosion.
        List<Component> entries = new ArrayList<>();
        for (CombatElement element : CombatElement.values()) {
            resistanceEntry(entries, Component.translatable(element.translationKey()), profile.resistance(element));
        }
        resistanceEntry(entries, Component.translatable("hud.dimensional_mana.appraisal.trait.physical"), profile.typeResistance("physical"));
        resistanceEntry(entries, Component.translatable("hud.dimensional_mana.appraisal.trait.explosion"), profile.typeResistance("explosion"));
        // A profile whose resistances are all zero yields no entries and is reported with the same
        // no_profile message as a missing profile.
        if (entries.isEmpty()) {
            source.sendSuccess(
                    () -> Component.translatable("command.dimensional_mana.combat.no_profile").withStyle(net.minecraft.ChatFormatting.DARK_GRAY),
                    false
            );
            return 1;
        }
        // Each step wraps the text built so far in a fresh empty parent before appending the
        // separator and the next entry. This keeps the separator and the following entries from
        // being nested inside, and styled by, the first entry. For example, three entries A, B and
        // C become "A · B · C".
        Component joined = entries.get(0);
        for (int i = 1; i < entries.size(); i++) {
            joined = Component.literal("").append(joined)
                    .append(Component.literal(" · ").withStyle(net.minecraft.ChatFormatting.DARK_GRAY))
                    .append(entries.get(i));
        }
        // joined is reassigned in the loop and so cannot be captured by the lambda; this
        // effectively final copy can.
        Component line = joined;
        source.sendSuccess(
                () -> Component.empty()
                        .append(Component.translatable("command.dimensional_mana.combat.resist_label").withStyle(net.minecraft.ChatFormatting.AQUA))
                        .append(line),
                false
        );
        // The simulation starts from one point of damage and uses a mob-attack source with the
        // target as its own attacker, so vanilla armor rules treat it as ordinary physical damage.
        DamageSource physical = target.damageSources().mobAttack(target);
        // With a reduction of 0.2, this yields 0.8 before armor is applied.
        float afterQi = (float) (1.0D - reduction);
        // Reads toughness only when the entity's attribute map has it, and uses 0 otherwise.
        float armorToughness = target.getAttributes().hasAttribute(Attributes.ARMOR_TOUGHNESS)
                ? (float) target.getAttributeValue(Attributes.ARMOR_TOUGHNESS)
                : 0.0F;
        // Applies vanilla armor and toughness absorption to the post-qi amount, using the target's
        // current armor value.
        float afterArmor = CombatRules.getDamageAfterAbsorb(
                target,
                afterQi,
                physical,
                target.getArmorValue(),
                armorToughness
        );
        // Applies the mod's own multiplier for this damage source last. For example, a multiplier
        // of 0.5 halves the post-armor amount.
        float afterResist = afterArmor * (float) MobCombatSystem.damageMultiplier(target, physical);
        source.sendSuccess(
                () -> Component.translatable(
                        "command.dimensional_mana.combat.simulation",
                        format(afterQi),
                        format(afterArmor),
                        format(afterResist)
                ).withStyle(net.minecraft.ChatFormatting.YELLOW),
                false
        );
        return 1;
    }

    /**
     * Skips zero values. Positive values become a green resist entry; negative values become a red
     * vulnerable entry showing the absolute value, so -0.25 shows as a 25% vulnerability.
     */
    private static void resistanceEntry(List<Component> entries, Component name, double value) {
        if (value == 0.0D) {
            return;
        }
        entries.add(Component.translatable(
                        value > 0.0D ? "command.dimensional_mana.combat.resist_entry"
                                : "command.dimensional_mana.combat.vulnerable_entry",
                        name,
                        resistancePercent(Math.abs(value)))
                .withStyle(value > 0.0D ? net.minecraft.ChatFormatting.GREEN : net.minecraft.ChatFormatting.RED));
    }

    /**
     * Formats a fraction with two decimals using Locale.ROOT, so the decimal point does not depend
     * on the server locale: 0.1234 becomes "12.34%".
     */
    private static String percent(double ratio) {
        return String.format(Locale.ROOT, "%.2f%%", ratio * 100.0D);
    }

    /**
     * Formats a fraction rounded to a whole percent: 0.5 becomes "50%" and 0.125 becomes "13%".
     */
    private static String resistancePercent(double ratio) {
        return String.format(Locale.ROOT, "%.0f%%", ratio * 100.0D);
    }

    /**
     * Builds the mob branch. list and show are open to everyone, while set, remove, reset, refresh
     * and compact need level 2. The mob id only has to parse as a resource location and is not
     * checked against registered entity types. The key is any single word and is validated later
     * by the handler. set accepts negative values down to -1,000,000,000.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> mobCommand() {
        return Commands.literal("mob")
                .executes(context -> mobHelp(context.getSource()))
                .then(Commands.literal("list")
                        .executes(context -> mobList(context.getSource())))
                .then(Commands.literal("show")
                        .then(Commands.argument("mob", ResourceLocationArgument.id())
                                .executes(context -> mobShow(context.getSource(),
                                        ResourceLocationArgument.getId(context, "mob")))))
                .then(Commands.literal("set")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("mob", ResourceLocationArgument.id())
                                .then(Commands.argument("key", StringArgumentType.word())
                                        .then(Commands.argument("value", DoubleArgumentType.doubleArg(-1_000_000_000, 1_000_000_000))
                                                .executes(context -> mobSet(context.getSource(),
                                                        ResourceLocationArgument.getId(context, "mob"),
                                                        StringArgumentType.getString(context, "key"),
                                                        DoubleArgumentType.getDouble(context, "value")))))))
                .then(Commands.literal("remove")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("mob", ResourceLocationArgument.id())
                                .then(Commands.argument("key", StringArgumentType.word())
                                        .executes(context -> mobRemove(context.getSource(),
                                                ResourceLocationArgument.getId(context, "mob"),
                                                StringArgumentType.getString(context, "key"))))))
                .then(Commands.literal("reset")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("mob", ResourceLocationArgument.id())
                                .executes(context -> mobReset(context.getSource(),
                                        ResourceLocationArgument.getId(context, "mob")))))
                .then(Commands.literal("refresh")
                        .requires(source -> source.hasPermission(2))
                        .executes(context -> mobRefresh(context.getSource())))
                .then(Commands.literal("compact")
                        .requires(source -> source.hasPermission(2))
                        .executes(context -> mobCompact(context.getSource())));
    }

    /**
     * Prints the mob usage lines, each as its own message, followed by a translatable line about
     * keys; always returns 1.
     */
    private static int mobHelp(CommandSourceStack source) {
        source.sendSuccess(() -> Component.translatable("command.dimensional_mana.mob.help.title")
                .withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE), false);
        for (String line : new String[] {
                "/dimensional_mana mob list",
                "/dimensional_mana mob show <生物>",
                "/dimensional_mana mob set <生物> <键> <数值>",
                "/dimensional_mana mob remove <生物> <键>",
                "/dimensional_mana mob reset <生物>",
                "/dimensional_mana mob refresh",
                "/dimensional_mana mob compact"}) {
            // The enhanced for gives each iteration its own line variable, so each lambda captures
            // the string for its own message.
            source.sendSuccess(() -> Component.literal(line).withStyle(net.minecraft.ChatFormatting.AQUA), false);
        }
        source.sendSuccess(() -> Component.translatable("command.dimensional_mana.mob.help.keys")
                .withStyle(net.minecraft.ChatFormatting.GRAY), false);
        return 1;
    }

    /**
     * Reports the ids that have configured overrides. An empty set gives a grey notice and still
     * returns 1.
     */
    private static int mobList(CommandSourceStack source) {
        Set<String> ids = MobProfile.configuredIds();
        if (ids.isEmpty()) {
            source.sendSuccess(() -> Component.translatable("command.dimensional_mana.mob.list_empty")
                    .withStyle(net.minecraft.ChatFormatting.GRAY), false);
            return 1;
        }
        // The ids are listed in the returned set's iteration order.
        String joined = String.join(", ", ids);
        int size = ids.size();
        source.sendSuccess(() -> Component.translatable("command.dimensional_mana.mob.list", size, joined)
                .withStyle(net.minecraft.ChatFormatting.AQUA), false);
        return 1;
    }

    /**
     * Looks up a profile by its normalized id and shows its stats and resistances. A missing
     * profile is reported through sendSuccess with return 1, not as a failure.
     */
    private static int mobShow(CommandSourceStack source, ResourceLocation id) {
        // Normalizing first makes show use the same id form as set, remove and reset, which all
        // normalize the same way.
        String mobId = MobProfile.normalizeId(id.toString());
        MobProfile profile = MobProfile.byId(mobId);
        if (profile == null) {
            source.sendSuccess(() -> Component.translatable("command.dimensional_mana.mob.no_profile", mobId)
                    .withStyle(net.minecraft.ChatFormatting.GRAY), false);
            return 1;
        }
        source.sendSuccess(() -> Component.translatable("command.dimensional_mana.mob.title", mobId)
                .withStyle(net.minecraft.ChatFormatting.WHITE), false);
        // Each stat goes through statValue, so a value that is not set shows the default label and
        // not a number.
        source.sendSuccess(() -> Component.translatable("command.dimensional_mana.mob.stats",
                        statValue(profile.mana()), statValue(profile.battleQi()),
                        statValue(profile.manaRegen()), statValue(profile.battleQiRegen()))
                .withStyle(net.minecraft.ChatFormatting.AQUA), false);
        // Unlike the combat report, this list also includes the magic_crit and melt specials,
        // which use the same sign rules as resistances.
        List<Component> entries = new ArrayList<>();
        for (CombatElement element : CombatElement.values()) {
            resistanceEntry(entries, Component.translatable(element.translationKey()), profile.resistance(element));
        }
        resistanceEntry(entries, Component.translatable("hud.dimensional_mana.appraisal.trait.physical"), profile.typeResistance("physical"));
        resistanceEntry(entries, Component.translatable("hud.dimensional_mana.appraisal.trait.explosion"), profile.typeResistance("explosion"));
        resistanceEntry(entries, Component.translatable("hud.dimensional_mana.appraisal.trait.magic_crit"), profile.special("magic_crit"));
        resistanceEntry(entries, Component.translatable("hud.dimensional_mana.appraisal.trait.melt"), profile.special("melt"));
        if (entries.isEmpty()) {
            source.sendSuccess(() -> Component.translatable("command.dimensional_mana.mob.resist_none")
                    .withStyle(net.minecraft.ChatFormatting.DARK_GRAY), false);
            return 1;
        }
        Component joined = entries.get(0);
        for (int i = 1; i < entries.size(); i++) {
            joined = Component.literal("").append(joined)
                    .append(Component.literal(" · ").withStyle(net.minecraft.ChatFormatting.DARK_GRAY))
                    .append(entries.get(i));
        }
        Component line = joined;
        source.sendSuccess(() -> Component.empty()
                .append(Component.translatable("command.dimensional_mana.mob.resist_label")
                        .withStyle(net.minecraft.ChatFormatting.AQUA))
                .append(line), false);
        return 1;
    }

    /**
     * Takes a boxed Double so that null can mean "not set". Null maps to the default label; any
     * other value is formatted as a number.
     */
    private static Component statValue(Double value) {
        return value == null
                ? Component.translatable("command.dimensional_mana.mob.value_default")
                : Component.literal(format(value));
    }

    /**
     * Checks in order: the config must be loaded, then the key must be known to MobProfile. Only
     * after that is the id normalized and the value written. The key decides whether the value
     * goes to the stat store or the resistance store, and it is shortened before writing. The
     * confirmation is broadcast to operators; the follow-up hint goes only to the caller.
     */
    private static int mobSet(CommandSourceStack source, ResourceLocation id, String key, double value) {
        if (!MobCombatConfig.SPEC.isLoaded()) {
            return configNotReady(source);
        }
        if (!MobProfile.knownKey(key)) {
            source.sendFailure(Component.translatable("command.dimensional_mana.mob.bad_key", key));
            return 0;
        }
        String mobId = MobProfile.normalizeId(id.toString());
        boolean stat = MobProfile.isStatKey(key);
        String shortKey = MobProfile.shortKey(key);
        MobCombatConfig.writeMobValue(stat, mobId, shortKey, value);
        source.sendSuccess(() -> Component.translatable("command.dimensional_mana.mob.set", mobId, shortKey, format(value))
                .withStyle(ChatFormatting.GREEN), true);
        source.sendSuccess(() -> Component.translatable("command.dimensional_mana.mob.set_hint")
                .withStyle(ChatFormatting.GRAY), false);
        return 1;
    }

    /**
     * Uses the same guards and key handling as mobSet. When nothing was stored under the key, a
     * grey notice is still sent through sendSuccess, but the command result is 0.
     */
    private static int mobRemove(CommandSourceStack source, ResourceLocation id, String key) {
        if (!MobCombatConfig.SPEC.isLoaded()) {
            return configNotReady(source);
        }
        if (!MobProfile.knownKey(key)) {
            source.sendFailure(Component.translatable("command.dimensional_mana.mob.bad_key", key));
            return 0;
        }
        String mobId = MobProfile.normalizeId(id.toString());
        boolean stat = MobProfile.isStatKey(key);
        String shortKey = MobProfile.shortKey(key);
        boolean removed = MobCombatConfig.removeMobValue(stat, mobId, shortKey);
        source.sendSuccess(() -> Component.translatable(
                        removed ? "command.dimensional_mana.mob.remove" : "command.dimensional_mana.mob.remove_none",
                        mobId, shortKey)
                .withStyle(removed ? ChatFormatting.GREEN : ChatFormatting.GRAY), false);
        return removed ? 1 : 0;
    }

    /**
     * Only the config-loaded check applies here, since no key is involved. The reset is reported
     * whether or not the mob had any overrides.
     */
    private static int mobReset(CommandSourceStack source, ResourceLocation id) {
        if (!MobCombatConfig.SPEC.isLoaded()) {
            return configNotReady(source);
        }
        String mobId = MobProfile.normalizeId(id.toString());
        MobCombatConfig.resetMob(mobId);
        source.sendSuccess(() -> Component.translatable("command.dimensional_mana.mob.reset", mobId)
                .withStyle(ChatFormatting.YELLOW), true);
        return 1;
    }

    /**
     * Walks only the entities of the level the command runs in, not every dimension, and refreshes
     * each Mob the combat system manages. The count of refreshed mobs is broadcast to operators.
     * This command does not check whether the mob config is loaded.
     */
    private static int mobRefresh(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        int count = 0;
        for (Entity candidate : level.getAllEntities()) {
            if (candidate instanceof Mob mob
                    && MobCombatSystem.isManagedMob(mob)) {
                // 清除旧数据后重新初始化：资源以当前生效的预设/配置为准。
                mob.getPersistentData().remove("DimensionalMana");
                // Runs only after the stored tag has been removed, so init rebuilds the mob's data
                // instead of finding the old data in place.
                ManaData.init(mob);
                count++;
            }
        }
        // count changes inside the loop, so this final copy is what the message lambda captures.
        int refreshed = count;
        source.sendSuccess(() -> Component.translatable("command.dimensional_mana.mob.refresh", refreshed)
                .withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Shared failure path for mob commands that write config before it has loaded; returns 0 so
     * the command reports failure.
     */
    private static int configNotReady(CommandSourceStack source) {
        source.sendFailure(Component.translatable("command.dimensional_mana.mob.not_loaded"));
        return 0;
    }

    /**
     * The returned count selects between the green compact message and the grey "none" message;
     * the command returns 1 in both cases.
     */
    private static int mobCompact(CommandSourceStack source) {
        if (!MobCombatConfig.SPEC.isLoaded()) {
            return configNotReady(source);
        }
        int lists = MobCombatConfig.compactLists();
        source.sendSuccess(() -> Component.translatable(
                        lists > 0 ? "command.dimensional_mana.mob.compact" : "command.dimensional_mana.mob.compact_none", lists)
                .withStyle(lists > 0 ? ChatFormatting.GREEN : ChatFormatting.GRAY), false);
        return 1;
    }

    /**
     * The value is already limited to 0 through 1,000,000,000 by the argument type. The message
     * reads mana back from ManaData after the change and sync, so it shows what was stored, not
     * the raw argument.
     */
    private static int setMana(CommandSourceStack source, ServerPlayer player, double value) {
        ManaData.setMana(player, value, true);
        sync(player);
        source.sendSuccess(() -> Component.translatable(
                "command.dimensional_mana.mana.success",
                player.getDisplayName(),
                format(ManaData.get(player).mana())
        ), true);
        return 1;
    }

    /**
     * Sets battle qi, pushes the new values to that player, and reports the stored amount read
     * back from ManaData.
     */
    private static int setBattleQi(CommandSourceStack source, ServerPlayer player, int value) {
        ManaData.setBattleQi(player, value);
        sync(player);
        source.sendSuccess(() -> Component.translatable(
                "command.dimensional_mana.battle_qi.success",
                player.getDisplayName(),
                ManaData.get(player).battleQi()
        ), true);
        return 1;
    }

    /**
     * Unlike the other setters, this reports the requested value instead of reading the maximum
     * back from ManaData.
     */
    private static int setMaxMana(CommandSourceStack source, ServerPlayer player, double value) {
        ManaData.setMaxMana(player, value);
        sync(player);
        source.sendSuccess(() -> Component.translatable(
                "command.dimensional_mana.max_mana.success",
                player.getDisplayName(),
                format(value)
        ), true);
        return 1;
    }

    /**
     * Sets the maximum battle qi, syncs, and reports the stored maximum read back after the
     * change.
     */
    private static int setMaxBattleQi(CommandSourceStack source, ServerPlayer player, int value) {
        ManaData.setMaxBattleQi(player, value);
        sync(player);
        source.sendSuccess(() -> Component.translatable(
                "command.dimensional_mana.max_battle_qi.success",
                player.getDisplayName(),
                ManaData.get(player).maxBattleQi()
        ), true);
        return 1;
    }

    /**
     * Clears the player's transient casting state before unlocking all spells, then reports
     * through debugSuccess.
     */
    private static int unlockSpells(CommandSourceStack source, ServerPlayer player) {
        SpellCasting.clearTransientState(player);
        SpellData.unlockAll(player);
        return debugSuccess(source, player, "command.dimensional_mana.unlock_spells.success");
    }

    /**
     * Unlocks every element talent for the player, then reports through debugSuccess.
     */
    private static int unlockElements(CommandSourceStack source, ServerPlayer player) {
        ElementTalentData.unlockAll(player);
        return debugSuccess(source, player, "command.dimensional_mana.unlock_elements.success");
    }

    /**
     * After maxing skills, it sends both the progression payload and the mana sync, so the client
     * receives both kinds of state.
     */
    private static int maxSkills(CommandSourceStack source, ServerPlayer player) {
        MagicProgression.maxAllSkills(player);
        ProgressSyncPayload.send(player);
        sync(player);
        return debugSuccess(source, player, "command.dimensional_mana.max_skills.success");
    }

    /**
     * Runs every unlock in one pass: elements, then spells after clearing transient casting state,
     * then magic skills and qi progression. After that it refills mana and battle qi and sends
     * both payloads.
     */
    private static int unlockAll(CommandSourceStack source, ServerPlayer player) {
        ElementTalentData.unlockAll(player);
        SpellCasting.clearTransientState(player);
        SpellData.unlockAll(player);
        MagicProgression.maxAllSkills(player);
        QiProgression.maxAll(player);
        // The maxima are read after the progression calls, so the refill uses whatever caps those
        // calls leave in place.
        ManaData.setMana(player, ManaData.get(player).maxMana(), false);
        ManaData.setBattleQi(player, ManaData.get(player).maxBattleQi());
        ProgressSyncPayload.send(player);
        sync(player);
        return debugSuccess(source, player, "command.dimensional_mana.unlock_all.success");
    }

    /**
     * Flips the global cooldown switch, broadcasts the change, and then resends spell state to
     * every online player, since the switch is not tied to one player.
     */
    private static int setGlobalCooldown(CommandSourceStack source, boolean enabled) {
        ManaCheats.setGlobalCooldown(enabled);
        source.sendSuccess(() -> Component.translatable(
                enabled ? "command.dimensional_mana.cooldown.global_on"
                        : "command.dimensional_mana.cooldown.global_off").withStyle(ChatFormatting.AQUA), true);
        resyncAll(source);
        return 1;
    }

    /**
     * Changes only this player's setting and resends spell state to that player alone.
     */
    private static int setPlayerCooldown(CommandSourceStack source, ServerPlayer player, boolean enabled) {
        ManaCheats.setPlayerCooldown(player, enabled);
        SpellSyncPayload.send(player);
        source.sendSuccess(() -> Component.translatable(
                enabled ? "command.dimensional_mana.cooldown.player_on"
                        : "command.dimensional_mana.cooldown.player_off",
                player.getDisplayName()).withStyle(ChatFormatting.AQUA), true);
        // When a player's cooldown is enabled while the global switch is off, the caller is also
        // shown the global-off hint.
        if (enabled && !ManaCheats.globalCooldown()) {
            hintGlobalOff(source);
        }
        return 1;
    }

    /**
     * Clears the player's spell cooldowns and resends spell state so the cleared cooldowns reach
     * that player.
     */
    private static int resetCooldown(CommandSourceStack source, ServerPlayer player) {
        SpellCasting.clearCooldowns(player);
        SpellSyncPayload.send(player);
        source.sendSuccess(() -> Component.translatable(
                "command.dimensional_mana.cooldown.reset", player.getDisplayName())
                .withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Shows the player's own cooldown setting next to the global switch, each rendered through
     * toggle.
     */
    private static int cooldownStatus(CommandSourceStack source, ServerPlayer player) {
        source.sendSuccess(() -> Component.translatable(
                "command.dimensional_mana.cooldown.status",
                player.getDisplayName(),
                toggle(ManaCheats.cooldownEnabled(player)),
                toggle(ManaCheats.globalCooldown())).withStyle(ChatFormatting.AQUA), false);
        return 1;
    }

    /**
     * Updates the global mana-cost switch and broadcasts the change; no payload is sent here.
     */
    private static int setGlobalManaCost(CommandSourceStack source, boolean enabled) {
        ManaCheats.setGlobalManaCost(enabled);
        source.sendSuccess(() -> Component.translatable(
                enabled ? "command.dimensional_mana.manacost.global_on"
                        : "command.dimensional_mana.manacost.global_off").withStyle(ChatFormatting.LIGHT_PURPLE), true);
        return 1;
    }

    /**
     * Sets one player's mana-cost switch and broadcasts it. When enabling while the global switch
     * is off, it adds the same hint used by the cooldown command.
     */
    private static int setPlayerManaCost(CommandSourceStack source, ServerPlayer player, boolean enabled) {
        ManaCheats.setPlayerManaCost(player, enabled);
        source.sendSuccess(() -> Component.translatable(
                enabled ? "command.dimensional_mana.manacost.player_on"
                        : "command.dimensional_mana.manacost.player_off",
                player.getDisplayName()).withStyle(ChatFormatting.LIGHT_PURPLE), true);
        if (enabled && !ManaCheats.globalManaCost()) {
            hintGlobalOff(source);
        }
        return 1;
    }

    /**
     * Sends the global-off hint only to the caller, with broadcast false.
     */
    private static void hintGlobalOff(CommandSourceStack source) {
        source.sendSuccess(() -> Component.translatable("command.dimensional_mana.hint.global_off")
                .withStyle(ChatFormatting.GRAY), false);
    }

    /**
     * Shows the player's mana-cost setting next to the global switch.
     */
    private static int manaCostStatus(CommandSourceStack source, ServerPlayer player) {
        source.sendSuccess(() -> Component.translatable(
                "command.dimensional_mana.manacost.status",
                player.getDisplayName(),
                toggle(ManaCheats.manaCostEnabled(player)),
                toggle(ManaCheats.globalManaCost())).withStyle(ChatFormatting.LIGHT_PURPLE), false);
        return 1;
    }

    /**
     * Builds the spell_crit branch. A bare call acts as status for the caller, and set always
     * needs an explicit player plus a percent from 0 to 100. clear works on the caller or on a
     * named player.
     */
    private static LiteralArgumentBuilder<net.minecraft.commands.CommandSourceStack> spellCritCommand() {
        return Commands.literal("spell_crit")
                .requires(source -> source.hasPermission(2))
                .executes(context -> spellCritStatus(context.getSource(),
                        context.getSource().getPlayerOrException()))
                .then(Commands.literal("status")
                        .executes(context -> spellCritStatus(context.getSource(),
                                context.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> spellCritStatus(context.getSource(),
                                        EntityArgument.getPlayer(context, "player")))))
                .then(Commands.literal("set")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("percent", DoubleArgumentType.doubleArg(0.0D, 100.0D))
                                        .executes(context -> setSpellCrit(context.getSource(),
                                                EntityArgument.getPlayer(context, "player"),
                                                DoubleArgumentType.getDouble(context, "percent"))))))
                .then(Commands.literal("clear")
                        .executes(context -> clearSpellCrit(context.getSource(),
                                context.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> clearSpellCrit(context.getSource(),
                                        EntityArgument.getPlayer(context, "player")))));
    }

    /**
     * Stores the cheat chance as a fraction, so 35 becomes 0.35. The message then shows the total
     * chance read back from SpellAttributes, which can differ from the value that was set.
     */
    private static int setSpellCrit(CommandSourceStack source, ServerPlayer player, double percent) {
        SpellAttributes.setCheatCritChance(player, percent / 100.0D);
        source.sendSuccess(() -> Component.translatable(
                "command.dimensional_mana.spell_crit.set",
                player.getDisplayName(),
                critPercent(SpellAttributes.critChance(player))).withStyle(ChatFormatting.RED), true);
        return 1;
    }

    /**
     * clear_none is chosen when there was no cheat value to remove; the command returns 1 either
     * way.
     */
    private static int clearSpellCrit(CommandSourceStack source, ServerPlayer player) {
        boolean removed = SpellAttributes.clearCheatCritChance(player);
        source.sendSuccess(() -> Component.translatable(
                removed ? "command.dimensional_mana.spell_crit.clear"
                        : "command.dimensional_mana.spell_crit.clear_none",
                player.getDisplayName()).withStyle(ChatFormatting.YELLOW), true);
        return 1;
    }

    /**
     * Shows three figures: the total, the total minus the cheat part, and the cheat part. With a
     * total of 0.45 and a cheat part of 0.35, the middle figure is 10.0%.
     */
    private static int spellCritStatus(CommandSourceStack source, ServerPlayer player) {
        double total = SpellAttributes.critChance(player);
        double cheat = SpellAttributes.cheatCritChance(player);
        source.sendSuccess(() -> Component.translatable(
                "command.dimensional_mana.spell_crit.status",
                player.getDisplayName(),
                critPercent(total),
                critPercent(total - cheat),
                critPercent(cheat)).withStyle(ChatFormatting.RED), false);
        return 1;
    }

    /**
     * Formats a fraction with one decimal using Locale.ROOT, so 0.35 becomes "35.0%".
     */
    private static String critPercent(double ratio) {
        return String.format(Locale.ROOT, "%.1f%%", ratio * 100.0D);
    }

    /**
     * Maps a boolean to the translatable on or off label used in the status messages.
     */
    private static Component toggle(boolean enabled) {
        return Component.translatable(enabled
                ? "command.dimensional_mana.toggle.on" : "command.dimensional_mana.toggle.off");
    }

    /**
     * Returns early when the source has no server; otherwise it sends SpellSyncPayload to each
     * player currently online.
     */
    private static void resyncAll(CommandSourceStack source) {
        if (source.getServer() == null) {
            return;
        }
        for (ServerPlayer online : source.getServer().getPlayerList().getPlayers()) {
            SpellSyncPayload.send(online);
        }
    }

    /**
     * Shared success reply for the debug subcommands. It is broadcast to operators and always
     * returns 1.
     */
    private static int debugSuccess(CommandSourceStack source, ServerPlayer player, String key) {
        source.sendSuccess(() -> Component.translatable(key, player.getDisplayName()), true);
        return 1;
    }

    /**
     * Packs one snapshot into a ManaSyncPayload sent only to this player. The exhaustion state
     * goes out as a flag that is true while exhaustionTicks is above 0. The configured overcharge
     * safe ratio is sent along with the resource values.
     */
    private static void sync(ServerPlayer player) {
        ManaData.Snapshot data = ManaData.get(player);
        PacketDistributor.sendToPlayer(
                player,
                new ManaSyncPayload(
                        data.mana(),
                        data.maxMana(),
                        data.battleQi(),
                        data.maxBattleQi(),
                        data.exhaustionTicks() > 0,
                        ManaConfig.OVERCHARGE_SAFE_RATIO.get()
                )
        );
    }

    /**
     * Whole numbers print without decimals and others print with two: 20.0 becomes "20" and 12.5
     * becomes "12.50". No locale is given here, so the decimal separator follows the JVM default
     * locale, unlike the percent helpers.
     */
    private static String format(double value) {
        return value == Math.rint(value)
                ? String.format("%.0f", value)
                : String.format("%.2f", value);
    }

    private ManaCommands() {
    }

    /**
     * Handler shape shared by the debug subcommands, which lets debugPlayerCommand take their
     * method references. The int it returns is the command result.
     */
    @FunctionalInterface
    private interface DebugAction {
        int run(CommandSourceStack source, ServerPlayer player);
    }
}
