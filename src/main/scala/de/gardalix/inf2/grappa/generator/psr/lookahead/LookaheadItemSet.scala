/*
 * Builds the item sets of a parser generator in which every item carries a pair of
 * lookahead-literal sets: the literals that can come next and all literals derivable later. The
 * companion's public apply seeds the start item with ε in both sets. The private apply then closes
 * the kernel with a work queue until no pair grows, and normalizes every node against the
 * parameters of all items. makeItemSet carries each kernel item's pair over from the single item
 * it was shifted from and recomputes the closure. The query methods next, nextAll and nextAllAfter
 * combine the item's own future with the stored pair.
 */
package de.gardalix.inf2.grappa.generator.psr.lookahead

import de.gardalix.inf2.grappa.chr.{Alphabet, Grammar, Literal, Node}
import de.gardalix.inf2.grappa.generator.psr.{Item, ItemSet, KernelItem, NodeSource, StartItem}
import de.gardalix.inf2.grappa.util.Debug
import de.gardalix.inf2.grappa.util.Debug.Facility._

import scala.collection.mutable

/**
 * followMap holds a pair for every kernel and closure item, so allItems is simply its key set.
 */
class LookaheadItemSet private(val kernel: IndexedSeq[KernelItem],
                               val followMap: Map[Item, (Set[Literal[LookaheadNode]], Set[Literal[LookaheadNode]])],
                               override val analysis: LookaheadPSRAnalysis
                              ) extends ItemSet {

  private def grammar: Grammar = analysis.grammar

  /**
   * Each node of the item's remaining edges becomes a LookaheadNode of its source if the item
   * knows one, otherwise UnspecifiedConsumedLookaheadNode.
   */
  private def future(item: Item): Seq[Literal[LookaheadNode]] =
    item.future.map(e => e.map(n => item.getSource(n) match {
      case Some(src) => LookaheadNode(src)
      case None => UnspecifiedConsumedLookaheadNode
    }))

  def allItems: scala.collection.Set[Item] = followMap.keySet

  /**
   * Each new kernel item must come from exactly one old item, otherwise require throws
   * IllegalArgumentException. The old pair is rewritten by translating node references from the
   * old item to the new one before the closure is rebuilt.
   */
  def makeItemSet(kernel: IndexedSeq[KernelItem], shiftedItem: KernelItem => scala.collection.Set[Item]): ItemSet = {
    val newFollowMap = mutable.Map.empty[Item, (Set[Literal[LookaheadNode]], Set[Literal[LookaheadNode]])]
    kernel foreach { item =>
      val oriItems = shiftedItem(item)
      require(oriItems.size == 1, "Lookahead doesn't work for this grammar")
      val (s1, s2) = followMap(oriItems.head)

      def translate(e: Literal[LookaheadNode]): Literal[LookaheadNode] = e.map(_.translate(oriItems.head, item))

      newFollowMap += (item ->(s1.map(translate), s2.map(translate)))
    }
    LookaheadItemSet(kernel, newFollowMap, analysis)
  }

  /**
   * Takes first sets up to and including the first edge whose label cannot derive ε. For example,
   * for future [A, b, C] with only A in toEps, the result is first(A) ∪ first(b). The stored
   * follow set is added only when every edge can vanish, which includes an empty future
   * (indexWhere = -1).
   */
  def next(item: Item): Set[Literal[LookaheadNode]] = {
    val seq = future(item)
    val indexWhere = seq.indexWhere(e => !grammar.toEps.contains(e.label))
    if (indexWhere >= 0)
      (seq take (indexWhere + 1)).flatMap(analysis.firstAnalysis.first).toSet
    else
      seq.flatMap(analysis.firstAnalysis.first).toSet ++ followMap(item)._1
  }

  /**
   * Unlike next, all future edges contribute and the stored followAll is always added.
   */
  def nextAll(item: Item): Set[Literal[LookaheadNode]] = future(item).flatMap(analysis.firstAnalysis.derivable).toSet ++ followMap(item)._2

  /**
   * Skips the first future edge, so the item's future must not be empty, since tail of an empty
   * Seq throws.
   */
  def nextAllAfter(item: Item): Set[Literal[LookaheadNode]] = future(item).tail.flatMap(analysis.firstAnalysis.derivable).toSet ++ followMap(item)._2

  def canEqual(other: Any): Boolean = other.isInstanceOf[LookaheadItemSet]

  /**
   * Only kernel pairs are compared, because the closure pairs are computed from them. hashCode
   * uses only the kernel, which keeps it consistent with equals.
   */
  override def equals(other: Any): Boolean = other match {
    case that: LookaheadItemSet =>
      (that canEqual this) &&
        kernel == that.kernel &&
        kernel.forall(i => followMap(i) == that.followMap(i))
    case _ => false
  }

  override def hashCode(): Int = kernel.##

  override def mkString(mapper: NodeSource => String): String = mkString(mapper, false)

  /**
   * Kernel items are numbered from 0 in kernel order. Closure items are sorted by their rendering
   * and numbered after the kernel, so output is stable. With allowLocal false, RhsLookaheadNodes
   * print as unspecified.
   */
  def mkString(mapper: NodeSource => String, allowLocal: Boolean): String = {
    val b = new StringBuilder
    b.append("---[kernel]--------\n")

    def appendItem(pos: Int, item: Item): StringBuilder = {
      b.append(f"   $pos%2d) ").append(LookaheadItemSet.rep(mapper, (next(item), nextAll(item)), allowLocal, item)).append("\n")
    }

    kernel.zipWithIndex foreach {
      case (item, pos) => appendItem(pos, item)
    }
    val closure = (allItems -- kernel).toSeq.sortBy(item => item.mkString(mapper))
    if (closure.nonEmpty) {
      b.append("---[closure]-------\n")
      closure.zipWithIndex foreach {
        case (item, pos) => appendItem(pos + kernel.size, item)
      }
    }
    b.append("-------------------\n")
    b.toString()
  }
}

object LookaheadItemSet {

  /**
   * An ε-labelled literal with no nodes; it forms the start item's entire follow and followAll.
   */
  private val EPS_EDGE: Literal[LookaheadNode] = new Literal[LookaheadNode](Alphabet.EPS, IndexedSeq.empty)

  /**
    * Constructs the lookahead item set for the start item.
    *
    * @param startItem the start item
    * @param stage     lookahead analysis stage
    */
  def apply(startItem: StartItem, stage: LookaheadPSRAnalysis): ItemSet = {
    val newFollow = mutable.Map.empty[Item, (Set[Literal[LookaheadNode]], Set[Literal[LookaheadNode]])]
    val s = Set[Literal[LookaheadNode]](EPS_EDGE)
    newFollow += (startItem ->(s, s))
    apply(IndexedSeq(startItem), newFollow, stage)
  }

  private def apply(kernel: IndexedSeq[KernelItem],
                    newFollowMap: mutable.Map[Item, (Set[Literal[LookaheadNode]], Set[Literal[LookaheadNode]])],
                    stage: LookaheadPSRAnalysis
                   ): LookaheadItemSet = {
    val grammar: Grammar = stage.grammar

    def rep(item: Item, pair: (Set[Literal[LookaheadNode]], Set[Literal[LookaheadNode]])): String =
      LookaheadItemSet.rep((_.toString), pair, true, item)

    if (Debug.test(AUTOMATON, 10)) {
      println("LookaheadItemSet.apply(kernel) where kernel =")
      println("+------------------------------------")
      for ((item, pos) <- kernel.zipWithIndex) {
        println(f"| ${pos + 1}%2d) ${rep(item, newFollowMap(item))}")
      }
      println("+------------------------------------")
    }

    // Every kernel item must already have a pair in newFollowMap, or newFollowMap(cur) below
    // throws.
    val workQueue = mutable.Queue.empty[Item] ++ kernel

    while (workQueue.nonEmpty) {
      val cur: Item = workQueue.dequeue()
      // Only items whose next edge is a nonterminal add closure items.
      if (cur.isNonterminal) {
        val (follow1, followAll1) = newFollowMap(cur)
        if (Debug.test(AUTOMATON, 10)) {
          println(s"  closure of ${rep(cur, (follow1, followAll1))}")
        }
        for (newItem <- cur.closure) {
          // Position of n among the nodes of the nonterminal edge being expanded, or -1 if n is
          // not attached to it.
          def index(n: Node): Int =
            cur.future.head.nodes indexOf n

          // Inherited RhsLookaheadNodes that point at nodes of the expanded edge are re-expressed
          // as the new rule's lhs node at the same position. Any other RhsLookaheadNode loses its
          // identity and becomes unspecified.
          def adjustLookahead(lan: LookaheadNode): LookaheadNode = lan match {
            case rhs: RhsLookaheadNode if index(rhs.node) >= 0 ⇒ mkRhsNode(index(rhs.node))
            case _: RhsLookaheadNode ⇒ UnspecifiedConsumedLookaheadNode
            case _ ⇒ lan
          }

          /** Makes a suitable instance of RhsLookaheadNode for the i-th node from left-hand side */
          def mkRhsNode(i: Int): RhsLookaheadNode = {
            new RhsLookaheadNode(newItem.rule.getLhs.nodes(i))
          }

          // The edges after the expanded one. Unsourced nodes shared with the expanded edge map to
          // lhs nodes of the new rule, and the remaining unsourced nodes become unspecified.
          val followFuture: Seq[Literal[LookaheadNode]] = cur.future.tail map {
            e =>
              e map {
                n => cur.getSource(n) match {
                  case Some(src) => LookaheadNode(src)
                  case None ⇒
                    if (index(n) >= 0)
                      mkRhsNode(index(n))
                    else
                      UnspecifiedConsumedLookaheadNode
                }
              }
          }

          // Same scheme as next: cur's follow set is inherited only when every following edge can
          // derive ε.
          val newFollow: Set[Literal[LookaheadNode]] = {
            val indexWhere = followFuture.indexWhere(e => !grammar.toEps.contains(e.label))
            if (indexWhere >= 0) {
              (followFuture take (indexWhere + 1)).flatMap(stage.firstAnalysis.first).toSet
            } else {
              followFuture.flatMap(stage.firstAnalysis.first).toSet ++ (follow1 map (_ map adjustLookahead))
            }
          }

          // followAll always inherits cur's followAll, adjusted to the new rule's lhs.
          val newFollowAll: Set[Literal[LookaheadNode]] = {
            followFuture.flatMap(stage.firstAnalysis.derivable).toSet ++ (followAll1 map (_ map adjustLookahead))
          }

          // Pairs only grow by union, and an item is re-queued only when one of its sets grew, so
          // the loop ends once no pair changes.
          newFollowMap.get(newItem) match {
            case Some((oldFollow, oldFollowAll)) =>
              val follow2 = oldFollow ++ newFollow
              val followAll2 = oldFollowAll ++ newFollowAll
              if (follow2.size > oldFollow.size || followAll2.size > oldFollowAll.size) {
                if (Debug.test(AUTOMATON, 10)) {
                  println(s"    extension ${rep(newItem, (newFollow, newFollowAll))}")
                }
                newFollowMap += (newItem ->(follow2, followAll2))
                workQueue += newItem
              }
            case None =>
              if (Debug.test(AUTOMATON, 10)) {
                println(s"    new item ${rep(newItem, (newFollow, newFollowAll))}")
              }
              newFollowMap += (newItem ->(newFollow, newFollowAll))
              workQueue += newItem
          }
        }
      }
    }

    // Normalization runs once after the fixpoint, against the parameters of all items in the set.
    val params: Set[NodeSource] = newFollowMap.keys.flatMap(_.params).toSet

    def normalize(e: Literal[LookaheadNode]): Literal[LookaheadNode] = {
      e map (_.normalize(params))
    }

    val result = new LookaheadItemSet(
      kernel,
      (newFollowMap map { case (item, (s1, s2)) ⇒ (item ->(s1 map normalize, s2 map normalize)) }).toMap,
      stage
    )

    if (Debug.test(AUTOMATON, 10)) {
      println("Result:")
      println(result.mkString(_.toString, allowLocal = true))
    }

    result
  }

  /**
   * Renders "item | follow | followAll". Each set is shown sorted, with ∅ for empty and ε for
   * epsilon edges.
   */
  def rep(mapper: NodeSource => String,
          pair: (Set[Literal[LookaheadNode]], Set[Literal[LookaheadNode]]),
          allowLocal: Boolean,
          item: Item): String = {
    val (follow1, followAll1) = pair
    def edge(e1: Literal[LookaheadNode]): String = {
      val e = if (allowLocal) e1 else e1 map ((n) ⇒ if (n.isInstanceOf[RhsLookaheadNode]) UnspecifiedConsumedLookaheadNode else n)
      if (e.label == Alphabet.EPS) "ε"
      else e.toString
    }

    val fo = if (follow1.isEmpty) "∅" else (follow1 map edge).toSeq.sorted mkString " "
    val foA = if (followAll1.isEmpty) "∅" else (followAll1 map edge).toSeq.sorted mkString " "
    s"${item.mkString(mapper)} | $fo | $foA"
  }
}
