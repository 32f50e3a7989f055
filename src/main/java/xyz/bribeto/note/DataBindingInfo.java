/*
 * Declares an empty public class with no fields or methods.
 */
package xyz.bribeto.note;

public class DataBindingInfo {
}
