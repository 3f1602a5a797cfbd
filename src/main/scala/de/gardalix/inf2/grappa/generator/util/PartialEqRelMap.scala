package de.gardalix.inf2.grappa.generator.util

import de.gardalix.inf2.grappa.util.datastructure.EqRel

/**
  * Simulates being Map[A, B], but actually maps equivalence
  * classes over A, so that x ~ y => map(x) == map(y).
  * The map is defined only on the equivalence classes of explicitly
  * inserted elements.
  * Operations + and - act lazily on the domain, which migh
  * slowly shrink if implicit members are deleted/overriden but
  * preserve the inserted ones.
  * @param map underlying map, must be consistent with the
  *            equivalence relation (but this is not checked)
  * @param keySet the set of explicit inserted elements
  * @param rel the equivalence relation
  * @tparam A domain type
  * @tparam B image type
  */
class PartialEqRelMap[A,+B] private (private val map : Map[A,B], override val keySet : Set[A], val rel : EqRel[A]) extends Map[A,B] {

  override def get(k: A) : Option[B] =
  	 // Only explicitly inserted keys are visible here; getEq answers for any member of an inserted
  	 // class.
  	 if(contains(k)) getEq(k) else None

	def getEq(k : A) : Option[B] =
		map.get(rel.getRep(k))

  override def contains(el: A): Boolean =
  	keySet.contains(el)

  override def iterator: Iterator[(A, B)]  = {
		val it = keySet.iterator
		new Iterator[(A,B)] {
			override def hasNext: Boolean = it.hasNext
			// k comes from keySet, so apply finds a value.
			override def next(): (A,B) = {val k = it.next(); (k,apply(k)) }
		}
  }

  override def +[B1 >: B](kv: (A, B1)): PartialEqRelMap[A, B1] = kv match {
    case (k,v) =>
  	val rep = rel.getRep(k)
  	new PartialEqRelMap(map + (rep -> v),
  		                  map.get(rep) match {
			  					         case Some(v0) if v0 != v =>
                         import scala.collection.JavaConverters._
                         // Overriding a class with a different value drops every explicit member
                         // of k's class, so none keeps the old value; only k stays explicit.
                         keySet -- rel.getEqClass(k).asScala + k
			  					         case _ =>
                         keySet + k
			                    },
				rel)
    }

  override def -(el: A): PartialEqRelMap[A, B] =
  	if(!keySet.contains(el)) this
  	else {
      import scala.collection.JavaConverters._
      val eqClass = rel.getEqClass(el).asScala.intersect(keySet)
      // eqClass includes el itself, so size > 1 means another explicit member still needs the
      // class entry.
      new PartialEqRelMap(if(eqClass.size > 1) map else map - rel.getRep(el),
        keySet - el, rel)
    }

  def ++[B1 >: B](xs: Traversable[(A, B1)]): PartialEqRelMap[A, B1] = {
		var m : PartialEqRelMap[A, B1] = this
		for(kv <- xs) m = m + kv
		m
  }

  override def empty: PartialEqRelMap[A, B] = new PartialEqRelMap(map.empty, Set.empty,rel)

  override def hashCode(): Int = rel.## + 31 * (map.## + 31 * keySet.##)

  override def equals(that: Any): Boolean = that match {
    case other : PartialEqRelMap[A,_] => rel == other.rel && keySet == other.keySet && map == other.map
    case _ : Any => false
  }

  def isInjective : Boolean = {
  	val values = collection.mutable.Set.empty[B]
  	// Set.add returns false on a repeated value, so forall stops at the first duplicate.
  	map.forall({case (_,v) => values.add(v)})
	}
}

object PartialEqRelMap {
	def apply[A,B](rel : EqRel[A], map : Map[A,B]) : PartialEqRelMap[A,B] = {
		val m = collection.mutable.Map.empty[A,B]
		for(kv <- map) {
			val (k,v) = kv
			// Keys of one class must agree; differing values throw, while equal duplicates are
			// accepted and all keys stay explicit.
			val old = m.put(rel.getRep(k), v)
			if(old.isDefined && old.get != v) throw new IllegalArgumentException("map inconsistent with eq rel")
		}
		new PartialEqRelMap(m.toMap,map.keySet,rel)
	}
	def apply[A,B](rel : EqRel[A], elems :(A,B)*) : PartialEqRelMap[A,B] = {
		var map = new PartialEqRelMap[A,B](Map.empty, Set.empty,rel)
		for (kv <- elems) map = map + kv
		map
	}
}
