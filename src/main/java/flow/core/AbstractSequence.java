package flow.core;

/**
 * Base of DefaultSequence. No library class was identified for it; the tree uses no members.
 */
public abstract class AbstractSequence {
}
