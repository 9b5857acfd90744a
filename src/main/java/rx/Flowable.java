/*
 * Declares an empty public class in package rx, with no fields or methods.
 */
package rx;

public class Flowable {
}
