/*
 * Comparators chosen by id: case-insensitive text order, Pair order by the first string or the
 * second Long, and ChatMemberLabel order by rank, highest first.
 */
package app.config;

import android.util.Pair;

import app.telegram.ChatMemberInfo;

import java.util.Comparator;

public final class SortComparator implements Comparator {
	public static final SortComparator IGNORE_CASE = new SortComparator(0);
	public static final SortComparator PRIORITY = new SortComparator(3);
	public static final SortComparator PAIR_SECOND = new SortComparator(2);
	public static final SortComparator PAIR_FIRST = new SortComparator(1);
	public final int id;

	public SortComparator(int id) {
		this.id = id;
	}
	@Override public final int compare(Object arg0, Object arg1) {
		switch (id) {
			case 0 : {
				// Compares toString forms, so "B" and "a" order as a, B; ConfigGson.writeHash uses
				// this for keys that are not all ints.
				return arg0.toString().compareToIgnoreCase(arg1.toString());
			}
			case 1 : {
				Pair<String, Long> p1 = (Pair<String, Long>)arg0;
				Pair<String, Long> p2 = (Pair<String, Long>)arg1;
				return p1.first.compareTo(p2.first);
			}
			case 2 : {
				Pair<String, Long> p1 = (Pair<String, Long>)arg0;
				Pair<String, Long> p2 = (Pair<String, Long>)arg1;
				// A null second value throws on unboxing.
				return Long.compare(p1.second, p2.second);
			}
			default : {
				ChatMemberInfo.ChatMemberLabel o0 = (ChatMemberInfo.ChatMemberLabel)arg0;
				ChatMemberInfo.ChatMemberLabel o1 = (ChatMemberInfo.ChatMemberLabel)arg1;
				// Rank 2 against rank 5 gives 3, so 5 comes first.
				return o1.rank - o0.rank;
			}
		}
	}
}
