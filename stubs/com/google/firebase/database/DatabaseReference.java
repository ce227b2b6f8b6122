// Stand-in for a Firebase Realtime Database reference: not served by any registry; writes go to memory.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Push keys here are random UUIDs rather than Firebase's time-ordered push IDs, and setValue only
 * stores into a shared map and completes at once.
 */
public final class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path + "/" + name);
    }

    public DatabaseReference push() {
        return child(UUID.randomUUID().toString());
    }

    // Null for the root.
    public String getKey() {
        String trimmed = path.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? null : trimmed.substring(trimmed.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object value) {
        synchronized (database.values) {
            database.values.put(path, value);
        }
        return Tasks.forResult(null);
    }
}
