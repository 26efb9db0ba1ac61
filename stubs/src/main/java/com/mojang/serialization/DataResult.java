// Stand-in for DataFixerUpper's DataResult: a value, or an error message with an optional partial value.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * Results here carry no Lifecycle, and DataFixerUpper's ap, apply2, promotePartial and setPartial
 * are absent, so code calling them will not compile against this stub.
 */
public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {
    static <R> DataResult<R> success(R result) { return new Success<>(result); }
    static <R> DataResult<R> error(Supplier<String> message) { return new Error<>(message, Optional.empty()); }
    static <R> DataResult<R> error(Supplier<String> message, R partial) { return new Error<>(message, Optional.of(partial)); }

    Optional<R> result();
    Optional<Error<R>> error();
    /** The value, or the partial value of an error. */
    Optional<R> resultOrPartial();
    <U> DataResult<U> map(Function<? super R, ? extends U> function);
    <U> DataResult<U> flatMap(Function<? super R, ? extends DataResult<U>> function);
    DataResult<R> mapError(UnaryOperator<String> function);
    <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E;

    default R getOrThrow() { return getOrThrow(IllegalStateException::new); }
    default boolean isSuccess() { return this instanceof Success; }
    default boolean isError() { return this instanceof Error; }

    default Optional<R> resultOrPartial(Consumer<String> onError) {
        error().ifPresent(e -> onError.accept(e.message()));
        return resultOrPartial();
    }

    record Success<R>(R value) implements DataResult<R> {
        public Optional<R> result() { return Optional.of(value); }
        public Optional<Error<R>> error() { return Optional.empty(); }
        public Optional<R> resultOrPartial() { return result(); }
        public <U> DataResult<U> map(Function<? super R, ? extends U> function) { return new Success<>(function.apply(value)); }
        public <U> DataResult<U> flatMap(Function<? super R, ? extends DataResult<U>> function) { return function.apply(value); }
        public DataResult<R> mapError(UnaryOperator<String> function) { return this; }
        public <E extends Throwable> R getOrThrow(Function<String, E> exception) { return value; }
    }

    record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) implements DataResult<R> {
        public String message() { return messageSupplier.get(); }
        public Optional<R> result() { return Optional.empty(); }
        public Optional<Error<R>> error() { return Optional.of(this); }
        public Optional<R> resultOrPartial() { return partialValue; }

        public <U> DataResult<U> map(Function<? super R, ? extends U> function) {
            return new Error<>(messageSupplier, partialValue.map(function));
        }

        /** Carries the function on to the partial value; both errors are kept. */
        public <U> DataResult<U> flatMap(Function<? super R, ? extends DataResult<U>> function) {
            if (partialValue.isEmpty()) return new Error<>(messageSupplier, Optional.empty());
            DataResult<U> next = function.apply(partialValue.get());
            return switch (next) {
                case Success<U> s -> new Error<>(messageSupplier, Optional.of(s.value()));
                case Error<U> e -> new Error<>(() -> message() + "; " + e.message(), e.partialValue());
            };
        }

        public DataResult<R> mapError(UnaryOperator<String> function) {
            return new Error<>(() -> function.apply(message()), partialValue);
        }

        public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E { throw exception.apply(message()); }

        @Override
        public String toString() { return "DataResult.Error['" + message() + "'" + partialValue.map(p -> ": " + p).orElse("") + "]"; }
    }
}
