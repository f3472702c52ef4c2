/*
 * Describes one named port of a module type: a type, an optional codec, a count limit, a required
 * flag and a keep-alive flag. Two ports are compatible when matches finds their type and codec
 * equal, so the name plays no part in compatibility.
 */
package module.link;

import app.diagnostics.Strings;

public class ModuleLinkParams {

  public final String type;
  public final String name;
  public String codec = null;
  /**
   * Upper bound on links into this port; ModuleNewLink.apply treats 0 as no limit.
   */
  public int maxCount = 0;
  public boolean required = true;
  /**
   * A trigger through a keep-alive link leaves what the module is doing running.
   */
  public boolean keepAlive = false;


  public ModuleLinkParams(Object name, Object type) {
    this.type = type != null ? type.toString() : null;
    // A null name becomes the empty string, while a null type stays null.
    this.name = name != null ? name.toString() : "";
  }


  public boolean matches(ModuleLinkParams p) {
    return Strings.looseEquals(p.type, type) && Strings.looseEquals(p.codec, codec);
  }


  /**
   * Throws NullPointerException on a null codec; returns this so it can be chained after the
   * constructor.
   */
  public ModuleLinkParams withCodec(Object codec) {
    this.codec = codec.toString();
    return this;
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("ModuleLinkParams{");
    sb.append("name='"); sb.append(name); sb.append('\'');
    sb.append(", type='");
    sb.append(type);
    sb.append('\'');
    sb.append(", codec='");
    sb.append(codec);
    sb.append('\'');
    sb.append(", maxCount='");
    sb.append(maxCount);
    sb.append('\'');
    sb.append(", required='");
    sb.append(required);
    sb.append('\'');
    sb.append('}');
    return sb.toString();
  }
}
