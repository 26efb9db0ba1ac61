// Stand-in for JEI's IModPlugin: a mod's JEI plugin, which JEI hands its registrations at start.
package mezz.jei.api;

import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.Identifier;

public interface IModPlugin {
    Identifier getPluginUid();

    default void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) { }
    default void registerGuiHandlers(IGuiHandlerRegistration registration) { }
    default void onRuntimeAvailable(IJeiRuntime jeiRuntime) { }
    default void onRuntimeUnavailable() { }
}
