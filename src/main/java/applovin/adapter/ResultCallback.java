/*
 * One-method interface whose resolve takes a Kotlin coroutine Continuation and returns an untyped
 * result.
 */
package applovin.adapter;

public interface ResultCallback {
    Object resolve(kotlin.coroutines.Continuation request);
}
