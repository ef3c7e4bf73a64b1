/*
 * Abstract type with no members that adds no behaviour of its own.
 */
package games.my.mrgs.authentication.internal;

public abstract class AbstractAuthBase {
}
