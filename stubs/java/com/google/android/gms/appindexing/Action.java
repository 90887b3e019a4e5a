// Stand-in for Google app indexing (not served here): a user action on an indexed page.
package com.google.android.gms.appindexing;

public final class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";
    public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";

    final String type;
    final Thing object;
    final String status;

    Action(String type, Thing object, String status) {
        this.type = type;
        this.object = object;
        this.status = status;
    }

    /** Two actions on the same page are one, as start and end are called with separate builds. */
    @Override
    public boolean equals(Object o) {
        return o instanceof Action && java.util.Objects.equals(type, ((Action) o).type)
                && java.util.Objects.equals(object, ((Action) o).object) && java.util.Objects.equals(status, ((Action) o).status);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(type, object, status);
    }

    public static final class Builder {
        private final String type;
        private Thing object;
        private String status;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setObject(Thing object) {
            this.object = object;
            return this;
        }

        public Builder setActionStatus(String status) {
            this.status = status;
            return this;
        }

        public Action build() {
            return new Action(type, object, status);
        }
    }
}
