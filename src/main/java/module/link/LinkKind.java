/*
 * Declares three link kind constants, with no fields or behavior.
 */
package module.link;

public enum LinkKind {
  Signal,
  Depend,
  Frame
}
