// Stand-in for Google app indexing (not served here): the indexed page's name and URL.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Thing {
    final String name;
    final Uri url;

    Thing(String name, Uri url) {
        this.name = name;
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Thing && java.util.Objects.equals(name, ((Thing) o).name) && java.util.Objects.equals(url, ((Thing) o).url);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(name, url);
    }

    public static final class Builder {
        private String name;
        private Uri url;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(Uri url) {
            this.url = url;
            return this;
        }

        public Thing build() {
            return new Thing(name, url);
        }
    }
}
