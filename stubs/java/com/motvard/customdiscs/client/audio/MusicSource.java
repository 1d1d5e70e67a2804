// Stand-in for Custom Discs' MusicSource: opens a disc's source, a URL when it has a scheme, else a file.
package com.motvard.customdiscs.client.audio;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

public final class MusicSource {
    private MusicSource() {
    }

    public static InputStream open(String source) throws IOException {
        if (source.matches("[A-Za-z][A-Za-z0-9+.-]*:.*")) {
            return new BufferedInputStream(URI.create(source).toURL().openStream());
        }
        return new BufferedInputStream(Files.newInputStream(Path.of(source)));
    }
}
