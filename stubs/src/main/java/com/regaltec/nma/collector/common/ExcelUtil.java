/*
 * Stand-in for outside code (com.regaltec, served by no registry): the members this project calls,
 * written from its callers. .xls workbooks through Apache POI HSSF.
 */
package com.regaltec.nma.collector.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class ExcelUtil {

	/**
	 * Every row of the sheet (row 0 the header), each cell as the text it shows, blank cells as "",
	 * every row as wide as the widest; null when the file or the sheet is missing.
	 */
	public static synchronized String[][] readExcelToTable(String fileName, String sheetName) {
		File file = new File(fileName);
		if (!file.isFile()) {
			return null;
		}
		try (Workbook wb = open(file)) {
			Sheet sheet = wb.getSheet(sheetName);
			if (sheet == null) {
				return null;
			}
			int rows = sheet.getLastRowNum() + 1;
			int cols = 0;
			for (Row row : sheet) {
				cols = Math.max(cols, row.getLastCellNum());
			}
			DataFormatter formatter = new DataFormatter();
			String[][] table = new String[rows][cols];
			for (int r = 0; r < rows; r++) {
				Row row = sheet.getRow(r);
				for (int c = 0; c < cols; c++) {
					Cell cell = row == null ? null : row.getCell(c);
					table[r][c] = cell == null ? "" : formatter.formatCellValue(cell);
				}
			}
			return table;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Creates the file and/or the sheet with the title row when absent; an existing sheet is left
	 * alone. Returns 0, or -1 on failure.
	 */
	public static synchronized int write(String fileName, String sheetName, String[] titleRow) {
		File file = new File(fileName);
		try (Workbook wb = file.isFile() ? open(file) : new HSSFWorkbook()) {
			if (wb.getSheet(sheetName) != null) {
				return 0;
			}
			fill(wb.createSheet(sheetName).createRow(0), titleRow);
			save(wb, file);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Adds a row after the last one; returns its index, or -1 when the file or sheet is missing.
	 */
	public static synchronized int append(String fileName, String sheetName, final String[] row) {
		return change(fileName, sheetName, sheet -> {
			int index = sheet.getPhysicalNumberOfRows() == 0 ? 0 : sheet.getLastRowNum() + 1;
			fill(sheet.createRow(index), row);
			return index;
		});
	}

	/**
	 * Sets one cell and saves; returns 0, or -1 on failure. The trailing arguments are not used.
	 */
	public static synchronized int edit(String fileName, String sheetName, final String value, final int rowIndex,
			final int colIndex, int unusedRow, int unusedCol, String unused1, String unused2) {
		return change(fileName, sheetName, sheet -> {
			Row row = sheet.getRow(rowIndex);
			if (row == null) {
				row = sheet.createRow(rowIndex);
			}
			row.createCell(colIndex).setCellValue(value);
			return 0;
		});
	}

	/**
	 * Applies the change to the sheet of an existing file and saves it; -1 when the file or sheet is
	 * missing or the change fails.
	 */
	private static int change(String fileName, String sheetName, java.util.function.ToIntFunction<Sheet> change) {
		File file = new File(fileName);
		if (!file.isFile()) {
			return -1;
		}
		try (Workbook wb = open(file)) {
			Sheet sheet = wb.getSheet(sheetName);
			if (sheet == null) {
				return -1;
			}
			int result = change.applyAsInt(sheet);
			save(wb, file);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public static String getTimeDescription() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	public static String getDayDescription() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	public static String getLastDayDescription() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -1);
		return new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
	}

	public static String getWeekDescription() {
		return new SimpleDateFormat("YYYY'W'ww").format(new Date());
	}

	private static Workbook open(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			return new HSSFWorkbook(in);
		}
	}

	private static void fill(Row row, String[] values) {
		for (int c = 0; values != null && c < values.length; c++) {
			row.createCell(c).setCellValue(values[c] == null ? "" : values[c]);
		}
	}

	private static void save(Workbook wb, File file) throws IOException {
		if (file.getAbsoluteFile().getParentFile() != null) {
			file.getAbsoluteFile().getParentFile().mkdirs();
		}
		try (OutputStream out = new FileOutputStream(file)) {
			wb.write(out);
		}
	}
}
