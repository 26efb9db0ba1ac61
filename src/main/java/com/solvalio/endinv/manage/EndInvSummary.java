package com.solvalio.endinv.manage;

import com.solvalio.endinv.EndlessInventory;

import java.util.List;
import java.util.UUID;

/** One row of the Workshop list a client is sent. */
public record EndInvSummary(UUID id, String owner, List<String> whitelist, List<String> users,
                            EndlessInventory.Access access, boolean current, boolean ownedByCaller,
                            boolean canSelect, boolean canShare, boolean canManage, int rights, int index) {
}
