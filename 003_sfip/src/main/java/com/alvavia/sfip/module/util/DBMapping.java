package com.alvavia.sfip.module.util;

import javax.sql.DataSource;

/**
 * The DataSource that DBSimpleOpt takes its connections from.
 */
public class DBMapping {
	private DataSource dataSource;

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}
}
