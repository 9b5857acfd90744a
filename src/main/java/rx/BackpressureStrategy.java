/*
 * Declares a public enum in package rx whose only constant is LATEST.
 */
package rx;

public enum BackpressureStrategy {

  LATEST,
}
