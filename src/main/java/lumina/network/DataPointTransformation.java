/*
 * Declares an empty class with no fields or methods.
 */
package lumina.network;

public class DataPointTransformation {

}
