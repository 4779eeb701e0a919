// Stand-in for Firebase Dynamic Links' DynamicLink and its Builder (see FirebaseDynamicLinks.java).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DynamicLink {
    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class Builder {
        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;

        Builder() {}

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix.contains("://") ? domainUriPrefix : "https://" + domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        /** The long link: {prefix}/?link={link}&apn={package}&amv={minimum version}. */
        public DynamicLink buildDynamicLink() {
            if (domainUriPrefix == null) throw new IllegalArgumentException("FDL domain is missing. Set with setDomainUriPrefix().");
            Uri.Builder b = Uri.parse(domainUriPrefix).buildUpon().path("/");
            if (link != null) b.appendQueryParameter("link", link.toString());
            if (androidParameters != null) {
                if (androidParameters.packageName != null) b.appendQueryParameter("apn", androidParameters.packageName);
                if (androidParameters.minimumVersion > 0) b.appendQueryParameter("amv", String.valueOf(androidParameters.minimumVersion));
            }
            return new DynamicLink(b.build());
        }

        /** Completes at once with {prefix}/{first 12 characters of the long link's SHA-256, base 36}. */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            try {
                Uri longLink = buildDynamicLink().getUri();
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(longLink.toString().getBytes(StandardCharsets.UTF_8));
                String code = new java.math.BigInteger(1, digest).toString(36).substring(0, 12);
                Uri shortLink = Uri.parse(domainUriPrefix).buildUpon().path("/" + code).build();
                return Tasks.forResult(new ShortDynamicLink() {
                    @Override
                    public Uri getShortLink() {
                        return shortLink;
                    }

                    @Override
                    public Uri getPreviewLink() {
                        return shortLink.buildUpon().appendQueryParameter("d", "1").build();
                    }
                });
            } catch (IllegalArgumentException | NoSuchAlgorithmException e) {
                return Tasks.forException(e);
            }
        }
    }

    public static final class AndroidParameters {
        final String packageName;
        final int minimumVersion;

        private AndroidParameters(Builder builder) {
            this.packageName = builder.packageName;
            this.minimumVersion = builder.minimumVersion;
        }

        public static final class Builder {
            private final String packageName;
            private int minimumVersion;

            /** For the app itself: the SDK fills in its package name (unknown to this stand-in, so left out). */
            public Builder() {
                this(null);
            }

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public Builder setMinimumVersion(int minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(this);
            }
        }
    }
}
