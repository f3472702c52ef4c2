/*
 * Records a request to link module linkingModuleId, through its port exName, into module
 * moduleId's input inName, and apply writes that request as an entry in the receiving module's
 * inLinks config. apply looks up both modules through ModuleManager and counts the existing
 * inLinks that use inName. It then takes the receiving type's start link with that name and
 * enforces its maxCount. Last, it searches the linking module's outgoing links with
 * ModuleLinkParams.matches, and the entry is written only when one matches.
 */
package module.link;

import app.diagnostics.AppLog;
import app.diagnostics.Strings;

import app.modules.ModuleInstance;
import app.modules.ModuleManager;
import app.modules.ModuleType;

import app.schema.LinkColumn;
import app.schema.ModelColumn;

import config.model.ConfigArray;

import format.ListFormatter;

import miv.libshared.core.config.objects.ConfigHash;

import java.util.Iterator;

public class ModuleNewLink {

  public Long moduleId;
  public Long linkingModuleId;
  public final String exName;
  public final String inName;


  /**
   * Leaves moduleId at -1, so apply throws until the public moduleId field is set.
   */
  public ModuleNewLink(Long linkingModuleId, Object exName, Object inName) {
    this(Long.valueOf(-1L), linkingModuleId, exName, inName); }

  public ModuleNewLink(Long moduleId, Long linkingModuleId, Object exName, Object inName) {
    this.moduleId = moduleId;
    this.linkingModuleId = linkingModuleId;
    // Null names become empty strings, so apply and toString never see null here.
    this.exName = exName != null ? exName.toString() : "";
    this.inName = inName != null ? inName.toString() : ""; }


  public boolean apply() {
    // -1 is the marker the three-argument constructor stores when no receiving module was given.
    if (moduleId == -1L) {
      throw new RuntimeException("ModuleNewLink module id not found"); }

    ModuleInstance module       = ModuleManager.getModule(moduleId),
                  linkingModule = ModuleManager.getModule(linkingModuleId);
    // A module that cannot be found gives false rather than an exception.
    if (module == null || linkingModule == null) {
      return false; }

    ConfigHash       config = module.moduleConfig;
    ModuleType       type   = module.type;
    ModuleLinkParams alt, param = null;

    int count = 0;
    // Counts the links already attached to inName; for example, two entries whose in column equals
    // inName give count 2.
    for (Object o : config.getArray(ModelColumn.inLinks)) {
      if (Strings.looseEquals(inName, ((ConfigHash) o).getStr(LinkColumn.in))) {
        count++; } }

    // first incoming link with this name; a maxCount of 0 means unlimited
    for (Iterator<ModuleLinkParams> i=type.startLinks.iterator(); i.hasNext();) {
      if (!Strings.looseEquals(inName, (alt = i.next()).name)) {
        continue; }

      // Example: maxCount 2 with two existing links gives 2 >= 2, so the new link is refused and
      // false is returned.
      if (count >= (alt.maxCount == 0 ? Integer.MAX_VALUE : alt.maxCount)) {
        AppLog.warn("ModuleNewLink", "module id "+ linkingModuleId +" already exists");
        return false; }

      param = alt;
      break; }

    // A missing start link named inName is a thrown error, unlike a missing module, which only
    // returns false.
    if (param == null) {
      throw new RuntimeException("ModuleNewLink module link "+ inName +" "+
              ListFormatter.format(exName) +" not found"); }

    // The first outgoing link of the linking module whose type and codec match decides the result;
    // its name is never compared with exName.
    for (ModuleLinkParams check : linkingModule.type.outgoingLinks) {
      if (param.matches(check)) {
        ConfigArray array = module.moduleConfig.getArray(ModelColumn.inLinks);
        // The new hash takes the array's owner and configMessager before it is appended to
        // inLinks.
        ConfigHash hash = new ConfigHash(array.owner, array.configMessager);
        hash.put(LinkColumn.id, linkingModuleId);
        hash.put(LinkColumn.ex, exName);
        hash.put(LinkColumn.in, inName);
        array.addItem(hash);
        return true; } }

    // Reached when no outgoing link matches; nothing has been written to the config.
    AppLog.warn("ModuleNewLink", "bad link "+ linkingModuleId +" "+ inName +" "+
                                 ListFormatter.format(exName));
    return false; }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("ModuleNewLink{");
    sb.append("moduleId=");
    sb.append(moduleId);
    sb.append(", linkingModuleId=");
    sb.append(linkingModuleId);
    sb.append(", exName='");
    sb.append(exName);
    sb.append('\'');
    sb.append(", inName='");
    sb.append(inName);
    sb.append('\'');
    sb.append('}');
    return sb.toString();
  }
}
