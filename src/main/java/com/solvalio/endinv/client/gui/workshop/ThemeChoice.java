package com.solvalio.endinv.client.gui.workshop;

import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * Pure rules for the client theme override and its optional Auto setting. The
 * client choice applies only when the server allows overrides; Auto resolves
 * through the installed-mod rules.
 */
public final class ThemeChoice {
	private ThemeChoice() {}

	/** Use the server's theme rather than a player override. */
	public static final String SERVER = "server";
	/** Resolve through the configured installed-mod rules. */
	public static final String AUTO = "auto";

	/** Evaluated in order. The first loaded rule wins. */
	public record AutoRule(List<String> mods, String theme) {}

	public static String resolve(String clientChoice, String serverTheme, boolean overrideAllowed,
	                             List<AutoRule> rules, Predicate<String> loaded) {
		// A null or blank client choice means the server's theme.
		String choice = clientChoice == null || clientChoice.isBlank()
			? SERVER : clientChoice.trim().toLowerCase(Locale.ROOT);
		String authoritative = serverTheme == null || serverTheme.isBlank()
			? WorkshopTheme.CURRENT_VANILLA.id() : serverTheme.trim().toLowerCase(Locale.ROOT);
		// The client choice applies only when overrides are allowed. Auto is resolved whether it
		// comes from the client or from the server.
		String id = overrideAllowed && !choice.equals(SERVER) ? choice : authoritative;
		if (id.equals(AUTO)) id = auto(rules, loaded);
		return WorkshopTheme.normalizeId(id);
	}

	static String auto(List<AutoRule> rules, Predicate<String> loaded) {
		for (AutoRule rule : rules)
			if (rule.mods().stream().anyMatch(loaded)) return rule.theme();
		return WorkshopTheme.CURRENT_VANILLA.id();
	}

	/**
	 * The order of these rules sets priority.
	 */
	public static final List<AutoRule> DEFAULT_AUTO = List.of(
		new AutoRule(List.of("create"), WorkshopTheme.CLOCKWORK_FOUNDRY.id()),
		new AutoRule(List.of("mekanism", "ae2", "refinedstorage"), WorkshopTheme.POCKET_LAB.id()),
		new AutoRule(List.of("ars_nouveau", "irons_spellbooks", "botania"), WorkshopTheme.RPG_WORKSHOP.id()));
}
