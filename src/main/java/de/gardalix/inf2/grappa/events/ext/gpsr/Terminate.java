/*
 * The final event of a parse, reporting whether it succeeded. Like Step, only a
 * GPSRTopLevelEventListener receives it.
 */
package de.gardalix.inf2.grappa.events.ext.gpsr;

import de.gardalix.inf2.grappa.events.Event;
import de.gardalix.inf2.grappa.events.EventListener;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlType(namespace = "https://www.university.example/inf2/grappa/gpsr/v1.10")
public class Terminate implements Event {
    /**
     * A primitive boolean, so a document that lacks the attribute unmarshals as false.
     */
    @XmlAttribute
    private boolean success;

    /**
     * Used only by JAXB when it creates instances during unmarshalling.
     */
    @SuppressWarnings("unused")
    private Terminate() {
    }

    public Terminate(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return this.success;
    }

    @Override
    public void processedBy(EventListener listener) {
        if (listener instanceof GPSRTopLevelEventListener)
            ((GPSRTopLevelEventListener) listener).processEvent(this);
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Terminate{");
        sb.append("success=").append(success);
        sb.append('}');
        return sb.toString();
    }
}
