/*
 * Registers the repeater module type: it pairs RepeatProcess with RepeatConfig, declares one
 * outgoing signal link named Repeat and a start link, and sets its title.
 */
package repeater;

import app.modules.ModuleType;

import module.link.LinkKind;
import module.link.ModuleLinkParams;

import miv.telegbot.R;

public class RepeatModule extends ModuleType {

	public RepeatModule() {
        super(RepeatProcess.class, RepeatConfig.class);

        ModuleLinkParams ep = new ModuleLinkParams("Repeat", LinkKind.Signal); 
        checkNameUnique(outgoingLinks, ep);
        outgoingLinks.add(ep);

        createStartLink();
        titleId = R.string.repeater;
    }
}
