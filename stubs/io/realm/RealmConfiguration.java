// Stands in for Realm's io.realm.RealmConfiguration (part of the small working replacement of io.realm):
// names the file <directory>/<name> that holds a Realm's objects.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    final File file;

    private RealmConfiguration(File file) {
        this.file = file;
    }

    /**
     * Starts in the files directory of the context given to Realm.init, with the name "default.realm".
     */
    public static class Builder {
        private File directory;
        private String name = "default.realm";

        public Builder() {
            if (Realm.context == null) {
                throw new IllegalStateException("Call Realm.init(Context) before creating a RealmConfiguration");
            }
            directory = Realm.context.getFilesDir();
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder directory(File directory) {
            this.directory = directory;
            return this;
        }

        /**
         * Schemas never change here, so the version is not kept.
         */
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        /**
         * Schemas never change here, so there is nothing to migrate.
         */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(directory, name));
        }
    }
}
