/*
 * Writes an event log as a JSON array of objects to a PrintWriter. Each object is built in
 * currentObject: beginCall adds the "op" entry, the param methods add formatted "name": value
 * entries, and endCall prints the finished object and clears the buffer. header opens the array
 * and writes a first object with op "header" holding prelude, graph name, parser and timestamp,
 * and end closes the array. Objects passed to idref params must be registered through declare
 * first, because their ids are looked up in idMap. Comments produce no output.
 */
package de.gardalix.inf2.grappa.events.log;

import de.gardalix.inf2.grappa.events.ext.ExtEventSeq;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class JSONCreator extends Creator {
    public static final String OP = "op";

    /**
     * Op value of the first object, the one makeLog writes.
     */
    public static final String LOG = "header";

    /**
     * Ids of declared objects. A null id is allowed and is written as JSON null.
     */
    private final Map<Object, String> idMap = new HashMap<>();
    private final PrintWriter out;
    /**
     * Entries of the object being built. An empty list means no call is open, which every param
     * method and beginCall check.
     */
    private final List<String> currentObject = new ArrayList<>();
    /**
     * True until the first object is printed. endCall uses it to put a comma before every object
     * except the first.
     */
    private boolean first = true;

    public JSONCreator(PrintWriter out) {
        this.out = out;

    }

    @Override
    public void header(ExtEventSeq seq, String prelude) {
        out.println("[");
        makeLog(seq, prelude);
    }

    @Override
    public void end(ExtEventSeq seq) {
        // endCall leaves the output right after "}", so a line break is needed before the closing
        // bracket.
        out.println();
        out.println("]");
    }


    private void makeLog(ExtEventSeq seq, String prelude) {
        beginCall(LOG);
        stringParam("prelude", prelude);
        stringParam("graph", seq.getGraph().getName());
        stringParam("parser", seq.getParser());
        stringParam("timestamp", seq.getTimestamp());
        endCall();
    }



    @Override
    public void declare(Object entry, String id) {
        // put has already stored the new id when an earlier non-null id is found, and both cases
        // then throw.
        String old = idMap.put(entry, id);
        if (old != null) {
            if (old.equals(id)) {
                throw new RuntimeException(entry + " declared twice with the same id " + id);
            } else {
                throw new RuntimeException(entry + " declared twice with " + old + " and " + id);
            }
        }
    }

    private String getId(Object entry) {
        // A null reference becomes JSON null without a map lookup.
        if (entry == null) return "null";
        // containsKey separates an entry declared with a null id, written as null, from one never
        // declared.
        if (!idMap.containsKey(entry)) {
            throw new RuntimeException(entry + " has not been declared");
        }
        String id = idMap.get(entry);
        return id == null ? "null" : JSCreator.quote(id);
    }

    private String getIds(List<?> list) {
        // For a null list the result is null, and idrefsParam formats that as [null]. An empty
        // list gives an empty string, so the output is [].
        if (list == null) return null;
        return list.stream().map(this::getId).collect(Collectors.joining(", "));
    }

    @Override
    public void beginCall(String name) {
        if (!currentObject.isEmpty()) {
            throw new RuntimeException("current call not closed");
        }
        // For example, beginCall("state") starts the buffer with "op": "state".
        currentObject.add(String.format("\"%s\": \"%s\"", OP, name));
    }

    @Override
    public void endCall() {
        if (currentObject.isEmpty()) {
            throw new RuntimeException("current call not started");
        }
        if (!first) out.println(",");
        first = false;
        out.println("   {");
        // Entries go one per line with six spaces of indent, and each is followed by a comma
        // except the last.
        Iterator<String> it = currentObject.iterator();
        while(it.hasNext()) {
            out.print("      ");
            out.print(it.next());
            if (it.hasNext()) out.print(",");
            out.println();
        }
        // No line break here, so the next object's leading comma or end()'s println follows
        // directly.
        out.print("   }");
        currentObject.clear();
    }

    @Override
    public void intParam(String name, int value) {
        if (currentObject.isEmpty()) {
            throw new RuntimeException("current call not started");
        }
        // Integers are written as bare JSON numbers.
        currentObject.add(String.format("\"%s\": %d", name, value));
    }

    @Override
    public void booleanParam(String name, boolean value) {
        if (currentObject.isEmpty()) {
            throw new RuntimeException("current call not started");
        }
        // Written as bare true or false.
        currentObject.add(String.format("\"%s\": %s", name, String.valueOf(value)));
    }

    @Override
    public void stringParam(String name, String value) {
        if (currentObject.isEmpty()) {
            throw new RuntimeException("current call not started");
        }
        // A null string becomes JSON null. Any other string is passed through JSCreator.quote.
        if (value == null) {
            currentObject.add(String.format("\"%s\": null", name));
        } else {
            currentObject.add(String.format("\"%s\": %s", name, JSCreator.quote(value)));
        }
    }

    @Override
    public void idrefParam(String name, Object value) {
        if (currentObject.isEmpty()) {
            throw new RuntimeException("current call not started");
        }
        if (value == null) {
            currentObject.add(String.format("\"%s\": null", name));
        } else {
            currentObject.add(String.format("\"%s\": %s", name, getId(value)));
        }
    }

    @Override
    public void idrefsParam(String name, List<?> value) {
        if (currentObject.isEmpty()) {
            throw new RuntimeException("current call not started");
        }
        // Ids are joined with ", " inside brackets. If two entries have the ids "s1" and "s2", the
        // value lists both quoted ids.
        currentObject.add(String.format("\"%s\": [%s]", name, getIds(value)));
    }
    @Override
    public void comment(String comment) {
        // A comment only checks that no call is open, so comments can't be placed in the middle of
        // an object.
        if (!currentObject.isEmpty()) {
            throw new RuntimeException("current call not closed");
        }
    }

}
