/*
 * Streams one HTTP download into a temporary file in the video directory on its own thread, then
 * renames it to the final name when the copy ends without cancellation. run drives taskBody, which
 * uses the Apache HttpClient; taskBodyHighVersion takes the same steps over HttpURLConnection.
 * Both check the names, create the directory and an empty temp file, copy in 8 KB chunks, and turn
 * the bytes read into whole percentages for callBack. Other threads steer the copy loop only
 * through the volatile cancel and pause flags, which the loop checks between reads.
 */
package com.teltelix.sportdv.service;

import android.util.Log;

import com.teltelix.sportdv.utils.Const;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * Downloads one URL into Const.VIDEO_PATH on its own thread and reports through callBack: 0 to 100
 * for progress, 150 when finished, 200 when cancelled, on an I/O failure or on a non-200 reply in
 * taskBody, and -1 for any failure in taskBodyHighVersion.
 */
public class DownloadFile extends Thread{

	private static final String TAG = "DownloadFile";
	
	String sDownLoadUrl = null;
	String sVideoName = null;
	DownloadFileService.CallBack callBack = null;
	String sVideoPath = null;
	
	/**
	 * Set by cancelRun on another thread and read by the copy loop and the pause wait. run clears
	 * it on entry, so a cancelRun made before run starts is overwritten.
	 */
	private volatile boolean bInterupt = false;
	/** Set by pauseReadData and cleared by resumeReadData; the copy loop waits while it is set. */
	private volatile boolean bPause = false;
	/**
	 * Kept as a field so pauseReadData and resumeReadData can tell that taskBody has opened the
	 * response stream; until then both calls do nothing. taskBodyHighVersion uses its own local
	 * stream, so this stays null there.
	 */
	private InputStream input=null;
	private OutputStream output=null;
	
	/**
	 * Only stores the arguments; nothing is opened or checked until the thread runs.
	 */
	public DownloadFile(String strDownLoadUrl, String strName, DownloadFileService.CallBack callBack) {
		sDownLoadUrl = strDownLoadUrl;
		sVideoName = strName;
		this.callBack = callBack;
	}
	
	@Override
	public void run() {
		
		Log.d(TAG, "Thread start Running!!!");
		bInterupt = false;
		// InterruptedException can only come from the sleep in the pause wait when this thread is
		// interrupted; this path sends no status code to callBack.
		try {
			taskBody();
		} catch (InterruptedException e) {
			bInterupt = true;
			Log.d(TAG, "handle exception, or exit");
			
		}
		finally {
			System.out.println("finally");
			
		}


	}
	
    /**
     * Cancellation is cooperative: the copy loop sees the flag only after the current read
     * returns, then deletes the temp file and reports 200.
     */
    public void cancelRun() {
    	Log.d(TAG, "start cancel Run interupt true!");
    	bInterupt = true;
	}
    
    /**
     * Once set, the copy loop sleeps in 100 ms steps between reads until resumeReadData or
     * cancelRun.
     */
    public void pauseReadData() {
    	if(input != null) {
    		bPause = true;
    	}
    }
    
    public void resumeReadData() {
    	if(input != null) {
    		bPause = false;
    	}
    	
    }
    
    /**
     * Sends the GET and copies the body only on status 200, renaming the temp file on success or
     * deleting it on cancel. An IOException, including a name rejected by checkInVideoDir, reports
     * 200.
     */
    protected void taskBody() throws InterruptedException {
    	
    	HttpGet httpGet = new HttpGet(sDownLoadUrl);  
        HttpParams hp = httpGet.getParams();  
        hp.getParameter("true");  
        HttpClient hc = new DefaultHttpClient();


		try {
			
			File dirFile = new File(Const.VIDEO_PATH);
			if(!dirFile.exists()) {
				dirFile.mkdirs();
			}

			// Both the temporary and the final name are checked before any file is created, so a
			// name that leaves the directory throws before anything is written.
			checkInVideoDir(sVideoName + ".tmp");
			checkInVideoDir(sVideoName);
			sVideoPath = Const.VIDEO_PATH + sVideoName + ".tmp";
			File f = new File(sVideoPath);
			if (!f.exists()) {
				f.createNewFile();
			}
			
			HttpResponse ht = hc.execute(httpGet);
			
			// A non-200 response ends the download as a failure (200), so the service goes idle.
			if(ht.getStatusLine().getStatusCode() == 200) {
				HttpEntity he = ht.getEntity();
				// getContentLength is negative when the length is unknown; pro is then negative
				// for every chunk, so no percentage is sent, only the final code.
				long lengthOfFile = he.getContentLength();
				
				input = he.getContent();
				output = new FileOutputStream(sVideoPath);		
				
				
				byte[] data = new byte[ 1024*8];  
				int total = 0;
				int count = 0;  
				int pro = 0;
				int lastPro = 0;
				boolean bStart = true;
				count = input.read( data );
				Log.d(TAG, "bInterupt:" + bInterupt + ", count:" + count);
				while( count != -1  && !bInterupt ) {
					output.write(data, 0, count);
					total += count;
					 // Example: for a 1,000,000-byte body, a first read of 8192 bytes gives (int)
					 // 0.8192 = 0, and 16384 bytes later gives 1.
					 pro = (int) ((double) total * 1.0 / (double) lengthOfFile * 100);
					// 0 is sent only for the first chunk. After that, a value is sent only when it
					// is at least one point above the last one sent. Once 100 is reached, the
					// third branch sends 100 again for any further chunk.
					if(pro == 0 && bStart ) {
						callBack.execute(0);
					}
					else if(lastPro+1 <= pro) {
						callBack.execute(pro);
						lastPro = pro;
					} 
					else if(pro == 100) {
						callBack.execute(pro);
					}
                    
					// The stream stays open while paused; cancelRun also ends this wait.
					while (bPause && !bInterupt) {
						Thread.sleep(100);
					}
					count = input.read( data );  
					bStart = false;
				}  
				input.close();
				output.close();
				
				// On success, the rename result is only logged, and 150 is sent even if the rename
				// fails.
				if( bInterupt ) {
					deleteFile(f);
					Log.d(TAG, "execute cancel");
					callBack.execute(200);
				}
				else {
					boolean success = f.renameTo(new File(Const.VIDEO_PATH + sVideoName));
					Log.d(TAG, "execute complete! success:" + success);

					callBack.execute(150);
				}
				
				Log.d(TAG, "body end!!");
			}
			else {
				Log.d(TAG, "not 200!");
				callBack.execute(200);
			}
			
		} catch (ClientProtocolException e) {
			Log.d(TAG, "ClientProtocolException");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG, "IOException:" + e.getMessage());
			callBack.execute(200);
			e.printStackTrace();
		} finally {
			// Runs after every outcome, so the streams are closed even when the copy throws part
			// way.
			try {
				if(input != null) {
					input.close();
				}
				if(output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

    }
    
    /**
     * Same flow over HttpURLConnection, with no pause wait. It returns without any callback when
     * the length is unknown, and it reports -1 for any failure.
     */
    protected void taskBodyHighVersion() throws InterruptedException {
    	File f = null;
        try {    
             URL url = new URL(sDownLoadUrl);     
             HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();     
             int lengthOfFile = httpURLConnection.getContentLength();
             Log.d(TAG, "sDownLoadUrl:" + sDownLoadUrl + "; fileLength=" + lengthOfFile);
             // Returns before the directory or temp file is created.
             if(lengthOfFile < 0) {
            	 return;
             }
             
             File dirFile = new File(Const.VIDEO_PATH);
 			 if(!dirFile.exists()) {
 				dirFile.mkdirs();
 			 }
    
             checkInVideoDir(sVideoName + ".tmp");
             checkInVideoDir(sVideoName);
             sVideoPath = Const.VIDEO_PATH + sVideoName + ".tmp";
           	 f = new File(sVideoPath);
			 if (!f.exists()) {
				f.createNewFile();
		     }
			 
  
             // These locals shadow the fields, so pauseReadData and resumeReadData see a null
             // field and do nothing during this download.
             InputStream input = httpURLConnection.getInputStream();
             OutputStream output = new FileOutputStream(sVideoPath);   
  
             byte[] data = new byte[1024*8];  
             int total = 0;  
             int count=0;  
             int pro = 0;
			 int lastPro = 0;
			 boolean bStart = true;
         
             count = input.read( data );
             Log.d(TAG, "bInterupt:" + bInterupt + ", count:" + count);
             while(count!=-1 && !bInterupt) {  
                 output.write(data, 0, count);
                 total+=count; 

                 pro = (int) ((double) total * 1.0 / (double) lengthOfFile * 100);
                 Log.i(TAG, "下载进度：" + pro );
				 if(pro == 0 && bStart ) {
						callBack.execute(0);
                 }
				 else if(lastPro+1 <= pro) {
					callBack.execute(pro);
					lastPro = pro;
				 } 
				 else if(pro == 100) {
						callBack.execute(pro);
				 }
				count = input.read( data );
				bStart = false;
            }
             
            Log.d(TAG, "flush");
            output.flush();
            
            if(bInterupt) {
            	 deleteFile(f);
            }
             
             if(input!=null) {
            	 try {
            		 Log.d(TAG, "input close");
            		 input.reset();
            		 input.close();
         			} catch (IOException e) {
         				e.printStackTrace();
         			} 
             }
          
             if(output!=null) {
           	  try {
           		  Log.d(TAG, "output close");
         			output.close();
         			} catch (IOException e) {
         				e.printStackTrace();
         			} 
            }
             
            Log.d(TAG, "start disconnect, bInterupt:" + bInterupt);
           //启用断开连接操作
            httpURLConnection.disconnect();
            Log.d(TAG, "end disconnect, bInterupt:" + bInterupt);

            if( bInterupt ) {
            	deleteFile(f);
            	Log.d(TAG, "execute cancel");
            	callBack.execute(200);
            		
            }
            else {	
            	boolean success = f.renameTo(new File(Const.VIDEO_PATH + sVideoName));
              	Log.d(TAG, "execute complete! success:" + success);
            	callBack.execute(150);
            }
            
            
         } catch (MalformedURLException e) {  
        	 bInterupt = true;
        	 callBack.execute(-1);
        	 deleteFile(f);
             Log.e(TAG,"MalformedURLException:"+e.getMessage()); 
         } catch (FileNotFoundException e) {  
        	 bInterupt = true;
        	 callBack.execute(-1);
        	 deleteFile(f);
             Log.e(TAG,"FileNotFoundException:"+e.getMessage());  
         } catch (IOException e) { 
        	 bInterupt = true;
        	 callBack.execute(-1);
        	 deleteFile(f);
             Log.e(TAG,"IOException:"+e.getMessage());  
         } catch (Exception e) {
        	 bInterupt = true;
        	 Log.e(TAG,"Exception:"+e.getMessage());
        	 callBack.execute(-1);
		 }
        	
    }
    
    /**
     * Canonical paths resolve ".." and links. Example: with base /d/video/, the name ../x resolves
     * to /d/x and is rejected. The added separator stops a sibling such as /d/video2/x from
     * passing the prefix test.
     */
    private void checkInVideoDir(String name) throws IOException {
    	String base = new File(Const.VIDEO_PATH).getCanonicalPath();
    	if (!base.endsWith(File.separator)) {
    		base += File.separator;
    	}
    	String target = new File(Const.VIDEO_PATH + name).getCanonicalPath();
    	if (!target.startsWith(base)) {
    		throw new IOException("Invalid file name: " + name);
    	}
    }
    
    /**
     * The result of delete is ignored; a missing or undeletable file is left as is.
     */
    private void deleteFile(File f) {
    	if(f != null)
		 {
				 f.delete();
		 }
    }
}
