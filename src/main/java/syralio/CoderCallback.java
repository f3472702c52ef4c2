package syralio;

/**
 * What a coder reports to: the owner of the coder, which the coder casts to its own kind.
 */
public interface CoderCallback {
}
