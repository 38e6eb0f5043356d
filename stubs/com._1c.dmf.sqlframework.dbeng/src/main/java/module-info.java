/**
 * Stand-in for the SQL framework: the parts that the DbEng provider names, doing their plain work.
 */
module com._1c.dmf.sqlframework.dbeng {
	requires transitive java.sql;

	exports com._1c.dmf.common;
	exports com._1c.dmf.source;
	exports com._1c.dmf.source.expression;
	exports com._1c.dmf.sql;
	exports com._1c.dmf.sql.expressions;
	exports com._1c.dmf.sql.types;
	exports com._1c.dmf.sql.types.dbeng;
	exports com._1c.dmf.sqlframework;
	exports com._1c.dmf.sqlframework.dbeng;
	exports com._1c.dmf.sqlframework.engine;
}
