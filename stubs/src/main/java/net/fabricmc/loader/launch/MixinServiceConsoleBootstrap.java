// Stand-in for Fabric Loader's Knot mixin service bootstrap: names the console's mixin service to
// the Mixin library; there is nothing else to prepare.
package net.fabricmc.loader.launch;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public final class MixinServiceConsoleBootstrap implements IMixinServiceBootstrap {
    @Override public String getName() { return "ConsoleHost"; }
    @Override public String getServiceClassName() { return MixinServiceConsole.class.getName(); }
    @Override public void bootstrap() { }
}
