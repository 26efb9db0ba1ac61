// Stand-in for Fabric Loader's ClientModInitializer: the "client" entrypoint, run once when a client starts.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
