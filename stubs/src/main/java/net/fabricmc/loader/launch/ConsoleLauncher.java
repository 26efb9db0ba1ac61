// Stand-in for Fabric Loader's Knot launcher: starts the Mixin library with the console's service,
// adds the mod's mixin configs from fabric.mod.json, and runs the console host inside the weaving
// class loader so the entrypoints, the server and the mod run with the mixins applied.
package net.fabricmc.loader.launch;

import com.google.gson.JsonElement;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;

import net.fabricmc.loader.ConsoleHost;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class ConsoleLauncher {
    private ConsoleLauncher() { }

    /** True inside the weaving class loader, where the host runs woven. */
    public static boolean woven(Class<?> c) {
        return c.getClassLoader() instanceof WeavingClassLoader;
    }

    public static void main(String[] args) throws Throwable {
        MixinBootstrap.init();
        // As in single-player, where the client runs the server too: the configs' common and client lists.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (JsonElement config : ConsoleHost.readModJson().getAsJsonArray("mixins")) {
            Mixins.addConfiguration(config.getAsString());
        }
        // As the game starts: the configs are selected in the default phase, at the first class woven.
        MixinServiceConsole.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = MixinServiceConsole.transformerFactory.createTransformer();
        MixinExtrasBootstrap.init();

        Path classes = Path.of(ConsoleLauncher.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        ClassLoader loader = new WeavingClassLoader(classes, transformer, ConsoleLauncher.class.getClassLoader());
        MixinServiceConsole.gameLoader = loader;
        Thread.currentThread().setContextClassLoader(loader);
        try {
            Class.forName(ConsoleHost.class.getName(), true, loader).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
