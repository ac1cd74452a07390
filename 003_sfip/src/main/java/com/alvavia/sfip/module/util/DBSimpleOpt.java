/*
 * Runs one parameterized SQL insert, update or delete on a connection taken from the DBMapping
 * data source, then closes the statement and the connection.
 */
package com.alvavia.sfip.module.util;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class DBSimpleOpt {
	
	private DBMapping opt;

	public DBMapping getOpt() {
		return opt;
	}

	public void setOpt(DBMapping opt) {
		this.opt = opt;
	}

	/**
	 * 封装了JDBC增加、删除、更新操作
	 */
	public int executeUpdate(String sql, Object... params) throws Exception {
		int result = 0;

		PreparedStatement pstmt = null;
		// The connection is taken before the try block, so opt must be set first.
		Connection connection = opt.getDataSource().getConnection();
		try {
			pstmt = connection.prepareStatement(sql);
			if (params != null) {
				for (int i = 0; i < params.length; i++) {
					// JDBC parameter indexes start at 1, so params[0] fills the first placeholder.
					pstmt.setObject(i + 1, params[i]);
				}
			}
			result = pstmt.executeUpdate();
		} finally {
			if (pstmt != null) {
				// Close failures are printed and swallowed, so the connection is still closed.
				try {
					pstmt.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

}
