/*
 * Runs the startup update screen before the game starts: it may offer a new APK, refreshes the
 * bundled resources on storage, then hands over to the native resource updater. onCreate builds
 * the views, registers a local broadcast receiver for APK download progress, creates the static
 * UI-thread Handler, and starts a worker thread. The worker calls checkVersion and, only when no
 * new APK is offered, copies assets and calls nativeStartResourceUpdate. Progress reaches the
 * screen through the static Notify* methods, which post codes to m_UpdateHandler. The end code
 * loads the game library and finishes the activity with a result.
 */
package com.tortatix.mini.updateengine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortatix.mini.chuhan.GameApp;
import com.tortatix.mini.chuhan.JniProxy;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class UpdateEngineActivity extends Activity {

	public static final String TAG = "UpdateEngine";
	/**
	 * Worker that runs the version check and asset copy off the UI thread; StartUpdate replaces it
	 * with a new thread on each call, including each retry.
	 */
	private Thread m_UpdateThread;
	private LinearLayout containerCurrent;
	private LinearLayout containerNew;
	private LinearLayout containerProgress;
	private TextView m_Percent;
	private TextView m_DownloadSize;
	private TextView m_CurVer;
	private TextView m_NewVer;
	private TextView m_UpdateInfo;
	private TextView m_CopyTip;
	/**
	 * Registered in onCreate and unregistered in onDestroy; it only hears broadcasts sent through
	 * LocalBroadcastManager.
	 */
	private UpdateProgressReciever m_Receiver;
	public static final boolean UPDATEENGINE_ENABLED = true;
	
	/**
	 * Message codes 1 to 10, read from Message.what in m_UpdateHandler; each static Notify* method
	 * posts exactly one of them.
	 */
	public static final int UPDATE_ENGINE_NOTIFY_MSG = 1;
	public static final int UPDATE_ENGINE_NOTIFY_START = 2;
	public static final int UPDATE_ENGINE_NOTIFY_END = 3;
	public static final int UPDATE_ENGINE_NOTIFY_STEP = 4;
	public static final int UPDATE_ENGINE_NOTIFY_LOCALVERSION = 5;
	public static final int UPDATE_ENGINE_NOTIFY_LATESTVERSION = 6;
	public static final int UPDATE_ENGINE_NOTIFY_DOWNLOADSIZE = 7;
	public static final int UPDATE_ENGINE_NOTIFY_DOWNLOADEND = 8;
	public static final int UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE = 9;
	public static final int UPDATE_ENGINE_NOTIFY_FAIL = 10;
	/**
	 * Static so the static Notify* methods can reach it; it is null until onCreate runs, so
	 * posting through any Notify* method before then throws.
	 */
	private static Handler m_UpdateHandler;
	/**
	 * Plain-text file under getAssetsOutDir that holds the package versionCode recorded after the
	 * last full asset copy.
	 */
	public static String vercodefilename = "AppVersionCode.ini";
	/**
	 * Static because getAssetsOutDir and getAppPrivateDir are static; it is set in onCreate, and
	 * paths built before that contain "null".
	 */
	private static String m_PackageName;
	/**
	 * m_FilesCount is the estimated number of entries to copy and m_CopyCount the number copied so
	 * far; their ratio drives copy progress. Neither is reset, so both keep growing across
	 * repeated copies in one instance.
	 */
	private int m_FilesCount = 0;
	private int m_CopyCount = 0;
	
	/**
	 * JNI entry points in the updateengine library loaded by the static block; the second one is
	 * called only from the large-download dialog's continue button.
	 */
	public static native void nativeStartResourceUpdate();
	public static native void nativeContinueResourceUpdate();
	
	/**
	 * Called from the handler on UPDATE_ENGINE_NOTIFY_END, so it runs on the UI thread. It
	 * refreshes the game library copy under minilib, loads it, and closes this screen.
	 */
	private void enterGame()
	{
		String copygamelibdir = getAppPrivateDir() + "/minilib/libgame.so";		
		copyGameSo();	
		
		File libfile = new File(copygamelibdir);
		// Prefers the library just copied from assets; if that copy failed and no file exists, it
		// falls back to the one the installer unpacked under lib.
		if(libfile.exists())
		{
			System.load(copygamelibdir);
		}
		else
		{
			System.load(getAppPrivateDir() + "/lib/libgame.so");
		}
		
		Intent intent = new Intent(this, GameApp.class);
		
		// Returns result code 1, with an intent naming GameApp, to whichever activity started this
		// one for a result.
		setResult(1, intent);
		finish();
	}
	
	/**
	 * Loads the updateengine library when the class is initialised, before any of its native
	 * methods can be called.
	 */
	static
	{
		System.loadLibrary("updateengine");
	}
	
	/**
	 * Must be called on the UI thread because it touches views. The first flag controls only the
	 * copy tip; the second controls the current-version, new-version and progress containers
	 * together.
	 */
	protected void showOrHideCopyTip(boolean showCopyTip, boolean showOthers)
	{
		m_CopyTip.setVisibility(showCopyTip ? View.VISIBLE : View.INVISIBLE);
		
        m_CopyTip.setText(getString(GameApp.getApp().getUpdateResourceId("R.string.copytip")));

		int visibility = showOthers ? View.VISIBLE : View.INVISIBLE;
		containerCurrent.setVisibility(visibility);
		containerNew.setVisibility(visibility);
		containerProgress.setVisibility(visibility);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		JniProxy.setActivity(this);
		
		 Log.d("NSPlatform","NSPlatform loading setp4 =========================================");
		// Keeps the display on during long copies and downloads.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(GameApp.getApp().getUpdateResourceId("R.layout.updateengine"));
				
		// Set before StartUpdate, because the worker builds every storage path from it.
		m_PackageName = this.getPackageName();
		
		m_Receiver = new UpdateProgressReciever();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.UPDATE_RECEIVER");
		LocalBroadcastManager.getInstance(this).registerReceiver(m_Receiver, filter);

        m_UpdateInfo = (TextView)findViewById(GameApp.getApp().getUpdateResourceId("R.id.textViewInfo"));
		m_Percent = (TextView)findViewById(GameApp.getApp().getUpdateResourceId("R.id.textViewPercent"));
		m_DownloadSize = (TextView)findViewById(GameApp.getApp().getUpdateResourceId("R.id.textViewDownSize"));
		m_CurVer = (TextView)findViewById(GameApp.getApp().getUpdateResourceId("R.id.textViewCurVer"));
		m_NewVer = (TextView)findViewById(GameApp.getApp().getUpdateResourceId("R.id.textViewNewVer"));
		m_CopyTip = (TextView)findViewById(GameApp.getApp().getUpdateResourceId("R.id.textViewCopyTip"));
		containerCurrent = (LinearLayout)findViewById(GameApp.getApp().getUpdateResourceId("R.id.containerCurrent"));
		containerNew = (LinearLayout)findViewById(GameApp.getApp().getUpdateResourceId("R.id.containerNew"));
		containerProgress = (LinearLayout)findViewById(GameApp.getApp().getUpdateResourceId("R.id.containerProgress"));
		
		m_Percent.setText("0%");
		m_DownloadSize.setText("");
		m_CurVer.setText("");
		m_NewVer.setText("");
		// During the copy only the tip is shown; unzipAndCopyAssetsTo swaps this state back when
		// it finishes.
		showOrHideCopyTip(true, false);
		
		// A Handler created without a Looper binds to the thread that creates it, here the main
		// thread. That lets the worker thread and the static Notify* methods update views and show
		// dialogs through it.
		m_UpdateHandler = new Handler()
		{
			public void handleMessage(Message msg) 
			{
				switch(msg.what)
				{
				case UPDATE_ENGINE_NOTIFY_MSG:
				{
					Log.d(TAG, "UPDATE_ENGINE_NOTIFY_MSG" + (String)msg.obj);
					break;
				}
					case UPDATE_ENGINE_NOTIFY_START:
					{
						Log.d(TAG, "UPDATE_ENGINE_NOTIFY_START");
						m_Percent.setText("0%");
						break;
					}
					case UPDATE_ENGINE_NOTIFY_END:
					{
						Log.d(TAG, "UPDATE_ENGINE_NOTIFY_END");
						m_Percent.setText("100%");
                        // The game only starts from here, after the native updater reports its
                        // end.
                        enterGame();
                        break;
					}
					case UPDATE_ENGINE_NOTIFY_STEP:
					{
						Log.d(TAG, "UPDATE_ENGINE_NOTIFY_STEP");
						// arg1 is a whole percentage. The copy phase sends values from 0 to 99,
						// and other senders may send their own.
						m_Percent.setText((int)msg.arg1 + "%");
						break;
					}
					case UPDATE_ENGINE_NOTIFY_LOCALVERSION:
					{
						Log.d(TAG, "UPDATE_ENGINE_NOTIFY_LOCALVERSION");
						m_CurVer.setText((CharSequence)msg.obj);
						break;
					}
					case UPDATE_ENGINE_NOTIFY_LATESTVERSION:
					{
						Log.d(TAG, "UPDATE_ENGINE_NOTIFY_LATESTVERSION");
						m_NewVer.setText((CharSequence)msg.obj);
						break;
					}
					case UPDATE_ENGINE_NOTIFY_DOWNLOADSIZE:
					{
						Log.d(TAG, "UPDATE_ENGINE_NOTIFY_DOWNLOADSIZE");
						m_DownloadSize.setText((CharSequence)msg.obj);
						break;
					}
					case UPDATE_ENGINE_NOTIFY_DOWNLOADEND:
					{
						Log.d(TAG, "UPDATE_ENGINE_NOTIFY_DOWNLOADEND");
						// Only makes the size text visible again; the text itself comes from
						// UPDATE_ENGINE_NOTIFY_DOWNLOADSIZE.
						m_DownloadSize.setVisibility(View.VISIBLE);
						break;
					}
					case UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE:
					{
						Log.d(TAG, "UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE");
						// obj holds the update size in MB as text. The dialog asks whether to
						// continue on a mobile connection: one button resumes the native update,
						// the other releases JniProxy, finishes GameApp and ends the process.
						AlertDialog.Builder alert = new AlertDialog.Builder(UpdateEngineActivity.this);
						alert.setTitle("");
						alert.setMessage("此次更新较大,共计"+(CharSequence)msg.obj+"MB,建议在wifi环境下载，是否继续？");
						alert.setPositiveButton("继续",
							new DialogInterface.OnClickListener() 
							{
							  public void onClick(DialogInterface dialog, int which) 
							  {
								//继续原更新流程
							      nativeContinueResourceUpdate();
							  }
							});
						alert.setNegativeButton("退出",
							new DialogInterface.OnClickListener() 
							{
							  public void onClick(DialogInterface dialog, int which) 
							  {           
							    //退出
								JniProxy.release();

							    GameApp.getApp().finish();
								System.exit(0);
							  }
							});
						// Not cancelable, so the user must choose a button and the update flow
						// never stalls on a dismissed dialog.
						alert.setCancelable(false);
						alert.create().show();
						break;
					}
					case UPDATE_ENGINE_NOTIFY_FAIL:
					{
						Log.d(TAG, "UPDATE_ENGINE_NOTIFY_FAIL");
						// Shows a network-failure dialog. Retry reruns the whole StartUpdate flow
						// on a new thread; exit shuts down the same way as the large-download
						// dialog.
						m_Percent.setText("100%");
						AlertDialog.Builder alert = new AlertDialog.Builder(UpdateEngineActivity.this);
						alert.setTitle("更新失败");
						alert.setMessage("请确保网络畅通后，重试！");
						alert.setPositiveButton("重试",
							new DialogInterface.OnClickListener() 
							{
							  public void onClick(DialogInterface dialog, int which) 
							  {           
							    // A retry repeats checkVersion, and the asset copy runs again only
							    // if the checks in unzipAndCopyAssetsTo still call for it.
							    StartUpdate();
							  }
							});
						alert.setNegativeButton("退出",
							new DialogInterface.OnClickListener() 
							{
							  public void onClick(DialogInterface dialog, int which) 
							  {        
							    //退出
								JniProxy.release();
								
							    GameApp.getApp().finish();
								System.exit(0);
							  }
							});
						alert.setCancelable(false);
						alert.create().show();
						break;
					}
					
					default:
					{
						Log.d(TAG, "msg " + msg.what + " not defined!");
					}
				}
			}
		};

		// Called last, so the handler and every view already exist before the worker can post
		// messages.
		StartUpdate();
	}
	
	private void StartUpdate()
	{
		m_UpdateThread = 
			new Thread(
			new Runnable()
			{
				public void run()
				{
					// checkVersion returns true when a new APK is offered. In that case neither
					// the asset copy nor the native resource update runs, and the flow waits for
					// the APK download broadcasts.
					if(!checkVersion())
					{
						unzipAndCopyAssetsTo();	
						nativeStartResourceUpdate();
					}
				}
			});
		
		m_UpdateThread.start();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy(); 
		// Pairs with the registration in onCreate, so the receiver does not outlive the activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(m_Receiver);
	}
	
	@Override
	protected void onPause() 
	{	
		super.onPause();
	}
	
	@Override
	protected void onResume() 
	{		
		super.onResume();
	}
	
	/**
	 * Adds up the entry counts of six fixed asset folders for the progress ratio. Listings count
	 * folders and .version.meta files too, so copied files may not fill the whole 0 to 85 range.
	 * An IOException stops counting at whatever total has been reached.
	 */
	private void CountAssetsWithoutVersion(String assetDir)
	{
		AssetManager assetManager = getResources().getAssets();
		String [] files = null;
	    try 
	    {	    	
		      files = assetManager.list(assetDir);
		      m_FilesCount += files.length;
		      
		      files = assetManager.list(assetDir +"/artres");
		      m_FilesCount += files.length;
		      
		      files = assetManager.list(assetDir +"/artres/cfg");
		      m_FilesCount += files.length;
		      
		      files = assetManager.list(assetDir +"/artres/cfg/movie");
		      m_FilesCount += files.length;
		      
		      files = assetManager.list(assetDir +"/artres/lib");
		      m_FilesCount += files.length;
		      
		      files = assetManager.list(assetDir + "/fonts");
		      m_FilesCount += files.length;		      
	    } 
	    catch (IOException e) 
	    {
	    }
	}
	
	/**
	 * Recursively copies assetDir into dir, skipping every .version.meta file, so content is
	 * written before any version marker. The copy is depth-first, and each regular file advances
	 * the progress ratio. A failure on one entry is printed and the loop moves to the next entry.
	 */
	private void CopyAssetsWithoutVersion(String assetDir, String dir) 
	{
	    String[] files = null;
	    try 
	    {
	      files = getResources().getAssets().list(assetDir);
	    } 
	    catch (IOException e1) 
	    {
	      return;
	    }
	    
	    File mWorkingPath = new File(dir);
	    // if this directory does not exists, make one.
	    if (!mWorkingPath.exists()) 
	    {
	      mWorkingPath.mkdirs();
	    }

	    for (int i = 0; i < files.length; i++) 
	    {	    	
	      try 
	      {
	    	String fileName = files[i];
	    	
	    	// Version markers are copied only by CopyAssetsVersion, after all content.
	    	if (fileName.contains(".version.meta"))
	    		continue;
	    	
	        // an entry with a non-empty listing is a folder: recurse into it
	        if (0 == assetDir.length()) 
	        {
		    	// At the asset root the entry name is already the full asset path; below it the
		    	// path is assetDir plus "/" plus the name. An empty folder lists nothing, so it
		    	// falls through and is treated as a file; opening it then fails and is caught
		    	// below.
		    	String [] subfiles = getResources().getAssets().list(fileName);
		    	if (subfiles.length != 0)
		    	{
		    		CopyAssetsWithoutVersion(fileName, dir + fileName + "/");
		    		continue;
		    	}	      
	        }
	        else
	        {
	        	String [] subfiles = getResources().getAssets().list(assetDir + "/" + fileName);
	            if (subfiles.length != 0)
	  	    	{
	  	    		CopyAssetsWithoutVersion(assetDir + "/" + fileName, dir + fileName + "/");
	  	    		continue;
	  	    	}	
	        }
	        
	        // remove character after due to libstdc++.so.6 and libGLESv2.so.2
	        String outfileName = fileName;
	        // Cuts the name at its first dot and re-adds the extension. For example
	        // "libstdc++.so.6" becomes "libstdc++.so" and "a.b.pfs" becomes "a.pfs". The .so check
	        // runs second, so it wins for a name that contains both.
	        if (fileName.contains(".pfs"))	        		
	        	outfileName = fileName.substring(0, fileName.indexOf(".")) + ".pfs";
	        if (fileName.contains(".so"))
	        	outfileName = fileName.substring(0, fileName.indexOf(".")) + ".so";	        	
	        	
	    	File outFile = new File(mWorkingPath, outfileName);
	    	    
	    	// The stream below opens in append mode, so deleting first is what makes the output a
	    	// fresh copy rather than old bytes plus new.
	    	if (outFile.exists())
	    	    outFile.delete();
	    	    
	        InputStream in = null;
	        if (0 != assetDir.length())
	          in = getAssets().open(assetDir + "/" + fileName);
	        else
	          in = getAssets().open(fileName);
	        Log.d("UpdateEngine","copy file " + fileName);
	          
	        OutputStream out = new FileOutputStream(outFile,true);
	        // Transfer bytes from in to out
	        byte[] buf = new byte[1024];
	        int len;
	        while ((len = in.read(buf)) > 0) 
	        {
	          out.write(buf, 0, len);
	        }
	        in.close();
	        in = null;
	        out.close();
	        out = null;
	          
	        // send step messge
	        m_CopyCount ++;
	        // Maps copied files onto 0 to 85 percent; for example, 17 copied of 34 counted gives
	        // 0.5 times 85, shown as 42 after truncation.
	        NotifyStep((int)((float)m_CopyCount / m_FilesCount * 85.f));
	      } 
	      catch (FileNotFoundException ex) 
	      {
	        ex.printStackTrace();
	      } 
	      catch (IOException ex) 
	      {
	        ex.printStackTrace();
	      }
	    }
	 }
	
	/**
	 * Walks the same tree as CopyAssetsWithoutVersion but writes only .version.meta files and just
	 * logs every other name. Since it runs after the content copy, a copy that stops partway
	 * leaves no new markers behind.
	 */
	private void CopyAssetsVersion(String assetDir, String dir) 
	{
	    String[] files = null;
	    try 
	    {
	      files = getResources().getAssets().list(assetDir);
	    } 
	    catch (IOException e1) 
	    {
	      return;
	    }
	    
	    File mWorkingPath = new File(dir);
	    // if this directory does not exists, make one.
	    if (!mWorkingPath.exists()) 
	    {
	      mWorkingPath.mkdirs();
	    }

	    for (int i = 0; i < files.length; i++) 
	    {	    	
	      try 
	      {
	    	String fileName = files[i];
	    	
	        // an entry with a non-empty listing is a folder: recurse into it
	        if (0 == assetDir.length()) 
	        {
		    	String [] subfiles = getResources().getAssets().list(fileName);
		    	if (subfiles.length != 0)
		    	{
		    		CopyAssetsVersion(fileName, dir + fileName + "/");
		    		continue;
		    	}	      
	        }
	        else
	        {
	        	String [] subfiles = getResources().getAssets().list(assetDir + "/" + fileName);
	            if (subfiles.length != 0)
	  	    	{
	  	    		CopyAssetsVersion(assetDir + "/" + fileName, dir + fileName + "/");
	  	    		continue;
	  	    	}	
	        }
	        
	        if (fileName.contains(".version.meta")) 
	        {	
	        		Log.d("UpdateEngine", "copy file " + fileName + "===========");
	        		
	        		String outfileName = fileName;
	        		  
	        		File outFile = new File(mWorkingPath, outfileName);
	        		   
	        		if (outFile.exists())
	        		   outFile.delete();
	        		    
	        		InputStream in = null;
	        		if (0 != assetDir.length())
	        			in = getAssets().open(assetDir + "/" + fileName);
	        		else
	        		    in = getAssets().open(fileName);
	        		      
	        		Log.d("UpdateEngine", "copy file " + fileName + "===========");
	        		      
	        		OutputStream out = new FileOutputStream(outFile,true);
	        		// Transfer bytes from in to out
	        		byte[] buf = new byte[1024];
	        		int len;
	        		while ((len = in.read(buf)) > 0) 
	        		{
	        			out.write(buf, 0, len);
	        		}
	        		in.close();
	        		in = null;
	        		out.close();
	        		out = null;	        		
	        }
	        else
	        {
	        	Log.d("UpdateEngine", "copy file " + fileName + "===========");
	        }
	      } 
	      catch (FileNotFoundException ex) 
	      {
	        ex.printStackTrace();
	      } 
	      catch (IOException ex) 
	      {
	        ex.printStackTrace();
	      }
	    }
	    	    
	 }
	
	// src is a path in the app's own assets: a library in the shared folder can be replaced by any other app
	public static void copyLib(String src, String dst)
	{
	  // Rebuilds the parent folder from every segment but the last. For
	  // "/data/data/p/minilib/libgame.so" the split gives "", "data", "data", "p", "minilib",
	  // "libgame.so", so the folder is "/data/data/p/minilib/".
	  String [] dirArray = dst.split("/");
	  String dirString = "";
	  for(int i = 0; i < dirArray.length - 1; i++)
	  {
		  dirString += (dirArray[i] + "/");
	  }
	  File dstDir = new File(dirString);
	  if(!dstDir.exists()) dstDir.mkdirs();
	  
	  File dstFile = new File(dst);
	  
	  InputStream in = null;
	  OutputStream out = null;
	  try	  
	  {
		in = GameApp.getApp().getAssets().open(src);
		// The output is not opened in append mode, so an existing library is overwritten in place.
		out = new FileOutputStream(dstFile);
	    
		// Transfer bytes from in to out
	    byte[] buf = new byte[1024];
	    int len;
	    while ((len = in.read(buf)) > 0) 
	    {
	      out.write(buf, 0, len);
	    }
		
	    in.close();
	    out.close();
	    in = null;
	    out = null;
	  } 
	  catch (IOException ex) 
	  {
	    ex.printStackTrace();
	  }
	  finally
	  {
		  // Both streams are set to null after a normal close, so this block only closes them when
		  // a read or write threw partway through.
		  try 
		  {
			  if(in != null) in.close();
			  if(out != null) out.close();
		  } 
		  catch (IOException ex) 
		  {
			ex.printStackTrace();
		  }
	  }
	}
	
	/**
	 * Called both during the asset copy and again in enterGame, so the private copy is refreshed
	 * before every load.
	 */
	public static void copyGameSo()
	{
		copyLib("sdxl_assets/artres/lib/libgame.so", getAppPrivateDir() + "/minilib/libgame.so");
	}

	/**
	 * Uses a folder named after the package at the external storage root when the state is
	 * MEDIA_MOUNTED, and otherwise an assets folder in the app's data directory. The second test
	 * is true whenever the first one is.
	 */
	public static String getAssetsOutDir()
	{
		String outdir;
		// get whether sd card is mounted		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) 
		&& Environment.MEDIA_MOUNTED.endsWith(Environment.getExternalStorageState()))
		{ 
			// has sd card
			String SDPath = Environment.getExternalStorageDirectory() + "/" ;
			outdir = SDPath + m_PackageName;
		}
		else
		{
			// no sd card
			outdir = "/data/data/" + m_PackageName + "/assets";
		}
		
		return outdir;
	}
	
	public static String getAppPrivateDir()
	{
		// Builds the data directory from the package name instead of asking the Context for it, so
		// it works from static code once onCreate has set m_PackageName.
		return "/data/data/" + m_PackageName;
	}

	/**
	 * Runs on the worker thread. It decides whether to replace the resources on storage, copies
	 * them with progress updates from 0 to 99, and records the versionCode that was copied. It
	 * always ends by swapping the copy tip for the version and progress views.
	 */
	public void unzipAndCopyAssetsTo()
	{		
		String outDir = getAssetsOutDir();
		
		File file = new File(outDir);
		
		boolean bNeedCopy = false;
		// A copy is needed when the output folder is missing, when the bundled resource version is
		// newer than the copied one, or when the installed versionCode is newer than the recorded
		// one. The checks stop at the first true one.
		if (!file.exists())
		{			
			bNeedCopy = true;
            Log.d(TAG, "nothing is found in SDCARD=================");
		}
		else if(needToCopyNewRes("sdxl_assets/artres/.version.meta", outDir + "/artres/.version.meta"))
		{
			bNeedCopy = true;
            Log.d(TAG, "needToCopyNewRes is found in SDCARD=================");
		}
		else if(firstRunAfterInstall())
		{
			Log.d(TAG, "firstRunAfterInstall is found in SDCARD=================");
			bNeedCopy = true;
		}
		
		// here is the place to remove old .version
		if (bNeedCopy)
		{
			NotifyStart(getString(GameApp.getApp().getUpdateResourceId("R.string.copytip")));
			// The old tree is moved to artrestmp and that name is deleted, so no file left from an
			// older version survives into the new copy.
			File oleFile = new File(outDir + "/artres");
			File newFile = new File(outDir + "/artrestmp");
			oleFile.renameTo(newFile);
			RemoveDir(outDir + "/artrestmp");
            Log.d(TAG, "RemoveDir artrestmp in SDCARD=================");
            // Sent before the per-file steps, which restart near 0 and climb towards 85.
            NotifyStep(90);

			// Counting must come first, because the copy divides by m_FilesCount on every file.
			CountAssetsWithoutVersion("sdxl_assets");
			CopyAssetsWithoutVersion("sdxl_assets", (outDir + "/"));
			NotifyStep(90);
			
			copyGameSo();
			NotifyStep(95);
			
			// Markers and the version code file are written only after the content and library
			// copies, so an interrupted run finds no new marker and copies everything again next
			// time.
			CopyAssetsVersion("sdxl_assets", (outDir + "/"));
			writeVerCodeAfterFirstRun();	
			NotifyStep(99);
			NotifyMsg(getString(GameApp.getApp().getUpdateResourceId("R.string.copyfinishtip")));
		}
		// The views are changed on the UI thread, because this method runs on the worker.
		runOnUiThread(new Runnable() 
        {
            public void run() {
            	showOrHideCopyTip(false, true);
            }
        });
	}
	
	/**
	 * Reads the integer "version" attribute of the root element of an XML file inside the APK
	 * assets, and returns -1 on I/O or parse errors. A missing or non-numeric attribute throws
	 * NumberFormatException, which is not caught here and reaches the caller.
	 */
	private int getAppResVersion(String path)
	{
		int currentversion = -1;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        InputStream input = null;
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			input = getResources().getAssets().open(path);
			Document doc = builder.parse(input);
			Element element = doc.getDocumentElement();			
			
			String verString = element.getAttribute("version");
			currentversion = Integer.parseInt(verString);
            Log.d(TAG, "App version is " + currentversion + "============");
			return currentversion;
		} catch (IOException e) {
			e.printStackTrace();
			currentversion = -1;
		} catch (SAXException e) {
			e.printStackTrace();
			currentversion = -1;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			currentversion = -1;
		}
		finally
		{
			if (input != null)
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		return currentversion;
	}

	/**
	 * Reads the copied marker from storage without an XML parser. It returns -1 when the file is
	 * absent, or when an I/O error or runtime error occurs, such as a null first line, no
	 * "version=" text, or a non-number.
	 */
	private int getDocResVersion(String path)
	{
		int currentversion = -1;
		
		InputStream input = null;
		
		try {
			File verfile = new File(path);
            Log.d(TAG, "Doc version verfile is " + path + "============");
			if(verfile.exists())
			{
                Log.d(TAG, "Doc version verfile is " + path + " exist ============");
				// the version file is UTF-16 text; read the quoted value after "version="
				input = new FileInputStream(verfile);
				InputStreamReader isr = new InputStreamReader(input, "UTF-16");
				BufferedReader br = new BufferedReader(isr);
				String tmpParm = br.readLine();
				// For a first line such as <res version="37" x="1">, the second piece starts with
				// "37" in quotes. Cutting at the space and dropping the first and last character
				// gives 37.
				String [] tmparray = tmpParm.split("version=");
				String version = tmparray[1].split(" ")[0];
				version = version.substring(1, version.length() - 1);

				currentversion = Integer.parseInt(version);

			}			

			return currentversion;
		} catch (IOException e) {
			e.printStackTrace();
			currentversion = -1;
		} catch (RuntimeException e) {
			e.printStackTrace();
			currentversion = -1;
		}
		finally
		{
			if (input != null)
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		return currentversion;
	}
	
	private boolean needToCopyNewRes(String src, String dst)
	{
		int appversion = getAppResVersion(src);
		int docversion = getDocResVersion(dst);
        Log.d(TAG, "Doc version is " + docversion + "============");
		// Copies when the bundled version is newer, or when neither side is readable. For example,
		// 5 against -1 copies, 5 against 5 does not, and -1 against 3 does not.
		if ( (appversion == docversion && docversion == -1) || appversion > docversion)
			return true;
		
		Log.d(TAG, "needToCopyNewRes is not found in SDCARD=================");
		return false;
	}
	
	/**
	 * Each Notify* method builds a new Message, sets a code and an optional string or number, and
	 * queues it on the UI-thread handler. They can be called from any thread, but only after
	 * onCreate.
	 */
	private static void NotifyMsg(String msg)
	{
		Message smsg = new Message();
		smsg.obj = msg;
		smsg.what = UPDATE_ENGINE_NOTIFY_MSG;
		m_UpdateHandler.sendMessage(smsg);
	}
	
	private static void NotifyStart(String msg)
	{
		Message smsg = new Message();
		smsg.obj = msg;
		smsg.what = UPDATE_ENGINE_NOTIFY_START;
		m_UpdateHandler.sendMessage(smsg);
	}
	
	private static void NotifyEnd()
	{
		Message smsg = new Message();
		smsg.what = UPDATE_ENGINE_NOTIFY_END;
		m_UpdateHandler.sendMessage(smsg);
	}
	
	private static void NotifyFail()
	{
		Message smsg = new Message();
		smsg.what = UPDATE_ENGINE_NOTIFY_FAIL;
		m_UpdateHandler.sendMessage(smsg);
	}
	
	/**
	 * step goes into arg1, which the handler shows as step followed by a percent sign.
	 */
	private static void NotifyStep(int step)
	{
		Message smsg = new Message();
		smsg.arg1 = step;
		smsg.what = UPDATE_ENGINE_NOTIFY_STEP;
		m_UpdateHandler.sendMessage(smsg);
	}
	
	private static void NotifyLocalVersion(String localversion)
	{
		Message smsg = new Message();
		smsg.obj = localversion;
		smsg.what = UPDATE_ENGINE_NOTIFY_LOCALVERSION;
		m_UpdateHandler.sendMessage(smsg);
	}
	
	private static void NotifyLatestVersion(String newversion)
	{
		Message smsg = new Message();
		smsg.obj = newversion;
		smsg.what = UPDATE_ENGINE_NOTIFY_LATESTVERSION;
		m_UpdateHandler.sendMessage(smsg);
	}
	
	private static void NotifyDownLoadSize(String sizeString)
	{
		Message smsg = new Message();
		smsg.obj = sizeString;
		smsg.what = UPDATE_ENGINE_NOTIFY_DOWNLOADSIZE;
		m_UpdateHandler.sendMessage(smsg);
	}
	
	private static void NotifyDownloadEnd()
	{
		Message smsg = new Message();
		smsg.what = UPDATE_ENGINE_NOTIFY_DOWNLOADEND;
		m_UpdateHandler.sendMessage(smsg);
	}
	
	private static void NotifyDownLoadSizeTooLarge(String total)
	{
		Message smsg = new Message();
		smsg.obj = total;
		smsg.what = UPDATE_ENGINE_NOTIFY_DOWNLOADTOOLARGE;
		m_UpdateHandler.sendMessage(smsg);
	}
	
	/**
	 * Returns true for files as well as folders, because it only checks existence.
	 */
	public static boolean IsDirectoryExisting( String dir )
	{
		File file = new File(dir);
		
		return file.exists();	
	}
	
	public static void CreateDir( String dir )
	{
		File file = new File(dir);
		
		if (!file.exists())
		{
			file.mkdirs();
		}
	}
	
	public static void RemoveDir( String dir )
	{
		File file = new File(dir);
		
		if (file.exists())
		{
			DeleteRecuresive(file);
		}
	}
	
	/**
	 * Deletes children before their parent, because File.delete fails on a directory that still
	 * has entries.
	 */
	private static void DeleteRecuresive(File dir)
	{
		if(dir.isDirectory())
	    {
	        String[] children = dir.list();
	        for (String i : children)
	        {
	        	File temp = new File (dir, i);
	        	if(temp.isDirectory())
	        	{	        		
	        		DeleteRecuresive(temp);
	        	}
	        	else
	        	{	        		
	        		temp.delete();
	        	}	        	
	        }
			dir.delete();
	    }
	    else
	    {
	    	dir.delete();
	    }
	}
	
	//------------ SelfUpdate --------------------
	public boolean checkVersion()
	{
		// Runs on the worker thread. When AppUpdateManager reports a newer APK, it shows a
		// non-cancelable dialog whose only button starts AppUpdateService, and returns true.
		// Otherwise it deletes any leftover zh.apk from the download folder and returns false.
		boolean hasNewVersion = true;
		if( AppUpdateManager.hasNewVersion(this) )
		{
			// The dialog must be built and shown on the UI thread. Any exception from show is
			// printed so the worker is unaffected.
			this.runOnUiThread(
					new Runnable() 
					{
				            public void run() 
				            {
				    			AlertDialog.Builder alert = new AlertDialog.Builder(UpdateEngineActivity.this);
				    			alert.setTitle("软件升级");
				    			alert.setMessage("发现新版本，立即更新");
				    			alert.setPositiveButton("更新",
				    				new DialogInterface.OnClickListener() 
				    				{
				    				  public void onClick(DialogInterface dialog, int which) 
				    				  {           
				    				    //更新
				    					Intent updateIntent = new Intent(UpdateEngineActivity.this, AppUpdateService.class);
				    			 		startService(updateIntent);
				    				  }
				    				});
				    			alert.setCancelable(false);
				    			try{
				    			alert.create().show();
				    			}catch(Exception e){
				    				e.printStackTrace();
				    			}
				            }
				      });
		}
		else
		{
			hasNewVersion = false;
			
			File updateFile;
			
			// Looks for the downloaded APK in the same place as the download: under external
			// storage when it is mounted, otherwise at m_DownloadDir taken as a path.
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
				File updateDir = new File(Environment.getExternalStorageDirectory(), AppUpdateManager.m_DownloadDir);
		   		updateFile = new File(updateDir.getPath(), "zh.apk");
			}
			else
			{
				File updateDir = new File(AppUpdateManager.m_DownloadDir);
		   		updateFile = new File(updateDir.getPath(), "zh.apk");
			}
			
			
			if(updateFile.exists())//delete download file when up to the last version.
			{
				updateFile.delete();
			}
		}
		
		return hasNewVersion;
	}
	
	
	//-------------- exit game -----------------------------
	@Override
	public void onBackPressed()
	{
		// Without calling super, the back key never closes this screen. It only opens the exit
		// dialog when JniProxy.showExitScreen returns true, and otherwise does nothing.
		if(JniProxy.showExitScreen())
		{
			AlertDialog.Builder exitGame = new AlertDialog.Builder(this);
			String l_title = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.exit_title"));
			String l_confirmText = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.exit_confirm"));
			String l_cancelText = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("R.string.exit_cancel"));
			
			exitGame.setMessage(l_title);
			exitGame.setPositiveButton(l_confirmText, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					JniProxy.release();

	                GameApp.getApp().finish();

	                System.exit(0);
				}
			});
			exitGame.setNegativeButton(l_cancelText, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which)
				{
					
				}
			});
			exitGame.setCancelable(false);
			exitGame.create().show();
		}
	}
	
	/**
	 * Handles the local "android.intent.action.UPDATE_RECEIVER" broadcasts about the APK download.
	 * The int extra "flag" selects the case: 0 means downloaded, 1 means failed, 2 means progress.
	 */
	private class UpdateProgressReciever extends BroadcastReceiver
	{
		/**
		 * Created on the first progress broadcast and reused afterwards; the success and failure
		 * cases dismiss it.
		 */
		private ProgressDialog m_ProDialog;
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			Bundle bundle = intent.getExtras(); 
			// getInt returns 0 for a missing key, so a broadcast without "flag" takes the success
			// branch.
			int flag = bundle.getInt("flag");   
			switch(flag)
			{
				case 0:
				{
					if(m_ProDialog != null) m_ProDialog.dismiss();
					// The "urifile" extra is the downloaded APK. The installer opens at once, and
					// the dialog button can open it again.
					Uri uri = (Uri)bundle.get("urifile");
					Intent intent1 = new Intent(Intent.ACTION_VIEW);
					intent1.setDataAndType(uri, "application/vnd.android.package-archive");
					UpdateEngineActivity.this.startActivity(intent1);
					AlertDialog.Builder alert = new AlertDialog.Builder(UpdateEngineActivity.this);
					alert.setTitle("纵横世界");
					alert.setMessage("下载成功，点击确定安装！");
					alert.setPositiveButton("确定",
							new DialogInterface.OnClickListener() 
							{
							  public void onClick(DialogInterface dialog, int which) 
							  {
							    UpdateEngineActivity.this.startActivity(intent1);
							    
							    // keep the dialog open after the button is pressed
							    try 
							    {
							        // The field is looked up on the superclass because the
							        // dialog's own class does not declare it. If the lookup or the
							        // write fails, the error is only printed and the click closes
							        // the dialog as usual.
							        Field field = dialog.getClass().getSuperclass()
							                .getDeclaredField("mShowing" );
							        field.setAccessible( true);
							        field.set(dialog, false);
							    } 
							    catch (NoSuchFieldException e) 
							    {
							        e.printStackTrace();
							    }
							    catch (IllegalArgumentException e) 
							    {
							        e.printStackTrace();
							    }
							    catch (IllegalAccessException e)
							    {
							        e.printStackTrace();
							    }
							  }
							});
					alert.setCancelable(false);
					alert.create().show();
					break;
				}
				case 1:
				{
					// A failed download offers no retry; its only button releases JniProxy,
					// finishes GameApp and ends the process.
					if(m_ProDialog != null) m_ProDialog.dismiss();
					AlertDialog.Builder alert = new AlertDialog.Builder(UpdateEngineActivity.this);
					alert.setTitle("下载失败");
					alert.setMessage("请确认网络连通后，开启客户端重试！");
					alert.setPositiveButton("确定",
						new DialogInterface.OnClickListener() 
						{
						  public void onClick(DialogInterface dialog, int which) 
						  {           
						    //退出
							  JniProxy.release();

							  GameApp.getApp().finish();
							  System.exit(0);
						  }
						});
					alert.setCancelable(false);
					alert.create().show();
					break;
				}
				case 2:
				{
					// "progress" is shown as given, so the sender decides its format, such as a
					// percentage.
					String progress = bundle.getString("progress");
					if(m_ProDialog != null)
					{
						m_ProDialog.setMessage("正在更新，进度：" + progress);
					}
					else
					{
						m_ProDialog = ProgressDialog.show(UpdateEngineActivity.this, "", "正在更新，进度：" + progress, true);
					}
					break;
				}
			}
		}
	  }
	
	/**
	 * Compares the installed package versionCode with the one recorded by
	 * writeVerCodeAfterFirstRun. It returns true when the recorded value is lower, missing or
	 * empty, and false on any exception.
	 */
	public boolean firstRunAfterInstall()
	{
        boolean needUpdate = false;
        int vercode = 0;
		try
		{
			vercode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            Log.d(TAG, "firstRunAfterInstall vercode is " + vercode + "=================");
			File verfile = new File(getAssetsOutDir() + "/" + vercodefilename);
			int installedvercode = 0;
			if(verfile.exists())
			{
				BufferedReader reader = null;
                try{
                    reader = new BufferedReader(new FileReader(verfile));
                    String line = reader.readLine();
                    // An empty or missing line leaves the recorded code at 0, so any positive
                    // versionCode forces a copy.
                    if(line != null && !line.equals(""))
                    {
                        installedvercode = Integer.valueOf(line);
                    }
                    Log.d(TAG, "firstRunAfterInstall installedvercode is " +installedvercode  + "=================");
                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    if(reader != null) reader.close();
                }
			}
			// For example, a versionCode of 12 against a recorded "11" returns true, and 12
			// against "12" returns false.
			if(vercode > installedvercode) needUpdate = true;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			Log.d(TAG, "firstRunAfterInstall is  not found in SDCARD=================");
		}

        return needUpdate;
	}
	
	/**
	 * Records the current versionCode as the only line of the version code file, so
	 * firstRunAfterInstall returns false on later launches of this install. Errors are printed and
	 * leave the file missing or incomplete.
	 */
	public void writeVerCodeAfterFirstRun()
	{
        int vercode = 0;
		try
		{
			vercode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			File verfile = new File(getAssetsOutDir() + "/" + vercodefilename);
			if(verfile.exists())
			{
				// The file is deleted first so that createNewFile succeeds; if creation still
				// fails, nothing is written.
				verfile.delete();
			}
			if(verfile.createNewFile())
			{
				BufferedWriter writer = null;
                try{
                	writer = new BufferedWriter(new FileWriter(verfile));
                	writer.write(String.valueOf(vercode));
                	writer.flush();
                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    try{
                        if(writer != null) writer.close();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
