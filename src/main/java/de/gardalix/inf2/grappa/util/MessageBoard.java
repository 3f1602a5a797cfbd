/*
 * Collects error and warning messages, each with an optional source position, and renders them as
 * a report. error and warning format their text with String.format and append a Message to one
 * list. Counts are derived from that list on demand, and warnings are everything that is not an
 * error. print writes a header chosen by the mix of message types, followed by each message's
 * toString; toString and getErrorText capture that same report as a string.
 */
package de.gardalix.inf2.grappa.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A class to collect error and warning messages.
 *
 */
public class MessageBoard
{
    /**
     * When true, messages without a position show "-" for line and column; when false, only their
     * bare text is shown.
     */
    private final boolean showUnknownPosition;

    public interface Position
    {
        int getLine();
        int getColumn();
    }

    private static enum MsgType { ERROR, WARNING }

    private final List<Message> msgList = new ArrayList<>();

    public MessageBoard() {
        this(true);
    }

    public MessageBoard(boolean showUnknownPosition) {
        this.showUnknownPosition = showUnknownPosition;
    }

    public void error(Position pos, String msg, Object... args) {
        msgList.add(new Message(pos, MsgType.ERROR, String.format(msg, args)));
    }

    public void warning(Position pos, String msg, Object... args) {
        // "WARNING: " is joined to the format string before formatting, so it is part of the
        // stored text and also appears in getMessage.
        msgList.add(new Message(pos, MsgType.WARNING, String.format("WARNING: " + msg, args)));
    }

    public List<Message> getMsgList( ) {
        // A read-only view of the live list, so later additions and reset show through it.
        return Collections.unmodifiableList(msgList);
    }

    public int numErrors( ) {
        return (int) msgList.stream().filter(m -> m.getMsgType() == MsgType.ERROR).count();
    }

    public int numWarnings( ) {
        return msgList.size() - numErrors( );
    }

    public void reset( ) {
        msgList.clear();
    }

    /**
     * A non-static inner class, so that toString can read the enclosing board's
     * showUnknownPosition.
     */
    public class Message
    {
        private final Position pos;
        private final String message;
        private final MsgType msgType;

        public Message(Position pos, MsgType msgType, String message) {
            this.pos = pos;
            this.message = message;
            this.msgType = msgType;
        }

        public Position getNode() {
            return pos;
        }

        public String getMessage() {
            return message;
        }

        public MsgType getMsgType() {
            return msgType;
        }

        @Override
        public String toString() {
            if (pos != null) {
                return String.format("line %d, column %d: %s",
                        pos.getLine(), pos.getColumn(), message);
            } else if (showUnknownPosition) {
                return String.format("line -, column -: %s", message);
            } else {
                return message;
            }
        }
    }

    public void print() {
        print(System.out);
        System.out.flush();
    }

    public void print(PrintStream out) {
        if (msgList.isEmpty()) {
            out.println("no errors.");
        } else {
            // For example, 2 errors and 1 warning print "1 warning(s) and 2 error(s):", while a
            // list of one type alone reports the full list size.
            if (this.numErrors() == 0) {
                out.printf("%d warning(s):\n", msgList.size());
            } else if (this.numWarnings() == 0) {
                out.printf("%d error(s):\n", msgList.size());
            } else {
                out.printf("%d warning(s) and %d error(s):\n",
                        this.numWarnings(), this.numErrors());
            }
            msgList.forEach(out::println);
        }
    }

    @Override
    public String toString() {
        String detailedOutput;
        try (ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
            PrintStream out = new PrintStream(stream, true);
            print(out);
            out.flush();
            detailedOutput = stream.toString();
        } catch (IOException ex) {
            throw new RuntimeException(ex.getMessage());
        }
        return detailedOutput;
    }

    public String getErrorText() {
        String detailedOutput;
        // Produces the same full report as toString, warnings included.
        try (ByteArrayOutputStream detailedOutputByteStream = new ByteArrayOutputStream()) {
            PrintStream out = new PrintStream(detailedOutputByteStream);
            print(out);
            out.flush();
            detailedOutput = detailedOutputByteStream.toString();
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
        return detailedOutput;
    }
}
