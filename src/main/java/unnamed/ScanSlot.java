/*
 * Plain mutable holder pairing two untyped objects with an int index.
 */
package unnamed;

public class ScanSlot {
  public Object first;
  public Object second;
  public int index;
}
