/*
 * Acts only when a writer closes a file in the watched directory, though every event type is
 * registered. Each file name that differs, ignoring case, from the previous one starts a thread.
 * That thread waits about two seconds, maps the whole file read-only and decodes it with the
 * platform default charset. It then passes the text, full path, file name and prtysno to
 * PrintUtil.doPrint. lastFile is the only state kept between events.
 */
package com.jalbevel.fruitvegonline;

import android.os.FileObserver;
import android.util.Log;

import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

/**
 * Watches one directory and hands each newly written file to PrintUtil.doPrint on a new thread,
 * along with the watched path and the prtysno (Print "Yes"/"No") last set, read when the write
 * event arrives.
 */
public class MyDirObserver extends FileObserver {
	/**
	 * Name of the last file handed off; a second close-after-write of the same name, ignoring
	 * case, is skipped until some other file is written in between.
	 */
	private String lastFile = "";

	private String superPath = "";
	/**
	 * Volatile because setPrtysno may run on a different thread from the one FileObserver delivers
	 * events on.
	 */
	private volatile String prtysno = "";

	public MyDirObserver(String path, String prtysno) {
		super(path, FileObserver.ALL_EVENTS);
		superPath = path;
		this.prtysno = prtysno;
	}

	public void setPrtysno(String prtysno) {
		this.prtysno = prtysno;
	}

	@Override
	public void onEvent(int event, final String path) {
		if (path == null) {
			Log.e("onEvent of Directory", "=== onEvent ===");
			return;
		}
		try {
			_Dump("dir", event, path, superPath, prtysno);
		} catch (NullPointerException e) {
		}
	}

	private void _Dump(String kind, int event, final String path,
			final String superPath, final String prtysno) {

		// The mask test picks out CLOSE_WRITE even when the event value carries other flags as
		// well.
		if ((event & CLOSE_WRITE) != 0) {

			System.out.println("------CLOSE_WRITE");

			System.out.println("lastFile=" + lastFile);
			System.out.println("path=" + path);
			if (!path.equalsIgnoreCase(lastFile)) {
				lastFile = path;
				
				if(path!=null){
					
					// Reading on a new thread keeps the two-second wait and the file read off the
					// observer's event thread.
					Thread thread1 = new Thread() {
						
						FileInputStream stream = null;
						
						String data="";
						
						boolean _active=false;
						
						int _splashTime=2000;
						
						public void run() {
							
							_active = true;
							
							try {
								int waited = 0;
								// Wait about two seconds before reading the written file
								
								while (_active && (waited < _splashTime)) {
									
									sleep(100);
									
									if (_active) {
										waited += 100;
									}
								}
								
								String superPathNW = superPath + "/" + path;

								System.out.println("filelocation==========="
										+ superPathNW);

								stream = new FileInputStream(superPathNW);

								FileChannel channel = stream.getChannel();
								// The mapping covers the file's size at this moment, so bytes
								// appended later are not read.
								MappedByteBuffer buffer = channel.map(
										FileChannel.MapMode.READ_ONLY, 0,
										channel.size());
								data = Charset.defaultCharset().decode(buffer)
										.toString();

								System.out.println("bill after decode=" + data);
								
								PrintUtil.doPrint(data,superPathNW,path, prtysno);
								
								System.out.println("bill=" + data);
								

							}catch (final Exception e) {
								System.out.println("file read errorrrrrrrrrrr---------");
								e.printStackTrace();
							} finally {
								try {
									stream.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}

					};
					thread1.start();
					
				}

			}
		}
	}

}
