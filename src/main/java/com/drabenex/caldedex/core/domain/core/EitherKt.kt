/*
 * Helpers for chaining Either results: map, flatMap and alsoOnSuccess pass an Error through
 * unchanged, while mapOnError and doOnError act only on the Error branch.
 */
@file:JvmName("EitherKt")

package com.drabenex.caldedex.core.domain.core

/**
 * An Error is rebuilt through error() so its success type can widen to B, and f runs only on a
 * Success.
 */
inline fun <L, R, B> Either<L, R>.flatMap(f: (R) -> Either<L, B>): Either<L, B> = when (this) {
    is Either.Error -> error(error)
    is Either.Success -> f(value)
}

inline fun <L, R, B> Either<L, R>.map(f: (R) -> B): Either<L, B> = when (this) {
    is Either.Error -> error(error)
    is Either.Success -> success(f(value))
}

/**
 * f always runs, receiving null for an Error, so the result is a plain B rather than an Either.
 */
inline fun <L, R, B> Either<L, R>.mapOrNull(f: (R?) -> B): B = when (this) {
    is Either.Error -> f(null)
    is Either.Success -> f(value)
}

inline fun <L, R, T> Either<L, R>.mapOnError(f: (L) -> Either<T, R>): Either<T, R> = when (this) {
    is Either.Error -> f(error)
    is Either.Success -> success(value)
}

/**
 * If f fails, its error replaces the result; otherwise f's Unit is dropped and the original value
 * is kept.
 */
inline fun <L, R> Either<L, R>.alsoOnSuccess(f: (R) -> Either<L, Unit>): Either<L, R> = when (this) {
    is Either.Error -> error(error)
    is Either.Success -> f(value).flatMap { success(value) }
}

/**
 * An Error returned by f takes the place of the original error.
 */
inline fun <L, R> Either<L, R>.doOnError(f: () -> Either<L, Unit>): Either<L, R> = when (this) {
    is Either.Success -> success(value)
    is Either.Error -> f().flatMap { error(error) }
}

inline fun <L, R> Either<L, R>.getValue(): R? = when (this) {
    is Either.Success -> value
    is Either.Error -> null
}

inline fun <E> error(error: E): Either.Error<E, Nothing> = Either.Error(error)

inline fun <T> success(value: T): Either.Success<Nothing, T> = Either.Success(value)

inline fun <A, B> Either<A, B>.getToPair(): Pair<A?, B?> {
    return when (this) {
        is Either.Error -> Pair<A?, B?>(this.error, null)
        is Either.Success -> Pair<A?, B?>(null, this.value)
    }
}

inline fun <L, R> Either<L, R>.isError(): Boolean {
    return this is Either.Error<L, R>
}

inline fun <L, R> Either<L, R>.isSuccess(): Boolean {
    return this is Either.Success<L, R>
}

/**
 * These JVM names stop the receiver forms from clashing with the top-level error and success
 * functions, which have the same erased signature.
 */
@JvmName("asError")
inline fun <E> E.error(): Either.Error<E, Nothing> = Either.Error(this)

@JvmName("asSuccess")
inline fun <T> T.success(): Either.Success<Nothing, T> = Either.Success(this)
