package com.alvavia.sfip.module.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SfipFileUtils {
	public static final int KIND_FOLDER = 1;
	public static final int KIND_FILE = 2;

	/**
	 * The sorted names in dir (accepted by filter when one is given) of sub-folders (kind 1) or of
	 * files (kind 2); null when dir is no folder.
	 */
	public static String[] enumerationFileNames(String dir, FilenameFilter filter, int kind) {
		File folder = new File(dir);
		File[] files = filter == null ? folder.listFiles() : folder.listFiles(filter);
		if (files == null) {
			return null;
		}
		List<String> names = new ArrayList<String>();
		for (File file : files) {
			if (kind == KIND_FOLDER ? file.isDirectory() : file.isFile()) {
				names.add(file.getName());
			}
		}
		String[] result = names.toArray(new String[0]);
		Arrays.sort(result);
		return result;
	}
}
