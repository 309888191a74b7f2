package mq.psy.jwatch.core.analysis;

import mq.psy.jwatch.core.code.Code;

/**
 * Identifies a trace: a behavior, optionally qualified by a modifier.
 */
public class TraceKey implements Comparable {

    private Code behavior;
    private Code modifier;

    /**
     * @param aBehavior the behavior code
     * @param aModifier the modifier code, or null if not modified
     */
    public TraceKey(Code aBehavior, Code aModifier) {
        behavior = aBehavior;
        modifier = aModifier;
    }

    public Code getBehavior() {
        return behavior;
    }

    public Code getModifier() {
        return modifier;
    }

    public boolean isModified() {
        return modifier != null;
    }

    /**
     * @return the behavior key followed by the modifier key, as used in the
     *         conditional states and events of a focal analysis master
     */
    public String getKey() {
        return behavior.getKey() + (isModified() ? modifier.getKey() : "");
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof TraceKey))
            return false;
        TraceKey other = (TraceKey) obj;
        return behavior.equals(other.behavior)
                && (isModified() ? modifier.equals(other.modifier) : !other.isModified());
    }

    public int hashCode() {
        return behavior.hashCode() * 31 + (isModified() ? modifier.hashCode() : 0);
    }

    public int compareTo(Object obj) {
        TraceKey other = (TraceKey) obj;
        int result = behavior.getKey().compareTo(other.behavior.getKey());
        if (result != 0)
            return result;
        if (!isModified())
            return other.isModified() ? -1 : 0;
        if (!other.isModified())
            return 1;
        return modifier.getKey().compareTo(other.modifier.getKey());
    }
}
