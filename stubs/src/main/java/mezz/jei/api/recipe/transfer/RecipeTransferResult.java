// Stand-in for JEI's RecipeTransferResult: how a transfer the handler made ended.
package mezz.jei.api.recipe.transfer;

public enum RecipeTransferResult { SUCCESS, REJECTED }
