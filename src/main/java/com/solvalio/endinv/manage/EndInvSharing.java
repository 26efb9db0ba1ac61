package com.solvalio.endinv.manage;

import com.solvalio.endinv.EndlessInventory;
import com.solvalio.endinv.ServerLevelEndInv;
import com.solvalio.endinv.options.ServerConfigs;

import java.util.List;
import java.util.UUID;

/** Who may share an endinv. An empty or missing sharer list allows everyone; otherwise the
 *  owner's UUID or known name must be listed (case-insensitive). Inventories without an
 *  owner may always share. */
public final class EndInvSharing {

    private EndInvSharing() {
    }

    public static boolean ownerMayShare(EndlessInventory endInv) {
        List<String> sharers = ServerConfigs.SHARERS.get();
        // A null or empty list allows every owner.
        if (sharers == null || sharers.isEmpty()) return true;
        UUID owner = endInv.getOwnerUUID();
        if (owner == null) {
            return true;
        }
        // Without level data or a known name, only a UUID entry can match.
        String name = ServerLevelEndInv.levelEndInvData == null
                ? null : ServerLevelEndInv.levelEndInvData.getKnownName(owner);
        for (Object entry : sharers) {
            // Each entry is turned into a string and trimmed. The UUID or name then matches
            // ignoring case.
            String s = String.valueOf(entry).trim();
            if (s.equalsIgnoreCase(owner.toString()) || (name != null && s.equalsIgnoreCase(name))) {
                return true;
            }
        }
        return false;
    }
}
