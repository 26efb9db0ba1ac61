// Stand-in for REI's REIClientPlugin: a mod's REI plugin, which REI hands its registries at start.
package me.shedaniel.rei.api.client.plugins;

import me.shedaniel.rei.api.client.registry.screen.ExclusionZones;
import me.shedaniel.rei.api.client.registry.screen.ScreenRegistry;
import me.shedaniel.rei.api.client.registry.transfer.TransferHandlerRegistry;

public interface REIClientPlugin {
    default void registerExclusionZones(ExclusionZones zones) { }
    default void registerTransferHandlers(TransferHandlerRegistry registry) { }
    default void registerScreens(ScreenRegistry registry) { }
}
