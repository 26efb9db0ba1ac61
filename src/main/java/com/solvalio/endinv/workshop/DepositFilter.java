package com.solvalio.endinv.workshop;

import com.solvalio.endinv.util.ItemKey;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

/**
 * A per-Workshop deposit filter: {@link Mode#ALL} accepts every item, {@link Mode#ALLOW}
 * only items matching a rule, and {@link Mode#DENY} every item except those matching a rule.
 */
public record DepositFilter(Mode mode, List<Rule> rules) {

    public enum Mode { ALL, ALLOW, DENY }

    /** EXACT matches one exact item key; the rest match by item id, tag or mod namespace. */
    public enum Kind { EXACT, ITEM, TAG, MOD }

    public record Rule(Kind kind, String value, Optional<ItemKey> exact) {

        public Rule {
            // The codec accepts whatever it is given, so every field is validated here.
            Objects.requireNonNull(kind);
            Objects.requireNonNull(value);
            Objects.requireNonNull(exact);
            // The 128-character cap applies to every kind, including the empty EXACT value.
            if (value.length() > 128) {
                throw new IllegalArgumentException("Filter identifier too long");
            }
            if (kind == Kind.EXACT) {
                // An EXACT rule carries its item only in exact, never in value. An item that
                // builds an empty stack is rejected.
                if (!value.isEmpty() || exact.isEmpty() || exact.get().toStack(1).isEmpty()) {
                    throw new IllegalArgumentException("Hold a valid exact item");
                }
            } else {
                if (exact.isPresent()) {
                    throw new IllegalArgumentException("Unexpected exact item");
                }
                if (kind == Kind.MOD) {
                    // Only lowercase namespaces match, so an uppercase value is rejected rather
                    // than silently never matching.
                    if (!value.matches("[a-z0-9_.-]+")) {
                        throw new IllegalArgumentException("Invalid mod namespace");
                    }
                } else if (Identifier.tryParse(value) == null) {
                    throw new IllegalArgumentException("Invalid item or tag identifier");
                }
            }
        }

        public static final Codec<Rule> CODEC = RecordCodecBuilder.create(builder -> builder.group(
                Codec.STRING.xmap(Kind::valueOf, Enum::name).fieldOf("kind").forGetter(Rule::kind),
                Codec.STRING.optionalFieldOf("value", "").forGetter(Rule::value),
                ItemKey.CODEC.optionalFieldOf("exact").forGetter(Rule::exact)
        ).apply(builder, Rule::new));

        /** Whether {@code key} matches this rule under its {@link Kind}. */
        public boolean matches(final ItemKey key) {
            Identifier id = BuiltInRegistries.ITEM.getKey(key.item());
            return switch (kind) {
                case EXACT -> exact.orElseThrow().equals(key);
                // parse cannot fail here because the constructor already accepted the value.
                case ITEM -> id.equals(Identifier.parse(value));
                case TAG -> key.item().builtInRegistryHolder().is(TagKey.create(Registries.ITEM, Identifier.parse(value)));
                case MOD -> id.getNamespace().equals(value);
            };
        }

        /** A player-facing label for the rule list. */
        public String label() {
            return kind == Kind.EXACT ? "exact " + exact.orElseThrow().toStack(1).getHoverName().getString()
                    : kind.name().toLowerCase(Locale.ROOT) + " " + value;
        }
    }

    public static final DepositFilter ALL = new DepositFilter(Mode.ALL, List.of());
    public static final Codec<DepositFilter> CODEC = RecordCodecBuilder.create(builder -> builder.group(
            Codec.STRING.xmap(Mode::valueOf, Enum::name).optionalFieldOf("mode", Mode.ALL).forGetter(DepositFilter::mode),
            Rule.CODEC.listOf().optionalFieldOf("rules", List.of()).forGetter(DepositFilter::rules)
    ).apply(builder, DepositFilter::new));

    public DepositFilter {
        Objects.requireNonNull(mode);
        rules = List.copyOf(rules);
        // Record equality finds duplicate rules. ALL must carry no rules.
        if (rules.size() > 128 || new HashSet<>(rules).size() != rules.size() || (mode == Mode.ALL && !rules.isEmpty())) {
            throw new IllegalArgumentException("Invalid or excessive deposit rules");
        }
    }

    /** Whether {@code key} is admissible under this filter. */
    public boolean accepts(final ItemKey key) {
        // ALLOW accepts when some rule matches. DENY accepts when none matches.
        return mode == Mode.ALL || rules.stream().anyMatch(rule -> rule.matches(key)) == (mode == Mode.ALLOW);
    }

    /** Returns a filter that adds {@code rule}, using {@code next} and clearing stale rules on mode changes. */
    public DepositFilter withRule(final Mode next, final Rule rule) {
        if (next == Mode.ALL) {
            return ALL;
        }
        // Switching between ALLOW and DENY drops the old rules, since the same list means the
        // opposite under the other mode.
        ArrayList<Rule> updated = new ArrayList<>(next == this.mode ? this.rules : List.of());
        // A rule already present is skipped because the constructor rejects duplicates. Adding a
        // 129th distinct rule still throws.
        if (!updated.contains(rule)) {
            updated.add(rule);
        }
        return new DepositFilter(next, updated);
    }

    /** Returns a filter without the rule at {@code index}. */
    public DepositFilter withoutRule(final int index) {
        ArrayList<Rule> updated = new ArrayList<>(this.rules);
        // Out-of-range indexes throw rather than return the filter unchanged.
        if (index < 0 || index >= updated.size()) {
            throw new IllegalArgumentException("Unknown filter rule");
        }
        updated.remove(index);
        return new DepositFilter(mode, updated);
    }

    /** A short summary for the menu. */
    public String summary() {
        return mode == Mode.ALL ? "All items" : mode.name().toLowerCase(Locale.ROOT) + " list: " + rules.size() + " rules";
    }
}
