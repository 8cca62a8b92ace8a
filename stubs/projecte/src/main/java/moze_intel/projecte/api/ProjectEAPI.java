// Stand-in for ProjectE's API: the EMC proxy (what an item is worth) and the transmutation proxy
// (each player's knowledge: the EMC held and the items learned). 027 reaches it by reflection only.
// The proxies are public classes here (ProjectE's are interfaces); the knowledge lives while the server runs.
package moze_intel.projecte.api;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class ProjectEAPI {
    private static final EMCProxy EMC_PROXY = new EMCProxy();
    private static final TransmutationProxy TRANSMUTATION_PROXY = new TransmutationProxy();

    private ProjectEAPI() {
    }

    public static EMCProxy getEMCProxy() {
        return EMC_PROXY;
    }

    public static TransmutationProxy getTransmutationProxy() {
        return TRANSMUTATION_PROXY;
    }

    /** EMC values: ProjectE's default values of the vanilla items the stand-ins have; others are worth nothing. */
    public static final class EMCProxy {
        private final Map<Item, Long> values = Map.of(Items.STICK, 4L, Items.OAK_LOG, 32L, Items.REDSTONE, 64L,
                Items.IRON_INGOT, 256L, Items.LAPIS_LAZULI, 864L, Items.ENDER_PEARL, 1024L, Items.GOLD_INGOT, 2048L,
                Items.DIAMOND, 8192L, Items.EMERALD, 16384L);

        public long getValue(ItemStack stack) {
            return stack.isEmpty() ? 0L : values.getOrDefault(stack.getItem(), 0L);
        }
    }

    public static final class TransmutationProxy {
        private final Map<UUID, KnowledgeProvider> providers = new HashMap<>();

        public KnowledgeProvider getKnowledgeProviderFor(UUID playerUUID) {
            return providers.computeIfAbsent(playerUUID, uuid -> new KnowledgeProvider());
        }
    }

    /** A player's knowledge: the EMC held and the items learned (one of each, with its tag). */
    public static final class KnowledgeProvider {
        private BigInteger emc = BigInteger.ZERO;
        private final List<ItemStack> knowledge = new ArrayList<>();

        public BigInteger getEmc() {
            return emc;
        }

        public void setEmc(BigInteger emc) {
            this.emc = emc;
        }

        public boolean hasKnowledge(ItemStack stack) {
            return knowledge.stream().anyMatch(known -> ItemStack.isSameItemSameTags(known, stack));
        }

        /** Learns the item; false when it was known. */
        public boolean addKnowledge(ItemStack stack) {
            if (hasKnowledge(stack)) {
                return false;
            }
            knowledge.add(stack.copyWithCount(1));
            return true;
        }

        public List<ItemStack> getKnowledge() {
            return knowledge.stream().map(ItemStack::copy).toList();
        }
    }
}
