// Stand-in for REI's EntryStack: an entry REI can show or look up, holding its value.
package me.shedaniel.rei.api.common.entry;

public record EntryStack<T>(T getValue) { }
