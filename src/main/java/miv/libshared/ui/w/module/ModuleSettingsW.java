/*
 * Generates a settings window from a config model. enterSingleHash first descends through any
 * chain of lone nested groups. setup then walks each model entry, hides untitled ones and picks an
 * editor in this order: a custom UI class, the SeekBar or Slider UI type, then the value class.
 * Each editor reports changes through a listener that carries the entry's key. Nested groups open
 * through OptionHandler, custom ones through CustomModuleLauncher, and groups of the ConfigKeys
 * class become a resolution spinner.
 */
package miv.libshared.ui.w.module;

import app.config.value.BooleanValue;
import app.config.value.ChoiceNumberValue;
import app.config.value.HashValue;
import app.config.value.NumberValue;
import app.config.value.RangeValue;
import app.config.value.StringValue;
import app.config.value.UiType;
import app.config.value.Value;
import app.diagnostics.Strings;
import app.modules.ModuleInstance;
import app.ui.UiElement;
import app.ui.Window;

import config.keys.ConfigKeys;

import module.ui.CustomModuleLauncher;
import module.ui.OptionHandler;
import module.ui.SettingsValueListener;

import ui.listener.TextSettingListener;

import java.util.Collections;

import miv.libshared.core.config.objects.ConfigHash;
import miv.libshared.ui.w.impl.elemw.CheckBoxElemW;
import miv.libshared.ui.w.impl.elemw.EditElemW;
import miv.libshared.ui.w.impl.elemw.ListSubWElemW;
import miv.libshared.ui.w.impl.elemw.NumberEditElemW;
import miv.libshared.ui.w.impl.elemw.RadioListElemW;
import miv.libshared.ui.w.impl.elemw.RangeSliderElemW;
import miv.libshared.ui.w.impl.elemw.SeekBarElemW;
import miv.libshared.ui.w.impl.elemw.SliderElemW;
import miv.libshared.ui.w.impl.elemw.TextElemW;
import miv.libshared.ui.w.impl.elemw.custom.ResolutionElemW;
import miv.telegbot.R;

public class ModuleSettingsW extends Window {

	public ConfigHash config;
	public ModuleInstance parentModule;

	public ModuleSettingsW(ModuleInstance moduleState) {
		// May be replaced by enterSingleHash when the module hash holds only one titled group.
		this.title = moduleState.type.getTitle();
		setup(moduleState, moduleState.getModuleHash());

		addRightButton(R.string.back);
		show(R.layout.fragment_w_dialog);
	}

	public void setup(ModuleInstance moduleState, ConfigHash obj) {
		this.parentModule = moduleState;
		this.config = obj;

		enterSingleHash();

		// Each entry is a [key, Value] pair; the key is passed to the listeners so they can write
		// back to the right setting.
		for (Object[] s : this.config.getModel().values) {
			Object key = s[0];
			Value object = (Value) s[1];

			if (object.title == null) {
				continue;
			}

			String title = Strings.capitalize(object.title);

			UiElement elem;
			// A custom UI class takes precedence over every other branch and becomes a single
			// launcher row.
			if (object.getCustomUIClass() != null) {
				ListSubWElemW l = new ListSubWElemW();
				l.addItem(title, new CustomModuleLauncher(this, title, key, object));
				elem = l;
			} else {
				UiType uiType = object.getUiType();
				if (uiType != null) {
					// Only SeekBar and Slider are handled here; any other UI type falls through to
					// the class checks. SeekBar reads the value as an int and Slider as a double.
					switch (uiType) {
						case SeekBar: {
							elem = new SeekBarElemW(title,
									new SettingsValueListener(this, key, 0),
									((NumberValue) object).getRange(),
									this.config.getInt(key));
							addElement(elem);
							continue;
						}
						case Slider: {
							elem = new SliderElemW(title,
									new SettingsValueListener(this, key, 0),
									((NumberValue) object).getRange(),
									this.config.getDouble(key));
							addElement(elem);
							continue;
						}
					}
				}
				// Tested before the other classes, so it wins if a value also matches a later
				// branch; the title goes above the radio list as its own text element.
				if (object instanceof ChoiceNumberValue) {
					TextElemW titleElem = new TextElemW(title + ":");
					titleElem.textSizeSp = 16;
					addElement(titleElem);

					SettingsValueListener callback = new SettingsValueListener(this, key, 1);
					RadioListElemW elemW = new RadioListElemW(this.config.getInt(key), callback);
					elem = elemW;
					Collections.addAll(elemW.labels, ((ChoiceNumberValue) object).choiceTitle);
				} else if (object instanceof HashValue) {
					ConfigHash hash = this.config.getHash(key);
					// Groups of the ConfigKeys class become a resolution spinner, with the custom
					// UI parameter passed as its format.
					if (hash.getCfgClass() == ConfigKeys.class) {
						addElement(new ResolutionElemW(title, hash, object.getCustomUIParam()));
						continue;
					}

					ListSubWElemW l = new ListSubWElemW();
					elem = l;
					l.addItem(title, new OptionHandler(this, title, hash, 0));

				} else if (object instanceof BooleanValue) {
					CheckBoxElemW cb = new CheckBoxElemW(title, this.config.getBool(key),
							new SettingsValueListener(this, key, 2));
					cb.useCheckBox = false;
					addElement(cb);
					continue;
				} else if (object instanceof NumberValue) {
					double value = this.config.getDouble(key);
					NumberEditElemW elemW = new NumberEditElemW(title, value, new SettingsValueListener(this, key, 1));
					// The default must be a Double, or this cast throws.
					elemW.setRange(((NumberValue) object).getRange(), ((Double) object.def).doubleValue());
					elem = elemW;
				} else if (object instanceof StringValue) {
					String text = this.config.getStr(key);
					EditElemW elemW = new EditElemW(title, text);
					elem = elemW;
					elemW.changeListener = new TextSettingListener(this, key, 1);
					// The hint is the default's text, so the default must be non-null.
					elemW.hint = object.def.toString();
				} else if (object instanceof RangeValue) {
					RangeValue rangeObj = (RangeValue) object;
					RangeSliderElemW elemW = new RangeSliderElemW(title,
							rangeObj.getRange(),
							rangeObj.getInterval(),
							this.config.getRange(key),
							new SettingsValueListener(this, key, 2));
					elem = elemW;
				} else {
					continue;
				}
			}

			addElement(elem);
		}

	}

	/**
	 * Counts titled entries. If exactly one is a hash and no other titled entry exists, it
	 * replaces config and title with that group and repeats. For example, a model whose only
	 * titled entry is a group opens that group's fields directly, under its title. The descent
	 * stops at the first level with zero or several titled entries, or with a titled non-hash
	 * entry.
	 */
	public final void enterSingleHash() {
		Object key = null;
		String title = null;
		int hashKeys = 0;
		int otherKeys = 0;
		for (Object[] v : this.config.getModel().values) {
			Value object = (Value) v[1];

			if (object.title == null) {
				continue;
			}

			if (object instanceof HashValue) {
				key = v[0];
				title = object.title;
				hashKeys++;
				continue;
			}
			otherKeys++;
		}

		if (hashKeys == 1 &&
				otherKeys == 0) {
			// descend into the only nested settings group
			this.config = this.config.getHash(key);
			this.title = title;
			enterSingleHash();
		}

	}

	/**
	 * Used for nested groups with an explicit title, which enterSingleHash can still replace.
	 */
	public ModuleSettingsW(ModuleInstance moduleState, String title, ConfigHash obj) {
		this.title = title;
		this.setup(moduleState, obj);
		addRightButton(R.string.back);
		show(R.layout.fragment_w_dialog);
	}

	/**
	 * Leaves config null, so setup must run before the window is used.
	 */
	public ModuleSettingsW() {
	}
}
