// Part of the stand-in for Minecraft: where the loaders' stand-ins hook into the game, as their
// patches into Minecraft do. Every method has a default that changes nothing.
package standin;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.entity.item.ItemEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public interface GameListener {
    /** A command was parsed and is about to run: the parse to run (a loader may give another), or null to cancel it. */
    default com.mojang.brigadier.ParseResults<net.minecraft.commands.CommandSourceStack> commandParsed(
            com.mojang.brigadier.ParseResults<net.minecraft.commands.CommandSourceStack> parse) {
        return parse;
    }

    default void serverStarted(MinecraftServer server) {
    }

    default void serverTick(MinecraftServer server, boolean post) {
    }

    /** The data packs were reloaded (/reload). */
    default void dataPacksReloaded(MinecraftServer server) {
    }

    default void serverStopped(MinecraftServer server) {
    }

    /** The game closes: its client stops (before the server). */
    default void clientStopping(net.minecraft.client.Minecraft client) {
    }

    /** An entity is about to join a level; true keeps it out. */
    default boolean entityJoin(Entity entity, Level level) {
        return false;
    }

    /** An entity has joined a server level (spawned, summoned, or loaded again). */
    default void entityLoaded(Entity entity, ServerLevel level) {
    }

    /** A mob takes a new target (null: none); answers the target it takes. */
    default LivingEntity changeTarget(LivingEntity mob, LivingEntity target) {
        return target;
    }

    /** A level's tick, before (post false) and after (post true) the level's own. */
    default void levelTick(Level level, boolean post) {
    }

    default void playerJoined(ServerPlayer player) {
    }

    /** A player went to another level (part 081). */
    default void playerChangedDimension(ServerPlayer player, net.minecraft.resources.ResourceKey<Level> from, net.minecraft.resources.ResourceKey<Level> to) {
    }

    default void playerLeft(ServerPlayer player) {
    }

    default void playerTick(Player player, boolean post) {
    }

    /** A removed entity leaves its level. */
    default void entityLeaveLevel(Entity entity, Level level) {
    }

    /** An entity other than a player ticks in a server level: before (post false; true skips its tick) and after (post true). */
    default boolean entityTick(Entity entity, boolean post) {
        return false;
    }

    /** An entity mounts (or dismounts) another; true stops it. */
    default boolean entityMount(Entity mounting, Entity mounted, boolean isMounting) {
        return false;
    }

    /** A player reels in a catch; true loses it. */
    default boolean itemFished(Player player, List<ItemStack> drops) {
        return false;
    }

    /** A broken block is about to drop its items; true drops none. */
    default boolean blockDrops(ServerLevel level, BlockPos pos, BlockState state, List<ItemEntity> drops, Entity breaker) {
        return false;
    }

    /** An entity finished using an item (eaten, drunk). */
    default void useItemFinish(LivingEntity entity, ItemStack used) {
    }

    /** The speed a player digs a block at, from the speed so far; below 0 the block can't be mined. */
    default float breakSpeed(Player player, BlockState state, float speed, BlockPos pos) {
        return speed;
    }

    /** A dead player came back as a new player object (alive: kept everything, as from the End). */
    default void playerRespawned(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive) {
    }

    /** A player starts to break a block; an answer other than PASS cancels. */
    default InteractionResult attackBlock(Player player, Level level, InteractionHand hand, BlockPos pos, Direction face) {
        return InteractionResult.PASS;
    }

    /** A player is about to break a block; true cancels. */
    default boolean breakBlock(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        return false;
    }

    /** The server is opening the provider's menu: a loader writes the provider's own data for the client menu (Fabric's extended factories). */
    default void menuData(ServerPlayer player, net.minecraft.world.MenuProvider provider, net.minecraft.network.RegistryFriendlyByteBuf buffer) {
    }

    /** The server opened a menu for a player, with the data its client menu reads (NeoForge opens the client's). */
    default void menuOpened(ServerPlayer player, net.minecraft.world.inventory.AbstractContainerMenu menu, Component title,
            net.minecraft.network.RegistryFriendlyByteBuf extraData) {
    }

    /** A player places a block; true cancels. */
    default boolean placeBlock(Level level, Player player, BlockPos pos, BlockState state) {
        return false;
    }

    /** An entity is about to teleport there by /teleport: where it goes (a listener may move it, 048), null cancels (015). */
    default net.minecraft.world.phys.Vec3 teleportCommand(Entity entity, net.minecraft.world.phys.Vec3 target) {
        return target;
    }

    /** An explosion is about to break these blocks; a listener may take positions out. */
    default void explosionDetonate(Level level, List<BlockPos> affected) {
    }

    /** The same, with the explosion (where it went off, what set it off); by default heard as the form above. */
    default void explosionDetonate(Level level, net.minecraft.world.level.Explosion explosion, List<BlockPos> affected) {
        explosionDetonate(level, affected);
    }

    /** The same, with the entities it is about to hurt (a listener may take some out); by default heard as the form above. */
    default void explosionDetonate(Level level, net.minecraft.world.level.Explosion explosion, List<Entity> entities, List<BlockPos> affected) {
        explosionDetonate(level, explosion, affected);
    }

    /** An entity's fall is about to trample farmland back to dirt; true keeps it. */
    default boolean farmlandTrample(Level level, BlockPos pos, BlockState state, float fallDistance, Entity entity) {
        return false;
    }

    /** A crop (bamboo) grew at the position from that state. */
    default void cropGrown(Level level, BlockPos pos, BlockState original) {
    }

    /** A chunk loaded; newChunk: it was just generated. */
    default void chunkLoad(net.minecraft.world.level.chunk.LevelChunk chunk, boolean newChunk) {
    }

    /** A server level unloads as the server stops, its loaded chunks first. */
    default void levelUnload(ServerLevel level) {
    }

    /** How visible an entity is to the looker (null: none), from the game's multiplier: the multiplier as this listener leaves it. */
    default double visibility(LivingEntity entity, Entity looker, double multiplier) {
        return multiplier;
    }

    /** A player's respawn point is about to be set (pos null: cleared); true keeps the old one. */
    default boolean respawnPointSet(ServerPlayer player, net.minecraft.resources.ResourceKey<Level> dimension, BlockPos pos, boolean forced) {
        return false;
    }

    /** A fluid is about to place that block (lava meeting water): the block it places as this listener leaves it. */
    default BlockState fluidPlaceBlock(Level level, BlockPos pos, BlockPos liquidPos, BlockState state) {
        return state;
    }

    /**
     * An entity's name tag is about to be drawn: a listener may change its text (content[0]), and
     * answer TRUE to show it, FALSE to hide it, null to leave that to the game.
     */
    default Boolean nameTag(Entity entity, Component[] content, PoseStack poseStack, MultiBufferSource buffers, int light, float partialTick) {
        return null;
    }

    /** A living entity is about to be drawn by its renderer: true cancels the drawing. */
    default boolean renderLiving(LivingEntity entity, net.minecraft.client.renderer.entity.LivingEntityRenderer<?, ?> renderer, float partialTick,
            PoseStack poseStack, MultiBufferSource buffers, int light) {
        return false;
    }

    /** A living entity has been drawn by its renderer. */
    default void renderLivingPost(LivingEntity entity, net.minecraft.client.renderer.entity.LivingEntityRenderer<?, ?> renderer, float partialTick,
            PoseStack poseStack, MultiBufferSource buffers, int light) {
    }

    /** A level is loaded (the server's as it starts, the client's as the player joins). */
    default void levelLoad(Level level) {
    }

    /** Natural spawning's list for a category at a position: a listener changes the list in place. */
    default void potentialSpawns(ServerLevel level, net.minecraft.world.entity.MobCategory category, BlockPos pos,
            List<net.minecraft.world.level.biome.MobSpawnSettings.SpawnerData> list) {
    }

    /** Whether a type may spawn at the spot: TRUE or FALSE decides, null leaves it to the type's own rules. */
    default Boolean spawnPlacement(net.minecraft.world.entity.EntityType<?> type, ServerLevel level, net.minecraft.world.entity.MobSpawnType reason,
            BlockPos pos, boolean defaultResult) {
        return null;
    }

    /** A mob made for a spawn stands at its spot: FALSE stops the spawn, TRUE lets it through, null leaves it to the game (Forge's MobSpawnEvent.PositionCheck). */
    default Boolean spawnPosition(net.minecraft.world.entity.Mob mob, ServerLevel level, net.minecraft.world.entity.MobSpawnType reason) {
        return null;
    }

    /** A mob is about to be finished as spawned: true cancels the spawn. */
    default boolean finalizeSpawn(net.minecraft.world.entity.Mob mob, ServerLevel level, net.minecraft.world.entity.MobSpawnType reason) {
        return false;
    }

    /** A player touches an item lying in the world: FALSE keeps it from being picked up, TRUE picks it up whatever its delay, null leaves it to the game. */
    default Boolean itemPickup(Player player, ItemEntity item) {
        return null;
    }

    /** A player picked up (some of) an item lying in the world; original is the stack as it was. */
    default void itemPickedUp(Player player, ItemEntity item, ItemStack original) {
    }

    /** A player broke a block (it is gone; the tool has not worn yet). */
    default void afterBreakBlock(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity) {
    }

    /** A player uses the held item on a block; an answer other than PASS cancels. */
    default InteractionResult useBlock(Player player, Level level, InteractionHand hand, BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    /** A player uses the held item; an answer other than PASS cancels. */
    default InteractionResultHolder<ItemStack> useItem(Player player, Level level, InteractionHand hand) {
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    /** Whether the loader hears of an item's use before the game's checks (Fabric's hook sits at the head of the server's
     *  useItem), rather than after its cooldown check (Forge's and NeoForge's). */
    default boolean hearsUseItemFirst() {
        return false;
    }

    /** A player uses an entity; an answer other than PASS cancels. */
    default InteractionResult useEntity(Player player, Level level, InteractionHand hand, Entity entity, EntityHitResult hitResult) {
        return InteractionResult.PASS;
    }

    /** A player attacks an entity; an answer other than PASS cancels. */
    default InteractionResult attackEntity(Player player, Level level, InteractionHand hand, Entity entity, EntityHitResult hitResult) {
        return InteractionResult.PASS;
    }

    /** A player's attack decides whether it is a critical hit (critical: the verdict so far, multiplier[0] its damage multiplier, which a listener may change): whether it is one. */
    default boolean criticalHit(Player player, Entity target, boolean critical, float[] multiplier) {
        return critical;
    }

    /** A projectile hits an entity; true skips the hit (the projectile flies on through it). */
    default boolean projectileImpact(Projectile projectile, HitResult hit) {
        return false;
    }

    /** A sound is played in a server level at that position. */
    default void soundPlayed(Level level, double x, double y, double z, net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source) {
    }

    /** A sound is played in a server level at an entity (Forge's AtEntity); by default heard as the form above, at its position. */
    default void soundPlayedAt(Entity entity, net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source) {
        soundPlayed(entity.level(), entity.getX(), entity.getY(), entity.getZ(), sound, source);
    }

    /** The sleepers have slept the night through: the day time the level wakes to, given the next morning's. */
    default long sleepFinished(ServerLevel level, long newTime, long minTime) {
        return newTime;
    }

    /** A stack's 1.20 attribute modifiers for a slot are gathered: the modifiers as this listener leaves them (Forge's ItemAttributeModifierEvent). */
    default com.google.common.collect.Multimap<net.minecraft.world.entity.ai.attributes.Attribute, net.minecraft.world.entity.ai.attributes.AttributeModifier> attributeModifiers(
            ItemStack stack, net.minecraft.world.entity.EquipmentSlot slot,
            com.google.common.collect.Multimap<net.minecraft.world.entity.ai.attributes.Attribute, net.minecraft.world.entity.ai.attributes.AttributeModifier> modifiers) {
        return modifiers;
    }

    /** A stack's Forge capabilities are gathered (first asked for): the loader adds what its listeners attach, each asked for a capability in turn. */
    default void itemCapabilities(ItemStack stack, List<java.util.function.Function<net.minecraftforge.common.capabilities.Capability<?>,
            net.minecraftforge.common.util.LazyOptional<?>>> providers) {
    }

    /** A loot table (by its id) was rolled: the loot as the loader's global modifiers leave it. */
    default List<ItemStack> modifyLoot(net.minecraft.resources.ResourceLocation table, List<ItemStack> loot, net.minecraft.util.RandomSource random) {
        return loot;
    }

    /** A living entity is about to be hurt; true cancels the hit. */
    default boolean livingHurt(LivingEntity entity, DamageSource source, float amount) {
        return false;
    }

    /** The same, as the hit's amount: the amount as this listener leaves it (NaN cancels the hit); by default heard as the form above. */
    default float livingIncomingDamage(LivingEntity entity, DamageSource source, float amount) {
        return livingHurt(entity, source, amount) ? Float.NaN : amount;
    }

    /** A hit of that amount checks the entity's raised shield (blocked: whether it blocks so far; block[0]: the damage blocked, block[1]: the shield's wear, which a listener may change): whether it blocks. */
    default boolean shieldBlock(LivingEntity entity, DamageSource source, float amount, boolean blocked, float[] block) {
        return blocked;
    }

    /** Forge's LivingHurtEvent: the amount before armour (0 or less: none). */
    default float livingHurtBeforeArmor(LivingEntity entity, DamageSource source, float amount) {
        return amount;
    }

    /** An entity takes damage (it was not cancelled), after armour: the amount it takes (0 or less: none). */
    default float livingDamage(LivingEntity entity, DamageSource source, float amount) {
        return amount;
    }

    /** An entity took the damage (its health is down by the amount). */
    default void livingDamaged(LivingEntity entity, DamageSource source, float amount) {
    }

    /** An entity is knocked back with the strength from (x, z): the strength it is knocked back with (NaN cancels it). */
    default float livingKnockBack(LivingEntity entity, float strength, double x, double z) {
        return strength;
    }

    /** An entity heals: the amount it heals. */
    default float livingHeal(LivingEntity entity, float amount) {
        return amount;
    }

    /** The anvil's two inputs changed: the result a listener sets (empty for none); cost takes its levels and the right input's items used. */
    default net.minecraft.world.item.ItemStack anvilUpdate(net.minecraft.world.entity.player.Player player, net.minecraft.world.item.ItemStack left,
            net.minecraft.world.item.ItemStack right, String name, long[] cost) {
        return net.minecraft.world.item.ItemStack.EMPTY;
    }

    /** The grindstone's inputs changed (Forge's onGrindstoneChange): true when a listener decides the result, put into out[0]. */
    default boolean grindstoneChange(net.minecraft.world.item.ItemStack top, net.minecraft.world.item.ItemStack bottom, net.minecraft.world.item.ItemStack[] out) {
        return false;
    }

    /** A player swaps the items of its hands (the F key): true keeps them where they are (part 003). */
    default boolean swapHands(net.minecraft.world.entity.player.Player player) {
        return false;
    }

    /** A player tossed an item out (the Q key): true keeps the item entity out of the world. */
    default boolean itemTossed(net.minecraft.world.entity.player.Player player, ItemEntity item) {
        return false;
    }

    /** An entity lands after a fall: fall holds the distance and the damage multiplier, which listeners may change; true cancels the damage. */
    default boolean livingFall(LivingEntity entity, float[] fall) {
        return false;
    }

    /** A dead entity drops these items (listeners may add some); true drops none. */
    default boolean livingDrops(LivingEntity entity, DamageSource source, java.util.Collection<ItemEntity> drops) {
        return false;
    }

    /** A dying entity drops experience (attackingPlayer: who hit it last, or null): the amount as this listener leaves it (0 or less: none). */
    default int experienceDrop(LivingEntity entity, Player attackingPlayer, int experience) {
        return experience;
    }

    /** A loot table was read: the table the game uses (the loaders' listeners may add to it). */
    default LootTable lootTableLoad(ResourceLocation id, LootTable table) {
        return table;
    }

    /** True cancels the death. */
    default boolean livingDeath(LivingEntity entity, DamageSource source) {
        return false;
    }

    default void afterDeath(LivingEntity entity, DamageSource source) {
    }

    /** The client builds an item's tooltip (its name first); the loaders add lines. */
    default void itemTooltip(ItemStack stack, Player player, List<Component> lines) {
    }

    /** A tooltip (of that item, else empty) is drawn at x, y: the loaders pick its colours (Forge's RenderTooltipEvent.Color). */
    default void tooltipDrawn(GuiGraphics graphics, ItemStack stack, net.minecraft.client.gui.Font font,
            List<net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent> components, int x, int y) {
    }

    /** The server builds its brewing recipes; a loader adds the mods' own. */
    default void registerBrewing(PotionBrewing.Builder builder) {
    }

    /** A tick of an item in use, with the ticks left; answers the ticks left from then on. */
    default int useItemTick(LivingEntity entity, ItemStack stack, int duration) {
        return duration;
    }

    /** How long an item burns as fuel of that furnace kind (null: any), given vanilla's time; answers the time. */
    default int fuelBurnTime(ItemStack stack, int burnTime, net.minecraft.world.item.crafting.RecipeType<?> recipeType) {
        return burnTime;
    }

    /** True keeps the effect. */
    default boolean effectRemove(LivingEntity entity, MobEffectInstance effect) {
        return false;
    }

    default void effectExpired(LivingEntity entity, MobEffectInstance effect) {
    }

    /** Whether drinking milk leaves the effect on (vanilla's milk removes every effect; the loaders' patches cure only what lets milk cure it). */
    default boolean milkKeeps(MobEffectInstance effect, ItemStack milk) {
        return false;
    }

    /** An effect is about to be added (old: the one there before, or null). */
    default void effectAdded(LivingEntity entity, MobEffectInstance old, MobEffectInstance effect, Entity source) {
    }

    /** Whether a mod refuses the effect before it is added (true: it is not put on). */
    default boolean effectDenied(LivingEntity entity, MobEffectInstance effect) {
        return false;
    }

    /** The 1.21 form, posted from addEffect with the effect's source (or null) before canBeAffected (true: it is not put on). */
    default boolean effectDenied(LivingEntity entity, MobEffectInstance effect, Entity source) {
        return false;
    }

    /** The client's attack (button 0), use (1) or pick-block (2) mapping was clicked; true cancels what the game does for it. */
    default boolean clickInput(int button, net.minecraft.client.KeyMapping keyMapping, InteractionHand hand) {
        return false;
    }

    /** A key of the client's keyboard went down (action 1) or up (0), after the game handled it. */
    default void keyInput(int key, int scanCode, int action, int modifiers) {
    }

    /** The client draws the level, seen from the camera. */
    default void renderLevel(PoseStack poseStack, net.minecraft.client.Camera camera, float partialTick) {
    }

    /** The client's tick, before (post false) and after (post true) the game's own. */
    default void clientTick(Minecraft client, boolean post) {
    }

    /** The client has opened a screen and laid it out. */
    default void screenOpened(net.minecraft.client.gui.screens.Screen screen) {
    }

    /** A mouse button is pressed over the open screen; true when a loader's handler takes the click from the screen. */
    default boolean screenMouseClicked(Screen screen, double mouseX, double mouseY, int button) {
        return false;
    }

    /** The client is about to open a screen (not null): the screen to open instead (current: stay). */
    default Screen screenOpening(Screen current, Screen next) {
        return next;
    }

    /** The client's player sends a chat command (without "/"); true when the loader ran it on the client. */
    default boolean clientCommand(String command) {
        return false;
    }

    /** The client draws its in-game HUD. */
    default void renderHud(GuiGraphics graphics, float partialTick) {
    }

    /** The client draws one hand in first person; true cancels that hand's pass. */
    /** A player's model is about to be drawn (post: it was drawn); true before it cancels the drawing. */
    default boolean renderPlayer(net.minecraft.world.entity.player.Player player, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light, boolean post) {
        return false;
    }

    default boolean renderHand(InteractionHand hand, PoseStack poseStack, MultiBufferSource buffers, int light, float partialTick,
            float interpolatedPitch, float swingProgress, float equipProgress, ItemStack stack) {
        return false;
    }

    /** A player's chat message on the server, before it goes to every player: the message as this listener decorates it (null: it goes to no one). */
    default Component chat(ServerPlayer sender, Component message) {
        return message;
    }

    /** The client gets a player's chat line (framed by its chat type); false drops it. */
    default boolean allowChat(Component message, net.minecraft.network.chat.PlayerChatMessage signedMessage, com.mojang.authlib.GameProfile sender,
            net.minecraft.network.chat.ChatType.Bound chatType) {
        return true;
    }

    /** The client gets a game message (overlay: for the action bar): the message as this listener changes it (null drops it). */
    default Component modifyGameMessage(Component message, boolean overlay) {
        return message;
    }

    /** The client logged in to a server (its player and level are set). */
    default void clientLoggedIn(Minecraft client) {
    }

    /** The client left the server it played on. */
    default void clientDisconnected(ClientPacketListener listener, Minecraft client) {
    }

    /** An entity starts using an item for that many ticks: the ticks it will use it (0 or less: it does not start). */
    default int useItemStart(LivingEntity entity, ItemStack stack, int duration) {
        return duration;
    }

    /** An entity lets go of the item in use with that many ticks left: true cancels (the item does not hear of it). */
    default boolean useItemStop(LivingEntity entity, ItemStack stack, int remaining) {
        return false;
    }

    /** A player lets go of a drawn bow, charged that many ticks (hasAmmo: it has arrows or needs none): the charge as this listener leaves it (below 0: no arrow). */
    default int arrowLoose(Player player, ItemStack bow, Level level, int charge, boolean hasAmmo) {
        return charge;
    }

    /** A mouse button is pressed or let go on the client (GLFW's button, action and modifiers); true cancels the click. */
    default boolean mouseButton(int button, int action, int modifiers) {
        return false;
    }

    /** The client's player left-clicked at nothing (air), after its attack cooldown started over (part 067). */
    default void emptyLeftClick(net.minecraft.world.entity.player.Player player) {
    }

    /** The player has met every criterion of the advancement. */
    default void advancementEarned(net.minecraft.server.level.ServerPlayer player, net.minecraft.advancements.AdvancementHolder advancement) {
    }

    /** The client has set its camera up for a frame; the loader may turn it. */
    default void cameraSetup(net.minecraft.client.renderer.GameRenderer renderer, net.minecraft.client.Camera camera, float partialTick) {
    }

    // issue 153: the client's frame, sounds, bare arm, mouse wheel, sound engine and attack start
    /** The client starts drawing a frame (post false) or has drawn it (post true) (Forge's RenderTickEvent). */
    default void renderFrame(float partialTick, boolean post) {
    }

    /** The frame's field of view, as this listener leaves it (the loaders' ViewportEvent.ComputeFov). */
    default double fieldOfView(net.minecraft.client.Camera camera, float partialTick, double fov) {
        return fov;
    }

    /** The client is about to play a sound: the sound it plays as this listener leaves it (null: none; Forge's PlaySoundEvent). */
    default net.minecraft.client.resources.sounds.SoundInstance playSound(net.minecraft.client.resources.sounds.SoundInstance sound) {
        return sound;
    }

    /** The client draws its player's bare arm in first person; true cancels it (Forge's RenderArmEvent). */
    default boolean renderArm(PoseStack poseStack, MultiBufferSource buffers, int light, net.minecraft.client.player.AbstractClientPlayer player,
            net.minecraft.world.entity.HumanoidArm arm) {
        return false;
    }

    /** The mouse wheel turns with no screen open, before the hotbar moves; true cancels (NeoForge's MouseScrollingEvent). */
    default boolean mouseScroll(double deltaX, double deltaY) {
        return false;
    }

    /** The client's sound engine has started (NeoForge's SoundEngineLoadEvent). */
    default void soundEngineLoaded(net.minecraft.client.sounds.SoundEngine engine) {
    }

    /** The client's player starts an attack with that hand (a click in the world, a swing). */
    default void attackStart(Player player, InteractionHand hand) {
    }

    /** A living entity has jumped (its jump motion is set). */
    default void livingJump(LivingEntity entity) {
    }

    /** An entity's size is worked out anew (old: the size before, null at first): the size it takes. */
    default net.minecraft.world.entity.EntityDimensions entitySize(Entity entity, net.minecraft.world.entity.Pose pose,
            net.minecraft.world.entity.EntityDimensions old, net.minecraft.world.entity.EntityDimensions next) {
        return next;
    }

    /** What a living entity wears or holds in a slot changed since its last tick (on the server). */
    default void equipmentChange(LivingEntity entity, net.minecraft.world.entity.EquipmentSlot slot, ItemStack from, ItemStack to) {
    }

    /** A player's experience levels change by that many: the change as this listener leaves it (Forge's LevelChange). */
    default int xpLevelChange(Player player, int levels) {
        return levels;
    }

    /** Whether an entity is invulnerable to a damage source, as this listener leaves the answer so far (NeoForge's EntityInvulnerabilityCheckEvent). */
    default boolean invulnerableTo(net.minecraft.world.entity.Entity entity, net.minecraft.world.damagesource.DamageSource source, boolean invulnerable) {
        return invulnerable;
    }

    /** A player's experience points change by that many: the change as this listener leaves it (the loaders' XpChange). */
    default int xpChange(Player player, int points) {
        return points;
    }

    /** A player lies down in a bed: the problem that refuses it as this listener leaves it (NeoForge's CanPlayerSleepEvent). */
    default Player.BedSleepingProblem sleepProblem(Player player, net.minecraft.core.BlockPos bed, Player.BedSleepingProblem problem) {
        return problem;
    }

    /** A sleeping player wakes up (NeoForge's PlayerWakeUpEvent). */
    default void wokeUp(Player player, boolean wakeImmediately, boolean updateLevel) {
    }

    /** The client's player read its movement keys this tick; a listener may change the input before it moves (the loaders' MovementInputUpdateEvent). */
    default void movementInput(Player player, net.minecraft.client.player.Input input) {
    }

    /** A boss bar's turn to draw at x, y: how far down the next one goes as this listener leaves it (NeoForge's BossEventProgress). */
    default int bossBar(GuiGraphics graphics, float partialTick, net.minecraft.client.gui.components.LerpingBossEvent bar, int x, int y, int increment) {
        return increment;
    }

    /** An entity is about to go to another dimension (Forge's EntityTravelToDimensionEvent): true keeps it where it is. */
    default boolean travelToDimension(Entity entity, net.minecraft.resources.ResourceKey<Level> dimension) {
        return false;
    }

    /** A server player's open menu closed (it is removed; the player's own inventory menu comes next). */
    default void menuClosed(ServerPlayer player, net.minecraft.world.inventory.AbstractContainerMenu menu) {
    }

    /** A player took a crafting result out of its result slot, made from that grid. */
    default void itemCrafted(Player player, ItemStack crafted, net.minecraft.world.Container craftMatrix) {
    }

    /** A player took a furnace's result out of its result slot. */
    default void itemSmelted(Player player, ItemStack smelted) {
    }

    /** A player's display name is worked out from its name: the name as this listener leaves it (the loaders' NameFormat). */
    default Component displayName(Player player, Component name) {
        return name;
    }

    /** A player touches an experience orb and is about to take it: true leaves it lying. */
    default boolean pickupXp(Player player, net.minecraft.world.entity.ExperienceOrb orb) {
        return false;
    }
}
