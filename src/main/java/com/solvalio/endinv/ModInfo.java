package com.solvalio.endinv;

import com.mojang.logging.LogUtils;
import com.solvalio.endinv.network.payloads.PacketDistributor;
import com.solvalio.endinv.platform.ILoaderProvider;

import java.util.UUID;

import org.slf4j.Logger;

/** Constants shared by the server and client sides. */
public final class ModInfo {
    /** Stands for "no specific source": resolve to the player's current Workshop. */
    public static final UUID DEFAULT_UUID = new UUID(0L, 0L);
    public static final Logger LOGGER = LogUtils.getLogger();

    private static volatile PacketDistributor packetDistributor;
    private static volatile ILoaderProvider loaderProvider;

    private ModInfo() { }

    public static PacketDistributor getPacketDistributor() { return packetDistributor; }

    /** The loader's entrypoint hands in its networking before any payload is sent. */
    public static void setPacketDistributor(PacketDistributor distributor) { packetDistributor = distributor; }

    public static ILoaderProvider getLoaderProvider() { return loaderProvider; }

    /** The loader's entrypoint hands in what the common code may ask of the loader. */
    public static void setLoaderProvider(ILoaderProvider provider) { loaderProvider = provider; }
}
