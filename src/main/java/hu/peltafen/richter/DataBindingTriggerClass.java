/*
 * Empty class with no fields or methods; nothing in it runs.
 */
package hu.peltafen.richter;

public class DataBindingTriggerClass {
}
