/*
 * Wires up the client side of the mod and turns raw key, mouse and tick state into server requests
 * and HUD drawing. Registration handlers run once on the mod bus to install key mappings, menu
 * screens, entity renderers, extra item models, tints, fluid textures and GUI layers. The per-tick
 * handler drains queued key presses, runs small state machines for qi casting, parry stance, sonic
 * notes and battle-qi condensing, and sends each request as a payload through PacketDistributor.
 * Interaction-key and movement hooks cancel or rewrite vanilla input while spell states are
 * active. The HUD layers read the Client*State holders and draw with GuiGraphics fill rectangles.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.GatherEffectScreenTooltipsEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Client-only wiring for the mod: key mappings, HUD layers, renderers, models, colours and
 * per-tick input handling. All mutable state is static and belongs to the client thread; the
 * logout listener resets only the qi-cast and parry fields, not the sonic, condense or sensitivity
 * fields.
 */
public final class ClientModEvents {
    /**
     * GUI layer id for the circular mana gauge. The ids below must stay distinct from each other,
     * because each one names a separate layer in registerHud.
     */
    private static final ResourceLocation MANA_HUD = ResourceLocation.fromNamespaceAndPath("dimensional_mana", "mana_hud");
    /**
     * Every mapping below shares one category key, so they are grouped under one heading in the
     * controls menu. The key passed here is only the default, and a player can rebind it.
     */
    private static final KeyMapping OPEN_CODEX = new KeyMapping(
            "key.dimensional_mana.open_codex", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K,
            "key.categories.dimensional_mana");
    /**
     * The spell wheel and cast actions default to extra mouse buttons instead of keyboard keys, so
     * their defaults are given as MOUSE-type inputs.
     */
    private static final KeyMapping SPELL_WHEEL = new KeyMapping(
            "key.dimensional_mana.spell_wheel", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_4,
            "key.categories.dimensional_mana");
    private static final KeyMapping CAST_SPELL = new KeyMapping(
            "key.dimensional_mana.cast_spell", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_5,
            "key.categories.dimensional_mana");
    private static final KeyMapping TOGGLE_ORB = new KeyMapping(
            "key.dimensional_mana.toggle_orb", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_O,
            "key.categories.dimensional_mana");
    private static final KeyMapping CONDENSE_BATTLE_QI = new KeyMapping(
            "key.dimensional_mana.condense_battle_qi", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z,
            "key.categories.dimensional_mana");
    private static final KeyMapping QI_WHEEL = new KeyMapping(
            "key.dimensional_mana.qi_wheel", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_CAPS_LOCK,
            "key.categories.dimensional_mana");
    private static final KeyMapping QI_CAST = new KeyMapping(
            "key.dimensional_mana.qi_cast", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_ALT,
            "key.categories.dimensional_mana");
    private static final KeyMapping APPRAISAL_SCAN = new KeyMapping(
            "key.dimensional_mana.appraisal_scan", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V,
            "key.categories.dimensional_mana");
    private static final ResourceLocation APPRAISAL_HUD =
            ResourceLocation.fromNamespaceAndPath("dimensional_mana", "appraisal_hud");
    private static final ResourceLocation PRO_APPRAISAL_HUD =
            ResourceLocation.fromNamespaceAndPath("dimensional_mana", "pro_appraisal_hud");
    private static final ResourceLocation REACTION_TEXT_HUD =
            ResourceLocation.fromNamespaceAndPath("dimensional_mana", "reaction_text");
    private static final ResourceLocation RESONANCE_CORE_HUD =
            ResourceLocation.fromNamespaceAndPath("dimensional_mana", "resonance_core_hud");
    private static final ResourceLocation RADIANT_FLASH_HUD =
            ResourceLocation.fromNamespaceAndPath("dimensional_mana", "radiant_flash");
    private static final ResourceLocation PARRY_HUD =
            ResourceLocation.fromNamespaceAndPath("dimensional_mana", "parry_hud");
    /**
     * Number of consecutive eligible ticks the use key has been held, capped at 5. Reaching 5
     * starts the parry stance.
     */
    private static int parryHoldTicks;
    /**
     * True once parry_begin has been sent and no matching parry_end has followed yet. This keeps
     * the begin and end packets paired.
     */
    private static boolean parryStanceSent;
    /**
     * Attack key state on the previous eligible tick. parryInput uses it to detect a fresh press.
     */
    private static boolean parryAttackWasDown;
    /**
     * Sensitivity saved before Wind Frenzy lowered it. Null means the option has not been changed
     * by this class.
     */
    private static Double windFrenzySensitivity;
    /**
     * qiCastHeld is the cast key state on the previous tick. qiCastSuppressed cancels the cast for
     * the current press. qiWheelDefaultMigrated makes the key migration run at most once per game
     * run.
     */
    private static boolean qiCastHeld, qiCastSuppressed, qiWheelDefaultMigrated;
    private static final int SONIC_HOLD_INTERVAL = 10;
    /**
     * Countdown in ticks until the next held sonic_add may be sent. It is set to 10 after each
     * send and lowered by one per tick.
     */
    private static int sonicHoldAt;
    /**
     * Countdown in ticks between condense_battle_qi requests while the keys stay held.
     */
    private static int condenseCooldown;

    /**
     * Must be called once with the mod event bus. Lifecycle and registration handlers go on that
     * bus. Per-tick, input, render and logout handlers go on NeoForge.EVENT_BUS, the game event
     * bus.
     */
    public static void register(IEventBus modBus) {
        modBus.addListener(ClientModEvents::registerHud);
        modBus.addListener(ClientModEvents::registerScreens);
        modBus.addListener(ClientModEvents::registerEntityRenderers);
        modBus.addListener(ClientModEvents::registerLayerDefinitions);
        modBus.addListener(ClientModEvents::registerKeys);
        modBus.addListener(ClientModEvents::registerFluidRendering);
        modBus.addListener(ClientModEvents::registerMagicModels);
        modBus.addListener(ClientModEvents::mapMagicModels);
        modBus.addListener(ClientModEvents::registerItemColors);
        modBus.addListener(ClientModEvents::clientSetup);
        NeoForge.EVENT_BUS.addListener(ClientModEvents::addEffectTooltips);
        NeoForge.EVENT_BUS.addListener(ClientModEvents::clientTick);
        NeoForge.EVENT_BUS.addListener(ClientModEvents::interactionKey);
        NeoForge.EVENT_BUS.addListener(ClientModEvents::movementInput);
        NeoForge.EVENT_BUS.addListener(ClientSpellVisuals::tick);
        NeoForge.EVENT_BUS.addListener(ClientSpellVisuals::render);
        NeoForge.EVENT_BUS.addListener(ClientParryVisuals::tick);
        NeoForge.EVENT_BUS.addListener(ClientParryVisuals::cameraAngles);
        NeoForge.EVENT_BUS.addListener(ClientParryVisuals::renderWorld);
        NeoForge.EVENT_BUS.addListener(ClientParryVisuals::onRenderPlayer);
        NeoForge.EVENT_BUS.addListener(ClientParryVisuals::onRenderHand);
        NeoForge.EVENT_BUS.addListener(ClientReactionText::tick);
        NeoForge.EVENT_BUS.addListener(ClientReactionText::renderWorld);
        NeoForge.EVENT_BUS.addListener(ClientFrozenVisuals::tick);
        NeoForge.EVENT_BUS.addListener(ClientManaSenseState::tick);
        NeoForge.EVENT_BUS.addListener(ClientManaRadarState::tick);
        // On logout, clears the shared client state holders and the qi-cast and parry flags. A
        // later session then does not start with a half-held key or a parry stance it believes is
        // still open.
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> {
            ClientResonanceCoreState.clear();
            ClientMagicToggleState.clear();
            ClientParryVisuals.clear();
            ClientProAppraisalState.clear();
            ClientQiState.clear();
            qiCastHeld = false;
            qiCastSuppressed = false;
            parryHoldTicks = 0;
            parryStanceSent = false;
            parryAttackWasDown = false;
        });
        NeoForge.EVENT_BUS.addListener(ClientFrozenVisuals::render);
        NeoForge.EVENT_BUS.addListener(ClientManaSenseState::render);
        NeoForge.EVENT_BUS.addListener(ClientManaRadarState::render);
        NeoForge.EVENT_BUS.addListener(InventoryGlowEffects::render);
    }

    /**
     * Builds the inventory variant of an item's model location, which is the model slot the game
     * uses for that item in inventories.
     */
    private static ModelResourceLocation inventoryModel(String id) {
        return ModelResourceLocation.inventory(
                ResourceLocation.fromNamespaceAndPath("dimensional_mana", id));
    }

    /**
     * Builds a location for a standalone model under the item/ folder. Such models are baked only
     * if they are registered through ModelEvent.RegisterAdditional.
     */
    private static ModelResourceLocation standaloneItemModel(String id) {
        return ModelResourceLocation.standalone(
                ResourceLocation.fromNamespaceAndPath("dimensional_mana", "item/" + id));
    }

    private static void clientSetup(FMLClientSetupEvent event) {
        ClientItemAnimations.register(event);
        // Item property registration is deferred with enqueueWork, so it runs on the main thread
        // instead of in the parallel setup phase.
        event.enqueueWork(ClientModEvents::registerGoblinItemProperties);
    }

    /**
     * Bow pulling/pull and buckler blocking item properties for goblin gear.
     */
    private static void registerGoblinItemProperties() {
        // Looks up the registered item by id and resolves it. This runs during client setup, after
        // item registration has finished.
        Item bow = GeneratedMod.MOD_ITEMS.get("broken_bow").get();
        // pulling is 1 only while the entity is using exactly this stack instance. The == check is
        // identity, so the same bow in the other hand reads 0.
        net.minecraft.client.renderer.item.ItemProperties.register(bow,
                ResourceLocation.withDefaultNamespace("pulling"),
                (stack, level, entity, seed) -> entity != null && entity.isUsingItem()
                        && entity.getUseItem() == stack ? 1.0F : 0.0F);
        // pull measures how long the current use has lasted. Unlike pulling, it does not check
        // isUsingItem, only which stack is the use item.
        net.minecraft.client.renderer.item.ItemProperties.register(bow,
                ResourceLocation.withDefaultNamespace("pull"),
                (stack, level, entity, seed) -> {
                    if (entity == null || entity.getUseItem() != stack) {
                        return 0.0F;
                    }
                    // Elapsed use ticks divided by 20, not capped. For example, 30 ticks into the
                    // draw gives (duration − (duration − 30)) / 20 = 1.5, and 10 ticks gives 0.5.
                    return (stack.getUseDuration(entity) - entity.getUseItemRemainingTicks()) / 20.0F;
                });
        Item buckler = GeneratedMod.MOD_ITEMS.get("rough_buckler").get();
        // The buckler's blocking property follows the same rule as pulling: 1 only while this
        // exact stack is being used.
        net.minecraft.client.renderer.item.ItemProperties.register(buckler,
                ResourceLocation.withDefaultNamespace("blocking"),
                (stack, level, entity, seed) -> entity != null && entity.isUsingItem()
                        && entity.getUseItem() == stack ? 1.0F : 0.0F);
    }

    /**
     * Asks the model loader to bake three shared models that are not tied to any item.
     * mapMagicModels then reuses them for many item ids.
     */
    private static void registerMagicModels(ModelEvent.RegisterAdditional event) {
        event.register(standaloneItemModel("magic_fragment_shared"));
        event.register(standaloneItemModel("school_fragment_shared"));
        event.register(standaloneItemModel("talent_scroll_shared"));
    }

    /**
     * Runs after baking and replaces the inventory models of magic items with one of the three
     * shared baked models. Many item ids can then share one model file.
     */
    private static void mapMagicModels(ModelEvent.ModifyBakingResult event) {
        BakedModel elementFragment = event.getModels().get(standaloneItemModel("magic_fragment_shared"));
        BakedModel schoolFragment = event.getModels().get(standaloneItemModel("school_fragment_shared"));
        BakedModel scroll = event.getModels().get(standaloneItemModel("talent_scroll_shared"));
        // If any shared model failed to load, nothing is replaced and every item keeps its own
        // baked model.
        if (elementFragment == null || schoolFragment == null || scroll == null) {
            return;
        }
        // Ids that match none of the three suffixes are left alone.
        for (String id : GeneratedMod.MAGIC_ITEM_IDS) {
            // The school check must come before the plain _fragment check. An id such as
            // x_school_fragment also ends with _fragment and would otherwise get the element
            // model.
            if (id.endsWith("_school_fragment")) {
                event.getModels().put(inventoryModel(id), schoolFragment);
            } else if (id.endsWith("_fragment")) {
                event.getModels().put(inventoryModel(id), elementFragment);
            } else if (id.endsWith("_talent_scroll")) {
                event.getModels().put(inventoryModel(id), scroll);
            }
        }
    }

    /**
     * Only mappings registered here appear in the controls screen and get saved to options. An
     * unregistered KeyMapping never receives input.
     */
    private static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(OPEN_CODEX);
        event.register(SPELL_WHEEL);
        event.register(CAST_SPELL);
        event.register(TOGGLE_ORB);
        event.register(CONDENSE_BATTLE_QI);
        event.register(APPRAISAL_SCAN);
        event.register(QI_WHEEL);
        event.register(QI_CAST);
    }

    // Lets the wheel screen recognise its own key binding.
    public static boolean matchesSpellWheelKey(int keyCode, int scanCode) {
        return SPELL_WHEEL.matches(keyCode, scanCode);
    }

    /**
     * Same as matchesSpellWheelKey, but for a binding on a mouse button.
     */
    public static boolean matchesSpellWheelMouse(int button) {
        return SPELL_WHEEL.matchesMouse(button);
    }

    // Clear the held state and any queued clicks so a stale press does not act again.
    public static void releaseSpellWheelInput() {
        // Marks the key as released even if it is physically down. The next tick then sees no
        // hold.
        SPELL_WHEEL.setDown(false);
        // consumeClick returns true and lowers the queued click count until it reaches zero, so
        // the loop empties the queue.
        while (SPELL_WHEEL.consumeClick()) {
            // swallow the stale press
        }
    }

    /**
     * Lets the qi wheel screen recognise its own key binding, the same way matchesSpellWheelKey
     * does for the spell wheel.
     */
    public static boolean matchesQiWheelKey(int keyCode, int scanCode) {
        return QI_WHEEL.matches(keyCode, scanCode);
    }

    public static boolean matchesQiWheelMouse(int button) {
        return QI_WHEEL.matchesMouse(button);
    }

    /**
     * Clears the held state and drains queued clicks, as releaseSpellWheelInput does for the spell
     * wheel.
     */
    public static void releaseQiWheelInput() {
        QI_WHEEL.setDown(false);
        while (QI_WHEEL.consumeClick()) {
        }
    }

    /**
     * Moves players whose qi wheel is still on the old mouse default over to Caps Lock. It is
     * called every tick, but the flag makes the body run only once.
     */
    private static void migrateQiWheelDefault(Minecraft minecraft) {
        // The flag is set before the comparison, so a player who has chosen another binding is
        // checked once and then left alone.
        if (qiWheelDefaultMigrated) {
            return;
        }
        qiWheelDefaultMigrated = true;
        // getOrCreate returns the cached key object for that code, so equals compares it with the
        // current binding.
        InputConstants.Key legacy = InputConstants.Type.MOUSE.getOrCreate(GLFW.GLFW_MOUSE_BUTTON_6);
        if (!QI_WHEEL.getKey().equals(legacy)) {
            return;
        }
        // setKey alone does not update the lookup table that routes input events to mappings.
        QI_WHEEL.setKey(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_CAPS_LOCK));
        // resetMapping rebuilds the lookup from every mapping's current key, so Caps Lock presses
        // reach QI_WHEEL right away.
        KeyMapping.resetMapping();
        // Writes the options file so the new binding is kept after a restart.
        minecraft.options.save();
    }

    /**
     * Runs after each client tick. Each consumeClick loop drains every press queued since the last
     * tick. Presses made with no player or with a screen open are dropped, not kept for later.
     */
    private static void clientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Runs first, so a rebinding made on this tick applies before the QI_WHEEL presses are
        // drained below.
        migrateQiWheelDefault(minecraft);
        ClientSpellState.clientTick();
        syncWindFrenzySensitivity(minecraft);
        // hasAccess decides between opening a screen and showing the red action-bar message. Both
        // branches skip the press while another screen is open.
        while (OPEN_CODEX.consumeClick()) {
            if (minecraft.player != null && minecraft.screen == null
                    && ArcaneCodexItem.hasAccess(minecraft.player)) {
                minecraft.player.playSound(GeneratedMod.CODEX_SPACE_OPEN.get(), 0.85F, 1.0F);
                // The first codex open leads to the talent picker until a talent has been chosen.
                // After that it opens the codex itself.
                minecraft.setScreen(ClientElementTalentState.chosen()
                        ? new ArcaneCodexScreen() : new ElementTalentScreen(false));
            } else if (minecraft.player != null && minecraft.screen == null) {
                minecraft.player.displayClientMessage(
                        Component.translatable("message.dimensional_mana.arcane_codex_required")
                                .withStyle(ChatFormatting.RED), true);
            }
        }
        while (SPELL_WHEEL.consumeClick()) {
            if (minecraft.player != null && minecraft.screen == null) {
                minecraft.setScreen(new SpellWheelScreen());
            }
        }
        while (CAST_SPELL.consumeClick()) {
            if (minecraft.player != null && minecraft.screen == null) {
                // Targeting is ended locally before the cast request, so the client stops its
                // targeting state without waiting for the server.
                if (ClientSpellState.targeting()) {
                    ClientSpellState.cancelTargetingLocally();
                }
                // The cast names only the selected slot. Which spell lives in that slot is
                // resolved by the server from that index.
                PacketDistributor.sendToServer(
                        new SpellActionPayload("cast", "", ClientSpellState.selectedSlot()));
            }
        }
        while (TOGGLE_ORB.consumeClick()) {
            // Toggling the orb needs Shift held together with the key. A plain press is consumed
            // and ignored.
            if (minecraft.player != null && minecraft.screen == null && Screen.hasShiftDown()) {
                PacketDistributor.sendToServer(new SpellActionPayload("toggle_orb", "", 0));
            }
        }
        while (QI_WHEEL.consumeClick()) {
            if (minecraft.player != null && minecraft.screen == null) {
                minecraft.setScreen(new QiWheelScreen());
            }
        }
        // The hold-based handlers run after the screens above may have opened. A screen opened
        // this tick therefore already counts as ineligible.
        qiCastInput(minecraft);
        sonicHoldAdd(minecraft);
        condenseBattleQiHold(minecraft);
        parryInput(minecraft);
        ClientProAppraisalState.tick();
        // Each appraisal scan press sends one scan request. The result comes back into the
        // appraisal state used by the HUD.
        while (APPRAISAL_SCAN.consumeClick()) {
            if (minecraft.player != null && minecraft.screen == null) {
                PacketDistributor.sendToServer(new SpellActionPayload("appraisal_scan", "", 0));
            }
        }
    }

    // While charging, holding Alt + attack adds a sonic note every 10 ticks, up to two extras.
    private static void sonicHoldAdd(Minecraft minecraft) {
        // The countdown drops every tick, even when the rest of the method returns early.
        if (sonicHoldAt > 0) {
            sonicHoldAt--;
        }
        // Outside a charge, or with a screen open, the countdown is reset. The next charge can
        // then add a note at once.
        if (minecraft.player == null || minecraft.screen != null
                || !ClientSpellState.sonicCharging()) {
            sonicHoldAt = 0;
            return;
        }
        // All three must hold: attack down, Alt down and the mouse captured by the game. A click
        // made while the cursor is free does nothing.
        if (!minecraft.options.keyAttack.isDown() || !Screen.hasAltDown()
                || !minecraft.mouseHandler.isMouseGrabbed()) {
            return;
        }
        // Alt + attack would otherwise also mine the block under the crosshair, so any dig in
        // progress is stopped.
        if (minecraft.gameMode != null && minecraft.gameMode.isDestroying()) {
            minecraft.gameMode.stopDestroyBlock();
        }
        // At most two extra notes are allowed. The countdown spaces requests: a press at tick 0,
        // sent from interactionKey, sets 10, and the next held send comes about ten ticks later.
        if (ClientSpellState.soulChordExtras() >= 2 || sonicHoldAt > 0) {
            return;
        }
        // Reset before sending, so the next request is due no sooner than ten ticks from now.
        sonicHoldAt = 10;
        PacketDistributor.sendToServer(new SpellActionPayload("sonic_add", "", 0));
    }

    private static void condenseBattleQiHold(Minecraft minecraft) {
        // Counts down every tick, as in sonicHoldAdd.
        if (condenseCooldown > 0) {
            condenseCooldown--;
        }
        LocalPlayer player = minecraft.player;
        // Needs the condense key and Alt held together with no screen open. Letting go of either
        // key clears the cooldown.
        if (player == null || minecraft.screen != null
                || !CONDENSE_BATTLE_QI.isDown() || !Screen.hasAltDown()) {
            condenseCooldown = 0;
            return;
        }
        // Counts as standing only when on ground, not in water or bubbles, and with horizontal
        // speed squared below 0.0001, which is under 0.01 blocks per tick.
        boolean standing = player.onGround()
                && !player.isInWaterOrBubble()
                && player.getDeltaMovement().horizontalDistanceSqr() < 0.0001;
        if (!standing) {
            condenseCooldown = 0;
            return;
        }
        // While both keys stay held and the player stands still, a request is sent once every 10
        // ticks. The first one goes out on the first qualifying tick.
        if (condenseCooldown > 0) {
            return;
        }
        condenseCooldown = 10;
        PacketDistributor.sendToServer(new SpellActionPayload("condense_battle_qi", "", 0));
    }

    // Casts the selected qi ability when the cast key is released. A press that began
    // while ineligible, or that overlapped another input, is suppressed until released.
    private static void qiCastInput(Minecraft minecraft) {
        // The cast fires on the release of the key, not on the press.
        LocalPlayer player = minecraft.player;
        // Eligibility is checked on every tick. It matters both on the first tick of a press and
        // again on the release tick.
        boolean eligible = player != null && minecraft.screen == null
                && minecraft.mouseHandler.isMouseGrabbed()
                && ClientSpellState.casting() == null && !ClientSpellState.targeting()
                && !NewSpellSystem.immobilized(player);
        // Read here, and qiCastHeld is only updated at the end. During the method, qiCastHeld
        // still holds last tick's state.
        boolean down = QI_CAST.isDown();
        if (down) {
            // On the first tick of a press, suppression starts from eligibility. A press that
            // begins with a screen open stays cancelled even if the screen closes before release.
            if (!qiCastHeld) {
                qiCastSuppressed = !eligible;
            }
            // Any overlap with these keys, even for one tick, cancels the press. Suppression is
            // never cleared while the key stays down.
            if (CONDENSE_BATTLE_QI.isDown() || minecraft.options.keyAttack.isDown()
                    || minecraft.options.keyUse.isDown()
                    || SPELL_WHEEL.isDown() || QI_WHEEL.isDown()) {
                qiCastSuppressed = true;
            }
        } else if (qiCastHeld) {
            // On release, a cast is sent only if the press was never suppressed, the player is
            // still eligible and an ability is selected.
            if (!qiCastSuppressed && eligible && ClientQiState.selected() != null) {
                PacketDistributor.sendToServer(new QiActionPayload("cast", "", 0));
            }
            // Cleared after every release, so the next press starts fresh.
            qiCastSuppressed = false;
        }
        // Stored last, so the next tick can tell a new press (held false, down true) from a
        // release (held true, down false).
        qiCastHeld = down;
    }

    // Holding use enters the parry stance after a short hold; while in stance each new
    // attack press sends one parry attempt and block mining is halted.
    private static void parryInput(Minecraft minecraft) {
        // The stance opens after a 5-tick hold and is closed by parry_end whenever the hold or
        // eligibility ends.
        net.minecraft.client.player.LocalPlayer player = minecraft.player;
        // Parry is only possible when canParry allows it and no spell is being cast or aimed.
        // Losing any of these conditions ends the stance the same way releasing the use key does.
        boolean eligible = player != null && minecraft.screen == null
                && minecraft.mouseHandler.isMouseGrabbed()
                && BattleQiParry.canParry(player)
                && ClientSpellState.casting() == null && !ClientSpellState.targeting();
        // Holding requires eligibility, so a screen opening while use is held counts as letting
        // go.
        boolean holding = eligible && minecraft.options.keyUse.isDown();
        // Resets the hold and attack-edge state on every non-holding tick. A stance that was
        // started gets exactly one parry_end.
        if (!holding) {
            parryHoldTicks = 0;
            parryAttackWasDown = false;
            if (parryStanceSent) {
                parryStanceSent = false;
                PacketDistributor.sendToServer(new SpellActionPayload("parry_end", "", 0));
            }
            // Stance visuals are switched off on every non-holding tick, whether or not a stance
            // had begun.
            ClientParryVisuals.setStance(false);
            return;
        }
        // Capped at 5, so a long hold does not keep counting. Holding use for ticks 1 to 5 raises
        // the counter 1, 2, 3, 4, 5, and parry_begin goes out on the fifth tick.
        if (parryHoldTicks < 5) {
            parryHoldTicks++;
        }
        // parryStanceSent makes parry_begin go out once per hold, however long the hold lasts.
        if (!parryStanceSent && parryHoldTicks >= 5) {
            parryStanceSent = true;
            ClientParryVisuals.setStance(true);
            PacketDistributor.sendToServer(new SpellActionPayload("parry_begin", "", 0));
        }
        // parryAttackWasDown is updated on every holding tick, including those before the stance
        // begins. An attack already held when the stance starts does not count until it is pressed
        // again.
        boolean attackDown = minecraft.options.keyAttack.isDown();
        if (parryStanceSent) {
            // One attempt per fresh attack press
            if (attackDown && !parryAttackWasDown) {
                // Sends one attempt and swings the main hand locally. interactionKey cancels
                // vanilla's own attack and swing while in stance, so this is the only swing shown.
                PacketDistributor.sendToServer(new SpellActionPayload("parry_attempt", "", 0));
                if (player != null) {
                    player.swing(InteractionHand.MAIN_HAND);
                }
                ClientParryVisuals.allowSwing();
            }
            // Holding attack in stance would otherwise keep mining, so any dig in progress is
            // stopped on every tick the attack key is down.
            if (attackDown && minecraft.gameMode != null && minecraft.gameMode.isDestroying()) {
                minecraft.gameMode.stopDestroyBlock();
            }
        }
        // Recorded after the check, so the next tick compares against this tick's state.
        parryAttackWasDown = attackDown;
    }

    /**
     * While immobilized, all movement input is cleared and motion is zeroed on each movement-input
     * update. WASD, jump and sneak then have no effect.
     */
    private static void movementInput(MovementInputUpdateEvent event) {
        if (!NewSpellSystem.immobilized(event.getEntity())) {
            return;
        }
        Input input = event.getInput();
        input.forwardImpulse = 0.0F;
        input.leftImpulse = 0.0F;
        input.up = false;
        input.down = false;
        input.left = false;
        input.right = false;
        input.jumping = false;
        // Clearing shiftKeyDown also stops the player from sneaking while immobilized.
        input.shiftKeyDown = false;
        // Zeroing velocity as well as input stops any remaining momentum, such as knockback or a
        // fall already under way.
        event.getEntity().setDeltaMovement(Vec3.ZERO);
    }

    /**
     * Checks run in a fixed order and the first match wins. If both tempest charging and meteor
     * summoning are active, an Alt-attack sends only tempest_add.
     */
    private static void interactionKey(InputEvent.InteractionKeyMappingTriggered event) {
        LocalPlayer player = Minecraft.getInstance().player;
        // Being immobilized cancels every interaction key, with no swing, before any spell logic
        // is checked.
        if (player != null && NewSpellSystem.immobilized(player)) {
            event.setCanceled(true);
            event.setSwingHand(false);
            return;
        }
        // While aiming a target, the stance does not block input, so the targeting branches below
        // still get attack and use. In stance otherwise, both attack and use are cancelled so
        // vanilla attacks and item use do not fire.
        if (ClientParryVisuals.stance() && !ClientSpellState.targeting()) {
            if (event.isAttack()) {
                // In stance, attacks are parry attempts handled in parryInput
                event.setCanceled(true);
                event.setSwingHand(false);
                return;
            }
            if (event.isUseItem()) {
                event.setCanceled(true);
                event.setSwingHand(false);
                return;
            }
        }
        // The Alt + attack branches below each turn a click into one add or charge request for the
        // active effect, and cancel the vanilla attack.
        if (event.isAttack() && ClientSpellState.tempestCharging() && Screen.hasAltDown()) {
            PacketDistributor.sendToServer(new SpellActionPayload("tempest_add", "", 0));
            event.setCanceled(true);
            event.setSwingHand(false);
            return;
        }
        if (event.isAttack() && ClientSpellState.meteorSummoning() && Screen.hasAltDown()) {
            PacketDistributor.sendToServer(new SpellActionPayload("meteor_add", "", 0));
            event.setCanceled(true);
            event.setSwingHand(false);
            return;
        }
        if (event.isAttack() && ClientSpellState.subzeroTicks() > 0 && Screen.hasAltDown()) {
            PacketDistributor.sendToServer(new SpellActionPayload("domain_layer", "", 0));
            event.setCanceled(true);
            event.setSwingHand(false);
            return;
        }
        if (event.isAttack() && ClientSpellState.blazingSunTicks() > 0 && Screen.hasAltDown()) {
            PacketDistributor.sendToServer(new SpellActionPayload("sun_charge", "", 0));
            event.setCanceled(true);
            event.setSwingHand(false);
            return;
        }
        if (event.isAttack() && ClientSpellState.radiantCharging() && Screen.hasAltDown()) {
            PacketDistributor.sendToServer(new SpellActionPayload("light_charge", "", 0));
            event.setCanceled(true);
            event.setSwingHand(false);
            return;
        }
        if (event.isAttack() && ClientSpellState.sonicCharging() && Screen.hasAltDown()) {
            // Sets the countdown so that sonicHoldAdd, run in this same tick's
            // ClientTickEvent.Post, does not send a second sonic_add for the same press.
            sonicHoldAt = 10;
            PacketDistributor.sendToServer(new SpellActionPayload("sonic_add", "", 0));
            event.setCanceled(true);
            event.setSwingHand(false);
            return;
        }
        if (event.isAttack() && ClientSpellState.barrierCount() > 0 && Screen.hasAltDown()) {
            PacketDistributor.sendToServer(new SpellActionPayload("barrier_add", "", 0));
            event.setCanceled(true);
            event.setSwingHand(false);
            return;
        }
        // The remaining branches apply only while a spell is being aimed. Otherwise the
        // interaction goes ahead normally.
        if (!ClientSpellState.targeting()) {
            return;
        }
        // Use picks a target and keeps targeting active. Attack confirms and ends targeting. Other
        // interaction keys, such as pick block, pass through.
        if (event.isUseItem()) {
            PacketDistributor.sendToServer(new SpellActionPayload("target_select", "", 0));
            event.setCanceled(true);
            event.setSwingHand(false);
        } else if (event.isAttack()) {
            // Targeting ends locally before the confirm is sent, as in the cast-key path of
            // clientTick.
            ClientSpellState.cancelTargetingLocally();
            PacketDistributor.sendToServer(new SpellActionPayload("target_confirm", "", 0));
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    /**
     * Every variant of the elemental slime shares one renderer class. Each goblin variant gets its
     * own renderer instance, created for that variant.
     */
    private static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(GeneratedMod.WANDERING_WITCH.get(), WanderingWitchRenderer::new);
        event.registerEntityRenderer(GeneratedMod.ADVENTURER.get(), AdventurerRenderer::new);
        for (ElementalSlimeVariant variant : ElementalSlimeVariant.values()) {
            event.registerEntityRenderer(GeneratedMod.elementalSlimeType(variant), ElementalSlimeRenderer::new);
        }
        for (GoblinVariant variant : GoblinVariant.values()) {
            // The lambda captures the loop variable of that iteration. Each goblin entity type
            // therefore builds a renderer for its own variant.
            event.registerEntityRenderer(GeneratedMod.goblinType(variant),
                    context -> new GoblinRenderer(context, variant));
        }
        event.registerEntityRenderer(NewSpellContent.VINE_SERVANT.get(), SpellSummonRenderer::new);
        event.registerEntityRenderer(NewSpellContent.FLYING_SWORD.get(), SpellSummonRenderer::new);
        event.registerEntityRenderer(NewSpellContent.POISON_TENTACLE.get(), SpellSummonRenderer::new);
        event.registerEntityRenderer(NewSpellContent.FROST_GOLEM.get(), SpellSummonRenderer::new);
        event.registerEntityRenderer(NewSpellContent.PROJECTILE.get(), SpellProjectileRenderer::new);
        event.registerEntityRenderer(NewSpellContent.BLAZING_SUN.get(), BlazingSunRenderer::new);
        event.registerEntityRenderer(NewSpellContent.METEOR_STONE.get(), MeteorStoneRenderer::new);
        event.registerEntityRenderer(GeneratedMod.MANA_ORB.get(), ManaOrbRenderer::new);
    }

    /**
     * Bakes one model layer per goblin shape, built from that shape's geometry. Goblin renderers
     * can then look up their shape's layer.
     */
    private static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        for (GoblinShape shape : GoblinShape.values()) {
            event.registerLayerDefinition(shape.layer(), () -> GoblinModelGeometry.create(shape));
        }
    }

    // Rings and relics tint layer 1 from their item; other layers stay untinted.
    private static void registerItemColors(RegisterColorHandlersEvent.Item event) {
        // One ring per element type plus the arcane ring, looked up by the ids
        // MagicEquipment.ringId builds.
        List<ItemLike> rings = new ArrayList<>();
        for (ElementType element : ElementType.values()) {
            rings.add(GeneratedMod.MOD_ITEMS.get(MagicEquipment.ringId(element.id())).get());
        }
        rings.add(GeneratedMod.MOD_ITEMS.get(MagicEquipment.ringId("arcane")).get());
        // Only tint layer 1 of an ElementRingItem is coloured, using that ring's own tint. Other
        // layers, or a stack of another item type, get 0xFFFFFFFF and keep their texture colours.
        ItemColor color = (stack, tintIndex) -> {
            if (tintIndex == 1 && stack.getItem() instanceof ElementRingItem ring) {
                return ring.tintColor();
            }
            return 0xFFFFFFFF;
        };
        event.register(color, rings.toArray(new ItemLike[0]));
        // Relics are resolved the same way, but ids with no registered item are skipped instead of
        // being added.
        List<ItemLike> relics = new ArrayList<>();
        for (Relics.Relic relic : Relics.ALL) {
            net.neoforged.neoforge.registries.DeferredItem<?> holder = GeneratedMod.MOD_ITEMS.get(relic.id());
            if (holder != null) {
                relics.add(holder.get());
            }
        }
        // Same layer-1 rule as the rings, with the colour taken from the relic that the accessory
        // item carries.
        ItemColor relicColor = (stack, tintIndex) -> {
            if (tintIndex == 1 && stack.getItem() instanceof RelicAccessoryItem item) {
                return item.relic().tint();
            }
            return 0xFFFFFFFF;
        };
        event.register(relicColor, relics.toArray(new ItemLike[0]));
    }

    private static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(GeneratedMod.GRINDER_MENU.get(),
                (menu, inventory, title) -> new GrinderScreen(menu, inventory, title));
        // The mana forge and the professional furnace menus both open the same ManaFurnaceScreen
        // class.
        event.register(GeneratedMod.MANA_FORGE_MENU.get(),
                (menu, inventory, title) -> new ManaFurnaceScreen(menu, inventory, title));
        event.register(GeneratedMod.PROFESSIONAL_FURNACE_MENU.get(),
                (menu, inventory, title) -> new ManaFurnaceScreen(menu, inventory, title));
        event.register(GeneratedMod.CRYSTAL_PROCESSOR_MENU.get(),
                (menu, inventory, title) -> new CrystalProcessorScreen(menu, inventory, title));
        event.register(GeneratedMod.ADVENTURER_TRADE_MENU.get(),
                (menu, inventory, title) -> new AdventurerTradeScreen(menu, inventory, title));
    }

    /**
     * Gives the pure liquid mana fluid type its still and flowing textures. Without these client
     * extensions the fluid would have no textures to draw.
     */
    private static void registerFluidRendering(RegisterClientExtensionsEvent event) {
        event.registerFluidType(new IClientFluidTypeExtensions() {
            private static final ResourceLocation STILL = ResourceLocation.fromNamespaceAndPath("dimensional_mana", "block/pure_liquid_mana_still");
            private static final ResourceLocation FLOW = ResourceLocation.fromNamespaceAndPath("dimensional_mana", "block/pure_liquid_mana_flow");

            @Override public ResourceLocation getStillTexture() { return STILL; }
            @Override public ResourceLocation getFlowingTexture() { return FLOW; }
            // An all-ones tint multiplies every channel by one, so the textures are drawn in their
            // own colours.
            @Override public int getTintColor() { return 0xFFFFFFFF; }
        }, GeneratedMod.PURE_LIQUID_MANA_TYPE.get());
    }

    /**
     * Each call adds a layer drawn on top of the vanilla HUD. Each lambda ignores the partial-tick
     * delta except the reaction text layer, which receives it.
     */
    private static void registerHud(RegisterGuiLayersEvent event) {
        event.registerAboveAll(MANA_HUD, (graphics, delta) -> renderManaHud(graphics));
        event.registerAboveAll(APPRAISAL_HUD, (graphics, delta) -> renderAppraisalHud(graphics));
        event.registerAboveAll(PRO_APPRAISAL_HUD, (graphics, delta) -> ProAppraisalHud.render(graphics));
        event.registerAboveAll(REACTION_TEXT_HUD, ClientReactionText::renderHud);
        event.registerAboveAll(RESONANCE_CORE_HUD, (graphics, delta) -> ResonanceCoreHud.renderHud(graphics));
        event.registerAboveAll(RADIANT_FLASH_HUD, (graphics, delta) -> ClientSpellVisuals.renderRadiantFlash(graphics));
        event.registerAboveAll(PARRY_HUD, (graphics, delta) -> ClientParryVisuals.renderHud(graphics));
    }

    /**
     * Adds extra tooltip lines for two effects in the effect screen. Battle qi collapse gets two
     * lines and returns. Mana exhaustion gets three lines. Any other effect is left untouched.
     */
    private static void addEffectTooltips(GatherEffectScreenTooltipsEvent event) {
        if (event.getEffectInstance().is(GeneratedMod.BATTLE_QI_COLLAPSE)) {
            event.getTooltip().add(Component.translatable("effect.dimensional_mana.battle_qi_collapse.damage_taken").withStyle(ChatFormatting.RED));
            event.getTooltip().add(Component.translatable("effect.dimensional_mana.battle_qi_collapse.damage_dealt").withStyle(ChatFormatting.DARK_RED));
            return;
        }
        // Any effect other than these two returns here, without adding lines.
        if (!event.getEffectInstance().is(GeneratedMod.MANA_EXHAUSTION)) {
            return;
        }
        event.getTooltip().add(Component.translatable("effect.dimensional_mana.mana_exhaustion.no_regen").withStyle(ChatFormatting.GRAY));
        event.getTooltip().add(Component.translatable("effect.dimensional_mana.mana_exhaustion.damage_taken").withStyle(ChatFormatting.RED));
        event.getTooltip().add(Component.translatable("effect.dimensional_mana.mana_exhaustion.damage_dealt").withStyle(ChatFormatting.DARK_RED));
    }

    /**
     * Draws the mana orb with a shadow, fill levels, overcharge and overload colouring, battle-qi
     * rings, numeric text, and the spell and qi panels to its right.
     */
    private static void renderManaHud(GuiGraphics graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.options.hideGui) {
            return;
        }
        // The centre comes from config and is clamped to stay at least 28 pixels from either side
        // edge. A config value of 0 places the centre at x = 28.
        int centerX = Math.max(28, Math.min(graphics.guiWidth() - 28,
                (int) ClientManaConfig.HUD_X_FROM_LEFT.get()));
        // The Y config counts up from the bottom and is clamped 30 pixels from each edge. With a
        // GUI height of 240, a value of 40 gives centerY 200, and a value of 5 gives 235, clamped
        // to 210.
        int centerY = Math.max(30, Math.min(graphics.guiHeight() - 30,
                graphics.guiHeight() - (int) ClientManaConfig.HUD_Y_FROM_BOTTOM.get()));
        int radius = 17;
        // maxMana is floored at 1, so a zero maximum cannot divide by zero. manaRatio is floored
        // at 0.
        double maxMana = Math.max(1.0, ClientManaState.maxMana());
        double manaRatio = Math.max(0.0, ClientManaState.mana() / maxMana);
        // The safe ratio is at least 1. The gauge counts as overloaded only when the ratio is
        // strictly above it.
        double safeRatio = Math.max(1.0, ClientManaState.overchargeSafeRatio());
        // With mana 150, max 100 and safe ratio 1.5, the ratio equals 1.5 and is not overloaded.
        // At 151 mana it is overloaded.
        boolean overloaded = manaRatio > safeRatio;
        double normalFill = Math.min(1.0, manaRatio);
        // The range is floored at 0.01, so a safe ratio of exactly 1 does not divide by zero.
        double overchargeRange = Math.max(0.01, safeRatio - 1.0);
        // Mana above the maximum, as a share of the overcharge range. With 125/100 and safe ratio
        // 1.5, this is 0.25 / 0.5 = 0.5.
        double overchargeFill = Math.min(1.0, Math.max(0.0, manaRatio - 1.0) / overchargeRange);
        // Fill rises from the bottom row, centerY + 17, over 34 pixels. Half full gives 17, so the
        // top of the fill is centerY, and every row at or below it is filled.
        int normalTop = centerY + radius - (int) Math.round(normalFill * radius * 2.0);
        int overchargeTop = centerY + radius - (int) Math.round(overchargeFill * radius * 2.0);
        // Game time modulo 40 cycles the hue once every 40 game ticks. Without a level it stays at
        // 0.
        float overloadHue = (minecraft.level == null ? 0L : minecraft.level.getGameTime()) % 40L / 40.0F;
        int overloadRgb = Mth.hsvToRgb(overloadHue, 0.72F, 1.0F);
        int overloadColor = 0xE8000000 | overloadRgb;
        // A translucent shadow disc, offset by 2 pixels and 2 pixels wider, is drawn first, so the
        // gauge sits on it.
        drawDisc(graphics, centerX + 2, centerY + 2, radius + 2, 0x78000000);
        drawDisc(graphics, centerX, centerY, radius + 1, overloaded ? 0xFF2A1638 : 0xFF101629);
        // Rows are drawn from top to bottom, each row's width taken from the circle equation.
        // Later rules override the row colour.
        for (int y = -radius; y <= radius; y++) {
            // Half-width of the circle at this row. It is 17 at the centre and 0 at the top and
            // bottom rows, which leaves a single pixel.
            int half = (int) Math.floor(Math.sqrt(radius * radius - y * y));
            int screenY = centerY + y;
            // When overloaded, rows alternate between the cycling colour and the empty colour. The
            // pattern shifts every 3 game ticks, which makes it scroll.
            int color = overloaded
                    ? (((minecraft.level == null ? 0L : minecraft.level.getGameTime()) / 3L + y) % 2L == 0L ? overloadColor : 0xDE18223C)
                    : 0xDE18223C;
            if (!overloaded && screenY >= normalTop) {
                // The value falls by 3 per row from the top: 230 at y = −17, down to 128 at y =
                // 17. It is placed in bits 8 to 15, while the low byte stays 0xFF.
                int blue = Math.max(105, 230 - (y + radius) * 3);
                color = 0xE0230000 | (blue << 8) | 0xFF;
            }
            // The overcharge colour fills from the bottom up to overchargeTop. It appears only
            // when there is mana beyond the maximum, which is also when the normal fill already
            // covers the whole orb.
            if (!overloaded && overchargeFill > 0.0 && screenY >= overchargeTop) {
                color = 0xEC5FF5E8;
            }
            graphics.fill(centerX - half, screenY, centerX + half + 1, screenY + 1, color);
        }
        graphics.fill(centerX - 8, centerY - 12, centerX - 3, centerY - 10, 0x70FFFFFF);
        graphics.fill(centerX - 10, centerY - 9, centerX - 7, centerY - 7, 0x45FFFFFF);
        // Battle qi over its maximum, with the maximum floored at 1. The inner ring shows up to
        // 100%.
        double battleQiRatio = Math.max(0.0, (double) ClientManaState.battleQi() / Math.max(1, ClientManaState.maxBattleQi()));
        drawBattleQiRing(graphics, centerX, centerY, radius + 4, Math.min(1.0, battleQiRatio), 0xFF3C3422, 0xFFFFC84A);
        // The second, outer ring shows how far battle qi exceeds the maximum. It is full at twice
        // the maximum and does not grow beyond that.
        if (battleQiRatio > 1.0) {
            double excessRatio = Math.min(1.0, battleQiRatio - 1.0);
            drawBattleQiRing(graphics, centerX, centerY, radius + 7, excessRatio, 0xFF40243C, 0xFFFF67DB);
        }
        // Exhaustion draws a full solid ring just outside the disc edge.
        if (ClientManaState.exhausted()) {
            drawBattleQiRing(graphics, centerX, centerY, radius + 1, 1.0, 0xFFFF4050, 0xFFFF4050);
        }
        // The config scale applies to both mana text lines through drawScaledCenteredString.
        double textScale = ClientManaConfig.MANA_TEXT_SCALE.get();
        int manaTextColor = overloaded ? 0xFF000000 | overloadRgb : (overchargeFill > 0.0 ? 0xFFBFFFF9 : 0xFFFFFFFF);
        drawScaledCenteredString(graphics, minecraft, String.format("%.0f", ClientManaState.mana()), centerX, centerY - 5, manaTextColor, textScale);
        drawScaledCenteredString(graphics, minecraft, "/ " + String.format("%.0f", ClientManaState.maxMana()), centerX, centerY + 5, overloaded ? 0xFFFFFFFF : 0xFFBED5FF, textScale);
        // The spell panel starts 30 pixels right of the orb centre, 13 past its edge. The qi icon
        // is placed relative to the same anchor.
        int spellX = centerX + radius + 13;
        int spellY = centerY - 12;
        renderSelectedSpellHud(graphics, minecraft, spellX, spellY);
        renderQiSlotIcon(graphics, minecraft, spellX, spellY);
    }

    // Framed icon of the selected qi ability's manual, drawn next to the spell panel.
    private static void renderQiSlotIcon(GuiGraphics graphics, Minecraft minecraft, int spellX, int spellY) {
        // Draws nothing if no qi ability is selected, or if its manual id has no registered item.
        QiProgression.Ability ability = ClientQiState.selected();
        if (ability == null) {
            return;
        }
        net.neoforged.neoforge.registries.DeferredItem<?> holder =
                GeneratedMod.MOD_ITEMS.get(ability.manualId());
        if (holder == null) {
            return;
        }
        // With a spell selected, place the icon to the right of the cast-key line.
        int x, y;
        // The x offset repeats the layout of renderSelectedSpellHud, where the cast-key text
        // starts at x + 25 on the row y + 12. The icon lands 6 pixels after that text.
        if (ClientSpellState.selected() != null) {
            Component castKey = Component.translatable("hud.dimensional_mana.cast_key",
                    CAST_SPELL.getTranslatedKeyMessage());
            x = spellX + 25
                    + minecraft.font.width(castKey) + 6;
            y = spellY + 10;
        } else {
            x = spellX;
            y = spellY;
        }
        // Keeps the icon's frame inside the right screen edge.
        if (x > graphics.guiWidth() - 20) {
            x = graphics.guiWidth() - 20;
        }
        // The frame spans x − 1 to x + 17, 18 pixels, around the 16-pixel item drawn at x + 1.
        graphics.fill(x - 1,
                y - 1,
                x + 17,
                y + 17,
                0x88180A08);
        graphics.renderOutline(x - 1,
                y - 1,
                18,
                18,
                0xB0C9A25C);
        // A fresh single-item stack is created on every frame just to render the icon.
        graphics.renderItem(new ItemStack(holder.get()), x + 1, y + 1);
    }

    /**
     * Returns early with no spell selected. Every effect timer below therefore appears only while
     * some spell is selected.
     */
    private static void renderSelectedSpellHud(GuiGraphics graphics, Minecraft minecraft, int x, int y) {
        SpellDefinition spell = ClientSpellState.selected();
        if (spell == null) {
            return;
        }
        // A 24-pixel frame around a 20-pixel slot, with the 16-pixel icon inset by 2.
        graphics.fill(x - 2, y - 2, x + 22, y + 22, 0xB0120B20);
        graphics.renderOutline(x - 2, y - 2, 24, 24, 0xFFAF7EE8);
        graphics.blit(spell.icon(), x + 2, y + 2, 0.0F, 0.0F, 16, 16, 16, 16);
        if (ClientSpellState.cooldownTicks() > 0) {
            // The shadow grows up from the bottom in proportion to the remaining cooldown, rounded
            // up and capped at 20. With 30 of 60 ticks left, it covers 10 pixels and the label
            // reads 1.5.
            int cover = Math.min(20, (int) Math.ceil((double) ClientSpellState.cooldownTicks() / Math.max(1, spell.cooldownTicks()) * 20.0));
            graphics.fill(x, y + 20 - cover, x + 20, y + 20, 0xA0000000);
            // The default-locale format may print a comma as the decimal separator, unlike the
            // Locale.ROOT formats below.
            graphics.drawCenteredString(minecraft.font, String.format("%.1f", ClientSpellState.cooldownTicks() / 20.0), x + 10, y + 6, 0xFFFFFFFF);
        }
        graphics.drawString(minecraft.font, Component.translatable(spell.translationKey()), x + 25, y + 1, 0xFFE9DCFF, true);
        // Shows the current binding of the cast key, so a rebound key appears in its new form.
        graphics.drawString(minecraft.font, Component.translatable("hud.dimensional_mana.cast_key", CAST_SPELL.getTranslatedKeyMessage()), x + 25, y + 12, 0xFFAB97C2, true);
        SpellDefinition casting = ClientSpellState.casting();
        // The bar is skipped when the total is 0, which also guards the division.
        if (casting != null && ClientSpellState.castTicksTotal() > 0) {
            int barWidth = 82;
            // Fraction already cast. With 15 of 60 ticks left, (1 − 0.25) × 82 = 61.5, which
            // rounds to 62 filled pixels.
            int filled = (int) Math.round((1.0 - (double) ClientSpellState.castTicksRemaining() / ClientSpellState.castTicksTotal()) * barWidth);
            graphics.fill(x, y + 27, x + barWidth, y + 33, 0xB0181225);
            graphics.fill(x, y + 27, x + Math.max(0, Math.min(barWidth, filled)), y + 33, 0xFF8E4DDA);
            graphics.renderOutline(x, y + 27, barWidth, 6, 0xFFD1AEFF);
            graphics.drawString(minecraft.font, Component.translatable("hud.dimensional_mana.casting", Component.translatable(casting.translationKey())), x, y + 36, 0xFFFFE5A6, true);
        }
        // These status lines share the row at y + 47, and the later ones at y + 58. Each passes
        // its numbers as arguments to the translation.
        if (ClientSpellState.barrierCount() > 0) {
            graphics.drawString(minecraft.font, Component.translatable(
                    "hud.dimensional_mana.barrier_field",
                    ClientSpellState.barrierCount(),
                    9,
                    String.format(java.util.Locale.ROOT, "%.1f", ClientSpellState.barrierTicks() / 20.0)),
                    x, y + 47, 0xFFD8A6FF, true);
        }
        if (ClientSpellState.blazingSunTicks() > 0) {
            graphics.drawString(minecraft.font, Component.translatable(
                    "hud.dimensional_mana.blazing_sun",
                    ClientSpellState.blazingSunCharge(),
                    18,
                    String.format(java.util.Locale.ROOT, "%.1f", ClientSpellState.blazingSunTicks() / 20.0)),
                    x, y + 47, 0xFFFFB25C, true);
        }
        if (ClientSpellState.dragonBeamTicks() > 0) {
            graphics.drawString(minecraft.font, Component.translatable(
                    "hud.dimensional_mana.dragon_beam",
                    String.format(java.util.Locale.ROOT, "%.1f", ClientSpellState.dragonBeamTicks() / 20.0)),
                    x, y + 47, 0xFF7FD4FF, true);
        }
        if (ClientSpellState.subzeroTicks() > 0) {
            graphics.drawString(minecraft.font, Component.translatable(
                    "hud.dimensional_mana.subzero_domain",
                    ClientSpellState.subzeroLayers(),
                    String.format(java.util.Locale.ROOT, "%.1f", ClientSpellState.subzeroTicks() / 20.0)),
                    x, y + 47, 0xFF9FE8FF, true);
        }
        if (ClientSpellState.tempestTicks() > 0) {
            graphics.drawString(minecraft.font, Component.translatable(
                    "hud.dimensional_mana.thunder_tempest",
                    ClientSpellState.tempestExtras(),
                    2,
                    String.format(java.util.Locale.ROOT, "%.1f", ClientSpellState.tempestTicks() / 20.0)),
                    x, y + 47, 0xFFFFE45B, true);
        }
        if (ClientSpellState.meteorTicks() > 0) {
            graphics.drawString(minecraft.font, Component.translatable(
                    "hud.dimensional_mana.meteor",
                    ClientSpellState.meteorRocks(),
                    48,
                    String.format(java.util.Locale.ROOT, "%.1f", ClientSpellState.meteorTicks() / 20.0)),
                    x, y + 47, 0xFFD0A46A, true);
        }
        if (ClientSpellState.bankaiTicks() > 0) {
            graphics.drawString(minecraft.font, Component.translatable(
                    "hud.dimensional_mana.endless_bankai",
                    String.format(java.util.Locale.ROOT, "%.1f", ClientSpellState.bankaiTicks() / 20.0)),
                    x, y + 47, 0xFF9BE06A, true);
        }
        // Shows the stack count of the sword intent effect: amplifier + 1, or 0 when the effect is
        // absent.
        if (ClientSpellState.swordRiftTicks() > 0) {
            MobEffectInstance intent = minecraft.player == null ? null
                    : minecraft.player.getEffect(NewSpellContent.SWORD_INTENT);
            // Amplifier 0 means one stack, so 1 is added.
            int stacks = intent == null ? 0 : intent.getAmplifier() + 1;
            graphics.drawString(minecraft.font, Component.translatable(
                    "hud.dimensional_mana.sky_rift",
                    String.format(java.util.Locale.ROOT, "%.1f", ClientSpellState.swordRiftTicks() / 20.0),
                    stacks, 18),
                    x, y + 47, 0xFFCFE6F5, true);
        }
        if (ClientSpellState.radiantCharging()) {
            graphics.drawString(minecraft.font, Component.translatable(
                    "hud.dimensional_mana.radiant_charge",
                    ClientSpellState.lightCharge(), 6),
                    x, y + 47, 0xFFFFF3B0, true);
        }
        // Light shelter uses y + 57 and mana sense uses y + 58, so these lines sit below the y +
        // 47 row.
        if (ClientSpellState.lightShelterTicks() > 0) {
            graphics.drawString(minecraft.font, Component.translatable(
                    "hud.dimensional_mana.light_shelter",
                    String.format(java.util.Locale.ROOT, "%.1f", ClientSpellState.lightShelterTicks() / 20.0)),
                    x, y + 57, 0xFFFFF7D6, true);
        }
        if (ClientSpellState.tideTicks() > 0) {
            graphics.drawString(minecraft.font, Component.translatable(
                    "hud.dimensional_mana.mana_tide",
                    String.format(java.util.Locale.ROOT, "%.1f", ClientSpellState.tideTicks() / 20.0)),
                    x, y + 47, 0xFFC9A6FF, true);
        }
        if (ClientSpellState.senseTicks() > 0) {
            graphics.drawString(minecraft.font, Component.translatable(
                    "hud.dimensional_mana.mana_sense",
                    String.format(java.util.Locale.ROOT, "%.1f", ClientSpellState.senseTicks() / 20.0)),
                    x, y + 58, 0xFFFFE9A8, true);
        }
        // The remaining lines read effects directly from the local player, not from
        // ClientSpellState, and show their remaining duration in seconds.
        if (minecraft.player != null) {
            var volt = minecraft.player.getEffect(NewSpellContent.VOLT_STATE);
            if (volt != null) {
                graphics.drawString(minecraft.font, Component.translatable(
                        "hud.dimensional_mana.volt_state",
                        String.format(java.util.Locale.ROOT, "%.1f", volt.getDuration() / 20.0)),
                        x, y + 58, 0xFFFFE45B, true);
            }
            var windStep = minecraft.player.getEffect(NewSpellContent.WIND_STEP);
            if (windStep != null) {
                graphics.drawString(minecraft.font, Component.translatable(
                        "hud.dimensional_mana.wind_step",
                        String.format(java.util.Locale.ROOT, "%.1f", windStep.getDuration() / 20.0)),
                        x, y + 58, 0xFFC9FFE9, true);
            }
            var windFrenzy = minecraft.player.getEffect(NewSpellContent.WIND_FRENZY);
            if (windFrenzy != null) {
                graphics.drawString(minecraft.font, Component.translatable(
                        "hud.dimensional_mana.wind_frenzy",
                        String.format(java.util.Locale.ROOT, "%.1f", windFrenzy.getDuration() / 20.0),
                        ClientSpellState.windStacks()),
                        x, y + 58, 0xFFE4FFF4, true);
                graphics.drawString(minecraft.font, Component.translatable("hud.dimensional_mana.wind_frenzy_hint"),
                        x, y + 69, 0xFF9AD8BE, true);
            }
            var stoneShell = minecraft.player.getEffect(NewSpellContent.STONE_SHELL);
            if (stoneShell != null) {
                graphics.drawString(minecraft.font, Component.translatable(
                        "hud.dimensional_mana.stone_shell",
                        String.format(java.util.Locale.ROOT, "%.1f", stoneShell.getDuration() / 20.0)),
                        x, y + 58, 0xFFD8B27A, true);
            }
        }
    }

    /**
     * Called once per tick from clientTick. The saved field tells a sensitivity this class lowered
     * apart from one the player set.
     */
    private static void syncWindFrenzySensitivity(Minecraft minecraft) {
        // Mouse sensitivity drops to 76% while Wind Frenzy is active and is restored once it ends
        // or the player is gone; this is purely a client option change.
        boolean active = minecraft.player != null && minecraft.player.hasEffect(NewSpellContent.WIND_FRENZY);
        if (active) {
            // Saves and lowers only once per frenzy. A player's sensitivity of 0.5 becomes 0.38
            // and is later set back to exactly 0.5, replacing any change made during the frenzy.
            if (windFrenzySensitivity == null) {
                windFrenzySensitivity = minecraft.options.sensitivity().get();
                minecraft.options.sensitivity().set(windFrenzySensitivity * 0.76);
            }
        } else if (windFrenzySensitivity != null) {
            // Clearing the field after restoring lets the next frenzy save a new value.
            minecraft.options.sensitivity().set(windFrenzySensitivity);
            windFrenzySensitivity = null;
        }
    }

    /**
     * Draws the appraisal readout next to the crosshair. It shows only while the glasses are
     * active, with a player and a level present and the GUI visible.
     */
    private static void renderAppraisalHud(GuiGraphics graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        // The concentration line is always drawn first. Target lines follow 11 pixels below it.
        if (!ClientAppraisalState.glassesActive() || minecraft.player == null
                || minecraft.level == null || minecraft.options.hideGui) {
            return;
        }
        int x = graphics.guiWidth() / 2 + 12;
        int y = graphics.guiHeight() / 2 - 10;
        String concentration = Component.translatable("hud.dimensional_mana.concentration",
                String.format("%.2f", ClientAppraisalState.concentration())).getString();
        graphics.drawString(minecraft.font, concentration, x, y, 0xFF79E8FF, true);
        y += 11;
        // Stats are shown only when the living entity under the crosshair is the one whose data
        // the appraisal state holds. Any other living entity shows only the concentration line.
        if (minecraft.hitResult instanceof EntityHitResult entityHit
                && entityHit.getEntity() instanceof LivingEntity living
                && living.getId() == ClientAppraisalState.entityId()) {
            graphics.drawString(minecraft.font, ClientAppraisalState.targetName(), x, y, 0xFFFFFFFF, true);
            graphics.drawString(minecraft.font, Component.translatable("hud.dimensional_mana.target.health",
                    formatOne(ClientAppraisalState.health()), formatOne(ClientAppraisalState.maxHealth())),
                    x, y + 10, 0xFFFF6B6B, true);
            graphics.drawString(minecraft.font, Component.translatable("hud.dimensional_mana.target.mana",
                    formatOne(ClientAppraisalState.mana()), formatOne(ClientAppraisalState.maxMana())),
                    x, y + 20, 0xFF70D8FF, true);
            graphics.drawString(minecraft.font, Component.translatable("hud.dimensional_mana.target.battle_qi",
                    ClientAppraisalState.battleQi(), ClientAppraisalState.maxBattleQi()),
                    x, y + 30, 0xFFFFCD59, true);
        } else if (minecraft.hitResult instanceof EntityHitResult itemHit
                && itemHit.getEntity() instanceof ItemEntity itemEntity) {
            // Dropped items get a mana value computed locally from the stack and the current
            // concentration, with no server data.
            double mana = ManaContent.item(itemEntity.getItem(), ClientAppraisalState.concentration());
            drawContentLine(graphics, minecraft, x, y, itemEntity.getItem().getHoverName(), mana);
        } else if (minecraft.hitResult instanceof BlockHitResult blockHit) {
            BlockState state = minecraft.level.getBlockState(blockHit.getBlockPos());
            // Air blocks are skipped, so looking at empty space shows only the concentration line.
            if (!state.isAir()) {
                double mana = ManaContent.block(minecraft.level, blockHit.getBlockPos(),
                        ClientAppraisalState.concentration());
                drawContentLine(graphics, minecraft, x, y, state.getBlock().getName(), mana);
            }
        }
    }

    private static void drawContentLine(GuiGraphics graphics, Minecraft minecraft, int x, int y,
            net.minecraft.network.chat.Component name, double mana) {
        graphics.drawString(minecraft.font, name, x, y, 0xFFFFFFFF, true);
        graphics.drawString(minecraft.font, Component.translatable(
                "hud.dimensional_mana.target.content", formatOne(mana)),
                x, y + 10, 0xFFBA8CFF, true);
    }

    /**
     * Uses one decimal below 1000 and none from 1000 up. The check uses the unrounded value, so
     * 999.96 prints as "1000.0" and 1234.4 as "1234".
     */
    private static String formatOne(double value) {
        return String.format(value >= 1000.0 ? "%.0f" : "%.1f", value);
    }

    /**
     * The pose is translated to the anchor before scaling, so scaling happens about that point and
     * the text stays centred at any scale.
     */
    private static void drawScaledCenteredString(GuiGraphics graphics, Minecraft minecraft, String text, int centerX, int y, int color, double scale) {
        graphics.pose().pushPose();
        graphics.pose().translate(centerX, y, 0.0F);
        graphics.pose().scale((float) scale, (float) scale, 1.0F);
        // Centred using the unscaled width in the scaled space, which works out to the correct
        // scaled offset.
        graphics.drawString(minecraft.font, text, -minecraft.font.width(text) / 2, 0, color, true);
        graphics.pose().popPose();
    }

    /**
     * Fills one horizontal strip per row for rows −radius to +radius. Radius 17 gives 35 rows,
     * with a single-pixel row at the top and bottom.
     */
    private static void drawDisc(GuiGraphics graphics, int centerX, int centerY, int radius, int color) {
        for (int y = -radius; y <= radius; y++) {
            // The widest row, at y = 0, spans 2 × radius + 1 pixels, since the right edge is half
            // + 1.
            int half = (int) Math.floor(Math.sqrt(radius * radius - y * y));
            graphics.fill(centerX - half, centerY + y, centerX + half + 1, centerY + y + 1, color);
        }
    }

    /**
     * Draws the ring as 96 small 3×3 squares. The filled squares run clockwise from the top; the
     * rest use the background colour.
     */
    private static void drawBattleQiRing(GuiGraphics graphics, int centerX, int centerY, int radius, double progress, int backgroundColor, int fillColor) {
        int steps = 96;
        // The fill is rounded to whole dots. Progress 0.5 fills 48 dots, the right half from top
        // to bottom, and 0.004 rounds to 0.
        int filledSteps = (int) Math.round(progress * steps);
        for (int i = 0; i < steps; i++) {
            // Starting at −π/2 puts the first dot at the top. Screen y grows downward, so rising
            // angles move clockwise.
            double angle = -Math.PI / 2.0 + Math.PI * 2.0 * i / steps;
            int x = centerX + (int) Math.round(Math.cos(angle) * radius);
            int y = centerY + (int) Math.round(Math.sin(angle) * radius);
            int color = i < filledSteps ? fillColor : backgroundColor;
            // Each dot is centred on the rounded circle point, from one pixel before it to one
            // after.
            graphics.fill(x - 1, y - 1, x + 2, y + 2, color);
        }
    }

    /**
     * Holds only static members and is never instantiated.
     */
    private ClientModEvents() {
    }
}
