/*
 * Wraps a native environment built from an optional field-trials string. build() creates the
 * native object in the constructor, ref() exposes its handle to native factories, and close()
 * frees it.
 */
package org.webrtc;

/** Passed to WebRTC to provide Java level config wrapped in a native Environment object. */
public final class Environment implements AutoCloseable {
    /** Builder for {@link Environment}. */
    public static class Builder {
        /**
         * Stays null unless setFieldTrials is called; build passes it on unchanged.
         */
        private String fieldTrials;

        public Environment build() {
            return new Environment(fieldTrials);
        }

        public Builder setFieldTrials(String fieldTrials) {
            this.fieldTrials = fieldTrials;
            return this;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void close() {
        nativeFree(webrtcEnv);
    }

    private final long webrtcEnv;
    private Environment(final String fieldTrials) {
        webrtcEnv = nativeCreate(fieldTrials);
    }

    private static native long nativeCreate(final String fieldTrials);
    private static native void nativeFree(final long fieldTrials);
    public long ref() {
        return webrtcEnv;
    }
}
