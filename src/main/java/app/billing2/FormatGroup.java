/*
 * Extends FormatCategory with an ordered list of FormatEntry values, which addEntry appends and
 * the grid shows in that order. An entry built with only a name has enabled false.
 */
package app.billing2;

import java.util.ArrayList;

public class FormatGroup extends FormatCategory {
    public ArrayList entries = new ArrayList();

    public FormatGroup(String title, String description) {
        super(title, description);
    }

    public void addEntry(FormatEntry entry) {
        entries.add(entry);
    }

    static class FormatEntry {
        boolean enabled;
        String name;

        public FormatEntry(String name) {
            this.name = name;
        }

        public FormatEntry(String name, boolean enabled) {
            this.name = name;
            this.enabled = enabled;
        }
    }
}
