package de.gardalix.inf2.grappa.generator.dsl.legacy;

/**
 * Numeric node-kind ids for the syntax tree and their display names; each id is the index of its
 * name in jjtNodeName, for example JJTRULE is 7 and jjtNodeName[7] is "Rule", so both must change
 * together.
 */
public interface CHRParserTreeConstants {
	public int JJTGRAMMAR = 0;
	public int JJTVOID = 1;
	public int JJTOPTION = 2;
	public int JJTTERMINALTYPES = 3;
	public int JJTNONTERMINALTYPES = 4;
	public int JJTEDGETYPE = 5;
	public int JJTSTART = 6;
	public int JJTRULE = 7;
	public int JJTLHS = 8;
	public int JJTRHS = 9;
	public int JJTEQUATION = 10;
	public int JJTNODES = 11;
	public int JJTEDGE = 12;
	public int JJTNODETYPE = 13;
	public int JJTNODENAME = 14;

	public String[] jjtNodeName = {
		"Grammar",
		"void",
		"Option",
		"TerminalTypes",
		"NonterminalTypes",
		"EdgeType",
		"Start",
		"Rule",
		"LHS",
		"RHS",
		"Equation",
		"Nodes",
		"Edge",
		"NodeType",
		"NodeName",
	};
}
