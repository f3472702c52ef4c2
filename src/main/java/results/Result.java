package results;

/**
 * The outcome handed to a ResultCallback.
 */
public class Result {
}
