/*
 * Copies one bundled asset file into a directory on disk, creating that directory first and
 * optionally keeping an existing copy. The bytes are streamed in 1024-byte chunks. Any failure is
 * logged and rethrown as a RuntimeException, and both streams are closed in the finally block.
 */
package com.fenberix.im.sdk.lib.assets;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsUtil {

	private static String logTag = "AssetsUtil";
	
	/**
	 * 复制assets下的文件到指定目录
	 * @param context 上下文
	 * @param fileName assets下资源文件名(包含后缀)
	 * @param dstPath 资源文件要复制到的目标路径
	 * @param overwrite 是否覆盖
	 * @return 是否成功
	 */
	public static boolean copyAsset(Context context,String fileName,String dstPath,boolean overwrite){
		
		// The result of mkdirs is not checked; if the directory cannot be created, the
		// FileOutputStream constructor fails below and the catch rethrows.
		File path = new File(dstPath);
        if (!path.exists()) {
        	path.mkdirs();
        }
        
        InputStream is = null;
        OutputStream os = null;
        try{
        	File file = new File(path,fileName);
        	if(file.exists()){
        		// With overwrite false, an existing file counts as success before any asset is
        		// opened, so an older copy stays in place.
        		if(!overwrite){//不覆盖
        			return true;
        		}else{//覆盖
        			file.delete();
        		}
        	}
        	is = context.getAssets().open(fileName);
        	os = new FileOutputStream(file);
        	
        	if (is != null) {
                byte[] buffer = new byte[1024];

                int k;
                // read returns -1 at end of stream; for example, a 2500-byte asset is written as
                // 1024, 1024 and 452 bytes.
                while ((k = is.read(buffer)) > 0) {
                    os.write(buffer, 0, k);
                }
            }
        	
        	return true;
        }catch(Exception ex){
        	com.fenberix.im.sdk.lib.log.Logger.error(logTag,"e:" + ex.toString());
        	throw new RuntimeException("yayavoice_for_assets_2015061601.jar is not found ...");
        }finally{
        	try {
				if (is != null)
					is.close();
				if (os != null)
					os.close();
			} catch (Exception e) {
				com.fenberix.im.sdk.lib.log.Logger.error(logTag,"e:" + e.toString());
			}
        }
	}
	
}
