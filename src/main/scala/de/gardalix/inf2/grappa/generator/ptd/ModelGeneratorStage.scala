package de.gardalix.inf2.grappa.generator.ptd

import scala.collection.JavaConverters._
import scala.collection.mutable.Buffer

import de.gardalix.inf2.grappa.chr.{Grammar, TrivialGrammarManager, Rule}
import de.gardalix.inf2.grappa.generator.common.AnalysisStage
import de.gardalix.inf2.grappa.generator.common.StartNodeSpec

import de.gardalix.inf2.grappa.generator.ptd.model._

/**
  * The model generator stage builds the automaton and the model of the
  * original grammar. If the grammar has node merging rules, it also builds
  * a "clean" automaton and model from the clean grammar.
  */
class ModelGeneratorStage(ptd : IPTDAnalysis)
  extends AnalysisStage[IPTDAnalysis](ptd, "Model generator")
{
  private var oriAuto : Automaton = _
  private var cleanAuto : Automaton = _
  private var originalModel : Model = _
  private var cleanModel : Model = _

  def getOriAuto = oriAuto
  def getCleanAuto = cleanAuto
  def getOriginalModel = originalModel
  /**
   * Falls back to the original model because cleanModel stays null unless the grammar has node
   * merging rules.
   */
  def getCleanModel =
    if (cleanModel != null) cleanModel else originalModel

  override protected def analyze(): Unit = {

    // build original automaton and model
    withTimer{
      oriAuto = Automaton(
        analysis.getGrammarManager(),
        r => analysis.getStartNodesSpec(r).asScala)
      originalModel = Model.create(getOriginalGrammar(), oriAuto)
    }
    emitGraphml(originalModel, oriAuto, getOriginalGrammar())

    // Without node merging rules, cleanAuto stays null and getCleanAuto returns null.
    if (getOriginalGrammar().hasNodeMergingRules()) {
      val ori_gm = analysis.getGrammarManager()
      val clean_gm = new TrivialGrammarManager(ori_gm.getCleanGrammar())

      // given a maybe rewritten rule, give me the nodes from which to start a chart
      // itemset, mapped to the merged nodes of that rule.
      def start_nodes(r : Rule) : Buffer[StartNodeSpec] = {
        val ori_rule = ori_gm.getOriginalRule(r)
        // Start node specs are kept per original rule, so each spec's node is remapped to its
        // merged counterpart in the rewritten rule r.
        analysis.getStartNodesSpec(ori_rule).asScala.map{
          s : StartNodeSpec => s.forNode(ori_gm.getMergedNode(s.getNode, r))}
      }

      // build clean automaton and model
      withTimer{
        cleanAuto = Automaton(clean_gm, start_nodes)
        cleanModel = Model.create(getCleanGrammar(), cleanAuto)
      }
      emitGraphml(cleanModel, cleanAuto, getCleanGrammar())
    }
  }

  private def emitGraphml(model : Model, auto : Automaton, grammar : Grammar){

    // emit automaton graphml
    analysis.saveGraphML(grammar.getName() + "-items.graphml", auto)

    // emit PMA graphml
    val graphml = new GraphMLCreator(model.getStartProfile, getAnalysis().getOptions())
    // Output names are derived from the grammar name, so a grammar named G yields G-items.graphml
    // and G-profile.graphml.
    analysis.saveGraphML(grammar.getName() + "-profile.graphml", graphml)
  }

  private def withTimer(exec : => Unit) {
    timer.start
    exec
    timer.stop
  }
}
