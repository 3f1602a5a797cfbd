package de.gardalix.inf2.grappa.generator.dsl.legacy;

public interface CHRParserConstants {

  /** End of File. */
  int EOF = 0;
  /** RegularExpression Id. */
  int GRAMMAR = 7;
  /** RegularExpression Id. */
  int END = 8;
  /** RegularExpression Id. */
  int TYPES = 9;
  /** RegularExpression Id. */
  int RULE = 10;
  /** RegularExpression Id. */
  int NODE = 11;
  /** RegularExpression Id. */
  int TERMINAL = 12;
  /** RegularExpression Id. */
  int NONTERMINAL = 13;
  /** RegularExpression Id. */
  int START = 14;
  /** RegularExpression Id. */
  int OPTIONS = 15;
  /** RegularExpression Id. */
  int IDENTIFIER = 16;
  /** RegularExpression Id. */
  int FIRST_LETTER = 17;
  /** RegularExpression Id. */
  int LETTER = 18;
  /** RegularExpression Id. */
  int DIGIT = 19;
  /** RegularExpression Id. */
  int QUALIFIED_ID = 20;
  /** RegularExpression Id. */
  int STRING = 21;
  /** RegularExpression Id. */
  int INTEGER = 22;


  /** Lexical state. */
  int DEFAULT = 0;

  /** Literal token values. */
  String[] tokenImage = {
      "<EOF>",
      "\" \"",
      "\"\\t\"",
      "\"\\n\"",
      "\"\\r\"",
      "<token of kind 5>",
      "<token of kind 6>",
      "\"grammar\"",
      "\"end\"",
      "\"types\"",
      "\"rule\"",
      "\"node\"",
      "\"terminal\"",
      "\"nonterminal\"",
      "\"start\"",
      "\"options\"",
      "<IDENTIFIER>",
      "<FIRST_LETTER>",
      "<LETTER>",
      "<DIGIT>",
      "<QUALIFIED_ID>",
      "<STRING>",
      "<INTEGER>",
      "\"=\"",
      "\";\"",
      "\",\"",
      "\"(\"",
      "\")\"",
      "\"::=\"",
      "\":\"",
  };

}
