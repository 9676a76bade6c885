/* Stand-in for Firebase Dynamic Links' DynamicLink.Builder: the short link is the domain prefix
   plus a code made from a stable hash of the long link. */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DynamicLink {
    private DynamicLink() {
    }

    public static class Builder {
        private Uri link;
        private String domainUriPrefix;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String prefix) {
            domainUriPrefix = prefix;
            return this;
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (link == null || domainUriPrefix == null) {
                return Tasks.forException(new IllegalArgumentException("Link and domain URI prefix are required."));
            }
            // 64-bit FNV-1a of the long link, written in base 36.
            long hash = 0xcbf29ce484222325L;
            for (char c : link.toString().toCharArray()) {
                hash = (hash ^ c) * 0x100000001b3L;
            }
            String code = Long.toString(hash >>> 1, 36);
            String prefix = domainUriPrefix.endsWith("/")
                    ? domainUriPrefix.substring(0, domainUriPrefix.length() - 1) : domainUriPrefix;
            return Tasks.forResult(new ShortDynamicLink(Uri.parse(prefix + "/" + code)));
        }
    }
}
