package de.gardalix.inf2.grappa.generator.psr
import de.gardalix.inf2.grappa.chr.Literal

trait ItemSet {
  
  type PseudoLit = Literal[PseudoNode]
  type MatchLit = Literal[NodeMatcher]
  type LhsMap = Map[LhsNodeRef, NodeSource]
  type Choices = collection.Set[LhsMap]
  
  /**
   * Requires a non-empty kernel; on an empty one head throws.
   */
  def analysis: PSRAnalysis = kernel.head.analysis
  def kernel: IndexedSeq[KernelItem]
  /**
   * contains the set of all items (kernel+closure)
   */
  def allItems: collection.Set[Item]
  /**
   * set containing all the next literals to be shifted
   */
  def next: collection.Set[MatchLit] = allItems flatMap (_.next)
  /**
   * shift the given pseudo literal on this item set.
   * @returns a ShiftResult
   */
  def shift(e: PseudoLit): ShiftResult = {
    /**
     * group the set of all resulting items (which have this literal as next)
     */
    val resultMap = allItems flatMap { _.shift(e) } groupBy { _.newItem }
    val backMap = resultMap map { p => (p._1 -> (p._2 map (_.oriItem))) }
    val choicesMap = resultMap map { p => (p._1 -> (p._2 map (_.assign))) }      
    // Sorting by the analysis ordering fixes the kernel order, which combine follows when building
    // the choices.
    val kernel = choicesMap.keys.toIndexedSeq sorted analysis.ordering
    val nextItemSet = makeItemSet(kernel, backMap)
    // every combination of one assignment per kernel item, merged into a single map
    def combine(choicesSeq: Seq[Choices]): Choices = {
      if (choicesSeq.isEmpty)
        // Yields one empty map rather than no maps, so the cross product has a neutral start and
        // an empty kernel gives exactly one choice.
        Set(Map.empty[LhsNodeRef, NodeSource])
      else {
        val combinations = combine(choicesSeq.tail)
        // The result size is the product of the per-item counts: 2 and 3 alternatives give 6 maps.
        // For a key present in both, the later kernel item's value wins.
        for (lhsMap <- choicesSeq.head;
          c <- combinations)
          yield lhsMap ++ c
      }
    }
    // Every kernel item is a key of choicesMap, so this lookup cannot miss.
    val choices = combine(kernel.toList map choicesMap)
    ShiftResult(nextItemSet, choices, backMap)
    
  }
  
  def reductions: collection.Set[Reduction[NodeSource]] = {
    allItems flatMap (_.reduce) groupBy (red => (red.rule, red.nt)) map {
      case ((rule, nt), set) =>
        // the choices must be combined, because they are otherwise assumed to be indepent alternatives, while in reality they must all match in order for this reduction to occur.
        Reduction[NodeSource](rule, nt, set flatMap (_.items))
    } toSet
  }
  
  def mkString(mapper: NodeSource => String): String
  def makeItemSet(kernel: IndexedSeq[KernelItem], shiftedItem: KernelItem => collection.Set[Item]): ItemSet
  
  override def toString = mkString(x => x.toString)
  
  /**
   * distinct keeps the first occurrence, so parameters stay in kernel order.
   */
  lazy val params: IndexedSeq[NodeSource] = (kernel flatMap (_.paramSeq)).distinct
  
}

case class ShiftResult(newItemSet: ItemSet, choices: collection.Set[ItemSet#LhsMap], backMap: KernelItem => collection.Set[Item])
