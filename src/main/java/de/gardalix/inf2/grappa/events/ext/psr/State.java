/*
 * A parser state identified by a number and by short and long names, all bound to XML attributes.
 * Its string form is the long name, which the events' toString output relies on.
 */
package de.gardalix.inf2.grappa.events.ext.psr;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * NONE binds only the annotated fields, so the getters add no extra XML attributes.
 */
@XmlType(namespace = "https://www.university.example/inf2/grappa/psr/v1.3")
@XmlAccessorType(XmlAccessType.NONE)
public class State
{
   @XmlAttribute
   private int no;
   @XmlAttribute(name = "short", required = true)
   private String shortName;
   @XmlAttribute(name = "long", required = true)
   private String longName;

   protected State() {
   }

   public State(int no, String shortName, String longName) {
      this.no = no;
      this.shortName = shortName;
      this.longName = longName;
   }

   public int getNo() {
      return no;
   }

   public String getShortName() {
      return shortName;
   }

   public String getLongName() {
      return longName;
   }

   @Override
   public String toString() {
      return longName;
   }
}
