package mq.psy.jwatch.core.code;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The code maps of a focal master in file order, looked up by code key.
 */
public class CodeMapSet {

	private List maps = new ArrayList();

	/**
	 * @return The maps in file order.
	 */
	public List getMaps() { return maps; }

	/**
	 * Adds a map, replacing any map of the same code.
	 */
	public void addMap(CodeMap map) {
		CodeMap old = find(map.getCode());
		if (old != null) {
			maps.set(maps.indexOf(old), map);
		} else {
			maps.add(map);
		}
	}

	public void removeMap(CodeMap map) { maps.remove(map); }

	public List getSortedMaps() {
		List result = new ArrayList(maps);
		Collections.sort(result);
		return result;
	}

	public List getBehaviorList() { return getList(true); }

	public List getModifierList() { return getList(false); }

	public boolean isBehavior(Code code) {
		CodeMap map = find(code);
		return map != null && map.isBehavior();
	}

	public boolean isModifier(Code code) {
		CodeMap map = find(code);
		return map != null && !map.isBehavior();
	}

	/**
	 * @return The map of the given code; for a code not in the set,
	 * a behaviour map with an empty name.
	 */
	public CodeMap mapFor(Code code) {
		CodeMap map = find(code);
		return map != null ? map : new CodeMap(new Code(code.getKey()), true);
	}

	private CodeMap find(Code code) {
		for (Iterator i = maps.iterator(); i.hasNext();) {
			CodeMap map = (CodeMap) i.next();
			if (map.getCode().equals(code)) return map;
		}
		return null;
	}

	private List getList(boolean behaviors) {
		List result = new ArrayList();
		for (Iterator i = maps.iterator(); i.hasNext();) {
			CodeMap map = (CodeMap) i.next();
			if (map.isBehavior() == behaviors) result.add(map);
		}
		return result;
	}
}
