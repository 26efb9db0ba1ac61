// Stand-in for JEI's IRecipeSlotsView: the slots of a shown recipe; the Workshop's handler reads none.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView { }
