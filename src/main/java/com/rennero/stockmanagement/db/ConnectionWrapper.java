/*
 * Supplies JDBC connections through ConnectionUtil, using a named data source when the configured
 * base product equals BASE_PRODUCT_DE and the default connection otherwise. Any failure while
 * getting a connection is rethrown as SQLException with the original cause.
 */
package com.rennero.stockmanagement.db;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.stockmanagement.util.Constants;
import com.rennero.stockmanagement.util.Utils;

import java.sql.Connection;
import java.sql.SQLException;

import org.springframework.jdbc.datasource.AbstractDataSource;

public class ConnectionWrapper extends AbstractDataSource
{

	@Override
	public Connection getConnection() throws SQLException
	{
		try
		{	
			if (Utils.getBaseProduct().equals(Constants.BASE_PRODUCT_DE)) {
				String dsName = Utils.getDEDsName();
		        return ConnectionUtil.getConnection(dsName);
			} else {
				return ConnectionUtil.getConnection();
			}
		} catch (Exception e) {
			throw new SQLException(e);
		}
	}

	/**
	 * The given credentials are not used, and no base-product check is made, so this overload
	 * always returns the default connection.
	 */
	@Override
	public Connection getConnection(String username, String password) throws SQLException
	{
		try
		{
			return ConnectionUtil.getConnection();
		} catch (Exception e) {
			throw new SQLException(e);
		}
	}

}
