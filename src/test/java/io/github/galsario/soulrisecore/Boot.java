package io.github.galsario.soulrisecore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.main.Main;

/** Boots the stand-in game as Main does and drives it with Main's inputs, keeping what it printed. */
public final class Boot implements AutoCloseable {
    private final PrintStream original = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    public final Main host;

    public Boot() {
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                printed.write(b);
                original.write(b);
            }
        }, true, StandardCharsets.UTF_8));
        host = Main.start();
    }

    public Boot input(String... lines) {
        try {
            for (String line : lines) host.input(line);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public String output() {
        return printed.toString(StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        host.stop();
        System.setOut(original);
    }
}
