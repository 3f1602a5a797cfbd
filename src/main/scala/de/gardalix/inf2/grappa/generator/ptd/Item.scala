package de.gardalix.inf2.grappa.generator.ptd

import scala.collection.mutable.{ Set => MutableSet, MultiMap }
import scala.collection.JavaConverters._

import de.gardalix.inf2.grappa.graphml._
import de.gardalix.inf2.grappa.chr
import de.gardalix.inf2.grappa.generator.util.{ EqRelMap, PartialEqRelMap }
import de.gardalix.inf2.grappa.generator.common.StartNodeSpec
import de.gardalix.inf2.grappa.util.Debug

private object Bindings {
  /**
   * Takes one CHR rule (represented by its right hand side edge) and binds its
   * nodes to a set of existing nodes as specified by a partial equivalence
   * relation represented as a {@link PartialEqRelMap}.
   */
  def bind(e: chr.Edge, binding: PartialEqRelMap[chr.Node, BoundNode]): Option[PartialEqRelMap[chr.Node, BoundNode]] = {
    var map = binding
    // (1) for all nodes in e not yet in map:
    for (n <- e.nodes() if ! map.contains(n))
      map.getEq(n) match {
        // (1.a) if n is equivlanet to a mapped node, map it
        case Some(bound) => map += (n -> bound)
        // (1.b) else map it to a new bound node
        case None => map += (n -> new BoundNode(n))
      }
    // None when the extended map is not injective as PartialEqRelMap defines it; the caller treats
    // this as a failed shift.
    if (map.isInjective) Some(map) else None
  }

  /**
    * Same as {@link bind( edge: chr.Edge, binding: Binding ) : Binding),
    * but optimized for processing nonterminals during the closure computation
    * done in {@link ItemSet}.
    *
    * Differences:
    * <ul><li>The edge is guaranteed to have a matching signature {@code sig},
    *     in particular, the right hand side edge of rule or the next edge
    *     to parse within a rule. This signature existed before and is
    *     currently evaluated to the profile signature {@code sig} which
    *     was just computed recently (i.e. the profile graph {@code e} has
    *     the signature {@code sig}).</li>
    *     <li>For the first time, new mu nodes are introduced by binding
    *     the edge {@code e}. Usually, the factory would just generate
    *     fresh {@code BoundNode} objects as in
    *     {@link bind( edge: chr.Edge, binding: Binding ) : Binding).</li></ul>
    */
  def bind(e: chr.Edge, sig: Signature, binding: PartialEqRelMap[chr.Node, BoundNode], factory: chr.Node => BoundNode)
          : Option[PartialEqRelMap[chr.Node, BoundNode]] = {

    // nobody must call this function with an edge
    // whose nodes we cannot bind
    assert(e.label() == sig.label)
    // Positions the signature marks unknown (negative) must not be bound yet; otherwise the final
    // signature check could never pass.
    assert(! sig.indices.filter(sig(_) < 0).map(e.nodes).exists(binding.contains))

    /**
     * obtain a set of known nodes based on the binding toe xisting nodes
     * from the known-node signature.
     * null if the the known-node signature and the binding are in conflict
     */
    def knownNodes : Array[BoundNode] = {
      val nodes = Array.fill[BoundNode](sig.size)( null )
      for (i <- sig.indices; if (sig(i) >= 0)) {
        // nodes is indexed by class representative sig(i), not by position, so all positions of
        // one class share one slot.
        val old = nodes(sig(i))
        binding.get(e.nodes(i)) match {
          case Some(bound) =>
              // we are not allowed to merge
              // two distinct known nodes
              if (old == null) {
                nodes(sig(i)) = bound
              } else if (old != bound) {
                // Two positions of one class are already bound to different nodes, so the binding
                // cannot take this profile.
                return null
              }
          case None => ()
        }
      }
      // we are not allowed to map two nodes
      // of e to the same known node
      def distinct(nodes: Array[BoundNode]) = {
        val nonNull = nodes.filter( _ != null )
        nonNull.distinct.length == nonNull.length
      }
      // Two different classes bound to the same node would merge classes that the signature keeps
      // apart, so this also fails.
      if (distinct(nodes))
          nodes
      else
          null
    }

    /* compute the new bindings. Fail, if it conflicts with the
     * given profile's signature */

    val nodes = knownNodes     // BoundNodes to bind by node index in e
    if (nodes == null) return None
    var newBinding = binding
    // Positions with a negative signature are skipped and stay unbound, so they keep signature -1.
    // Each known position reuses an existing equivalent binding, or its class's known node, or
    // else gets a node from the factory.
    for (i <- sig.indices; if sig(i) >= 0) {
      val n = e.nodes(i)
      val oldNode = nodes(sig(i))

      newBinding.getEq( n ) match {
        case Some(v) =>
            // An existing binding that disagrees with the known node of its signature class makes
            // the profile unbindable.
            if (oldNode != null && oldNode != v)
              return None
            else
              newBinding += (n -> v)
        case None =>
            if (oldNode != null)
              newBinding += (n -> oldNode)
            else
              newBinding += (n -> factory( n ))
      }
    }

    if (!newBinding.isInjective)
      return None

    /* new nodes inherit the injectivity requirement */
    val signature = Signature( e, newBinding )
    // The result must have exactly the signature sig: the same positions unknown and the same
    // positions merged. Bindings that only satisfy the checks above are still rejected, for
    // example when two positions of one class each got a different fresh node from the factory.
    if (sig != signature)
      return None

    Some(newBinding)
   }

  /**
   * Bind the nodes of an edge as given by the binding; nodes without a
   * binding become {@link Unknown}.
   */
  def boundEdge( edge: chr.Edge, binding: Map[chr.Node, BoundNode] ) : BoundEdge = {
    // Nodes without a binding show up as Unknown rather than causing a failure.
    new BoundEdge( edge.label(), edge.nodes.map( n => binding.getOrElse(n, Unknown) ))
  }
}

/**
 * One item used for parsing a CHR rule or a production rule (which is
 * roughly a stripped CHR rule without a guard)
 */
class Item private[ptd] (
  /** the original rule in the grammar */
  val rule:    chr.Rule,

  /** a dummy rule equivalent to {@link rule}, but with all nodes requiring
   *  full uncloned merge operations (clean of hazards)
   */
  val clean:   chr.Rule,

  /** the current position, i.e. the number of parsed edges to the left of the
   *  dot "•"
   */
  val pos:     Int,

  /** A partial equivalence relation that maps the nodes in the rule to be
   *  equivalent to either <ul> <li> known nodes from the initial profile
   *  graph, <li> new mu nodes introduced by prior nonterminal items
   *  <li> or nodes with unknown equivalence. (or with an equivalence to be
   *  determined later) within the rule that is being matched by the current
   *  item.
   *  <p>This refers to the nodes of the original rule stored in
   *  {@link rule}, not the clean rule stored in {@link clean}.
   */
  val binding: PartialEqRelMap[chr.Node, BoundNode],

  /** the signature of the original profile used to create this item  */
  val profile: Signature
) {

  assert(rule.getRhs.getEdges.size == clean.getRhs.getEdges.size)

  def isFinal: Boolean = pos == rule.getRhs.getEdges.size

  /**
   * isFinal must be tested first; next would index past the end of the edge list for a final item.
   */
  def isTerminal: Boolean = {
    ! isFinal && next.isTerminal
  }
  def isNonterminal: Boolean = {
    !isFinal && next.isNonterminal
  }

  /**
   * the next unparsed {@link chr.Edge} within rule
   */
  lazy val next: chr.Edge = rule.getRhs.getEdges.get(pos)

  /**
   * the signature of the next edge to parse, obtained from binding
   */
  lazy val nextSig: Signature = Signature(next, binding)


  /** the corresponding unparsed {@link chr.Edge} within the clean rule */
  lazy val nextClean: chr.Edge = clean.getRhs.getEdges.get(pos)

  private def myDottedRule(rule: chr.Rule, map: Map[chr.Node, BoundNode]): String = {
    val rhs = rule.getRhs.getEdges.asScala.map(x => bind(map, x))
    // With rhs A(x) B(y) and pos 1 this gives "A(x) • B(y)".
    val dotted = (rhs.slice(0, pos) :+ "•") ++ rhs.drop(pos)
    bind(map, rule.getLhs) + " ::= " + dotted.mkString(" ")
  }

  private def bind(map: Map[chr.Node, BoundNode], e: chr.Edge): String = e.label.getName() +
    e.nodes.map({ n =>
      map.get(n) match {
        case Some(bn) => bn.toString
        case None => n.getName()
      }
    })
    .mkString("(", ",", ")")

  /** The dotted rule with all nodes named by their original identifier */
  def dottedRule: String = myDottedRule(rule, binding)

  /**
   * The dotted rule with node names given as an equivalence relation.
   * Only meaningful if final.
   */
  def finalDottedRule: String = myDottedRule(rule, finalBinding)

  /** @returns the dotted rule and corresponding binding in a unique string */
  override def toString = {
    dottedRule + " / " + myDottedRule(clean, binding) + " " + binding.mkString("{", ",", "}")
  }

  /// transforms a final item into a signature of the lhs nonterminal
  def close = {
    assert(isFinal)
    // Lhs nodes that have no binding even after extension get -1 in the signature.
    Signature( rule.getLhs, finalBinding )
  }

  /** binding extended to the nodes of the lhs nonterminal */
  lazy val finalBinding: EqRelMap[chr.Node, BoundNode] = { EqRelMap[chr.Node, BoundNode](binding.rel) ++ binding }
  /** the lhs edge bound to its mu and known nodes */
  def finalLhs: BoundEdge = {
    assert(isFinal)
    new BoundEdge(rule.getLhs.label, rule.getLhs.nodes.map(n => finalBinding.get(n) match {
      case Some(bn) => bn
      case None => Unknown
    }))
  }

  /** shift the dot over a terminal symbol */
  def shift: Option[(Item, BoundEdge)] = {
    assert(isTerminal)
    Bindings.bind(next, binding) map ( b => {
      val newItem = new Item(rule, clean, pos+1, b, profile)
      // b(x) cannot fail here, because bind maps every node of next before it returns.
      val edge = new BoundEdge(next.label, next.nodes.map(x => b(x)))
      (newItem, edge)
    })
  }

  /**
   * shift the dot over a nonterminal symbol
   * @param nt the signature of the nonterminal's nodes
   */
  def shift(nt: Signature): Option[(Item,BoundEdge)] = {
    assert(isNonterminal)
    // Nodes of next that remain unbound (unknown in nt) appear as Unknown in the consumed edge.
    Bindings.bind(next, nt, binding, new BoundNode(_)) map ( b => {
      (new Item(rule, clean, pos+1, b, profile), Bindings.boundEdge(next, b))
    })
  }

  /**
   * Item sets serve as keys in allItems and in the state map, so equality must cover every field
   * that tells items apart, and hashCode must use the same fields.
   */
  override def equals( o: Any ) : Boolean = {
    o match {
      case that:Item =>
          this.rule  == that.rule &&
          this.clean == that.clean &&
          this.pos   == that.pos &&
          this.binding == that.binding &&
          this.profile == that.profile
      case _ => false
    }
  }

  override def hashCode : Int = {
    this.rule.## + 37 * (
    this.clean.## + 37 * (
    this.pos + 37 * (
    this.binding.## + 37 * (
    this.profile.## ))))
  }
}

/** A node bound to an equivalence class, identified by its original node. */
class BoundNode(val oriNode: chr.Node) {
  override def toString = oriNode + "*"

  /**
   * Two BoundNodes made from the same original node are equal, so new BoundNode(n) for the same n
   * always gives the same binding.
   */
  override def hashCode = { oriNode.## }
  override def equals( that: Any ) : Boolean = {
    that match {
      case v: BoundNode => v.oriNode == this.oriNode
      case _ => false
    }
  }
}

/** special BoundNode for nodes of unknown equivalence (or equivalence to be
 *  determined later. This may mean that this node can still be anything.
 */
object Unknown extends BoundNode(chr.Node.UNKNOWN) {
  override def toString = chr.Node.UNKNOWN.toString
}

/**
 * Edge with a label and an equivalence class (one BoundNode object)
 * for each node.
 */
class BoundEdge(val label: chr.EdgeLabel, val nodes: IndexedSeq[BoundNode]) {
  assert(label.arity == nodes.length)

  override def hashCode = label.## + (37 * nodes.##)

  override def equals( that: Any ) : Boolean = {
    that match {
      case e: BoundEdge => e.label == this.label && e.nodes == this.nodes
      case _ => false
    }
  }

  override def toString = label.getName() +
    nodes.mkString("(", ",", ")")

  def edge = { new chr.Edge(label, nodes.map( _.oriNode) ) }
}

/** Signature of a {@link chr.Graph} that uniquely identifies the equivalence
 *  relation on its nodes. Formally, it consists of the edge label and
 *  for each node the lowest-indexed node which it is equivalent to.
 */
class Signature private ( val label: chr.EdgeLabel, val sig: Seq[Int] ) {
  assert(label.arity == sig.size)
  // Each entry is negative or points to an earlier (or its own) index that is its own
  // representative. (0,-1,0,3) passes; (1,1) fails because 1 > 0.
  assert(sig.indices.forall( i => sig(i) < 0 || (sig(i) <= i && sig(sig(i)) == sig(i))))

  override def equals( that: Any ) : Boolean = {
    that match {
      case s: Signature => s.label == this.label && s.sig == this.sig
      case _ => false
    }
  }

  override def hashCode = label.## + sig.##

  override def toString = { label + sig.map( x => if (x < 0) "-" else x).mkString("(",",",")") }

  /** there is a homomorpism from this to that */
  def <= (that: Signature): Boolean = {
    that.label == this.label && ext(this.sig, that.sig)
  }

  private def ext(a: Seq[Int], b: Seq[Int]): Boolean =
    // Every position known in a must be known in b and merged with the same representative.
    // (0,-1,0) <= (0,1,0) holds; (0,1,0) <= (0,-1,0) fails at index 1.
    a.indices.forall(i => a(i) < 0 || (b(i) >= 0 && b(a(i)) == b(i)))

  def apply(i: Int) = sig(i)

  def indices = sig.indices
  def size = sig.size
}

object Signature {

  /** create a signature from a sequence of Int.
   *  Range: for all element j at index i: -1 <= j <= i
   *  Integrity: for all (ignoring -1): a(a(i)) == a(i)
   */
  def apply[T]( label: chr.EdgeLabel, refs: Int* ) : Signature = {
    assert(refs.size == label.arity)
    // Unlike the constructor, this accepts only -1 as the negative value.
    assert(refs.indices.forall({ i => ( refs(i) >= -1 && refs(i) <= i ) }))
    assert(refs.indices
            .filter({ i => ( refs(i) >= 0 && refs(i) < i ) })
            .forall({ i => ( refs(refs(i)) == refs(i) ) }))

      new Signature( label, refs.toSeq )
  }

  def apply[T]( edge: chr.Edge, binding: Map[chr.Node,T] ) : Signature = {
    new Signature( edge.label, makeSig( edge.nodes, binding ) )
  }

  private def makeSig[T](nodes: Seq[Option[T]]): Seq[Int] =
    // The first position holding an equal binding becomes the class index, so each class points at
    // its lowest index. Bindings (x, unbound, x, y) give (0,-1,0,3). Unbound positions are always
    // -1 and are never merged with each other.
    nodes.map( { x => if (x.isDefined) nodes.indexOf(x) else -1 } )

  private def makeSig[S,T](nodes: Seq[S], binding: Map[S,T]): Seq[Int] =
    makeSig( nodes.map( k => binding.get(k) ) )
}

/**
 * A set of items that together represent one state within the canonical LR(0)
 * automaton for CHR parsing. It computes a closure over all possible external
 * (unknown during compile-time) states that an edge could have (analogously to
 * NFA->DFA conversion), and maps this into a DFA
 */
private class ItemSet (val gm: chr.IGrammarManager, startNodes: chr.Rule => Traversable[StartNodeSpec]) {
  private def startSig = Signature( grammar.getStart )

  private def grammar = gm.getOriginalGrammar

  private def defaultNodeLabel = grammar.getAlphabet.getDefaultNodeLabel
  private val profileNodeSupply = new chr.NodeSupply("μ", defaultNodeLabel)

  /** set of all profiles known so far */
  private val allProfiles = MutableSet( startSig )

  /** set of all discovered item sets */
  private val allItems = scala.collection.mutable.Buffer.empty[Set[Item]]

  /** queue of not yet visited item sets for fixed-point iteration */
  private val queue = scala.collection.mutable.Queue.empty[Set[Item]]

  /** Set of all nonterminal item sets. They have transitions for all profiles of the right types. */
  private val nonterminalItems = MutableSet.empty[Set[Item]]

  /** Map representing all known transitions on profiles: for each profile the set
   *  of result signatures of its final items.
   */
  private val profileResults = new scala.collection.mutable.HashMap[Signature, MutableSet[Signature]] with MultiMap[Signature, Signature]

  /** transitions of terminal items sets and their consumed edges */
  private val transitions = MutableSet.empty[(Int,BoundEdge,Int)]

  private def rules: Seq[chr.Rule] = grammar.getRules.asScala

  /**
   * Given a graph profile, this selects all rules from the grammar that may
   * be applicable somewhere during the parse of this profile and returns the
   * list of valid item sets.
   */
  def fittingItems(sig: Signature): Iterable[Set[Item]] = {
    /* Look at all rules matching the lhsType, and create an item set
     * that contains the correct clean rule.
     *
     * Items are uniquely described by
     *  - the original rule (for parser rules) -- valid for all clean rules
     *  - the clean rule -- clean rules don't overlap
     *  - the profile labels -- determined by starting symbol
     *  - the mapping of profile nodes -- NEW objects for each profile
     *  - end-node indices -- result rule of item is unique
     */

    val found = MutableSet.empty[Item]
    for {
      /* use only rules matching the label */
      r <- rules
      if r.getLhs.label == sig.label
      /* all clean variants of the rule */
      c <- gm.getReplacingRules(r).asScala
    } {
      val rel = gm.merging(c)
      // The supply restarts for every clean rule, so fresh μ nodes get the same names in the same
      // order. Because BoundNode equality is by oriNode, equal profiles yield equal items, and
      // duplicate item sets can be detected.
      profileNodeSupply.reset()
      Bindings.bind(r.getLhs, sig, PartialEqRelMap(rel), { _ => new BoundNode(profileNodeSupply.getNode) }) match {
        case Some(binding) => found.add(new Item(r, c, 0, binding ++ startNodesMap(r), sig))
        case None => ()
      }
    }

    /* Merge items stemming from the same original rule.
     * This usually happens for parser rules, where startNodes produces
     * an arbitrary merging.
     */
    found.groupBy(_.rule).values.map(_.toSet)
  }

  /** binding for those nodes in the rule that have a fixed identity because they
   *  are given as chr.StartNodeSpec for the rule.
   */
  private def startNodesMap( r: chr.Rule ): Traversable[(chr.Node,BoundNode)] = {
    startNodes(r).map(_.getNode).map( n => n -> new BoundNode(n) )
  }

  /**
   * Expand the item set into it's closure, resolving all nonterminals with all
   * possible profiles either being part of the original starting profile ({@link startSig})
   * or being recursivly generated within the closure. Closely resembles the NFA->DFA
   * transition.
   */
  def closure() {

    // Seed the item set
    for (items <- fittingItems(startSig)) add(items)

    // work queue to catch all item sets that may
    // not yet be closed
    while (!queue.isEmpty) {
      // Result signatures only appear once final item sets are processed, so nonterminal sets seen
      // earlier are expanded again. The loop ends when an expansion adds no new item set.
      processQueue()

      /* In the closure, profile nodes have uniquely new meaning.
       * While some more items are created here, expanding profiles does NOT
       * introduce any new profiles.
       */
      expandAllNonterminals()
    }

    def printItems() {
      println(allItems.size + " items")
      println("-----------------------------------");
      for (i <- allItems.indices) {
        println("items " + i + ":")
        for (x <- allItems(i))
          println("  " + x)
      }
      println("-----------------------------------");
    }
    if (Debug.test(Debug.Facility.AUTOMATON, 10))
      printItems()
  }

  private def processQueue() {
    // non-final items can be added during the loop, so
    // queue.dequeue will not throw an exception here
    while (!queue.isEmpty) {
      processItem( queue.dequeue )
    }
  }

  private def expandAllNonterminals() {
    for (nonterm <- nonterminalItems) {
      // Nonterminal sets whose profile has no final result yet are skipped here and retried on the
      // next round.
      val sigOpt = profileResults.get( nonterm.head.nextSig )
      sigOpt match {
        case Some(sigSet) =>
            for (sig <- sigSet) {
              // Items that shift to the same bound edge form one successor set, so each edge
              // yields exactly one transition.
              nonterm.map( x => x.shift(sig) ).filter(_.nonEmpty).map(_.get).groupBy( _._2 ).foreach({
                case (edge, set) => consume(nonterm, edge, set.map( _._1 ))
              })
            }
        case None => ()
      }
    }
  }

  private def processItem( items: Set[Item] ) = {
    // The kind is read from the head only; add guarantees that every item in the set has the same
    // rule and position.
    if ( items.head.isFinal )
        processFinal( items )
    else if ( items.head.isTerminal )
        processTerminal( items )
    else
        processNonterminal( items )
  }

  /**
   * process a final item set by adding the result profiles from that to the {@link profileResult}
   * map.
   */
  private def processFinal( items: Set[Item] ) =
      // Items of one set may differ in binding and profile, so each records its lhs signature.
      for (item <- items) profileResults.addBinding( item.profile, item.close )

  /**
   * process a non-final, terminal item set by iterating over all outgoing edges of its head item.
   * Since those items' origins and binding images are all within one equivalence class (the
   * outdegree is the same for all items with the same head), each edge can only lead to a single
   * set of result items.
   */
  private def processTerminal( items: Set[Item] ) = {
    items.map( x => x.shift ).filter( _.nonEmpty ).map(_.get).groupBy( _._2 ).foreach({
      case (edge, set) => consume(items, edge, set.map( _._1 ))
    })
  }

  /**
   * process a non-final, nonterminal item set by looking up all known signatures for this
   * rule.
   */
  private def processNonterminal( items: Set[Item] ) {
    nonterminalItems.add(items)
    val profile = items.head.nextSig

    // first encounter of a nonterminal?
    // create new items for it
    if ( allProfiles.add( profile ) )
      // A profile is expanded into fresh initial items only the first time it is seen. This keeps
      // the closure finite, since each label has finitely many signatures.
      for (items <- fittingItems( profile ))
        add( items )
  }

  private def consume( item:Set[Item], edge: BoundEdge, next: Set[Item] ) {
    add(next)

    // The source set is already in allItems because it came off the queue, and add has just
    // inserted next, so both indices exist.
    val from = allItems.indexOf(item)
    val to   = allItems.indexOf(next)
    assert( from >= 0 && to >= 0 )

    // The set of transitions drops duplicates from repeated expansions, so each transition is
    // logged only once.
    if (transitions.add( (from,edge,to) ) && Debug.test(Debug.Facility.AUTOMATON, 10))
        println("consume "+edge+": "+from+":"+item.head.dottedRule+" --> "+to+":"+next.head.dottedRule)
  }

  /** Add an item to the closure */
  private def add( items: Set[Item] ): Any = {
    // The buffer index of a set serves as its state number in transitions, so sets are appended
    // once and never removed.
    if (!allItems.contains( items )) {
      assert( items.map( i => (i.rule, i.pos) ).size == 1 ) // all items are for the same rule~position
      allItems += items
      queue += items
    }
  }

  /**
   * create automaton from item set.
   * Only call this on a closed item set!
   */
  def toAutomaton : Automaton = {
    // create an automatons state for all computed items
    val states = allItems.map( items => items -> new State( items )).toMap
    // create the starting map for all profile signatures, mapping all possible rules
    // to their initial item states
    val expand = allProfiles.map( p => p -> choose(p, states) ).toMap

    // assign all states' transitions
    for (index <- allItems.indices)  {
      // Edge keys are assumed unique per source state; with toMap, a later duplicate edge would
      // override an earlier one.
      states(allItems(index)).follow =
          transitions.filter( _._1 == index ).map( t =>
              t._2 -> states( allItems( t._3 ) )
          ).toMap
    }

    new Automaton( startSig, expand, states.values, startNodes )
  }

  private def choose( p:Signature, states: Map[Set[Item], State] ) = {
    // Initial states are the position-0 sets created for profile p, with one state kept per rule.
    allItems
      .filter( s => s.head.pos == 0 && s.head.profile == p )
      .map( states )
      .groupBy( _.rule )
      .mapValues( _.head )
  }

}

/**
 * One state of the CHR automaton, containing a set of {@link Item},
 * one of them being being marked as the {@link head}.
 */
class State (
  val items: Set[Item]
) {

  /**
   * Stays null until toAutomaton assigns it.
   */
  private var _follow: Map[BoundEdge,State] = _

  /**
   * Transistions out of this state. Items within this state are only
   * responsible for following a subset of the follow transitions :
   *  - for terminal items, their next edge is the only responsible transition
   *  - for nonterminal items, the edges equivalent to the nonterminal node they consume
   *  - for final items, none.
   */
  def follow: Map[BoundEdge,State] = _follow

  private[ptd] def follow_=(map: Map[BoundEdge,State]): Unit = { _follow = map }

  def rule            = items.head.rule
  def dottedRule      = items.head.dottedRule
  def finalDottedRule = items.head.finalDottedRule
  def pos             = items.head.pos

  def isFinal         = items.head.isFinal
  def isTerminal      = items.head.isTerminal
  def isNonterminal   = items.head.isNonterminal

  def profile          = items.head.nextSig

  def containingProfile = items.head.profile
}

/**
 * The Automaton represents a CHR parser in the tradition of the LR(0) automaton.
 * It is initialized with a set of starting states for each profile that first consumes
 * the nonterminal encapsulating an entire profile instance.
 * Each state may either be terminal, when it consumes a terminal symbol with either
 * a known or unknown equivalence, or with a nonterminal, when it consumes a nested
 * profile instance. Finally, there may be final states when the end of a production
 * is reached.
 *
 */
class Automaton (
  val startSig:   Signature,
  val profiles:   Map[Signature, Map[chr.Rule, State]],
  val states:     Iterable[State],
  val startNodes: chr.Rule => Traversable[StartNodeSpec]
) extends GraphMLProvider[Any] {

  def toGraphML(): GraphML[Any] = new GraphML[Any] {

    private val group = scala.collection.mutable.Map.empty[Signature,GraphMLGroup[Any]]

    for (profile <- profiles.keys) {
      val g = addGroup(profile+"-group")
      g.setLabel(profile.toString())
      group.put(profile, g)

      g.addNode(profile)
        .setLabel(profile.toString)
        .setFillColor(if (profile == startSig) "#ff8080" else "#80ff80")
    }

    for (s <- states) {
      // Every item keeps the profile that created it, and that profile is always in profiles, so
      // this lookup finds a group.
      group( s.containingProfile ).addNode( s )
        .setLabel( nodeLabel(s) )
        .setFillColor(if (s.isFinal) "#8080ff" else "#ffff80")
    }

    for ( from <- states; (e,to) <- from.follow) {
      addEdge( from, to )
        .setLabel( e.toString )
    }

    for ((p,map) <- profiles; (r,to) <- map) {
      addEdge(p,to)
        .setLabel( r.getName )
        .setType( "dashed" )
    }

    for (s <- states if s.isNonterminal) {
      // s.profile was added as a profile node because processNonterminal registered it for every
      // nonterminal set.
      addEdge(s, s.profile)
        .setColor("#ff0000")
    }
  }

  private def nodeLabel( s: State ) = {
    if (s.isFinal)
      s.dottedRule + "\n" + s.finalDottedRule
    else
      s.dottedRule
  }
}

object Automaton {
  /**
   * create the parser automaton.
   */
  def apply(gm: chr.IGrammarManager, startNodes: chr.Rule => Traversable[StartNodeSpec] ) = {
    val itemSet = new ItemSet(gm, startNodes)
    itemSet.closure()

    itemSet.toAutomaton
  }
}
