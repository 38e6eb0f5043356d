/**
 * Модуль реализующий работу с СУБД DbEng.
 * 
 * Реализация соединения с БД основана на пулах соединений.
 * При этом создание соединений с БД выполняется из двух частей:
 * Dbeng8Driver и SQLFramework.
 * При этом SQLFramework использует физические соединения
 * Dbeng8Driver.
 * Также SQLFramework учитывает только закрытые соединения.
 * Поэтому если сделать пул поверх Dbeng8Driver, 
 * то можно добиться его совместной работы с SQLFramework.
 *
 */
module com.e1c.g5rt.datalayer.dbeng {
	requires java.sql;
	requires java.management;
	requires commons.dbcp2;
	requires commons.pool2;
	requires com.e1c.dbeng.jdbc;
	requires org.slf4j;
	requires com._1c.dmf.sqlframework.dbeng;
	requires com.e1c.g5i18n;

	//G5RT
	requires com.e1c.g5rt.bytes;
	requires com.e1c.g5rt.utils.common;

	//Публичные зависимости
	requires transitive com.e1c.g5rt.datalayer.database;
	
	//Exported packages
	exports com.e1c.g5rt.datalayer.dbeng;
}
