/*
 * Defines a partial order by lt, derives orders on other types through map, checks sequences with
 * isOrdered, and rewrites sequences in fixOrdering. When an element is greater than a later one,
 * its slot becomes a SetMarker, and a GetMarker with the same fresh id from ctr follows the later
 * element; fix then re-examines each moved GetMarker.
 */
package de.gardalix.inf2.grappa.util.ordering

/**
 * Sequentializes partially ordered events into a deterministic sequence.
 */

trait PartialOrdering[T] { self =>
  def lt(x: T, y: T) : Boolean

  def map[S](f: S => T) = new PartialOrdering[S] {
    override def lt(x: S, y: S) = self.lt(f(x), f(y)) 
  }

  /**
   * Compares every pair of an earlier a and a later b and fails if b is lt a, so empty and
   * single-element input counts as ordered.
   */
  def isOrdered[S <: T](seq: Seq[S]): Boolean = {
    for( (a,i) <- seq.zipWithIndex) {
      for ( b <- seq.drop(i+1))
        if (lt(b, a)) {
          return false
        }
    }
    true
  }
  
  /**
   * Example: for Seq(a, b) with lt(b, a), the result is SetMarker(0,a), Plain(b), GetMarker(0,a).
   */
  def fixOrdering[A <: T] (actions: Seq[A]): List[FixedOrdering[A]] = {
    var ctr = 0

    // Replaces the first plain element greater than cmp by a SetMarker and returns the matching GetMarker
    def unlink(cmp: A, list: List[FixedOrdering[A]]): Option[(GetMarker[A],List[FixedOrdering[A]])] = {
      list match {
        case Nil => None
        case Plain(x) :: tail if lt(cmp, x) => {
          val repl = SetMarker(ctr, x)
          val ptr = GetMarker(ctr, x)
          ctr += 1
          Some(ptr, repl :: tail)
        }
        case head :: tail => {
          unlink(cmp, tail) match {
            case None =>
              None
            case Some((marker,rest)) =>
              Some(marker, head :: rest)
          }
        }
      }
    }
    
    def fix(actions: List[FixedOrdering[A]]) : List[FixedOrdering[A]]  = {
      actions match {
        case Nil => Nil
        case (head @ SetMarker(_,_)) :: tail => 
          head :: fix(tail)
          
        case (head @ Plain(x)) :: tail =>
          unlink(x, tail) match {
            case None => 
              head :: fix(tail)
            case Some((marker, rest)) =>  
              fix(marker :: head :: rest)
          } 
          
        case (head @ GetMarker(_, x)) :: tail =>
          unlink(x, tail) match {
            case None => 
              head :: fix(tail)
            case Some((marker, rest)) => 
              fix(marker :: head :: rest)
          }
      }
    } 

    // Works on the reversed list so that unlink searches toward elements that came earlier in the
    // input, and the final reverse restores the input order.
    fix(actions.reverse.map(Plain(_)).toList).reverse 
  }

}
