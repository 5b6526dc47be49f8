package reports;

/**
 * Constructed by the adapters; it holds nothing.
 */
public class AppSettings {
}
