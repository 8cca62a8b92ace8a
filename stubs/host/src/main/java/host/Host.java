// The stand-in host: starts a server with the mods found on the class path loaded through their
// descriptors, a world and a player, then reads console lines. A line starting with "/" runs as a
// command of the current player; other lines are host verbs that stand in for what a player does.
// What players are told is printed. Start: ./run NNN_part [--client]
package host;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.FurnaceMenu;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.items.IItemHandler;
import org.lwjgl.glfw.GLFW;
import standin.GameEvents;
import standin.Output;

public final class Host {
    private static final String VERBS = """
        ai <entity type> [steps]
        aim <player|entity type|none> | aim block <x> <y> <z> (client)
        as <name>
        attack block <x> <y> <z> | attack <player|entity type>
        block <x> <y> <z>
        break <x> <y> <z>
        brew <ingredient> [base potion]
        button <id>
        chest (client: its screen too)
        click <x> <y> [right] [shift] | click widget <n> [position 0..1] (client)
        console <command>
        craft <result item> [count]
        curio <slot> <item id>
        deny dig
        die
        dig [block]
        dimension <overworld|the_end>
        drag <x> <y> <toX> <toY> (client)
        draw <player|entity type> (client)
        dscast [<ability id>|none]
        effect <id> [seconds|infinite] [amplifier]
        explode <x> <y> <z> [power]
        fall <blocks>
        fish <item> [count]
        food
        frame [<dx> <dy>] (client)
        furnace <result item> [count]
        give <item> [count]
        glide <dx> <dz> | glide off
        goto <x> <y> <z>
        grind <item> [item] (an item or hand)
        hands (client)
        hold <attack|use|both|none|key mapping> [client ticks] (client)
        hud (client)
        insert <x> <y> <z> <item> [count]
        inspect <player|entity type>
        items
        join <name>
        jump
        pickup
        key <mapping> (client)
        language <code> (client)
        leave [name]
        look <yaw> <pitch>
        loot <table>
        menu
        motion
        mount <entity type> <vehicle entity type>
        newchunk <chunk x> <chunk z> [structure tag or id]
        op <level>
        payload <payload record class> [values...]
        message <channel message class> [values...]
        place <block> <x> <y> <z> [facing]
        quit
        raid [omen level]
        register item <id>
        release
        reload <entity type>
        respawn
        ride <entity type>
        say <text>
        screen [<x> <y>] | screen config <mod id> | screen title | screen close (client)
        scroll <x> <y> <amount> (client)
        select <slot>
        shift <slot>
        shoot <arrow|spectral_arrow|trident> <player|entity type> [speed <v>] [crit] [fire] [silent] [punch <n>] [pierce <n>] [potion <id>] [effect <id>] [channeling]
        sign <x> <y> <z> [text]
        sleep <x> <y> <z> | wake
        sneak [on|off]
        sound <sound id> <x> <y> <z> [source]
        spawnat <x> <y> <z> [mob category]
        sprint <dx> <dz> | sprint off
        status
        swap
        swing (client)
        tab <tab>
        tame <entity type>
        tick [n]
        tooltip [shift] (client)
        trade <xp> (0: shows the villagers)
        type <text> (client)
        use item | use block <x> <y> <z> | use entity <player|entity type>
        useon <x> <y> <z> [back]
        wear <slot> <item id>
        """;
    private static Path gameDir = Path.of("runs");
    private final boolean client;
    private final List<Loader> loaders = new ArrayList<>();
    private MinecraftServer server = new net.minecraft.client.server.IntegratedServer(gameDir.resolve("world"));
    private ServerPlayer player;

    private Host(boolean client) {
        this.client = client;
    }

    public static Path gameDir() {
        return gameDir;
    }

    /** Starts the host in a game folder (config/ and the world live there); with client, the client side too. */
    public static Host start(Path dir, boolean client) {
        gameDir = dir;
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Bootstrap.bootStrap();
        if (client) {
            Minecraft.getInstance().gameDirectory = dir.toFile();
        }
        Host host = new Host(client);
        for (Loader loader : List.of(new ForgeLoader(), new NeoForgeLoader(), new FabricModLoader())) {
            if (chosen(loader) && loader.load(client)) {
                host.loaders.add(loader);
            }
        }
        host.loaders.forEach(l -> l.setup(client));
        if (client) {
            // the client's resource reload opens the sound device (SoundEngine.loadLibrary: Library.init)
            Minecraft.getInstance().getSoundManager().reload();
        }
        net.minecraft.world.item.Items.loadTags();
        if (client) {
            net.minecraft.client.gui.screens.worldselection.WorldOpenFlows.creator = host::createWorld;
        }
        host.open();
        return host;
    }

    /** The server starts, the loaders hearing of it as the game's does, and Dev joins. */
    private void open() {
        loaders.forEach(l -> l.serverStarting(server));
        GameEvents.fire(l -> l.levelLoad(server.overworld()));
        GameEvents.fire(l -> l.serverStarted(server));
        player = join("Dev");
    }

    /** The world is saved and its server stops (the console's quit). */
    public void close() {
        server.saveEverything(false, true, true);
        // the stopping server unloads its levels, each with its chunks
        server.getAllLevels().forEach(level -> GameEvents.fire(l -> l.levelUnload(level)));
        GameEvents.fire(l -> l.serverStopped(server));
    }

    /**
     * The Create World screen's Create New World (044): the client leaves its world, which closes,
     * and a new world starts in a folder of its own, saves/New World (New World (1) and on if taken),
     * its overworld made by the screen's generator; Dev joins it.
     */
    private void createWorld(net.minecraft.world.level.levelgen.WorldDimensions dimensions) {
        Minecraft.getInstance().setScreen(null);
        Minecraft.getInstance().disconnect();
        close();
        Path folder = gameDir.resolve("saves").resolve("New World");
        for (int n = 1; Files.exists(folder); n++) {
            folder = gameDir.resolve("saves").resolve("New World (" + n + ")");
        }
        server = new net.minecraft.client.server.IntegratedServer(folder);
        server.overworld().getChunkSource().generator = dimensions.overworld();
        open();
    }

    /**
     * Whether a start loads that loader's mods: all, unless -Dhost.loader (./run's --loader) names one,
     * forge, neoforge or fabric, for a part whose mods of one id on several loaders undo each other.
     */
    static boolean chosen(Loader loader) {
        String only = System.getProperty("host.loader", "");
        return only.isEmpty() || loader.getClass().getSimpleName().toLowerCase(java.util.Locale.ROOT).startsWith(only);
    }

    public MinecraftServer server() {
        return server;
    }

    /** The player whose commands and actions the console lines are. */
    public ServerPlayer player() {
        return player;
    }

    public boolean isClient() {
        return client;
    }

    /**
     * A player joins, with operator rights (level 4) as in a single player world with cheats (Player
     * gives it the UUID an offline world gives that name). With the client, the first player to join
     * is the one the client plays as.
     */
    public ServerPlayer join(String name) {
        ServerPlayer joined = new ServerPlayer(server, server.overworld(), name);
        joined.setPermissionLevel(4);
        if (client && Minecraft.getInstance().player == null) {
            Minecraft.getInstance().joinServer(server, joined);
        } else if (client && Minecraft.getInstance().player.getUUID().equals(joined.getUUID())) {
            // the client's player back: the server's new entity id, as a login gives it
            Minecraft.getInstance().player.setId(joined.getId());
        }
        server.getPlayerList().placeNewPlayer(joined);
        return joined;
    }

    /** Whether the current player is the one the client plays as (with the client side). */
    private boolean isClientPlayer() {
        LocalPlayer local = Minecraft.getInstance().player;
        return client && local != null && local.getUUID().equals(player.getUUID());
    }

    /** Runs one console line and returns what was printed meanwhile. */
    public List<String> run(String line) {
        List<String> printed = new ArrayList<>();
        var previous = Output.sink;
        Output.sink = text -> {
            printed.add(text);
            previous.accept(text);
        };
        try {
            if (client) {
                // the client thread runs what other threads queued for it since the last line
                Minecraft.getInstance().runAllTasks();
            }
            if (line.startsWith("/")) {
                // a client command (Forge's ClientCommandHandler) runs on the client and is not sent to the server
                if (!(isClientPlayer() && GameEvents.any(l -> l.clientCommand(line.substring(1))))) {
                    server.getCommands().performPrefixedCommand(CommandSourceStack.of(player), line);
                }
            } else if (!line.isBlank()) {
                verb(line.trim().split("\\s+"));
            }
        } catch (RuntimeException e) {
            Output.line("Cannot do that: " + e);
        } finally {
            Output.sink = previous;
        }
        return printed;
    }

    private void verb(String[] words) {
        switch (words[0]) {
            case "tick" -> {
                int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int i = 0; i < count; i++) {
                    server.tickServer();
                }
            }
            case "join" -> player = join(words[1]);
            case "leave" -> {
                ServerPlayer leaving = words.length > 1 ? server.getPlayerList().getPlayerByName(words[1]) : player;
                server.getPlayerList().remove(leaving);
                if (client && Minecraft.getInstance().player != null && Minecraft.getInstance().player.getUUID().equals(leaving.getUUID())) {
                    Minecraft.getInstance().disconnect();
                }
                if (leaving == player && !server.getPlayerList().getPlayers().isEmpty()) {
                    player = server.getPlayerList().getPlayers().get(0);
                }
            }
            case "as" -> player = server.getPlayerList().getPlayerByName(words[1]);
            case "op" -> player.setPermissionLevel(Integer.parseInt(words[1]));
            case "register" -> registerItem(new ResourceLocation(words[2]));
            case "curio" -> wearCurio(words[1], new ResourceLocation(words[2]));
            case "dig" -> {
                String name = words.length > 1 ? words[1] : "stone";
                Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(name));
                float speed = player.getDigSpeed(block.defaultBlockState(), BlockPos.containing(player.getX(), player.getY(), player.getZ()).below());
                Output.line(speed > 0 ? "Dig speed on " + name + ": " + speed : Character.toUpperCase(name.charAt(0)) + name.substring(1) + " can't be mined (dig speed " + speed + ")");
            }
            case "deny" -> {
                ForgeLoader.denyDigging();
                Output.line("Another handler now cancels every BreakSpeed event");
            }
            case "effect" -> {
                // as vanilla's /effect give: seconds (default 30, or "infinite") and amplifier (default 0)
                MobEffect effect = BuiltInRegistries.MOB_EFFECT.get(new ResourceLocation(words[1]));
                if (effect == null) {
                    Output.line("Unknown effect " + words[1]);
                    return;
                }
                int duration = words.length < 3 ? 600 : words[2].equals("infinite") ? MobEffectInstance.INFINITE_DURATION : Integer.parseInt(words[2]) * 20;
                int amplifier = words.length > 3 ? Integer.parseInt(words[3]) : 0;
                player.addEffect(new MobEffectInstance(effect, duration, amplifier, false, true, true), player);
            }
            case "die" -> player.die(new DamageSource("generic", null));
            case "give" -> {
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(words[1]));
                if (item == null) {
                    Output.line("Unknown item " + words[1]);
                } else {
                    player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, words.length > 2 ? Integer.parseInt(words[2]) : 1));
                    Output.line(player.getScoreboardName() + " holds " + player.getMainHandItem());
                }
            }
            case "sign" -> {
                BlockPos pos = new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
                String text = String.join(" ", Arrays.copyOfRange(words, 4, words.length));
                SignBlockEntity sign = new SignBlockEntity(pos);
                // part 024: " | " parts the text into the sign's lines (four at most)
                String[] lines = text.split(" \\| ", 4);
                var front = sign.getFrontText();
                for (int i = 0; i < lines.length; i++) {
                    front = front.setMessage(i, Component.literal(lines[i]));
                }
                sign.setText(front, true);
                player.serverLevel().setBlockEntity(sign);
                Output.line("Placed a sign at " + pos + (text.isEmpty() ? " with no text" : " reading \"" + text + "\""));
            }
            case "useon" -> useOn(new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])),
                words.length < 5 || !words[4].equals("back"));
            case "tab" -> {
                CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.parse(words[1]));
                Output.line(tab == null ? "Unknown tab " + words[1] : "Tab " + words[1] + ": " + (tab.getDisplayItems().isEmpty() ? "(empty)"
                    : tab.getDisplayItems().stream().map(stack -> stack.getItem().toString()).collect(Collectors.joining(", "))));
            }
            case "wear" -> {
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(words[2]));
                if (item == null) {
                    Output.line("Unknown item " + words[2]);
                } else {
                    player.setItemSlot(EquipmentSlot.valueOf(words[1].toUpperCase(java.util.Locale.ROOT)), new ItemStack(item));
                }
            }
            case "glide" -> {
                if (words[1].equals("off")) {
                    player.stopFallFlying();
                    player.setDeltaMovement(Vec3.ZERO);
                } else {
                    player.startFallFlying();
                    player.setDeltaMovement(new Vec3(Double.parseDouble(words[1]), 0, Double.parseDouble(words[2])));
                }
            }
            case "sprint" -> {
                boolean off = words[1].equals("off");
                player.setSprinting(!off);
                player.setDeltaMovement(off ? Vec3.ZERO : new Vec3(Double.parseDouble(words[1]), 0, Double.parseDouble(words[2])));
            }
            case "food" -> Output.line("food " + player.getFoodData().getFoodLevel() + ", saturation " + player.getFoodData().getSaturationLevel()
                + ", exhaustion " + player.getFoodData().getExhaustionLevel());
            case "respawn" -> {
                if (player.getHealth() > 0.0F) {
                    Output.line(player.getScoreboardName() + " is not dead");
                } else {
                    player = server.getPlayerList().respawn(player, false);
                }
            }
            case "break" -> {
                BlockPos pos = blockPos(words, 1);
                String block = player.level().getBlockState(pos).toString();
                boolean broken = player.gameMode.destroyBlock(pos);
                Output.line(player.getScoreboardName() + (broken ? " broke " : " could not break ") + block + " at " + pos);
            }
            case "attack" -> {
                if (words[1].equals("block")) {
                    player.gameMode.handleBlockBreakAction(blockPos(words, 2), ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, Direction.UP, 320, 0);
                } else {
                    Entity target = server.getPlayerList().getPlayerByName(words[1]);
                    target = target != null ? target : lastEntity(words[1]);
                    if (target == null) {
                        Output.line("No player or entity " + words[1]);
                    } else {
                        if (isClientPlayer()) {
                            GameEvents.fire(l -> l.attackStart(Minecraft.getInstance().player, InteractionHand.MAIN_HAND));
                        }
                        player.attack(target);
                    }
                }
            }
            case "use" -> {
                InteractionResult result = switch (words[1]) {
                    case "item" -> {
                        if (isClientPlayer()) {
                            // the client uses the item first, in its own level, as the game does before it tells the server
                            LocalPlayer local = Minecraft.getInstance().player;
                            // the loaders' hooks hear of it on the client too (NeoForge's RightClickItem), as MultiPlayerGameMode.useItem
                            if (GameEvents.result(l -> l.useItem(local, local.level(), InteractionHand.MAIN_HAND).getResult()) == InteractionResult.PASS) {
                                local.getMainHandItem().getItem().use(Minecraft.getInstance().level, local, InteractionHand.MAIN_HAND);
                            }
                        }
                        yield player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
                    }
                    case "block" -> {
                        BlockPos pos = blockPos(words, 2);
                        BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5), Direction.UP, pos, false);
                        yield player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
                    }
                    case "entity" -> {
                        Entity target = entity(words[2]);
                        if (target instanceof net.minecraft.world.entity.LivingEntity living && isClientPlayer()) {
                            // the client uses the held item on the entity first, as the game does before it tells the server
                            LocalPlayer local = Minecraft.getInstance().player;
                            local.getMainHandItem().getItem().interactLivingEntity(local.getMainHandItem(), local, living, InteractionHand.MAIN_HAND);
                        }
                        yield target == null ? null : player.interactOn(target, InteractionHand.MAIN_HAND);
                    }
                    default -> null;
                };
                if (result != null) {
                    Output.line(player.getScoreboardName() + " " + String.join(" ", words) + ": " + result);
                }
            }
            case "key" -> {
                KeyMapping key = KeyMapping.get(words[1]);
                if (key == null) {
                    Output.line("No key mapping " + words[1]);
                } else {
                    if (key.getKey().getType() == InputConstants.Type.KEYSYM && !key.isUnbound()) {
                        // a keyboard key goes down and up through the window's key callback
                        long window = Minecraft.getInstance().getWindow().getWindow();
                        Minecraft.getInstance().keyboardHandler.keyPress(window, key.getKey().getValue(), 0, GLFW.GLFW_PRESS, 0);
                        Minecraft.getInstance().keyboardHandler.keyPress(window, key.getKey().getValue(), 0, GLFW.GLFW_RELEASE, 0);
                    } else {
                        key.click();
                    }
                    Minecraft.getInstance().tick();
                }
            }
            case "hud" -> {
                GuiGraphics graphics = new GuiGraphicsExtractor(Minecraft.getInstance());
                graphics.recordFills = words.length > 1 && words[1].equals("fills");
                Minecraft.getInstance().gui.render(graphics, 0.0F);
                graphics.drawnText.forEach(text -> Output.line("[hud] " + text));
                if (graphics.drawnText.isEmpty()) {
                    Output.line("[hud] nothing drawn");
                }
            }
            case "hold" -> {
                // holds the attack and use buttons, or a key mapping, from now on (released by "hold none"), through client ticks
                KeyMapping mapping = KeyMapping.get(words[1]);
                if (mapping != null) {
                    mapping.setDown(true);
                } else {
                    Minecraft.getInstance().options.keyAttack.setDown(words[1].equals("attack") || words[1].equals("both"));
                    Minecraft.getInstance().options.keyUse.setDown(words[1].equals("use") || words[1].equals("both"));
                }
                if (words[1].equals("none")) {
                    KeyMapping.releaseAll();
                }
                for (int i = words.length > 2 ? Integer.parseInt(words[2]) : 1; i > 0; i--) {
                    Minecraft.getInstance().tick();
                }
                Output.line(player.getScoreboardName() + " holds " + player.getMainHandItem());
            }
            case "status" -> Output.line(player.getScoreboardName() + ": armor " + player.getArmorValue() + "; effects: "
                + (player.getActiveEffects().isEmpty() ? "none" : player.getActiveEffects().stream().map(e -> e + (e.isAmbient() ? ", ambient" : "")
                    + (e.isVisible() ? "" : ", no particles")).collect(Collectors.joining("; "))));
            case "place" -> {
                Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(words[1]));
                if (block == null) {
                    Output.line("Unknown block " + words[1]);
                    return;
                }
                BlockPos pos = blockPos(words, 2);
                if (words.length > 5) {
                    player.setYRot(Direction.valueOf(words[5].toUpperCase(java.util.Locale.ROOT)).toYRot());
                }
                BlockHitResult hit = new BlockHitResult(pos.getCenter(), Direction.UP, pos, false);
                var state = block.getStateForPlacement(new BlockPlaceContext(player, InteractionHand.MAIN_HAND, ItemStack.EMPTY, hit));
                // as Forge: the block is set, then the loaders hear of it (the placed block in the world);
                // cancelled, the block that was there comes back
                var before = player.level().getBlockState(pos);
                player.level().setBlock(pos, state, 3);
                if (GameEvents.any(l -> l.placeBlock(player.level(), player, pos, state))) {
                    player.level().setBlock(pos, before, 3);
                    Output.line(player.getScoreboardName() + " could not place " + state + " at " + pos);
                    return;
                }
                Output.line(player.getScoreboardName() + " placed " + state + " at " + pos);
            }
            case "goto" -> {
                player.setPos(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                player.setDeltaMovement(Vec3.ZERO);
                if (isClientPlayer()) {
                    // the server tells the client where its player now is
                    Minecraft.getInstance().player.setPos(player.position());
                    Minecraft.getInstance().player.setDeltaMovement(Vec3.ZERO);
                }
            }
            case "motion" -> {
                Output.line(player.getScoreboardName() + " at " + player.position() + ", motion " + player.getDeltaMovement());
                if (isClientPlayer()) {
                    LocalPlayer local = Minecraft.getInstance().player;
                    Output.line("[client] " + local.getScoreboardName() + " at " + local.position() + ", motion " + local.getDeltaMovement()
                        + (local.onGround() ? ", on the ground" : ", in the air") + ", pose " + local.getPose() + ", size " + local.getBbWidth() + " x " + local.getBbHeight());
                }
            }
            case "fall" -> {
                if (words.length > 2) {
                    // or the last entity of that type lands so, on the block under it
                    Entity faller = lastEntity(words[2]);
                    BlockPos under = BlockPos.containing(faller.getX(), faller.getY() - 0.2, faller.getZ());
                    faller.level().getBlockState(under).getBlock().fallOn(faller.level(), faller.level().getBlockState(under), under, faller, Float.parseFloat(words[1]));
                    Output.line(faller.getType() + " fell " + words[1] + " blocks");
                    return;
                }
                // the player lands after falling that far: the game calls fallOn of the block under the feet, which calls causeFallDamage
                float health = player.getHealth();
                BlockPos on = BlockPos.containing(player.getX(), player.getY() - 0.2, player.getZ());
                BlockState onState = player.level().getBlockState(on);
                onState.getBlock().fallOn(player.level(), onState, on, player, Float.parseFloat(words[1]));
                setOnGround(true);
                boolean hurt = player.getHealth() < health;
                Output.line(player.getScoreboardName() + " fell " + words[1] + " blocks: " + (hurt ? "health " + health + " -> " + player.getHealth() : "no damage")
                    + "; effects " + player.getActiveEffects());
            }
            case "hands" -> {
                // the client's player holds what the server's player holds, as the game syncs it
                LocalPlayer local = Minecraft.getInstance().player;
                for (InteractionHand hand : InteractionHand.values()) {
                    local.setItemInHand(hand, player.getItemInHand(hand).copy());
                }
                new ItemInHandRenderer(Minecraft.getInstance()).renderHandsWithItems(0.0F, new PoseStack(), new MultiBufferSource.BufferSource(), local, 15728880);
            }
            case "screen" -> {
                Minecraft minecraft = Minecraft.getInstance();
                if (words.length > 2 && words[1].equals("config")) {
                    Screen screen = loaders.stream().map(l -> l instanceof NeoForgeLoader n ? n.configScreen(words[2], minecraft.screen)
                            : l instanceof FabricModLoader f ? f.configScreen(words[2], minecraft.screen)
                            : l instanceof ForgeLoader f ? f.configScreen(words[2], minecraft.screen) : null)
                        .filter(java.util.Objects::nonNull).findFirst().orElse(null);
                    if (screen == null) {
                        Output.line("No config screen for " + words[2]);
                    } else {
                        minecraft.setScreen(screen);
                    }
                } else if (words.length > 1 && words[1].equals("title")) {
                    minecraft.setScreen(new net.minecraft.client.gui.screens.TitleScreen());
                } else if (words.length > 1 && words[1].equals("create_world")) {
                    // the title screen's Singleplayer, Create New World (044)
                    minecraft.setScreen(new net.minecraft.client.gui.screens.worldselection.CreateWorldScreen());
                } else if (words.length > 1 && words[1].equals("close") && minecraft.screen != null) {
                    minecraft.screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
                }
                // screen <x> <y>: drawn with the mouse there (tooltips show)
                boolean mouse = words.length > 2 && !words[1].equals("config");
                if (mouse) {
                    moveMouse(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
                }
                printScreen(mouse ? Integer.parseInt(words[1]) : -1, mouse ? Integer.parseInt(words[2]) : -1);
            }
            case "select" -> player.getInventory().selected = Integer.parseInt(words[1]);
            case "click" -> {
                Screen screen = Minecraft.getInstance().screen;
                double x;
                double y;
                if (words[1].equals("widget")) {
                    if (screen == null) {
                        Output.line("[screen] none open");
                        return;
                    }
                    // click widget <n> [position]: on widget n, a slider at that position (0..1)
                    AbstractWidget widget = screen.children().get(Integer.parseInt(words[2]));
                    x = words.length > 3 ? widget.getX() + 4 + Double.parseDouble(words[3]) * (widget.getWidth() - 8) : widget.getX() + widget.getWidth() / 2.0;
                    y = widget.getY();
                } else {
                    x = Double.parseDouble(words[1]);
                    y = Double.parseDouble(words[2]);
                }
                // a frame is drawn before the click, with the mouse where it clicks, as the game draws one every frame
                moveMouse(x, y);
                if (screen != null) {
                    screen.extractRenderState(new GuiGraphicsExtractor(Minecraft.getInstance()), (int) x, (int) y, 0.0F);
                }
                frameEnd();
                // click <x> <y> right: the right mouse button; shift: with Shift held; a loader's handler may take the click first
                int button = Arrays.asList(words).contains("right") ? 1 : 0;
                Screen.shiftDown = Arrays.asList(words).contains("shift");
                mouseButton(button, GLFW.GLFW_PRESS);
                mouseButton(button, GLFW.GLFW_RELEASE);
                Screen.shiftDown = false;
                Minecraft.getInstance().tick();
                printScreen(-1, -1);
            }
            case "shoot" -> shoot(words);
            case "block" -> Output.line("Block at " + blockPos(words, 1) + ": " + player.level().getBlockState(blockPos(words, 1)));
            case "brew" -> {
                // a brewing stand brews the ingredient into the held bottle, or into a new bottle of the potion named
                ItemStack bottle = words.length > 2 ? PotionContents.createItemStack(Items.POTION, BuiltInRegistries.POTION.getHolder(
                    ResourceKey.create(Registries.POTION, ResourceLocation.parse(words[2]))).orElseThrow()) : player.getMainHandItem();
                ItemStack result = server.potionBrewing().mix(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(words[1]))), bottle);
                if (result.isEmpty()) {
                    Output.line("Nothing brews from " + bottle + " with " + words[1]);
                } else {
                    player.setItemInHand(InteractionHand.MAIN_HAND, result);
                    Output.line(player.getScoreboardName() + " brewed " + result);
                }
            }
            case "look" -> {
                player.setYRot(Float.parseFloat(words[1]));
                player.setXRot(Float.parseFloat(words[2]));
                if (isClientPlayer()) {
                    Minecraft.getInstance().player.setYRot(player.getYRot());
                    Minecraft.getInstance().player.setXRot(player.getXRot());
                }
            }
            case "tooltip" -> {
                // hovers over the held item in the inventory screen, holding Shift if asked
                ItemStack stack = player.getMainHandItem();
                List<Component> lines = new ArrayList<>(List.of(stack.getHoverName()));
                stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT, lines::add, TooltipFlag.NORMAL);
                attributeLines(stack, lines);
                Screen.shiftDown = words.length > 1 && words[1].equals("shift");
                GameEvents.fire(l -> l.itemTooltip(stack, Minecraft.getInstance().player, lines));
                Screen.shiftDown = false;
                lines.forEach(line -> Output.line("[tooltip] " + line.getString()));
            }
            case "sneak" -> player.setShiftKeyDown(words.length < 2 || words[1].equals("on"));
            case "menu" -> {
                AbstractContainerMenu menu = player.containerMenu;
                if (menu == player.inventoryMenu) {
                    Output.line(player.getScoreboardName() + " has no menu open");
                    return;
                }
                List<String> slots = new ArrayList<>();
                for (Slot slot : menu.slots) {
                    if (slot.hasItem()) {
                        slots.add(slot.index + ": " + slot.getItem());
                    }
                }
                Output.line("Menu " + BuiltInRegistries.MENU.getKey(menu.getType()) + " #" + menu.containerId + "; slots " + menu.slots.size()
                    + (slots.isEmpty() ? ", all empty" : ", " + String.join(", ", slots)));
                if (menu instanceof net.minecraft.world.inventory.MerchantMenu merchant) {
                    for (int i = 0; i < merchant.getOffers().size(); i++) {
                        Output.line("Offer " + i + ": " + merchant.getOffers().get(i) + ", used " + merchant.getOffers().get(i).getUses());
                    }
                }
            }
            case "offer" -> {
                // the trading screen's pick of an offer (the client's select-trade packet): its costs go from the inventory into the payments
                if (!(player.containerMenu instanceof net.minecraft.world.inventory.MerchantMenu menu) || !menu.stillValid(player)) {
                    Output.line(player.getScoreboardName() + " is trading with no one");
                    return;
                }
                menu.setSelectionHint(Integer.parseInt(words[1]));
                menu.tryMoveItems(Integer.parseInt(words[1]));
                Output.line("Payments " + menu.getSlot(0).getItem() + ", " + menu.getSlot(1).getItem() + "; result " + menu.getSlot(2).getItem());
            }
            case "button" -> {
                AbstractContainerMenu menu = player.containerMenu;
                boolean taken = menu.clickMenuButton(player, Integer.parseInt(words[1]));
                Output.line("Button " + words[1] + (taken ? " taken" : " refused"));
            }
            case "shift" -> {
                player.containerMenu.shiftClick(player, Integer.parseInt(words[1]));
            }
            case "slot" -> {
                // part 099: a left click on a slot of the open menu, as the client's click packet
                player.containerMenu.clicked(Integer.parseInt(words[1]), 0, net.minecraft.world.inventory.ClickType.PICKUP, player);
            }
            case "insert" -> {
                // as a hopper or pipe: through the item capability, slot by slot
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(words[4]));
                ItemStack stack = new ItemStack(item, words.length > 5 ? Integer.parseInt(words[5]) : 1);
                net.minecraft.world.level.block.entity.BlockEntity be = player.level().getBlockEntity(blockPos(words, 1));
                IItemHandler handler = be == null ? null : be.getCapability(net.minecraftforge.common.capabilities.ForgeCapabilities.ITEM_HANDLER, null).orElse(null);
                if (handler == null) {
                    Output.line("No item handler at " + blockPos(words, 1));
                    return;
                }
                for (int slot = 0; slot < handler.getSlots() && !stack.isEmpty(); slot++) {
                    stack = handler.insertItem(slot, stack, false);
                }
                Output.line("Inserted; " + stack.getCount() + " did not fit");
            }
            case "toss" -> {
                // 001: the player tosses the whole main-hand stack (Ctrl+Q): an item entity at its eyes, which the
                // loaders hear of (Forge's ItemTossEvent); cancelled, it stays out of the world
                ItemStack tossed = player.getMainHandItem().copy();
                player.getInventory().setItem(player.getInventory().selected, ItemStack.EMPTY);
                ItemEntity item = new ItemEntity(player.level(), player.getX(), player.getEyeY() - 0.3, player.getZ(), tossed);
                boolean cancelled = false;
                for (standin.GameListener listener : standin.GameEvents.LISTENERS) {
                    cancelled |= listener.itemTossed(player, item);
                }
                if (!cancelled) {
                    player.level().addFreshEntity(item);
                }
                Output.line(player.getScoreboardName() + (cancelled ? " could not toss " : " tossed ") + tossed);
            }
            case "items" -> {
                List<String> items = player.serverLevel().getAllEntities().stream().filter(e -> e instanceof ItemEntity).map(Object::toString).toList();
                Output.line(items.size() + " items in the world" + (items.isEmpty() ? "" : ":"));
                items.forEach(Output::line);
            }
            case "type" -> {
                // types the text into the open screen's focused box, a character at a time
                Screen screen = Minecraft.getInstance().screen;
                String text = String.join(" ", Arrays.copyOfRange(words, 1, words.length));
                text.chars().forEach(c -> screen.charTyped((char) c, 0));
                printScreen();
            }
            case "scroll" -> {
                if (Minecraft.getInstance().screen == null) {
                    // with no screen open the wheel turns in the world, through the mouse handler
                    Minecraft.getInstance().mouseHandler.onScroll(Minecraft.getInstance().getWindow().getWindow(), 0.0, Double.parseDouble(words[3]));
                    Output.line(player.getScoreboardName() + " selects slot " + Minecraft.getInstance().player.getInventory().selected);
                    return;
                }
                Minecraft.getInstance().screen.mouseScrolled(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                printScreen();
            }
            case "drag" -> {
                // presses the left button at x y, holds it a quarter of a second (a shorter press is a click), moves to toX toY and lets go there
                Screen screen = Minecraft.getInstance().screen;
                double x = Double.parseDouble(words[1]);
                double y = Double.parseDouble(words[2]);
                double toX = Double.parseDouble(words[3]);
                double toY = Double.parseDouble(words[4]);
                moveMouse(x, y);
                mouseButton(0, GLFW.GLFW_PRESS);
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                moveMouse(toX, toY);
                screen.mouseDragged(toX, toY, 0, toX - x, toY - y);
                frameEnd();
                mouseButton(0, GLFW.GLFW_RELEASE);
                printScreen();
            }
            case "inspect" -> {
                Entity entity = server.getPlayerList().getPlayerByName(words[1]) != null ? server.getPlayerList().getPlayerByName(words[1]) : lastEntity(words[1]);
                Output.line(entity instanceof LivingEntity living ? living.getType() + ": health " + living.getHealth() + "/" + living.getMaxHealth()
                    + ", armor " + living.getArmorValue() + ", effects " + living.getActiveEffects() + (living.isOnFire() ? ", on fire" : "")
                    : entity != null ? entity.getType() + " at " + entity.position() + ", motion " + entity.getDeltaMovement() : "No " + words[1]);
            }
            case "loot" -> {
                ResourceLocation id = ResourceLocation.parse(words[1]);
                Object table = server.getLootData().getLootTable(id);
                Output.line(table == net.minecraft.world.level.storage.loot.LootTable.EMPTY ? "No loot table " + id : "Loot table " + id + ": " + table);
            }
            case "reload" -> {
                if (words[1].equals("block")) {
                    // the block entity there is saved and a new one loaded from that, as when its chunk unloads and loads
                    BlockPos pos = blockPos(words, 2);
                    net.minecraft.world.level.block.entity.BlockEntity saved = player.level().getBlockEntity(pos);
                    if (saved == null) {
                        Output.line("No block entity at " + pos);
                        return;
                    }
                    CompoundTag tag = saved.saveWithoutMetadata(player.level().registryAccess());
                    BlockState state = player.level().getBlockState(pos);
                    var loaded = ((net.minecraft.world.level.block.EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                    loaded.loadWithComponents(tag, player.level().registryAccess());
                    player.level().setBlockEntity(loaded);
                    Output.line("Reloaded " + BuiltInRegistries.BLOCK.getKey(state.getBlock()) + " at " + pos.toShortString() + " from " + tag);
                    return;
                }
                // the entity is saved and loaded again, as when its chunk unloads and loads (the stand-in's saved data holds no position)
                Entity saved = entity(words[1]);
                CompoundTag tag = new CompoundTag();
                if (saved != null && saved.save(tag)) {
                    saved.discard();
                    Entity loaded = EntityType.loadEntityRecursive(tag, saved.level(), e -> e);
                    loaded.moveTo(saved.getX(), saved.getY(), saved.getZ(), saved.getYRot(), saved.getXRot());
                    player.serverLevel().addFreshEntity(loaded);
                    Output.line("Reloaded " + loaded.getType() + " from " + tag);
                }
            }
            case "draw" -> {
                // the client draws the entity, seen from where the player stands (the client's own player as the client has it)
                Entity drawn = entity(words[1]);
                if (drawn != null) {
                    LocalPlayer local = Minecraft.getInstance().player;
                    Entity shown = local != null && local.getUUID().equals(drawn.getUUID()) ? local : drawn;
                    Minecraft.getInstance().getEntityRenderDispatcher().render(shown, drawn.getX() - player.getX(), drawn.getY() - player.getY(), drawn.getZ() - player.getZ(),
                        drawn.getYRot(), 0.0F, new PoseStack(), new MultiBufferSource.BufferSource(), 15728880);
                }
            }
            case "anvil" -> {
                // puts the main-hand item (left) and the offhand item (right) into an anvil and shows what the loaders make of them
                long[] cost = {0, 0};
                ItemStack result = ItemStack.EMPTY;
                for (standin.GameListener listener : standin.GameEvents.LISTENERS) {
                    ItemStack made = listener.anvilUpdate(player, player.getMainHandItem(), player.getOffhandItem(), "", cost);
                    result = made.isEmpty() ? result : made;
                }
                Output.line(result.isEmpty() ? "Anvil result: none" : "Anvil result: " + result + (result.hasTag() ? " " + result.getTag() : "")
                    + ", " + cost[0] + " levels, " + cost[1] + " of the right input");
            }
            case "grind" -> {
                // opens a grindstone, puts one of each item (hand: a copy of the main-hand stack) into its inputs and shows the result slot
                GrindstoneMenu menu = new GrindstoneMenu(player.nextContainerCounter(), player.getInventory());
                player.containerMenu = menu;
                for (int i = 1; i < Math.min(words.length, 3); i++) {
                    menu.getSlot(i - 1).set(words[i].equals("hand") ? player.getMainHandItem().copy() : new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(words[i]))));
                }
                Output.line("Grindstone result: " + menu.getSlot(2).getItem());
            }
            case "release" -> {
                boolean using = player.isUsingItem();
                player.releaseUsingItem();
                Output.line(player.getScoreboardName() + (using ? " released " + player.getMainHandItem() : " is using nothing"));
            }
            case "sound" -> {
                // something in the world plays a sound there (a step, a hit...), in the player's level
                net.minecraft.sounds.SoundSource source = words.length > 5
                    ? net.minecraft.sounds.SoundSource.valueOf(words[5].toUpperCase(java.util.Locale.ROOT)) : net.minecraft.sounds.SoundSource.HOSTILE;
                if (words.length == 3) {
                    // or at the last entity of that type (the game's playSound at an entity)
                    player.serverLevel().playSound(null, lastEntity(words[2]), net.minecraft.sounds.SoundEvent.createVariableRangeEvent(new ResourceLocation(words[1])),
                        source, 1.0F, 1.0F);
                    return;
                }
                player.serverLevel().playSound(null, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                    net.minecraft.sounds.SoundEvent.createVariableRangeEvent(new ResourceLocation(words[1])), source, 1.0F, 1.0F);
            }
            case "trade" -> {
                // the last villager summoned gets a trade's experience (as a trade in its menu gives it); the villagers are shown
                if (lastEntity("villager") instanceof Villager villager) {
                    villager.rewardTradeXp(Integer.parseInt(words[1]));
                }
                villagers();
            }
            case "swap" -> {
                // the loaders hear of it first (NeoForge's LivingSwapItemsEvent.Hands; part 003); cancelled, nothing moves
                if (GameEvents.any(l -> l.swapHands(player))) {
                    Output.line(player.getScoreboardName() + " could not swap hands");
                    return;
                }
                ItemStack main = player.getMainHandItem();
                player.setItemInHand(InteractionHand.MAIN_HAND, player.getOffhandItem());
                player.setItemInHand(InteractionHand.OFF_HAND, main);
                Output.line(player.getScoreboardName() + " holds " + player.getMainHandItem() + ", off hand " + player.getOffhandItem());
            }
            case "swing" -> {
                // the client's player swings at the air (a left click on nothing): the arm swings and
                // the attack cooldown starts over, then the client ticks; the loaders hear of the click first
                LocalPlayer local = Minecraft.getInstance().player;
                if (GameEvents.any(l -> l.mouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0))) {
                    Output.line(local.getScoreboardName() + " does not swing (the click was cancelled)");
                    return;
                }
                Minecraft.getInstance().tick();
                GameEvents.fire(l -> l.attackStart(local, InteractionHand.MAIN_HAND));
                local.swinging = false;
                local.swing(InteractionHand.MAIN_HAND);
                local.resetAttackStrengthTicker();
                GameEvents.fire(l -> l.emptyLeftClick(local));
                boolean swung = local.swinging;
                Minecraft.getInstance().tick();
                Output.line(local.getScoreboardName() + (swung ? " swings" : " does not swing") + (Minecraft.getInstance().screen == null ? "" : " (a screen is open)"));
            }
            case "console" -> {
                // console <command>: typed into the server's console, not as a player
                int result = server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), String.join(" ", Arrays.copyOfRange(words, 1, words.length)));
                Output.line("Console result: " + result);
            }
            case "fish" -> {
                List<ItemStack> catches = new ArrayList<>(List.of(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(words[1])),
                    words.length > 2 ? Integer.parseInt(words[2]) : 1)));
                if (GameEvents.any(l -> l.itemFished(player, catches))) {
                    Output.line(player.getScoreboardName() + " lost the catch");
                } else {
                    catches.forEach(stack -> Output.line(player.getScoreboardName() + " caught " + stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem())));
                    catches.forEach(player.getInventory()::add);
                }
            }
            case "mount" -> {
                Entity rider = lastEntity(words[1]);
                Entity vehicle = lastEntity(words[2]);
                Output.line(rider == null || vehicle == null ? "No " + words[1] + " or " + words[2]
                    : rider.getType() + (rider.startRiding(vehicle) ? " rides " : " could not ride ") + vehicle.getType());
            }
            case "furnace" -> {
                SimpleContainer furnace = new SimpleContainer(3);
                furnace.setItem(2, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(words[1])), words.length > 2 ? Integer.parseInt(words[2]) : 1));
                player.containerMenu = new FurnaceMenu(1, player.getInventory(), furnace);
            }
            case "craft" -> {
                var menu = new net.minecraft.world.inventory.CraftingMenu(1, player.getInventory());
                menu.getSlot(0).set(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(words[1])), words.length > 2 ? Integer.parseInt(words[2]) : 1));
                player.containerMenu = menu;
            }
            case "chest" -> {
                ChestMenu menu = ChestMenu.threeRows(1, player.getInventory(), new SimpleContainer(27));
                player.containerMenu = menu;
                if (isClientPlayer()) {
                    LocalPlayer local = Minecraft.getInstance().player;
                    local.containerMenu = menu;
                    Minecraft.getInstance().setScreen(new ContainerScreen(menu, local.getInventory(), Component.translatable("container.chest")));
                    printScreen();
                }
            }
            // part 053: the player's body touches what lies within a block of it (as the game's player each tick): items are picked up
            case "pickup" -> {
                int before = player.getInventory().items.stream().mapToInt(net.minecraft.world.item.ItemStack::getCount).sum();
                for (net.minecraft.world.entity.Entity touched : player.level().getEntities(player, player.getBoundingBox().inflate(1.0D, 0.5D, 1.0D))) {
                    if (!touched.isRemoved()) {
                        touched.playerTouch(player);
                    }
                }
                int after = player.getInventory().items.stream().mapToInt(net.minecraft.world.item.ItemStack::getCount).sum();
                Output.line(player.getScoreboardName() + " picks up " + (after - before) + " items");
            }
            case "jump" -> {
                // the player leaves the ground (with the client, its player there too), as a jump's first tick
                setOnGround(false);
                player.setDeltaMovement(0.0, 0.0, 0.0);
                player.jumpFromGround();
                Output.line(player.getScoreboardName() + " jumps");
            }
            // part 060: a frame of the client's drawing
            case "frame" -> {
                // the mouse moved dx dy pixels since the last frame; the frame turns the player by it, places
                // the camera and works out the light map, as the game does each frame
                Minecraft minecraft = Minecraft.getInstance();
                if (words.length > 2) {
                    minecraft.mouseHandler.onMove(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                }
                minecraft.mouseHandler.handleAccumulatedMovement();
                GameEvents.fire(l -> l.renderFrame(1.0F, false));
                net.minecraft.client.Camera camera = minecraft.gameRenderer.getMainCamera();
                if (loaders.stream().anyMatch(l -> l instanceof FabricModLoader)) {
                    // a Fabric mod's versions: the later ones' first step (060)
                    camera.alignWithEntity(1.0F);
                } else {
                    // Forge 1.20.1 and NeoForge 1.21.1 place it by Camera.setup (part 107's camera mixin hooks there)
                    camera.setup(minecraft.level, minecraft.getCameraEntity(), !minecraft.options.getCameraType().isFirstPerson(),
                        minecraft.options.getCameraType() == net.minecraft.client.CameraType.THIRD_PERSON_FRONT, 1.0F);
                }
                GameEvents.fire(l -> l.cameraSetup(minecraft.gameRenderer, camera, 1.0F));
                double fov = minecraft.options.fov().get();
                for (standin.GameListener listener : GameEvents.LISTENERS) {
                    fov = listener.fieldOfView(camera, 1.0F, fov);
                }
                GameEvents.fire(l -> l.renderLevel(new PoseStack(), camera, 1.0F));
                var cameraState = new net.minecraft.client.renderer.state.level.CameraRenderState();
                camera.extractRenderState(cameraState, 1.0F);
                var lightmap = new net.minecraft.client.renderer.state.LightmapRenderState();
                new net.minecraft.client.renderer.LightmapRenderStateExtractor().extract(lightmap, 1.0F);
                LocalPlayer local = minecraft.player;
                Output.line("[frame] camera at " + cameraState.pos + ", yaw " + camera.getYRot() + ", pitch " + camera.getXRot()
                    + (cameraState.smartCull ? ", smart culling" : ", no smart culling") + "; " + local.getScoreboardName() + " yaw "
                    + local.getYRot() + ", pitch " + local.getXRot() + "; field of view " + fov + "; light map brightness " + lightmap.brightness);
                GameEvents.fire(l -> l.renderFrame(1.0F, true));
            }
            // part 098: something explodes (as TNT does)
            case "explode" -> {
                float power = words.length > 4 ? Float.parseFloat(words[4]) : 4.0F;
                BlockPos pos = blockPos(words, 1);
                player.level().explode(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, power, net.minecraft.world.level.Level.ExplosionInteraction.TNT);
                Output.line("Explosion of power " + power + " at " + pos);
            }
            // part 042: chat as the player (the server decorates the line and sends it to everyone)
            // part 024 (eabal browser): a server plugin's game message to the player (a shop's receipt, a /bal reply, a whisper)
            case "told" -> {
                boolean actionBar = words.length > 1 && words[1].equals("actionbar");
                String text = String.join(" ", Arrays.copyOfRange(words, actionBar ? 2 : 1, words.length));
                player.displayClientMessage(Component.literal(text), actionBar);
            }
            case "say" -> {
                String text = String.join(" ", Arrays.copyOfRange(words, 1, words.length));
                if (isClientPlayer()) {
                    // the client sends it through its connection
                    Minecraft.getInstance().getConnection().sendChat(text);
                } else {
                    player.connection.handleChat(text);
                }
            }
            // part 112: the client's game language, as its language screen sets it
            case "language" -> Minecraft.getInstance().getLanguageManager().setSelected(words[1]);
            // part 075 (dream melon): a chunk is generated anew, inside a structure if a tag is given
            case "newchunk" -> {
                ServerLevel level = player.serverLevel();
                int chunkX = Integer.parseInt(words[1]);
                int chunkZ = Integer.parseInt(words[2]);
                var chunkPos = new net.minecraft.world.level.ChunkPos(chunkX, chunkZ);
                var chunkBox = new net.minecraft.world.level.levelgen.structure.BoundingBox(
                    chunkX << 4, level.getMinBuildHeight(), chunkZ << 4, (chunkX << 4) + 15, level.getMaxBuildHeight() - 1, (chunkZ << 4) + 15);
                var generator = level.getChunkSource().getGenerator();
                if (words.length > 3) {
                    // a registered structure's id places that structure (part 090), else an anonymous one in the tag
                    var registered = level.registryAccess().registryOrThrow(Registries.STRUCTURE).get(ResourceLocation.parse(words[3]));
                    var tag = net.minecraft.tags.TagKey.create(Registries.STRUCTURE, ResourceLocation.parse(words[3]));
                    // a structure that starts in the chunk generates its pieces there, as the game's structure starts step (part 082)
                    var start = registered == null ? net.minecraft.world.level.levelgen.structure.StructureStart.INVALID_START
                        : registered.generate(level.registryAccess(), generator, generator.getBiomeSource(), level.getChunkSource().randomState(),
                            null, level.getSeed(), chunkPos, 0, level, biome -> true);
                    // one whose pieces are not stood in covers the whole chunk, bottom to top
                    level.structures.add(start.isValid() ? net.minecraft.world.level.StructureManager.Placed.of(registered, tag, start.getPieces())
                        : new net.minecraft.world.level.StructureManager.Placed(registered != null ? registered : new net.minecraft.world.level.levelgen.structure.Structure() {
                        }, tag, chunkBox));
                }
                // the pieces of the structures generated so far that cross the chunk are placed in it, clipped to it (the features step)
                for (var placed : List.copyOf(level.structures)) {
                    if (!placed.pieces().isEmpty() && placed.box().intersects(chunkBox)) {
                        placed.start().placeInChunk(level, level.structureManager(), generator, level.getRandom(), chunkBox, chunkPos);
                    }
                }
                // the blocks already placed in the chunk stand for what generation put there; then it loads as new
                var chunk = (net.minecraft.world.level.chunk.LevelChunk) level.getChunk(chunkX, chunkZ, net.minecraft.world.level.chunk.status.ChunkStatus.FULL, true);
                GameEvents.fire(l -> l.chunkLoad(chunk, true));
                Output.line("Chunk " + chunkX + " " + chunkZ + " generated" + (words.length > 3 ? " inside " + words[3] : "") + " and loaded");
            }
            // part 052 (jujutsu creature adjustment): one natural spawn attempt at the spot
            case "spawnat" -> naturalSpawn(blockPos(words, 1), words.length > 4
                ? net.minecraft.world.entity.MobCategory.valueOf(words[4].toUpperCase(java.util.Locale.ROOT)) : net.minecraft.world.entity.MobCategory.MONSTER);
            // part 030: the player gets off what it rides and on an entity, as a right click on a saddled mount or a boat
            case "ride" -> {
                Entity vehicle = lastEntity(words[1]);
                player.stopRiding();
                Output.line(vehicle == null ? "No " + words[1]
                    : player.getScoreboardName() + (player.startRiding(vehicle) ? " rides " : " could not ride ") + vehicle.getType());
            }
            // part 115: the player's world becomes another dimension (the stand-in has one level); a raid starts at the player
            case "dimension" -> {
                var from = player.serverLevel().dimension();
                var to = words[1].equals("the_end") ? net.minecraft.world.level.Level.END
                    : words[1].equals("the_nether") ? net.minecraft.world.level.Level.NETHER : net.minecraft.world.level.Level.OVERWORLD;
                // the loaders hear of it first, as on going through a portal (Forge's EntityTravelToDimensionEvent: cancelled, it stays)
                if (!from.equals(to) && GameEvents.any(l -> l.travelToDimension(player, to))) {
                    Output.line(player.getScoreboardName() + " is in " + from.location());
                    return;
                }
                player.serverLevel().dimension = to;
                // the player is told it changed dimension (part 067), as on going through a portal
                if (!from.equals(player.serverLevel().dimension())) {
                    GameEvents.fire(l -> l.playerChangedDimension(player, from, player.serverLevel().dimension()));
                }
                Output.line(player.getScoreboardName() + " is in " + player.serverLevel().dimension().location());
            }
            case "raid" -> {
                net.minecraft.world.entity.raid.Raid raid = player.serverLevel().startRaid(player.blockPosition(), words.length > 1 ? Integer.parseInt(words[1]) : 1);
                Output.line("Raid at " + raid.getCenter().toShortString() + ", omen level " + raid.getRaidOmenLevel());
            }
            // part 054 (maid better gap): the last tamable entity of a type becomes the player's, as taming it does
            case "tame" -> {
                Entity tamed = lastEntity(words[1]);
                if (tamed instanceof net.minecraft.world.entity.TamableAnimal animal) {
                    animal.setOwnerUUID(player.getUUID());
                    Output.line(animal.getType() + " is tamed by " + player.getScoreboardName());
                } else if (tamed instanceof net.minecraft.world.entity.animal.horse.AbstractHorse horse) {
                    horse.tameWithName(player);
                    Output.line(horse.getType() + " is tamed by " + player.getScoreboardName());
                } else {
                    Output.line("No tamable " + words[1]);
                }
            }
            // 048_idxianidxianaquapir: the player casts a spell of its spellbook at a level (Iron's Spellbooks' cast key; by
            // name, as the host is not built on that stand-in); what the spell tells the player follows
            case "cast" -> {
                int spellLevel = words.length > 2 ? Integer.parseInt(words[2]) : 1;
                try {
                    Object spell = Class.forName("io.redspace.ironsspellbooks.api.registry.SpellRegistry").getMethod("getSpell", String.class).invoke(null, words[1]);
                    @SuppressWarnings({"unchecked", "rawtypes"})
                    Class<Enum> source = (Class<Enum>) Class.forName("io.redspace.ironsspellbooks.api.spells.CastSource");
                    Object started = spell.getClass().getMethod("attemptInitiateCast", ItemStack.class, int.class, net.minecraft.world.level.Level.class,
                            net.minecraft.world.entity.player.Player.class, source, boolean.class, String.class)
                        .invoke(spell, player.getMainHandItem(), spellLevel, player.level(), player, Enum.valueOf(source, "SPELLBOOK"), true, "mainhand");
                    Output.line(player.getScoreboardName() + (Boolean.TRUE.equals(started) ? " casts " : " can't cast ") + spell + " " + spellLevel);
                } catch (ReflectiveOperationException e) {
                    Output.line("No spell caster for " + words[1]);
                }
            }
            // 066_mod28dd4a60: the client's crosshair on an entity, for its offhand attack key
            case "aim" -> {
                if (words[1].equals("block")) {
                    // aim block <x> <y> <z>: the crosshair on that block's top face (107's shop key)
                    BlockPos pos = blockPos(words, 2);
                    Minecraft.getInstance().hitResult = new net.minecraft.world.phys.BlockHitResult(net.minecraft.world.phys.Vec3.atCenterOf(pos), Direction.UP, pos, false);
                    return;
                }
                Entity target = words[1].equals("none") ? null : entity(words[1]);
                Minecraft.getInstance().crosshairPickEntity = target;
                Minecraft.getInstance().hitResult = target == null ? null : new net.minecraft.world.phys.EntityHitResult(target);
                Output.line(target == null ? "Aiming at nothing" : "Aiming at " + target.getName().getString());
            }
            // 074_mod99696844: a mob's AI (its goals and own step), which the stand-in's tick leaves to the engine
            case "ai" -> {
                int steps = words.length > 2 ? Integer.parseInt(words[2]) : 1;
                if (lastEntity(words[1]) instanceof net.minecraft.world.entity.Mob mob) {
                    for (int i = 0; i < steps && !mob.isRemoved() && !mob.isNoAi(); i++) {
                        mob.serverAiStep();
                    }
                    Output.line(mob.getType() + " ran " + steps + " AI steps: health " + mob.getHealth()
                        + (mob instanceof net.minecraft.world.entity.AgeableMob ageable ? ", age " + ageable.getAge() : "") + (mob.isRemoved() ? ", removed" : ""));
                } else {
                    Output.line("No mob " + words[1]);
                }
            }
            // part 003: a payload the client sends, by its record class and its values, handled on the server as the current player's
            case "payload" -> sendPayload(words);
            // part 031: lies down in the bed there (a bed's use), or gets up (the client's Leave Bed)
            case "sleep" -> Output.line(player.getScoreboardName() + player.startSleepInBed(blockPos(words, 1))
                .map(problem -> " could not sleep: " + problem, ok -> " sleeps"));
            case "wake" -> {
                player.stopSleepInBed(false, true);
                Output.line(player.getScoreboardName() + " wakes up");
            }
            // part 031: Dragon Survival's cast key (stubs/dragonsurvival; by name, as the host is not built on that stand-in):
            // the player starts casting that ability or stops (none); then tells what is cast and the abilities' cooldowns
            case "dscast" -> {
                try {
                    Class<?> data = Class.forName("by.dragonsurvivalteam.dragonsurvival.registry.attachments.MagicData");
                    Object magic = data.getMethod("getData", net.minecraft.world.entity.player.Player.class).invoke(null, player);
                    if (words.length > 1 && words[1].equals("none")) {
                        data.getMethod("stopCasting").invoke(magic);
                    } else if (words.length > 1) {
                        data.getMethod("startCasting", ResourceLocation.class).invoke(magic, ResourceLocation.parse(words[1]));
                    }
                    Output.line(player.getScoreboardName() + " casts " + magic);
                } catch (ReflectiveOperationException e) {
                    Output.line("No Dragon Survival stand-in here");
                }
            }
            // part 107: a Forge channel message the client sends (its class; made from the values, ints and the rest
            // by its one constructor's types), encoded, decoded and handled on the server as from the current player
            case "message" -> {
                try {
                    Class<?> type = Class.forName(words[1], true, Thread.currentThread().getContextClassLoader());
                    var constructor = type.getDeclaredConstructors()[0];
                    Class<?>[] types = constructor.getParameterTypes();
                    Object[] values = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        String word = words[2 + i];
                        Class<?> t = types[i];
                        values[i] = t == int.class ? Integer.parseInt(word) : t == byte.class ? Byte.parseByte(word) : t == long.class ? Long.parseLong(word)
                            : t == float.class ? Float.parseFloat(word) : t == double.class ? Double.parseDouble(word)
                            : t == boolean.class ? Boolean.parseBoolean(word) : t == java.util.UUID.class ? java.util.UUID.fromString(word)
                            : t == List.class ? Arrays.stream(word.split(",")).map(id -> new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)))).toList() : word;
                    }
                    constructor.setAccessible(true);
                    Object message = constructor.newInstance(values);
                    if (!net.minecraftforge.network.simple.SimpleChannel.receiveFromClient(message, player)) {
                        Output.line("No channel has " + words[1]);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("message " + words[1] + ": " + e, e);
                }
            }
            default -> Output.line("Unknown verb " + words[0] + "; verbs:\n" + VERBS);
        }
    }

    /** Makes the payload record from the words (a Vec3 takes three) and hands it to the server's handler for its id, from the current player. */
    @SuppressWarnings("unchecked")
    private void sendPayload(String[] words) {
        try {
            Class<?> type = Class.forName(words[1], true, Thread.currentThread().getContextClassLoader());
            var components = type.getRecordComponents();
            Class<?>[] types = new Class<?>[components.length];
            Object[] values = new Object[components.length];
            int at = 2;
            for (int i = 0; i < components.length; i++) {
                Class<?> t = types[i] = components[i].getType();
                if (t == net.minecraft.world.phys.Vec3.class) {
                    values[i] = new net.minecraft.world.phys.Vec3(Double.parseDouble(words[at]), Double.parseDouble(words[at + 1]), Double.parseDouble(words[at + 2]));
                    at += 3;
                } else {
                    String word = words[at++];
                    values[i] = t == int.class ? Integer.parseInt(word) : t == long.class ? Long.parseLong(word) : t == float.class ? Float.parseFloat(word)
                        : t == double.class ? Double.parseDouble(word) : t == boolean.class ? Boolean.parseBoolean(word)
                        : t == byte[].class ? (word.equals("-") ? null : java.util.HexFormat.of().parseHex(word)) : word;
                }
            }
            var constructor = type.getDeclaredConstructor(types);
            constructor.setAccessible(true);
            var payload = (net.minecraft.network.protocol.common.custom.CustomPacketPayload) constructor.newInstance(values);
            var handler = (net.neoforged.neoforge.network.handling.IPayloadHandler<net.minecraft.network.protocol.common.custom.CustomPacketPayload>)
                net.neoforged.neoforge.network.registration.PayloadRegistrar.TO_SERVER.get(payload.type().id());
            if (handler == null) {
                Output.line("No server handler for " + payload.type().id());
                return;
            }
            ServerPlayer sender = player;
            handler.handle(payload, () -> sender);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("payload " + words[1] + ": " + e, e);
        }
    }

    /**
     * NaturalSpawner's spawn at a position, as Forge runs it: the biome's list for the category as
     * PotentialSpawns leaves it, a pick by weight, then a group of its size on the spot, each checked
     * (SpawnPlacementCheck, else the type's rules), finished unless FinalizeSpawn cancels, and added.
     */
    private void naturalSpawn(BlockPos pos, net.minecraft.world.entity.MobCategory category) {
        ServerLevel level = player.serverLevel();
        List<net.minecraft.world.level.biome.MobSpawnSettings.SpawnerData> list = new ArrayList<>(level.getBiome(pos).value().getMobSettings().getMobs(category).unwrap());
        GameEvents.fire(l -> l.potentialSpawns(level, category, pos, list));
        int roll = level.getRandom().nextInt(Math.max(1, list.stream().mapToInt(data -> data.getWeight().asInt()).sum()));
        net.minecraft.world.level.biome.MobSpawnSettings.SpawnerData picked = null;
        for (var data : list) {
            roll -= data.getWeight().asInt();
            if (picked == null && roll < 0) {
                picked = data;
            }
        }
        if (picked == null) {
            Output.line("Spawn at " + pos + ": nothing to spawn " + list);
            return;
        }
        int count = picked.minCount + level.getRandom().nextInt(1 + picked.maxCount - picked.minCount);
        int spawned = 0;
        for (int i = 0; i < count; i++) {
            EntityType<?> type = picked.type;
            Boolean placement = GameEvents.LISTENERS.stream().map(l -> l.spawnPlacement(type, level, net.minecraft.world.entity.MobSpawnType.NATURAL, pos, true))
                .filter(java.util.Objects::nonNull).findFirst().orElse(null);
            boolean allowed = placement != null ? placement
                : net.minecraft.world.entity.SpawnPlacements.checkSpawnRules(type, level, net.minecraft.world.entity.MobSpawnType.NATURAL, pos, level.getRandom());
            if (!allowed || !(type.create(level) instanceof net.minecraft.world.entity.Mob mob)) {
                continue;
            }
            mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
            if (GameEvents.LISTENERS.stream().map(l -> l.spawnPosition(mob, level, net.minecraft.world.entity.MobSpawnType.NATURAL))
                    .filter(java.util.Objects::nonNull).findFirst().orElse(Boolean.TRUE) == Boolean.FALSE) {
                continue;
            }
            if (!GameEvents.any(l -> l.finalizeSpawn(mob, level, net.minecraft.world.entity.MobSpawnType.NATURAL))) {
                mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), net.minecraft.world.entity.MobSpawnType.NATURAL, null);
                spawned += level.addFreshEntity(mob) ? 1 : 0;
            }
        }
        Output.line("Spawn at " + pos + " from " + list + ": " + spawned + " of " + count + " " + picked.type);
    }

    /** The player stands on the ground or not; the client's player, when it is this one, too. */
    private void setOnGround(boolean onGround) {
        player.setOnGround(onGround);
        if (isClientPlayer()) {
            Minecraft.getInstance().player.setOnGround(onGround);
        }
    }

    private static void printScreen() {
        printScreen(-1, -1);
    }

    /**
     * Draws the open screen and prints the text drawn, its widgets' messages among it in their order, then
     * what mods draw at the frame's end, on top.
     */
    private static void printScreen(int mouseX, int mouseY) {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) {
            Output.line("[screen] none open");
        } else {
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(Minecraft.getInstance());
            screen.extractRenderState(graphics, mouseX, mouseY, 0.0F);
            graphics.drawnText.forEach(text -> Output.line("[screen] " + text));
        }
        frameEnd().forEach(text -> Output.line("[screen] " + text));
        printSounds();
    }

    /** The end of the client's frame (GameRenderer.render), where mods draw on top: the text they drew. */
    private static List<String> frameEnd() {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.gameRenderer.render(runsNormally -> 0.0F, true);
        List<String> drawn = List.copyOf(minecraft.renderBuffers().bufferSource().drawnText);
        minecraft.renderBuffers().bufferSource().drawnText.clear();
        return drawn;
    }

    /** The hand moves the mouse to x y of the GUI: the window system has it, then the game's cursor callback. */
    private static void moveMouse(double x, double y) {
        com.mojang.blaze3d.platform.Window window = Minecraft.getInstance().getWindow();
        double windowX = x * window.getWidth() / window.getGuiScaledWidth();
        double windowY = y * window.getHeight() / window.getGuiScaledHeight();
        GLFW.standinCursorPos(windowX, windowY);
        Minecraft.getInstance().mouseHandler.onMove(window.getWindow(), windowX, windowY);
    }

    /** A mouse button goes down or up: the window system has it, then the game's button callback. */
    private static void mouseButton(int button, int action) {
        GLFW.standinMouseButton(button, action);
        Minecraft.getInstance().mouseHandler.onPress(Minecraft.getInstance().getWindow().getWindow(), button, action, 0);
    }

    /** Prints the sounds the client played since the last print. */
    private static void printSounds() {
        Minecraft.getInstance().getSoundManager().played.forEach(sound -> Output.line("[sound] " + sound));
        Minecraft.getInstance().getSoundManager().played.clear();
    }

    /** Registers a plain item under an id, as another mod would. */
    private void registerItem(ResourceLocation id) {
        if (BuiltInRegistries.ITEM.containsKey(id)) {
            Output.line("Item " + id + " is already registered");
            return;
        }
        Registry.register(BuiltInRegistries.ITEM, id, new Item(new Item.Properties()));
        Output.line("Registered item " + id);
    }

    /** Puts a stack of the item into the first curio slot of a slot type (minecraft:air empties it). */
    /** Vanilla's (1.20) attribute lines of the stack's Forge-form modifiers, slot by slot: a weapon's own damage and speed with the player's base. */
    private void attributeLines(ItemStack stack, List<Component> lines) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            com.google.common.collect.Multimap<net.minecraft.world.entity.ai.attributes.Attribute, net.minecraft.world.entity.ai.attributes.AttributeModifier> modifiers = stack.getAttributeModifiers(slot);
            if (modifiers.isEmpty()) {
                continue;
            }
            lines.add(Component.empty());
            lines.add(Component.translatable("item.modifiers." + slot.name().toLowerCase(java.util.Locale.ROOT)).withStyle(net.minecraft.ChatFormatting.GRAY));
            modifiers.forEach((attribute, modifier) -> {
                boolean own = Item.BASE_ATTACK_DAMAGE_UUID.equals(modifier.getId()) || Item.BASE_ATTACK_SPEED_UUID.equals(modifier.getId());
                double amount = modifier.getAmount() + (own ? player.getAttribute(attribute).getBaseValue() : 0.0);
                double shown = modifier.getOperation() == net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION ? amount : amount * 100.0;
                String op = String.valueOf(modifier.getOperation().ordinal() % 3);
                String number = new java.text.DecimalFormat("#.##").format(Math.abs(shown));
                Component name = Component.translatable(attribute.getDescriptionId());
                if (own) {
                    lines.add(Component.literal(" ").append(Component.translatable("attribute.modifier.equals." + op, number, name)).withStyle(net.minecraft.ChatFormatting.DARK_GREEN));
                } else if (amount != 0.0) {
                    lines.add(Component.translatable("attribute.modifier." + (amount > 0 ? "plus." : "take.") + op, number, name));
                }
            });
        }
    }

    private void wearCurio(String slot, ResourceLocation id) {
        Item item = BuiltInRegistries.ITEM.get(id);
        boolean hand = id.toString().equals("minecraft:hand");
        if (item == null && !hand) {
            Output.line("Unknown item " + id);
            return;
        }
        // `hand`: a copy of the main-hand stack
        ItemStack stack = hand ? player.getMainHandItem().copy() : new ItemStack(item);
        // what the slot holds is taken off only if Curios lets it go (Forge's CurioUnequipEvent)
        if (!standin.curios.CuriosInventory.of(player).mayTakeOff(slot, 0)) {
            Output.line(player.getScoreboardName() + " can't take off what curio slot " + slot + " holds");
            return;
        }
        // through the inventory that both forms of the Curios stand-in keep (Forge's LazyOptional, NeoForge's Optional)
        boolean worn = java.util.Optional.of(standin.curios.CuriosInventory.of(player)).map(inventory -> {
            inventory.setEquippedCurio(slot, 0, stack);
            return true;
        }).orElse(false);
        // Curios syncs what is worn to the wearer's client (part 016)
        if (worn && client && Minecraft.getInstance().player != null && Minecraft.getInstance().player.getUUID().equals(player.getUUID())) {
            standin.curios.CuriosInventory.of(Minecraft.getInstance().player).setEquippedCurio(slot, 0, stack.copy());
        }
        String name = player.getScoreboardName();
        Output.line(!worn ? name + " has no curio slots" : stack.isEmpty() ? name + "'s curio slot " + slot + " is empty" : name + " wears " + stack + " in curio slot " + slot);
    }

    /** The player uses the held item on a side of the sign at the position; tells what came of it and the particles sent meanwhile. */
    private void useOn(BlockPos pos, boolean front) {
        ServerLevel level = player.serverLevel();
        if (!(level.getBlockEntity(pos) instanceof SignBlockEntity sign)) {
            Output.line("No sign at " + pos);
            return;
        }
        ItemStack stack = player.getMainHandItem();
        String held = stack.getItem().toString();
        String side = front ? "front" : "back";
        int before = level.sentParticles.size();
        boolean used = SignBlock.useItemOn(stack, level, pos, player, front);
        Output.line("Used " + held + " on the " + side + " of the sign at " + pos + ": " + (used ? "applied" : "nothing happened")
            + "; the " + side + " text " + (sign.getText(front).hasGlowingText() ? "glows" : "does not glow") + "; " + stack.getCount() + " left in hand");
        level.sentParticles.subList(before, level.sentParticles.size()).forEach(p -> Output.line("Particles: " + p));
    }

    /**
     * The player shoots an arrow or throws a trident at a player or at the last entity of a type: it
     * starts one tick's flight short of the target, on the shooter's side, and flies one tick (the
     * server's). Then
     * tells the target's state, the projectile's, and the sounds, bolts and packets that came of it.
     */
    private void shoot(String[] words) {
        ServerLevel level = player.serverLevel();
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(words[1]));
        Entity target = server.getPlayerList().getPlayerByName(words[2]);
        if (target == null) {
            target = level.getAllEntities().stream().filter(e -> String.valueOf(e.getType()).equals(ResourceLocation.parse(words[2]).toString()))
                .reduce((first, last) -> last).orElse(null);
        }
        if (!(type != null && type.create(level) instanceof AbstractArrow projectile) || !(target instanceof LivingEntity living)) {
            Output.line("Can't shoot " + words[1] + " at " + words[2]);
            return;
        }
        List<String> options = Arrays.asList(words).subList(3, words.length);
        double speed = options.contains("speed") ? Double.parseDouble(options.get(options.indexOf("speed") + 1)) : projectile instanceof ThrownTrident ? 2.5 : 3.0;
        Vec3 direction = target.position().subtract(player.position()).normalize();
        Vec3 motion = (direction == Vec3.ZERO ? new Vec3(1, 0, 0) : direction).scale(speed);
        projectile.setOwner(player);
        // where the target will be when the projectile moves: it ticks before the projectile
        projectile.moveTo(target.position().add(target.getDeltaMovement()).subtract(motion));
        projectile.setDeltaMovement(motion);
        projectile.setCritArrow(options.contains("crit"));
        projectile.setSilent(options.contains("silent"));
        if (options.contains("fire")) {
            projectile.setSecondsOnFire(100);
        }
        if (options.contains("punch")) {
            projectile.setKnockback(Integer.parseInt(options.get(options.indexOf("punch") + 1)));
        }
        if (options.contains("pierce")) {
            projectile.setPierceLevel(Byte.parseByte(options.get(options.indexOf("pierce") + 1)));
        }
        if (projectile instanceof Arrow arrow && options.contains("potion")) {
            arrow.setPotion(BuiltInRegistries.POTION.get(ResourceLocation.parse(options.get(options.indexOf("potion") + 1))));
        }
        if (projectile instanceof Arrow arrow && options.contains("effect")) {
            arrow.addEffect(new MobEffectInstance(BuiltInRegistries.MOB_EFFECT.get(ResourceLocation.parse(options.get(options.indexOf("effect") + 1))), 200));
        }
        if (projectile instanceof ThrownTrident trident) {
            trident.setChanneling(options.contains("channeling"));
        }
        level.addFreshEntity(projectile);
        int sounds = level.playedSounds.size();
        int packets = player.connection.sent.size();
        List<Entity> before = level.getAllEntities();
        Output.line(player.getScoreboardName() + " shoots " + type + " at " + target.getDisplayName().getString());
        server.tickServer();
        Output.line(target.getDisplayName().getString() + ": health " + living.getHealth() + ", fire " + living.getRemainingFireTicks() + " ticks, arrows "
            + living.getArrowCount() + ", motion " + living.getDeltaMovement() + ", effects " + living.getActiveEffects());
        Output.line(type + ": " + (projectile.isRemoved() ? "gone" : "motion " + projectile.getDeltaMovement() + ", yaw " + projectile.getYRot()));
        level.playedSounds.subList(sounds, level.playedSounds.size()).forEach(sound -> Output.line("Sound: " + sound));
        level.getAllEntities().stream().filter(e -> e instanceof LightningBolt && !before.contains(e))
            .forEach(e -> Output.line("Lightning bolt at " + e.blockPosition() + ", caused by " + (((LightningBolt) e).getCause() == null ? "nobody" : ((LightningBolt) e).getCause().getScoreboardName())));
        player.connection.sent.subList(packets, player.connection.sent.size()).forEach(packet -> Output.line("[" + player.getScoreboardName() + " packet] " + packet));
    }

    private static BlockPos blockPos(String[] words, int from) {
        return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    /** The player of this name, else the last entity of this type (an id, as minecraft:enderman); told when there is none. */
    private Entity entity(String name) {
        Entity found = server.getPlayerList().getPlayerByName(name);
        if (found == null && ResourceLocation.tryParse(name) != null) {
            found = player.serverLevel().getAllEntities().stream().filter(e -> !e.isRemoved() && ResourceLocation.parse(name).toString().equals(String.valueOf(e.getType())))
                .reduce((first, last) -> last).orElse(null);
        }
        if (found == null) {
            Output.line("No player or entity " + name);
        }
        return found;
    }

    /** Prints each villager's level, experience and effects. */
    private void villagers() {
        for (Entity entity : player.serverLevel().getAllEntities()) {
            if (entity instanceof Villager villager) {
                Output.line("Villager level " + villager.getVillagerData().getLevel() + ", xp " + villager.getVillagerXp() + ", effects " + villager.getActiveEffects());
            }
        }
    }

    /** The last entity of that type (summoned most recently) in the player's level, or null. */
    private Entity lastEntity(String type) {
        String id = ResourceLocation.parse(type).toString();
        return player.serverLevel().getAllEntities().stream().filter(e -> !(e instanceof ServerPlayer) && String.valueOf(e.getType()).equals(id))
            .reduce((first, last) -> last).orElse(null);
    }

    /** The player of this name (players are the entities of the stand-in's world); told when there is none. */
    private ServerPlayer target(String name) {
        ServerPlayer target = server.getPlayerList().getPlayerByName(name);
        if (target == null) {
            Output.line("No player " + name);
        }
        return target;
    }

    /** Constructs a mod's entry class with the arguments its constructor asks for, out of those given. */
    static Object construct(Class<?> type, Object... available) {
        Constructor<?> constructor = type.getDeclaredConstructors()[0];
        Object[] args = new Object[constructor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> wanted = constructor.getParameterTypes()[i];
            for (Object candidate : available) {
                if (wanted.isInstance(candidate)) {
                    args[i] = candidate;
                }
            }
            if (args[i] == null) {
                throw new IllegalStateException(type + " asks for a " + wanted + " that the loader does not give");
            }
        }
        try {
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod " + type.getName() + " failed to construct", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        boolean client = List.of(args).contains("--client");
        Host host = start(Path.of(System.getProperty("host.dir", "runs")), client);
        System.out.println("Started with " + host.player.getScoreboardName() + " online. Type commands (/...) or verbs; quit to stop.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            host.run(line.trim());
        }
        if (client) {
            // the game closes: its client stops first
            GameEvents.fire(l -> l.clientStopping(Minecraft.getInstance()));
        }
        host.close();
    }
}
