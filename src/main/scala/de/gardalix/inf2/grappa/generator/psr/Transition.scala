/*
 * Models a parser-state transition from a source State to a target State over an edge literal, and
 * works out how the target's parameters come from the source's parameters or from the edge's arms.
 * Each map in assignSpec gives one reading of the target's extended parameters. Relative depth 0
 * means an edge arm; deeper relatives drop one level into the source. At construction, edgeParams
 * and then mapTgt2Src turn this into index tables. The follow queries are handed on to a trigger,
 * which is set once.
 */
package de.gardalix.inf2.grappa.generator.psr

import de.gardalix.inf2.grappa.chr

import scala.collection.mutable

class Transition private[psr](val source: State, val edge: chr.Literal[PseudoNode],
                              private[psr] val assignSpec: collection.Set[Map[ExtParameter, Parameter]],
                              val target: State,
                              fromMap: KernelItem => Iterable[Item]) extends ShiftTrigger {
  private[this] var _trigger: ShiftTrigger = null

  /**
   * Fixes one order for the maps, so position i in every assign result comes from the same map.
   */
  private val orderedAssign = assignSpec.toSeq

  private[psr] def sourceItems: Set[Item] = target.itemSet.kernel.toSet.flatMap { ki: KernelItem => from(ki)}

  def from(ki: KernelItem): Iterable[Item] = fromMap(ki)

  def assign(v: ExtParameter): Seq[Parameter] = {
    val result = orderedAssign.map{_.apply(v)}
    // With two maps, a non-multi parameter yields only the first map's value, so the result has
    // one element.
    if (v.isMulti) result else result.take(1)
  }

  def allParamsAssign(n: Parameter): Seq[Either[Parameter, Int]] = {
    assert(target.allParams contains n)
    val assigned = n  match {
      case extPar: ExtParameter => assign(extPar)
      case rel: Relative => Seq(rel)
    }
    assigned.map {
      // Relative(0, 3) becomes Right(3), edge arm 3; Relative(2, a) becomes Left(Relative(1, a))
      // in the source.
      case Relative(0, arm) => Right(arm)
      case rel: Relative => Left(rel + (-1))
      case e: ExtParameter => Left(e)
    }
  }

  //maps target state parameters to either source state parameters (Left) or edge arms (Right), one function per assignment
  lazy val assignment: collection.Set[Function[Parameter, Either[Parameter, Int]]] = {
    // Each function reads one map, so a multi parameter gets one value per function instead of a
    // sequence.
    val fun : Map[ExtParameter, Parameter] => Function[Parameter, Either[Parameter, Int]] = { map =>
      { n: Parameter =>
        assert(target.allParams contains n)
        val assigned: Parameter = n match {
          case extPar: ExtParameter => map(extPar)
          case rel: Relative => rel
        }
        assigned match {
          case Relative(0, arm) => Right(arm)
          case rel: Relative => Left(rel + (-1))
          case e: ExtParameter => Left(e)
        }
      }
    }
    assignSpec.map(fun)
  }

  /**
   * map from edge node positions to source state parameter indexes;
   * unread and old nodes get fresh indexes following the source state parameters
   */
  val edgeParams: IndexedSeq[Int] = {
    val p = mutable.ArrayBuffer.empty[Int]
    // With 3 source parameters and edge nodes (p, UnreadNode, OldNode), the result is [indexOf(p),
    // 3, 4].
    var ctr = source.allParams.size
    for (node <- edge.nodes) node match {
      case p0: Parameter =>
        p += source.indexOfParameter(p0)
      case UnreadNode =>
        p += ctr
        ctr += 1
      case OldNode =>
        p += ctr
        ctr += 1
    }
    p
  }

  //map from our target state param indexes to source state parameter indexes
  val mapTgt2Src = {
    target.allParams.map { tgtParam: Parameter =>
      val parameter = tgtParam match {
        // Only the first map in orderedAssign is used here.
        case extPar: ExtParameter => assign(extPar).head
        case rel: Relative => rel
      }
      parameter match {
        case Relative(0, arm) => edgeParams(arm)
        case rel: Relative => source.indexOfParameter(rel + (-1))
        case extPar: ExtParameter => source.indexOfParameter(extPar)
      }
    }
  }
  assert(mapTgt2Src.forall(x => x >= 0))

  private[psr] def setTrigger(value: ShiftTrigger): Unit = {
    require(value.trans == this)
    // The trigger can be set only once; a second call throws.
    if (_trigger == null)
      _trigger = value
    else
      throw new RuntimeException("Trying to reset shift trigger")
  }

  override def triggerToString = if (_trigger != null) _trigger.triggerToString else s"Shift $edge"

  /**
   * These follow queries go to the trigger, so setTrigger must run before they are called.
   */
  override def followAllAfter: collection.Set[PseudoLit] = _trigger.followAllAfter

  override def follow: collection.Set[PseudoLit] = _trigger.follow

  override def followAll: collection.Set[PseudoLit] = _trigger.followAll

  override def trans: Transition = this
}
