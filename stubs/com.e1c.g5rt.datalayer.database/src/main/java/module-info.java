/**
 * Stand-in for the platform's data layer API that database providers implement.
 */
module com.e1c.g5rt.datalayer.database {
	requires transitive com._1c.dmf.sqlframework.dbeng;
	requires transitive org.threeten.bp;

	exports com.e1c.annotations;
	exports com.e1c.g5.datalayer.typemirrors;
	exports com.e1c.g5rt.datalayer.database;
}
