/*
 * Provides the file operations the trust pool uses to store certificate text and downloaded
 * content. Both writeFile overloads first classify the path with checkFilePathSanity, let
 * createFileOrDirectoryToPath build missing parents and an empty file, and then overwrite that
 * file. writePEMToFile appends instead and creates no directories. Failures are returned as
 * TrustPoolErrorCode values rather than thrown. CopyFile builds a move out of the stream writer.
 * The CA file path is fetched from the DBManager instance on each call.
 */
package com.dalvalio.trustpool.utils;

import com.dalvalio.trustpool.constant.DBConstants;
import com.dalvalio.trustpool.constant.TPConstants;
import com.dalvalio.trustpool.constant.TPConstants.TrustPoolErrorCode;
import com.dalvalio.trustpool.db.DBManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class FileUtil{

    private static final Logger logger= TPLogger.getLogger();
    // write PEM into file
    // file path : DBManager.getInstance().getCAFilePath()
    // file path : IMPORT_PRIVATE_CERTS_FILE_PATH
	public static TrustPoolErrorCode writeAutoDownLoadToFile(String formatedString) {
		// This overwrites the CA file, so any certificates already in it are replaced by the given
		// text. getBytes uses the platform default charset, and a null string throws
		// NullPointerException here.
		TrustPoolErrorCode errorCode = FileUtil.writeFile(DBManager.getInstance().getCAFilePath(),
				formatedString.getBytes());
		logger.info(errorCode);
		logger.info(TPConstants.getErrorString(errorCode));
		// A failure is only logged here; the caller still receives the original code.
		if( !TrustPoolErrorCode.TP_OK.equals(errorCode) ){
			logger.info("failed to import auto download pem to bundle");
		}
		return errorCode;
	}
    

    // append the PEM to the given file
    public static TrustPoolErrorCode writePEMToFile(String content, String filePath){
        // The true argument opens the file in append mode, so repeated calls accumulate PEM
        // blocks. A missing file is created, but a missing parent directory makes the open fail
        // and gives TP_I_O_ERROR.
        try (FileWriter writer = new FileWriter(new File(filePath), true)) {
            writer.write(content);
        } catch (IOException e) {
        	TPLogger.logStackTrace(e);
            e.printStackTrace();
            return TrustPoolErrorCode.TP_I_O_ERROR;
        }
        

        return TrustPoolErrorCode.TP_OK;
    }
    public static TrustPoolErrorCode writePrivatePEMToFile( String content){
        return writePEMToFile( content, DBManager.getInstance().getCAFilePath());
    }

    public  static TrustPoolErrorCode writePrivatePEMToImportFile(String content){
        return writePEMToFile( content, DBConstants.IMPORT_PRIVATE_CERTS_FILE_PATH);
    }


     public static final Result<byte[]> readFile(String filePath) {
        Result<byte[]> res = Result.generateSuccessResult(null);
 
        TrustPoolErrorCode errorCode = checkFilePathSanity(filePath);
        // TP_OK means an absolute file path, so absolute and relative file paths are both read.
        // Blank, overlong and trailing-slash directory paths return their own code without
        // reading.
        if( ! errorCode.equals(TrustPoolErrorCode.TP_OK) && ! errorCode.equals(TrustPoolErrorCode.TP_FILE_PATH_RELATIVE_FILE)){
            res.setErrorCode(errorCode);
            logger.error("file path is not pointing at a file");
            return res;
        }

        logger.info("start to read file from: " + filePath);
        File file = new File(filePath);
        // The buffer is sized from the file length at this moment. A missing file has length 0,
        // and the open below then fails with TP_FILE_NOT_FOUND.
        byte[] content = new byte[(int)file.length()];
        try (FileInputStream inputStream = new FileInputStream(file)) {
            inputStream.read(content);
            res.setValue(content);
            return res;
        } catch (FileNotFoundException e) {
            res.setErrorCode(TrustPoolErrorCode.TP_FILE_NOT_FOUND);
            e.printStackTrace();
            TPLogger.logStackTrace(e);
        } catch (IOException e) {
            res.setErrorCode(TrustPoolErrorCode.TP_I_O_ERROR);
            e.printStackTrace();
            TPLogger.logStackTrace(e);
        }

        return res;
    }
    public static final TrustPoolErrorCode deleteFile(String filePath){
        File file = new File(filePath);
        
        // File.delete returns false both when the file is absent and when deletion fails, so both
        // cases give TP_DELETE_FILE_ERROR.
        if (file.delete()) {    	
        	return TrustPoolErrorCode.TP_OK;
        }
        return TrustPoolErrorCode.TP_DELETE_FILE_ERROR;
    }
    public static final TrustPoolErrorCode writeFile(String filePath, byte[] content){
    	// For a trailing-slash path this step creates a directory and returns TP_OK. Opening that
    	// directory below then fails, and the method returns TP_FILE_NOT_FOUND.
    	TrustPoolErrorCode errorCode = createFileOrDirectoryToPath(filePath);
    
    	
    	if( TrustPoolErrorCode.TP_OK != errorCode ){
    		logger.info(errorCode);
    		logger.info(TPConstants.getErrorString(errorCode));
    		logger.info("failed to write content to file");
    		return errorCode;
    	}

        File file = new File(filePath);
        // Without an append flag the stream truncates, so any earlier content is replaced.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(content);
            fos.flush();
            return TrustPoolErrorCode.TP_OK;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return TrustPoolErrorCode.TP_FILE_NOT_FOUND;
        } catch (IOException e) {
            e.printStackTrace();
            return TrustPoolErrorCode.TP_I_O_ERROR;
        }
    }

    public static final TrustPoolErrorCode createFileOrDirectoryToPath(String filePath){
    	TrustPoolErrorCode errorCode=checkFilePathSanity(filePath);
    	File dstFile=null;
    	// The sanity code selects the action. Blank or overlong paths pass their code through,
    	// directory paths are created as directories, and file paths get their parents plus an
    	// empty file.
    	switch(errorCode){
    	case TP_FILE_PATH_BLANK:
    	case TP_FILE_PATH_TOO_LONG:
    		return errorCode;
    	case TP_FILE_PATH_ABSOLUTE_DIRECTORY:
    	case TP_FILE_PATH_RELATIVE_DIRECTORY:
    		dstFile = new File(filePath);
    		if( ! dstFile.exists() ){		
        		if(dstFile.mkdirs()){
        			return TrustPoolErrorCode.TP_OK;
        		}
        		return TrustPoolErrorCode.TP_I_O_ERROR;
    		}else{
    			// An existing non-directory at a directory path is deleted and recreated as a
    			// directory, and TP_OK is returned whatever those two calls return.
    			if( ! dstFile.isDirectory() ){
    				dstFile.delete();
    				dstFile.mkdirs();
    			}
    			return TrustPoolErrorCode.TP_OK;
    		}
    	// Both file cases fall through to TP_OK, which checkFilePathSanity returns for an absolute
    	// file path.
    	case TP_FILE_PATH_RELATIVE_FILE:
    	case TP_FILE_PATH_ABSOLUTE_FILE:
    		
    	case TP_OK:
    		//check that the parent file path is not exist, create parent file path path
    		dstFile = new File(filePath);
    		File parentFile = dstFile.getParentFile();
            // For a bare name such as "ca.pem", getParentFile is null and the file is created
            // relative to the working directory.
            if( parentFile == null){
            	// plain file name, nothing to create above it
            }else if( !parentFile.exists()){
            	parentFile.mkdirs();
            }else{
            	if( !parentFile.isDirectory()){
            		parentFile.delete();
            		parentFile.mkdirs();
            	}
            }    		
            
            try {
    			// createNewFile leaves an existing file untouched and returns false, so this step
    			// only guarantees the file exists.
    			dstFile.createNewFile();
    		} catch (IOException e) {
    			e.printStackTrace();
    			return TrustPoolErrorCode.TP_I_O_ERROR;
    		}   			
    		return TrustPoolErrorCode.TP_OK;
    	// checkFilePathSanity returns only the six codes handled above, so its result never
    	// reaches this branch.
    	default:
    		logger.error("erroCode is wrong");
    		return TrustPoolErrorCode.TP_FILE_PATH_WRONG;    		
    	}    	
     }	
    
    public static final TrustPoolErrorCode checkFilePathSanity(String path){
    	logger.info("check sanity of " + path);
    	// Examples: "  " is blank, "certs/" is a relative directory, "ca.pem" is a relative file,
    	// "/opt/ca/" is an absolute directory and "/opt/ca.pem" gives TP_OK. The length limit is
    	// checked against the untrimmed string.
    	if( null== path || path.trim().equals("") ){
    		return TrustPoolErrorCode.TP_FILE_PATH_BLANK;
    	}else if( path.length() > TPConstants.PRIVATE_PATH_MAX_LENGTH ){
    		return TrustPoolErrorCode.TP_FILE_PATH_TOO_LONG;
    	}else if( path.charAt(0)!= '/'){
    		if( path.charAt(path.length()-1) == '/'){
    			return TrustPoolErrorCode.TP_FILE_PATH_RELATIVE_DIRECTORY;
    		}else{
    			return TrustPoolErrorCode.TP_FILE_PATH_RELATIVE_FILE;
    		}
    	}else{
    		if( path.charAt(path.length()-1) == '/'){
    			return TrustPoolErrorCode.TP_FILE_PATH_ABSOLUTE_DIRECTORY;
    		}else{
    			return TrustPoolErrorCode.TP_OK;
    		}
    	}
    }
    public static final TrustPoolErrorCode writeFile(String dstFilePath, InputStream io) {
    	
    	

    	TrustPoolErrorCode errorCode = createFileOrDirectoryToPath(dstFilePath);
    	if( TrustPoolErrorCode.TP_OK != errorCode ){
    		logger.info(errorCode);
    		logger.info(TPConstants.getErrorString(errorCode));
    		logger.info("failed to write content to file");
    		return errorCode;
    	}

        File file = new File(dstFilePath);
        // 1. open outputStream
        try (FileOutputStream fos = new FileOutputStream(file)) {
            
            // 2. init pool array
            byte[] tmpByteArray =new byte[TPConstants.DOWNLOAD_BUFFER_SIZE];
            int byteRead=0;
            
            // 3. keep writing to file
            while( ( byteRead=io.read(tmpByteArray) )!= -1){
            	fos.write(tmpByteArray, 0, byteRead);
            }
            fos.flush();
            return TrustPoolErrorCode.TP_OK;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return TrustPoolErrorCode.TP_FILE_NOT_FOUND;
        } catch (IOException e) {
            e.printStackTrace();
            return TrustPoolErrorCode.TP_I_O_ERROR;
        }
	}
    public static final TrustPoolErrorCode CopyFile(String src, String dest){
    	File newFile=new File(dest);
    	File oldFile= new File(src);
    	// if new File exist, get rid of it
    	if( newFile.exists()){
    		newFile.delete();
    	}
    	
    	if( oldFile.exists() && ! newFile.exists() ){
    		try {
				FileInputStream in = new FileInputStream(oldFile);
				TrustPoolErrorCode code= writeFile(dest, in);
				in.close();
				// delete oldFile once the copy succeeded, so this acts as a move
				if (TrustPoolErrorCode.TP_OK == code) {
					oldFile.delete();
				}
				// A failing code from writeFile is returned unchanged, and the source file stays
				// in place.
				return code;
			} catch (IOException e) {				
				e.printStackTrace();
			}
    	}
    	// if failed
    	return TrustPoolErrorCode.TP_I_O_ERROR;
    }
    
}
