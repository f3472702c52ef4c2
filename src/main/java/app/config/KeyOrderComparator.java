/*
 * Comparators chosen by id: numeric order of the keys' string forms, ModuleType order by title
 * string, and ChatMemberLabel order by rank, highest first.
 */
package app.config;

import app.core.App;

import app.modules.ModuleType;

import app.telegram.ChatMemberInfo;

import java.util.Comparator;

public final class KeyOrderComparator implements Comparator {
	public static final KeyOrderComparator PRIORITY_KEY = new KeyOrderComparator(2);
	public static final KeyOrderComparator NUMERIC_KEY = new KeyOrderComparator(0);
	public static final KeyOrderComparator NAME_KEY = new KeyOrderComparator(1);
	public final int id;

	public KeyOrderComparator(int id) {
		this.id = id;
	}
	@Override public final int compare(Object arg0, Object arg1) {
		switch (id) {
			case 0 : {
				// Both keys must parse as ints: "10" against "9" gives 1, so 9 sorts first.
				// ConfigGson.writeHash picks this only after checking that every key parses.
				return Integer.parseInt(arg0.toString()) - Integer.parseInt(arg1.toString());
			}
			case 1 : {
				ModuleType o0 = (ModuleType)arg0;
				ModuleType o1 = (ModuleType)arg1;
				// Orders by the string looked up for each title id, not by the id itself.
				return App.getStringById(o0.titleId).compareTo(App.getStringById(o1.titleId));
			}
			default : {
				ChatMemberInfo.ChatMemberLabel o0 = (ChatMemberInfo.ChatMemberLabel)arg0;
				ChatMemberInfo.ChatMemberLabel o1 = (ChatMemberInfo.ChatMemberLabel)arg1;
				// The operands are reversed, so rank 5 sorts before rank 2.
				return o1.rank - o0.rank;
			}
		}
	}
}
