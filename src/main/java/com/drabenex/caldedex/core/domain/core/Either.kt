package com.drabenex.caldedex.core.domain.core

/**
 *
 * The Either type represents values with two possibilities: a value of type Either<A, B> is either Error<A> or Success<B>.
 */
sealed class Either<out A, out B> {

    /**
     * Error holds the failure and Success the result. The helpers below pass Error through
     * untouched.
     */
    data class Error<out A, out B>(val error: A) : Either<A, B>()
    data class Success<out A, out B>(val value: B) : Either<A, B>()
}
