// Stand-in for Architectury's CompoundEventResult: a listener's answer: stop with a value, or pass on.
package dev.architectury.event;

public record CompoundEventResult<T>(boolean interruptsFurtherEvaluation, T object) {
    public static <T> CompoundEventResult<T> interruptTrue(T value) { return new CompoundEventResult<>(true, value); }
    public static <T> CompoundEventResult<T> pass() { return new CompoundEventResult<>(false, null); }
}
