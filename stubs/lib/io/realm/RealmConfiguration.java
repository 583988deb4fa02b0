// Stand-in for Realm's RealmConfiguration: the real library needs Android native code, which a JVM under
// Robolectric can't load. Names the Realm file (default.realm in the app's files dir, as Realm does); the
// in-memory store is kept per file path. With no schema on disk, no migration is ever needed.
package io.realm;

import java.io.File;

public class RealmConfiguration {

    final String path;

    private RealmConfiguration(Builder builder) {
        this.path = new File(builder.directory, "default.realm").getAbsolutePath();
    }

    public static class Builder {
        private final File directory;

        public Builder() {
            if (Realm.filesDir == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
            this.directory = Realm.filesDir;
        }

        /** The store starts empty in each process, so there is never an old schema to migrate or delete. */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
