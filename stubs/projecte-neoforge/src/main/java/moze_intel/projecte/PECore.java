// Stand-in for ProjectE's mod class (PECore): gives every player an EMC balance (the knowledge
// capability, kept as the player's data), and the commands that set EMC values and balances:
// /projecte setemc <value> <item> (0 removes the value; a remap follows) and
// /projecte emc set|get <player> [value].
package moze_intel.projecte;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import java.math.BigInteger;
import moze_intel.projecte.api.ItemInfo;
import moze_intel.projecte.api.capabilities.IKnowledgeProvider;
import moze_intel.projecte.api.capabilities.PECapabilities;
import moze_intel.projecte.emc.EMCMappingHandler;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@Mod("projecte")
public final class PECore {
    private static final AttachmentType<Knowledge> KNOWLEDGE = AttachmentType.builder(Knowledge::new).copyOnDeath().build();

    public PECore(IEventBus bus) {
        bus.addListener(RegisterCapabilitiesEvent.class, event ->
            event.registerEntity(PECapabilities.KNOWLEDGE_CAPABILITY, EntityType.PLAYER, (player, context) -> player.getData(() -> KNOWLEDGE)));
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, PECore::commands);
    }

    private static void commands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("projecte").requires(source -> source.hasPermission(2))
            .then(Commands.literal("setemc").then(Commands.argument("value", IntegerArgumentType.integer(0))
                .then(Commands.argument("item", ResourceArgument.resource(event.getBuildContext(), Registries.ITEM)).executes(context -> {
                    var item = ResourceArgument.getResource(context, "item", Registries.ITEM);
                    int value = IntegerArgumentType.getInteger(context, "value");
                    EMCMappingHandler.setEmcValue(ItemInfo.fromStack(new ItemStack(item.value())), value);
                    context.getSource().sendSuccess(() -> Component.literal("EMC of " + item.key().location() + ": " + value), true);
                    return 1;
                }))))
            .then(Commands.literal("emc")
                .then(Commands.literal("set").then(Commands.argument("player", EntityArgument.player())
                    .then(Commands.argument("value", StringArgumentType.word()).executes(context -> {
                        ServerPlayer player = EntityArgument.getPlayer(context, "player");
                        player.getCapability(PECapabilities.KNOWLEDGE_CAPABILITY).setEmc(new BigInteger(StringArgumentType.getString(context, "value")));
                        return report(context.getSource(), player);
                    }))))
                .then(Commands.literal("get").then(Commands.argument("player", EntityArgument.player())
                    .executes(context -> report(context.getSource(), EntityArgument.getPlayer(context, "player")))))));
    }

    private static int report(net.minecraft.commands.CommandSourceStack source, ServerPlayer player) {
        BigInteger emc = player.getCapability(PECapabilities.KNOWLEDGE_CAPABILITY).getEmc();
        source.sendSuccess(() -> Component.literal(player.getScoreboardName() + " has " + emc + " EMC"), false);
        return 1;
    }

    /** A player's balance; the one process shares it with the client, so a sync has nothing to send. */
    private static final class Knowledge implements IKnowledgeProvider {
        /**
         * Only the balance is kept here, whereas ProjectE's own knowledge provider also tracks the
         * items a player has learned and the transmutation table's input slots.
         */
        private BigInteger emc = BigInteger.ZERO;

        @Override
        public BigInteger getEmc() {
            return emc;
        }

        @Override
        public void setEmc(BigInteger emc) {
            this.emc = emc;
        }

        /**
         * Empty in this stub, unlike ProjectE, whose provider sends the balance to the player's
         * client in a network packet.
         */
        @Override
        public void syncEmc(ServerPlayer player) {
        }
    }
}
