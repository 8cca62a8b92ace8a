// Stand-in for ProjectE's IKnowledgeProvider: a player's EMC balance.
package moze_intel.projecte.api.capabilities;

import java.math.BigInteger;
import net.minecraft.server.level.ServerPlayer;

public interface IKnowledgeProvider {
    BigInteger getEmc();

    void setEmc(BigInteger emc);

    /** Sends the balance to the player's client. */
    void syncEmc(ServerPlayer player);
}
