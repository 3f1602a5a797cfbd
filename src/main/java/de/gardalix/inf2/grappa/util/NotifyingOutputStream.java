/*
 * Forwards every write to a wrapped stream and then reports to a callback how many bytes were
 * written. close and flush only pass through to the receiver.
 */
package de.gardalix.inf2.grappa.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;
import java.util.function.IntConsumer;

public class NotifyingOutputStream extends OutputStream {
    private final OutputStream receiver;
    private final IntConsumer notifiable;

    public NotifyingOutputStream(OutputStream receiver, IntConsumer notifiable) {
        this.receiver = Objects.requireNonNull(receiver);
        this.notifiable = Objects.requireNonNull(notifiable);
    }

    @Override
    public void close() throws IOException {
        receiver.close();
    }

    @Override
    public void write(int b) throws IOException {
        receiver.write(b);
        // The callback runs only after the receiver has accepted the bytes, so a write that throws
        // reports nothing.
        notifiable.accept(1);
    }

    @Override
    public void write(byte[] b) throws IOException {
        receiver.write(b);
        notifiable.accept(b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        receiver.write(b, off, len);
        // Reports len rather than the array length, whereas write(byte[]) reports b.length.
        notifiable.accept(len);
    }

    @Override
    public void flush() throws IOException {
        receiver.flush();
    }
}
