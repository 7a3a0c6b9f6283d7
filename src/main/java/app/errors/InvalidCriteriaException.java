package app.errors;

/**
 * Thrown when a query's build type has no matching criteria. Unchecked: queryRecentItems throws it
 * without declaring it.
 */
public class InvalidCriteriaException extends IllegalArgumentException {
    public InvalidCriteriaException(String message) {
        super(message);
    }
}
