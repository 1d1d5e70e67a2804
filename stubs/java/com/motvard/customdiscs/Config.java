// Stand-in for Custom Discs' Config: the server's audible distance and the client's music download switch.
package com.motvard.customdiscs;

public final class Config {
    public static final Server SERVER = new Server();
    public static final Client CLIENT = new Client();

    private Config() {
    }

    /** The radius within which players hear a disc: the audible distance, but never under 16 blocks. */
    public static double effectiveBroadcastRadius() {
        return Math.max(16.0D, SERVER.maxAudibleDistance.get());
    }

    public static final class Server {
        public final Value<Integer> maxAudibleDistance = new Value<>(64);
    }

    public static final class Client {
        public final Value<Boolean> enableMusicDownload = new Value<>(true);
    }

    public static final class Value<T> {
        private volatile T value;

        private Value(T value) {
            this.value = value;
        }

        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }
    }
}
