/*
 * A solver node that keeps a growable, duplicate-free list of SolverRow users. applyConstant
 * resolves the node to a value and has every user substitute it. notifyUsers has every user
 * substitute a given row. After either call, size is 0, so users are told only once. reset returns
 * every field to its initial value so the node can be reused.
 */
package app.core;

import java.util.Arrays;

public class SolverNode implements Comparable {

    public int index = -1;
    public int kind;
    /**
     * Static counter shared by all nodes, which this class never changes.
     */
    public static  int counter = 1;
    public int  depth = -1;
    public int priorityUnused = 0;
    public boolean dirty;
    public boolean resolved = false;
    public float priority;
    public float[] matrix = new float[9];
    public float[] tempMatrix = new float[9];

    public SolverRow[] users = new SolverRow[16];
    public int size = 0;
    public int mark = 0;

    // for comparable interface
    @Override
    public int compareTo(Object o) {
        SolverNode n = (SolverNode) o;
        // Orders nodes by index, ascending.
        return this.index - n.index;
    }

    public SolverNode(int type) {
        this.kind = type;
    }

    public final void addMember(SolverRow row) {
        // Linear scan by identity keeps each row at most once, so adding a row twice has no
        // effect.
        for (int i = 0; i < size; i++) {
            if (this.users[i] == row) {
                return;
            }
        }
        if (size >= users.length) {
            // Capacity doubles when full, for example 16 to 32.
            users = Arrays.copyOf(users, users.length * 2);
        }
        users[size] = row;
        size++;
    }

    public final void removeMember(SolverRow row) {
        int z = -1;
        for (int i = 0; i < size; i++) {
            if (users[i] == row) {
                z = i;
                break;
            }
        }
        if (z >= 0) {
            // Later entries shift left by one to keep the list packed and in order. A row that is
            // absent leaves the list unchanged.
            for (int i = z; i < size - 1; i++) {
                users[i] = users[i + 1];
            }
            size--;
        }
    }

    public void reset() {
        kind = 5;
        priorityUnused = 0;
        index = -1;
        depth = -1;
        priority = 0;
        resolved = false;

        // Only the first size slots can hold rows, so only those are cleared.
        for (int i = 0; i < size; i++) {
            users[i] = null;
        }
        size = 0;
        mark = 0;
        dirty = false;
        Arrays.fill(tempMatrix, 0);
    }

    public void applyConstant(SolverSystem solver, float value) {
        priority = value;
        resolved = true;
        depth = -1;
        for (int i = 0, n = size; i < n; i++) {
            // The count is read into n before the loop, so it is fixed at the start. This node is
            // passed as the variable being replaced.
            users[i].substituteVariable(solver, this, false);
        }
        // Setting size to 0 drops all users without clearing the array slots.
        size = 0;
    }

    public final void notifyUsers(SolverSystem solver, SolverRow r) {
        for (int i = 0, n = size; i < n; i++) {
            // Each user substitutes the given row r.
            users[i].substituteRow(solver, r, false);
        }
        size = 0;
    }

    @Override
    public String toString() {
        return app.text.Strings.builder("")
                .append(index).toString();
    }
}
