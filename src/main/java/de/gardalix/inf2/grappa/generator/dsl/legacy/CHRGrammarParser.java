/*
 * Turns a grammar text stream into a Grammar by parsing it into a syntax tree, then running three
 * visitors over the root in a fixed order: options, then declarations, then rules built from the
 * alphabet the declaration pass collected.
 */
package de.gardalix.inf2.grappa.generator.dsl.legacy;

import de.gardalix.inf2.grappa.chr.Grammar;
import de.gardalix.inf2.grappa.generator.dsl.GrammarParser;
import de.gardalix.inf2.grappa.util.Debug;
import de.gardalix.inf2.grappa.util.MessageBoard;

import java.io.InputStream;
import java.util.Properties;

public class CHRGrammarParser implements GrammarParser {

  @Override
  public Grammar parseFile(InputStream in, MessageBoard errors, Properties properties) {
    ASTGrammar root = null;
    try {
      root = new CHRParser(in).Grammar();
    } catch (ParseException | TokenMgrError e) {
      errors.error(null, "%s", e.getMessage());
    }
    // A lexing or parsing failure has already been posted to the message board, so the caller gets
    // null instead of a Grammar.
    if (root == null)
      return null;
    if (Debug.test(Debug.Facility.GENERAL, 20)) {
      root.dump("");
    }
    OptionsVisitor opts = new OptionsVisitor(errors, properties);
    root.jjtAccept(opts, null);
    DeclarationVisitor decl = new DeclarationVisitor(errors);
    root.jjtAccept(decl, null);
    // Must run after the declaration pass, because it needs the alphabet that pass gathered.
    DefaultRuleVisitor rules = new DefaultRuleVisitor(errors, decl.getAlphabet());
    root.jjtAccept(rules, null);
    return rules.getGrammar();
  }
}
