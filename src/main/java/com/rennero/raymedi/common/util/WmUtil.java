/*
 * Builds SQL text fragments for MySQL, Oracle, DB2 and PostgreSQL and exposes them to WebMacro
 * templates, so one template can render dialect-specific procedures, DDL and queries. initialize
 * picks a per-dialect column from a name table and registers the matching static method under a
 * dialect-neutral function name. It then registers the helpers that branch on databaseEnum,
 * installs CrankyEvaluationExceptionHandler and calls putDatabaseConstants, which fills keyword
 * constants and sets databaseEnum. The common* methods take a numeric database code and return SQL
 * text, throwing RuntimeException for an unknown code or keyword. evaluateAsString renders
 * template text against such a context and turns null or undefined variable markers in the output
 * into an exception.
 */
package com.rennero.raymedi.common.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.webmacro.Context;
import org.webmacro.Template;
import org.webmacro.WM;
import org.webmacro.WebMacro;
import org.webmacro.engine.CrankyEvaluationExceptionHandler;
import org.webmacro.engine.StringTemplate;

public class WmUtil {

	/**
	 * Used by evaluateAsString to log the input, output and context map before it throws, and by
	 * main to log its demo result.
	 */
	private static Logger logger = Logger.getLogger("WmUtil.class");
	
	// database enum value of the current type (0 mysql, 1 oracle, 4 db2, 5 postgresql)
	private static int databaseEnum=0;
	
	/**
	 * Registered as the template function DateFun for MySQL; date is SQL expression text and is
	 * wrapped without any checking.
	 */
	public static String mysqlDateFun(String date) {
		return "date("+date+")";
	}
	
	/**
	 * Oracle has no date() function, so trunc is used to drop the time part of the expression.
	 */
	public static String oracleDateFun(String date) {
		return "trunc("+date+")";
	}
	
	public static String db2DateFun(String date) {
		return "date("+date+")";
	}
	
	public static String pgDateFun(String date) {
		return "date("+date+")";
	}
	
	/**
	 * Serves both MySQL and Oracle in the toString row, so those dialects get the expression back
	 * unchanged.
	 */
	public static String defaultToCharFun(String input) {
		return input;
	}
	
	/**
	 * The input is trimmed before wrapping, e.g. " col " becomes "char(col)"; a null input throws
	 * NullPointerException.
	 */
	public static String db2ToCharFun(String input) {
		return "char(" + input.trim() + ")";
	}
	
	public static String pgToCharFun(String input) {
		return input.trim() + "::text";
	}

	public static String setVariableQuery(String varName,String query){
		
		String returnQuery="";
		
		if(databaseEnum==0 || databaseEnum==4){
			query = query.replaceFirst("@var@", " ");
			returnQuery = "set "+varName + "=(" + query + " ); ";
			
		}else{
			
			// Only the first @var@ is replaced; a query without one gets the trailing ";" and no
			// INTO clause.
			query = query.replaceFirst("@var@", "into "+varName);
			
			returnQuery=query+";";
			
		}
		
		return returnQuery;
	}
	
	/**
	 * Returns what DatabaseQueryGen.createMerge builds; initialize registers it as
	 * createMergeQuery for every dialect.
	 */
	public static DatabaseQueryGenMergeInto createMergeQuery(String sourceTable) {
		return DatabaseQueryGen.createMerge(sourceTable);
	}
	
	/**
	 * The template writes the cursor's query after the returned prefix, e.g. "c1" gives "DECLARE
	 * c1 CURSOR FOR".
	 */
	public static String mysqlDeclareCursorFor(String cursorName) {
		return "DECLARE "+ cursorName + " CURSOR FOR";
	}
	
	public static String oracleDeclareCursorFor(String cursorName) {
		return "CURSOR "+ cursorName + " IS";
	}
	
	public static String db2DeclareCursorFor(String cursorName) {
		return "CURSOR "+ cursorName + " FOR";
	}
	
	public static String pgDeclareCursorFor(String cursorName) {
		return "DECLARE "+ cursorName + " CURSOR FOR";
	}
	
	/**
	 * Each dialect wrapper fixes the database code so templates call dateAdd with only date,
	 * amount and interval.
	 */
	public static String mysqlDateAdd(String date, int amount, String interval) {
		
		return commonDateAdd(0,date, amount, interval);
	}

	public static String oracleDateAdd(String date, int amount, String interval) {
		
		return commonDateAdd(1,date, amount, interval);
	}

	public static String db2DateAdd(String date, int amount, String interval) {
		return commonDateAdd(4,date, amount, interval);
	}
	
	public static String pgDateAdd(String date, int amount, String interval) {
		
		return commonDateAdd(5,date, amount, interval);
	}
		
	
	/**
	 * Shifts date by amount days or months. Only "days" and "months" are accepted; another
	 * interval or a code other than 0, 1, 4 or 5 throws RuntimeException.
	 */
	public static String commonDateAdd(int database, String date, int amount, String interval) {
		
		
		// The literal text current_date is swapped for curdate() only for MySQL; other dialects
		// receive it as written.
		if("current_date".equals(date) && database==0){
			date="curdate()";
		}
		
		if("days".equals(interval)) {

			// sign is used only by the Oracle and DB2 branches, which print Math.abs(amount) after
			// it, so amount -3 on Oracle gives "trunc(d - 3)".
			String sign="+";

			if(amount < 0) {
				sign = "-";
			}

			if(database==1) {
				
				return "trunc("+date+" "+sign+" "+Math.abs(amount)+")";
				
			} else if(database==4){
				
				return "("+date+" "+sign+" "+Math.abs(amount)+" days)";
				
			} else if(database==0){
				
				// MySQL subtracts the negated amount: amount -3 gives DATE_SUB(d,INTERVAL 3 day),
				// and amount 5 gives INTERVAL -5, which moves the date forward five days.
				return "date(DATE_SUB("+date+",INTERVAL "+ (-amount) +" day))";
				
			} else if(database==5){
				
				// PostgreSQL puts the signed amount inside the interval literal, so -3 becomes '-3
				// days'.
				return "date("+date+" + INTERVAL '"+amount+" days')";
				
			} else {
				throw new RuntimeException("Unexpected datatype - "+database);
			}	

		} else if("months".equals(interval)) {

			if(database==1) {

				// A zero month shift on Oracle returns the expression untouched, without
				// add_months.
				if(amount == 0) {
					return date;
				}

				return "add_months("+date+","+amount+")";

			} else if(database==4){

				return "("+date+" + INTERVAL '"+amount+" months')";

			} else if(database==0){

				return "date(DATE_ADD("+date+",INTERVAL "+amount+" month))";

			} else if(database==5){

				return "date("+date+" + INTERVAL '"+amount+" months')";

			}else {

				throw new RuntimeException("Unexpected datatype - "+database);

			}

		} else {

			throw new RuntimeException("Unexpected intervalType :: "+interval);

		}

	}
	
	
	public static String mysqlDateStart(String date, int amount, String interval) {
		return commonDateStart(0, date, amount, interval);
	}
	
	public static String db2DateStart(String date, int amount, String interval) {
		return commonDateStart(4, date, amount, interval);
	}
	
	public static String oracleDateStart(String date, int amount, String interval) {
		return commonDateStart(1, date, amount, interval);
	}
	
	public static String pgDateStart(String date, int amount, String interval) {
		return commonDateStart(5, date, amount, interval);
	}
	
	/**
	 * Gives the first day of the week, month or year that lies amount units from date; amount 0
	 * means the current unit and -1 the previous one.
	 */
	public static String commonDateStart(int database, String date, int amount, String interval) {
		
		if("current_date".equals(date) && database==0){
			date="curdate()";
		}
		
		if("weeks".equals(interval)) {
			
			if(database==1) {
				
				return date + " - DAYOFWEEK("+date+") + "+(amount*7 + 1);
				
			} else if(database==4){
				
				return date + " - DAYOFWEEK("+date+")" +(amount*7-1) +" day";
				
			} else if(database==0){
				
				// MySQL DAYOFWEEK returns 1 for Sunday, so amount 0 yields d + (1 - DAYOFWEEK(d))
				// days, the Sunday of d's week; amount -1 adds -6 - DAYOFWEEK(d), the Sunday one
				// week earlier.
				return "DATE_ADD("+date+",INTERVAL "+ (amount*7 + 1) +" - DAYOFWEEK("+ date +") DAY)";
				
			} else if(database==5){
				
				// date_trunc('week') returns the Monday, so amount*7 - 1 is -1 for amount 0,
				// giving the Sunday before it.
				return "(date_trunc('week',"+date+") + '"+ (amount*7 -1) +" days'::interval)::date";
				
			} else {
				
				throw new RuntimeException("Unexpected datatype - "+database);
			}
			
		} else if("months".equals(interval)) {
			
			if(database==1) { 	
				
				if(amount == 0) {
					
					return "("+date+" - DAYOFMONTH("+date+") +1 )";
					
				} else {
					
					// Shifts by amount months first, then steps back to day one of that month by
					// subtracting its day of month and adding 1.
					return "(ADD_MONTHS("+date+","+amount+") - DAYOFMONTH(ADD_MONTHS("+date+","+ amount +")) +1)";
				}
				
			} else if(database==4){
				
				// DB2 and PostgreSQL share this text: truncate to the first of the month, then add
				// amount months, so -1 gives the first of the previous month.
				return "(date_trunc('month',"+date+") + '"+ amount +" months'::interval)::date";
				
			} else if(database==0){
				
				// Goes one month short of the target and takes the day after that month's last
				// day: amount 0 gives interval + -1 month, so last_day of the previous month plus
				// one is the first of the current month.
				return "adddate(last_day(date_add("+date+",interval + " + (amount-1) + " month)) , 1)";
				
			} else if(database==5){
				
				return "(date_trunc('month',"+date+") + '"+ amount +" months'::interval)::date";
				
			} else {
				
				throw new RuntimeException("Unexpected datatype - "+database);
			}
			
		}  else if("years".equals(interval)) {
			
			if(database==1) { 
				
				
				if(amount == 0) {
					
					return "("+date+" - DAYOFYEAR("+date+") +1 )";
					
				} else {
					
					// Years are shifted in months, e.g. amount -1 gives ADD_MONTHS(d,-12), before
					// stepping back to day one of that year.
					return "(ADD_MONTHS("+date+","+(amount*12)+") - DAYOFYEAR(ADD_MONTHS("+date+","+ (amount*12) +")) +1)";
				}
				
				
			} else if(database==4){
				
				return "(date_trunc('year',"+date+") + '"+ amount +" years'::interval)::date";
				
			} else if(database==0){
				
				// makedate(year, 1) is 1 January, so amount 0 gives the start of d's own year.
				return "makedate(year("+date+") + " + (amount) + ",1)";
				
			} else if(database==5){
				
				return "(date_trunc('year',"+date+") + '"+ amount +" years'::interval)::date";
				
			} else {
				
				throw new RuntimeException("Unexpected datatype - "+database);
			}
			
		} else {
			
			throw new RuntimeException("Unexpected intervalType :: "+interval);
			
		}
		
	} 
	
	public static String mysqlDateEnd(String date, int amount, String interval) {
		return commonDateEnd(0, date, amount, interval);
	}
	
	public static String oracleDateEnd(String date, int amount, String interval) {
		return commonDateEnd(1, date, amount, interval);
	}
	
	public static String db2DateEnd(String date, int amount, String interval) {
		return commonDateEnd(4, date, amount, interval);
	}
	public static String pgDateEnd(String date, int amount, String interval) {
		return commonDateEnd(5, date, amount, interval);
	}
	
	/**
	 * Gives the last day of the month or year amount units from date; weeks are not handled here
	 * and throw like any other unknown interval.
	 */
	public static String commonDateEnd(int database, String date, int amount, String interval) {
		
		if("current_date".equals(date) && database==0){
			date="curdate()";
		}
		
		if("months".equals(interval)) {
			
			if(database==1) { 
				
				// Oracle and MySQL special-case 0 and -1: the current month's LAST_DAY, or date
				// minus its day of month, which is the last day of the previous month.
				if(amount == 0) {
					
					return "LAST_DAY("+date+")";
					
				} else if(amount == -1){
					
					return "("+date+" - DAYOFMONTH("+date+"))";
					
				} else {
					
					return "LAST_DAY(ADD_MONTHS("+date+","+amount+"))";
					
				}
				
			} else if(database==4){
				
				// Adding amount + 1 months minus a day to the month start gives the month end:
				// amount 0 gives '1 months -1 days', the last day of the current month.
				return "(date_trunc('month',"+date+") + '"+ (amount +1) +" months -1 days'::interval)::date";
				
			} else if(database==0){
				
				if(amount == 0) {
					
					return "LAST_DAY("+date+")";
					
				} else if(amount == -1){
					
					return "adddate("+date+",- DAYOFMONTH("+date+"))";
					
				} else {
					
					return "LAST_DAY(DATE_ADD("+date+", INTERVAL " + (amount) + " month))";
					
				}
				
			} else if(database==5){
				
				return "(date_trunc('month',"+date+") + '"+ (amount +1) +" months -1 days'::interval)::date";
				
			} else {
				
				throw new RuntimeException("Unexpected datatype - "+database);
			}
			
		} else if("years".equals(interval)) {
			
			if(database==1) { 
				
				if(amount == -1){
					
					return "TRUNC("+date+" -  DAYOFYEAR("+date+"))";
					
				} else {
					
					// Goes (amount + 1) * 12 months past 1 January and subtracts a day; amount 0
					// adds 12 months, giving 31 December of d's year.
					return "(ADD_MONTHS(TRUNC ("+date+",'YEAR')," + (amount+1)*12 + ")-1)";
					
				}
				
				
			} else if(database==4){
				
				return "(date_trunc('year',"+date+") + '"+ (amount) +" years'::interval)::date";
				
			} else if(database==0){				
				
				if(amount == -1){
					
					// Subtracting DAYOFYEAR(d) days lands on 31 December of the previous year,
					// which is the answer for amount -1.
					return "DATE_SUB("+date+",INTERVAL (DAYOFYEAR("+date+")) day)";
					
				} else {
					
					// From that 31 December, adding amount + 1 years gives the target year end;
					// amount 0 adds one year, giving 31 December of d's year.
					return "date_add(DATE_SUB("+date+",INTERVAL (DAYOFYEAR("+date+")) day),interval " + (amount+1) + " year)";
					
				}
				
			} else if(database==5){
				
				// amount 0 gives '1 years -1 days' after 1 January, which is 31 December of the
				// same year.
				return "(date_trunc('year',"+date+") + '"+ (amount+1) +" years -1 days'::interval)::date";
				
			} else {
				
				throw new RuntimeException("Unexpected datatype - "+database);
			}
			
		} else {
			
			throw new RuntimeException("Unexpected intervalType :: "+interval);
		}
	}
	
	public static String mysqlDateFormat(String date,String type) {
		
		return commonDateFormat(0, date, type);
	}
	
	public static String db2DateFormat(String date,String type) {
		
		return commonDateFormat(4, date, type);
	} 
	
	public static String oracleDateFormat(String date,String type) {
		
		return commonDateFormat(1, date, type);
	} 
	
	public static String pgDateFormat(String date,String type) {
		
		return commonDateFormat(5, date, type);
	} 
	
	/**
	 * The four keywords weekofyear, dayofweek, month and year return a numeric part; any other
	 * format is taken as an Oracle-style pattern.
	 */
	public static String commonDateFormat(int database,String date,String format) {
		
		if("current_date".equals(date) && database==0){
			date="curdate()";
		}
		
		if("weekofyear".equals(format)) {
			
			if(database==0) { 
				
				return "weekofyear("+date+")";
				
			} else if (database==1) { 
				
				// Oracle and PostgreSQL read the week number as text through to_char, so it is
				// turned back into a number with trunc or ::int.
				return "trunc(to_char("+date+",'ww'))";
				
			} else if(database==4){
				
				return "week("+date+")";
				
			} else if(database==5){
				
				return "to_char("+date+",'ww')::int";
				
			} else {   
				
				throw new RuntimeException("Unexpected databaseType ::"+database);
			}
			
		} else if("dayofweek".equals(format)) {
			
			
			if(database==0) { 
				
				return "dayofweek("+date+")";
				
				
			} else if (database==1) { 
				
				return "trunc(to_char("+date+",'d'))";
				
			} else if(database==4){
				
				return "dayofweek("+date+")";
				
			} else if(database==5){
				
				return "to_char("+date+",'d')::int";
				
			} else {   
				
				throw new RuntimeException("Unexpected databaseType ::"+database);
			}
			
		} else if("month".equals(format)) {
			
			if(database==0) { 
				
				return "month("+date+")";
				
			} else if (database==1) { 
				
				return "trunc(extract(month from "+date+"))";
				
			} else if(database==4){
				
				return "month("+date+")";
				
			}  else if(database==5){
				
				return "to_char("+date+",'MM')::int";
				
			} else {   
				
				throw new RuntimeException("Unexpected databaseType ::"+database);
				
			}
			
		} else if("year".equals(format)) {
			
			
			
			if(database==0) { 
				
				return "year("+date+")";
				
			} else if (database==1) { 
				
				return "trunc(extract(year from "+date+"))";
				
			} else if(database==4){
				
				return "year("+date+")";
				
			} else if(database==5){
				
				return "to_char("+date+",'YYYY')::int";
				
			} else {   
				
				throw new RuntimeException("Unexpected databaseType ::"+database);
			}
			
		} else {
			
			if(database==0) { 
				
				// MySQL needs % tokens, so "YYYY-MM-DD HH24" becomes "%Y-%m-%d %H"; tokens outside
				// these four are left as they are.
				String mysqlDateFormat = format.replaceAll("YYYY", "%Y");
				mysqlDateFormat = mysqlDateFormat.replaceAll("MM", "%m");
				mysqlDateFormat = mysqlDateFormat.replaceAll("DD", "%d");
				mysqlDateFormat = mysqlDateFormat.replaceAll("HH24", "%H");
				
				return "DATE_FORMAT("+date+",'"+mysqlDateFormat+"')";
				
			} else if (database==1) { 
				
				// Oracle, DB2 and PostgreSQL all take the pattern as given inside TO_CHAR.
				return "TO_CHAR("+date+",'"+format+"')";
				
			} else if(database==4){
				
				return "TO_CHAR("+date+",'"+format+"')";
				
			} else if(database==5){
				
				return "TO_CHAR("+date+",'"+format+"')";
				
			} else {   
				
				throw new RuntimeException("Unexpected databaseType ::"+database);
			}
			
		}
	}
	
	public static String mysqlToInt(String input) {
		
		return commonToInt(0, input);
	} 
	
	public static String oracleToInt(String input) {
		
		return commonToInt(1, input);
	} 
	
	public static String db2ToInt(String input) {
		
		return commonToInt(4, input);
	} 
	
	public static String pgToInt(String input) {
		
		return commonToInt(5, input);
	} 
	
	/**
	 * PostgreSQL casts with ::int; codes 0, 1 and 4 wrap the input in to_number, and other codes
	 * throw.
	 */
	public static String commonToInt(int database,String input) {
		
		if(database==1) {
			
			return "to_number("+input+")";
			
		} else if(database==4){
			
			return "to_number("+input+")";
			
		} else if(database==0){
			
			return "to_number("+input+")";
			
		} else if(database==5){
			
			return input+"::int";
			
		} else {
			
			throw new RuntimeException("Unexpected datatype - "+ database);
			
		}
		
	}
	
	public static String mysqlDatePart(String input,String part) {
		
		return commonDatePart(0, input, part);
	} 
	
	public static String oracleDatePart(String input,String part) {
		
		return commonDatePart(1, input, part);
	} 
	
	public static String db2DatePart(String input,String part) {
		
		return commonDatePart(4, input, part);
	} 
	
	public static String pgDatePart(String input,String part) {
		
		return commonDatePart(5, input, part);
	} 
	
	/**
	 * input is a span measured in days, possibly fractional; days_interval gives its whole days
	 * and hours_interval its leftover hours.
	 */
	public static String commonDatePart(int database,String input,String part) {
		
		if("days_interval".equals(part)) {
			
			if(database==1) {
				
				// 86400 seconds per day, then /60/60/24, returns to days before truncating, so
				// 2.75 gives 2.
				return "TRUNC((((86400*("+input+"))/60)/60)/24)";				
			} else if(database==4){
				
				return "TRUNC((((86400*("+input+"))/60)/60)/24)";
				
			} else if(database==0){
				
				return "TRUNC((((86400*("+input+"))/60)/60)/24)";
				
			} else if(database==5){
				
				// PostgreSQL reads the day field straight from the interval value with date_part.
				return "date_part('day',"+input+")";				
			} else {
				
				throw new RuntimeException("Unexpected datatype - "+database);
				
			}
			
		} else if("hours_interval".equals(part)) {	
			
			if(database==1) {     				
				// Total hours minus 24 times the whole days: 2.75 gives TRUNC(66) - 24*2 = 18.
				return "TRUNC(((86400*("+input+"))/60)/60)-24*(TRUNC((((86400*("+input+"))/60)/60)/24))";  	 				
			} else if(database==4){				
				return "TRUNC(((86400*("+input+"))/60)/60)-24*(TRUNC((((86400*("+input+"))/60)/60)/24))";				
			} else if(database==0){     				
				return "TRUNC((((86400*("+input+"))/60)/60)/24)";				
			} else if(database==5){     				
				return "date_part('hour',"+input+")";				
			}else {				
				throw new RuntimeException("Unexpected datatype - "+database);				
			}			
		} else {	
			throw new RuntimeException("Unexpected partType - "+part);
		}		
	}



	/**
	 * MySQL and DB2 give "INOUT v"; other dialects give "v OUT " for a procedure parameter.
	 */
	public static String declareOutVariable(String varName) {		
		String returnString = null;	
		if(databaseEnum==0 || databaseEnum==4){		
			returnString= "INOUT " + varName;		
		} else{
			returnString= varName + " OUT ";		
		}
		return returnString;
	}

	
	public static String setVariable(String request) {		
		String returnString = null;
		// Splits at the first '=', so "cnt=cnt+1" gives name cnt and value cnt+1, rendering "SET
		// cnt = cnt+1" or "cnt :=  cnt+1"; text with no '=' makes substring(0, -1) throw
		// StringIndexOutOfBoundsException.
		String variableName=request.substring(0,request.indexOf('='));
		String varRealValue=request.substring(request.indexOf('=')+1);
		
		if(databaseEnum==0  || databaseEnum==4){			
			returnString= "SET "+variableName+" = "+varRealValue;			
		} else{
			returnString= variableName + " :=  " + varRealValue;		
		}
		return returnString;
	}

	/**
	 * Only Oracle (code 1) uses EXECUTE IMMEDIATE; every other code gets plain EXECUTE.
	 */
	public static String executeStatement(String request) {		
		String returnString = null;			
		if(databaseEnum==1){			
			returnString= "EXECUTE IMMEDIATE " + request;			
		} else{
			returnString= "EXECUTE " + request;		
		}
		return returnString;		
	}

	/**
	 * On Oracle the statement is run as dynamic SQL, so the text from
	 * ConnectionUtil.getEscapeString is placed inside single quotes; other dialects get the
	 * request back unchanged.
	 */
	public static String executeQuery(String request) {	
		String returnString = null;			
		if(databaseEnum==1){	
			String escapeString = ConnectionUtil.getEscapeString(request, databaseEnum);			
			returnString= "EXECUTE IMMEDIATE '" + escapeString +"'";			
		}else{			
			returnString= request;			
		}
		return returnString;		
	}

	/**
	 * MySQL, DB2 and unknown codes get "select 1 from dual", a statement that changes nothing. Any
	 * status other than exactly "enable", including null, produces the disable form.
	 */
	public static String triggerChangeStatus(String tableName, String triggerName ,String status) {
		
		if(databaseEnum==0){			
			return "select 1 from dual";					
		}else if(databaseEnum==1){			
			if("enable".equals(status)){				
				return "alter trigger " +triggerName+" enable";				
			}else{				
				return "alter trigger " +triggerName+" disable";				
			}						
		}else if(databaseEnum==4){	
			return "select 1 from dual";		
		}else if(databaseEnum==5){
			if("enable".equals(status)){				
				return "alter table if exists " +tableName +" ENABLE TRIGGER " + triggerName;				
			}else{				
				return "alter table if exists " +tableName +" DISABLE TRIGGER " + triggerName;				
			}				
		}else{			
			return "select 1 from dual";			
		}			
	}

	
	/**
	 * Must run before a template is evaluated, since it registers every function and constant the
	 * templates use.
	 */
	public static void initialize(Context context,String databaseType) {
		
		// column of the function name for the database type; mysql and unknown types use column 1
		int column = 1;
		
		// Column 0 is the name templates call; columns 1 to 4 name the method for MySQL, Oracle,
		// DB2 and PostgreSQL.
		String[][] func={
					{"DateFun","mysqlDateFun","oracleDateFun","db2DateFun","pgDateFun"},
					{"declareCursorFor","mysqlDeclareCursorFor","oracleDeclareCursorFor","db2DeclareCursorFor","pgDeclareCursorFor"},
					{"dateAdd","mysqlDateAdd","oracleDateAdd","db2DateAdd","pgDateAdd"},
					{"dateStart","mysqlDateStart","oracleDateStart","db2DateStart", "pgDateStart"},
					{"dateEnd","mysqlDateEnd","oracleDateEnd","db2DateEnd", "pgDateEnd"},
					{"datePart","mysqlDatePart","oracleDatePart","db2DatePart", "pgDatePart"},
					{"dateFormat","mysqlDateFormat","oracleDateFormat","db2DateFormat", "pgDateFormat"},
					{"toInt","mysqlToInt","oracleToInt","db2ToInt", "pgToInt"},
					{"toString","defaultToCharFun","defaultToCharFun","db2ToCharFun", "pgToCharFun"}
				};
		
		if("oracle".equals(databaseType)){
			column=2;
		}else if("db2".equals(databaseType)){
			column=3;
		}else if ("postgresql".equals(databaseType)){
			column=4;
		}
		
		// Each row maps its template name to the chosen dialect's method, e.g. on PostgreSQL
		// dateAdd calls pgDateAdd.
		for(int index=0;index<func.length;index++){			
			String function=func[index][column];
			context.putFunction(func[index][0],WmUtil.class,function);	
		}
		
		
		// These helpers are registered under their own names and branch on databaseEnum each time
		// they run, instead of using the column chosen above.
		registerFunction(context, "triggerChangeStatus");

		registerFunction(context, "declareOutVariable");

		registerFunction(context, "setVariableQuery");

		registerFunction(context, "setVariable");

		registerFunction(context, "executeStatement");

		registerFunction(context, "executeQuery");

		context.setEvaluationExceptionHandler(new CrankyEvaluationExceptionHandler());
		context.putFunction("createMergeQuery", WmUtil.class, "createMergeQuery");		
		// This sets databaseEnum; running it last is enough because the registered helpers read
		// databaseEnum only when a template calls them.
		putDatabaseConstants(context,databaseType);
	}	
	
	/**
	 * The template function name and the method name are the same.
	 */
	private static void registerFunction(Context context, String name) {
		context.putFunction(name, WmUtil.class, name);
	} 
	
	private static void putDatabaseConstants(Context context,String databaseType) {
		
		// The raw type string is available to templates as $dbtype.
		context.put("dbtype", databaseType);
		
		// databaseEnum comes from ConnectionUtil, separately from the column chosen below, which
		// decides the constant values.
		databaseEnum = ConnectionUtil.getDatabaseEnumValue(databaseType);
		
		// Each row is a name followed by its MySQL, Oracle, DB2 and PostgreSQL text; an empty
		// string drops that keyword, e.g. $CREATE_PROC_AS renders nothing on MySQL, "as" on Oracle
		// and "RETURNS void as $$" on PostgreSQL.
		String[][] constants={
				{"DROP_PROC","drop procedure if exists","drop procedure","drop procedure",""},
				{"CREATE_PROC_AS","","as","","RETURNS void as $$"},
				{"CREATE_PROC_AS_INT","","as","","RETURNS int as $$"},
				{"CREATE_PROC_VAR_BEGIN","begin","","begin","DECLARE"},
				{"CREATE_PROC_VAR","declare","","declare",""},
				{"CREATE_PROC_VAR_END","","begin","","BEGIN"},
				{"CREATE_PROC","CREATE PROCEDURE","CREATE OR REPLACE PROCEDURE","CREATE OR REPLACE PROCEDURE","CREATE OR REPLACE FUNCTION"},
				{"CREATE_TRIG","CREATE TRIGGER","CREATE OR REPLACE TRIGGER","CREATE OR REPLACE TRIGGER",""},
				{"EXECUTE_SQL","","execute immediate","","execute"},
				{"END_PROC","END ; \n ;","END ; \n ;","END ;","END ; $$ LANGUAGE plpgsql ;"},
				{"IFNULL","ifnull","NVL","NVL","COALESCE"},
				{"NUMBER_DATA_TYPE","int","number","int","int"},
				{"CLOB_DATA_TYPE","clob","clob","clob","text"},
				{"BIGINT_DATA_TYPE","bigint","number","int","bigint"},
				{"FLOAT_DATA_TYPE","double(20,2)","number","double","double precision"},
				{"FLOAT_LEN_DATA_TYPE","double(20,2)","number(20,2)","double","double precision"},
				{"VARCHAR_255_ARG_DATA_TYPE","varchar(255)","varchar","varchar(255)","varchar(255)"},
				{"NUMBER_10_ARG_DATA_TYPE","int(10)","number","int","int"},
				{"DROP_TABLE","drop table if exists","drop table","drop table","drop table if exists"},
				{"DATE_TYPE","datetime","date","date","date"},
				{"DATETIME_TYPE","datetime","date","timestamp","timestamp"},
				{"VARCHAR_1000_LEN_ARG_DATA_TYPE","varchar(1000)","varchar2(1000)","varchar(1000)","varchar(1000)"},
				{"VARCHAR_DATA_TYPE","varchar","varchar2","varchar","varchar"},
				{"NUMER_LEN_DATA_TYPE","int","number(15)","int","int"},
				{"ASGN_OPR","=",":=","=",":="},	
				{"SET_OPR","SET","","SET",""},			
				{"CLOSE_BRO","()","","()","()"},
				{"SYSTEM_DATE","CURRENT_DATE","SYSDATE","CURRENT_DATE","CURRENT_DATE"},
				{"RUN_PROC","call","exec","call","call"},
				{"DUAL","DUAL","DUAL","SYSIBM.DUAL","DUAL"},
				
		};
		

		// column of the constant value for the database type; mysql and unknown types use column 1
		int column = 1;
		if("oracle".equals(databaseType)){
			column=2;
		}else if("db2".equals(databaseType)){
			column=3;
		}else if ("postgresql".equals(databaseType)){
			column=4;
		}
		
		// Each constant is put as a plain context variable, so templates reference it as $NAME.
		for(int ind=0;ind<constants.length;ind++){	

			context.put(constants[ind][0],constants[ind][column]);

		}
		
		
	}
		
	/**
	 * Parses input as a template, renders it with context, and throws if the output reports a null
	 * or undefined variable.
	 */
	public static String evaluateAsString(WebMacro wm,Context context,String input) throws Exception{
		Template t = new StringTemplate(wm.getBroker(), input);
		t.parse();
		String content = t.evaluateAsString(context);

		// Only the first occurrence of each marker is examined.
		String[] keys = new String[]{"Value is null: $","undefined variable: $"};
		for(String k : keys){
			// A marker with no following space is let through, because the next check needs a
			// space to end the variable name.
			if(content.indexOf(k) >= 0){
				int indexOfK = content.indexOf(k);
				int indexOfAfterSpace = content.indexOf(" ", indexOfK+k.length());
				if(indexOfAfterSpace > 0){
					logger.log(Level.INFO,"*****************************");
					logger.log(Level.INFO,"String input: "+input);
					logger.log(Level.INFO,"String content: "+content);
					logger.log(Level.INFO,"Context map = "+context.getMap());
					// The message runs from the marker to the next space, e.g. output "...
					// undefined variable: $foo from t" gives "undefined variable: $foo".
					String excmsg = content.substring(indexOfK, indexOfAfterSpace);
					throw new Exception(excmsg);
				}
			}
		}
		return content;
	}
	
	/**
	 * Renders a sample query with Oracle constants only, so $IFNULL becomes NVL and the logged
	 * result is "SELECT NVL (NULL, 0) from dual".
	 */
	public static void main(String[] args) throws Exception{
		
		WebMacro wm = new WM();
		
		Context context = wm.getContext();
		
		putDatabaseConstants(context, "oracle");
		
		String input = "SELECT $IFNULL (NULL, 0) ";
		input += "from dual";
		
		logger.log(Level.INFO," context "+(context.getMap())); 
		
		String output = evaluateAsString(wm, context, input);
		
		logger.log(Level.INFO,"final query = "+output);
	}

}
