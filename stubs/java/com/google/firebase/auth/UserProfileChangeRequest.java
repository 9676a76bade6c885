/* Stand-in for Firebase Authentication's UserProfileChangeRequest: the fields to change. */
package com.google.firebase.auth;

import android.net.Uri;

public class UserProfileChangeRequest {
    final String displayName;
    final Uri photoUri;

    private UserProfileChangeRequest(String displayName, Uri photoUri) {
        this.displayName = displayName;
        this.photoUri = photoUri;
    }

    public static class Builder {
        private String displayName;
        private Uri photoUri;

        public Builder setDisplayName(String name) {
            displayName = name;
            return this;
        }

        public Builder setPhotoUri(Uri uri) {
            photoUri = uri;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(displayName, photoUri);
        }
    }
}
