/*
 * Builds the in-memory list of test cases from files on disk. load empties the shared list and
 * then walks a path. A plain file is read directly, and a directory is scanned recursively. A file
 * becomes a TestUseCases only if its name splits on '-' into at least two parts, and it is added
 * only if its init against the Spring context does not return a negative value. Callers read the
 * result through getTestUseCasesArry, which returns this same live list.
 */
package com.alvavia.sfip.module.util.serviceapitest;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * 对一个目录进行判断，如果是文件，
 * 就读取文件的内容，作为输入参数，组合成  TestUseCases类型，塞到 List<TestUseCases> testUseCases里面。
 * 假如是目录，就遍历目录，依次读目录下每一个文件的内容。需要递归处理下自目录的情况。
 *
 */
@Service("loadTestUseCasesArray")
@Scope("singleton")
public class LoadTestUseCasesArray {
	private static final Logger logger = LoggerFactory.getLogger(LoadTestUseCasesArray.class);
    /**
     * The single list filled by load and handed out as-is by getTestUseCasesArry.
     */
    private ArrayList<TestUseCases>  testUseCases = new ArrayList<TestUseCases>();

	/**
	 * 返回文件列表
	 * @param strPath
	 */
	private static File[] listFiles(String strPath) throws Exception   
	{  
	    File dir = new File(strPath);  
	    File[] allFiles=dir.listFiles();  
	    // listFiles returns null when the path is not a readable directory. That case becomes an
	    // exception, which aborts the whole load.
	    if(allFiles==null)
	    	throw new Exception("new File("+strPath+").listFiles() is null");
            
	    for(File file:allFiles){  
	    	logger.info(file.getAbsolutePath());
	    }  
	    return allFiles;
	}  
	
	/**
	 * 先清空，再读取load
	 * @param filePath
	 */
	public synchronized void load(String filePath,ApplicationContext applicationContext) throws Exception {
		// The list is cleared first, so a load that fails part way leaves a partly filled list,
		// not the previous contents.
		testUseCases.clear();
		loadPath(filePath,applicationContext);
	}
	/**
	 * 读取load
	 * @param filePath
	 */
	private synchronized void loadPath(String filePath, ApplicationContext applicationContext) throws Exception {
		File fileInFilePath = new File(filePath);
		File[] fileList = null;
		if(fileInFilePath.isFile()){
			loadFile(fileInFilePath,applicationContext);
			return ;
		}
		fileList = listFiles(filePath);
		int listLen = fileList.length;
		if(listLen==0)
			return ;
		for (int i=0;i<listLen;i++){
			File tFile = fileList[i];
			if(tFile.isFile()){
				loadFile(tFile,applicationContext);
			} else {
				loadPath(tFile.getPath(),applicationContext);
			}
		}
	}
	private void loadFile(File file, ApplicationContext applicationContext) {
		String fileName = file.getName();
		// Example: 'orderService-query-01-000000.json' gives serviceName orderService and
		// methodName query. Its fourth part '000000.json' is cut at the dot to give the expected
		// code '000000'. The third part is not used.
		String[] strArray = fileName.split("-");
		if(strArray == null || strArray.length<2)
			return ;
		TestUseCases tuc = new TestUseCases();
		tuc.setServiceName(strArray[0]);
		tuc.setMethodName(strArray[1]);
		tuc.setName(fileName);
		// The expected code is set only when there are four or more parts; otherwise it stays
		// null.
		if(strArray.length>3){
			tuc.setExpectedCode(strArray[3]);
			int pointPos = tuc.getExpectedCode().indexOf(".");
			// The test is pointPos > 0, so a code that starts with a dot is kept unchanged.
			if(pointPos>0)
			    tuc.setExpectedCode(tuc.getExpectedCode().substring(0, pointPos));			
		}
		try {
			tuc.setRequestJsonString(FileUtils.readFileToString(file));
			// init returns -1 for type or conversion problems and 1 to 4 for lookup errors. The >=
			// 0 test therefore also keeps cases whose bean or method lookup failed.
			if(tuc.init(applicationContext)>=0)
			    testUseCases.add(tuc);
		} catch (Exception e) {
			e.printStackTrace();
			return ;
		}
	}
	public ArrayList<TestUseCases>  getTestUseCasesArry() {
		return testUseCases;
	}
}
