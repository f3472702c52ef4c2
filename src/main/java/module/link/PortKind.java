/*
 * Two port kinds; orDefault maps a null or empty name to Data.
 */
package module.link;

public enum PortKind {
  Start,
  Data;

  public static String orDefault(String s) { return s == null || s.length() == 0 ? Data.name() : s; }
}
