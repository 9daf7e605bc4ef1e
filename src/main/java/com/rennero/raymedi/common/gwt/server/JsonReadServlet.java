/*
 * Serves query results as a JSON object that is printed piece by piece. processRequest handles
 * both GET and POST. It copies the request parameters and three session attributes into a map,
 * asks CommonAjaxUtil for one ResultSet per semicolon-separated ajax id, and streams the rows
 * through writeRows into a single "data" array. It then appends the column names and types, echoes
 * every request parameter and ends with a sentinel key. The getResult overloads implement DBRead
 * with the same lookup and convert it into a Result through DatabaseUtil.
 */
package com.rennero.raymedi.common.gwt.server;

import com.rennero.raymedi.common.gwt.client.DBRead;
import com.rennero.raymedi.common.gwt.client.Result;
import com.rennero.raymedi.common.util.CommonAjaxUtil;
import com.rennero.raymedi.common.util.CommonUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.DebugUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Servlet implementation class JsonReadServlet.
 */
public class JsonReadServlet extends HttpServlet implements DBRead{
	
	/**
	 * get logger
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
    final private static Logger logger = Logger.getLogger("JsonReadServlet.class"); //$NON-NLS-1$
	
	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	@Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	}
	
	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	@Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	}
	
	@SuppressWarnings({ "serial", "rawtypes", "unchecked" })
	private void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		ResultSet resultSet = null;
		
		// Start time for the elapsed time that is logged after the whole response is written.
		long time = System.currentTimeMillis();
		Enumeration paramNames = request.getParameterNames();
		HashMap map = new HashMap();
		
		JSONObject parameters = new JSONObject();
		
        PrintWriter writer = response.getWriter();
        response.setContentType("text/plain");
        String cache = request.getParameter("cache"); //$NON-NLS-1$
        // The cache parameter is compared without regard to case; any other value, or none, sends
        // the no-cache headers. The two-week product, 1000*60*60*24*7*2 = 1,209,600,000 ms, still
        // fits in an int.
        if("enable".equalsIgnoreCase(cache)){ //$NON-NLS-1$
        	logger.log(Level.INFO,new StringBuilder(51)
		    	.append(" Cache control ################# ").append( cache).toString()) ;//$NON-NLS-1$
			
        	response.setHeader("Pragma", null); //$NON-NLS-1$
        	response.setHeader("Cache-Control", null); //$NON-NLS-1$
        	response.setHeader("Expires", null); //$NON-NLS-1$
        	// Sets the Expires header field to cache for 2 weeks
        	response.setDateHeader("Expires", System.currentTimeMillis() + (1000 * 60 * 60 * 24 * 7 * 2)); //$NON-NLS-1$
        }else{
        	response.setHeader("Pragma", "no-cache");  //$NON-NLS-1$  //$NON-NLS-2$
            response.setHeader("Expires", "0"); //$NON-NLS-1$  //$NON-NLS-2$
            response.setHeader("Cache-Control", "no-store");  //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        try {        	
	        while (paramNames.hasMoreElements()) {
	          Object input = paramNames.nextElement();
	          if(input instanceof String){
	              String paramName = (String)input;
	              String paramValue = request.getParameter(paramName);
	              // The map is what the lookup receives, so each request parameter becomes a
	              // lookup input.
	              map.put(paramName, paramValue);
	              parameters.put(paramName, paramValue);
	            }
	        }
	        
	        // These puts come after the request parameters, so a session value replaces a request
	        // parameter of the same name; an absent session attribute is stored as null.
	        map.put("HQ_DEFA_USER", (String)request.getSession().getAttribute("LOGIN_ID"));//$NON-NLS-1$ 
	        map.put("SHOW_AREA", (String)request.getSession().getAttribute("SHOW_AREANAME"));//$NON-NLS-1$
	        map.put("DSNAME", (String)request.getSession().getAttribute("dsname"));//$NON-NLS-1$

	    	// "ajax_id" is preferred and "ajaxid" is only the fallback.
	    	String ajaxId = (String) map.get("ajax_id"); //$NON-NLS-1$
	    	if(ajaxId==null){//$NON-NLS-1$
	    		ajaxId = (String)map.get("ajaxid"); //$NON-NLS-1$
	    	}
	    	
	    	CommonAjaxUtil.setDefaultValues(map);	    	
	    	
	    	JSONArray colNames = new JSONArray();
	    	JSONArray colTypes = new JSONArray();
	    	
	    	// The opening of the JSON is printed before any query runs, so a failure from here on
	    	// leaves partial output followed by "<<error>>".
	    	writer.print("{\"data\":");//$NON-NLS-1$
	    	writer.print("[");//$NON-NLS-1$
	    	if(ajaxId!=null){
	    		String[] strAjaxIds = null;
	    		// Only a ';' after the first character splits the id: "a;b" gives [a, b], "a;b;"
	    		// also gives [a, b] because split drops trailing empties, and ";a" stays the
	    		// single id ";a".
	    		if(ajaxId.indexOf(';')>0){
	    			strAjaxIds = ajaxId.split(";");	 //$NON-NLS-1$
	    		}else{
	    			strAjaxIds = new String[]{ajaxId};
	    		}
	    		int len = 0;
	    		int rowsAdded = 0;

	    		
	    		for(String ajaxid : strAjaxIds){
	    			// Each id in turn replaces ajax_id in the shared map, so each lookup sees one
	    			// id; the map keeps the last id afterwards.
	    			map.put("ajax_id", ajaxid);	 //$NON-NLS-1$
	    			resultSet = CommonAjaxUtil.getAutoCompleteResultSet(map);
	    			JSONArray data = new JSONArray();
	        	    
	        		// column names and types are taken from the first result set only; rowsAdded
	        		// counts the rows of every set so far, so each later row is written after a comma
	        		if(len > 0 ){
	    				rowsAdded = writeRows(writer, resultSet, null, null, rowsAdded);
	        		}else{
	        			rowsAdded = writeRows(writer,resultSet,colNames, colTypes, rowsAdded);
	        		}
	        		len++;
	    			// Each result set and its connection are closed as soon as its rows are
	    			// written, and the variable is nulled so the finally block does not close it
	    			// again.
	    			CommonUtil.closeResultSetConnection(resultSet);
	    			resultSet = null;
	    		}
	    	}else{
	    		// With no id at all the lookup runs once on the map as it is. The row count starts
	    		// at 0, so the first row gets no leading comma, and the finally block closes this
	    		// result set.
	    		resultSet = CommonAjaxUtil.getAutoCompleteResultSet(map);
	    	    JSONArray data = new JSONArray();
		    	
		    	writeRows(writer,resultSet,colNames, colTypes, 0);
	    	}
	    	
	    	
	    	writer.print("],");//$NON-NLS-1$
	    	// Both arrays stay empty if no result set filled them.
	    	writer.print("\"columnNames\":" + colNames.toString());//$NON-NLS-1$
	    	writer.print(",");//$NON-NLS-1$
	    	writer.print("\"columnTypes\":" + colTypes.toString());//$NON-NLS-1$
	    	
	    	writer.print(",");//$NON-NLS-1$
	    	
	    	// Add parameters to the response
	    	Enumeration eParams = request.getParameterNames();
	        // Every echoed parameter is followed by a comma, which the sentinel key at the end
	        // absorbs.
	        while (eParams.hasMoreElements()) {
	          Object input = eParams.nextElement();
	          if(input instanceof String){
	              String paramName = (String)input;
	              String paramValue = request.getParameter(paramName);
	              map.put(paramName, paramValue);
	              writer.print(JSONObject.quote(paramName) + ":" + JSONObject.quote(paramValue) + ",");//$NON-NLS-1$ //$NON-NLS-2$
	            }
	        }
	    	
	        // The sentinel key closes the object validly whether or not any parameter was echoed.
	        writer.print("\"a____endlimiter\":\"\"}");//$NON-NLS-1$
	    	
	    	long timeEnd = System.currentTimeMillis();
	    	logger.log(Level.INFO,new StringBuilder(56) 
		    	.append(" .... total time took to process: ").append(timeEnd - time).append(" milliseconds. ").toString());  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$//$NON-NLS-4$
	    	// On success the writer is closed here and nulled.
	    	writer.close();
	    	writer = null;
		} catch (Exception e) {
			logger.log(Level.SEVERE,"1) Json servlet error while sending response ", e); //$NON-NLS-1$
			logger.log(Level.INFO,new StringBuilder(37) 
		    	.append("request=").append(DebugUtil.getRequestDetails(request).toString()).toString());  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$//$NON-NLS-4$
			
			try{
				// The error marker is appended to whatever was already printed.
				writer.write("<<error>>");
				writer.close();
			}catch(Exception ee){
				logger.log(Level.SEVERE,"2) Json servlet error while sending response ", ee); //$NON-NLS-1$
			}
		}finally{
			// Closes a result set still open, whether from the single-lookup path or from a loop
			// pass that threw before its own close.
			if (resultSet != null)
				CommonUtil.closeResultSetConnection(resultSet);
		}
	}
	

	/**
	 * Writes the rows of the result set as JSON arrays and, when the arrays are given,
	 * fills in the column names and types.
	 * @param writer
	 * @param resultSet
	 * @param jsonTopElement
	 * @param jsonSecondElement
	 * @return number of rows written
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	private static  int writeRows(PrintWriter writer, ResultSet resultSet,JSONArray jsonTopElement,JSONArray jsonSecondElement, int rowAdded ) throws Exception{
		JSONArray data;
		ResultSetMetaData rsMetaData;
		Date d ;
		
		rsMetaData = resultSet.getMetaData();
		
		int numberOfColumns = rsMetaData.getColumnCount();

		// Names and types are filled only when both arrays are given; callers pass null for every
		// set after the first, so the first set defines the columns.
		if(jsonSecondElement!=null && jsonTopElement!=null){
			for (int j = 0; j < numberOfColumns; j++) {
				// column names and types
				String cName = rsMetaData.getColumnName(j+1);
				String colType = rsMetaData.getColumnTypeName(j+1);
				// A NUMBER column with any positive precision, for example 10, is reported as
				// DECIMALNUMBER; one reporting precision 0 stays NUMBER.
				if("NUMBER".equalsIgnoreCase(colType) && rsMetaData.getPrecision(j+1)>0) {//$NON-NLS-1$
					colType ="DECIMALNUMBER" ;//$NON-NLS-1$
				}
				// Column names are upper-cased; types keep the driver's spelling.
				jsonTopElement.put(j, cName.toUpperCase());
				jsonSecondElement.put(j, colType);
			}
		}
		while(resultSet.next()){
			// The count carries on from the caller. If the first set writes 3 rows and returns 3,
			// the next call raises it to 4 and prints a comma before its first row. If the first
			// set is empty it returns 0, so the next set's first row gets no comma.
			rowAdded++;
			data = new JSONArray();
			if(rowAdded > 1 ){
				writer.print(",") ;//$NON-NLS-1$
			}
			for (int j = 0; j < numberOfColumns; j++) {
				String dataStr = null;
				
				// dates and timestamps are written in ISO format
				int colType = rsMetaData.getColumnType(j+1);
				// Timestamps go through epoch millis to a java.util.Date before the ISO formatter;
				// dates are formatted directly; every other type is read as a string.
				if(Types.TIMESTAMP== colType){//$NON-NLS-1$
					java.sql.Timestamp ts = resultSet.getTimestamp(j+1);	
					if(ts!=null ){
						d = new java.util.Date(ts.getTime()) ;
						dataStr = DatabaseUtil.isoDTF.format(d);
					}
				}else  if(Types.DATE== colType ){//$NON-NLS-1$
				
				    java.sql.Date dt= resultSet.getDate(j + 1);
				    if (dt != null) {
				    	dataStr = DatabaseUtil.isoDTF.format(dt);
				    }
				}else{
				    dataStr = resultSet.getString(j+1);
				}
				
				// SQL nulls, including null dates and timestamps, become JSON null; every other
				// value is written as a string.
				if(dataStr==null){
					data.put(j,JSONObject.NULL);
				}else{
					data.put(j,dataStr);
				}
			}
			// Each row is printed as its own JSON array, in column order.
			writer.print(data.toString());
		}
		
		return rowAdded;
	}
	
	/**
	 * get result map/set passing query and db
	 * @param query 
	 * @param db
	 * @return Result
	 */
	@Override
	public Result getResult(String query, String db) {
		// The query and db are passed to the map-based lookup under the keys "query" and "db".
		Map map = new HashMap();
		map.put("query", query); //$NON-NLS-1$
		map.put("db", db); //$NON-NLS-1$
		return getResult(map);
	}

	/**
	 * get result passing query
	 * @param query
	 * @return Result
	 */
	@Override
	public Result getResult(String query) {
		// Uses a null db.
		return getResult(query, null);
	}

	/**
	 * get result map/set passing map
	 * @param map
	 * @return Result
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Result getResult(Map map) {
		ResultSet resultSet = null;
		Result rs = null;
		try {
			// Any exception in the lookup or the conversion is logged, and null is returned.
			resultSet = CommonAjaxUtil.getAutoCompleteResultSet(map);
			Map resultSetMap = DatabaseUtil.getResultSetHashMap(resultSet);
			rs = new Result(
					(ArrayList<String>) resultSetMap.get("columnNames"),   //$NON-NLS-1$ 
					(ArrayList<Object>) resultSetMap.get("data"));  //$NON-NLS-1$
		} catch (Exception e) {
			logger.log(Level.SEVERE,"exception",e); //$NON-NLS-1$
		}finally{
			try{
				if (resultSet != null) {
					// The connection is reached through the result set's statement and closed;
					// this runs even when the conversion failed.
					Connection connection = resultSet.getStatement()
							.getConnection();
					connection.close();
				}
			} catch(Exception e){
				logger.log(Level.SEVERE,"exception",e); //$NON-NLS-1$
			}
		}
		return rs;
	}
}
