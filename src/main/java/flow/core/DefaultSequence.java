/*
 * A final, concrete AbstractSequence that adds no members of its own.
 */
package flow.core;

public final class DefaultSequence extends AbstractSequence {
}
