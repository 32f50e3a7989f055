// Stand-in for DBFlow 4's FlowConfig (DBFlow is served nowhere): the context and whether init opens the database.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

/**
 * Carries only the application context and the open-on-init flag; DBFlow's FlowConfig also holds
 * database configs and holders.
 */
public final class FlowConfig {

    private final Context context;
    private final boolean openDatabasesOnInit;

    private FlowConfig(Builder builder) {
        context = builder.context;
        openDatabasesOnInit = builder.openDatabasesOnInit;
    }

    public Context getContext() {
        return context;
    }

    public boolean openDatabasesOnInit() {
        return openDatabasesOnInit;
    }

    public static class Builder {

        private final Context context;
        private boolean openDatabasesOnInit;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder openDatabasesOnInit(boolean openDatabasesOnInit) {
            this.openDatabasesOnInit = openDatabasesOnInit;
            return this;
        }

        public FlowConfig build() {
            return new FlowConfig(this);
        }
    }
}
