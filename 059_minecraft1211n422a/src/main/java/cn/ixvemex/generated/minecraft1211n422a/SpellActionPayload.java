/*
 * Carries one client request to the server as an action name, an optional spell id and a slot
 * number, and dispatches it by name to the spell, combat and item systems. The stream codec fixes
 * the wire layout, and register binds it to the server-bound direction under protocol version "1".
 * The handler moves the work onto the server's main thread and drops requests whose sender is not
 * a server player. It then resolves the spell id for every action and runs one branch of the
 * action switch.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client-originated spell learning and casting requests. */
public record SpellActionPayload(String action, String spellId, int slot) implements CustomPacketPayload {
    /**
     * Channel id that both sides look up; register attaches the codec and the handler to it.
     */
    public static final Type<SpellActionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("dimensional_mana", "spell_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SpellActionPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buffer, payload) -> {
                        // Field order and length caps must match the reader below. The action may
                        // be up to 24 characters (the longest used here, "condense_battle_qi", has
                        // 18) and the spell id up to 32; FriendlyByteBuf refuses longer strings.
                        buffer.writeUtf(payload.action, 24);
                        // A null spell id goes out as an empty string, so the decoded payload
                        // never carries null and actions that need no spell can leave it unset.
                        buffer.writeUtf(payload.spellId == null ? "" : payload.spellId, 32);
                        // A VarInt takes one byte for small slot numbers.
                        buffer.writeVarInt(payload.slot);
                    },
                    buffer -> new SpellActionPayload(buffer.readUtf(24), buffer.readUtf(32), buffer.readVarInt()));

    public static void register(RegisterPayloadHandlersEvent event) {
        // enqueueWork runs the body on the server thread, so the game state each branch touches is
        // not changed from the network thread.
        event.registrar("1").playToServer(TYPE, STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            SpellDefinition spell = SpellDefinition.byId(payload.spellId);
            switch (payload.action) {
                case "learn" -> {
                    // The server checks codex access itself, whatever the client sent.
                    if (!ArcaneCodexItem.hasAccess(player)) {
                        return;
                    }
                    // The message is shown only when beginLearning reports a start; false sends it
                    // to chat rather than the action bar.
                    if (SpellData.beginLearning(player, spell)) {
                        player.displayClientMessage(Component.translatable(
                                "message.dimensional_mana.learning_started",
                                Component.translatable(spell.translationKey()),
                                Component.keybind("key.dimensional_mana.cast_spell")), false);
                    }
                }
                case "assign" -> SpellData.assign(player, spell, payload.slot);
                case "select" -> SpellData.selectSlot(player, payload.slot);
                case "clear" -> SpellData.clearSlot(player, payload.slot);
                case "cast" -> SpellCasting.startSelected(player);
                case "barrier_add" -> NewSpellSystem.addBarrier(player);
                case "sun_charge" -> NewSpellSystem.addSunCharge(player);
                case "domain_layer" -> NewSpellSystem.addSubzeroLayer(player);
                case "tempest_add" -> NewSpellSystem.addTempestBall(player);
                case "light_charge" -> LightSpells.addRadiantCharge(player);
                case "sonic_add" -> SonicSpells.addOrb(player);
                case "meteor_add" -> EarthSpells.addMeteorStone(player);
                case "target_select" -> SpellCasting.selectTarget(player);
                case "target_confirm" -> SpellCasting.confirmTarget(player);
                case "target_cancel" -> SpellCasting.cancelTarget(player);
                case "toggle_orb" -> MagicCloakItem.toggleOrb(player);
                case "condense_battle_qi" -> ManaData.condenseBattleQi(player);
                case "parry_begin" -> BattleQiParry.begin(player);
                case "parry_end" -> BattleQiParry.end(player);
                case "parry_attempt" -> BattleQiParry.attempt(player);
                case "appraisal_scan" -> ProfessionalAppraisalSystem.scan(player);
                // Unknown action strings are ignored.
                default -> { }
            }
        }));
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
