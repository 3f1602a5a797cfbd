/*
 * Prints values to an IndentWriter: Printable values print themselves, anything else goes through
 * println, and a group prints as a braced block indented by four.
 */
package de.gardalix.inf2.grappa.util

trait Printable {
	def printTo(out: IndentWriter): Unit
}

object Printable {
	def print(out: IndentWriter, arg: Any) : Unit = {
		arg match {
			case p: Printable => p.printTo(out)
			case _ => out.println(arg)
		}
	}
	
	def print(out: IndentWriter, head: String, elems: Traversable[Any]): Unit = {
		out.println(s"$head {")
		out.indent(4)
		elems.foreach((x) => print(out, x))
		out.unindent()
		out.println("}")
	}
}
