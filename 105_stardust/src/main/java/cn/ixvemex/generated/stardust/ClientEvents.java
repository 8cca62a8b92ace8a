/*
 * Client-side wiring for the mod. Static listeners on the mod bus register key mappings, the HUD
 * overlay, an entity renderer and two menu screens. Instance handlers on the Forge bus turn key
 * presses and per-tick polling of the slot, jump, sneak and movement keys into
 * Network.ActionMessage packets. Static fields keep the previous-tick key states and countdowns
 * that this edge detection needs between ticks. HudOverlay and SkillScreen draw from ClientState,
 * and SkillScreen also sends learn, master, equip and unload requests. Nothing here is attached
 * until init has been called with the mod bus.
 */
package cn.ixvemex.generated.stardust;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import org.lwjgl.glfw.GLFW;

/**
 * 客户端输入、HUD 与技能面板。
 */
public final class ClientEvents {
    /**
     * Translation key for the category that all six mappings below are filed under.
     */
    private static final String CATEGORY = "key.categories.stardust";

    /**
     * Default N; onKey opens SkillScreen when this mapping matches a pressed key.
     */
    private static final KeyMapping OPEN_PANEL = new KeyMapping("key.stardust.open_panel", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_N, CATEGORY);
    /**
     * Default V; onKey flips ClientState.combatMode with it, but only while ClientState.mage is
     * set.
     */
    private static final KeyMapping COMBAT_MODE = new KeyMapping("key.stardust.combat_mode", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_V, CATEGORY);
    /**
     * The order of these four mappings is the slot order everywhere: the index into
     * ClientState.equipped, WAS_DOWN and the HUD rows, and the slot argument of each
     * ActionMessage. Slot 0 defaults to a mouse button, so slotHeld reads it from MOUSE_HELD
     * rather than from the mapping.
     */
    private static final KeyMapping[] SLOTS = {
            new KeyMapping("key.stardust.slot_up", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_MIDDLE, CATEGORY),
            new KeyMapping("key.stardust.slot_right", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_T, CATEGORY),
            new KeyMapping("key.stardust.slot_down", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F, CATEGORY),
            new KeyMapping("key.stardust.slot_left", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_CONTROL, CATEGORY)
    };

    /**
     * Held state of each slot key as seen in the previous onClientTick, used to find press and
     * release edges.
     */
    private static final boolean[] WAS_DOWN = new boolean[4];
    /**
     * Indexed by GLFW mouse button number; buttons 8 and above are not tracked and read as not
     * held.
     */
    private static final boolean[] MOUSE_HELD = new boolean[8];

    private ClientEvents() {}

    public static void init(IEventBus modBus) {
        modBus.addListener(ClientEvents::registerKeys);
        modBus.addListener(ClientEvents::registerOverlays);
        modBus.addListener(ClientEvents::registerEntityRenderers);
        modBus.addListener(ClientEvents::clientSetup);
        MinecraftForge.EVENT_BUS.register(new ClientEvents());
    }

    private static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(OPEN_PANEL);
        event.register(COMBAT_MODE);
        for (KeyMapping mapping : SLOTS) event.register(mapping);
    }

    /**
     * The overlay is registered above all others under the id "stardust_hud".
     */
    private static void registerOverlays(RegisterGuiOverlaysEvent event) {
        event.registerAboveAll("stardust_hud", new HudOverlay());
    }

    /**
     * Every STARDUST_FLUFF entity is given a FluffRenderer.
     */
    private static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(GeneratedMod.STARDUST_FLUFF.get(), FluffRenderer::new);
    }

    /**
     * Botania render layers are set only when that mod is loaded. Screen factories are registered
     * inside enqueueWork, so they run on the main thread and not on the thread that fired the
     * setup event.
     */
    private static void clientSetup(FMLClientSetupEvent event) {
        if (GeneratedMod.botaniaLoaded()) StardustBotaniaCompat.initClientRenderLayers();
        event.enqueueWork(() -> {
            MenuScreens.m_96206_(StardustMenus.STAR_ENERGY_FURNACE.get(), StarEnergyFurnaceScreen::new);
            MenuScreens.m_96206_(StardustMenus.STAR_INFUSION_TABLE.get(), StarInfusionTableScreen::new);
        });
    }

    /**
     * The render override has an empty body, so nothing is drawn for this entity. The texture
     * location only has to exist to satisfy the base class.
     */
    private static final class FluffRenderer extends EntityRenderer<StardustFluffEntity> {
        private FluffRenderer(EntityRendererProvider.Context context) { super(context); }
        @Override
        public ResourceLocation m_5478_(StardustFluffEntity entity) {
            return new ResourceLocation("stardust", "textures/item/stardust_flask.png");
        }
        @Override
        public void m_7392_(StardustFluffEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) { }
    }

    /**
     * Clearing ClientState at logout means values from one connection are not shown on the next.
     */
    @SubscribeEvent
    public void onClientLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) { ClientState.clear(); }

    /**
     * Mouse-bound mappings are read from MOUSE_HELD, which onMouseButton keeps up to date.
     * Keyboard mappings use the mapping's own m_90857_. A mouse button outside 0–7 returns false.
     */
    private static boolean slotHeld(int slot) {
        InputConstants.Key key = SLOTS[slot].getKey();
        if (key.m_84868_() == InputConstants.Type.MOUSE) {
            int button = key.m_84873_();
            return button >= 0 && button < MOUSE_HELD.length && MOUSE_HELD[button];
        }
        return SLOTS[slot].m_90857_();
    }

    /**
     * The held flag is true on GLFW_PRESS and false for any other action, so a release clears it.
     */
    @SubscribeEvent
    public void onMouseButton(InputEvent.MouseButton.Post event) {
        int button = event.getButton();
        if (button >= 0 && button < MOUSE_HELD.length) MOUSE_HELD[button] = event.getAction() == GLFW.GLFW_PRESS;
    }

    /**
     * Only presses are handled, and only when a player exists and f_91080_ is null. OPEN_PANEL is
     * checked first, so if both mappings share a key only the panel opens. The combat toggle is
     * refused, with a message, while StarBondThreadItem is active on the player.
     */
    @SubscribeEvent
    public void onKey(InputEvent.Key event) {
        if (event.getAction() != GLFW.GLFW_PRESS) return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91080_ != null) return;
        if (OPEN_PANEL.m_90832_(event.getKey(), event.getScanCode())) {
            minecraft.m_91152_(new SkillScreen());
        } else if (COMBAT_MODE.m_90832_(event.getKey(), event.getScanCode()) && ClientState.mage) {
            if (StarBondThreadItem.isActiveOnPlayer(minecraft.f_91074_)) {
                minecraft.f_91074_.m_5661_(Component.m_237115_("msg.stardust.bond_blocks_combat"), true);
                return;
            }
            ClientState.combatMode = !ClientState.combatMode;
            minecraft.f_91074_.m_5661_(Component.m_237115_(ClientState.combatMode ? "msg.stardust.combat_on" : "msg.stardust.combat_off"), true);
        }
    }

    /**
     * Runs once per tick in the END phase and compares each slot key with its previous state. For
     * example, if slot 1 holds equipped value 5 (sid 4, a hold skill), a press sends action 1 for
     * slot 1 and the later release sends action 2. An equipped value of 1 (sid 0) sends action 0
     * once on the press. The five ids listed in the last branch also send action 0 on the press.
     * Any other sid sends nothing.
     */
    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        // This runs before the early return below, so combat mode is switched off whenever the
        // bond is active, even while f_91080_ is set.
        if (minecraft.f_91074_ != null && ClientState.combatMode && StarBondThreadItem.isActiveOnPlayer(minecraft.f_91074_)) ClientState.combatMode = false;
        // The early return leaves WAS_DOWN untouched. If a hold-skill key was down when polling
        // stopped and is up once it resumes, the release branch still sends action 2.
        if (minecraft.f_91074_ == null || minecraft.f_91080_ != null || !ClientState.mage || !ClientState.combatMode) return;
        // MOUSE_HELD is cleared only while m_91302_ is false.
        if (!minecraft.m_91302_()) {
            // Release events can be missed while the window is unfocused; forget held mouse buttons.
            Arrays.fill(MOUSE_HELD, false);
        }
        for (int i = 0; i < SLOTS.length; i++) {
            boolean down = slotHeld(i);
            // equipped stores skill id plus one, so 0 means an empty slot and gives sid -1, which
            // no branch accepts.
            int sid = ClientState.equipped[i] - 1;
            if (down && !WAS_DOWN[i] && sid >= 0 && isHoldSkill(sid)) {
                Network.CHANNEL.sendToServer(new Network.ActionMessage(1, 0, i));
            } else if (!down && WAS_DOWN[i] && sid >= 0 && isHoldSkill(sid)) {
                Network.CHANNEL.sendToServer(new Network.ActionMessage(2, 0, i));
            } else if (down && !WAS_DOWN[i] && sid == 0) {
                Network.CHANNEL.sendToServer(new Network.ActionMessage(0, 0, i));
            } else if (down && !WAS_DOWN[i] && (sid == 11 || sid == 9
                    || sid == 2 || sid == 13 || sid == 15)) {
                // 这些技能只在按键按下的边沿发送一次。
                Network.CHANNEL.sendToServer(new Network.ActionMessage(0, 0, i));
            }
            // This is updated on every pass whatever branch ran, so a key held over several ticks
            // produces exactly one press edge.
            WAS_DOWN[i] = down;
        }
    }

    /**
     * Used here only through isHoldSkill.
     */
    private static boolean isChargeSkill(int sid) {
        return sid == 4 || sid == 8 || sid == 6 || sid == 19;
    }

    /**
     * Hold skills send action 1 on the press and action 2 on the release, instead of a single
     * action 0.
     */
    private static boolean isHoldSkill(int sid) {
        return isChargeSkill(sid) || sid == 17;
    }

    // ---- sync message dispatch ----
    public static void acceptSync(Network.SyncMessage message) { ClientState.accept(message); }

    /**
     * Jumps since last touching ground. Leaving the ground already counts as 1.
     */
    private static int nebulaTimesJumped;
    /**
     * Whether the jump key was down on the previous tick, so only a fresh press can fire an air
     * jump.
     */
    private static boolean nebulaJumpDown;

    /**
     * Resets both counters when there is no player or world, or f_91080_ is set. With the amulet
     * equipped and canNebulaAirJump true, each new press while airborne sends action 9, raises the
     * count and applies the jump locally at once through m_6135_ and m_183634_. No dust is
     * deducted on the client here. onFlashRingTick reads the same f_92089_ mapping, so one press
     * can be handled by both tick handlers.
     */
    @SubscribeEvent
    public void onNebulaJumpTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null || minecraft.f_91080_ != null) {
            nebulaTimesJumped = 0;
            nebulaJumpDown = false;
            return;
        }
        LocalPlayer player = minecraft.f_91074_;
        if (player.m_20096_()) {
            nebulaTimesJumped = 0;
        } else if (nebulaTimesJumped == 0) {
            // Leaving the ground counts as the first jump; keep the key marked as held so only a
            // newly pressed jump while airborne can fire.
            nebulaTimesJumped = 1;
            nebulaJumpDown = true;
        }
        // The f_92089_ mapping from f_91066_.
        boolean jumpHeld = minecraft.f_91066_.f_92089_.m_90857_();
        if (jumpHeld) {
            // Worked example: stepping off a ledge sets the count to 1. The next two new presses
            // pass the count check (1 and 2 are below 3) and raise it to 3. After that each press
            // also needs mage status, learned[9] and enough dust.
            if (!nebulaJumpDown && CuriosCompat.hasEquippedItem(player, StardustItems.NEBULA_AMULET.get()) && canNebulaAirJump(player)) {
                Network.CHANNEL.sendToServer(new Network.ActionMessage(9, 0, 0));
                nebulaTimesJumped++;
                // Apply the jump locally right away.
                player.m_6135_();
                player.m_183634_();
            }
            nebulaJumpDown = true;
        } else {
            nebulaJumpDown = false;
        }
    }

    /**
     * Returns false when any of m_5833_, m_20096_, m_6147_, m_20159_ or m_6047_ is true, or when
     * the abilities flag f_35935_ is set.
     */
    private static boolean canNebulaAirJump(net.minecraft.client.player.LocalPlayer player) {
        if (player.m_5833_() || player.m_20096_() || player.m_6147_() || player.m_20159_() || player.m_6047_() || player.m_150110_().f_35935_) {
            return false;
        }
        // The first two air jumps after leaving the ground have no further requirement.
        if (nebulaTimesJumped < 3) {
            return true;
        }
        if (!ClientState.mage || ClientState.learned[9] == 0) {
            return false;
        }
        // Cost is 2 when skill 9 is mastered and 3 otherwise. It is only compared with
        // ClientState.dust, never subtracted here.
        int cost = ClientState.mastered[9] != 0 ? 2 : 3;
        return ClientState.dust >= cost;
    }

    /**
     * Previous-tick state of the four movement keys, in the order of the keys array in
     * onFlashRingTick.
     */
    private static final boolean[] RING_OLD_DOWN = new boolean[4];
    /**
     * World time of the last counted press for each of those four keys, used for the double-tap
     * window.
     */
    private static final int[] RING_TAP_TICK = new int[4];
    private static boolean ringOldJumpDown;
    private static int ringJumpTapTick;
    /**
     * The three cooldowns count down by one per END tick, at the top of onFlashRingTick.
     */
    private static int ringDodgeCooldown;
    /**
     * Ticks left of an active boost. Set to 6 when a boost starts and cleared when a slam starts.
     */
    private static int ringBoostTicks;
    private static int ringBoostCooldown;
    private static boolean ringOldSneakDown;
    private static int ringSneakTapTick;
    private static int ringSlamCooldown;
    /**
     * Ticks left of an active slam. Set to 60 when one starts, and ends early on the ground or
     * with f_35935_.
     */
    private static int ringSlamTicks;

    /**
     * Each tick has three stages: cooldowns count down, then any running slam or boost is
     * continued, then double taps are looked for if the ring is equipped. The cooldowns tick
     * before the null check, so they keep running down while f_91080_ is set. A running boost or
     * slam is cancelled in that case.
     */
    @SubscribeEvent
    public void onFlashRingTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (ringDodgeCooldown > 0) --ringDodgeCooldown;
        if (ringBoostCooldown > 0) --ringBoostCooldown;
        if (ringSlamCooldown > 0) --ringSlamCooldown;
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91073_ == null || minecraft.f_91080_ != null) {
            ringBoostTicks = 0;
            ringSlamTicks = 0;
            return;
        }
        // World time truncated to int is the clock for every double-tap window below. Two press
        // edges count as a double tap when they are under 5 ticks apart.
        int now = (int) minecraft.f_91073_.m_46467_();
        // While falling, each tick adds 0.10 of downward speed, capped at -4.20. Upward speed is
        // left alone. For example, a slam starting at -2.4 reaches the cap after 18 ticks.
        if (ringSlamTicks > 0) {
            --ringSlamTicks;
            if (player.m_20096_() || player.m_150110_().f_35935_) {
                ringSlamTicks = 0;
            } else {
                Vec3 slamMove = player.m_20184_();
                if (slamMove.f_82480_ < 0.0) player.m_20334_(slamMove.f_82479_, Math.max(slamMove.f_82480_ - 0.10, -4.20), slamMove.f_82481_);
            }
        }
        // A boost starts in the detection code further down, so the first pass here sees 6, lowers
        // it to 5 and uses step 1 (+0.54). The last pass uses step 6 (+0.74). With f_35935_ set
        // this adds up to 3.84 blocks of direct position change. Otherwise each tick adds 0.05 to
        // vertical speed up to a ceiling of 0.8.
        if (ringBoostTicks > 0) {
            --ringBoostTicks;
            // 飞行时逐步上移位置；否则增加向上速度并清除摔落距离。
            if (player.m_150110_().f_35935_) {
                int stepIndex = 6 - ringBoostTicks;
                player.m_6034_(player.m_20185_(), player.m_20186_() + 0.5 + stepIndex * 0.04, player.m_20189_());
            } else {
                Vec3 move = player.m_20184_();
                if (move.f_82480_ < 0.8) {
                    player.m_20334_(move.f_82479_, Math.min(move.f_82480_ + 0.05, 0.8), move.f_82481_);
                }
                player.m_183634_();
            }
        }

        // --- 水平快速闪避 ---
        if (!player.m_5833_() && CuriosCompat.hasEquippedItem(player, StardustItems.FLASH_STAR_RING.get())) {
            net.minecraft.client.Options options = minecraft.f_91066_;
            // Index i is passed to rollInDirection and sent as the second ActionMessage field, so
            // this order fixes which way each key rolls.
            net.minecraft.client.KeyMapping[] keys = {options.f_92086_, options.f_92088_, options.f_92085_, options.f_92087_};
            for (int i = 0; i < 4; ++i) {
                boolean down = keys[i].m_90857_();
                // Only press edges made with the cooldown at zero update RING_TAP_TICK, so presses
                // during the cooldown cannot start a double tap. Example: presses at ticks 100 and
                // 103 differ by 3, which is under 5, so a roll fires and the cooldown becomes 20.
                if (down && !RING_OLD_DOWN[i] && ringDodgeCooldown == 0) {
                    boolean doubleTap = now - RING_TAP_TICK[i] < 5;
                    RING_TAP_TICK[i] = now;
                    if (doubleTap) {
                        rollInDirection(player, i);
                        ringDodgeCooldown = 20;
                        Network.CHANNEL.sendToServer(new Network.ActionMessage(10, i, 0));
                    }
                }
                // Updated even during the cooldown, so a key held across the end of the cooldown
                // does not count as a new press.
                RING_OLD_DOWN[i] = down;
            }

            // --- 天空双击空格升华 ---
            boolean jumpDown = options.f_92089_.m_90857_();
            // Needs canRingBoost, which does not check for ground. A double tap sets 6 boost ticks
            // and a 42-tick cooldown and removes 4 dust locally, never going below 0. Without
            // f_35935_ it also sets vertical speed to max(vy, 0) + 0.46 at once. For example,
            // falling at -0.3 becomes 0.46.
            if (jumpDown && !ringOldJumpDown && ringBoostCooldown == 0 && canRingBoost()) {
                boolean doubleTap = now - ringJumpTapTick < 5;
                ringJumpTapTick = now;
                if (doubleTap) {
                    ringBoostTicks = 6;
                    ringBoostCooldown = 42;
                    ClientState.dust = Math.max(0, ClientState.dust - 4);
                    if (!player.m_150110_().f_35935_) {
                        // 只增加垂直速度，水平速度保持不变。
                        Vec3 move = player.m_20184_();
                        player.m_20334_(move.f_82479_, Math.max(move.f_82480_, 0.0) + 0.46,
                                move.f_82481_);
                        player.m_183634_();
                    }
                    Network.CHANNEL.sendToServer(new Network.ActionMessage(11, 0, 0));
                }
            }
            ringOldJumpDown = jumpDown;

            // --- 空中双击 Shift 爆星 ---
            boolean sneakDown = options.f_92090_.m_90857_();
            // Needs canRingSlam, which requires being airborne. A double tap starts 60 slam ticks
            // and a 17-tick cooldown, cancels any boost and removes 3 dust (mastered) or 4 dust
            // locally. Vertical speed becomes max(min(vy, 0) - 2.4, -4.2): rising at 0.3 gives
            // -2.4, falling at -2.0 gives -4.2.
            if (sneakDown && !ringOldSneakDown && ringSlamCooldown == 0 && canRingSlam(player)) {
                boolean doubleTap = now - ringSneakTapTick < 5;
                ringSneakTapTick = now;
                if (doubleTap) {
                    ringSlamTicks = 60;
                    ringSlamCooldown = 17;
                    ringBoostTicks = 0;
                    ClientState.dust = Math.max(0, ClientState.dust - (ClientState.mastered[9] != 0
                            ? 3
                            : 4));
                    Vec3 move = player.m_20184_();
                    player.m_20334_(move.f_82479_,
                            Math.max(Math.min(move.f_82480_, 0.0) - 2.4,
                                    -4.2), move.f_82481_);
                    player.f_19812_ = true;
                    Network.CHANNEL.sendToServer(new Network.ActionMessage(12, 0, 0));
                }
            }
            ringOldSneakDown = sneakDown;
        }
    }

    /**
     * Yaw is turned into radians to build a forward vector (-sin, cos) and a right vector (-cos,
     * -sin). Direction 0 uses minus right, 1 uses right, 2 uses forward and any other value uses
     * backward. The result is normalised, scaled to 1.7 and replaces the whole motion, so vertical
     * speed drops to 0. Example: at yaw 0, direction 2 gives (0, 0, 1.7) and direction 1 gives
     * (-1.7, 0, 0).
     */
    private static void rollInDirection(LocalPlayer player, int direction) {
        float yawRad = player.m_146908_() * ((float) Math.PI / 180F);
        double forwardX = -Mth.m_14031_(yawRad);
        double forwardZ = Mth.m_14089_(yawRad);
        double rightX = -Mth.m_14089_(yawRad);
        double rightZ = -Mth.m_14031_(yawRad);
        double x = switch (direction) {
            case 0 -> -rightX;
            case 1 -> rightX;
            case 2 -> forwardX;
            default -> -forwardX;
        };
        double z = switch (direction) {
            case 0 -> -rightZ;
            case 1 -> rightZ;
            case 2 -> forwardZ;
            default -> -forwardZ;
        };
        Vec3 move = new Vec3(x, 0.0, z).m_82541_().m_82490_(1.7);
        player.m_20256_(move);
        player.f_19812_ = true;
    }

    /**
     * Checks only mage status, learned[9] and at least 4 dust. Cooldown and double tap are checked
     * by the caller.
     */
    private static boolean canRingBoost() {
        return ClientState.mage && ClientState.learned[9] != 0
                && ClientState.dust >= 4;
    }

    /**
     * Slam needs mage status, learned[9], not m_20096_, not f_35935_ and not m_20159_. It costs 3
     * dust if skill 9 is mastered and 4 otherwise, the same amounts the caller removes.
     */
    private static boolean canRingSlam(LocalPlayer player) {
        if (!ClientState.mage || ClientState.learned[9] == 0 || player.m_20096_()
                || player.m_150110_().f_35935_ || player.m_20159_()) {
            return false;
        }
        int cost = ClientState.mastered[9] != 0
                ? 3
                : 4;
        return ClientState.dust >= cost;
    }

    /**
     * Draws nothing unless ClientState.mage is set. The dust text, bar and level line are always
     * drawn for a mage. The slot list, guard notice and charge progress are added only in combat
     * mode.
     */
    public static final class HudOverlay implements IGuiOverlay {
        @Override
        public void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int width, int height) {
            if (!ClientState.mage) return;
            // The block is anchored 125 px from the right edge and 38 px from the bottom.
            int left = width - 125;
            int bottom = height - 38;
            graphics.m_280430_(Minecraft.m_91087_().f_91062_, Component.m_237110_("hud.stardust.dust", ClientState.dust, ClientState.maxDust), left, bottom - 18, 0xF5F7FF);
            graphics.m_280509_(left, bottom - 6, left + 110, bottom + 2, 0xA0202030);
            // Fill width is 110 * dust / max(1, maxDust). For example, 30 of 120 dust fills 27 px.
            // The max guard prevents a division by zero when maxDust is 0.
            graphics.m_280509_(left, bottom - 6, left + (int) (110F * ClientState.dust / Math.max(1, ClientState.maxDust)), bottom + 2, 0xFFEAF7FF);
            // Level 11 and above shows as MAX, both here and in experienceText.
            String level = ClientState.level >= 11 ? "Lv.MAX" : "Lv." + ClientState.level;
            graphics.m_280430_(Minecraft.m_91087_().f_91062_, Component.m_237119_().m_130946_(level).m_7220_(Component.m_237110_("hud.stardust.experience", experienceText())), left, bottom + 7, 0xBFD8FF);
            if (!ClientState.combatMode) return;
            int x = 10;
            int y = height / 2 - 42;
            graphics.m_280430_(Minecraft.m_91087_().f_91062_, Component.m_237115_("hud.stardust.cast_mode"), x, y - 14, 0xFFFFFFAA);
            // Rows are spaced 22 px apart by slot index. A skipped slot (empty, an id of 22 or
            // more, or not learned) leaves a gap rather than moving later rows up.
            for (int i = 0; i < 4; ++i) {
                int sid = ClientState.equipped[i] - 1;
                if (sid < 0 || sid >= 22 || ClientState.learned[sid] == 0) continue;
                int yy = y + i * 22;
                graphics.m_280509_(x, yy, x + 124, yy + 17, 0xA0101422);
                // Each label is the slot mapping's m_90863_ text followed by the skill name.
                graphics.m_280488_(Minecraft.m_91087_().f_91062_, SLOTS[i].m_90863_().getString() + "  " + skillName(sid), x + 4, yy + 4, 0xF5F7FF);
                int cooldown = ClientState.cooldowns[sid];
                if (cooldown > 0) {
                    // The grey overlay shrinks as the cooldown runs down. For example, 120
                    // remaining of maxCooldown 240 covers 58 px of the 116 px track.
                    int overlayWidth = (int) (116F * cooldown / maxCooldown(sid));
                    graphics.m_280509_(x + 2, yy + 2, x + 2 + overlayWidth, yy + 15, 0xAA687483);
                }
            }
            // y + 94 places this line below the fourth row, which ends at y + 83.
            if (ClientState.shiftActive) graphics.m_280430_(Minecraft.m_91087_().f_91062_, Component.m_237115_("msg.stardust.dust_guard_on"), x, y + 94, 0xFFB8F0D0);
            // A chargeStart of 0 means no charge is shown. Ticks required: skill 4 needs 10
            // mastered or 20, skills 6 and 19 need 40 mastered or 60, and any other skill needs
            // 20. Example: skill 6 unmastered with 30 ticks elapsed shows 50. Without a world,
            // elapsed counts as 0.
            if (ClientState.chargeStart != 0) {
                long elapsed = Minecraft.m_91087_().f_91073_ == null ? 0 : Minecraft.m_91087_().f_91073_.m_46467_() - ClientState.chargeStart;
                int required = ClientState.chargeSkill == 4
                        ? (ClientState.mastered[4] != 0
                            ? 10
                            : 20)
                        : ClientState.chargeSkill == 6
                            ? (ClientState.mastered[6] != 0
                                ? 40
                                : 60)
                            : ClientState.chargeSkill == 19
                                ? (ClientState.mastered[19] != 0
                                    ? 40
                                    : 60)
                                : 20;
                int progress = (int) Math.min(100, elapsed * 100 / Math.max(1, required));
                Component status = Component.m_237119_().m_130946_(skillName(ClientState.chargeSkill))
                        .m_7220_(Component.m_237110_(ClientState.chargeSkill == 19
                                ? "hud.stardust.building" : "hud.stardust.charging", progress));
                graphics.m_280430_(Minecraft.m_91087_().f_91062_, status, x, y + 112, 0xFFEAF7FF);
            }
        }

        /**
         * Required XP is level * 100, at least 1. For example, level 3 with 150 XP gives "150/300
         * (50%)". Reaching the requirement shows the full amount with (MAX). SkillScreen builds
         * the same text inline, with " XP" added.
         */
        private static String experienceText() {
            if (ClientState.level >= 11) return "MAX";
            int required = Math.max(1, ClientState.level * 100);
            if (ClientState.xp >= required) return required + "/" + required + " (MAX)";
            return ClientState.xp + "/" + required + " (" + (ClientState.xp * 100 / required) + "%)";
        }

        /**
         * Full cooldown per skill, used only as the divisor of the HUD cooldown bar. Mastered
         * variants are shorter. Ids not listed return 1.
         */
        private static int maxCooldown(int sid) {
            return switch (sid) {
                case 0 -> ClientState.mastered[0] != 0 ? 15 : 20;
                case 2 -> ClientState.mastered[2] != 0 ? 160 : 240;
                case 4 -> 80;
                case 6 -> ClientState.mastered[6] != 0 ? 140 : 200;
                case 8 -> ClientState.mastered[8] != 0 ? 200 : 300;
                case 9 -> 100;
                case 13 -> 160;
                case 15 -> ClientState.mastered[15] != 0 ? 500 : 600;
                case 17 -> ClientState.mastered[17] != 0 ? 240 : 300;
                case 19 -> ClientState.mastered[19] != 0 ? 160 : 200;
                default -> 1;
            };
        }
    }

    /**
     * Ids outside 0–21 use the unknown-skill key. Otherwise the key ends in the numeric id, and
     * getString turns the translatable component into text.
     */
    private static String skillName(int sid) {
        return sid < 0 || sid >= 22 ? Component.m_237115_("skill.stardust.unknown").getString() : Component.m_237115_("skill.stardust.name." + sid).getString();
    }

    /** 技能树与槽位选择界面。 */
    public static final class SkillScreen extends Screen {
        /**
         * The eleven ids that can be equipped through the picker, listed in picker order. Each one
         * has a branch in onClientTick.
         */
        private static final int[] ACTIVE_SKILLS = {0, 4, 8, 6, 11, 9, 2, 13, 15, 17, 19};
        /**
         * -1 means no skill is selected. When set, the description popup is drawn and gets clicks
         * first. The click paths below never leave this and selectedSlot both set.
         */
        private int selectedSkill = -1;
        /**
         * -1 means no slot is selected. When set, the equip picker is drawn, and selectableSkills
         * depends on it being at least 0.
         */
        private int selectedSlot = -1;
        private int panelLeft;
        private int panelTop;
        /**
         * Both scroll offsets are in pixels. skillScroll is kept between resets and only clamped,
         * while pickerScroll resets to 0.
         */
        private int skillScroll;
        private int pickerScroll;
        /**
         * Y position of the action button from the most recent drawSkillPopup, or -1 when none was
         * drawn. Click handling depends on this value from the last render.
         */
        private int popupButtonY = -1;

        protected SkillScreen() { super(Component.m_237115_("gui.stardust.panel_title")); }

        /**
         * Centres the 380 px panel on the screen width and keeps its top at least 5 px from the
         * edge. Also clears both selections, clamps skillScroll to the current maximum and resets
         * pickerScroll.
         */
        @Override
        protected void m_7856_() {
            panelLeft = this.f_96543_ / 2 - 190;
            panelTop = Math.max(5, this.f_96544_ / 2 - 155);
            selectedSkill = -1;
            selectedSlot = -1;
            skillScroll = Math.min(skillScroll, maxSkillScroll());
            pickerScroll = 0;
        }

        /**
         * Items are drawn in order: background, panel, header, the skill tree clipped to the
         * viewport, the slots, then the picker or popup last, so those appear over everything
         * else. The tree rows are drawn between m_280588_ and m_280618_, using the same rectangle
         * as the viewport fill.
         */
        @Override
        public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            m_280273_(graphics);
            graphics.m_280509_(panelLeft, panelTop, panelLeft + 380, panelTop + 310, 0xF0101726);
            graphics.m_280430_(this.f_96547_, Component.m_237115_("gui.stardust.mage_title"), panelLeft + 12, panelTop + 10, 0xF5F7FF);
            String levelText = ClientState.level >= 11 ? "Lv.MAX" : "Lv." + ClientState.level;
            int xpRequired = Math.max(1, ClientState.level * 100);
            // Same XP rule as HudOverlay.experienceText, with " XP" added.
            String xpText = ClientState.level >= 11 ? "MAX" : ClientState.xp >= xpRequired
                    ? xpRequired + "/" + xpRequired + " (MAX)" : ClientState.xp + "/" + xpRequired + " XP ("
                    + (ClientState.xp * 100 / xpRequired) + "%)";
            graphics.m_280430_(this.f_96547_, Component.m_237119_().m_130946_(levelText)
                    .m_130946_("  ").m_130946_(xpText).m_130946_("  ")
                    .m_7220_(Component.m_237110_("gui.stardust.skill_points", ClientState.points)),
                    panelLeft + 92, panelTop + 10, 0xFFBFD8FF);

            graphics.m_280430_(this.f_96547_, Component.m_237115_("gui.stardust.skills"), panelLeft + 12, panelTop + 29, 0xFF9DB5D1);
            int viewportTop = panelTop + 42;
            int viewportBottom = panelTop + 174;
            graphics.m_280509_(panelLeft + 7, viewportTop, panelLeft + 184, viewportBottom, 0xFF121B29);
            graphics.m_280588_(panelLeft + 7, viewportTop, panelLeft + 184, viewportBottom);
            // Rows are 45 px apart and moved up by skillScroll. Their top matches skillRowY, so
            // the drawn icons and the hit-testing agree.
            for (int level = 1; level <= visibleLevel(); ++level) {
                int rowY = viewportTop + 3 + (level - 1) * 45 - skillScroll;
                drawSkillRow(graphics, level, rowY, mouseX, mouseY);
            }
            graphics.m_280618_();

            graphics.m_280430_(this.f_96547_, Component.m_237115_("gui.stardust.equip_slots"), panelLeft + 12, panelTop + 182, 0xFF9DB5D1);
            for (int i = 0; i < 4; ++i) drawSlot(graphics, i, slotX(i), panelTop + 194);

            if (selectedSlot >= 0) drawEquipPicker(graphics, mouseX, mouseY);
            if (selectedSkill >= 0) drawSkillPopup(graphics, selectedSkill, mouseX, mouseY);
        }

        /** Number of skill rows shown in the tree. */
        private int visibleLevel() { return 10; }
        /**
         * With 10 rows this is 9 * 45 - 42 = 363 px of scroll over a viewport 132 px tall.
         */
        private int maxSkillScroll() { return Math.max(0, (visibleLevel() - 1) * 45 - 42); }
        /**
         * Slots are 34 px squares placed 43 px apart.
         */
        private int slotX(int slot) { return panelLeft + 14 + slot * 43; }
        private int skillRowY(int level) { return panelTop + 45 + (level - 1) * 45 - skillScroll; }

        /**
         * Centres the icons on panelLeft + 110. The width uses 38 px per icon plus 4 px gaps,
         * while icons step by 42. For example, two icons give totalWidth 80, with icons at
         * panelLeft + 70 and + 112.
         */
        private void drawSkillRow(GuiGraphics graphics, int level, int rowY, int mouseX, int mouseY) {
            int[] skills = skillsAtLevel(level);
            int totalWidth = skills.length * 38 + Math.max(0, skills.length - 1) * 4;
            int startX = panelLeft + 110 - totalWidth / 2;
            graphics.m_280488_(this.f_96547_, "Lv." + level, panelLeft + 12, rowY + 11, 0xFF768DA8);
            for (int i = 0; i < skills.length; ++i) {
                int skill = skills[i];
                int skillX = startX + i * 42;
                drawSkillIcon(graphics, skill, skillX, rowY);
            }
        }

        /**
         * Lists ids 0–21 in order, two or three per row, which gives the 22 ids that the range
         * checks elsewhere assume.
         */
        private int[] skillsAtLevel(int level) {
            return switch (level) {
                case 1 -> new int[] {0, 1};
                case 2 -> new int[] {2, 3};
                case 3 -> new int[] {4, 5};
                case 4 -> new int[] {6, 7};
                case 5 -> new int[] {8, 9, 10};
                case 6 -> new int[] {11, 12};
                case 7 -> new int[] {13, 14};
                case 8 -> new int[] {15, 16};
                case 9 -> new int[] {17, 18};
                case 10 -> new int[] {19, 20, 21};
                default -> new int[0];
            };
        }

        /**
         * The fill colour separates unlearned, learned and mastered skills. The number shown is
         * the id plus one, the same numbering as ClientState.equipped.
         */
        private void drawSkillIcon(GuiGraphics graphics, int skill, int x, int y) {
            boolean learned = ClientState.learned[skill] != 0;
            int color = learned ? (ClientState.mastered[skill] != 0 ? 0xFF75D6FF : 0xFFEAF7FF) : 0xFF687483;
            graphics.m_280509_(x, y, x + 32, y + 32, 0xFF273344);
            graphics.m_280509_(x + 2, y + 2, x + 30, y + 30, color);
            graphics.m_280137_(this.f_96547_, iconText(skill), x + 16, y + 9, learned ? 0xFF142131 : 0xFF3A4654);
            graphics.m_280137_(this.f_96547_, String.valueOf(skill + 1), x + 16, y + 22, learned ? 0xFF142131 : 0xFF596574);
        }

        /**
         * The selected slot gets a lighter border. An empty or out-of-range slot shows "-".
         */
        private void drawSlot(GuiGraphics graphics, int slot, int x, int y) {
            graphics.m_280509_(x, y, x + 34, y + 34, selectedSlot == slot ? 0xFF6E9BC0 : 0xFF273344);
            int skill = ClientState.equipped[slot] - 1;
            if (skill >= 0 && skill < 22) {
                graphics.m_280509_(x + 2, y + 2, x + 32, y + 32, 0xFFEAF7FF);
                graphics.m_280137_(this.f_96547_, iconText(skill), x + 17, y + 9, 0xFF142131);
            } else {
                graphics.m_280137_(this.f_96547_, "-", x + 17, y + 9, 0xFF78899B);
            }
            graphics.m_280137_(this.f_96547_, String.valueOf(slot + 1), x + 17, y + 22, 0xFF9DB5D1);
        }

        private int pickerX() { return panelLeft + 198; }
        /**
         * Height is clamped to screen height minus 12, between 100 and 178. pickerY then keeps the
         * box at least 4 px from the top and bottom of the screen.
         */
        private int pickerHeight() { return Math.min(178, Math.max(100, this.f_96544_ - 12)); }
        private int pickerY() { return Math.max(4, Math.min(panelTop + 36, this.f_96544_ - pickerHeight() - 4)); }
        private int pickerListTop() { return pickerY() + 47; }
        private int pickerListBottom() { return pickerY() + pickerHeight() - 7; }
        /**
         * Rows are 19 px. For example, 8 selectable skills need 152 px, and at full height the
         * list area is 124 px, so scrolling reaches 28.
         */
        private int pickerMaxScroll() {
            return Math.max(0, selectableSkills().length * 19 - (pickerListBottom() - pickerListTop()));
        }

        /**
         * Draws the unload button, the clipped list of selectableSkills with hover highlight, and
         * a "more" hint whenever the list is taller than its area.
         */
        private void drawEquipPicker(GuiGraphics graphics, int mouseX, int mouseY) {
            int x = pickerX();
            int y = pickerY();
            graphics.m_280509_(x, y, panelLeft + 370, y + pickerHeight(), 0xFF182231);
            graphics.m_280430_(this.f_96547_, Component.m_237115_("gui.stardust.pick_title"), x + 8, y + 8, 0xFFF5F7FF);
            boolean unloadHover = isInside(mouseX, mouseY, x + 8, y + 24, 72, 20);
            graphics.m_280509_(x + 8, y + 24, x + 80, y + 43, unloadHover ? 0xFF8F5260 : 0xFF394858);
            graphics.m_280430_(this.f_96547_, Component.m_237115_("gui.stardust.unload"), x + 13, y + 29, 0xFFF5F7FF);
            graphics.m_280588_(x + 8, pickerListTop(), panelLeft + 365, pickerListBottom());
            int line = 0;
            for (int skill : selectableSkills()) {
                int yy = pickerListTop() + line * 19 - pickerScroll;
                boolean hover = mouseX >= x + 8 && mouseX <= panelLeft + 365 && mouseY >= yy && mouseY <= yy + 18;
                graphics.m_280509_(x + 8, yy, panelLeft + 365, yy + 18, hover ? 0xFF49647B : 0xFF293747);
                graphics.m_280488_(this.f_96547_, iconText(skill) + "  " + skillName(skill), x + 14, yy + 5, 0xFFF5F7FF);
                ++line;
            }
            graphics.m_280618_();
            if (pickerMaxScroll() > 0) {
                graphics.m_280430_(this.f_96547_, Component.m_237115_("gui.stardust.scroll_more"), x + 94, y + 29, 0xFF8FA7BF);
            }
        }

        /**
         * Requires selectedSlot of at least 0, since it indexes equipped with it. The list leaves
         * out the skill already in this slot, unlearned skills and skills equipped in another
         * slot.
         */
        private int[] selectableSkills() {
            int selectedSkillInSlot = ClientState.equipped[selectedSlot] - 1;
            return Arrays.stream(ACTIVE_SKILLS).filter(skill -> skill != selectedSkillInSlot
                    && ClientState.learned[skill] != 0 && !isEquippedElsewhere(skill, selectedSlot)).toArray();
        }

        /**
         * Compares with skill + 1 because equipped stores ids offset by one.
         */
        private boolean isEquippedElsewhere(int skill, int slot) {
            for (int i = 0; i < ClientState.equipped.length; ++i) {
                if (i != slot && ClientState.equipped[i] == skill + 1) return true;
            }
            return false;
        }

        /**
         * Text blocks are stacked downward, each moving cursorY by its wrapped line count times 9
         * plus a gap. A learned active skill shows proficiency, then either the mastery button
         * (hovering it shows a mastery preview) or a mastered label. An unlearned skill gets the
         * learn button. A learned passive skill gets no button, and popupButtonY stays -1.
         */
        private void drawSkillPopup(GuiGraphics graphics, int skill, int mouseX, int mouseY) {
            int x = panelLeft + 186;
            int y = panelTop + 36;
            graphics.m_280509_(x, y, panelLeft + 375, panelTop + 250, 0xFF182231);
            graphics.m_280488_(this.f_96547_, skillName(skill), x + 9, y + 9, 0xFFF5F7FF);
            int lineHeight = 9;
            int wrapWidth = 176;
            int cursorY = y + 27;
            Component desc = Component.m_237115_("skill.stardust.desc." + skill);
            graphics.m_280554_(this.f_96547_, desc, x + 9, cursorY, wrapWidth, 0xFFBFD8FF);
            cursorY += this.f_96547_.m_92923_(desc, wrapWidth).size() * lineHeight + 6;

            boolean mastered = ClientState.mastered[skill] != 0 && !StardustData.isPassive(skill);
            if (mastered) {
                Component mastery = masteryText(skill);
                graphics.m_280554_(this.f_96547_, mastery, x + 9, cursorY, wrapWidth, 0xFFB8F0D0);
                cursorY += this.f_96547_.m_92923_(mastery, wrapWidth).size() * lineHeight + 8;
            }
            Component req = Component.m_237115_("skill.stardust.req." + skill);
            graphics.m_280554_(this.f_96547_, req, x + 9, cursorY, wrapWidth, 0xFFFFD18B);
            cursorY += this.f_96547_.m_92923_(req, wrapWidth).size() * lineHeight + 6;
            popupButtonY = -1;
            if (ClientState.learned[skill] != 0 && !StardustData.isPassive(skill)) {
                graphics.m_280430_(this.f_96547_, Component.m_237110_("gui.stardust.proficiency", ClientState.proficiency[skill]), x + 9, cursorY, 0xFF8FD9FF);
                int buttonY = cursorY + lineHeight + 6;
                popupButtonY = buttonY;
                if (ClientState.mastered[skill] == 0) {
                    drawActionButton(graphics, x + 9, buttonY, Component.m_237115_("gui.stardust.mastery_button"), mouseX, mouseY);
                    if (isInside(mouseX, mouseY, x + 9, buttonY, 72, 20)) {
                        graphics.m_280509_(x + 84, buttonY - 2, panelLeft + 373, buttonY + 42, 0xFF263D35);
                        graphics.m_280554_(this.f_96547_, masteryText(skill), x + 89, buttonY + 5, 100, 0xFFB8F0D0);
                    }
                } else {
                    graphics.m_280430_(this.f_96547_, Component.m_237115_("gui.stardust.mastered"), x + 9, buttonY + 6, 0xFFB8F0D0);
                }
            } else if (ClientState.learned[skill] == 0) {
                popupButtonY = cursorY + 4;
                drawActionButton(graphics, x + 9, popupButtonY, Component.m_237115_("gui.stardust.learn_button"), mouseX, mouseY);
            }
        }

        /**
         * Puts the skill's mastery text inside the shared mastery-effect format key.
         */
        private Component masteryText(int skill) {
            return Component.m_237110_("gui.stardust.mastery_effect",
                    Component.m_237115_("skill.stardust.mastery." + skill));
        }

        /**
         * 72 × 20 button with its label centred. The popup click test uses the same size at
         * panelLeft + 195, which equals this x.
         */
        private void drawActionButton(GuiGraphics graphics, int x, int y, Component label, int mouseX, int mouseY) {
            boolean hover = isInside(mouseX, mouseY, x, y, 72, 20);
            graphics.m_280509_(x, y, x + 72, y + 20, hover ? 0xFF6E9BC0 : 0xFF3E5368);
            graphics.m_280653_(this.f_96547_, label, x + 36, y + 6, 0xFFF5F7FF);
        }

        /**
         * Maps each id 0–21 to a short glyph string. Some ids share a glyph, and any other value
         * gives "?".
         */
        private String iconText(int skill) {
            return switch (skill) {
                case 0 -> "\u2726"; case 1, 5 -> "+"; case 2 -> "\u2600";
                case 3, 10 -> "\u21bb"; case 4 -> "\u25a1"; case 6 -> "\u2721";
                case 7 -> "\u263c"; case 8 -> "\u2059"; case 9 -> "\u279c";
                case 11 -> "\u25a0"; case 12 -> "+"; case 13 -> "\u224b";
                case 14 -> "\u263c"; case 15 -> "\u2727"; case 16 -> "\u21bb";
                case 17 -> "\u21c4"; case 18 -> "+"; case 19 -> "\u272a";
                case 20 -> "\u263c"; case 21 -> "\u21bb";
                default -> "?";
            };
        }

        /**
         * Both edges count as inside, so a width of 72 accepts 73 pixel columns.
         */
        private boolean isInside(double x, double y, int left, int top, int width, int height) {
            return x >= left && x <= left + width && y >= top && y <= top + height;
        }

        /**
         * Handles only button 0. Clicks are checked in this order: skill icons, then the open
         * popup, then the open picker, then the slot strip. The popup button sends action 3 for an
         * unlearned skill or action 4 for an active unmastered one. The picker sends action 6 to
         * unload the slot or action 5 with the chosen skill and slot.
         */
        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            if (button != 0) return super.m_6375_(mouseX, mouseY, button);
            int clickedSkill = skillAt(mouseX, mouseY);
            if (clickedSkill >= 0) { selectedSkill = clickedSkill; selectedSlot = -1; return true; }

            if (selectedSkill >= 0) {
                int x = panelLeft + 195;
                int y = popupButtonY;
                if (y >= 0 && isInside(mouseX, mouseY, x, y, 72, 20)) {
                    if (ClientState.learned[selectedSkill] == 0) Network.CHANNEL.sendToServer(new Network.ActionMessage(3, selectedSkill, 0));
                    else if (!StardustData.isPassive(selectedSkill) && ClientState.mastered[selectedSkill] == 0) Network.CHANNEL.sendToServer(new Network.ActionMessage(4, selectedSkill, 0));
                    return true;
                }
                // A click outside the popup box closes it. Either way the click is consumed, so it
                // does not reach the slots underneath.
                if (!isInside(mouseX, mouseY, panelLeft + 186, panelTop + 36, 189, 190)) selectedSkill = -1;
                return true;
            }

            if (selectedSlot >= 0) {
                if (isInside(mouseX, mouseY, panelLeft + 14, panelTop + 194, 170, 34)) {
                    // Slot index is the x offset divided by 43 and clamped to 0–3. For example, an
                    // offset of 100 gives slot 2. Clicks in the gaps between slots still select
                    // the slot to their left.
                    selectedSlot = Math.min(3, Math.max(0, (int) ((mouseX - (panelLeft + 14)) / 43.0)));
                    return true;
                }
                int x = pickerX();
                int y = pickerY();
                if (isInside(mouseX, mouseY, x + 8, y + 24, 72, 20)) { Network.CHANNEL.sendToServer(new Network.ActionMessage(6, 0, selectedSlot)); selectedSlot = -1; return true; }
                if (mouseX >= x + 8 && mouseX <= panelLeft + 365 && mouseY >= pickerListTop() && mouseY <= pickerListBottom()) {
                    // Row index is the offset into the scrolled list divided by 19. For example,
                    // 40 px down with a scroll of 19 gives row 3. Rows past the end are ignored
                    // but the click is still consumed.
                    int line = (int) ((mouseY - pickerListTop() + pickerScroll) / 19.0);
                    int[] skills = selectableSkills();
                    if (line >= 0 && line < skills.length) {
                        Network.CHANNEL.sendToServer(new Network.ActionMessage(5, skills[line], selectedSlot));
                        selectedSlot = -1;
                    }
                    return true;
                }
                // The picker's hit box is 172 px wide, the same width as its drawn box. Clicking
                // in the slot strip is handled above, so this only closes the picker for clicks
                // elsewhere.
                if (!isInside(mouseX, mouseY, x, y, 172, pickerHeight()) && !isInside(mouseX, mouseY, panelLeft + 14, panelTop + 194, 170, 34)) selectedSlot = -1;
                return true;
            }
            if (isInside(mouseX, mouseY, panelLeft + 14, panelTop + 194, 170, 34)) { selectedSlot = Math.min(3, Math.max(0, (int) ((mouseX - (panelLeft + 14)) / 43.0))); return true; }
            return super.m_6375_(mouseX, mouseY, button);
        }

        /**
         * Returns -1 outside the viewport first, so icons scrolled out of view cannot be clicked.
         * Inside it, the same geometry as drawSkillRow finds the 32 px icon under the cursor.
         */
        private int skillAt(double mouseX, double mouseY) {
            if (mouseX < panelLeft + 7 || mouseX > panelLeft + 184 || mouseY < panelTop + 42 || mouseY > panelTop + 174) return -1;
            for (int level = 1; level <= visibleLevel(); ++level) {
                int[] skills = skillsAtLevel(level);
                int rowY = skillRowY(level);
                int totalWidth = skills.length * 38 + Math.max(0, skills.length - 1) * 4;
                int startX = panelLeft + 110 - totalWidth / 2;
                for (int i = 0; i < skills.length; ++i) {
                    if (isInside(mouseX, mouseY, startX + i * 42, rowY, 32, 32)) return skills[i];
                }
            }
            return -1;
        }

        /**
         * The open picker takes priority when the cursor is over its list, at 19 px per scroll
         * unit. The tree scrolls 18 px per unit. Both return whether the offset changed and do not
         * pass the event to super, even when it did not change.
         */
        @Override
        public boolean m_6050_(double mouseX, double mouseY, double delta) {
            if (selectedSlot >= 0 && mouseX >= pickerX() + 8 && mouseX <= panelLeft + 365 && mouseY >= pickerListTop() && mouseY <= pickerListBottom()) {
                int old = pickerScroll;
                pickerScroll = (int) Math.max(0, Math.min(pickerMaxScroll(), pickerScroll - delta * 19));
                return old != pickerScroll;
            }
            if (mouseX >= panelLeft + 7 && mouseX <= panelLeft + 184 && mouseY >= panelTop + 42 && mouseY <= panelTop + 174) {
                int old = skillScroll;
                skillScroll = (int) Math.max(0, Math.min(maxSkillScroll(), skillScroll - delta * 18));
                return old != skillScroll;
            }
            return super.m_6050_(mouseX, mouseY, delta);
        }

        @Override
        public boolean m_7043_() { return false; }
    }
}
